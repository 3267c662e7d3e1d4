/*
 * Keeps a list of track JSON objects fed by a Socket.IO connection and tells its Observable
 * observers each time the list changes. Callers set the URL and then connect. Each "onair" event
 * merges tracks into the list by their "sid", and disconnect empties the list. The getters scan
 * this shared list for the track whose "onair" flag is true.
 */
package com.renvolia.swissbase.data;

import android.util.Log;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NowPlayingFeed extends Observable {

	private String TAG = this.getClass().getSimpleName();

	private Socket socket;
	private String url;

	/**
	 * Holds every track seen since the last disconnect, with at most one entry per "sid" among
	 * tracks added through updateOnAirTracks.
	 */
	private ArrayList<JSONObject> onAirTracks = new ArrayList<JSONObject>();
	private int onAirPosition = 0;

	public NowPlayingFeed() {

	}

	public void setUrl(String url) {
		Log.d(TAG, "setUrl(" + url + ")");
		this.url = url;
	}

	/**
	 * Needs setUrl first. A URISyntaxException is only logged, and then no listeners are
	 * registered and no connection is made.
	 */
	public void connect() {
		Log.d(TAG, "connect()");
		try {
			socket = IO.socket(url);
			socket.on(Socket.EVENT_CONNECT, connectListener);
			socket.on("onair", onAirListener);
			socket.on(Socket.EVENT_DISCONNECT, disconnectListener);
			socket.connect();
		} catch (URISyntaxException e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Observers are notified even when no socket was ever created, so views can clear themselves.
	 */
	public void disconnect() {
		Log.d(TAG, "disconnect()");
		if (socket != null) {
			socket.disconnect();
		}
		onAirTracks.clear();
		setChanged();
		notifyObservers();
	}

	Emitter.Listener connectListener = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			Log.d(TAG, "connectListener");
		}
	};

	Emitter.Listener onAirListener = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			Log.d(TAG, "onAirListener");
			try {
				// With no arguments this throws, which the catch below swallows, and payloads that
				// are neither arrays nor objects are ignored.
				Object data = args[0];
				if (data instanceof JSONArray) {
					updateOnAirTracks((JSONArray) data);
				} else if (data instanceof JSONObject) {
					// wrap a single track so it goes through the same update path
					JSONArray array = new JSONArray();
					array.put(data);
					updateOnAirTracks(array);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	Emitter.Listener disconnectListener = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			Log.d(TAG, "disconnectListener");
		}
	};

	/**
	 * For example, if the list holds sid "a" as on air and the event brings [{sid a, onair false},
	 * {sid b, onair true}], "a" is flipped to false in place, "b" is appended, and onAirPosition
	 * becomes 1. A bad entry is skipped alone.
	 */
	private void updateOnAirTracks(JSONArray tracks) {
		for (int i = 0; i < tracks.length(); i++) {
			try {
				JSONObject track = tracks.getJSONObject(i);
				JSONObject currentTrack = getOnAirTrack(track.getString("sid"));
				if (currentTrack != null) {
					currentTrack.put("onair", track.getString("onair"));
				} else {
					onAirTracks.add(track);
				}

				if (track.getBoolean("onair")) {
					onAirPosition = i;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// One notification is sent per event, after all entries are merged.
		setChanged();
		notifyObservers();
	}

	/**
	 * Returns the first stored track with this sid, skipping entries without one, or null.
	 */
	public JSONObject getOnAirTrack(String sid) {
		for (int i = 0; i < onAirTracks.size(); i++) {
			try {
				JSONObject track = onAirTracks.get(i);
				if (track.has("sid") && track.getString("sid").equals(sid)) {
					return track;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public JSONObject getNowPlayingTrack() {
		for (int i = 0; i < onAirTracks.size(); i++) {
			try {
				JSONObject track = onAirTracks.get(i);
				if (track.getBoolean("onair")) {
					return track;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns the internal list itself, so later merges and clears show through to whoever holds
	 * it.
	 */
	public ArrayList<JSONObject> getOnAirTracks() {
		return onAirTracks;
	}

	public int getOnAirPosition() {
		for (int i = 0; i < onAirTracks.size(); i++) {
			try {
				JSONObject track = onAirTracks.get(i);
				if (track.getBoolean("onair")) {
					return i;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Returns 0 when no track is on air, the same value as when the first track is.
		return 0;
	}

	public int getOnAirTotal() {
		return onAirTracks.size();
	}

}
