/*
 * Binds one row of an app list, with a name, an icon and a switch image. Tapping the switch adds
 * or removes the row's package name in a selection list. The holder keeps references to lists
 * owned by its creator, so each change goes straight into the caller's selectedList. The OnClicked
 * callback then receives that same list together with the row's adapter position.
 */
package com.taldanix.flashalertspro;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class AppsRecyclerViewHolder extends RecyclerView.ViewHolder {


    public TextView tvAppName;
    public ImageView imageViewIcon;
    public ImageView imageViewSwitch;
    Activity activity;
    List<String> selectedList;
    public OnClicked imageViewClicked;
    List<Object> mItemsList;
    List<OtherApps> allAppsList;
    /**
     * This flag is reused across clicks on this row. Both branches reset it to false, so every
     * search starts clean.
     */
    boolean appFound = false;


    public AppsRecyclerViewHolder(View itemView, Activity activity, OnClicked imageViewClicked, List<String> selectedList, List<OtherApps> allAppsList, List<Object> mItemsList) {
        super(itemView);
        this.activity = activity;
        this.imageViewClicked = imageViewClicked;
        this.selectedList = selectedList;
        this.mItemsList = mItemsList;
        this.allAppsList = allAppsList;

        tvAppName = itemView.findViewById(R.id.tv_package_name);
        imageViewIcon = itemView.findViewById(R.id.image_view_app_icon);
        imageViewSwitch = itemView.findViewById(R.id.image_view_switch);
        imageViewSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item at this position is cast to OtherApps, so mItemsList must hold an
                // OtherApps at every row that shows a switch, or the cast throws.
                String pname =  ((OtherApps)mItemsList.get(getAdapterPosition())).getPname();
                // i ends as the index of the first matching entry. For example, with selectedList
                // ["a","b"] and pname "b", i is 1 and remove(1) drops "b".
                int i=0;
                for (String string : selectedList) {
                    if (string.equals(pname) ) {
                        appFound = true;
                        break;
                    }
                    i++;
                }
                if (appFound == true) {
                    imageViewSwitch.setImageResource(R.drawable.switch_off);
                    appFound = false;
                    // i is an int, so this removes by index, not by value.
                    selectedList.remove(i);

                }else {
                    imageViewSwitch.setImageResource(R.drawable.switch_on);
                    appFound = false;
                    // The search above found no match, so this add never creates a duplicate.
                    selectedList.add(pname);
                }

                // The callback runs after the list has changed, so the listener sees the new
                // selection.
                AppsRecyclerViewHolder.this.imageViewClicked.onClick(getAdapterPosition(), selectedList);

            }
        });
    }

    //THIS INTERFACE WILL BE THE CLICK LISTENER
    public interface OnClicked {
        /**
         * selectedApps is the same list instance the holder just changed, not a copy.
         */
        void onClick(int position, List<String> selectedApps);
    }
}
