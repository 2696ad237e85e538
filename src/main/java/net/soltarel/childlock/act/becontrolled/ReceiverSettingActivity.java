package net.soltarel.childlock.act.becontrolled;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;

import net.soltarel.childlock.R;

/**
 * Screen that toggles recording into one fixed file on external storage and plays that file back.
 */
public class ReceiverSettingActivity extends Activity{
	MediaRecorder recorder = null;
	MediaPlayer player = null;
	
	String filePath = "";
	boolean recording = false;
	boolean playing = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiver_setting);
        
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        filePath += "/audiorecordtest.3gp";
        
        findViewById(R.id.button1).setOnClickListener(new RecordToggleListener(this));
        findViewById(R.id.button2).setOnClickListener(new PlayToggleListener(this));
    }
	
	/**
	 * Releases and drops both media objects whenever the screen leaves the foreground, so neither
	 * is held while paused, and the next tap of either button starts afresh.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		if (player != null) {
			player.release();
			player = null;
		}
		recording = false;
		playing = false;
	}
}
