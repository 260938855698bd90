/*
 * Builds the flash-alerts screen: four switches bound to boolean preferences, a settings button,
 * and a list of every launchable app. The picked package names are read from a JSON string in the
 * preferences into selectedList, which the adapter and its rows share. Each change reported
 * through the row callback writes the whole list back as JSON. bindSwitch is static so
 * SettingsFragment can reuse it for its own switches.
 */
package com.taldanix.flashalertspro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The flash-alerts screen: the alert switches, the way to settings, and the installed apps whose
 * notifications can blink the flash.
 */
public class FlashAlertFragment extends Fragment {
    SharedPreferences sharedPreferences;
    RecyclerView mRecyclerViewApps;
    List<String> selectedList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flash_alert, container, false);
        // The preferences file named by AppConstants.APP_PREFERENCES holds every setting this
        // screen reads or writes.
        sharedPreferences = getActivity().getSharedPreferences(AppConstants.APP_PREFERENCES, Context.MODE_PRIVATE);
        // Each default is the one that the receiver and the services read.
        bindSwitch(view, R.id.switch_app_enable, sharedPreferences, AppConstants.APP_ENABLED_PREFERENCES, true);
        bindSwitch(view, R.id.switch_flash_on_call, sharedPreferences, AppConstants.FLASH_ON_CALL_PREFERENCES, true);
        bindSwitch(view, R.id.switch_flash_on_sms, sharedPreferences, AppConstants.FLASH_ON_SMS_PREFERENCES, false);
        bindSwitch(view, R.id.switch_flash_other_apps, sharedPreferences, AppConstants.FLASH_ON_OTHER_APPS, false);
        view.findViewById(R.id.button_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CURRENT_FRAGMENT has to be set first, because loadFragment takes no argument.
                AppConstants.CURRENT_FRAGMENT = AppConstants.FRAGMENT_SETTINGS;
                MainActivity.getInstance().loadFragment();
            }
        });

        // Stored as NotificationAccessAccessibilityService.getSelectedAppsList reads it.
        selectedList = new Gson().fromJson(sharedPreferences.getString(AppConstants.OTHER_APPS, null), new TypeToken<List<String>>() {}.getType());
        // With no stored key, getString returns null and Gson gives back null, so the list starts
        // empty instead of null, which the adapter's contains call would fail on.
        if (selectedList == null) {
            selectedList = new ArrayList<>();
        }
        List<OtherApps> allAppsList = new ArrayList<>();
        List<Object> mItemsList = new ArrayList<>();
        PackageManager packageManager = getActivity().getPackageManager();
        // queryIntentActivities returns one entry per matching activity, so an app with two
        // launcher activities shows up twice.
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : packageManager.queryIntentActivities(launcherIntent, 0)) {
            // The package name, not the label, is what gets stored and compared.
            OtherApps app = new OtherApps(info.loadLabel(packageManager).toString(), info.activityInfo.packageName, info.loadIcon(packageManager));
            allAppsList.add(app);
            // Both lists hold the same objects. Only OtherApps are added here, so every row this
            // screen builds is an app row.
            mItemsList.add(app);
        }
        mRecyclerViewApps = view.findViewById(R.id.recycler_view_apps);
        mRecyclerViewApps.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerViewApps.setAdapter(new AppsRecyclerViewAdapter(getActivity(), new AppsRecyclerViewHolder.OnClicked() {
            @Override
            public void onClick(int position, List<String> selectedApps) {
                // Each report rewrites the full list. For example, picking only com.example.mail
                // stores ["com.example.mail"], and unpicking it stores []. apply writes
                // asynchronously.
                sharedPreferences.edit().putString(AppConstants.OTHER_APPS, new Gson().toJson(selectedApps)).apply();
            }
        }, selectedList, allAppsList, mItemsList));
        return view;
    }

    /**
     * Shows the switch from the stored value, or the default, and stores every change.
     */
    static void bindSwitch(View view, int id, final SharedPreferences sharedPreferences, final String key, boolean defaultValue) {
        CompoundButton button = view.findViewById(id);
        // The stored value is shown before the listener is attached, so restoring it writes
        // nothing back.
        button.setChecked(sharedPreferences.getBoolean(key, defaultValue));
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This also runs when the state is changed from code, not only by the user.
                sharedPreferences.edit().putBoolean(key, isChecked).apply();
            }
        });
    }
}
