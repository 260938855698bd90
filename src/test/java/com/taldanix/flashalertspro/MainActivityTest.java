package com.taldanix.flashalertspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsFlashAlertsAsksPermissionsAndEnqueuesWorker() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Flash Alerts", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof FlashAlertFragment);
        List<String> asked = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(android.Manifest.permission.CAMERA));
        List<WorkInfo> work = WorkManager.getInstance(activity).getWorkInfos(androidx.work.WorkQuery.fromStates(WorkInfo.State.values())).get();
        assertEquals(1, work.size());
    }
}
