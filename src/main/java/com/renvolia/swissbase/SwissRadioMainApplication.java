/*
 * Holds the process-wide application instance and the one media player that streams the radio,
 * created on start and released on stop.
 */
package com.renvolia.swissbase;

import android.app.Application;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class SwissRadioMainApplication extends Application {

	private static SwissRadioMainApplication instance;

	private String TAG = this.getClass().getSimpleName();

	private MediaPlayer player;

	public static SwissRadioMainApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Until this runs, getInstance returns null.
		instance = this;
	}

	public boolean isPlaying() {
		return player != null;
	}

	public void startTheRadio() {
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		try {
			player.setDataSource(getString(R.string.stream_url));
			// Returns at once and playback begins in the prepared listener, so isPlaying is
			// already true while the stream is still preparing.
			player.prepareAsync();
		} catch (IOException e) {
			Log.e(TAG, "Exception: " + e.getMessage());
		}
	}

	public void stopTheRadio() {
		player.release();
		player = null;
	}

}
