package com.elnerel.MauMau3;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * README's start command: launches Main as Android does, lets its Timer run for a few seconds of
 * wall-clock time and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		for (int i = 0; i < 75; ++i) {
			Thread.sleep(40);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		}
		Main.CanvasView view = main.findViewById(R.id.canvas);
		Bitmap screen = ((BitmapDrawable) view.getDrawable()).getBitmap();
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
