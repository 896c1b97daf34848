package com.elnerel.MauMau3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnerel.MauMau3.mode.MauMode;
import com.elnerel.MauMau3.mode.ModePlayerMove;
import com.elnerel.MauMau3.player.CardContainer;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Starts Main the way Android does and drives it: keys through onKeyDown, taps through the canvas
 * view, time through timerTick, as the game's Timer calls it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	ActivityController<Main> controller;
	Main main;

	Main start() {
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		idle();
		return main;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Starts Main and a new game from the start menu with the given seats (bit 0 is you), skips
	 * the shuffle and the deal with taps and runs until the first turn.
	 */
	Main startGame(int seats) {
		Main.rndGen.setSeed(seats);
		start();
		main.config.playersInGame = (byte) seats;
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		tap(420, 420);
		tap(420, 420);
		tickUntil(ModePlayerMove.class, 20000);
		return main;
	}

	void tickUntil(Class<? extends MauMode> c, int maxMs) {
		for (; maxMs > 0 && !c.isInstance(main.mode); maxMs -= 40)
			tick(40);
		assertTrue(c.getSimpleName() + " expected, not " + main.mode, c.isInstance(main.mode));
	}

	static void hand(CardContainer cont, int... cards) {
		cont.Clear();
		for (int c : cards)
			cont.add((byte) c);
	}

	/** A card byte: colour 0..3 (red, green, blue, yellow) and number 2..14. */
	static int card(int color, int number) {
		return color << 5 | number;
	}

	MauMode mode() {
		return main.mode;
	}

	void tick(int ms) {
		try {
			Method m = Main.class.getDeclaredMethod("timerTick", int.class);
			m.setAccessible(true);
			for (; ms > 0; ms -= 40)
				m.invoke(main, Math.min(ms, 40));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	void key(int code) {
		main.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	/** A tap at a point of the 840x840 bitmap. */
	void tap(float x, float y) {
		Main.CanvasView view = main.findViewById(R.id.canvas);
		float[] pt = {x, y};
		Matrix m = view.getImageMatrix();
		m.mapPoints(pt);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pt[0], pt[1], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, pt[0], pt[1], 0));
	}

	/** A tap in play-field coordinates, as the _o methods take them. */
	void tapField(float x, float y) {
		tap(x + 181, y + 139);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) {
		try {
			Class<?> c = o.getClass();
			while (true) {
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return (T) f.get(o);
				} catch (NoSuchFieldException e) {
					c = c.getSuperclass();
					if (c == null)
						throw new AssertionError(e);
				}
			}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}
}
