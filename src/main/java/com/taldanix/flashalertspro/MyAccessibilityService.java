/*
 * Flashes the camera light when the default SMS app changes its notification state, as seen
 * through this accessibility service. Each event re-reads stored settings into fields, checks the
 * app and SMS switches, and registers a battery receiver, after first choosing a back camera with
 * a flash on Android M and later. The receiver compares the sticky battery level with the stored
 * limit, starts a blink thread and unregisters itself. Blink threads share the timing and state
 * fields, toggle the flash by camera2 torch mode or the legacy Camera, and run one at a time under
 * blinkLock.
 */
package com.taldanix.flashalertspro;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.BroadcastReceiver;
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
import android.provider.Telephony;
import android.view.accessibility.AccessibilityEvent;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

public class MyAccessibilityService extends AccessibilityService {
    Camera camera;
    Camera.Parameters parameters;
    CameraManager mCameraManager;
    String mCameraId;

    /**
     * Times are milliseconds for Thread.sleep and numberOfFlashes counts on-phases; the times, the
     * count and the battery limit are replaced from preferences on each event.
     */
    int ringerMode, batteryLevel, flashOffTime, flashOnTime, batteryLimit, numberOfFlashes, delayBetweenFlashes;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    AppConstants constants;
    /**
     * isFlashOn tells a blink loop whether its next step lights or darkens the flash; each blink
     * resets it to false.
     */
    boolean packageNameFound, isFlashOn, stopBlinking, appEnabled;
    /**
     * Held by the blink thread for its whole blink.
     */
    final ReentrantLock blinkLock = new ReentrantLock();

    /**
     * These defaults last only until the first event, whose preference reads use their own
     * fallbacks, such as 2 flashes rather than 5.
     */
    public MyAccessibilityService() {
        batteryLevel = 50;
        camera = null;
        mCameraId = null;
        ringerMode = AppConstants.NORMAL_MODE;
        flashOffTime = 30;//MILLISECONDS DEFAULT
        flashOnTime = 30;//MILLISECONDS DEFAULT
        batteryLimit = 20;//PERCENTAGE DEFAULT
        numberOfFlashes = 5;//DEFAULT
        delayBetweenFlashes = 2000;//DEFAULT
        packageNameFound = false;
        isFlashOn = false;
        stopBlinking = false;
        appEnabled = false;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Reading settings on every event lets a saved change apply to the next notification;
        // missing keys give a 20 percent limit, 2 flashes, 30 ms on and 20 ms off.
        constants = new AppConstants();
        sharedPreferences = getSharedPreferences("flash_app", MODE_PRIVATE);
        batteryLimit = sharedPreferences.getInt("battery_level", 20);
        numberOfFlashes = sharedPreferences.getInt("sms_number_of_flashes", 2);
        flashOffTime = sharedPreferences.getInt("sms_flash_off_time", 20);
        flashOnTime = sharedPreferences.getInt("sms_flash_on_time", 30);
        getPhoneMode();
        String packageName, defaultSmsPackage = "";
        int eventType = event.getEventType();

        packageName = (String) event.getPackageName();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(getApplicationContext());
        }
        if (packageName.equals("android") || packageName.equals("com.android.systemui")) {
        }
        // Only events from the default SMS app, matched ignoring case, can lead to a flash.
        if (packageName.equalsIgnoreCase(defaultSmsPackage)) {
            packageNameFound = true;
        } else {
            packageNameFound = false;
        }

        if (packageNameFound && eventType == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {

            // app_enable falls back to true but flash_on_sms falls back to false, so SMS flashing
            // stays off until that key is saved as true.
            if (sharedPreferences.getBoolean("app_enable", true)) {
                if (sharedPreferences.getBoolean("flash_on_sms", false)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        flashOnLollipop();
                    } else {
                        // Registering for the sticky battery broadcast hands its current intent to
                        // the receiver, which then decides whether to blink.
                        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

                    }
                }
            }


        }
    }

    //turn on the flash
    public void flashOn() {
        // Needs camera and parameters opened by the legacy blink thread; the new flash mode takes
        // effect only when pushed back with setParameters.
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
                // Resetting makes the loop start with an on-phase even if an earlier blink stopped
                // part way.
                isFlashOn = false;
                stopBlinking = false;
                try {
                    // Opens the camera only when none is held; a blink that completes releases it
                    // and sets it back to null.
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
                    // Only on-phases count, so n flashes take n on-phases and n - 1 off-phases;
                    // with 2 flashes, 30 ms on and 20 ms off the pattern is on 30, off 20, on 30,
                    // about 80 ms, and the flashOff after the loop darkens the last on-phase.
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

    /**
     * Chooses the back camera with a flash, then waits for the battery check.
     */
    public void flashOnLollipop() {
        // This local copy shadows the field; only the battery limit is refreshed here, before the
        // receiver compares against it.
        SharedPreferences sharedPreferences = getSharedPreferences("flash_app", MODE_PRIVATE);
        batteryLimit = sharedPreferences.getInt("battery_level", 20);

        String[] idlist = null;
        CameraCharacteristics ch = null;
        mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            idlist = mCameraManager.getCameraIdList();
            // The last listed back camera with a flash wins; if none qualifies, mCameraId keeps
            // its previous value, and an exception, including one from unboxing these values,
            // stops the search with the id found so far.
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
        // Registered even when no camera was found; the receiver checks mCameraId itself.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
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
     * Registered once per qualifying event and unregistered in every branch of onReceive, so each
     * registration handles a single battery intent.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Falls back to 20 when the extra is absent. The test is strict: with a limit of 20, a
            // level of 20 skips the blink and 21 starts it.
            batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 20);
            if (batteryLevel > batteryLimit) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (mCameraId != null) {
                        blinkFlashOnCallAfterMarshmallow();
                    }
                    // Unregistering once the blink starts, or when no flash camera was found, keeps
                    // one notification to one blink.
                    unregisterReceiver(batteryReceiver);
                } else {
                    blinkFlashOnCallBeforeMarshmallow();
                    unregisterReceiver(batteryReceiver);
                }
            } else {
                unregisterReceiver(batteryReceiver);
            }
        }
    };

    @Override
    public void onInterrupt() {
    }

    /**
     * Replaces the service configuration so only notification state changes arrive; with the 100
     * ms timeout, events of that type are held until 100 ms after the latest one before delivery.
     */
    @Override
    protected void onServiceConnected() {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        info.notificationTimeout = 100;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
        setServiceInfo(info);
    }

    /**
     * Maps the system ringer mode into ringerMode using AppConstants values; any other mode leaves
     * the previous value.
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
