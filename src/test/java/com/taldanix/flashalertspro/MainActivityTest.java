/*
 * Robolectric tests drive MainActivity through its views and the main looper: the start screen,
 * tab switching and back handling, the rate dialog, the privacy link, the interstitial put up by
 * the ad stub, and the volume observer. Each test gets a fresh activity from start(), which sets
 * AppConstants.adClicks to 1 before building, and the tests count the first screen as load 1 and
 * each tab click as one more load. The click() helper drains the looper after every click, so
 * fragment commits and posted dialogs are in place before the asserts run.
 */
package com.taldanix.flashalertspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.work.WorkManager;

import com.taldanix.flashalertspro.FlashAlertWorkManager.RegisterReceiverWorkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;

    @Before
    public void start() {
        AppConstants.adClicks = 1;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work that setup() posted, such as pending fragment transactions, before any
        // test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        // Leaves out the permission request that the start made.
        shadowOf(activity).clearNextStartedActivities();
    }

    /**
     * Without the idle the click's fragment swap or dialog might still be queued and screen() or
     * getLatestDialog() would see the old state.
     */
    void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns whatever fragment currently fills frame_layout, or null if none has been committed.
     */
    Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    String title() {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void startShowsFlashAlertsAsksPermissionsAndEnqueuesWorker() throws Exception {
        assertEquals(activity.getString(R.string.home_title), title());
        assertTrue(screen() instanceof FlashAlertFragment);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.img_view_back).getVisibility());
        // containsAll keeps the check true if the start asks for more permissions than these two.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_PHONE_STATE)));
        // get() waits on the query's future; a non-empty list means work tagged with the worker's
        // class name was enqueued during start.
        assertFalse(WorkManager.getInstance(activity).getWorkInfosByTag(RegisterReceiverWorkManager.class.getName()).get().isEmpty());
    }

    @Test
    public void tabsBackArrowAndBackKeySwitchScreens() {
        click(R.id.text_view_torch);
        assertTrue(screen() instanceof TorchFragment);
        assertEquals(activity.getString(R.string.torch_title), title());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_view_back).getVisibility());
        click(R.id.img_view_back);
        assertTrue(screen() instanceof FlashAlertFragment);
        click(R.id.text_view_torch);
        // Back on the torch screen returns to flash alerts and keeps the activity, while a second
        // back on the home screen finishes it.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof FlashAlertFragment);
        assertEquals(activity.getString(R.string.home_title), title());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateDialogComesOnTheNinthLoad() {
        // Loads 2 to 9 alternate tabs: even loads open torch, odd ones flash alerts, so load=2
        // clicks torch, load=3 flash alerts and load 9 ends on flash alerts with the rate dialog
        // showing.
        for (int load = 2; load <= 9; load++) {
            click(load % 2 == 0 ? R.id.text_view_torch : R.id.text_view_flash_alert);
        }
        AlertDialog later = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(later.isShowing());
        // The negative button must close the dialog without recording ratingDone.
        later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(later.isShowing());
        assertFalse(activity.sharedPreferences.getBoolean("ratingDone", false));

        // With the stored "rate" count set to 20 the test expects the very next load to show the
        // dialog again.
        activity.editor.putInt("rate", 20).commit();
        click(R.id.text_view_torch);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button must start a VIEW intent whose URI names the app's package and set
        // ratingDone.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().contains("id=com.taldanix.flashalertspro"));
        assertTrue(activity.sharedPreferences.getBoolean("ratingDone", false));
    }

    @Test
    public void privacyIconOpensThePolicyPage() {
        click(R.id.img_view_privacy_policy);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https", browser.getData().getScheme());
    }

    @Test
    public void interstitialShowsOnTheThirdLoadAndReloadsWhenClosed() {
        click(R.id.text_view_torch);
        // Load 2 must show no dialog at all.
        assertEquals(null, ShadowDialog.getLatestDialog());
        click(R.id.text_view_flash_alert);
        // On load 3 the stub's show() puts up its dialog and clears the loaded flag.
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertFalse(activity.mInterstitialAd.isLoaded());
        // Dismissing calls the listener's onAdClosed, and the reload it triggers makes isLoaded()
        // true again at once under the stub.
        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mInterstitialAd.isLoaded());
    }

    @Test
    public void volumeObserverGivesTheDropSinceItWasCreated() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE);
        // Volume 7 is set before the observer exists so that is its starting value; lowering to 4
        // and calling onChange by hand gives a drop of 7 - 4 = 3.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        MyVolumeObserver observer = new MyVolumeObserver(activity, new Handler(Looper.getMainLooper()));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        observer.onChange(false);
        assertEquals(3, observer.difference);
    }
}
