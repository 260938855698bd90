/*
 * Registers a new FlashBlinkingReceiver for the AppConstants.PHONE_STATE action on the application
 * context each time WorkManager runs it, and always returns success. This class never unregisters
 * it, so every run adds one more registration.
 */
package com.taldanix.flashalertspro.FlashAlertWorkManager;

import android.content.Context;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taldanix.flashalertspro.AppConstants;
import com.taldanix.flashalertspro.FlashAlertReceivers.FlashBlinkingReceiver;

/**
 * Run every hour by WorkManager: registers the call-state receiver on the application context.
 */
public class RegisterReceiverWorkManager extends Worker {
    public RegisterReceiverWorkManager(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        getApplicationContext().registerReceiver(new FlashBlinkingReceiver(), new IntentFilter(AppConstants.PHONE_STATE));
        return Result.success();
    }
}
