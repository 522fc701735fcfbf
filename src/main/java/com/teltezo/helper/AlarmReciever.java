/*
 * Broadcast receiver that ends playback when a scheduled alarm fires. It pauses the current song,
 * resets the alarm label held in SongActionManager and tells the user with a toast.
 */
package com.teltezo.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltezo.manager.PlaybackManager;
import com.teltezo.manager.SongActionManager;
import com.teltezo.model.SongDetail;
import com.teltezo.utility.AppUtils;

public class AlarmReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A SecurityException in any of these steps is swallowed, so the broadcast then ends
        // without the toast.
        try {

            SongDetail selSong = PlaybackManager.getInstance().getCurrentSong();

            PlaybackManager.getInstance().pause(selSong);
            SongActionManager.getInstance(context);
            SongActionManager.alarmText = "កំណត់ពេលបិទ";
            AppUtils.showToast(context, "ចម្រៀងត្រូវបានដល់ម៉ោងបញ្ជប់");

        } catch (SecurityException ex) {
        }

    }
}
