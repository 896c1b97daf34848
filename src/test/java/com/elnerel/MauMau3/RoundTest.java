/*
 * Plays a final card into the end of a round and checks the points scoring and the end of the game
 * under both game types. It also checks the win and loss counts, both in main.stats and as read
 * back from storage. Each test sets the game type and a limit of 100, places the hands, plays
 * Centre, then ticks ModeCountPoints through its phase field. Phase 2 waits for a click and phase
 * 3 ends the game.
 */
package com.elnerel.MauMau3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.elnerel.MauMau3.mode.ModeCountPoints;
import com.elnerel.MauMau3.mode.ModeMenu;
import com.elnerel.MauMau3.mode.ModeShuffle;

import org.junit.Test;

/** The end of a round and of a game, in both game types, with the statistics. */
public class RoundTest extends GameTest {
	/**
	 * Colour codes for card().
	 */
	static final int RED = 0, GREEN = 1, BLUE = 2;

	/** You play your last card onto a red 3; the opponent holds his. Runs to "click to continue". */
	void youGoOut(int gameType, int last, int... his) {
		startGame(0b0011);
		// 0 scores in the classic way and 1 in the challenge way, as the tests below show.
		main.config.gameType = (byte) gameType;
		main.config.playLimit = 100;
		hand(main.discardPile, card(RED, 3));
		main.topCardColor = RED;
		hand(main.humanPlayer, last);
		main.humanPlayer.curr_selection = 0;
		hand(main.players[1], his);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Your only card goes on the red 3, which ends the round.
		tickUntil(ModeCountPoints.class, 1000);
		countUntilPhase(2);
	}

	void countUntilPhase(int phase) {
		// Ticks 40 ms at a time for at most 10 s until phase reaches the target, then asserts it
		// did.
		for (int ms = 0; ms < 10000 && (byte) field(mode(), "phase") < phase; ms += 40)
			tick(40);
		assertTrue((byte) field(mode(), "phase") >= phase);
	}

	@Test
	public void classicWinnerCollectsTheOthersHandsAndAClickStartsTheNextRound() {
		youGoOut(0, card(RED, 5), card(BLUE, 4), card(GREEN, 12));
		// The winner collects the others' points: blue 4 is 4 and the green queen is 3, so 7.
		assertEquals(4 + 3, main.players[0].score);
		assertEquals(0, main.players[1].score);
		// A click in phase 2 starts the next round, and all 104 cards return to the base pile.
		tap(420, 420);
		assertTrue(mode() instanceof ModeShuffle);
		assertEquals(0, main.humanPlayer.numCards());
		assertEquals(104, main.basePile.numCards());
	}

	@Test
	public void challengeLoserCollectsHisOwnDoubledAfterAJack() {
		youGoOut(1, card(RED, 11), card(BLUE, 4), card(GREEN, 12));
		assertEquals(0, main.players[0].score);
		// The loser keeps his own points, doubled because you went out on a jack: 2 × 7 = 14.
		assertEquals(2 * (4 + 3), main.players[1].score);
	}

	@Test
	public void classicPlayLimitEndsTheGameCountsAWinAndReturnsToTheStartMenu() {
		// Five jacks at 20 each give exactly the limit of 100, which ends a classic game at once.
		youGoOut(0, card(RED, 5), card(BLUE, 11), card(BLUE, 11), card(GREEN, 11), card(GREEN, 11), card(RED, 11));
		assertEquals(3, (byte) field(mode(), "phase"));
		assertEquals(1, main.stats.won);
		Main.Stats saved = new Main.Stats();
		saved.load(main);
		assertEquals(1, saved.won);
		tap(420, 420);
		// A tap after the game ends goes to the start menu, whose first row is New game.
		assertTrue(mode() instanceof ModeMenu);
		assertEquals(R.string.new_game, ((int[]) field(mode(), "items"))[0]);
	}

	@Test
	public void challengeEndsWhenOnlyOneIsLeftUnderTheLimit() {
		youGoOut(1, card(RED, 5), card(BLUE, 11), card(BLUE, 11), card(GREEN, 11), card(GREEN, 11), card(RED, 11));
		// In the challenge game the loser's 100 is not doubled, since you went out on a red 5.
		assertEquals(100, main.players[1].score);
		assertEquals(0, main.stats.won);
		tap(420, 420);
		// Here the win is counted only when the click moves on to phase 3.
		assertEquals(3, (byte) field(mode(), "phase"));
		assertEquals(1, main.stats.won);
	}

	@Test
	public void challengeCountsALossWhenYouReachTheLimit() {
		startGame(0b0011);
		main.config.gameType = 1;
		main.config.playLimit = 100;
		hand(main.discardPile, card(RED, 3));
		main.topCardColor = RED;
		hand(main.humanPlayer, card(RED, 5), card(BLUE, 11), card(BLUE, 11), card(GREEN, 11), card(GREEN, 11), card(RED, 11));
		main.humanPlayer.curr_selection = 0;
		// His red 9 fits your red 5, so he goes out. Your five jacks give you the 100 and count as
		// a loss.
		hand(main.players[1], card(RED, 9));
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		tickUntil(ModeCountPoints.class, 5000);
		countUntilPhase(2);
		assertEquals(100, main.players[0].score);
		assertEquals(1, main.stats.lost);
	}
}
