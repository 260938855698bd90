/*
 * Tracks how far the music stream volume has moved since this observer was built: the constructor
 * stores the starting level, and each change notification reads the current level and stores
 * initialVolume minus it in difference.
 */
package com.taldanix.flashalertspro;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

public class MyVolumeObserver extends ContentObserver {
    Context context;
    int initialVolume = 3;
    int currentVolume = 4;
    int difference = 5;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    AppConstants constants;

    public MyVolumeObserver(Context context, Handler handler){
        super(handler);
        this.context = context;
        constants = new AppConstants();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        sharedPreferences = context.getSharedPreferences("flash_app", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    @Override
    public void onChange(boolean selfchange){
        super.onChange(selfchange);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Positive when the volume went down: starting at 7 and now at 4 gives 3; the starting
        // level is never updated.
        difference = initialVolume - currentVolume;
    }
}
