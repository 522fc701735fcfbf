/*
 * Turns media button presses, the audio-becoming-noisy broadcast and the player notification's
 * custom button actions into PlaybackManager calls on the current song. The musicplayer.* action
 * strings must match the ones MusicPlayerService puts on its notification buttons.
 */
package com.teltezo.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class MusicPlayerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("android.intent.action.MEDIA_BUTTON")) {
            if (intent.getExtras() != null) {
                // The key event arrives as the standard KEY_EVENT extra; a missing extra or a
                // missing event is ignored.
                KeyEvent keyEvent = (KeyEvent) intent.getExtras().get("android.intent.extra.KEY_EVENT");
                if (keyEvent != null) {
                    // Only the key-down half of a press is handled, so one press does not act a
                    // second time on the key-up event.
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

                        switch (keyEvent.getKeyCode()) {
                            case KeyEvent.KEYCODE_MEDIA_NEXT:
                                PlaybackManager.getInstance().playNext();
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                PlaybackManager.getInstance().playPrevious();
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                PlaybackManager.getInstance().pause(PlaybackManager.getInstance().getCurrentSong());
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                                PlaybackManager.getInstance().play(PlaybackManager.getInstance().getCurrentSong());
                                break;
                            // Headset hook and play/pause both toggle: play when the manager
                            // reports idle, otherwise pause.
                            case KeyEvent.KEYCODE_HEADSETHOOK:
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                if (PlaybackManager.getInstance().isIdle()) {
                                    PlaybackManager.getInstance().play(PlaybackManager.getInstance().getCurrentSong());
                                } else {
                                    PlaybackManager.getInstance().pause(PlaybackManager.getInstance().getCurrentSong());
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        } else if (intent.getAction().equals("musicplayer.play")) {

            PlaybackManager.getInstance().play(PlaybackManager.getInstance().getCurrentSong());

        } else if (intent.getAction().equals("musicplayer.pause") || intent.getAction().equals("android.media.AUDIO_BECOMING_NOISY") ) {
            // The noisy broadcast comes when audio is about to move to the device speaker, such as
            // when headphones are unplugged, so playback pauses instead of continuing aloud.
            PlaybackManager.getInstance().pause(PlaybackManager.getInstance().getCurrentSong());

        } else if (intent.getAction().equals("musicplayer.next")) {

            // Next button from the notification.
            PlaybackManager.getInstance().playNext();

        } else if (intent.getAction().equals("musicplayer.close")) {

            // The close button hands the context to saveState with both flags true, instead of
            // just pausing.
            PlaybackManager.getInstance().saveState(context, true, true);

        } else if (intent.getAction().equals("musicplayer.previous")) {

            PlaybackManager.getInstance().playPrevious();

        }
    }
}
