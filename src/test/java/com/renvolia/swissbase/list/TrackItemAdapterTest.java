/*
 * Checks how the adapter binds a track's JSON to a row: the shown text, the on-air styling and
 * animation, the reset of a reused row, and which tags row clicks hand to the caller's listeners.
 */
package com.renvolia.swissbase.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;

import com.renvolia.swissbase.R;
import com.renvolia.swissbase.list.TrackItemAdapter.TrackViewHolder;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackItemAdapterTest {

	private Context context = RuntimeEnvironment.getApplication();
	private ArrayList<JSONObject> tracks = new ArrayList<JSONObject>();
	/**
	 * The adapter wraps this list directly, so tracks added to it are bound without any notify
	 * call.
	 */
	private TrackItemAdapter adapter = new TrackItemAdapter(context, R.layout.row_programme, tracks);
	private ArrayList<Object> heard = new ArrayList<Object>();

	private void addTrack(String sid, boolean onair) throws Exception {
		// The time is 20:0 plus the sid, for example 20:01 for sid 1, which the off-air row shows.
		tracks.add(new JSONObject().put("sid", sid).put("onair", onair).put("t", "20:0" + sid)
				.put("title", "Title " + sid).put("artist", "Artist " + sid)
				.put("cover_url", "http:\\/\\/127.0.0.1\\/c.jpg"));
	}

	private String shown(TrackViewHolder vh) {
		return vh.txtTime.getText() + "|" + vh.txtTitle.getText() + "|" + vh.txtArtist.getText();
	}

	private void assertColours(TrackViewHolder vh, int background, int title) {
		assertEquals(context.getColor(background), ((ColorDrawable) vh.lytRow.getBackground()).getColor());
		assertEquals(context.getColor(title), vh.txtTitle.getCurrentTextColor());
	}

	@Test
	public void recycledRowTakesTheWholeLookOfItsTrackAndMissingKeyStopsBinding() throws Exception {
		addTrack("1", false);
		addTrack("2", true);
		// A null convertView makes the adapter inflate a new row and keep its holder in the tag.
		View row = adapter.getView(1, null, null);
		TrackViewHolder vh = (TrackViewHolder) row.getTag();
		// Kept so the test can check later that reusing the row for an off-air track stops this
		// animation.
		AnimationDrawable playing = (AnimationDrawable) vh.imgPlaying.getDrawable();
		// An on-air track shows ON AIR in place of its time.
		assertEquals("ON AIR|Title 2|Artist 2", shown(vh));
		assertEquals("start", vh.txtStartTheRadio.getText().toString());
		assertEquals(View.VISIBLE, vh.lytStartTheRadio.getVisibility());
		assertTrue(playing.isRunning());
		assertTrue(adapter.getRowHeight() > 0);
		assertNotNull(vh.imgArt.getDrawable());
		assertColours(vh, R.color.programme_onair_button_color, R.color.programme_button_onair_title_text);

		// Rebinding the same row to position 0 must reset every part set for the on-air track: the
		// text, the options tag, the button visibility, the animation and the colours.
		adapter.getView(0, row, null);
		assertEquals("20:01|Title 1|Artist 1", shown(vh));
		assertEquals(0, vh.btnOptions.getTag());
		assertEquals(View.GONE, vh.lytStartTheRadio.getVisibility());
		assertFalse(playing.isRunning());
		assertColours(vh, R.color.programme_button_color, R.color.programme_button_title_text);

		tracks.get(1).remove("title");
		// With the title gone, binding sets the time and then stops at the missing key, so title
		// and artist keep track 1's text.
		adapter.getView(1, row, null);
		assertEquals("ON AIR|Title 1|Artist 1", shown(vh));
	}

	private OnClickListener hear(final String name) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				heard.add(name);
				// Records which listener fired and the tag of the clicked view.
				heard.add(v.getTag());
			}
		};
	}

	@Test
	public void rowsHandClicksToTheCaller() throws Exception {
		adapter.setOnMainClickListener(hear("main"));
		adapter.setOnPopupClickListener(hear("popup"));
		adapter.setStartTheRadioClickListener(hear("radio"));
		addTrack("1", false);
		addTrack("2", true);
		View row = adapter.getView(1, null, null);
		TrackViewHolder vh = (TrackViewHolder) row.getTag();
		row.performClick();
		vh.btnOptions.performClick();
		vh.lytStartTheRadio.performClick();
		// The row's tag is its holder, the options button's tag is position 1, and the radio
		// layout has no tag.
		assertEquals(Arrays.asList("main", vh, "popup", 1, "radio", null), heard);
	}

}
