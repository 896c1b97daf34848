/*
 * Lets the human accept the card on the discard pile or overtrump it, with two options at y 373
 * and 433 and overtrump preselected. UP, DOWN or a first tap pick an option; Center or a second
 * tap confirms. Overtrump starts a ModePlayerMove with id 7, while accepting applies the top
 * card's effect. tick cycles blink_count over 400 ms so the selected option flashes while the
 * other stays grey.
 */
package com.elnerel.MauMau3.mode;

import android.view.KeyEvent;

import com.elnerel.MauMau3.Main;
import com.elnerel.MauMau3.R;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ModePlrOvertrumpDecide extends MauMode
{
	private final Main.SizedRect[] rc_click = new Main.SizedRect[2];
	private final Main.SizedRect rcTmp = new Main.SizedRect();
	private int blink_count;
	private int curr_sel=1;
	private final int y_o_0;
	private final int y_o_1;

	public ModePlrOvertrumpDecide(Main a) {
		super(a, (byte) 20);
		
		final int dy = 60;
		final int y_o_start = 373;
		y_o_0 = y_o_start;
		y_o_1 = y_o_start + dy;
		
		for (int i = 0; i < 2; i++) {
			final String txt = app.getString((i == 0) ? R.string.accept_card : R.string.overtrump) + "  ";
			final int y = i == 0 ? y_o_0 : y_o_1;
			// Each hit rect is as wide as the text at size 28 plus two spaces, centred in an 840
			// width, then expanded by 10.
			Main.SizedRect r = rc_click[i] = new Main.SizedRect(0, y, (int)app.getTextWidth(txt, 28), 28);
			r.x = (840 - r.sx) / 2; 
			r.expand(10);
		}
	}

	@Override
	public void draw() {
		app.drawBackground();
		app.drawAllCards(false);
		
		// blink_count under 200 draws the selected option white, otherwise black.
		int c = (blink_count < 200) ? 0xffffff: 0;
        if (curr_sel == 0)
        	app.drawRectText_o(app.getString(R.string.accept_card), 241, y_o_0, c, true, true);
        else app.drawRectText_o(app.getString(R.string.accept_card), 241, y_o_0, 0xa0a0a0, true, true);

        if (curr_sel == 1)
        	app.drawRectText_o(app.getString(R.string.overtrump), 241, y_o_1, c, true, true);
        else app.drawRectText_o(app.getString(R.string.overtrump), 241, y_o_1, 0xa0a0a0, true, true);
	}
	@Override
	public void loadGame(DataInput di) throws IOException {
		super.loadGame(di);
		blink_count = di.readInt();
		curr_sel = di.readInt();
	}
	@Override
	public boolean processInput(Main.UserInput ui) {
		app.environmentProcessInput(ui);
		
		if ((ui.mouseButtons & Main.UserInput.MOUSE_LEFT_BTN) != 0) 
			for (int i = 0; i < 2; i++) {
				Main.SizedRect rc = rc_click[i];
				Main.SizedRect r2 = rcTmp; 
				r2.x = rc.x;
				r2.y = app.getRealY(rc.y);
				r2.sx = rc.sx;
				r2.sy = rc.sy;
				if (ui.checkMouseInRect(r2)==false)
					continue;
				// A first tap on an option selects it; a tap on the already selected one confirms
				// it as Center.
				if (curr_sel != i) {
					curr_sel = i;
				} else {
					ui.key = KeyEvent.KEYCODE_DPAD_CENTER;
					app.makeTouchFeedback();
				}
				break;
			}
				
		switch (ui.key) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			app.playSound(21, 3);
			curr_sel = ui.key == KeyEvent.KEYCODE_DPAD_UP ? 0: 1;
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (curr_sel != 0)
				app.mode = new ModePlayerMove(app, (byte) 7);
			else {
				MauMode m = null;
				int card = app.discardPile.back();
				// card rank decides the effect of the accepted card
				switch (card & 0x1f) {
				case 7: {
					int num_draw_cards = app.setPenaultyDrawMode(-1);
					m = app.makeEffect(3, -1, num_draw_cards);
				}
				break;
				case 8:
					if (app.checkGameOver()==false) {
						m = app.makeEffect(1, Main.SPR_SKIP, -1);
						app.switchNextPlayer(true);
					}
				break;
				}
				if (m != null) {
					// The effect keeps this mode as savedParent.
					m.savedParent = app.mode;
					app.mode = m;
				}
			}
			return true;
		}
		return false;
	}
	@Override
	public void saveGame(DataOutput dout) throws IOException
	{
		super.saveGame(dout);
		dout.writeInt(blink_count);
		dout.writeInt(curr_sel);
	}
	@Override
	public boolean tick(int dt)
	{
		blink_count -= dt;
		if (blink_count <= 0)
			blink_count += 400;
		return true;
	}
}
