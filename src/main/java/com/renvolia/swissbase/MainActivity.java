/*
 * Shows the tracks of a live now-playing feed in a list and lets the on-air row start or stop the
 * radio stream. The adapter reads the feed's own track list, and the feed's observer redraws it on
 * the main thread. The feed is connected on create and disconnected on destroy.
 */
package com.renvolia.swissbase;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.renvolia.swissbase.data.NowPlayingFeed;
import com.renvolia.swissbase.list.TrackItemAdapter;

import java.util.Observable;
import java.util.Observer;

public class MainActivity extends ListActivity {

	private NowPlayingFeed feed = new NowPlayingFeed();
	private TrackItemAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter gets the feed's list itself, so anything the feed adds or clears shows up on
		// the next redraw.
		adapter = new TrackItemAdapter(this, R.layout.row_programme, feed.getOnAirTracks());
		adapter.setStartTheRadioClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SwissRadioMainApplication app = SwissRadioMainApplication.getInstance();
				if (app.isPlaying()) {
					app.stopTheRadio();
				} else {
					app.startTheRadio();
				}
				// Redraws so the row's button label follows the new playing state.
				adapter.notifyDataSetChanged();
			}
		});
		setListAdapter(adapter);
		// The feed tells its observers on socket.io's own thread.
		feed.addObserver(new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
						getListView().setSelection(feed.getOnAirPosition());
					}
				});
			}
		});
		feed.setUrl(getString(R.string.feed_url));
		feed.connect();
	}

	@Override
	protected void onDestroy() {
		feed.disconnect();
		super.onDestroy();
	}

}
