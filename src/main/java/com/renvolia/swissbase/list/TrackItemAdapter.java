/*
 * Renders track JSON objects as list rows and highlights the row whose "onair" flag is true.
 * getView inflates and measures a row only when no view is recycled, and stores its child views in
 * a TrackViewHolder tag. setView then rebinds every field for the current position. The on-air row
 * shows a start or stop control whose label follows the application's playing state. The adapter
 * records that row's position and the measured row height for callers.
 */
package com.renvolia.swissbase.list;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renvolia.swissbase.R;
import com.renvolia.swissbase.SwissRadioMainApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackItemAdapter extends ArrayAdapter<JSONObject> {

	private LayoutInflater inflater;
	private ArrayList<JSONObject> tracks;
	private SwissRadioMainApplication app;

	private OnClickListener onPopupClickListener;
	private OnClickListener onMainClickListener;
	private OnClickListener onStartTheRadioClickListener;

	private int rowHeight = 0;
	private int onAirPosition = 0;

	public TrackItemAdapter(Context context, int textViewResourceId,
			ArrayList<JSONObject> tracks) {
		super(context, textViewResourceId, tracks);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.tracks = tracks;
		app = SwissRadioMainApplication.getInstance();
	}

	/**
	 * The main and popup listeners are attached only when a row is inflated, so they must be set
	 * before the list first draws rows.
	 */
	public void setOnMainClickListener(OnClickListener listener) {
		this.onMainClickListener = listener;
	}

	public void setOnPopupClickListener(OnClickListener listener) {
		this.onPopupClickListener = listener;
	}

	public void setStartTheRadioClickListener(OnClickListener listener) {
		this.onStartTheRadioClickListener = listener;
	}

	public int getRowHeight() {
		return rowHeight;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the measure below uses unspecified sizes rather than
			// the list's width.
			convertView = inflater.inflate(R.layout.row_programme, null);
			TrackViewHolder vh = new TrackViewHolder(convertView,
					onPopupClickListener);
			convertView.setTag(vh);
			convertView.setOnClickListener(onMainClickListener);
			convertView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			// Only updated when a new row is inflated, so it stays 0 until the first getView call.
			rowHeight = convertView.getMeasuredHeight();
		}

		setView(position, convertView);

		return convertView;
	}

	public void setView(int position, View convertView) {
		// Every row must carry a holder here, which getView guarantees for views it created.
		final TrackViewHolder vh = (TrackViewHolder) convertView.getTag();
		vh.setPosition(position);

		try {
			JSONObject track = tracks.get(position);

			// Both branches reset the same background, visibility, listener, colours and
			// animation, because a recycled view may still show the other style.
			if (track.getBoolean("onair")) {

				// set onair style

				vh.lytRow.setBackgroundColor(app.getResources().getColor(
						R.color.programme_onair_button_color));

				vh.lytStartTheRadio.setVisibility(View.VISIBLE);
				vh.lytStartTheRadio.setOnClickListener(onStartTheRadioClickListener);
				// The label only changes when the list is redrawn, as nothing here watches the
				// playing state.
				if (!app.isPlaying()) {
					vh.txtStartTheRadio
							.setText(R.string.programme_start_the_radio);
					vh.imgStartTheRadio
							.setImageResource(R.drawable.ssatr_start_the_radio);
				} else {
					vh.txtStartTheRadio
							.setText(R.string.programme_stop_the_radio);
					vh.imgStartTheRadio.setImageResource(R.drawable.ssatr_stop);
				}

				vh.txtTime.setTextColor(app.getResources().getColor(
						R.color.programme_button_onair_time_text));
				vh.txtTitle.setTextColor(app.getResources().getColor(
						R.color.programme_button_onair_title_text));
				vh.txtArtist.setTextColor(app.getResources().getColor(
						R.color.programme_button_onair_artist_text));

				vh.txtTime.setText(R.string.programme_onair);
				vh.imgPlaying.setVisibility(View.VISIBLE);
				// The imgPlaying drawable in the row layout must be an AnimationDrawable, or this
				// cast fails.
				AnimationDrawable frameAnimation = (AnimationDrawable) vh.imgPlaying
						.getDrawable();
				frameAnimation.start();
				// Set only while an on-air row is bound and never reset, so it keeps the last
				// on-air position rendered.
				onAirPosition = position;

			} else {
				// set regular style

				vh.lytRow.setBackgroundColor(app.getResources().getColor(
						R.color.programme_button_color));

				vh.lytStartTheRadio.setVisibility(View.GONE);
				vh.lytStartTheRadio.setOnClickListener(null);

				vh.txtTime.setTextColor(app.getResources().getColor(
						R.color.programme_button_time_text));
				vh.txtTitle.setTextColor(app.getResources().getColor(
						R.color.programme_button_title_text));
				vh.txtArtist.setTextColor(app.getResources().getColor(
						R.color.programme_button_artist_text));

				// A missing key throws and ends binding at that point, and the exception is only
				// printed.
				vh.txtTime.setText(track.getString("t"));
				vh.imgPlaying.setVisibility(View.GONE);
				AnimationDrawable frameAnimation = (AnimationDrawable) vh.imgPlaying
						.getDrawable();
				frameAnimation.stop();

			}

			vh.txtTitle.setText(track.getString("title"));
			vh.txtArtist.setText(track.getString("artist"));

			// The fallback artwork shows while loading and when the load fails.
			Picasso.with(app)
					.load(getUrlFromPath(track.getString("cover_url")))
					.placeholder(
							R.drawable.ssatr_track_album_artwork_fallback)
					.error(R.drawable.ssatr_track_album_artwork_fallback)
					.into(vh.imgArt);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// unescape JSON-escaped slashes in the cover URL
	private String getUrlFromPath(String path) {
		// For example, "img\/a.jpg" becomes "img/a.jpg".
		return path.replace("\\/", "/");
	}

	public int getOnAirPosition() {
		return onAirPosition;
	}

	/**
	 * Caches the row's child views so recycled rows skip repeated findViewById lookups.
	 */
	public static class TrackViewHolder {
		public LinearLayout lytRow;
		public RelativeLayout lytStartTheRadio;
		public ImageView imgStartTheRadio;
		public TextView txtStartTheRadio;
		public TextView txtTime;
		public TextView txtTitle;
		public TextView txtArtist;
		public ImageView imgArt;
		public ImageView imgPlaying;
		public ImageView btnOptions;
		public int position;

		public TrackViewHolder(View convertView, OnClickListener listener) {
			// The row layout's root view must be a LinearLayout.
			lytRow = (LinearLayout) convertView;
			lytStartTheRadio = convertView.findViewById(R.id.lytStartTheRadio);
			imgStartTheRadio = convertView.findViewById(R.id.imgStartTheRadio);
			txtStartTheRadio = convertView.findViewById(R.id.txtStartTheRadio);
			txtTime = convertView.findViewById(R.id.txtTime);
			txtTitle = convertView.findViewById(R.id.txtTitle);
			txtArtist = convertView.findViewById(R.id.txtArtist);
			imgArt = convertView.findViewById(R.id.imgArt);
			imgPlaying = convertView.findViewById(R.id.imgPlaying);
			btnOptions = convertView
					.findViewById(R.id.btnOptions);
			btnOptions.setOnClickListener(listener);
			// Tags the options button with the row index so the popup listener can find its track.
			// Here the index is still 0 until setPosition runs.
			btnOptions.setTag(position);
		}

		/**
		 * Called on every bind, because a recycled row moves to a new position.
		 */
		public void setPosition(int position) {
			this.position = position;
			btnOptions.setTag(position);
		}

	}

}
