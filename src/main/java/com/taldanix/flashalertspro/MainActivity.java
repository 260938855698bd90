/*
 * Hosts a tab bar and a frame, and loadFragment swaps one of three fragments into that frame
 * according to AppConstants.CURRENT_FRAGMENT. onCreate, each tab click and each back press first
 * set that value and then call loadFragment. Each loadFragment call also advances a rating counter
 * kept in SharedPreferences and the static ad counter. When those counters reach certain values,
 * it shows a rating dialog or an interstitial ad. onCreate also sets up ads, asks for runtime
 * permissions through TedPermission, and enqueues an hourly WorkManager job that runs
 * RegisterReceiverWorkManager.
 */
package com.taldanix.flashalertspro;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.taldanix.flashalertspro.FlashAlertWorkManager.RegisterReceiverWorkManager;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * These match the AppConstants FRAGMENT_ values, so the switch in loadFragment can mix the two
     * sets.
     */
    public static final int FRAGMENT_FLASH_ALERTS = 1;
    public static final int FRAGMENT_SETTINGS = 2;
    public static final int FRAGMENT_TORCH = 3;
    /**
     * Assigned in onCreate, so getInstance returns null until some MainActivity has been created.
     */
    private static MainActivity instance;

    AppConstants appConstants;
    TextView mTextViewFlashAlerts;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    Fragment fragment;
    ImageView mImageViewBack;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    TextView mTextViewTorch;
    Toolbar toolbar;
    TextView toolbarTitle;
    ActionBar actionBar;
    ImageView mImageViewPrivacyPolicy;
    public InterstitialAd mInterstitialAd;


    public static MainActivity getInstance() {
        return instance;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        appConstants = new AppConstants();
        // This private file holds the "rate" counter, the "ratingDone" flag and the first-time
        // flag. One editor is reused, and each write is saved at once with commit().
        sharedPreferences = getSharedPreferences(AppConstants.APP_PREFERENCES, MODE_PRIVATE);
        editor = sharedPreferences.edit();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The first ad request is made inside the initialization callback, so it runs after the
        // ads SDK is ready.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // Requesting a new ad each time one closes keeps an ad loading for the next time
        // loadFragment shows one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
               mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

        });

        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.home_title));
        // From here on, getInstance returns this activity.
        instance = this;
        mTextViewFlashAlerts = findViewById(R.id.text_view_flash_alert);
        mTextViewTorch = findViewById(R.id.text_view_torch);
        mImageViewBack = findViewById(R.id.img_view_back);
        mImageViewPrivacyPolicy = findViewById(R.id.img_view_privacy_policy);
        mImageViewPrivacyPolicy.setOnClickListener(this);
        mImageViewBack.setOnClickListener(this);
        mTextViewFlashAlerts.setOnClickListener(this);
        mTextViewTorch.setOnClickListener(this);
        // Permissions are requested only on API 21 and above. Both listener methods are empty, so
        // this activity does not act on the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            PermissionListener permissionlistener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                }
            };

            new TedPermission(this)
                    .setPermissionListener(permissionlistener)
                    .setPermissions(android.Manifest.permission.WRITE_SETTINGS, android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.ACCESS_WIFI_STATE, android.Manifest.permission.INTERNET, android.Manifest.permission.CAMERA, android.Manifest.permission.RECEIVE_SMS, android.Manifest.permission.READ_PHONE_STATE)
                    .check();
        }
        // CURRENT_FRAGMENT is static, so every new creation, such as after a rotation, resets the
        // screen to flash alerts.
        appConstants.CURRENT_FRAGMENT = FRAGMENT_FLASH_ALERTS;
        loadFragment();
        // Asks WorkManager to run RegisterReceiverWorkManager about once an hour. WorkManager
        // keeps the request across process restarts.
        PeriodicWorkRequest registerReceiver =
                new PeriodicWorkRequest.Builder(RegisterReceiverWorkManager.class, 1, TimeUnit.HOURS)
                        .build();

        WorkManager.getInstance().enqueue(registerReceiver);

    }

    /**
     * Clears both tab highlights, so loadFragment can then highlight only the active tab.
     */
    public void setDefaultViewColor() {
        mTextViewFlashAlerts.setBackgroundResource(R.drawable.tab_inactive);
        mTextViewTorch.setBackgroundResource(R.drawable.tab_inactive);
        mTextViewFlashAlerts.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        mTextViewTorch.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    /**
     * The dialog cannot be cancelled from outside, so the user must press a button. "Rate" opens
     * the store page and sets ratingDone, which stops both the counter and any later dialogs.
     * "Later" only closes the dialog, so the counter keeps running.
     */
    public void rateDialog() {
        new AlertDialog.Builder(this, R.style.Theme_AppCompat_DayNight_Dialog_Alert)
                .setTitle("Rate this app")
                .setMessage("If you liked our app, please spare a moment to rate it and post your feedback on the Google Play store.\nThank you!")
                .setCancelable(false)
                .setPositiveButton("Rate this app", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.taldanix.flashalertspro"));
                        startActivity(intent);
                        editor.putBoolean("ratingDone", true).commit();
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                }).create().show();


    }

    public void loadFragment() {
       // The two reads use different defaults, 4 here and 2 below. On the first call nothing is
       // stored, so the check sees 4 and skips the dialog, and the code below stores 3. Call k
       // then sees k+1, so the dialog appears on calls 9, 19, 29, and so on, until ratingDone is
       // set. The check runs before the increment within the same call.
       if (sharedPreferences.getInt("rate", 4) % 10 == 0 && !sharedPreferences.getBoolean("ratingDone", false)) {
            rateDialog();
        }
        if (!sharedPreferences.getBoolean("ratingDone", false)){ int i= sharedPreferences.getInt("rate", 2);
        i = i + 1;
        editor.putInt("rate", i).commit();}

         // adClicks is static, so it counts calls across all instances in the process. If no ad is
         // loaded when a multiple of 4 comes up, a load is requested instead, and the ad can be
         // shown at a later multiple.
         appConstants.adClicks++;
        if(appConstants.adClicks % 4 ==0) {

            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        }

        setDefaultViewColor();
        // A new transaction is started on every call. replace removes whatever fragment is in
        // frame_layout, and commit() runs in each case.
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (appConstants.CURRENT_FRAGMENT) {
            case FRAGMENT_FLASH_ALERTS:
                mTextViewFlashAlerts.setBackgroundResource(R.drawable.tab_active);
                mTextViewFlashAlerts.setTextColor(ContextCompat.getColor(this, R.color.white));
                fragment = new FlashAlertFragment();
                fragmentTransaction.replace(R.id.frame_layout, fragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.commit();
                toolbarTitle.setText(getResources().getString(R.string.home_title));
                if (appConstants.CURRENT_FRAGMENT == FRAGMENT_FLASH_ALERTS) {
                    mImageViewBack.setVisibility(View.INVISIBLE);
                } else {
                    mImageViewBack.setVisibility(View.VISIBLE);
                }
                break;
            // The Settings case highlights the flash alerts tab because there is no settings tab.
            // No code in this class sets CURRENT_FRAGMENT to FRAGMENT_SETTINGS.
            case FRAGMENT_SETTINGS:
                mTextViewFlashAlerts.setBackgroundResource(R.drawable.tab_active);
                mTextViewFlashAlerts.setTextColor(ContextCompat.getColor(this, R.color.white));
                fragment = new SettingsFragment();
                fragmentTransaction.replace(R.id.frame_layout, fragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                fragmentTransaction.commit();
                toolbarTitle.setText(getResources().getString(R.string.settings_title));
                if (appConstants.CURRENT_FRAGMENT == FRAGMENT_FLASH_ALERTS) {
                    mImageViewBack.setVisibility(View.INVISIBLE);
                } else {
                    mImageViewBack.setVisibility(View.VISIBLE);
                }
                break;
            case FRAGMENT_TORCH:
                mTextViewTorch.setBackgroundResource(R.drawable.tab_active);
                mTextViewTorch.setTextColor(ContextCompat.getColor(this, R.color.white));
                fragment = new TorchFragment();
                fragmentTransaction.replace(R.id.frame_layout, fragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                fragmentTransaction.commit();
                toolbarTitle.setText(getResources().getString(R.string.torch_title));
                if (appConstants.CURRENT_FRAGMENT == FRAGMENT_FLASH_ALERTS) {
                    mImageViewBack.setVisibility(View.INVISIBLE);
                } else {
                    mImageViewBack.setVisibility(View.VISIBLE);
                }
                break;
        }

        // This check runs after the switch and sets the back arrow again, so it alone decides the
        // final state. The arrow is hidden only on the flash alerts screen, and it also shows when
        // CURRENT_FRAGMENT matches no case. In that case the transaction is never committed.
        if (appConstants.CURRENT_FRAGMENT == FRAGMENT_FLASH_ALERTS) {
            mImageViewBack.setVisibility(View.INVISIBLE);
        } else {
            mImageViewBack.setVisibility(View.VISIBLE);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();


    }


    @Override
    protected void onResume() {
       // Every resume writes false under this key, so after the first resume it always reads
       // false. The value is saved before super.onResume runs.
       editor.putBoolean(appConstants.APP_FIRST_TIME_OPENED, false);
        editor.commit();
        super.onResume();
    }


    @Override
    public void onClick(View view) {
        // Tapping the tab that is already active still rebuilds its fragment and advances both the
        // rating and ad counters.
        switch (view.getId()) {
            case R.id.text_view_flash_alert:
                appConstants.CURRENT_FRAGMENT = appConstants.FRAGMENT_FLASH_ALERTS;
                loadFragment();

                break;
            case R.id.text_view_torch:
                appConstants.CURRENT_FRAGMENT = appConstants.FRAGMENT_TORCH;
                loadFragment();
                break;
            case R.id.img_view_back:
                appConstants.CURRENT_FRAGMENT = appConstants.FRAGMENT_FLASH_ALERTS;
                loadFragment();
                break;
            case R.id.img_view_privacy_policy:
                // Opens the privacy policy page in whatever app handles ACTION_VIEW for that
                // address.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://flash-alerts.example/"));
                startActivity(browserIntent);

        }
    }


    @Override
    public void onBackPressed() {
        // On the home screen, back closes the activity. On any other screen it returns home
        // through loadFragment, which also advances the counters.
        if (appConstants.CURRENT_FRAGMENT == FRAGMENT_FLASH_ALERTS) {
             finish();
        } else {
            appConstants.CURRENT_FRAGMENT = appConstants.FRAGMENT_FLASH_ALERTS;
            loadFragment();
        }
    }
}
