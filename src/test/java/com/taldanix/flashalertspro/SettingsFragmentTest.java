/*
 * One Robolectric test follows settings from storage to screen, from screen back to storage, and
 * on to the phone-state receiver. A battery level of 50 stored before the activity starts must
 * appear on its seek bar. Moving the flashes bar to progress 2 must store 3 and label 3, so the
 * stored count is the progress plus one. A ringing broadcast with the ringer on vibrate starts no
 * service until the vibrate-mode switch is clicked, after which FlashOnCallForegroundService is
 * started.
 */
package com.taldanix.flashalertspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taldanix.flashalertspro.FlashAlertForegroundServices.FlashOnCallForegroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    @Test
    public void settingsAreShownStoredAndUsedByTheCallReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences sharedPreferences = app.getSharedPreferences(AppConstants.APP_PREFERENCES, 0);
        // commit() writes synchronously, so the value is stored before the settings screen reads
        // it.
        sharedPreferences.edit().putInt(AppConstants.BATTERY_LEVEL_PREFERENCES, 50).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.button_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(50, ((SeekBar) activity.findViewById(R.id.row_battery_level).findViewById(R.id.seek_bar)).getProgress());
        SeekBar flashes = activity.findViewById(R.id.row_number_of_flashes).findViewById(R.id.seek_bar);
        flashes.setProgress(2);
        assertEquals(3, sharedPreferences.getInt(AppConstants.NUMBER_OF_FLASHES_PREFERENCES, 0));
        assertEquals(activity.getString(R.string.number_of_flashes, 3),
                ((TextView) activity.findViewById(R.id.row_number_of_flashes).findViewById(R.id.text_view_label)).getText().toString());

        ((AudioManager) app.getSystemService(AudioManager.class)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        app.sendBroadcast(ringing);
        shadowOf(Looper.getMainLooper()).idle();
        // Null means the first ringing broadcast started no service while the vibrate switch was
        // still in its starting state.
        assertNull(shadowOf(app).getNextStartedService());
        ((CompoundButton) activity.findViewById(R.id.switch_vibrate_mode)).performClick();
        app.sendBroadcast(ringing);
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService takes the next recorded start, which must name the call-flash
        // service.
        assertEquals(FlashOnCallForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
