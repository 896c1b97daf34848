/*
 * Shows a blinking picture, or a blinking "+N" built from digit sprites, over the table for 1000
 * ms, then closes; its sound plays once on the first tick.
 */
package com.elnerel.MauMau3.mode;

import android.graphics.Point;

import com.elnerel.MauMau3.Main;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

// Animating picture

public class ModeEffect extends MauMode {

	private int snd;

	private int countdown = 1000;
	private int sprite_index;
	private final Point pos_o;
	/**
	 * Number to show after a plus sign, or -1 to show sprite_index instead.
	 */
	private int show_num;

	public ModeEffect(Main app, int posx_o, int posy_o, int sprite, int snd_index, int number) {
		super(app, (byte) 15);
		sprite_index = sprite;
		snd = snd_index;
		pos_o = new Point(posx_o, posy_o);
		show_num = number;
	}

	public void loadGame(DataInput in) throws IOException {
		super.loadGame(in);
		sprite_index = in.readInt();
		countdown = in.readInt();
		pos_o.x = in.readInt();
		pos_o.y = in.readInt();
		show_num = in.readInt();
		// The sound index is stored in one byte.
		snd = in.readByte();
	}

	public void saveGame(DataOutput out) throws IOException {
		super.saveGame(out);
		out.writeInt(sprite_index);
		out.writeInt(countdown);
		out.writeInt(pos_o.x);
		out.writeInt(pos_o.y);
		out.writeInt(show_num);
		out.writeByte(snd);
	}

	public boolean processInput(Main.UserInput ks) {
		app.environmentProcessInput(ks);
		return false;
	}

	public boolean tick(int millisec) {

		// sound 29 marks the sound as already played
		if (snd != 29) {
			app.playSound(snd);
			snd = 29;
		}

		if ((countdown -= millisec) <= 0)
			closeMode(false);

		return true;
	}

	public void draw() {
		app.drawBackground();
		app.drawAllCards(false);
		// Bit 256 of countdown flips every 256 ms, so over 1000 ms the effect is visible from 1000
		// to 768 and from 511 to 256.
		if ((countdown & 256) != 0) {
			if (show_num != -1) {
				int disp_x = pos_o.x - 65;
				app.drawSprite_o(disp_x,pos_o.y + 15, Main.SPR_BIG_PLUS);
				// Each sprite moves the pen on by part of its width: 1088/1024 of the plus and
				// 896/1024 of the tens digit.
				disp_x += (app.getSpriteSize(Main.SPR_BIG_PLUS).x * 1088) / 1024;

				int num = show_num;
				// Digits are sprites SPR_BIG_0 + digit. For example, 23 draws SPR_BIG_2, then SPR_BIG_3.
				if (num >= 10) {
					final int sp = (num/10) + Main.SPR_BIG_0;
					app.drawSprite_o(disp_x, pos_o.y, sp);
					disp_x += (app.getSpriteSize(sp).x * 896) / 1024;
					num = num % 10;
				}

				app.drawSprite_o(disp_x, pos_o.y, num + Main.SPR_BIG_0);
			} else
				app.drawSprite_o(pos_o.x, pos_o.y, sprite_index);
		}
	}
}
