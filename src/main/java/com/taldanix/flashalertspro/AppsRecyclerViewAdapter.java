/*
 * Maps a mixed list of items to rows. Each OtherApps item gets an app row with its name, icon and
 * a switch image, and any other object gets a native-ad row. getItemViewType picks the type from
 * the item's class, and onCreateViewHolder inflates the matching layout. onBindViewHolder fills in
 * app rows only. The constructor keeps the lists it is given as references, so the app holders and
 * the caller share them.
 */
package com.taldanix.flashalertspro;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Shows an AppsRecyclerViewHolder row for each OtherApps item and a NativAdViewHolder for any
 * other item.
 */
public class AppsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_APP = 0;
    private static final int TYPE_AD = 1;

    Activity activity;
    AppsRecyclerViewHolder.OnClicked onClicked;
    List<String> selectedList;
    List<OtherApps> allAppsList;
    /**
     * The list that is actually shown: positions index into it, and its size is the row count.
     */
    List<Object> mItemsList;

    public AppsRecyclerViewAdapter(Activity activity, AppsRecyclerViewHolder.OnClicked onClicked, List<String> selectedList, List<OtherApps> allAppsList, List<Object> mItemsList) {
        this.activity = activity;
        this.onClicked = onClicked;
        this.selectedList = selectedList;
        this.allAppsList = allAppsList;
        this.mItemsList = mItemsList;
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not an OtherApps, null included, counts as an ad.
        return mItemsList.get(position) instanceof OtherApps ? TYPE_APP : TYPE_AD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_APP) {
            // Each app holder gets the same shared lists and callback that the adapter was built
            // with.
            return new AppsRecyclerViewHolder(inflater.inflate(R.layout.item_app, parent, false), activity, onClicked, selectedList, allAppsList, mItemsList);
        }
        return new NativAdViewHolder(inflater.inflate(R.layout.item_native_ad, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Ad holders are left exactly as inflated.
        if (holder instanceof AppsRecyclerViewHolder) {
            AppsRecyclerViewHolder appHolder = (AppsRecyclerViewHolder) holder;
            OtherApps app = (OtherApps) mItemsList.get(position);
            appHolder.tvAppName.setText(app.getName());
            appHolder.imageViewIcon.setImageDrawable(app.getIcon());
            // The switch image follows whether the package name is in selectedList, so a recycled
            // row still redraws the right state. contains compares with equals, so duplicate
            // entries change nothing.
            appHolder.imageViewSwitch.setImageResource(selectedList.contains(app.getPname()) ? R.drawable.switch_on : R.drawable.switch_off);
        }
    }

    @Override
    public int getItemCount() {
        return mItemsList.size();
    }
}
