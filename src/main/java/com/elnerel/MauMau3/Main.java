/*
 * Runs a Mau-Mau card game for one human seat and up to three computer seats, drawing everything
 * into one 840x840 bitmap that an ImageView scales to the screen through canvasMatrix. A handler
 * timer fires about every 40 ms and ticks the current MauMode, the computer players' faces and the
 * gramophone, clock and spider scenery; it redraws the bitmap when any of them reports a change.
 * Touches are mapped back into bitmap coordinates, keys are turned into key codes, and both reach
 * the menu button first and then the mode through processInput. Game state lives in public fields
 * that the mode classes read and change: the base and discard piles, the players array,
 * playerOnMove, playDirection, topCardColor and numDrawCards. A card is a byte with its number in
 * the low five bits and its color in the bits above. The game is written to SaveGame.bin in onStop
 * and read back in onCreate, and settings and statistics are kept in their own files.
 */
package com.elnerel.MauMau3;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.elnerel.MauMau3.mode.MauMode;
import com.elnerel.MauMau3.mode.ModeAiHalfway;
import com.elnerel.MauMau3.mode.ModeAiMove;
import com.elnerel.MauMau3.mode.ModeAiOvertrumpDecide;
import com.elnerel.MauMau3.mode.ModeCardFlyBaseToHalf;
import com.elnerel.MauMau3.mode.ModeCardFlyPenaulty;
import com.elnerel.MauMau3.mode.ModeCardFlyToDiscard;
import com.elnerel.MauMau3.mode.ModeCardFlyToPlayer;
import com.elnerel.MauMau3.mode.ModeColorCallAI;
import com.elnerel.MauMau3.mode.ModeColorCallPlayer;
import com.elnerel.MauMau3.mode.ModeCountPoints;
import com.elnerel.MauMau3.mode.ModeDeal;
import com.elnerel.MauMau3.mode.ModeEffect;
import com.elnerel.MauMau3.mode.ModeMauYell;
import com.elnerel.MauMau3.mode.ModeMenu;
import com.elnerel.MauMau3.mode.ModePlayerHalfway;
import com.elnerel.MauMau3.mode.ModePlayerMove;
import com.elnerel.MauMau3.mode.ModePlrOvertrumpDecide;
import com.elnerel.MauMau3.mode.ModeReshuffle;
import com.elnerel.MauMau3.mode.ModeShuffle;
import com.elnerel.MauMau3.player.AiPlayer;
import com.elnerel.MauMau3.player.CardContainer;
import com.elnerel.MauMau3.player.HumanPlayer;
import com.elnerel.MauMau3.player.Player;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@SuppressWarnings("ALL")
public class Main extends Activity {
	/**
	 * Computes where each card of a hand is drawn, in field coordinates. It refills one
	 * preallocated array on every call, so drawing a hand creates no objects.
	 */
	static public class PlayersCardsLayout {
		static public class CardInfo {
			/**
			 * Top-left of the card in field coordinates.
			 */
			public final PointF pos_o = new PointF();
			/**
			 * Index into the container of the card drawn at this slot.
			 */
			public byte card_index;
		};

		/**
		 * One slot for each card of two 52-card decks, so a hand holding every card still fits.
		 */
		public final CardInfo[] cardInfo = new CardInfo[104];
		public PlayersCardsLayout() {
			for (int i = 0; i < 104; ++i)
				cardInfo[i] = new CardInfo();
		}

		/**
		 * Fills cardInfo in drawing order for the cards of cont and lifts the card at
		 * index_selection; -1 lifts none. Fewer than 8 cards sit in one centered row; 5 cards
		 * start at x = 1 + (484-300)/2 = 93. Larger hands spread up to 12 columns over 420 pixels:
		 * 20 cards give 12 columns, dx = 420/11 ≈ 38.2, and (20+11)/12 = 2 rows.
		 */
		public void initPlayersCardsLayout(CardContainer cont, int index_selection) {
			float dx, x;
			int y, dy, num_col, num_rows;
			final int cards_num = cont.numCards();
			if (cards_num < 8) {
				y = 476;
				dy = 0;
				dx = 62;
				x = 1 + (484-60*cards_num)/2.0f;
				num_rows = 1;
				num_col = cards_num;
			} else {
				num_col = numDrawColumns(cards_num);
				dx = (float) 420 / (num_col-1);
				num_rows = (cards_num+num_col-1) / num_col;
				dy = 0;
				x = 1.0f;
				// Rows stack upward from the bottom row by the negative step dy. Three or more
				// rows start lower and use a smaller step so they all fit: 3 rows sit at y 524,
				// 478 and 432.
				switch (num_rows) {
					case 1:
						y = 476;
						break;
					case 2:
						y = 476;
						dy = -61;
						break;
					case 3:
						y = 524;
						dy = -46;
						break;
					default:
						y = 524;
						dy = -36;
						break;
				}
			}
			int index = 0;
			// Rows are emitted from the highest index down, so row 0, the bottom row, is drawn
			// last and overlaps the rows above it.
			for (int row = num_rows; --row >= 0; ) {
				int base_index = row*num_col;
				float y_row = dy*row + y;
				float x_base = x;
				// Odd rows move right by a third of a column step, so cards in neighboring rows do
				// not stack exactly over each other.
				if ((row & 1) != 0)
					x_base += dx/3;

				for (int i = 0; i < num_col; ++i) {
					int cards_idx = base_index+i;
					if (cards_idx >= cards_num)
						break;

					float x_i, y_i;
					// The selected card rises 23 pixels. When the column step is under 60 it also
					// moves left by half of (60 - dx), but never past 0; with dx = 38 it moves 11
					// pixels.
					if (cards_idx == index_selection) {
						x_i = x_base;
						y_i = y_row - 23;
						int ofs = 60 - (int) dx;
						if (ofs != 0)
							x_i = Math.max(0, x_base - ofs/2.0f);

					} else {
						x_i = x_base;	y_i = y_row;
					}
					// index counts the slots written so far. It differs from cards_idx because the
					// rows are visited in reverse.
					CardInfo ci = cardInfo[index++];
					PointF pos = ci.pos_o;
					pos.y = y_i;
					pos.x = x_i;
					ci.card_index = (byte) cards_idx;
					x_base += dx;
				}
			}
		}
	};

	/**
	 * Holds a bitmap that openSprites loads from the asset path built from imgName.
	 */
	static private abstract class SpriteBase {
		Bitmap img;
		final String imgName;

		private SpriteBase(String img_name) {
			imgName = img_name;
		}
	};

	/**
	 * Hotspot values are percentages of the image size. openSprites turns them into drawPointX and
	 * drawPointY, the pixel offset subtracted from every draw position. The one-argument
	 * constructor puts the hotspot at the top-left.
	 */
	static public class Sprite extends SpriteBase {
		public Point size;
		public float drawPointX, drawPointY;
		final byte hotspotPercentX, hotspotPercentY;

		Sprite(String img_name) {
			super(img_name);
			hotspotPercentX = 0;
			hotspotPercentY = 0;
		}

		Sprite(String img_name, int hotspot_x, int hotspot_y) {
			super(img_name);
			hotspotPercentX = (byte) hotspot_x;
			hotspotPercentY = (byte) hotspot_y;
		}
	};

	/**
	 * Fixed field-coordinate anchors for one seat: the card pack, the halfway point of flying
	 * cards, the mouth and the side speech bubbles open to, the turn cursor, the score label and
	 * the two reward spots.
	 */
	static public class PlayerInfo {
		final Point cards_o, halfway_o, mouth_o, cursor_o;
		final boolean speak_right;
		public final Point count_pts_o, reward_round_o, reward_game_o;

		PlayerInfo(int card_o_x, int card_o_y, int halfway_o_x, int halfway_o_y, int mouth_o_x,
				int mouth_o_y, boolean spk_right, int cursor_o_x, int cursor_o_y, int count_x,
				int count_y, int reward_ro_x, int reward_ro_y, int reward_go_x, int reward_go_y) {
			speak_right = spk_right;
			cards_o = new Point(card_o_x, card_o_y);
			halfway_o = new Point(halfway_o_x, halfway_o_y);
			mouth_o = new Point(mouth_o_x, mouth_o_y);
			cursor_o = new Point(cursor_o_x, cursor_o_y);
			count_pts_o = new Point(count_x, count_y);
			reward_round_o = new Point(reward_ro_x, reward_ro_y);
			reward_game_o = new Point(reward_go_x, reward_go_y);
		}
	};

	/**
	 * Integer rectangle stored as an origin plus a size rather than as two corners.
	 */
	static public class SizedRect {
		public int x, y, sx, sy;

		public SizedRect() {
		}

		public SizedRect(int x_pos, int y_pos, int xsz, int ysz) {
			set(x_pos, y_pos, xsz, ysz);
		}

		/**
		 * Half the width is rounded up: x = 10 and sx = 5 give 13.
		 */
		public int centerX() {
			return x+(sx+1)/2;
		}

		int centerY() {
			return y+(sy+1)/2;
		}

		int right() {
			return x+sx;
		}

		int bottom() {
			return y+sy;
		}

		/**
		 * Left and top edges count as inside; right and bottom edges do not.
		 */
		boolean isPointInRect(Point pt) {
			return pt.x >= x && pt.y >= y && pt.x < right() && pt.y < bottom();
		}

		public void set(int x_p, int y_p, int xsz, int ysz) {
			x = x_p;
			y = y_p;
			sx = xsz;
			sy = ysz;
		}

		/**
		 * Grows by size on every side, so the width and height grow by twice size. A negative size
		 * shrinks the rectangle.
		 */
		public void expand(int size) {
			x -= size;
			y -= size;
			sx += size*2;
			sy += size*2;
		}
	}

	/**
	 * A set of twinkling stars placed at random inside a field rectangle. tick advances their
	 * timers and draw renders the visible ones zoomed around the star sprite's center.
	 */
	public class StarsSet {
		private class Star {
			int posX, posY;
			int countdown, counter;
			float maxSize;
		};

		private final Star[] stars;
		private final SizedRect rc;

		public StarsSet(int count, SizedRect r) {
			// The star count is capped at 20 whatever the caller asks for.
			count = Math.min(count, 20);
			stars = new Star[count];
			rc = r;
			while (--count >= 0) {
				Star s = new Star();
				stars[count] = s;
				initStar(s);
			}
		}

		/**
		 * Each cycle lasts counter ms, from 400 to 999, and countdown starts a third longer, so a
		 * star stays hidden for the first quarter of its cycle. nextInt needs rc.sx and rc.sy to
		 * be positive.
		 */
		void initStar(Star s) {
			Random r = Main.rndGen;
			s.counter = 400 + r.nextInt(600);
			s.countdown = s.counter * 4/3;
			s.posX = r.nextInt(rc.sx);
			s.posY = r.nextInt(rc.sy);
			s.maxSize = 0.3f + r.nextFloat()*0.7f;
		}

		/**
		 * A star whose countdown reaches zero restarts with a new random position, length and
		 * size.
		 */
		public void tick(int elapsed) {
			for (Star s : stars) {
				if ((s.countdown -= elapsed) <= 0)
					initStar(s);
			}
		}

		public void draw() {
			drawInRealPos(getRealX(rc.x), getRealY(rc.y));
		}

		/**
		 * x_pos and y_pos are bitmap coordinates; each star's offset inside rc is added to them.
		 */
		public void drawInRealPos(int x_pos, int y_pos) {
			for (Star s : stars) {
				if (s.countdown >= s.counter)
					continue;
				int x = s.posX+x_pos;
				int y = s.posY+y_pos;
				// While a star is visible, countdown*2/counter falls from 2 to 0. Folding values
				// above 1 makes the scale rise from 0 to 1 and fall back to 0. With counter 600,
				// the star appears at countdown 600, reaches full size at 300 and vanishes at 0.
				float scale = s.countdown*2.0f/s.counter;
				if (scale > 1)
					scale = 2-scale;
				scale = easeInOut.getInterpolation(scale);
				scale *= s.maxSize;
				drawZoomedSprite(x, y, SPR_STAR, scale);
			}
		}
	};

	/**
	 * Mode ids are returned by MauMode.id() and stored as bytes in the save file. loadGame maps
	 * each id back to a mode class, so existing values must not change.
	 */
	private static final byte
		MODE_MENU=2, MODE_SHUFFLE=3, MODE_RESHUFFLE=4,
		MODE_DEAL=5, MODE_PLAYER_MOVE=6, MODE_PLAYER_OVERTRUMP=7,
		MODE_PLAYER_HALFWAY=8, MODE_AI_MOVE=9, MODE_AI_HALFWAY=10,
		MODE_CARDFLY_BASE_TO_HALF=11, MODE_CARDFLY_TO_DISCARD=12,
		MODE_CARDFLY_TO_PLAYER=13, MODE_CARDFLY_PENAULTY=14,
		MODE_EFFECT=15, MODE_COLORCALL_PLAYER=16, MODE_COLORCALL_AI=17,
		MODE_MAU_YELL=18, MODE_COUNT_POINTS=19, MODE_PLR_OVERTRUMP_DECIDE=20,
		MODE_AI_OVERTRUMP_DECIDE=21, MODE_STARS=22, MODE_GIFT=23, MODE_CONFIRM_EXIT=24;

	/**
	 * loadGame rejects any save whose leading int differs from this value. It must change whenever
	 * the layout of the saved data changes.
	 */
	private final static int SAVEGAME_VERSION=18;

	// card numbers (low 5 bits of a card byte)
	private static final int CRD_JACK = 11, CRD_QUEEN = 12, CRD_KING = 13, CRD_ACE = 14, CRD_BACK = 15;

	/**
	 * Scenery frame drawn at fixed bitmap coordinates, with no field offset and no hotspot.
	 */
	static class AnimSprite extends SpriteBase {
		final int posX, posY;

		AnimSprite(String img_name, int pos_x, int pos_y) {
			super(img_name);
			posX = pos_x;
			posY = pos_y;
		}
	};

	/**
	 * Win and loss counters kept in stats.bin as two big-endian ints.
	 */
	static public class Stats {
		public int won;
		public int lost;

		/**
		 * A missing file returns early and keeps the current values. A short file keeps whatever
		 * was not read.
		 */
		void load(Context context) {
			InputStream is;
			try {
				is = new FileInputStream(context.getFileStreamPath("stats.bin"));
			} catch (IOException e) {
				return;
			}
			DataInput di = new DataInputStream(is);
			try {
				won = di.readInt();
				lost = di.readInt();
			} catch (IOException ignored) {
			} finally {
				try {
					is.close();
				} catch (IOException ignored) {
				}
			}
		}

		/**
		 * Overwrites stats.bin with both counters. Errors are printed and otherwise ignored.
		 */
		public void save(Context context) {
			OutputStream os;
			try {
				os = new FileOutputStream(context.getFileStreamPath("stats.bin"));
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			DataOutput dout = new DataOutputStream(os);
			try {
				dout.writeInt(won);
				dout.writeInt(lost);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					os.close();
				} catch (IOException ignored) {
				}
			}
		}

		public void reset(Context context) {
			won = 0;
			lost = 0;
			save(context);
		}
	}

	/**
	 * Settings kept in config.bin in the order save writes them; load reads them back in the same
	 * order.
	 */
	static public class MauConfig {
		public byte musicVol = 5;
		public byte soundsVol = 10;
		/**
		 * Bit mask of seats taking part: bit n is seat n, so 15 means all four seats.
		 */
		public byte playersInGame = 15;
		public byte gameType = 1;
		public byte numDeal = 7;
		public int playLimit = 200;

		/**
		 * With mask 5, seats 0 and 2 are in the game and seats 1 and 3 are not.
		 */
		boolean isPlayerInGame(int plr) {
			return (1 << plr & playersInGame) != 0;
		}

		/**
		 * A missing file keeps the defaults. A short file keeps the defaults of every field after
		 * the last one read.
		 */
		void load(Context context) {
			InputStream is;
			try {
				is = new FileInputStream(context.getFileStreamPath("config.bin"));
			} catch (IOException e) {
				return;
			}
			DataInput di = new DataInputStream(is);
			try {
				musicVol = di.readByte();
				soundsVol = di.readByte();
				playersInGame = di.readByte();
				gameType = di.readByte();
				numDeal = di.readByte();
				playLimit = di.readInt();
				// Only the four seat bits are kept, and bit 0, seat 0, is always set, so a stored
				// mask of 0 becomes 1.
				playersInGame = (byte) (playersInGame&15 | 1);
			} catch (IOException ignored) {
			} finally {
				try {
					is.close();
				} catch (IOException ignored) {
				}
			}
		}

		public void save(Context context) {
			OutputStream os;
			try {
				os = new FileOutputStream(context.getFileStreamPath("config.bin"));
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			DataOutput dout = new DataOutputStream(os);
			try {
				dout.writeByte(musicVol);
				dout.writeByte(soundsVol);
				dout.writeByte(playersInGame);
				dout.writeByte(gameType);
				dout.writeByte(numDeal);
				dout.writeInt(playLimit);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					os.close();
				} catch (IOException ignored) {
				}
			}
		}
	};

	/**
	 * Message shown in a frame at a fixed field position for a set time.
	 */
	static public class TextMessage {
		private final String text;
		private final int color;
		private int stayCount;
		private int flashCount;

		/**
		 * delay is how long the message stays, in ms. flashCount runs the blinking phase.
		 */
		public TextMessage(String txt, int clr, int delay) {
			text = txt;
			color = clr;
			flashCount = 1000;
			stayCount = delay;
		}

		public void draw(Main main) {
			// For the first 1000 ms the text shows only while bit 128 of flashCount is set, so it
			// toggles every 128 ms. After that flashCount stays 0 and the text shows steadily; the
			// frame is always drawn.
			boolean flash = flashCount == 0 || (flashCount & 128) != 0;
			main.drawRectText_o(text, 241, 371, color, flash, true);
		}

		/**
		 * Returns true once the stay time has run out, telling the caller to drop the message.
		 */
		public boolean tick(int elapsed) {
			if ((stayCount -= elapsed) <= 0)
				return true;
			if ((flashCount -= elapsed) <= 0)
				flashCount = 0;
			return false;
		}
	};

	@SuppressWarnings("SuspiciousNameCombination")
	public static class CanvasView extends ImageView {
		Main app;
		private final float[] touchPts = new float[2];

		@SuppressWarnings("UnusedDeclaration")
		public CanvasView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			if (isInEditMode()) return;
			// Each new layout size rebuilds the bitmap-to-view matrix and redraws the screen.
			app.initDrawParameters(r-l, b-t);
		}

		@Override
		public boolean isOpaque() {
			return true;
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			// Touch points are mapped through the inverse matrix, so every later hit test uses
			// bitmap coordinates. The result goes into the shared uiTmp object.
			touchPts[0] = event.getX();
			touchPts[1] = event.getY();
			app.invCanvasMatrix.mapPoints(touchPts);
			int x = (int) touchPts[0], y = (int) touchPts[1];
			UserInput ui = app.uiTmp;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ui.mouseButtons = UserInput.MOUSE_LEFT_BTN;
					ui.mouse.set(x, y);
					ui.mouseRel.set(0, 0);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					ui.mouseButtons = UserInput.MOUSE_LEFT_BTN_RELEASED;
					break;
				case MotionEvent.ACTION_MOVE:
					ui.mouseButtons = UserInput.MOUSE_MOVED;
					// mouseRel holds the movement since the previous point, and mouse is then
					// updated to the new point.
					ui.mouseRel.set(x-ui.mouse.x, y-ui.mouse.y);
					ui.mouse.set(x, y);
					break;
				default:
					// Other touch actions are consumed without being processed.
					return true;
			}
			// Clears any key code left from onKeyDown so the touch is not also taken as a key
			// press.
			ui.key = 0;
			app.processInput(ui);
			return true;
		}
	};

	/**
	 * Indexed by seat: 0 is the human player and 1 to 3 are the computer players.
	 */
	public static final PlayerInfo[] playerInfo = {
		new PlayerInfo(211, 376, 241,468,  470,450, false,  241,563,  241,428, 400,480, 400,530),		// main player
		new PlayerInfo( 92, 272, 132, 196,  95,207, true,  40,100,  46,230, 110,260, 120,350),			// left
		new PlayerInfo(246, 235, 268, 150, 259,166, true,  243,30,  190,161, 270,210, 280,270),			// top-left
		new PlayerInfo(382, 280, 340, 190, 382,202, false,  420,68,  434,230, 370,260, 380,320),			// top-right
	};

	/**
	 * Gains for volume levels 0 to 10. They rise more steeply toward the top: level 5 gives 0.26
	 * and level 10 gives 1.0.
	 */
	private static final float volTab[] = {0, 0.041f, 0.086f, 0.14f, 0.194f, 0.26f, 0.338f, 0.432f, 0.553f, 0.722f, 1.0f};
	public final static Random rndGen = new Random();

	/**
	 * Color by ranking place in showAllScores: first place is orange and later places get darker
	 * grays.
	 */
	private static final int score_colors[] = {0xff8000,0xe0e0e0,0xc0c0c0,0xa0a0a0};

	static public final Interpolator easeIn = new AccelerateInterpolator();
	static public final Interpolator easeOut = new DecelerateInterpolator();
	static public final Interpolator easeInOut = new AccelerateDecelerateInterpolator();

	/**
	 * Gramophone scenery. The plate and crank are animated only while music is on, and tapping the
	 * gramophone toggles music mute.
	 */
	private class Gramo {
		private final SizedRect rc_click = new SizedRect(256,147,125,160);
		private int crankPhase;
		private int crank_countdown;
		private int platePhase;
		private int plate_countdown;

		void draw() {
			// Phases 0 to 2 draw a plate frame; phase 3 draws none, so the plate shows three
			// frames and then a gap.
			if (config.musicVol > 0 && platePhase < 3)
				drawAnimSprite(SPR_GRAMO_PLATE_0 + platePhase);

			drawAnimSprite(SPR_GRAMO_CRANK_0+crankPhase);
		}

		void processInput(UserInput inpt) {
			if ((inpt.mouseButtons & UserInput.MOUSE_LEFT_BTN) == 0 || !inpt.checkMouseInRect(rc_click))
				return;

			toggleMusicMute();
		}

		/**
		 * Returns false while music is off, so the gramophone asks for no redraws.
		 */
		boolean tick(int elapsed) {
			if (config.musicVol <= 0)
				return false;

			plate_countdown -= elapsed;
			while (plate_countdown < 0)
				plate_countdown += 1500;

			// countdown stays in 0..1499, which gives phases 0 to 3; a countdown of 1200 gives
			// phase 3.
			int phs = 4*plate_countdown/1500;

			if (platePhase != phs)
				//noinspection UnusedAssignment
				platePhase = phs;

			crank_countdown -= elapsed;
			while (crank_countdown < 0)
				crank_countdown += 1200;

			// countdown stays in 0..1199, so 5*countdown/1200 is 0 to 4 and the phase runs from 4
			// down to 0 over the five crank frames. A countdown of 600 gives phase 2.
			phs = 4 - 5*crank_countdown/1200;
			if (crankPhase != phs)
				//noinspection UnusedAssignment
				crankPhase = phs;
			return true;
		}
	};
	private Gramo gramo = new Gramo();

	/**
	 * Cuckoo clock scenery with a pendulum that always swings. From time to time the door opens
	 * and the cuckoo plays a sequence of frames taken from the phases table.
	 */
	private class Clock {
		private final SizedRect rc_click = new SizedRect(466,154,74,88);
		/**
		 * The first cuckoo sequence starts after 150 seconds.
		 */
		private int countdown = 150000;
		private int tickerPhase;
		private int ticker_count;
		private int num_sounds;
		private int mode = MODE_SILENT;		// 0=silent 1=cuckoo shows up
		private int phase_index;
		private int spr_door;
		private int spr_cuckoo;

		/**
		 * Nine rows of five values each. A door or cuckoo frame of -1 means nothing is drawn for
		 * that part.
		 */
		private final short phases[] = {
			0,-1,200,		0,0,
			1,-1,600,		0,0,
			1,0,200,		0,0,
			1,1,400,		0,0,
			1,2,400,		1,0,
			1,1,200,		0,1,
			1,0,200,		0,0,
			1,-1,600,		0,0,
			0,-1,200,		0,0,
		};	// sprite_door, sprite_cuckoo, length_ms, play_sound, repeat_while_sounds_left

		Clock() {
			spr_cuckoo = spr_door = SPR_EMPTY_ANIM;
		}

		void draw() {
			drawAnimSprite(SPR_CLOCK_TICKER_LEFT+tickerPhase);
			if (mode != MODE_TIME)
				return;
			if (spr_door != SPR_EMPTY_ANIM)
				drawAnimSprite(spr_door);
			if (spr_cuckoo != SPR_EMPTY_ANIM)
				drawAnimSprite(spr_cuckoo);
		}

		void processInput(UserInput inpt) {
			// A tap while silent can only shorten the wait: it takes a random time under five
			// minutes if that is sooner.
			if ((inpt.mouseButtons & UserInput.MOUSE_LEFT_BTN) == 0 || !inpt.checkMouseInRect(rc_click))
				return;
			if (mode == MODE_SILENT)
				countdown = Math.min(countdown, rndGen.nextInt(5*60000));
		}

		final static int MODE_SILENT = 0, MODE_TIME = 1;

		final boolean tick(int elapsed) {
			ticker_count -= elapsed;
			while (ticker_count < 0)
				ticker_count += 900;

			// The 900 ms cycle gives phases 3, 2, 1, 0 as countdown falls. Phase 3 is mapped to 1,
			// so the frames run 1, 2, 1, 0 and the pendulum swings between the outer frames
			// through the center one.
			int phs = 4*ticker_count/900;
			if (phs == 3)
				phs = 1;

			if (tickerPhase != phs)
				//noinspection UnusedAssignment
				tickerPhase = phs;

			switch (mode) {
				case MODE_SILENT:
					if ((countdown -= elapsed) > 0)
						break;
					// Starts a cuckoo sequence with one or two calls. phase_index = -1 and
					// countdown = 0 make the first table row apply on the next tick.
					mode = MODE_TIME;
					num_sounds = 1 + rndGen.nextInt(2);
					//noinspection UnusedAssignment
					phase_index = -1;
					countdown = 0;
					playSound(SND_CLOCK, 4);
					//noinspection UnusedAssignment
					spr_door = SPR_EMPTY_ANIM;
					//noinspection UnusedAssignment
					spr_cuckoo = SPR_EMPTY_ANIM;
					break;

				case MODE_TIME:
					if ((countdown -= elapsed) > 0)
						break;
					phase_index++;
					// After the last row, the clock goes silent for five minutes.
					if (phase_index == phases.length/5) {
						mode = MODE_SILENT;
						countdown = 5*60000;
						break;
					}
					final int base = phase_index*5;
					phs = phases[base+0];
					spr_door = phs == -1 ? SPR_EMPTY_ANIM : SPR_CLOCK_DOOR_0+phs;

					phs = phases[base+1];
					spr_cuckoo = phs == -1 ? SPR_EMPTY_ANIM : SPR_CUCKOO_0+phs;

					countdown = phases[base+2];
					// A row with the repeat flag set uses up one of num_sounds. While any remain,
					// phase_index steps back one row before the next increment.
					if (phases[base+4] != 0 && --num_sounds != 0)
						phase_index--;
					if (phases[base+3] != 0)
						playSound(SND_CUCKOO, 4);
					break;
			}
			return true;
		}
	};
	private Clock clock = new Clock();

	/**
	 * Spider scenery that waits, lowers itself on a thread from the top of the visible area,
	 * hangs, and climbs back up.
	 */
	private class Spider {
		private final SizedRect rc_click = new SizedRect(321,49,200,88);
		private int countdown;
		/**
		 * 0 waiting, 1 going down, 2 hanging, 3 going up.
		 */
		private int mode = 0;
			// 0=waiting 1=going down 2=hanging 3=going up
		private final Paint paint;
		private int length;
		private int x;

		Spider() {
			paint = new Paint(0);
			paint.setColor(0xa0000000);
			// The first descent starts after 30 to 90 seconds, half of a normal wait.
			countdown = getRndWaitTime()/2;
		}

		void processInput(UserInput inpt) {
			// A tap in the area while waiting makes the spider descend on the next tick.
			if ((inpt.mouseButtons & UserInput.MOUSE_LEFT_BTN) == 0 || !inpt.checkMouseInRect(rc_click))
				return;
			if (mode == 0)
				countdown = 0;
		}

		int getRndWaitTime() {
			// Returns a wait of 60 to 180 seconds.
			return 60000+rndGen.nextInt(120000);
		}

		/**
		 * Returns true while the spider moves or changes state. Waiting and hanging cause no
		 * redraws.
		 */
		boolean tick(int elapsed) {
			switch (mode) {
				case 0:
					if ((countdown -= elapsed) > 0)
						return false;
					mode = 1;
					// x and length are bitmap coordinates within the visible area. With a visible
					// height of 800, length becomes 200, then 50 + nextInt(150), so 50 to 199
					// pixels.
					x = rcScreenInBgnd.left+rndGen.nextInt(rcScreenInBgnd.width());
					length = rcScreenInBgnd.height()/4;
					length = length/4+rndGen.nextInt(length*3/4);
					countdown = 3000;
					return true;

				case 1:
					if ((countdown -= elapsed) > 0)
						return true;
					mode = 2;
					countdown = 5000;
					return true;

				case 2:
					if ((countdown -= elapsed) > 0)
						return false;
					mode = 3;
					countdown = 5000;
					return true;

				case 3:
					if ((countdown -= elapsed) > 0)
						return true;
					mode = 0;
					countdown = getRndWaitTime();
					return true;
			}
			return false;
		}

		void draw() {
			if (mode != 1 && mode != 2 && mode != 3)
				return;
			float progr = 1;
			int spr_n = SPR_SPIDER_1;
			if (mode == 1) {
				// The descent is eased over 3 s, and the leg frame switches every 256 ms.
				progr = easeInOut.getInterpolation(1-countdown/3000.0f);
				if ((countdown & 256) == 0)
					spr_n = SPR_SPIDER_0;
			} else
			if (mode == 3) {
				// The climb is linear over 5 s, and the leg frame switches faster, every 64 ms.
				progr = countdown/5000.0f;
				if ((countdown & 64) == 0)
					spr_n = SPR_SPIDER_0;
			}
			int y = rcScreenInBgnd.top+(int)(length*progr);
			// The thread runs from the top of the visible area down to the spider's hotspot.
			canvas.drawLine(x, rcScreenInBgnd.top, x, y, paint);
			drawSprite(x, y, spr_n);
		}
	};
	private Spider spider = new Spider();

	/**
	 * canvasMatrix maps the bitmap onto the view. invCanvasMatrix maps touch points back into the
	 * bitmap.
	 */
	private final Matrix canvasMatrix = new Matrix();
	private final Matrix invCanvasMatrix = new Matrix();

	private final Paint paint		= new Paint(Paint.FILTER_BITMAP_FLAG|Paint.ANTI_ALIAS_FLAG);
	private final RectF rcScreenInBgndF = new RectF();

	/**
	 * The part of the 840x840 bitmap that is visible in the view, in bitmap coordinates.
	 */
	public final Rect rcScreenInBgnd = new Rect();
	/**
	 * The game field inside the bitmap. Coordinates passed to methods ending in _o are offset by
	 * its origin.
	 */
	public final SizedRect rcFieldCore = new SizedRect();

	private Bitmap background;

	/**
	 * Indices into soundIds.
	 */
	private static final int SND_YES = 5;
	private static final int SND_DEAL_FIRST = 12;
	private static final int SND_PROGRESS = 18;
	public static final int SND_CLOCK = 24;
	public static final int SND_CUCKOO = 25;

	private CanvasView imgCanvas;

	/**
	 * The seat that moves now; checkGameOver sets it to -1 once a round is won.
	 */
	public int playerOnMove;
	/**
	 * Step between seats, +1 or -1, used by getNextPlayer.
	 */
	public int playDirection;
	/**
	 * Color 0 to 3 that the next card must match; canPlayCard checks against it.
	 */
	public int topCardColor;
	public int numDrawCards;		// number of penalty cards to draw
	private int currDealer;

	/**
	 * On TV devices the on-screen menu button is never drawn.
	 */
	public boolean isTv;

	/**
	 * Indices into the sprites array below. Each value must match the position of its entry in
	 * that array.
	 */
	public final static int SPR_RED = 0;
	public final static int SPR_GREEN = 1;
	public final static int SPR_BLUE = 2;
	public final static int SPR_YELLOW = 3;
	public final static int SPR_BACK = 4;
	public final static int SPR_SELECTION = 5;
	public final static int SPR_PACK_1 = 6;
	public final static int SPR_PACK_2 = 7;
	public final static int SPR_PACK_3 = 8;
	public final static int SPR_HINT_RED = 9;
	public final static int SPR_HINT_GREEN = 10;
	public final static int SPR_HINT_BLUE = 11;
	public final static int SPR_HINT_YELLOW = 12;
	public final static int SPR_SHADOW = 13;
	public final static int SPR_SHADOW_SIDE = 14;
	public final static int SPR_SMALL_2 = 15;
	public final static int SPR_SMALL_3 = 16;
	public final static int SPR_SMALL_4 = 17;
	public final static int SPR_SMALL_8 = 21;
	public final static int SPR_SMALL_QUEEN = 25;
	public final static int SPR_SMALL_ACE = 27;

	/**
	 * Rotated small numbers start at 28, which is SPR_SMALL_2 + 13, the rotated copies of the 13
	 * small numbers.
	 */
	public final static int SPR_SMALL_ROTATED_JACK = 37;
	public final static int SPR_SMALL_ROTATED_ACE = 40;

	public final static int SPR_BIG_CARD_2 = 41;
	public final static int SPR_BIG_CARD_JACK = 50;
	public final static int SPR_BIG_CARD_ACE = 53;

	public final static int SPR_BUBBLES_L = 54;
	public final static int SPR_BUBBLES_R = 55;
	public final static int SPR_ROUND = 56;
	public final static int SPR_GAME = 57;
	public final static int SPR_SKIP = 58;
	public final static int SPR_REVERSE = 59;
	public final static int SPR_BIG_0 = 60;
	public final static int SPR_BIG_1 = 61;
	public final static int SPR_BIG_2 = 62;
	public final static int SPR_BIG_3 = 63;
	public final static int SPR_BIG_4 = 64;
	public final static int SPR_BIG_5 = 65;
	public final static int SPR_BIG_7 = 67;
	public final static int SPR_BIG_8 = 68;
	public final static int SPR_BIG_9 = 69;
	public final static int SPR_BIG_PLUS = 70;
	public final static int SPR_ARROW_UP = 71;
	public final static int SPR_ARROW_DOWN = 72;
	public final static int SPR_X2 = 73;
	public final static int SPR_1_EXCLAM = 74;
	public final static int SPR_MAU = 75;
	public final static int SPR_CURSOR_DOT = 76;
	public final static int SPR_COLOR_SEL = 77;
	public final static int SPR_COLOR_CALL = 78;
	public final static int SPR_BUTTON = 79;
	public final static int SPR_SPIDER_0 = 80;
	public final static int SPR_SPIDER_1 = 81;
	public final static int SPR_STAR = 82;

	/**
	 * Each entry is an asset name plus an optional hotspot in percent. An entry named with a star
	 * and a number is a rotated copy of an earlier entry, built by openSprites.
	 */
	public final Sprite[] sprites = {
		/* SPR_RED   	*/	new Sprite("cards/red"),
		/* SPR_GREEN 	*/	new Sprite("cards/green"),
		/* SPR_BLUE  	*/	new Sprite("cards/blue"),
		/* SPR_YELLOW  */	new Sprite("cards/yellow"),
		/* SPR_BACK  	*/	new Sprite("cards/back"),
		/* SPR_SELECTION*/ new Sprite("cards/selection"),
		/* SPR_PACK_1  */	new Sprite("pack_1", 47,90),
		/* SPR_PACK_2  */	new Sprite("pack_2", 71,81),
		/* SPR_PACK_3  */	new Sprite("pack_3", 48,81),
		/* SPR_HINT_RED  */	new Sprite("hints/red", 50,50),
		/* SPR_HINT_GREEN*/ new Sprite("hints/green", 50,50),
		/* SPR_HINT_BLUE */ new Sprite("hints/blue", 50,50),
		/* SPR_HINT_YELLOW*/new Sprite("hints/yellow", 50,50),
		/* SPR_SHADOW*/		new Sprite("pile_shadow", 0,0),
		/* SPR_SHADOW_SIDE*/new Sprite("pile_side", 39,-2),

		/* small numbers */
		new Sprite("num/s_2", 100,0),
		new Sprite("num/s_3", 100,0),
		new Sprite("num/s_4", 100,0),
		new Sprite("num/s_5", 100,0),
		new Sprite("num/s_6", 100,0),
		new Sprite("num/s_7", 100,0),
		new Sprite("num/s_8", 100,0),
		new Sprite("num/s_9", 100,0),
		new Sprite("num/s_10", 100,0),
		new Sprite("num/s_j", 100,0),
		new Sprite("num/s_q", 100,0),
		new Sprite("num/s_k", 100,0),
		new Sprite("num/s_a", 100,0),
		/* small numbers rotated by 180 degrees */
		new Sprite("*13"), new Sprite("*13"), new Sprite("*13"), new Sprite("*13"),
			new Sprite("*13"), new Sprite("*13"), new Sprite("*13"), new Sprite("*13"),
			new Sprite("*13"), new Sprite("*13"), new Sprite("*13"), new Sprite("*13"),
		 	new Sprite("*13"),
		/* big numbers */
		new Sprite("num/b_2", 50,50),
		new Sprite("num/b_3", 50,50),
		new Sprite("num/b_4", 50,50),
		new Sprite("num/b_5", 50,50),
		new Sprite("num/b_6", 50,50),
		new Sprite("num/b_7", 50,50),
		new Sprite("num/b_8", 50,50),
		new Sprite("num/b_9", 50,50),
		new Sprite("num/b_10", 50,50),
		new Sprite("num/b_j", 50,50),
		new Sprite("num/b_q", 50,45),
		new Sprite("num/b_k", 50,50),
		new Sprite("num/b_a", 50,50),

		/*BUBBLES_L*/	new Sprite("bubbles_l"),
		/*BUBBLES_R*/   new Sprite("bubbles_r"),
		/*ROUND*/ 		new Sprite("rewards/round", 50,10),
		/*GAME*/ 		new Sprite("rewards/game", 45,80),
		/*SKIP*/		new Sprite("skip", 45,45),
		/*REVERSE*/		new Sprite("reverse", 50, 50),
		/*num/big_0*/	new Sprite("num/big_0"),
		/*num/big_1*/	new Sprite("num/big_1"),
		/*num/big_2*/	new Sprite("num/big_2"),
		/*num/big_3*/	new Sprite("num/big_3"),
		/*num/big_4*/	new Sprite("num/big_4"),
		/*num/big_5*/	new Sprite("num/big_5"),
		/*num/big_6*/	new Sprite("num/big_6"),
		/*num/big_7*/	new Sprite("num/big_7"),
		/*num/big_8*/	new Sprite("num/big_8"),
		/*num/big_9*/	new Sprite("num/big_9"),
		/*num/big_+*/	new Sprite("num/big_+"),
		/*UP*/		new Sprite("arrow_up", 50,100),
		/*DOWN*/	new Sprite("arrow_down", 50,0),
		/*X2*/		new Sprite("x2", 50,50),
		/*!*/		new Sprite("1!", 50,50),
		/*MAU*/		new Sprite("mau!", 50,50),
		/*CURSOR*/	new Sprite("cursor_dot"),
		/*COLOR_SEL*/new Sprite("color_sel"),
		/*COLOR_CALL*/new Sprite("color_call"),
		/*BUTTON*/	new Sprite("button"),
		/*SPIDER*/	new Sprite("spider/0", 50,0),
					new Sprite("spider/1", 50,0),
		/*STAR*/ 	new Sprite("star", 50,50),
	};

	/**
	 * Indices into animSprites. Every face emotion has man, lady and boy frames in that order, so
	 * base + AI index picks one player's frame.
	 */
	static private final int
		SPR_EYES_FEAR_1 = 0,
		SPR_EYES_CLOSE_1 = 3,
		SPR_EYES_SQUINT_1= 6, SPR_EYES_SQUINT_4 = 9,
		SPR_MOUTH_SMILE_1 = 10,
		SPR_MOUTH_ANGER_1 = 13,
		SPR_MOUTH_TALK_1 = 16,
		SPR_MOUTH_TONGUE = 19;

	static private final int SPR_GRAMO_CRANK_0=20, SPR_GRAMO_PLATE_0=25;
	static public final int SPR_CLOCK_TICKER_LEFT=28, SPR_CLOCK_DOOR_0=31, SPR_CUCKOO_0=33;
	static public final int SPR_EMPTY_ANIM = 36;

	/**
	 * Each frame is drawn at fixed bitmap coordinates.
	 */
	private final AnimSprite[] animSprites = {
		/*EYES_FEAR_1	*/ new AnimSprite("man_eyes_fear", 246, 290),
		/*EYES_FEAR_2	*/ new AnimSprite("lady_eyes_fear", 394, 237),
		/*EYES_FEAR_3	*/ new AnimSprite("boy_eyes_fear", 554, 278),
		/*EYES_CLOSE_1	*/ new AnimSprite("man_eyes_close", 246, 290),
		/*EYES_CLOSE_2	*/ new AnimSprite("lady_eyes_close", 394, 237),
		/*EYES_CLOSE_3	*/ new AnimSprite("boy_eyes_close", 554, 279),
		/*EYES_SQUINT_1 */ new AnimSprite("man_eyes_squint", 246, 290),
		/*EYES_SQUINT_2	*/ new AnimSprite("lady_eyes_squint", 394, 237),
		/*EYES_SQUINT_3	*/ new AnimSprite("boy_eyes_squint", 554, 279),
		/*EYES_SQUINT_4	*/ new AnimSprite("lady_eyes_squint2", 394, 237),
		/*MOUTH_SMILE_1 */ new AnimSprite("man_mouth_smile", 254, 331),
		/*MOUTH_SMILE_2	*/ new AnimSprite("lady_mouth_smile", 411, 274),
		/*MOUTH_SMILE_3	*/ new AnimSprite("boy_mouth_smile", 561, 317),
		/*MOUTH_ANGER_1	*/ new AnimSprite("man_mouth_anger", 254, 331),
		/*MOUTH_ANGER_2	*/ new AnimSprite("lady_mouth_anger", 411, 274),
		/*MOUTH_ANGER_3	*/ new AnimSprite("boy_mouth_anger", 561, 317),
		/*MOUTH_TALK_1	*/ new AnimSprite("man_mouth_talk", 254, 331),
		/*MOUTH_TALK_2	*/ new AnimSprite("lady_mouth_talk", 411, 274),
		/*MOUTH_TALK_3	*/ new AnimSprite("boy_mouth_talk", 561, 317),
		/*MOUTH_TONGUE  */ new AnimSprite("boy_mouth_tongue", 561, 317),

		/*GRAMOFON_CRANK_0 */ new AnimSprite("gramo_crank_0", 331, 266),
		/*GRAMOFON_CRANK_1 */ new AnimSprite("gramo_crank_1", 331, 274),
		/*GRAMOFON_CRANK_2 */ new AnimSprite("gramo_crank_2", 331, 274),
		/*GRAMOFON_CRANK_3 */ new AnimSprite("gramo_crank_3", 331, 274),
		/*GRAMOFON_CRANK_4 */ new AnimSprite("gramo_crank_4", 331, 266),
		/*GRAMOFON_DISK_0 */ new AnimSprite("gramo_plate_0", 290, 251),
		/*GRAMOFON_DISK_1 */ new AnimSprite("gramo_plate_1", 290, 251),
		/*GRAMOFON_DISK_2 */ new AnimSprite("gramo_plate_2", 290, 251),

		/*CLOCK_TICKER_LEFT*/ new AnimSprite("clock_ticker_left", 483, 235),
		/*CLOCK_TICKER_CENTER*/ new AnimSprite("clock_ticker_center", 493, 235),
		/*CLOCK_TICKER_RIGHT*/  new AnimSprite("clock_ticker_right", 502, 235),

		/*CLOCK_DOOR_0		*/ new AnimSprite("clock_door_0", 492, 157),
		/*CLOCK_DOOR_1		*/ new AnimSprite("clock_door_1", 492, 157),

		/*CUCKOO_0			*/ new AnimSprite("cuckoo_0", 498, 164),
		/*CUCKOO_1			*/ new AnimSprite("cuckoo_1", 489, 169),
		/*CUCKOO_2			*/ new AnimSprite("cuckoo_2", 481, 170),

	};

	private MusicPlayer mus;
	private int currMusicIndex;

	private SoundPool sndPool;
	/**
	 * One id per sound file snd0.wav to snd28.wav, filled in onCreate.
	 */
	private final int[] soundIds = new int[29];

	/**
	 * Touch or key input for one event. The flags are separate bits, so handlers test them with a
	 * mask.
	 */
	public static class UserInput {
		public final static int MOUSE_LEFT_BTN = 1;
		public final static int MOUSE_LEFT_BTN_RELEASED = 1<<16;
		public final static int MOUSE_MOVED = 1<<8;

		public int key;			// KeyEvent key code
		public int mouseButtons;		// MOUSE_x flags
		public final Point mouse = new Point();
		final Point mouseRel = new Point();

		void clear() {
			key = 0;
			mouseButtons = 0;
			mouse.set(0,0);
		}

		public boolean checkMouseInRect(Main.SizedRect rc) {
			return rc.isPointInRect(mouse);
		}
	};

	private final Handler handler = new Handler();
	private final Timer timer = new Timer();

	/**
	 * Frame timer on the UI thread's handler that reposts itself every 40 ms until stop is called.
	 */
	private class Timer implements Runnable {
		private long time_scheduled;

		@Override
		public void run() {
			// elapsed is capped at 80 ms, so a late tick after a stall moves animations forward at
			// most two frames.
			int elapsed = Math.min((int)(System.currentTimeMillis()-time_scheduled), 80);
			// The next tick is posted before this one runs, so long work in timerTick does not
			// delay the schedule. The timestamp is taken after posting.
			start();
			timerTick(elapsed);
		}

		void start() {
			handler.postDelayed(this, 40);
			time_scheduled = System.currentTimeMillis();
		}

		void stop() {
			handler.removeCallbacks(this);
		}
	}

	/**
	 * Scratch objects reused for every hand layout and every input event.
	 */
	private final PlayersCardsLayout clTmp = new PlayersCardsLayout();
	private final UserInput uiTmp = new UserInput();

	public final MauConfig config = new MauConfig();
	public final Stats stats = new Stats();
	/**
	 * players[0] is humanPlayer. Seats 1 to 3 hold the AiPlayer objects that also sit in aiPlayers
	 * at index seat - 1.
	 */
	public final Player[] players = new Player[NUM_PLAYERS];
	public final HumanPlayer humanPlayer = new HumanPlayer();
	public final AiPlayer[] aiPlayers = new AiPlayer[NUM_PLAYERS-1];
	public final CardContainer basePile = new CardContainer();
	public final CardContainer discardPile = new CardContainer();
	public MauMode mode;

	public static int numDrawColumns(int num_cards) {
		// At most 12 columns; fewer cards use one column each.
		return Math.min(num_cards, 12);
	}

	private void drawAnimSprite(int n) {
		// Frames whose image failed to load are skipped.
		AnimSprite spr = animSprites[n];
		if (spr.img != null)
			canvas.drawBitmap(spr.img, spr.posX, spr.posY, null);
	}

	private void startTimer() {
		timer.start();
	}

	private void stopTimer() {
		timer.stop();
	}

	/**
	 * plr is an index into aiPlayers. time_rnd adds 0 to time_rnd - 1 ms at random, and index 2
	 * sticks its tongue out on about half the calls instead of smiling.
	 */
	public void smile(int plr, int time, int time_rnd) {
		if (time_rnd != 0)
			time += rndGen.nextInt(time_rnd);
		if (plr == 2 && rndGen.nextBoolean())
			aiPlayers[plr].mouthTongue(time);
		else
			aiPlayers[plr].mouthSmile(time);
	}

	/**
	 * The first in-game seat with an empty hand, checked from seat 3 down, wins the round. The
	 * game then switches to point counting and returns true; if no seat qualifies, the loop ends
	 * at -1 and it returns false.
	 */
	public boolean checkGameOver() {
		int plr = NUM_PLAYERS;
		while (--plr >= 0) {
			Player pl = players[plr];
			if (!pl.inGame || pl.numCards() != 0)
				continue;

			ModeCountPoints cp = new ModeCountPoints(this, plr);
			cp.initStars(SPR_ROUND);
			mode = cp;
			playerOnMove = -1;
			playSound(SND_YES);
			break;
		}
		return plr != -1;
	}

	/**
	 * Deals a fresh round: shuffles all 104 cards into the base pile, empties the discard pile and
	 * every hand, then hands over to the shuffle mode.
	 */
	public void newRound() {
		initShuffledPile(basePile);
		discardPile.Clear();
		int i = NUM_PLAYERS;
		while (--i >= 0)
			players[i].Clear();

		humanPlayer.curr_selection = 3;
		playDirection = 1;
		// The seat stored in currDealer starts play. The loop then moves currDealer on to the next
		// in-game seat for the following round; it needs at least one seat in the game to end.
		playerOnMove = currDealer;
		do {
			if (++currDealer == NUM_PLAYERS)
				currDealer = 0;
		} while (!players[currDealer].inGame);
		mode = new ModeShuffle(this);
		numDrawCards = 0;
	}

	public void newGame() {
		int i = NUM_PLAYERS;
		while (--i >= 0) {
			players[i].inGame = config.isPlayerInGame(i);
			players[i].score = 0;
		}
		// Starts with the highest in-game seat, 31 minus the leading zero count of the mask: mask
		// 15 gives 3 and mask 5 gives 2. newRound then passes the dealer on to the next seat.
		currDealer = 31-Integer.numberOfLeadingZeros(config.playersInGame);
		newRound();
	}

	/**
	 * Starts the penalty draw. -1 means draw the accumulated numDrawCards; the counter is then
	 * reset, and the count actually used is returned.
	 */
	public int setPenaultyDrawMode(int num_draw_cards) {
		if (num_draw_cards == -1)
			num_draw_cards = numDrawCards;

		numDrawCards = 0;
		mode = new ModeCardFlyPenaulty(this, num_draw_cards);

		if (playerOnMove != MAU_PLAYER) {
			// Computer seats 1 to 3 map to aiPlayers[0..2]. A roll of 0 gives no eye reaction, and
			// each other roll picks blink, fear or closed eyes.
			AiPlayer ai = aiPlayers[playerOnMove-1];
			switch (rndGen.nextInt(4)) {
				case 1: ai.eyesBlink(1+rndGen.nextInt(2)); break;
				case 2: ai.eyesFear(600+rndGen.nextInt(600)); break;
				case 3: ai.eyesClose(rndGen.nextInt(400)+300); break;
			}
			if (rndGen.nextBoolean())
				ai.mouthAnger(2000+rndGen.nextInt(1000));
		}
		return num_draw_cards;
	}

	private void timerTick(int elapsed) {
		// Using |= rather than || makes every object tick on every frame, even once a redraw is
		// already due.
		boolean do_draw= mode == null ? false : mode.tick(elapsed);
		do_draw |= tickEmotions(elapsed);
		do_draw |= spider.tick(elapsed);
		do_draw |= gramo.tick(elapsed);
		do_draw |= clock.tick(elapsed);

		// When a track finishes while music is on, a random track from 0 to 4 is loaded and
		// started.
		if (config.musicVol > 0 && mus != null && mus.isFinished()) {
			currMusicIndex = rndGen.nextInt(5);
			loadMusic();
			startMusic();
		}
		if (do_draw && mode != null)
			drawScreen();
	}

	private void toggleMusicMute() {
		if (mus == null)
			return;
		// negative volume means muted, the absolute value is kept
		config.musicVol = (byte) -config.musicVol;
		// Zero cannot be muted by a sign flip, so it becomes volume 5.
		if (config.musicVol == 0)
			config.musicVol = 5;
		config.save(this);
		if (config.musicVol < 0)
			stopMusic();
		else {
			setMusicVolume();
			startMusic();
		}
	}

	/**
	 * Counts the non-jack cards of each color in seat plr's hand and returns the color with the
	 * most. Ties go to the lower color index, and a hand of only jacks returns 0.
	 */
	public int aiCallColor(int plr) {
		int cols[] = new int[4];
		CardContainer cont = players[plr];
		int i = cont.numCards();
		while (--i >= 0) {
			byte c = cont.get(i);
			if (!isWildCard(c))
				cols[c>>5]++;
		}

		int maxcol_val = 0;
		int maxcol = 0;
		i = 0;
		while (i < 4) {
			final int col_i = cols[i];
			if (maxcol_val < col_i) {
				maxcol_val = col_i;
				maxcol = i;
			}
			i++;
		}
		return maxcol;
	}

	/**
	 * A running mode is kept under the new menu and a continue item is added. At program start the
	 * third item shows the about screen instead of the rules.
	 */
	public void initMainMenu(boolean is_program_start) {
		ModeMenu mm = new ModeMenu(this, 0, is_program_start);
		if (mode != null) {
			mm.setStackedMode(mode);
			mm.addItem(R.string._continue);
		}
		mm.addItem(R.string.new_game);
		mm.addItem(R.string.settings);
		mm.addItem(is_program_start ? R.string.about : R.string.rules);
		mm.addItem(R.string.statistics);
		mm.addItem(R.string.exit);

		mm.prepare();
		mode = mm;
	}

	static public boolean isWildCard(byte card) {
		return (card&31) == CRD_JACK;
	}

	/**
	 * Compares with the top of the discard pile, which must not be empty. Jack on jack is refused;
	 * any other jack is always playable. Equal numbers match unless the top card is a jack.
	 * Otherwise the card's color must equal topCardColor.
	 */
	public boolean canPlayCard(byte card) {
		byte cont_card = discardPile.back();
		int color_card = card >> 5;

		cont_card &= 31;
		card &= 31;

		if (card == CRD_JACK && cont_card == CRD_JACK)
			return false;		// jack may not be played on a jack

		if (isWildCard(card))
			return true;

		if (!isWildCard(cont_card) && cont_card == card)
			return true;
		return topCardColor == color_card;
	}

	/**
	 * Returns the hand index of the playable card worth the most points, or -1 if none can be
	 * played. Jacks score 0 here, so one is played only when nothing else fits. The scan runs from
	 * the last card down, and the strict < keeps the higher index on ties.
	 */
	public int aiGetMove(int plr) {
		int max_card_points = -1;
		int max_card_idx = -1;

		CardContainer plr_cont = players[plr];
		int num_cards = plr_cont.numCards();
		while (--num_cards >= 0) {
			byte card = plr_cont.get(num_cards);
			if (!canPlayCard(card))
				continue;
			int points = getCardPoints(card);
			if ((card&31) == CRD_JACK)
				points = 0;
			if (max_card_points < points) {
				max_card_points = points;
				max_card_idx = num_cards;
			}
		}
		return max_card_idx;
	}

	public void drawNiceFrame(RectF rc) {
		paint.setColor(0xc0000000);
		canvas.drawRoundRect(rc, 12, 12, paint);
	}

	/**
	 * Draws a dark rounded frame sized to the text at field coordinates, centered on x_pos when
	 * center is set. decor decides whether the text itself is drawn, which TextMessage uses for
	 * blinking.
	 */
	public void drawRectText_o(String txt, int x_pos, int y_pos, int color, boolean decor, boolean center) {
		x_pos = getRealX(x_pos);
		y_pos = getRealY(y_pos);

		final int font_size = 28;
		float w = getTextWidth(txt, font_size);
		// The frame width is capped at the field width minus 2 pixels, so long text cannot widen
		// it past the field.
		w = Math.min(rcFieldCore.sx-2, w);
		paint.setTextSize(font_size);
		RectF rc = new RectF(x_pos, y_pos, x_pos+w, y_pos+font_size-paint.getFontMetrics().descent);
		if (center)
			rc.offset(-w/2, 0);
		rc.inset(-12, -12);

		color |= 0xff000000;
		drawNiceFrame(rc);
		if (decor)
			drawString(txt, rc.centerX(),y_pos,font_size,
					TEXT_CENTER | ((color&0xffffff) != 0 ? 0x800000 : 0), color);
	}

	public float getTextWidth(String txt, int font_size) {
		paint.setTextSize(font_size);
		return paint.measureText(txt);
	}

	/**
	 * Draws a pile at field position (x, y): a shadow and a side edge that grow with the card
	 * count, then top_card face up. -1 draws no top card and an empty pile draws nothing.
	 */
	public void drawPile(int x, int y, int top_card, int num_cards) {
		if (num_cards == 0)
			return;

		if (num_cards > 1) {
			// The depth offset is num_cards/3.2 rounded and capped at 30: 32 cards give 10 and 104
			// cards give 30.
			final int ofs = Math.min(30, Math.round(num_cards/3.2f));
			// pile shadow
			int crd_x = getRealX(x-ofs);
			int crd_y = getRealY(y);
			canvas.save();
			// The shadow shows only right of and below the pile's top-left corner plus one pixel.
			setClipRect(crd_x+1, crd_y+1, 1000,1000);
			// Small piles pull the shadow up and left by up to about 19 pixels: 2 cards give
			// -(28*20/30) = -18 and 30 or more give 0.
			final int dx = -(Math.max(0, 30-num_cards)*20/30);
			drawSprite_o(x+dx-ofs, y+dx, SPR_SHADOW);
			canvas.restore();

			// pile side
			if (ofs != 0) {
				crd_x = getRealX(x);
				Point spr_sz = getSpriteSize(SPR_BACK);
				canvas.save();
				// The side strip is clipped to end 8 pixels before the right edge of a card-back
				// sprite and to start just below the pile's top.
				setClipRect(0, crd_y+1, crd_x+spr_sz.x-8, 1000);
				drawSprite_o(x+32-ofs, y+(ofs+1)/2-13, SPR_SHADOW_SIDE);
				canvas.restore();
			}
		}

		if (top_card != -1)
			drawCard(x,y, (byte) top_card, 1);
	}

	/**
	 * dx_dy moves the point 15 left and 46 up from the pack anchor.
	 */
	public void getCardsPackPos_o(int plr, PointF pt, boolean dx_dy) {
		Point cards_o = playerInfo[plr].cards_o;
		pt.x = cards_o.x;
		pt.y = cards_o.y;
		if (dx_dy) {
			pt.x -= 15;
			pt.y -= 46;
		}
	}

	public Point getSpriteSize(int spr_n) {
		return sprites[spr_n].size;
	}

	public void getHalfwayPos(int plr, PointF pt) {
		Point pl_info = playerInfo[plr].halfway_o;
		pt.x = pl_info.x;
		pt.y = pl_info.y;
	}

	/**
	 * y is the top of the text line; font_size minus the descent turns it into the baseline. Flags
	 * bits 0 and 1 set alignment, bit 2 sets bold, and bits 16 to 23 set shadow alpha.
	 */
	public float drawString(String txt, float x, float y, int font_size, int flags, int color) {
		paint.setTextSize(font_size);
		paint.setFakeBoldText((flags & TEXT_BOLD) != 0);
		final float txt_width = getTextWidth(txt, font_size);
		if ((flags&TEXT_CENTER) != 0)
			x -= txt_width/2;
		else if ((flags&TEXT_RIGHT) != 0)
			x -= txt_width;
		y += font_size-paint.getFontMetrics().descent;
		paint.setColor(color);

		int shadow_alpha = ((flags & a_mask)>>16);
		if (shadow_alpha != 0)
			paint.setShadowLayer(2, 1.5f,1.5f, shadow_alpha << 24);
		else
			paint.setShadowLayer(0,0,0,0);

		canvas.drawText(txt, x, y, paint);
		// The shadow is cleared after drawing because the paint is shared by all drawing code.
		if (shadow_alpha != 0)
			paint.setShadowLayer(0,0,0,0);
		return txt_width;
	}

	public float drawString(String txt, int x, int y, int font_size, int flags, int color) {
		return drawString(txt, (float)x, (float)y, font_size, flags, color);
	}

	private void setClipRect(int x, int y, int sx, int sy) {
		canvas.clipRect(x,y, x+sx, y+sy, Region.Op.INTERSECT);
	}

	/**
	 * Takes bitmap coordinates, not field coordinates, and applies the sprite's hotspot.
	 */
	private void drawSprite(float x, float y, int spr_n) {
		Sprite spr = sprites[spr_n];
		canvas.drawBitmap(spr.img, x-(float)Math.floor(spr.drawPointX), y-(float)Math.floor(spr.drawPointY), null);
	}

	private void drawSprite(int x, int y, int spr_n) {
		drawSprite((float) x, (float) y, spr_n);
	}

	/**
	 * Scales the sprite about its hotspot placed at (x, y). The shared paint's alpha is reset to
	 * opaque first.
	 */
	private void drawZoomedSprite(float x, float y, int spr_n, float scale) {
		final Sprite spr = sprites[spr_n];
		canvas.save();
		canvas.translate(x,y);
		canvas.scale(scale,scale);
		paint.setAlpha(0xff);
		canvas.drawBitmap(spr.img, -(float)Math.floor(spr.drawPointX), -(float)Math.floor(spr.drawPointY), paint);
		canvas.restore();
	}

	/**
	 * Gives the field position of card index in a hand of num_cards, one row for fewer than 8
	 * cards. The one-row case uses integer division: 3 cards give x = 1 + 296/2 = 149, then 62
	 * more per index.
	 */
	public void getCardPos(int num_cards, int index, PointF pt) {
		float y, x;
		float dx;
		if (num_cards < 8) {
			y = 476;
			dx = 62;
			x = 1 + (482-62*num_cards)/2;
			x += index*dx;
		} else {
			final int num_col = numDrawColumns(num_cards);
			dx = (float) 420 / (num_col-1);
			int num_rows = (num_cards+num_col-1) / num_col;

			// The row comes from the index, and odd rows shift right by a third of a column step.
			int row_idx = index/num_col;
			x = 1 + (index%num_col)*dx;
			if ((row_idx & 1) != 0)
				x += dx/3;
			if (row_idx == 0)
				y = 476;
			else
				switch (row_idx) {
					case 1:
						y = 447.33334f;
						break;
					case 2:
						y = 432;
						break;
					default:
						y = 524-36*(num_rows-1);
						break;
				}
		}
		pt.set(x, y);
	}

	/**
	 * Copies seat ai_player_i's mouth position into pt and returns whether its speech bubble opens
	 * to the right.
	 */
	public static boolean getAIMouthPos_o(int ai_player_i, Point pt) {
		PlayerInfo pi = playerInfo[ai_player_i];
		Point mouth_o = pi.mouth_o;
		pt.x = mouth_o.x;
		pt.y = mouth_o.y;
		return pi.speak_right;
	}

	/**
	 * Builds a face-up card from layered sprites at field position (x, y): the colored card, the
	 * corner number, the number rotated 180 degrees and the big center number. Number 15 draws the
	 * back instead.
	 */
	public void drawCard(float x, float y, byte card, float scale) {
		int no = card & 31;
		if (no == CRD_BACK) {
			drawCardBack(x, y, scale);
			return;
		}
		// Color 0 to 3 is also the card sprite index, SPR_RED to SPR_YELLOW.
		int color = card >> 5;
		x = getRealX(x);
		y = getRealY(y);
		// Numbers 2 to 14 become offsets 0 to 12 into each number sprite group, so a queen, 12,
		// uses offset 10.
		no -= 2;
		// Scale 1 uses plain bitmap draws. Other scales scale each layer's offset and size.
		if (scale == 1.0f) {
			drawSprite(x, y, color);
			drawSprite(x+55, y+5,  no+SPR_SMALL_2);	// small numbers
			drawSprite(x+2, y+85,  no+28);	// rotated small numbers

			no += SPR_BIG_CARD_2;				// big numbers
			drawSprite(x+30, y+46,  no);
		} else {
			drawZoomedSprite(x, y, color, scale);
			drawZoomedSprite(x+55*scale, y+5*scale,  no+SPR_SMALL_2, scale);	// small numbers
			drawZoomedSprite(x+2*scale, y+85*scale,  no+28, scale);	// rotated small numbers

			no += SPR_BIG_CARD_2;				// big numbers
			drawZoomedSprite(x+30*scale, y+46*scale,  no, scale);
		}
	}

	public void drawCardBack(float x, float y, float scale) {
		if (scale == 1.0f)
			drawSprite_o(x, y, SPR_BACK);
		else
			drawZoomedSprite(getRealX(x), getRealY(y), SPR_BACK, scale);
	}

	/**
	 * index_selected is a hand index. -1 draws no selection frame.
	 */
	public void drawContainer(CardContainer cont, int index_selected) {
		PlayersCardsLayout pl = clTmp;
		pl.initPlayersCardsLayout(cont, index_selected);
		for (int i = 0; i < cont.numCards(); ++i) {
			PlayersCardsLayout.CardInfo ci = pl.cardInfo[i];
			PointF pos = ci.pos_o;
			byte no = ci.card_index;
			drawCard(pos.x, pos.y, cont.get(no), 1);
			if (no == index_selected)
				drawSprite_o(pos.x, pos.y, SPR_SELECTION);
		}
	}

	public void drawBackground() {
		drawBackground(true);
	}

	/**
	 * Scenery is drawn in a fixed order over the background: gramophone, clock, spider, faces.
	 * menuButton.drawn records whether the button was shown, so processInput hit-tests it only
	 * then.
	 */
	public void drawBackground(boolean draw_menu_button) {
		canvas.drawBitmap(background, 0, 0, null);
		gramo.draw();
		clock.draw();
		spider.draw();
		drawEmotions();
		if (!isTv) {
			menuButton.drawn = draw_menu_button;
			if (draw_menu_button)
				menuButton.draw();
		}
	}

	private void drawCardsPack(float x0, float y0, int n) {
		// Computer hands are shown as a pack sprite for 1, 2, or 3 or more cards.
		if (n == 0) return;
		drawSprite_o(x0,y0, n >= 3 ? SPR_PACK_3 : SPR_PACK_1 + n-1);
	}

	/**
	 * Shadow alpha bits in drawString flags.
	 */
	private final static int a_mask = 0xff0000;	// shadow alpha bits in text flags
	public final static int TEXT_LEFT = 0;
	public final static int TEXT_CENTER = 1;
	public final static int TEXT_RIGHT = 2;
	public final static int TEXT_BOLD = 4;

	/**
	 * Centers the dot sprite on the cursor anchor of seat cursor_index. -1, as set after a round
	 * ends, draws nothing.
	 */
	public void drawCursor(int cursor_index) {
		if (cursor_index == -1)
			return;

		final Point sz = getSpriteSize(SPR_CURSOR_DOT);
		final int dot_x = sz.x/2, dot_y = sz.y/2;
		final Point cursor_o = playerInfo[cursor_index].cursor_o;
		drawSprite_o(cursor_o.x-dot_x, cursor_o.y-dot_y, SPR_CURSOR_DOT);
	}

	public void drawAllCards(boolean draw_wc_hint) {
		drawPile(MAU_BASE_PILE_POS, 254, CRD_BACK, basePile.numCards());
		if (discardPile.numCards() != 0)	// draw played cards
			drawPile(MAU_DISCARD_POS, 254, discardPile.back(), discardPile.numCards()
			);
		drawContainer(humanPlayer, -1);
		drawAllAICards();
		if (draw_wc_hint)
			drawWildCardHint();
		drawCursor(playerOnMove);
	}

	public void drawAllAICards() {
		PointF pos = new PointF();
		for (int plr = 1; plr < NUM_PLAYERS; ++plr) {
			Player player = players[plr];
			if (!player.inGame)
				continue;
			getCardsPackPos_o(plr, pos, false);
			drawCardsPack(pos.x, pos.y, player.numCards() );
		}
	}

	/**
	 * When a jack is on top, a bubble shows the demanded color; the hint sprites follow the color
	 * order 0 to 3.
	 */
	public void drawWildCardHint() {
		if (discardPile.numCards() == 0 || !isWildCard(discardPile.back()))
			return;
		drawBubble( 330, 327, SPR_HINT_RED+topCardColor, true);
	}

	public void environmentProcessInput(UserInput ui) {
		gramo.processInput(ui);
		clock.processInput(ui);
		spider.processInput(ui);
	}

	/**
	 * Bubbles that do not open to the right are moved left by their own width so they end at x_.
	 * The content sprite sits 93 or 50 pixels in and 53 pixels down, depending on the side.
	 */
	public void drawBubble(int x_, int y, int spr_index_tgt, boolean speak_right) {
		int x = getRealX(!speak_right ? x_-getSpriteSize(SPR_BUBBLES_L).x : x_);
		y = getRealY(y);
		drawSprite(x, y, speak_right ? SPR_BUBBLES_R : SPR_BUBBLES_L);
		if (speak_right)
			x += 93;
		else
			x += 50;
		y += 53;
		drawSprite(x, y, spr_index_tgt);
	}

	private final static int MAU_BASE_PILE_POS = 175;
	public final static int MAU_DISCARD_POS = 270;
	public final static int MAU_PLAYER = 0;

	final static public int NUM_PLAYERS = 4;

	/**
	 * Text button at the top of the visible area that tracks press, drag-out and release.
	 */
	public class OurButton {
		/**
		 * Bit flags returned by processMouse.
		 */
		static final int PUSHED = 1, REDRAW = 2, HIT = 4;

		private final SizedRect rc = new SizedRect();
		private final String text;
		private final int textWidth;
		private boolean down;
		private boolean clicked;
		private boolean drawn;

		public OurButton(int text_id) {
			text = getString(text_id);
			// The width is measured once at font size 28, the size draw uses.
			textWidth = (int) getTextWidth(text, 28);
		}

		/**
		 * The button sprite is cut into thirds: the left and right edges are drawn once and the
		 * middle third is tiled to fit the text. While pressed, the image and text move down one
		 * pixel.
		 */
		public void draw() {
			setupRect();
			int down = this.down ? 1 : 0;
			Bitmap img = sprites[SPR_BUTTON].img;
			int y = rc.y + down - 1;
			int part_sx = img.getWidth()/3;

			// left edge
			canvas.save();
			setClipRect(rc.x, rc.y, part_sx, rc.sy);
			canvas.drawBitmap(img, rc.x, y, null);
			canvas.restore();

			// right edge
			int x = rc.right()-part_sx;
			canvas.save();
			setClipRect(x, rc.y, part_sx, rc.sy);
			canvas.drawBitmap(img, rc.right()-img.getWidth(), y, null);
			canvas.restore();

			// middle part, tiled
			x = rc.x+part_sx;
			int x_end = rc.right()-part_sx;
			for (;;) {
				int w = Math.min(part_sx, x_end-x);
				// The loop ends when no width is left; the last tile may be narrower than a third.
				if (w == 0)
					break;
				canvas.save();
				setClipRect(x, rc.y, w, rc.sy);
				canvas.drawBitmap(img, x-part_sx, y, null);
				canvas.restore();
				x += w;
			}
			drawString(text, rc.centerX(), rc.centerY()-14+down, 28, TEXT_CENTER, 0xffe0e0e0);
		}

		/**
		 * The hit area is grown by a quarter of the height on every side. Dragging out of or back
		 * into the area while held flips the pressed state. Release reports PUSHED only if the
		 * button is still pressed, and HIT if the pointer is over it.
		 */
		public int processMouse(UserInput ui) {
			setupRect();
			rc.expand(rc.sy/4);
			int ret = 0;
			if ((ui.mouseButtons & UserInput.MOUSE_LEFT_BTN) != 0 && ui.checkMouseInRect(rc)) {
				down = true;
				clicked = true;
				ret = REDRAW|HIT;
			}
			if ((ui.mouseButtons & UserInput.MOUSE_MOVED) != 0 && clicked && down != ui.checkMouseInRect(rc)) {
				down = !down;
				ret = REDRAW|HIT;
			}
			if ((ui.mouseButtons & UserInput.MOUSE_LEFT_BTN_RELEASED) != 0) {
				if (down)
					ret |= PUSHED|REDRAW;
				down = false;
				clicked = false;
				if (ui.checkMouseInRect(rc))
					ret |= HIT;
			}
			return ret;
		}

		void setupRect() {
			// Centered at three quarters of the visible width, with 14 pixels of padding on each
			// side of the text.
			int sx = textWidth+28;
			Point spr_sz = getSpriteSize(SPR_BUTTON);
			rc.set(rcScreenInBgnd.left+rcScreenInBgnd.width()*3/4-sx/2, rcScreenInBgnd.top, sx, spr_sz.y);
		}
	}

	private OurButton menuButton;

	public Canvas canvas;

	/**
	 * Places the effect near the seat on move. When no seat is on move, such as -1 after a round
	 * ends, it uses the field center.
	 */
	public ModeEffect makeEffect(int snd_index, int spr_n, int number) {
		int x, y;
		switch (playerOnMove) {
			case 0: x = 241; y = 427; break;
			case 1: x = 121; y = 285; break;
			case 2: x = 241; y = 143; break;
			case 3: x = 361; y = 285; break;
			default: x = 241; y = 285; break;
		}
		return new ModeEffect(this, x, y, spr_n, snd_index, number);
	}

	private void drawScreen() {
		// Without a mode the bitmap is cleared to black. invalidate makes the view show the new
		// frame.
		if (mode == null)
			canvas.drawColor(0xff000000);
		else
			mode.draw();
		imgCanvas.invalidate();
	}

	/**
	 * Takes field coordinates, adds the field origin, then subtracts the hotspot.
	 */
	public void drawSprite_o(float x, float y, int spr_n) {
		final Sprite spr = sprites[spr_n];
		x = getRealX(x) - (float)Math.floor(spr.drawPointX);
		y = getRealY(y) - (float)Math.floor(spr.drawPointY);
		canvas.drawBitmap(spr.img, x, y, null);
	}

	public void drawSprite_o(int x, int y, int spr_n) {
		drawSprite_o((float) x, (float) y, spr_n);
	}

	public int getRealX(int x) {
		return x + rcFieldCore.x;
	}

	public int getRealY(int y) {
		return y + rcFieldCore.y;
	}

	public float getRealX(float x) {
		return x + rcFieldCore.x;
	}

	public float getRealY(float y) {
		return y + rcFieldCore.y;
	}

	/**
	 * Left empty so the back key does not close the activity; onKeyDown routes it to processInput.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * The field at bitmap (181,139) to (663,709) is scaled uniformly and centered in the view. The
	 * rest of the 840x840 bitmap shows around it when the view's shape differs.
	 */
	private void initDrawParameters(int width, int height) {
		RectF rc_src = new RectF(181,139, 663, 709);
		canvasMatrix.setRectToRect(rc_src, new RectF(0,0, width, height), Matrix.ScaleToFit.CENTER);
		canvasMatrix.invert(invCanvasMatrix);
		imgCanvas.setImageMatrix(canvasMatrix);


		rcScreenInBgndF.set(0,0,width,height);
		// rcScreenInBgnd is the part of the bitmap visible in the view, clamped to the bitmap and
		// rounded outward with one extra pixel on the left and top.
		invCanvasMatrix.mapRect(rcScreenInBgndF);
		rcScreenInBgndF.left = Math.max(0, rcScreenInBgndF.left);
		rcScreenInBgndF.top = Math.max(0, rcScreenInBgndF.top);
		rcScreenInBgndF.right = Math.min(840, rcScreenInBgndF.right);
		rcScreenInBgndF.bottom = Math.min(840, rcScreenInBgndF.bottom);
		rcScreenInBgnd.set(Math.max(0, (int) Math.floor(rcScreenInBgndF.left)-1),
						Math.max(0, (int) Math.floor(rcScreenInBgndF.top)-1),
						(int) Math.ceil(rcScreenInBgndF.right),
						(int) Math.ceil(rcScreenInBgndF.bottom));
		rcFieldCore.set(181,139, 482, 570);

		drawScreen();
	}

	public void makeTouchFeedback() {
		imgCanvas.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
	}

	/**
	 * Draws each in-game seat's score, highest first, by repeatedly picking the best score not yet
	 * used. Equal scores share a place and color: 50, 30, 50 give the two 50s place 0 and the 30
	 * place 1.
	 */
	public void showAllScores() {
		int scores[] = new int[NUM_PLAYERS];
		int i = NUM_PLAYERS;
		while (--i >= 0)
			scores[i] = players[i].score;

		i = NUM_PLAYERS;
		int last_pts = -1;
		int place = -1;
		while (--i >= 0) {
			int best_player = -1;
			int best_score = -1;
			int j = NUM_PLAYERS;
			while (--j >= 0) {
				if (!players[j].inGame)
					continue;

				int k = scores[j];
				if (best_score < k) {
					best_score = k;
					best_player = j;
				}
			}
			if (best_player == -1)
				return;

			int score = players[best_player].score;
			if (last_pts != score)
				place++;
			final String txt = String.valueOf(score);
			final Point pt_o = playerInfo[best_player].count_pts_o;
			drawRectText_o(txt, pt_o.x, pt_o.y,
					score_colors[place], true, true);
			last_pts = players[best_player].score;

			// Marks this seat as used; the next pass needs a score above -1.
			scores[best_player] = -1;
		}
	}

	/**
	 * Loads every sprite and scenery frame from the assets. Rotated copies reuse the image of an
	 * entry loaded earlier in the same pass, so those entries must come after their source.
	 */
	private void openSprites() {
		Matrix mat = new Matrix();
		mat.postRotate(180);

		for (int i = 0; i < sprites.length; ++i) {
			Sprite spr = sprites[i];
			if (spr.imgName.charAt(0) == '*') {
				// "*n": copy of the sprite n positions back, rotated by 180 degrees
				final int ofs = Integer.parseInt(spr.imgName.substring(1));
				Sprite src_sprite = sprites[i-ofs];
				spr.img = Bitmap.createBitmap(src_sprite.img, 0,0, src_sprite.size.x, src_sprite.size.y, mat, false);
				spr.size = src_sprite.size;
				// The hotspot is mirrored for the 180-degree turn: a source hotspot of (sx, 0)
				// becomes (-1, sy - 1).
				spr.drawPointX = spr.size.x - 1 - src_sprite.drawPointX;
				spr.drawPointY = spr.size.y - 1 - src_sprite.drawPointY;
				continue;
			}
			spr.img = openAssetImage("res/"+spr.imgName+".png");
			final int sx = spr.img.getWidth(), sy = spr.img.getHeight();
			spr.size = new Point(sx, sy);
			// Percent hotspot to pixels: 50 on a 90-pixel-wide image gives 45.
			spr.drawPointX = (float)sx * spr.hotspotPercentX/100;
			spr.drawPointY = (float)sy * spr.hotspotPercentY/100;
		}

		for (int i = 0; i < animSprites.length; ++i) {
			AnimSprite spr = animSprites[i];
			spr.img = openAssetImage("anims/"+spr.imgName+".png");
		}
	}

	/**
	 * Replaces any previous player and loads track currMusicIndex without looping, so timerTick
	 * can pick the next track when it ends. Load errors are printed.
	 */
	private void loadMusic() {
		if (mus != null)
			mus.release();

		mus = new MusicPlayer();
		mus.setLoop(false);
		setMusicVolume();
		try {
			InputStream inputStream = openAssetStream("music/" + currMusicIndex + ".mod");
			try {
				mus.load(inputStream);
			} finally {
				inputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null if the asset cannot be opened.
	 */
	public Bitmap openAssetImage(String fname) {
		Bitmap img = null;
		try {
			InputStream is = openAssetStream(fname);
			img = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return img;
	}

	private InputStream openAssetStream(String fname) throws IOException {
		return getAssets().open(fname);
	}

	public void startMusic() {
		if (mus != null)
			mus.play();
	}

	public String getVersionName() {
		try {
		    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		    return pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		    // Returns an empty string when the package is not found.
		    return "";
		}
	}

	public void stopMusic() {
		if (mus != null)
			mus.pause();
	}

	public void setMusicVolume() {
		// A muted or zero volume leaves the player's volume unchanged.
		if (mus != null && config.musicVol > 0)
			mus.setVolume(volTab[config.musicVol]);
	}

	/**
	 * Draws the face overlays of the three computer players from their eye and mouth states.
	 * Blinking and talking switch every 100 ms based on the countdown.
	 */
	private void drawEmotions() {
		for (int i = 3; --i >= 0; ) {
			AiPlayer pl = aiPlayers[i];
			if (pl.eyesCountdown != 0) {
				int spr_n;
				switch (pl.eyes) {
					case 1: spr_n = SPR_EYES_FEAR_1+i; break;
					case 2: spr_n = SPR_EYES_SQUINT_1+i; break;
					case 3: spr_n = SPR_EYES_SQUINT_4; break;
					case 4: spr_n = SPR_EYES_CLOSE_1+i; break;
					case 5:		// blinking
						spr_n = pl.eyesCountdown % 200 < 100 ? SPR_EMPTY_ANIM : SPR_EYES_CLOSE_1+i;
						break;
					default: spr_n = SPR_EMPTY_ANIM; break;
				}
				if (spr_n != SPR_EMPTY_ANIM)
					drawAnimSprite(spr_n);
			}
			if (pl.mouthCountdown != 0) {
				int spr_n;
				switch (pl.mouth) {
					case 1: spr_n = SPR_MOUTH_SMILE_1+i; break;
					case 2: spr_n = SPR_MOUTH_TONGUE; break;
					case 3: spr_n = SPR_MOUTH_ANGER_1+i; break;
					case 4:		// talking
						spr_n = pl.mouthCountdown % 200 < 100 ? SPR_MOUTH_TALK_1+i : SPR_EMPTY_ANIM;
						break;
					default: spr_n = SPR_EMPTY_ANIM; break;
				}
				if (spr_n != SPR_EMPTY_ANIM)
					drawAnimSprite(spr_n);
			}
		}
	}

	/**
	 * Counts down each computer player's eye and mouth timers, clearing a state when its timer
	 * runs out. A face with no state waits a random 2 to 5 s and then may start a blink, squint or
	 * closed eyes. Returns true when anything changed, so the screen is redrawn.
	 */
	private boolean tickEmotions(int elapsed) {
		// decide random scenes
		boolean ret_code = false;
		int ai_pl = 3;
		while (--ai_pl >= 0) {
			AiPlayer plr = aiPlayers[ai_pl];
			if (plr.eyesCountdown != 0) {
				plr.eyesCountdown -= elapsed;
				if (plr.eyesCountdown <= 0) {
					plr.eyes = 0;
					ret_code = true;
				}
			}

			if (plr.mouthCountdown != 0) {
				plr.mouthCountdown -= elapsed;
				if (plr.mouthCountdown <= 0) {
					plr.mouth = 0;
					ret_code = true;
				}
			}

			if (plr.eyes != 0 || plr.mouth != 0)
				plr.idleCountdown = 0;
			else if (plr.idleCountdown == 0)
				plr.idleCountdown = 2000+rndGen.nextInt(3000);
			else {
				plr.idleCountdown -= elapsed;
				if (plr.idleCountdown <= 0) {
					plr.idleCountdown = 0;
					// Rolls of 0 and 4 to 6 start nothing. Only index 1 can use the second squint.
					switch (rndGen.nextInt(7)) {
						case 1: plr.eyesBlink(1 + rndGen.nextInt(2)); break;
						case 2: if (ai_pl == 1 && rndGen.nextBoolean())
									plr.eyesSquint2(600 + rndGen.nextInt(600));
								else
									plr.eyesSquint(600 + rndGen.nextInt(600));
								break;
						case 3: plr.eyesClose(rndGen.nextInt(200)+100);
					}
					ret_code = true;
				}
			}
		}
		return ret_code;
	}

	/**
	 * Jack 20, queen 3, king 4, ace 11. Number cards 2 to 10 score their face value.
	 */
	static public int getCardPoints(byte card) {
		int col = card & 31;
		switch (col) {
			case CRD_JACK: return 20;
			case CRD_QUEEN: col = 3; break;
			case CRD_KING: col = 4; break;
			case CRD_ACE: col = 11; break;
		}
		return col;
	}

	/**
	 * A mode whose id is 1 is not saved and the old file is kept. A failed write deletes the file,
	 * so no partial save is loaded later.
	 */
	private void saveGame() {
		if (mode != null && mode.id() == 1)
			return;
		File cfgFile = getFileStreamPath("SaveGame.bin");
		OutputStream os = null;
		try {
			os = new FileOutputStream(cfgFile);
			saveGame(os);
		} catch (IOException e) {
			cfgFile.delete();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	// returns the saved music position
	private int loadGame() throws IOException {
		// Throws if the file is missing, and onCreate then opens the main menu.
		InputStream is = new FileInputStream(getFileStreamPath("SaveGame.bin"));
		try {
			return loadGame(is);
		} finally {
			try {
				is.close();
			} catch (IOException ignored) {
			}
		}
	}

	public void clearSaveGame() {
		File cfgFile = getFileStreamPath("SaveGame.bin");
		cfgFile.delete();
	}

	/**
	 * Writes the version, then the mode chain from root to current mode, a -1 byte, the globals,
	 * both piles, and the hands of the seats in the game.
	 */
	private void saveGame(OutputStream os) throws IOException {
		DataOutput dout = new DataOutputStream(os);

		dout.writeInt(SAVEGAME_VERSION);

		// write modes reversed
		List<MauMode>modeHierarchy = new ArrayList<MauMode>(32);

		// A chain of only menu-like modes writes just the version. loadGame then reaches the end
		// of file with no mode and throws, and the game starts at the main menu.
		boolean only_menus = true;
		MauMode m = mode;
		while (m != null) {
			final byte id = m.id();
			switch (id) {
				case MODE_MENU:
				case MODE_STARS:
				case MODE_GIFT:
				case MODE_CONFIRM_EXIT:
					break;

				default:
					only_menus = false;
					break;
			}
			modeHierarchy.add(m);
			m = m.getParent();
		}
		// nothing but menu-like modes on the stack: write just the version
		if (only_menus)
			return;

		// The list goes from the current mode to the root, so it is written backwards to put the
		// root first.
		int num_modes = modeHierarchy.size();
		while (--num_modes >= 0)
			modeHierarchy.get(num_modes).saveGame(dout);
		dout.writeByte(-1);

		dout.writeInt(playerOnMove);
		dout.writeInt(playDirection);
		dout.writeInt(currDealer);
		dout.writeInt(topCardColor);
		dout.writeInt(numDrawCards);

		dout.writeByte(config.playersInGame);
		dout.writeInt(currMusicIndex);
		// The current track position is stored so onCreate can resume the music there.
		dout.writeInt(mus != null ? mus.getPosition() : 0);

		basePile.saveGame(dout);
		discardPile.saveGame(dout);
		for (int i = 0; i < NUM_PLAYERS; ++i) {
			Player pl = players[i];
			if (config.isPlayerInGame(i)) pl.saveGame(dout);
		}
	}

	/**
	 * Rebuilds each saved mode in order, stacking each on the previous one so the last becomes the
	 * current mode. The -1 record restores the globals, piles and hands. The end of the file ends
	 * the loop and returns the saved music position.
	 */
	private int loadGame(InputStream is) throws IOException {
		DataInput din = new DataInputStream(is);

		int version = din.readInt();
		if (version != SAVEGAME_VERSION) throw new IOException("Invalid version: " + version);

		mode = null;
		int mus_pos = 0;
		for (;;) {
			final byte mode_id;
			try {
				mode_id = din.readByte();
			} catch (EOFException e) {
				// A file with no modes counts as no save.
				if (mode == null)
					throw new IOException();
				return mus_pos;
			}
			if (mode_id == -1) {
				playerOnMove = din.readInt();
				playDirection = din.readInt();
				currDealer = din.readInt();
				topCardColor =din.readInt();
				numDrawCards = din.readInt();
				config.playersInGame = din.readByte();
				// The track index is capped at 4, the highest track timerTick picks.
				currMusicIndex = Math.min(din.readInt(), 4);
				mus_pos = din.readInt();

				basePile.loadGame(din);
				discardPile.loadGame(din);
				for (int i = 0; i < NUM_PLAYERS; ++i) {
					Player pl = players[i];
					if (config.isPlayerInGame(i))
						pl.loadGame(din);
					else
						pl.inGame = false;
				}
				continue;
			}
			MauMode md;
			switch (mode_id) {
				// Modes are built with placeholder arguments; md.loadGame then reads their real
				// state.
				case MODE_MENU: md = new ModeMenu(this, din.readInt(), false); break;
				case MODE_SHUFFLE: md = new ModeShuffle(this); break;
				case MODE_RESHUFFLE: md = new ModeReshuffle(this, null); break;
				case MODE_DEAL: md = new ModeDeal(this, 0); break;
				case MODE_PLAYER_OVERTRUMP:
				case MODE_PLAYER_MOVE: md = new ModePlayerMove(this, mode_id); break;
				case MODE_PLAYER_HALFWAY: md = new ModePlayerHalfway(this, (byte) 0); break;
				case MODE_AI_MOVE: md = new ModeAiMove(this); break;
				case MODE_AI_HALFWAY: md = new ModeAiHalfway(this, (byte) 0); break;
				case MODE_CARDFLY_BASE_TO_HALF: md = new ModeCardFlyBaseToHalf(this); break;
				case MODE_CARDFLY_TO_DISCARD: md = new ModeCardFlyToDiscard(this, false); break;
				case MODE_CARDFLY_TO_PLAYER: md = new ModeCardFlyToPlayer(this); break;
				case MODE_CARDFLY_PENAULTY: md = new ModeCardFlyPenaulty(this, 0); break;
				case MODE_EFFECT: md = new ModeEffect(this, 0, 0, 0, 29, 0); break;
				case MODE_COLORCALL_PLAYER: md = new ModeColorCallPlayer(this); break;
				case MODE_COLORCALL_AI: md = new ModeColorCallAI(this, 0); break;
				case MODE_MAU_YELL: md = new ModeMauYell(this, 0); break;
				case MODE_COUNT_POINTS: md = new ModeCountPoints(this, 0); break;
				case MODE_PLR_OVERTRUMP_DECIDE: md = new ModePlrOvertrumpDecide(this); break;
				case MODE_AI_OVERTRUMP_DECIDE: md = new ModeAiOvertrumpDecide(this); break;
				default: throw new IOException("Invalid mode: " + mode_id);
			}
			md.loadGame(din);
			if (mode != null) md.setStackedMode(mode);
			mode = md;
		}
	}

	public void playSound(int snd_index) {
		playSound(snd_index, 10);
	}

	public void playDealSound() {
		playSound(SND_DEAL_FIRST + rndGen.nextInt(4));
	}

	/**
	 * vol is 0 to 10 relative to the sound setting: level 10 at vol 4 plays at 0.4. A sound
	 * setting of 0 plays nothing.
	 */
	public void playSound(int snd_index, int vol) {
		if (config.soundsVol == 0) return;
		final float realVol = volTab[config.soundsVol]*vol/10;
		sndPool.play(soundIds[snd_index], realVol, realVol, 0, 0, 1);
	}

	/**
	 * Sets up the view, the bitmap and its canvas, settings, sprites, sounds and music, then
	 * resumes a saved game or opens the main menu. Settings must load before the music so its
	 * volume is known.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// TV devices get no on-screen menu button.
		isTv = getPackageManager().hasSystemFeature("android.hardware.type.television");

		imgCanvas = (CanvasView) findViewById(R.id.canvas);
		imgCanvas.app = this;

		background = openAssetImage("background.png");
		// The whole game is drawn into this fixed 840x840 bitmap, and the view scales it with its
		// matrix.
		Bitmap bmp = Bitmap.createBitmap(840, 840, Bitmap.Config.ARGB_8888);
		imgCanvas.setImageBitmap(bmp);
		imgCanvas.setScaleType(ImageView.ScaleType.MATRIX);

		canvas = new Canvas(bmp);
		imgCanvas.setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LOW_PROFILE
		);

		config.load(this);
		stats.load(this);
		openSprites();
		// The button is made after the sprites load because its size comes from the button sprite.
		menuButton = new OurButton(R.string.menu);

		AudioAttributes attrs =
				new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_GAME)
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.setLegacyStreamType(AudioManager.STREAM_MUSIC)
						.build();
		// At most two sounds play at once.
		sndPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(attrs).build();

		try {
			AssetManager as = getAssets();
			for (int i = 0; i < 29; ++i) {
				AssetFileDescriptor fd = as.openFd("snd/snd" + i + ".wav");
				soundIds[i] = sndPool.load(fd, 1);
				fd.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		int mus_pos = 0;
		try {
			// Any error reading the save, including a missing file or a wrong version, opens the
			// main menu instead.
			mus_pos = loadGame();
		} catch (IOException e) {
			initMainMenu(true);
		}
		loadMusic();
		if (mus != null)
			mus.setPosition(mus_pos);
		if (config.musicVol > 0)
			startMusic();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sndPool.release();
		if (mus != null)
			mus.release();
	}

	/**
	 * The menu button gets the event first, and a completed press becomes a MENU key. Back or menu
	 * opens the main menu from any mode except the menu itself, stars, gift and confirm exit. When
	 * the mode handles the event, the screen is redrawn; if that left no mode, the activity
	 * closes.
	 */
	private void processInput(UserInput ui) {
		if (menuButton.drawn) {
			int ret = menuButton.processMouse(ui);
			if ((ret & OurButton.REDRAW) != 0)
				drawScreen();
			if ((ret & OurButton.PUSHED) != 0)
				ui.key = KeyEvent.KEYCODE_MENU;
		}

		if (mode != null) {
			if (ui.key == KeyEvent.KEYCODE_BACK || ui.key == KeyEvent.KEYCODE_MENU ) {
				byte id = mode.id();
				if (id != MODE_MENU) {
					switch (id) {
						// these modes can't be left to the menu
						case MODE_STARS:
						case MODE_GIFT:
						case MODE_CONFIRM_EXIT: break;
						default:
							initMainMenu(false);
							playSound(SND_PROGRESS);
							return;
					}
				}
			}
			if (mode.processInput(ui)) {
				drawScreen();
				if (mode == null)
					finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Clears the touch fields so a key event does not repeat the last touch flags.
		uiTmp.clear();
		uiTmp.key = event.getKeyCode();
		processInput(uiTmp);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Sound, music and the frame timer stop while the activity is hidden and restart in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		sndPool.autoPause();
		if (mus != null)
			mus.pause();
		stopTimer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sndPool.autoResume();
		if (mus != null && config.musicVol > 0)
			mus.play();
		startTimer();
	}

	@Override
	protected void onStop() {
		// The game is saved each time the activity stops.
		super.onStop();
		saveGame();
	}

	/**
	 * Moves play to the next in-game seat and, if new_turn is set, starts that seat's move mode. A
	 * computer seat moves faster with fewer cards: its countdown is halved at 3 cards, cut to a
	 * third at 2 and to a quarter at 1.
	 */
	public void switchNextPlayer(boolean new_turn) {
		playerOnMove = getNextPlayer();
		if (new_turn) {
			MauMode md;
			if (playerOnMove == MAU_PLAYER) {
				md = new ModePlayerMove(this, MODE_PLAYER_MOVE);
			} else {
				ModeAiMove ami = new ModeAiMove(this);
				// AI moves faster when it has few cards left
				switch (players[playerOnMove].numCards()) {
					case 3:
						ami.countdown /= 2;
						break;
					case 2:
						ami.countdown /= 3;
						break;
					case 1:
						ami.countdown /= 4;
						break;
				}
				md = ami;
			}
			mode = md;
		}
	}

	/**
	 * Fills cont with two full decks in random order. Each card takes a random slot from 0 to 103,
	 * moving to the next free slot when that one is taken.
	 */
	private void initShuffledPile(CardContainer cont) {
		cont.Clear();
		boolean[] used = new boolean[104];
		for (int i = 0; i < 104; ++i) {
			int index = rndGen.nextInt(104);
			while (used[index])
				if (++index == 104)
					index = 0;
			used[index] = true;

			// Slot 75 gives deck number 23, color 1 and number 10 + 2 = 12, a queen. Numbers run
			// from 2 to 14, so the back value 15 never appears.
			int deck_number = index%52;
			byte color = (byte) (deck_number/13);
			int no = deck_number%13;
			if (no < 9)
				no = 2+no;
			else
				no += 2;
			cont.add((byte) ((color<<5)|no));
		}
	}

	/**
	 * Steps by playDirection from the seat on move, wrapping in both directions and skipping seats
	 * not in the game. At least one seat must be in the game for the loop to end.
	 */
	public int getNextPlayer() {
		int plr = playerOnMove;
		do {
			if ((plr += playDirection) == NUM_PLAYERS)
				plr = 0;
			else
			if (plr < 0)
				plr += NUM_PLAYERS;
		} while (!players[plr].inGame);
		return plr;
	}

	/**
	 * Seat 0 is the human player. Seats 1 to 3 get new AiPlayer objects that are also stored in
	 * aiPlayers at index seat - 1.
	 */
	public Main() {
		players[MAU_PLAYER] = humanPlayer;
		for (int i = 1; i < NUM_PLAYERS; ++i) {
			AiPlayer aiPlayer = new AiPlayer();
			players[i] = aiPlayer;
			aiPlayers[i-1] = aiPlayer;
		}
	}
}
