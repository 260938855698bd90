/*
 * Robolectric tests for the flash-alerts screen as MainActivity shows it. start registers two
 * launcher activities with the shadow package manager, stores the enable switch as off, builds the
 * activity and idles the main looper. The tests cover the settings button, each switch's shown and
 * stored value, and the JSON stored when an app row is picked. They also cover the native-ad
 * holder for an item that is not an app.
 */
package com.taldanix.flashalertspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FlashAlertFragmentTest {
    MainActivity activity;
    SharedPreferences sharedPreferences;

    @Before
    public void start() {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Each package gets one activity, named package + ".Main", with a launcher filter so the
        // fragment's query finds it.
        for (String app : new String[]{"com.example.chat", "com.example.mail"}) {
            ComponentName component = new ComponentName(app, app + ".Main");
            packageManager.addActivityIfNotPresent(component);
            packageManager.addIntentFilterForActivity(component, launcher);
        }
        sharedPreferences = RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.APP_PREFERENCES, 0);
        // Written with commit before the activity is built, so the fragment reads it; this is why
        // the enable switch is expected off rather than at its default of true.
        sharedPreferences.edit().putBoolean(AppConstants.APP_ENABLED_PREFERENCES, false).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs posted work, such as the fragment transaction, before any test looks up
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsControlOpensTheSettingsScreen() {
        activity.findViewById(R.id.button_settings).performClick();
        // The fragment change is posted, so the looper must idle before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof SettingsFragment);
        assertEquals(activity.getString(R.string.settings_title), ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void alertSwitchesShowAndStoreTheirPrefs() {
        int[] ids = {R.id.switch_app_enable, R.id.switch_flash_on_call, R.id.switch_flash_on_sms, R.id.switch_flash_other_apps};
        String[] keys = {AppConstants.APP_ENABLED_PREFERENCES, AppConstants.FLASH_ON_CALL_PREFERENCES, AppConstants.FLASH_ON_SMS_PREFERENCES, AppConstants.FLASH_ON_OTHER_APPS};
        // The stored false for the enable switch, then the defaults of the other three.
        boolean[] shown = {false, true, false, false};
        for (int i = 0; i < ids.length; i++) {
            CompoundButton button = activity.findViewById(ids[i]);
            assertEquals(keys[i], shown[i], button.isChecked());
            button.performClick();
            // performClick flips the switch, and its listener stores the new state, so the stored
            // value must be the opposite of the one shown.
            assertEquals(keys[i], !shown[i], sharedPreferences.getBoolean(keys[i], shown[i]));
        }
    }

    @Test
    public void appSwitchStoresThePickedAppsAsJson() {
        RecyclerView list = activity.findViewById(R.id.recycler_view_apps);
        AppsRecyclerViewAdapter adapter = (AppsRecyclerViewAdapter) list.getAdapter();
        // Three items are expected, two of them the packages added in start.
        assertEquals(3, adapter.getItemCount());
        int position = 0;
        // Searching by package name keeps the test independent of the order the package manager
        // returns.
        while (!((OtherApps) adapter.mItemsList.get(position)).getPname().equals("com.example.mail")) {
            position++;
        }
        ImageView appSwitch = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image_view_switch);
        appSwitch.performClick();
        // The first click picks the app: the switch shows switch_on and a one-element JSON array
        // is stored.
        assertEquals(R.drawable.switch_on, shadowOf(appSwitch.getDrawable()).getCreatedFromResId());
        assertEquals("[\"com.example.mail\"]", sharedPreferences.getString(AppConstants.OTHER_APPS, null));
        // The second click unpicks it, leaving an empty JSON array rather than a missing key.
        appSwitch.performClick();
        assertEquals(R.drawable.switch_off, shadowOf(appSwitch.getDrawable()).getCreatedFromResId());
        assertEquals("[]", sharedPreferences.getString(AppConstants.OTHER_APPS, null));
    }

    @Test
    public void itemsThatAreNotAppsGetTheNativeAdRow() {
        AppsRecyclerViewAdapter adapter = new AppsRecyclerViewAdapter(activity, null, new ArrayList<String>(),
                new ArrayList<OtherApps>(), new ArrayList<Object>(Arrays.asList(new Object())));
        FrameLayout parent = new FrameLayout(activity);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        assertTrue(holder instanceof NativAdViewHolder);
    }
}
