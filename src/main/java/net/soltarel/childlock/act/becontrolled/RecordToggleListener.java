/*
 * Starts and stops a microphone recording into the activity's file path on alternate clicks,
 * sharing the recorder and recording fields with the activity.
 */
package net.soltarel.childlock.act.becontrolled;

import android.media.MediaRecorder;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import java.io.IOException;

final class RecordToggleListener implements OnClickListener {
	final ReceiverSettingActivity activity;

	RecordToggleListener(ReceiverSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (!activity.recording) {
			activity.recorder = new MediaRecorder();
			// Source, output format, output file and encoder are set in this order before prepare,
			// because MediaRecorder needs the output format before the encoder.
			activity.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			activity.recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			activity.recorder.setOutputFile(activity.filePath);
			activity.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

			try {
				activity.recorder.prepare();
			}
			catch(IOException e) {
				Log.e("", "prepare() failed");
				activity.recorder.release();
				activity.recorder = null;
				// When prepare fails, the recorder is released and the return skips the flag flip,
				// so recording stays false.
				return;
			}

			activity.recorder.start();
		}
		else
		{
			activity.recorder.stop();
			activity.recorder.release();
			activity.recorder = null;            
		}

		// Flipped on every click that started or stopped a take.
		activity.recording = !activity.recording;
	}

}
