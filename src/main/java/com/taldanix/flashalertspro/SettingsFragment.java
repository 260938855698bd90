/*
 * Builds the settings screen: three ringer-mode switches through FlashAlertFragment.bindSwitch,
 * and eight seek-bar rows through bindSeekBar. Each row stores an int under its key as the bar
 * moves, and its label shows the current value. The defaults given here are what a row shows
 * before anything is stored.
 */
package com.taldanix.flashalertspro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The settings screen: ringer modes that flash on a call, the battery limit, and the flash counts
 * and times for calls and for SMS and other apps.
 */
public class SettingsFragment extends Fragment {
    SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // This field must be set before the bindSeekBar calls, which read and write through it.
        sharedPreferences = getActivity().getSharedPreferences(AppConstants.APP_PREFERENCES, Context.MODE_PRIVATE);
        // Each default is the one that the receiver and the services read.
        FlashAlertFragment.bindSwitch(view, R.id.switch_normal_mode, sharedPreferences, AppConstants.NORMAL_MODE_PREFERENCES, true);
        FlashAlertFragment.bindSwitch(view, R.id.switch_vibrate_mode, sharedPreferences, AppConstants.VIBRATE_MODE_PREFERENCES, false);
        FlashAlertFragment.bindSwitch(view, R.id.switch_silent_mode, sharedPreferences, AppConstants.SILENT_MODE_PREFERENCES, false);
        // The arguments after the label are key, default, min and max; the battery row runs 0 to
        // 100, so its bar has 100 steps.
        bindSeekBar(view, R.id.row_battery_level, R.string.battery_level, AppConstants.BATTERY_LEVEL_PREFERENCES, 20, 0, 100);
        bindSeekBar(view, R.id.row_number_of_flashes, R.string.number_of_flashes, AppConstants.NUMBER_OF_FLASHES_PREFERENCES, 5, 1, 20);
        bindSeekBar(view, R.id.row_flash_on_time, R.string.flash_on_time, AppConstants.FLASH_ON_TIME_PREFERENCES, 30, 10, 1000);
        bindSeekBar(view, R.id.row_flash_off_time, R.string.flash_off_time, AppConstants.FLASH_OFF_TIME_PREFERENCES, 20, 10, 1000);
        // The delay row maps progress 0..2950 onto 50..3000.
        bindSeekBar(view, R.id.row_flash_delay, R.string.flash_delay, AppConstants.FLASH_DELAY_PREFERENCES, 200, 50, 3000);
        bindSeekBar(view, R.id.row_sms_number_of_flashes, R.string.sms_number_of_flashes, AppConstants.SMS_NUMBER_OF_FLASHES_PREFERENCES, 2, 1, 20);
        bindSeekBar(view, R.id.row_sms_flash_on_time, R.string.sms_flash_on_time, AppConstants.SMS_FLASH_ON_TIME_PREFERENCES, 30, 10, 1000);
        bindSeekBar(view, R.id.row_sms_flash_off_time, R.string.sms_flash_off_time, AppConstants.SMS_FLASH_OFF_TIME_PREFERENCES, 20, 10, 1000);
        return view;
    }

    /**
     * The seek bar runs from min to max, so it can only give a valid value; each move stores it.
     */
    void bindSeekBar(View view, int rowId, final int labelId, final String key, int defaultValue, final int min, int max) {
        View row = view.findViewById(rowId);
        final TextView label = row.findViewById(R.id.text_view_label);
        SeekBar seekBar = row.findViewById(R.id.seek_bar);
        int value = sharedPreferences.getInt(key, defaultValue);
        // The bar counts from zero, so the range is shifted: with min 10 and max 1000, setMax gets
        // 990, and a stored 30 becomes progress 20.
        seekBar.setMax(max - min);
        // The listener is attached only afterwards, so restoring the position writes nothing.
        seekBar.setProgress(value - min);
        // getString formats the value into the label's resource string, for example 5 for the
        // number of flashes.
        label.setText(getString(labelId, value));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is shifted back by min: progress 20 on a bar with min 10 shows and
                // stores 30.
                label.setText(getString(labelId, progress + min));
                // Every step of a drag writes, not only where it stops, so the touch callbacks
                // below have nothing to do.
                sharedPreferences.edit().putInt(key, progress + min).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
