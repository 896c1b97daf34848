/*
 * Holds a just-drawn card at (211, 376) and lets the human take it into the hand (DOWN) or, if
 * app.canPlayCard allows, play it onto the discard pile (UP). tick cycles the inherited countdown
 * that draw uses for the arrow, and a choice hands control to a ModeCardFly subclass by assigning
 * app.mode.
 */
package com.elnerel.MauMau3.mode;

import android.view.KeyEvent;

import com.elnerel.MauMau3.Main;
import com.elnerel.MauMau3.R;

public class ModePlayerHalfway extends ModeHalfway
{
	public ModePlayerHalfway(Main a, byte card)
	{
		super(a, (byte) 8, card);
	}
	@Override
	public void draw() {
		app.drawBackground();
		app.drawAllCards(true);
		
		app.drawCard(211, 376, card, 1.0f);
		
		boolean has_play = app.canPlayCard(card);
		String txt = app.getString(has_play ? R.string.take_or_play_card : R.string.take_card);
		app.drawRectText_o(txt, 241, 525, 0xffffff, true, true);
		
		// blinking arrow: up (play card) or down (take card)
		if (countdown < 300) {
			if (has_play == false)
				return;
			app.drawSprite_o(241, 376, Main.SPR_ARROW_UP);
		} else {
			app.drawSprite_o(241, 472, Main.SPR_ARROW_DOWN);
		}
	}
	@Override
	public boolean tick(int dt) {
		countdown -= dt;
		// Adding 600 keeps the leftover time, so the 600 ms arrow cycle stays even when dt varies:
		// 10 - 30 = -20 becomes 580.
		if (countdown <= 0)
			countdown += 600;
		return true;
	}
	@Override
	public boolean processInput(Main.UserInput ui) {
		boolean res=super.processInput(ui);
		
		if ((ui.mouseButtons & Main.UserInput.MOUSE_LEFT_BTN) != 0) {
			// Taps between design y 376 and 468 map to no key.
			if (ui.mouse.y < app.getRealY(376))
				ui.key = KeyEvent.KEYCODE_DPAD_UP;
			else if (ui.mouse.y >= app.getRealY(468))
				ui.key = KeyEvent.KEYCODE_DPAD_DOWN;
		}
		
		if (ui.key == KeyEvent.KEYCODE_DPAD_DOWN || (app.canPlayCard(card) && ui.key == KeyEvent.KEYCODE_DPAD_UP)) {
			ModeCardFly mode;
			if (ui.key == KeyEvent.KEYCODE_DPAD_DOWN) {
				mode = new ModeCardFlyToPlayer(app);
				app.getCardPos(app.humanPlayer.numCards() + 1, app.humanPlayer.numCards(), mode.dirO);
				app.playSound(21, 3);
			} else {
				mode = new ModeCardFlyToDiscard(app, true);
				mode.dirO.x = Main.MAU_DISCARD_POS;
				mode.dirO.y = 254;
				app.playDealSound();
			}
			mode.card = card;
			mode.fromO.x = 211;
			mode.fromO.y = 376;
			// dirO first holds the target and then becomes the offset from fromO, e.g. discard y
			// 254 - 376 = -122.
			mode.dirO.x -= mode.fromO.x;
			mode.dirO.y -= mode.fromO.y;
			
			app.mode = mode;
			
			res = true;
		}
		return res;
	}
}
