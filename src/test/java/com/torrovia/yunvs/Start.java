package com.torrovia.yunvs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the app against stubs/server on this machine, launched from its launcher
 * activity under Robolectric. It prints each screen reached with its visible texts and saves a
 * screenshot of each to target/screens/. Launch one is a first launch; the user then taps the
 * guide's button; launch two comes with the first-run flag set.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	/**
	 * Numbers the screenshots in the order reached, so names such as 01-Welcome.png sort in that
	 * order up to 99.
	 */
	private int shot;

	@Test
	public void start() throws IOException {
		Run.backend();
		launch("launch 1").findViewById(R.id.but_start).performClick();
		// Follows the screen the tap on the guide's button started, until no further screen opens.
		follow(Run.next());
		launch("launch 2");
	}

	private Activity launch(String title) throws IOException {
		System.out.println("== " + title);
		return follow(Robolectric.buildActivity(Welcome.class).setup().get());
	}

	/** Shows the screen, then each screen it leads to, and returns the last. */
	private Activity follow(Activity activity) throws IOException {
		while (true) {
			Run.settle(1500);
			show(activity);
			Activity next = Run.next();
			if (next == null)
				return activity;
			activity = next;
		}
	}

	private void show(Activity activity) throws IOException {
		View root = activity.getWindow().getDecorView();
		System.out.println(activity.getClass().getSimpleName() + ": " + Run.texts(activity));
		// The decor view has to be laid out by now; a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens", String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screenshot " + file);
	}
}
