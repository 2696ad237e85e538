/*
 * Completion handler that only repositions the finished MediaPlayer to 0; it does not call
 * start(), so nothing plays until something else starts it.
 */
package net.soltarel.childlock.act.controller;

import android.media.MediaPlayer;

/**
 * When playback has finished, rewind to the start.
 */
final class ReplayOnCompletionListener implements MediaPlayer.OnCompletionListener {
	
	final CaptureActivity activity;
	
	ReplayOnCompletionListener(CaptureActivity activity) {
		this.activity = activity;
	}

  @Override
  public final void onCompletion(MediaPlayer mediaPlayer) {
    mediaPlayer.seekTo(0);
  }
}
