/*
 * Robolectric tests for the flash paths. These are: call ringing through the receiver and the
 * foreground service, the Camera-API call service, the hourly receiver worker, and notifications
 * from the SMS app or from picked apps. setUp provides a back camera with the torch off, 300 ms
 * on-times, one SMS flash a burst and a battery level of 80. Blinking runs on worker threads, so
 * torch state is checked by polling with waitFor or after short sleeps.
 */
package com.taldanix.flashalertspro.FlashAlertServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;

import com.taldanix.flashalertspro.AppConstants;
import com.taldanix.flashalertspro.FlashAlertForegroundServices.FlashOnCallForegroundService;
import com.taldanix.flashalertspro.FlashAlertReceivers.FlashBlinkingReceiver;
import com.taldanix.flashalertspro.MainActivity;
import com.taldanix.flashalertspro.MyAccessibilityService;
import com.taldanix.flashalertspro.NotificationAccessAccessibilityService;
import com.taldanix.flashalertspro.TorchFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowTelephony;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FlashBlinkingTest {
    Application app;
    CameraManager cameraManager;
    SharedPreferences sharedPreferences;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every torch check below uses camera id "0".
        cameraManager = TorchFragmentTest.addBackCamera();
        cameraManager.setTorchMode("0", false);
        sharedPreferences = app.getSharedPreferences(AppConstants.APP_PREFERENCES, 0);
        // Long on-phases and one flash, so that a poll sees the torch on and the blink ends soon.
        sharedPreferences.edit().putInt(AppConstants.FLASH_ON_TIME_PREFERENCES, 300)
                .putInt(AppConstants.SMS_FLASH_ON_TIME_PREFERENCES, 300)
                .putInt(AppConstants.SMS_NUMBER_OF_FLASHES_PREFERENCES, 1).commit();
        // 80 is above the default limit of 20 that FlashOnCallService reads, so flashes are
        // allowed unless a test lowers the level.
        setBattery(80);
    }

    void setBattery(int level) {
        // Sticky, so a later registerReceiver(null, ...) for ACTION_BATTERY_CHANGED returns this
        // level; EXTRA_LEVEL is the "level" extra FlashOnCallService reads.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level));
    }

    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 300 times at 10 ms, about 3 s, then returns the condition's last value, so a
        // timeout gives false instead of throwing.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    boolean torchOn() {
        return shadowOf(cameraManager).getTorchMode("0");
    }

    /**
     * The torch's turns on and off from now on.
     */
    List<Boolean> recordTorch() {
        // The test thread reads this list while torch callbacks add to it.
        final List<Boolean> torch = Collections.synchronizedList(new ArrayList<>());
        cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                torch.add(enabled);
            }
        }, null);
        return torch;
    }

    /**
     * A second notification during a blink blinks after it; with one flash a blink, the torch
     * turns on, off, on and off, and then stays off.
     */
    void assertTwoBlinks(List<Boolean> torch) throws InterruptedException {
        assertTrue(waitFor(() -> torch.size() >= 4));
        // The extra 150 ms lets any fifth change arrive, so that the exact match below would catch
        // it.
        Thread.sleep(150);
        assertEquals(Arrays.asList(true, false, true, false), torch);
    }

    void sendPhoneState(String state) {
        // The state extra carries the ringing, idle or offhook string that FlashBlinkingReceiver
        // checks.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        // Idling the main looper delivers the broadcast before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    FlashOnCallForegroundService ring() {
        sendPhoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // The shadow application records startService calls instead of running them, so the
        // service is created and started by hand from the recorded intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FlashOnCallForegroundService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(FlashOnCallForegroundService.class, started).create().startCommand(0, 1).get();
    }

    @Test
    public void ringingBlinksTheTorchUntilIdleOrOffhook() throws Exception {
        final FlashOnCallForegroundService service = ring();
        // Ringing should turn the torch on within the poll window.
        assertTrue(waitFor(this::torchOn));
        sendPhoneState(TelephonyManager.EXTRA_STATE_IDLE);
        // Idle should end the foreground state and leave the torch off.
        assertTrue(waitFor(() -> shadowOf(service).isForegroundStopped()));
        assertFalse(torchOn());

        // Reset first, so the assert shows that offhook alone sets stopBlinking.
        FlashOnCallForegroundService.stopBlinking = false;
        sendPhoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertTrue(FlashOnCallForegroundService.stopBlinking);
    }

    @Test
    public void callFlashStaysOffAtOrBelowTheBatteryLimit() throws Exception {
        // 20 equals the default limit, and a flash needs a level above it, so the service is
        // expected to leave the foreground state at once.
        setBattery(20);
        FlashOnCallForegroundService service = ring();
        assertTrue(shadowOf(service).isForegroundStopped());
        // The pause gives any blink that should not have started time to show.
        Thread.sleep(100);
        assertFalse(torchOn());
    }

    @Test
    public void flashOnCallServiceBlinksUntilStopBlinking() throws Exception {
        final FlashOnCallService service = Robolectric.buildService(FlashOnCallService.class).create().startCommand(0, 1).get();
        // The Camera API path reports no torch callback, so the poll reads the flash mode from the
        // service's own parameters.
        assertTrue(waitFor(() -> service.parameters != null && Camera.Parameters.FLASH_MODE_TORCH.equals(service.parameters.getFlashMode())));
        FlashOnCallService.stopBlinking = true;
        // Once stopBlinking is set, the blink thread releases the camera, clears the field and
        // calls stopSelf.
        assertTrue(waitFor(() -> shadowOf(service).isStoppedBySelf()));
        assertNull(service.camera);

        // The receiver finds it running by its class name.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, FlashOnCallService.class);
        // The ActivityManager shadow now lists FlashOnCallService as running, which the receiver
        // should find on an idle broadcast.
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        FlashBlinkingReceiver receiver = new FlashBlinkingReceiver();
        receiver.onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        assertTrue(receiver.isFlashBlinkRunning());
    }

    int callReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // Only FlashBlinkingReceivers filtering for PHONE_STATE are counted, as the worker
            // registers them.
            if (wrapper.broadcastReceiver instanceof FlashBlinkingReceiver && wrapper.intentFilter.hasAction(AppConstants.PHONE_STATE)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void hourlyWorkerRegistersTheCallReceiver() throws Exception {
        // The manifest's receiver is one already; the worker that the start enqueues adds one.
        final int before = callReceivers();
        // Building MainActivity is expected to enqueue the worker; each poll idles the main looper
        // so the work and its registration can run.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return callReceivers() > before;
        }));
    }

    @Test
    public void smsNotificationBlinksWhenSmsFlashIsOnAndTheBatteryAboveTheLimit() throws Exception {
        // Makes com.example.sms the default SMS package, so its notification counts as an SMS.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        MyAccessibilityService service = Robolectric.setupService(MyAccessibilityService.class);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName("com.example.sms");
        // The first event arrives while FLASH_ON_SMS_PREFERENCES is still unset.
        service.onAccessibilityEvent(event);
        Thread.sleep(100);
        assertFalse("flash_on_sms is off by default", torchOn());

        sharedPreferences.edit().putBoolean(AppConstants.FLASH_ON_SMS_PREFERENCES, true).commit();
        // 15 is at or below the limit.
        setBattery(15);
        service.onAccessibilityEvent(event);
        Thread.sleep(100);
        assertFalse("battery at or below the limit", torchOn());

        setBattery(80);
        // Recording starts only here, so the earlier events add nothing to the expected sequence.
        List<Boolean> torch = recordTorch();
        service.onAccessibilityEvent(event);
        Thread.sleep(100);
        // This event arrives about 100 ms into the first blink's 300 ms on-phase, the overlap that
        // assertTwoBlinks checks.
        service.onAccessibilityEvent(event);
        assertTwoBlinks(torch);
    }

    @Test
    public void notificationOfAPickedAppBlinks() throws Exception {
        sharedPreferences.edit().putBoolean(AppConstants.FLASH_ON_OTHER_APPS, true)
                .putString(AppConstants.OTHER_APPS, "[\"com.example.chat\"]").commit();
        NotificationAccessAccessibilityService service = Robolectric.setupService(NotificationAccessAccessibilityService.class);
        // An unpicked package at a good battery level, then a picked one at 15: neither may flash.
        service.onNotificationPosted(notification("com.example.mail"));
        setBattery(15);
        service.onNotificationPosted(notification("com.example.chat"));
        Thread.sleep(100);
        assertFalse("not picked, or battery at or below the limit", torchOn());

        setBattery(80);
        List<Boolean> torch = recordTorch();
        service.onNotificationPosted(notification("com.example.chat"));
        Thread.sleep(100);
        service.onNotificationPosted(notification("com.example.chat"));
        assertTwoBlinks(torch);
    }

    static StatusBarNotification notification(String packageName) {
        // A minimal notification: package, id 1, an empty Notification and the current user.
        return new StatusBarNotification(packageName, packageName, 1, null, 0, 0, new Notification(), Process.myUserHandle(), null, 0);
    }
}
