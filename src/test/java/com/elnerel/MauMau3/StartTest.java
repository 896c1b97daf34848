package com.elnerel.MauMau3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;

public class StartTest extends GameTest {
	@Test
	public void startShowsTheStartMenu() {
		start();
		tick(200);
		assertEquals(2, mode().id());
		int[] items = field(mode(), "items");
		assertEquals(5, (byte) field(mode(), "num_items"));
		assertEquals(R.string.new_game, items[0]);
		assertEquals(R.string.exit, items[4]);
		Bitmap screen = ((BitmapDrawable) ((Main.CanvasView) main.findViewById(R.id.canvas)).getDrawable()).getBitmap();
		assertNotEquals(0, screen.getPixel(420, 420));
	}
}
