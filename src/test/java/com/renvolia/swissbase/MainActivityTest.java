/*
 * Drives MainActivity end to end. One test feeds tracks through a node process running
 * stubs/feed.js and checks the rows. The other taps the on-air button against Robolectric's media
 * player and checks the playing state and the label.
 */
package com.renvolia.swissbase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Polls up to 100 times, about ten seconds, and idles the main looper each time so that
	 * redraws posted from the feed's thread run. The final assert fails if the count never
	 * arrives.
	 */
	private void idleUntilShown(ListView rows, int count) throws Exception {
		for (int i = 0; i < 100 && rows.getChildCount() != count; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, rows.getChildCount());
	}

	@Test
	public void showsTheLiveFeedFromTheStandIn() throws Exception {
		Process server = new ProcessBuilder("node", "stubs/feed.js").start();
		try {
			// Blocks until the process prints its first line, taken as the sign that it is ready
			// before the activity connects.
			new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			OutputStream lines = server.getOutputStream();
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			ListAdapter list = controller.get().getListAdapter();
			ListView rows = controller.get().getListView();
			lines.write("[{\"sid\":\"a\",\"onair\":false,\"title\":\"One\"},{\"sid\":\"b\",\"onair\":true}]\n".getBytes());
			lines.flush();
			idleUntilShown(rows, 2);
			// Track a is already listed, so it is updated in place, while c is new and is
			// appended. The 2 rows become 3, and row 0 keeps its title One and now shows ON AIR.
			lines.write("{\"sid\":\"a\",\"onair\":true}\n{\"sid\":\"c\",\"onair\":false}\n".getBytes());
			lines.flush();
			idleUntilShown(rows, 3);
			assertEquals("One", ((JSONObject) list.getItem(0)).getString("title"));
			assertEquals("ON AIR", ((TextView) rows.getChildAt(0).findViewById(R.id.txtTime)).getText().toString());
			assertEquals("c", ((JSONObject) list.getItem(2)).getString("sid"));

			controller.destroy();
			// Destroy disconnects the feed, which empties the very list the adapter reads.
			assertEquals(0, list.getCount());
		} finally {
			server.destroy();
		}
	}

	@Test
	public void onAirButtonStartsAndStopsTheRadio() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Registers the stream URL so the shadow player can prepare it, with a 1000 ms duration
		// and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.getString(R.string.stream_url)),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		((ArrayAdapter<JSONObject>) activity.getListAdapter()).add(new JSONObject("{sid:a,onair:true}"));
		// The first tap starts playback, so the label reads stop, and the second tap stops it, so
		// the label returns to start.
		for (String label : new String[] { "stop", "start" }) {
			shadowOf(Looper.getMainLooper()).idle();
			activity.getListView().getChildAt(0).findViewById(R.id.lytStartTheRadio).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(label.equals("stop"), SwissRadioMainApplication.getInstance().isPlaying());
			TextView button = activity.getListView().getChildAt(0).findViewById(R.id.txtStartTheRadio);
			assertEquals(label, button.getText().toString());
		}
	}

}
