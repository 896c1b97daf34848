/*
 * Lets the human pick a wild card's color by clicking the color strip or with the left, right and
 * center keys. Each change sets topCardColor at once, and center or a second click on the same
 * color closes the mode. tick counts blink_count down in 400 ms cycles and text_flash_count up to
 * pick the text color.
 */
package com.elnerel.MauMau3.mode;

import android.graphics.Point;
import android.view.KeyEvent;

import com.elnerel.MauMau3.Main;
import com.elnerel.MauMau3.R;

public class ModeColorCallPlayer extends ModeColorCall {
	
	private final static int colors[] = {0xe85858, 0x80ff80, 0x78a8ff, 0xfff880};

	private int blink_count;
	private int text_flash_count;
	
	public ModeColorCallPlayer(Main app) {
		super(app, (byte) 16);
	}

	@Override
	public void draw() {
		app.drawBackground();
		app.drawAllCards(true);
		app.drawSprite_o(153, 358, Main.SPR_COLOR_CALL);
		// The selection marker shows only while blink_count is above 200, which is half of each
		// cycle. After a change resets it to 0, the next tick wraps it near 400, so the marker
		// shows at once.
		if (blink_count > 200)
			app.drawSprite_o(153 + color * 43, 358, Main.SPR_COLOR_SEL);
		// The prompt cycles through the four colors, each for 256 ms of text_flash_count.
		app.drawRectText_o(app.getString(R.string.choose_color), 241, 439,
				colors[(text_flash_count >> 8) & 3], true, true);
	}

	@Override
	public boolean processInput(Main.UserInput in) {
		boolean ret = super.processInput(in);
		
		if ((in.mouseButtons & Main.UserInput.MOUSE_LEFT_BTN) != 0) {
			Point sz = app.getSpriteSize(Main.SPR_COLOR_CALL);
			Main.SizedRect rect = new Main.SizedRect(app.getRealX(153), app.getRealY(358), sz.x, sz.y);
			if (in.checkMouseInRect(rect)) {
				// The click's x offset picks a quarter of the strip's width and is clamped to
				// 0..3. For example, with a 172-pixel strip, a click 90 pixels in gives 90*4/172 =
				// 2.
				int color = Math.max(0, Math.min(3, (in.mouse.x - rect.x) * 4 / rect.sx));
				app.topCardColor = color;
				if (this.color != color) {
					this.color = color;
					blink_count = 0;
				} else {
					// Clicking the color already selected confirms it, just as the center key does.
					in.key = KeyEvent.KEYCODE_DPAD_CENTER;
				}
			}
		}
		
		switch (in.key) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// Left and right step through the four colors and wrap around at both ends.
			if (in.key == KeyEvent.KEYCODE_DPAD_LEFT) {
				if (this.color == 0)
					this.color = 4;
				this.color--;
			} else {
				this.color++;
				if (this.color == 4)
					this.color = 0;
			}
			app.topCardColor = color;
			app.playSound(21, 3);
			blink_count = 0;
			break;
			
		case KeyEvent.KEYCODE_DPAD_CENTER:
			app.playSound(19);
			closeMode(false);
			break;
			
		default:
			break;
		}
		
		return ret;
	}

	@Override
	public boolean tick(int delta) {
		blink_count -= delta;
		// The loop keeps blink_count within 1..400 even when delta exceeds 400.
		while (blink_count <= 0)
			blink_count += 400;
		text_flash_count += delta;
		return true;
	}

}
