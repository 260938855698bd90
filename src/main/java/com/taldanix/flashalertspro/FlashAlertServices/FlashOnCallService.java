package com.taldanix.flashalertspro.FlashAlertServices;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.IBinder;

import com.taldanix.flashalertspro.AppConstants;

/**
 * Flashes the camera for an incoming call before API 26, with the Camera API. It reads the call
 * settings and blinks on a worker thread until stopBlinking is set, then stops itself.
 */
public class FlashOnCallService extends Service {
    Camera camera = null;
    Camera.Parameters parameters;
    int numberOfFlashes, flashOnTime, flashOffTime, delayBetweenFlashes, batteryLimit;
    /**
     * Static, so the call-state receiver can stop the blink thread without binding to this service.
     */
    public static volatile boolean stopBlinking;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences sharedPreferences = getSharedPreferences(AppConstants.APP_PREFERENCES, MODE_PRIVATE);
        batteryLimit = sharedPreferences.getInt(AppConstants.BATTERY_LEVEL_PREFERENCES, 20);
        numberOfFlashes = sharedPreferences.getInt(AppConstants.NUMBER_OF_FLASHES_PREFERENCES, 5);
        flashOffTime = sharedPreferences.getInt(AppConstants.FLASH_OFF_TIME_PREFERENCES, 20);
        flashOnTime = sharedPreferences.getInt(AppConstants.FLASH_ON_TIME_PREFERENCES, 30);
        delayBetweenFlashes = sharedPreferences.getInt(AppConstants.FLASH_DELAY_PREFERENCES, 200);
        // ACTION_BATTERY_CHANGED is sticky, so this returns the current level without a receiver.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null && battery.getIntExtra("level", 20) > batteryLimit) {
            blinkFlashOnCallBeforeMarshmallow();
        } else {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void setFlashMode(String flashMode) {
        parameters.setFlashMode(flashMode);
        camera.setParameters(parameters);
    }

    /**
     * Bursts of numberOfFlashes on/off pairs, with delayBetweenFlashes after each burst.
     */
    public void blinkFlashOnCallBeforeMarshmallow() {
        stopBlinking = false;
        new Thread() {
            @Override
            public void run() {
                try {
                    camera = Camera.open();
                    parameters = camera.getParameters();
                    camera.startPreview();
                    while (!stopBlinking) {
                        for (int i = 0; i < numberOfFlashes && !stopBlinking; i++) {
                            setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            sleep(flashOnTime);
                            setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            sleep(flashOffTime);
                        }
                        if (!stopBlinking) {
                            sleep(delayBetweenFlashes);
                        }
                    }
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stopSelf();
            }
        }.start();
    }
}
