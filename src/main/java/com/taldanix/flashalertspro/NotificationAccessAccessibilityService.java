/*
 * Flashes the camera light when a posted notification comes from one of the apps stored as a JSON
 * list under other_apps. Each notification re-reads the settings, reads the battery level
 * synchronously from the sticky battery intent, and blinks only if the app switch and the
 * other-apps switch are on, the package is listed and the level exceeds the limit. From M on it
 * picks a back camera with a flash and toggles torch mode; below M it drives the legacy Camera.
 * Blink threads share the timing and state fields and run one at a time under blinkLock.
 */
package com.taldanix.flashalertspro;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class NotificationAccessAccessibilityService extends NotificationListenerService {
    Camera camera;
    Camera.Parameters parameters;
    CameraManager mCameraManager;
    String mCameraId;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    String packageName;
    /**
     * flashOnTime and flashOffTime get no constructor value and stay 0 until the first
     * notification reads them; both are milliseconds for Thread.sleep.
     */
    int ringerMode, batteryLevel, flashOffTime, flashOnTime, batteryLimit, numberOfFlashes, delayBetweenFlashes;
    boolean packageNameFound, isFlashOn, stopBlinking, appEnabled;

    AppConstants constants;
    /**
     * Package names of the apps whose notifications should flash, read fresh for each
     * notification.
     */
    List<String> selectedList;
    /**
     * Held by the blink thread for its whole blink.
     */
    final ReentrantLock blinkLock = new ReentrantLock();

    public NotificationAccessAccessibilityService() {
        camera = null;
        mCameraId = null;
        packageName = "";
        ringerMode = AppConstants.NORMAL_MODE;
        batteryLevel = 50;
        batteryLimit = 20;//PERCENTAGE DEFAULT
        numberOfFlashes = 5;//DEFAULT
        delayBetweenFlashes = 2000;//DEFAULT
        packageNameFound = false;
        isFlashOn = false;
        stopBlinking = false;
        appEnabled = false;

    }
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        constants = new AppConstants();
        sharedPreferences = getSharedPreferences("flash_app", MODE_PRIVATE);
        // The list is null when no selection was ever saved; the empty list used then matches no
        // package.
        selectedList = getSelectedAppsList();
        if (selectedList == null){
            selectedList = new ArrayList<>();
        }
        // Missing keys give 2 flashes, 20 ms off, 30 ms on and a 20 percent limit; the level read
        // below falls back to 50.
        numberOfFlashes = sharedPreferences.getInt("sms_number_of_flashes", 2);
        flashOffTime = sharedPreferences.getInt("sms_flash_off_time", 20);
        flashOnTime = sharedPreferences.getInt("sms_flash_on_time", 30);
        batteryLimit = sharedPreferences.getInt("battery_level", 20);
        // ACTION_BATTERY_CHANGED is sticky, so this returns the current level without a receiver.
        batteryLevel = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)).getIntExtra(BatteryManager.EXTRA_LEVEL, 50);
        getPhoneMode();
        Notification notification = sbn.getNotification();
        packageName = sbn.getPackageName();
        // Logs every posted package, listed or not, at error level under the tag mr.
        Log.e("mr", packageName);

        // Reset before each search so an earlier match can't carry over; matching is exact and
        // case-sensitive.
        packageNameFound = false;
        for (String pkg : selectedList){
            if (pkg.equals(packageName)){
                packageNameFound = true;
                break;
            }
        }

        if (notification != null) {
            // app_enable falls back to true and flash_other_apps to false, so nothing flashes
            // until that switch is saved as true.
            if (sharedPreferences.getBoolean("app_enable", true)) {
                if (sharedPreferences.getBoolean("flash_other_apps", false)) {
                    // Blinks only when the current battery level is above the stored limit.
                    if ((batteryLevel > batteryLimit) && packageNameFound) {
                        // The level was read above; blinking starts at once.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // No battery receiver is involved here: the camera search starts the
                            // blink directly.
                            flashOnLollipop();
                        } else {
                            blinkFlashOnCallBeforeMarshmallow();
                        }
                    }

                }
            }

        }
    }

    /**
     * Parses the stored JSON array of strings with Gson; with no stored value the result is null,
     * which the caller replaces with an empty list, and malformed JSON makes fromJson throw.
     */
    public List<String> getSelectedAppsList() {
        Gson gson = new Gson();
        String json = sharedPreferences.getString("other_apps", null);
        Type type = new TypeToken<List<String>>() {}.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Removal needs no action: a blink already started runs to its end.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }

    //turn on the flash
    public void flashOn() {
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        camera.startPreview();
        isFlashOn = true;
    }

    //turn off the flash
    public void flashOff() {
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        camera.stopPreview();
        isFlashOn = false;
    }

    //turn on phone flash to blink the times specified by user
    public void blinkFlashOnCallBeforeMarshmallow() {
        Thread thread = new Thread() {

            public void run() {
                // One blink at a time: a notification that comes during a blink blinks after it.
                blinkLock.lock();
                // Resetting makes every blink begin with an on-phase.
                isFlashOn = false;
                stopBlinking = false;
                try {
                    // Opens the camera only if none is held; a blink that completes releases and
                    // clears it, so the next one reopens it.
                    if (camera == null) {
                        camera = Camera.open();
                        parameters = camera.getParameters();
                        try {
                            camera.setPreviewDisplay(null);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        camera.startPreview();
                    }
                        int i = 0;
                        // Counts on-phases only: with 3 flashes, 30 ms on and 20 ms off the
                        // pattern is on, off, on, off, on, about 130 ms, and the flashOff after
                        // the loop darkens the last on-phase.
                        while (i < numberOfFlashes) {
                            if (!isFlashOn) {
                                flashOn();
                                sleep(flashOnTime);
                                i++;
                            } else {
                                flashOff();
                                sleep(flashOffTime);
                            }
                        }
                        flashOff();
                    // Releasing lets the next blink or another app open the camera.
                    if (camera != null) {
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    blinkLock.unlock();
                }


            }
        };

        thread.start();

    }

    public void flashOnLollipop() {
        String[] idlist = null;
        CameraCharacteristics ch;
        // The blink thread later switches the torch through this same manager.
        mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            idlist = mCameraManager.getCameraIdList();
            // Keeps the last back-facing camera with a flash; an exception, including one from
            // unboxing these values, stops the search with the id found so far.
            for (String id : idlist) {
                ch = mCameraManager.getCameraCharacteristics(id);
                int lensFacing = ch.get(CameraCharacteristics.LENS_FACING);
                boolean hasFlash = ch.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (lensFacing == CameraCharacteristics.LENS_FACING_BACK && hasFlash) {
                    mCameraId = id;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No blink when no suitable camera was found; a found id is handed to the blink method,
        // which clears the field.
        if (mCameraId != null) {
            blinkFlashOnCallAfterMarshmallow();
        }

    }

    public void blinkFlashOnCallAfterMarshmallow() {
        // The thread keeps this blink's camera id; mCameraId is cleared now so the next
        // notification searches again, and this blink's end can't clear that search's choice.
        final String cameraId = mCameraId;
        mCameraId = null;
        Thread thread = new Thread() {
            @Override
            public void run() {
                // One blink at a time: a notification that comes during a blink blinks after it.
                blinkLock.lock();
                isFlashOn = false;
                stopBlinking = false;
                try {
                    int i = 0;
                    // Same counting as the legacy loop, but each phase switches the torch through
                    // camera2 instead of camera parameters.
                    while (i < numberOfFlashes) {
                        if (!isFlashOn) {
                            mCameraManager.setTorchMode(cameraId, true);
                            isFlashOn = true;
                            sleep(flashOnTime);
                            i++;
                        } else {
                            mCameraManager.setTorchMode(cameraId, false);
                            isFlashOn = false;
                            sleep(flashOffTime);
                        }
                    }
                    // Turns the torch off after the last on-phase.
                    if (cameraId != null) {
                        mCameraManager.setTorchMode(cameraId, false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    blinkLock.unlock();
                }
            }
        };
        thread.start();
    }

    /**
     * Maps the system ringer mode to AppConstants values in ringerMode; other modes leave it
     * unchanged.
     */
    public void getPhoneMode() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                ringerMode = AppConstants.SILENT_MODE;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                ringerMode = AppConstants.VIBRATE_MODE;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                ringerMode = AppConstants.NORMAL_MODE;
                break;
        }
    }
}
