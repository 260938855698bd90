package com.taldanix.flashalertspro;

import android.app.Application;

import androidx.startup.AppInitializer;
import androidx.work.WorkManagerInitializer;

/**
 * Initializes WorkManager for MainActivity's WorkManager.getInstance(), as androidx.startup's
 * provider would; where the provider already ran this does nothing.
 */
public class FlashAlertsApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.getInstance(this).initializeComponent(WorkManagerInitializer.class);
    }
}
