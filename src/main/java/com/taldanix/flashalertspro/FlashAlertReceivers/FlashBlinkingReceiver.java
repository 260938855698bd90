/*
 * Starts or stops torch blinking in response to phone-state broadcasts. When the phone rings, it
 * reads the "flash_app" preferences and maps the ringer mode through getPhoneMode. If the app is
 * enabled, the current mode is allowed and flash on call is on, it starts
 * FlashOnCallForegroundService on Android O and later. Before O it starts FlashOnCallService, but
 * only if that service is not already running. On idle or off-hook it sets the static stopBlinking
 * flag of the matching service so its blink loop ends.
 */
package com.taldanix.flashalertspro.FlashAlertReceivers;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.taldanix.flashalertspro.AppConstants;
import com.taldanix.flashalertspro.FlashAlertForegroundServices.FlashOnCallForegroundService;
import com.taldanix.flashalertspro.FlashAlertServices.FlashOnCallService;

import java.util.List;

public class FlashBlinkingReceiver extends BroadcastReceiver {
    Context mContext;
    boolean flashOnCall = true;
    /**
     * Set only by getPhoneMode; ringer modes outside the three handled leave its earlier value in
     * place.
     */
    int phoneMode;
    private List<ActivityManager.RunningServiceInfo> serviceInfos;
    AppConstants constants;
    int batteryLimit = 20;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor mEditor;
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        constants = new AppConstants();
        sharedPreferences = mContext.getSharedPreferences("flash_app",Context.MODE_PRIVATE);

        // The state extra may be null; the NullPointerException from state.equals below is caught
        // and logged.
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {


            try {

            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

                flashOnCall = sharedPreferences.getBoolean("flash_on_call", true);
                batteryLimit = sharedPreferences.getInt("battery_level", 20);

                getPhoneMode();
                if (sharedPreferences.getBoolean("app_enable", true)) {
                    // Each ringer mode has its own switch, with normal on by default and silent
                    // and vibrate off, so a call in vibrate mode with "vibrate_mode" never set
                    // does not flash.
                    if ((phoneMode == AppConstants.SILENT_MODE && sharedPreferences.getBoolean("silent_mode", false)) || (phoneMode == AppConstants.NORMAL_MODE && sharedPreferences.getBoolean("normal_mode", true)) || (phoneMode == AppConstants.VIBRATE_MODE && sharedPreferences.getBoolean("vibrate_mode", false))) {

                        if (flashOnCall) {

                            // Receivers on O and later must start the service in the foreground; a
                            // repeated start is absorbed by the service's isThreadStarted check.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.startForegroundService(new Intent(context, FlashOnCallForegroundService.class));
                            } else {

                                if (!isFlashBlinkRunning()) {
                                    context.startService(new Intent(context, FlashOnCallService.class));
                                }
                            }

                        }
                    }
                }


            } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // This only raises the flag: the blink loop notices it at its next step, turns
                    // the torch off and leaves the foreground, while the service itself keeps
                    // running.
                    FlashOnCallForegroundService.stopBlinking = true;
                } else {
                    try {
                        FlashOnCallService.stopBlinking = true;
                    } catch (Exception e) {
                        e.printStackTrace();}
                }

            }else {
                // Only the off-hook state reaches the nested check, so answering a call stops
                // blinking just as hanging up does; any other state does nothing.
                if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    FlashOnCallForegroundService.stopBlinking = true;
                }else{
                    try {
                        FlashOnCallService.stopBlinking = true;
                    } catch (Exception e) {
                        e.printStackTrace();}
                }

            }



            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }


    /**
     * Matches running services by a class name built from the package name, which only works while
     * the application id equals the Java package root; any error counts as not running.
     */
    public boolean isFlashBlinkRunning() {

        try {


            String service = mContext.getPackageName() + ".FlashAlertServices.FlashOnCallService";
            serviceInfos = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);

            for (ActivityManager.RunningServiceInfo serviceInfo : serviceInfos) {
                if (service.equals(serviceInfo.service.getClassName())) {
                    return true;

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;

    }


    /**
     * Stores its result in phoneMode instead of returning it; onReceive reads the field right
     * after the call.
     */
    public void getPhoneMode() {
        AudioManager audio;
        audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        switch (audio.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                phoneMode = AppConstants.NORMAL_MODE;

                break;

            case AudioManager.RINGER_MODE_SILENT:
                phoneMode = AppConstants.SILENT_MODE;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                phoneMode = AppConstants.VIBRATE_MODE;
                break;
        }


    }


}
