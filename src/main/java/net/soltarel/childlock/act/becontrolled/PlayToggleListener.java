/*
 * Toggles playback of the recording at the activity's file path on alternate clicks. It reads and
 * writes the activity's player and playing fields, which the activity's onPause also resets.
 */
package net.soltarel.childlock.act.becontrolled;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import java.io.IOException;

final class PlayToggleListener implements OnClickListener {

	final ReceiverSettingActivity activity;

	PlayToggleListener(ReceiverSettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        if(!activity.playing)
        {
            // A new MediaPlayer is made for each start, because the stop branch and onPause
            // release and null the previous one.
            activity.player = new MediaPlayer();
            try
            {
                activity.player.setDataSource(activity.filePath);
                activity.player.prepare();
                activity.player.start();
            }
            catch(IOException e)
            {
                Log.e("", "prepare() failed");
            }
        } else
        {
            activity.player.release();
            activity.player = null;
        }
        // Flipped after either branch, so the next click takes the other path.
        activity.playing = !activity.playing;
    }
}
