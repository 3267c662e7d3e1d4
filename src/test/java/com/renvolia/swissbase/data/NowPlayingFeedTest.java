/*
 * Checks how the feed handles incoming events by calling its listener directly, and counts the
 * notifications its observers get in told.
 */
package com.renvolia.swissbase.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingFeedTest {

	private NowPlayingFeed feed = new NowPlayingFeed();
	private int told = 0;

	@Before
	public void observe() {
		feed.addObserver(new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				told++;
			}
		});
	}

	@Test
	public void takesBatchesAndSingleTracksAndAnswersLookUps() throws Exception {
		// A plain string is ignored and notifies no observer.
		feed.onAirListener.call("not a track");
		assertEquals(0, told);
		// An array is one batch and one notification. With nothing on air there is no now-playing
		// track, and the position falls back to 0.
		feed.onAirListener.call(new JSONArray("[{sid:a,onair:false},{sid:b,onair:false}]"));
		assertEquals(1, told);
		assertNull(feed.getNowPlayingTrack());
		assertEquals(0, feed.getOnAirPosition());

		// The sid matches an existing track, so b is updated in place: the total stays 2 and the
		// on-air position becomes 1.
		feed.onAirListener.call(new JSONObject("{sid:b,onair:true}"));
		assertEquals(2, told);
		assertEquals(2, feed.getOnAirTotal());
		assertEquals(1, feed.getOnAirPosition());
		assertSame(feed.getOnAirTracks().get(1), feed.getNowPlayingTrack());
		assertSame(feed.getOnAirTracks().get(1), feed.getOnAirTrack("b"));
		assertNull(feed.getOnAirTrack("c"));
	}

	@Test
	public void malformedUrlIsOnlyLoggedAndDisconnectClearsAndTells() throws Exception {
		feed.setUrl("http://bad host");
		feed.connect();
		feed.onAirListener.call(new JSONObject("{sid:a,onair:true}"));
		feed.disconnect();
		assertEquals(0, feed.getOnAirTotal());
		// One notification comes from the track call and one from disconnect.
		assertEquals(2, told);
	}

}
