/*
 * Runs the end-of-round scoring screen as a timed state machine driven by phase. Phase 0 shows the
 * round-over message and the winner's bubble. Phase 1 goes through the other in-game players one
 * card at a time and adds points. Phase 2 shows the round reward and waits for a click, and phase
 * 3 shows the game reward and waits for a click to return to the main menu. tick moves between
 * phases when countdown runs out, processInput acts only in phases 2 and 3, and draw reads the
 * same counters to show progress. In gameType 0 the round winner collects every counted hand's
 * points; in gameType 1 each card's points go to its holder.
 */
package com.elnerel.MauMau3.mode;

import android.graphics.Point;
import android.view.KeyEvent;

import com.elnerel.MauMau3.Main;
import com.elnerel.MauMau3.R;
import com.elnerel.MauMau3.player.AiPlayer;
import com.elnerel.MauMau3.player.CardContainer;
import com.elnerel.MauMau3.player.Player;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ModeCountPoints extends MauMode {

	/**
	 * Current step: 0 intro, 1 counting, 2 round over, 3 game over; getRewardPos and draw also
	 * branch on it.
	 */
	private byte phase = 0;
	private int winner_index;
	/**
	 * Player whose hand is being counted; it starts at the winner so the first step advances to
	 * the next in-game player and adds nothing.
	 */
	private int counted_index;
	/**
	 * Cards of counted_index still to count; 0 means the hand is finished or has not been started.
	 */
	private int card_index;
	/**
	 * The intro lasts 2000 ms; later steps reload this with 200, 1500 or 800.
	 */
	private int countdown = 2000;
	private final Main.TextMessage txt_msg;
	private Main.StarsSet stars;
	/**
	 * Sprite the stars were built for, or -1 when there are none; it is saved so loadGame can
	 * rebuild the stars.
	 */
	private int stars_sprite_indx = -1;
	private final Point tmpPos = new Point();

	public ModeCountPoints(Main app, int winner_index_) {
		super(app, (byte) 19);

		winner_index = winner_index_;
		counted_index = winner_index;
		txt_msg = new Main.TextMessage(app.getString(R.string.round_is_over), 0xffffff, 2000);
	}

	@Override
	public void loadGame(DataInput in) throws IOException {
		super.loadGame(in);
		winner_index = in.readInt();
		counted_index = in.readInt();
		card_index = in.readInt();
		countdown = in.readInt();
		phase = in.readByte();
		// phase and winner_index are already read at this point, which initStars needs because
		// getRewardPos places the stars by them.
		if ((stars_sprite_indx = in.readInt()) != -1) {
			initStars(stars_sprite_indx);
		}
	}

	@Override
	public void saveGame(DataOutput out) throws IOException {
		super.saveGame(out);
		out.writeInt(winner_index);
		out.writeInt(counted_index);
		out.writeInt(card_index);
		out.writeInt(countdown);
		out.writeByte(phase);
		out.writeInt(stars_sprite_indx);
	}

	@Override
	public boolean processInput(Main.UserInput ks) {
		app.environmentProcessInput(ks);

		// a left click counts as the confirm key
		if ((ks.mouseButtons & Main.UserInput.MOUSE_LEFT_BTN) != 0)
			ks.key = KeyEvent.KEYCODE_DPAD_CENTER;

		switch (phase) {
			case 3:
				if (ks.key == KeyEvent.KEYCODE_DPAD_CENTER) {
					app.playSound(18);
					app.mode = null;
					app.initMainMenu(true);
					return true;
				}
				break;
			case 2: {
				if (ks.key == KeyEvent.KEYCODE_DPAD_CENTER) {
					int num_playing = 0;
					// Players at or above playLimit leave the game; the rest are counted.
					for (int i = Main.NUM_PLAYERS; --i >= 0; ) {
						final Player player = app.players[i];
						if (!player.inGame)
							continue;
						if (player.score >= app.config.playLimit)
							player.inGame = false;
						else
							++num_playing;
					}

					// With fewer than two players left, the whole game ends.
					if (num_playing >= 2) {
						app.newRound();
						app.playSound(18);
					} else {
						// A win is recorded here only in gameType 1 and only when player 0 won
						// this round.
						if (winner_index == 0 && app.config.gameType == 1) {
							++app.stats.won;
							app.stats.save(app);
						}
						gameOver();
						initStars(Main.SPR_GAME);
					}

					return true;
				}
				break;
			}
		}

		return false;
	}

	private void gameOver() {
		app.playSound(26);
		phase = 3;
	}

	@Override
	public boolean tick(int millisec) {
		int ai_num;
		int plr_index;
		Player plr;

		if (stars != null)
			stars.tick(millisec);

		// Faces for players 1 and up live at aiPlayers[index - 1]; the round winner smiles and the
		// others look angry.
		for (ai_num = 1; ai_num < Main.NUM_PLAYERS; ++ai_num) {
			final AiPlayer ai = app.aiPlayers[ai_num - 1];
			if (!ai.inGame) continue;

			if (winner_index == ai_num)
				ai.mouthSmile(2000);
			else
				ai.mouthAnger(2000);
		}

		// this top card doubles the counted points
		final boolean mau_attack = (app.discardPile.back() & 0x1f) == 11;

		// Each expiry performs one step, so steps are spaced by whatever countdown the previous
		// step set.
		if ((countdown -= millisec) <= 0) {
			switch (phase) {
				case 3:
				case 2:
					// Phases 2 and 3 just cycle every 800 ms to drive the flashing in draw and an
					// occasional winner blink, about once in 20 cycles.
					countdown = 800;
					if (winner_index != 0 && (Main.rndGen.nextInt(20) == 0))
						app.aiPlayers[winner_index - 1].eyesBlink(1);
					break;
				default:
					// card_index 0 means the current hand is done: in gameType 0 its total goes to
					// the winner, then counting moves to the next player.
					if (card_index == 0) {
						if (counted_index != winner_index && app.config.gameType == 0) {
							final CardContainer from = app.players[counted_index];
							int num_pts = 0;
							// Example: cards worth 10 and 3 give 13, or 26 with the doubling top
							// card.
							for (int i = from.numCards(); --i >= 0; )
								num_pts += Main.getCardPoints(from.get(i));

							if (mau_attack)
								num_pts *= 2;

							app.players[winner_index].score += num_pts;
						}

						// Steps round the table, wrapping to 0 and skipping players who are out of
						// the game.
						do {
							if (++counted_index == Main.NUM_PLAYERS) counted_index = 0;
							plr = app.players[counted_index];
						} while (!plr.inGame);

						// Back at the winner means every other hand is counted; the loop below
						// leaves plr_index at -1 only if nobody reached playLimit.
						if (counted_index == winner_index) {
							for (plr_index = Main.NUM_PLAYERS; --plr_index >= 0; ) {
								if (app.players[plr_index].score >= app.config.playLimit)
									break;
							}

							if (plr_index != -1) {
								plr = app.players[0];
								// In gameType 0, reaching the limit ends the game at once,
								// recording a win or loss if player 0 is still in. In gameType 1 a
								// loss is recorded if player 0 passed the limit, and phase 2 lets
								// processInput drop players.
								if (app.config.gameType == 0) {
									if (plr.inGame) {
										if (winner_index == 0)
											++app.stats.won;
										else
											++app.stats.lost;

										app.stats.save(app);
									}

									gameOver();
									initStars(Main.SPR_GAME);
								} else if (app.config.gameType == 1) {
									if (plr.inGame && plr.score >= app.config.playLimit) {
										++app.stats.lost;
										app.stats.save(app);
									}
									phase = 2;
								}
							} else
								phase = 2;
						} else {
							// The next hand is counted from its last card, one card every 200 ms.
							phase = 1;
							countdown = 200;
							card_index = plr.numCards();
						}
					} else {
						// One card is counted per step; after the last one the pause is 1500 ms
						// before the hand's total is applied.
						if (winner_index != 0 && Main.rndGen.nextInt(4) == 0)
							app.aiPlayers[winner_index - 1].eyesBlink(1);
						countdown = 200;
						if (--card_index == 0)
							countdown = 1500;

						// In gameType 1 each card's points go straight to the hand's owner,
						// doubled per card when the top card calls for it.
						if (app.config.gameType == 1) {
							final Player from = app.players[counted_index];
							int card_pts = Main.getCardPoints(from.get(card_index));
							if (mau_attack)
								card_pts *= 2;
							from.score += card_pts;
						}

						// A different sound marks the last card of the hand.
						app.playSound(card_index != 0 ? 16 : 17);
					}
					break;
			}
		}

		txt_msg.tick(millisec);

		return true;
	}

	private void drawRoundInfo() {
		String txt = null;
		int txt_clr = 0xffffffff;
		switch (phase) {
			case 1:
				txt = app.getString(R.string.playing_to_points, app.config.playLimit);
				txt_clr = 0xffc0c0c0;
				break;
			case 3:
				if (winner_index == 0)
					txt = app.getString(R.string.you_are_the_winner);
				else
					txt = app.getString(R.string.the_winner_is, app.getString(
							winner_index == 1 ? R.string.man :
									winner_index == 2 ? R.string.lady : R.string.boy));
				break;
		}

		if (txt != null)
			app.drawRectText_o(txt, 14, 510, txt_clr, true, false);
	}

	/**
	 * The reward sits at the winner's game-reward position once phase is 3, otherwise at the
	 * round-reward position.
	 */
	private Point getRewardPos() {
		final Main.PlayerInfo pi = Main.playerInfo[winner_index];
		return phase == 3 ? pi.reward_game_o : pi.reward_round_o;
	}

	private void drawReward() {
		final int reward_spr = phase == 3 ? Main.SPR_GAME : Main.SPR_ROUND;
		final Point pos = getRewardPos();
		app.drawSprite_o(pos.x, pos.y, reward_spr);
		if (stars != null)
			stars.draw();
	}

	@Override
	public void draw() {
		app.drawBackground();

		final int top_card = app.discardPile.back() & 0x1f;
		final boolean mau_attack = (top_card == 11);

		switch (phase) {
			case 0:
				app.drawAllCards(false);

				// The bubble shows only during the first 1000 ms of the 2000 ms intro.
				if (countdown > 1000) {
					final Point pos = tmpPos;
					final boolean mirror = Main.getAIMouthPos_o(winner_index, pos);
					// shake the bubble a little
					if ((countdown & 128) != 0)
						pos.x += 2;
					// Bit 128 flips every 128 ms, and the +64 shift makes the vertical jolt trail
					// the horizontal one, so the bubble cycles through four offsets.
					if (((countdown + 64) & 128) != 0)
						pos.y += 2;
					app.drawBubble(pos.x, pos.y, Main.SPR_MAU, mirror);
				}
				txt_msg.draw(app);
				break;
			case 1:
				app.drawContainer(app.humanPlayer, -1);
				app.drawAllAICards();
				app.drawCursor(counted_index);
				Player plr;
				drawReward();
				if (mau_attack) {
					app.drawSprite_o(241, 305, Main.SPR_X2);
				}
				switch (app.config.gameType) {
					case 0: {
						final CardContainer from = app.players[counted_index];
						int num_pts = 0;

						// Cards from card_index to the end are the ones already counted, so "+ n"
						// grows as counting goes on; the winner's figure previews its score once
						// this hand is applied.
						for (int i = card_index; i < from.numCards(); ++i)
							num_pts += Main.getCardPoints(from.get(i));

						String txt = "+ " + num_pts;
						Point pos = Main.playerInfo[counted_index].count_pts_o;
						app.drawRectText_o(txt, pos.x, pos.y, 0xff0000, true, true);

						if (mau_attack)
							num_pts *= 2;

						num_pts += app.players[winner_index].score;
						txt = String.valueOf(num_pts);
						pos = Main.playerInfo[winner_index].count_pts_o;
						app.drawRectText_o(txt, pos.x, pos.y, 0xffffff, true, true);
						break;
					}

					case 1: {
						// Scores are shown from the winner round to counted_index, so each player
						// appears when their hand is reached.
						int plr_num = winner_index;
						String txt;

						while (true) {
							plr = app.players[plr_num];
							if (plr.inGame) {
								txt = String.valueOf(plr.score);
								final Point pos = Main.playerInfo[plr_num].count_pts_o;
								app.drawRectText_o(txt, pos.x, pos.y, plr_num == winner_index ? 0xffffff : 0xff0000, true, true);
							}
							if (plr_num == counted_index)
								break;

							do {
								if (++plr_num == Main.NUM_PLAYERS)
									plr_num = 0;
							} while (!app.players[plr_num].inGame);
						}
						break;
					}
				}
				txt_msg.draw(app);
				break;
			case 2:
				drawReward();
				app.showAllScores();
				// countdown cycles over 800 ms here, so the text and cursors are steady above 400
				// and flash off below.
				boolean flash_cursor = countdown > 400;
				app.drawRectText_o(app.getString(R.string.click_to_continue), 241, 369, 0xffffff, flash_cursor, true);
				if (app.config.gameType == 1) {
					for (int i = Main.NUM_PLAYERS; --i >= 0; ) {
						Player pl = app.players[i];
						// Players already at the limit get a flashing cursor; the others keep a
						// steady one.
						if (pl.inGame && (pl.score < app.config.playLimit || flash_cursor))
							app.drawCursor(i);
					}
				}
				break;
			case 3:
				drawReward();
				app.showAllScores();
				app.drawRectText_o(app.getString(R.string.game_over), 241, 376, 0xffffff, countdown > 400, true);
				if (countdown > 400)
					app.drawCursor(winner_index);
				break;
		}

		drawRoundInfo();
	}

	/**
	 * The star count scales with the sprite's area: an 80 by 60 sprite gives 4800 / 800 = 6 stars,
	 * spread over the rectangle the sprite covers once its draw point is subtracted.
	 */
	public void initStars(int reward_sprite) {
		stars_sprite_indx = reward_sprite;
		final Main.Sprite sprite = app.sprites[reward_sprite];
		final Point sz = sprite.size;
		final int num_stars = sz.x * sz.y / 800;
		final Point rwd_pos = getRewardPos();
		final Main.SizedRect pos = new Main.SizedRect(
				rwd_pos.x - (int) sprite.drawPointX,
				rwd_pos.y - (int) sprite.drawPointY,
				sz.x, sz.y);
		stars = app.new StarsSet(num_stars, pos);
	}
}
