/*
 * Runs MainActivity under Robolectric with native graphics for a set time so the feed connection
 * can deliver data, then dumps the visible rows and a PNG of the window.
 */
package com.renvolia.swissbase;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

// The start, not a test (mvn test -Dtest=Launch): runs the launcher activity for -Dseconds,
// then prints each row as shown and writes target/screenshot.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	private String text(View row, int id) {
		TextView view = row.findViewById(id);
		// Hidden views print as empty so the output matches what is on screen.
		return view.isShown() ? view.getText().toString() : "";
	}

	@Test
	public void start() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The system property seconds defaults to 10, so the run lasts about ten seconds.
		long end = System.currentTimeMillis() + Long.getLong("seconds", 10) * 1000;
		while (System.currentTimeMillis() < end) {
			// The real sleep lets the feed's own thread deliver events, and idling the paused main
			// looper for the same span then runs the redraws they posted.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		ListView list = controller.get().getListView();
		// Only laid-out child views are printed, so rows scrolled out of view are left out.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println(text(row, R.id.txtTime) + " | " + text(row, R.id.txtTitle) + " | "
					+ text(row, R.id.txtArtist) + " | " + text(row, R.id.txtStartTheRadio));
		}
		View decor = controller.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screenshot.png");
		// Destroying the activity disconnects the feed.
		controller.destroy();
	}

}
