/*
 * Blinks the rear camera torch while the phone rings, running as a started foreground service.
 * onStartCommand posts a notification and goes foreground. It then loads timing settings from the
 * "flash_app" preferences, picks a back-facing camera with a flash unit and registers a battery
 * receiver. The receiver's first battery broadcast decides what happens next: above the saved
 * limit it starts the blink thread and unregisters itself, and at or below the limit it leaves the
 * foreground. The thread runs until another component sets the static stopBlinking flag, then
 * turns the torch off.
 */
package com.taldanix.flashalertspro.FlashAlertForegroundServices;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.taldanix.flashalertspro.AppConstants;
import com.taldanix.flashalertspro.R;

public class FlashOnCallForegroundService extends Service {
    Camera camera = null;
    boolean isFlashOn = false;
    /**
     * Guards against a second blink thread; set by the starter, and cleared when the thread stops
     * with a camera id set or when a torch call throws.
     */
    boolean isThreadStarted = false;
    /**
     * These timing fields are passed to Thread.sleep, so they are in milliseconds; flashOnLollipop
     * overwrites all of them from preferences.
     */
    int numberOfFlashes = 5;
    int flashOnTime = 10;
    /**
     * Starts above batteryLimit (40 > 30), so the first start always reaches flashOnLollipop;
     * after that it holds the last level seen by batteryReceiver.
     */
    int batteryLevel = 40;
    int batteryLimit = 30;
    int flashOffTime = 5;
    int delayBetweenFlashes = 50;
    Camera.Parameters parameters ;
    String NOTIFICATION_CHANNEL_ID     = "com.taldanix.flashalertspro";
    String NOTIFICATION_CHANNEL_NAME   = "Background Service";

    CameraManager mCameraManager;
    /**
     * Id of the chosen back camera; null means none was found or the torch was already switched
     * off, which onDestroy and the thread's stop path both test.
     */
    String mCameraId = null;
    /**
     * Written by the call-state receiver and polled by the blink thread on each step, so volatile
     * keeps the write visible; blinkFlashOnCallAfterMarshmallow resets it before starting.
     */
    public static volatile boolean stopBlinking;
    BroadcastReceiver receiver;
    public static FlashOnCallForegroundService instance;
    AppConstants constants;
    public FlashOnCallForegroundService() {

    }




    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Going foreground comes first because a service started through startForegroundService
        // must call startForeground promptly or the system stops it.
        startMyForegroundService();
        instance = this;
        return Service.START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {

        if (mCameraId != null) {
            try {
                // Turns the torch off if the service dies mid-blink; a failure is only logged, so
                // the receiver cleanup below still runs.
                mCameraManager.setTorchMode(mCameraId, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCameraId = null;
        }
        // Still registered when no flash camera was found; unregistering twice throws.
        try {
            unregisterReceiver(batteryReceiver);
        } catch (IllegalArgumentException e) {
        }

        super.onDestroy();
    }





    /**
     * On API 26 and later the notification needs an existing channel; recreating it with the same
     * id on each start is harmless, and it has no sound and no badge.
     */
    private void createNotificationChannel() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            chan.setShowBadge(false);
            chan.setSound(null, null);
            NotificationManager service = getSystemService(NotificationManager.class);
            service.createNotificationChannel(chan);
        }

    }

    private void startMyForegroundService() {
        createNotificationChannel();
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("")
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();

        startForeground(2, notification);

        // batteryLevel holds the last value received, so a later start after a low reading leaves
        // the foreground without looking for a camera.
        if (batteryLevel > batteryLimit) {

            flashOnLollipop();

        } else {
            stopForeground(true);
        }
    }

    /**
     * Only loads settings, finds the camera and registers the receiver; blinking itself is started
     * from batteryReceiver.
     */
    public void flashOnLollipop() {
        SharedPreferences sharedPreferences = getSharedPreferences("flash_app", MODE_PRIVATE);
        // "battery_level" holds the user's minimum, not the current charge.
        batteryLimit = sharedPreferences.getInt("battery_level", 20);
        numberOfFlashes = sharedPreferences.getInt("number_of_flashes", 5);
        flashOffTime = sharedPreferences.getInt("flash_off_time", 20);
        flashOnTime = sharedPreferences.getInt("flash_on_time", 30);
        delayBetweenFlashes = sharedPreferences.getInt("flash_delay", 200);


        mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);

        try {
            // Each back camera with a flash overwrites mCameraId, so the last one listed wins; a
            // camera without a flash leaves it unchanged.
            for (String cameraId : mCameraManager.getCameraIdList()) {

                CameraCharacteristics characteristics;

                characteristics = mCameraManager.getCameraCharacteristics(cameraId);
                if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK) {
                    Boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    if (flashAvailable) {
                        mCameraId = cameraId;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current level right after
        // registering instead of waiting for a change.
        FlashOnCallForegroundService.this.registerReceiver(batteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

    }




    public void blinkFlashOnCallAfterMarshmallow()
    {
        isFlashOn = false;
        stopBlinking = false;

        final Thread bthread = new Thread() {
            @Override
            public void run() {
                try {

                    isThreadStarted = true;
                    Log.e("fs", "Thread Started");
                    int flashCounter = 0;
                    while (true) {

                        // Checked at the start of each step, so stopping takes effect only after
                        // the current on, off or delay sleep ends.
                        if (stopBlinking){
                            if (mCameraId != null) {
                                mCameraManager.setTorchMode(mCameraId, false);
                                mCameraId = null;
                                isThreadStarted = false;
                                stopForeground(true);
                                Log.e("fs", "Thread Finished");
                            }
                            return;
                        }

                        // With 5 flashes, 30 ms on, 20 ms off and a 200 ms delay, the counter
                        // reaches 5 after the fifth on-pulse. The next pass turns the torch off
                        // and sleeps 200 ms instead of 20, so each cycle takes 5×30 + 4×20 + 200 =
                        // 430 ms.
                        if (flashCounter >= numberOfFlashes) {

                            isFlashOn = false;
                            mCameraManager.setTorchMode(mCameraId, false);
                            sleep(delayBetweenFlashes);
                            flashCounter = 0;
                            continue;
                        }

                        if (!isFlashOn) {
                            mCameraManager.setTorchMode(mCameraId, true);
                            isFlashOn = true;
                            sleep(flashOnTime);
                            flashCounter++;
                        } else {
                            mCameraManager.setTorchMode(mCameraId, false);
                            isFlashOn = false;
                            sleep(flashOffTime);
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed torch call ends this thread; the next call starts a new one.
                    isThreadStarted = false;
                }

            }
        };


        // The thread object is built on every call but is started only when no blink thread is
        // marked running; otherwise this call just leaves the foreground.
        if (!isThreadStarted) {

            isThreadStarted = true;

            bthread.start();

        } else {
            stopForeground(true);
        }

    }


    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override

        public void onReceive(Context context, Intent intent) {

            // The raw "level" extra, defaulting to 20, is compared with the limit without using
            // the "scale" extra.
            batteryLevel = intent.getIntExtra("level", 20);

            if (batteryLevel > batteryLimit) {

                    // setTorchMode needs API 23, so below that nothing happens and the receiver
                    // stays registered.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // With no flash camera the receiver also stays registered, which is why
                        // onDestroy tolerates the unregister failing.
                        if (mCameraId != null) {
                            blinkFlashOnCallAfterMarshmallow();
                            // unregister the Broadcast Receiver
                            FlashOnCallForegroundService.this.unregisterReceiver(batteryReceiver);
                        }

                    }


            } else {

                FlashOnCallForegroundService.this.unregisterReceiver(batteryReceiver);

                stopForeground(true);
            }


        }

    };


}
