/*
 * Calls Main's rule methods directly on hands and tops set by hand: whether a card may be played,
 * which card and colour an opponent picks, card points, and the next seat. The discard top and the
 * called colour are set apart through top(), so a colour called with a jack can differ from the
 * card shown.
 */
package com.elnerel.MauMau3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the game rests on, as Main applies them. */
public class RulesTest extends GameTest {
	/**
	 * Colour codes and the jack's number, for card().
	 */
	static final int RED = 0, GREEN = 1, BLUE = 2, YELLOW = 3, JACK = 11;

	void top(int card, int color) {
		hand(main.discardPile, card);
		main.topCardColor = color;
	}

	@Test
	public void canPlayCardMatchesColourOrNumberAndJacks() {
		start();
		top(card(RED, 9), RED);
		// On red 9, any red and any 9 may be played, green 10 may not, and a jack always may.
		assertTrue(main.canPlayCard((byte) card(RED, 2)));
		assertTrue(main.canPlayCard((byte) card(YELLOW, 9)));
		assertFalse(main.canPlayCard((byte) card(GREEN, 10)));
		assertTrue(main.canPlayCard((byte) card(GREEN, JACK)));
		// Red jack with blue called: blue cards fit, red ones do not, and a jack may not go on a
		// jack.
		top(card(RED, JACK), BLUE);
		assertFalse("no jack on a jack", main.canPlayCard((byte) card(BLUE, JACK)));
		assertTrue("the called colour", main.canPlayCard((byte) card(BLUE, 5)));
		assertFalse("not the jack's own colour", main.canPlayCard((byte) card(RED, 5)));
	}

	@Test
	public void aiGetMovePlaysTheMostPointsAndKeepsJacksForLast() {
		start();
		top(card(RED, 9), RED);
		hand(main.players[1], card(RED, 2), card(RED, 14), card(GREEN, JACK), card(YELLOW, 9), card(BLUE, 14));
		// Returns a hand index. The red ace (11 points) beats the red 2 and the yellow 9, and the
		// jack stays in hand while another card fits.
		assertEquals(1, main.aiGetMove(1));
		hand(main.players[1], card(GREEN, JACK), card(BLUE, 3));
		// With only the jack fitting, he plays it at index 0.
		assertEquals(0, main.aiGetMove(1));
		hand(main.players[1], card(BLUE, 3), card(GREEN, 3));
		// -1 means nothing fits.
		assertEquals(-1, main.aiGetMove(1));
	}

	@Test
	public void aiCallColorTakesTheColourHeldMostWithoutJacks() {
		start();
		hand(main.players[2], card(RED, JACK), card(RED, JACK), card(YELLOW, 4), card(GREEN, 2), card(YELLOW, 8));
		// Yellow wins with 2 cards. The red jacks do not count towards red.
		assertEquals(YELLOW, main.aiCallColor(2));
		hand(main.players[2], card(BLUE, 4), card(GREEN, 2));
		assertEquals("a tie goes to the lower colour", GREEN, main.aiCallColor(2));
		hand(main.players[2], card(BLUE, JACK));
		// A hand of only a jack counts no colour and falls to colour 0.
		assertEquals(RED, main.aiCallColor(2));
	}

	@Test
	public void getCardPointsCountsFaceValuesAndPictures() {
		// Jack 20, queen 3, king 4, ace 11; other cards count their number.
		assertEquals(20, Main.getCardPoints((byte) card(BLUE, JACK)));
		assertEquals(3, Main.getCardPoints((byte) card(BLUE, 12)));
		assertEquals(4, Main.getCardPoints((byte) card(GREEN, 13)));
		assertEquals(11, Main.getCardPoints((byte) card(YELLOW, 14)));
		assertEquals(7, Main.getCardPoints((byte) card(RED, 7)));
	}

	@Test
	public void getNextPlayerSkipsEmptySeatsInEitherDirection() {
		start();
		main.players[0].inGame = main.players[1].inGame = main.players[3].inGame = true;
		main.players[2].inGame = false;
		main.playerOnMove = 1;
		main.playDirection = 1;
		// Seat 2 is out, so from 1 going forward comes 3, and from 3 play wraps to 0.
		assertEquals(3, main.getNextPlayer());
		main.playerOnMove = 3;
		assertEquals(0, main.getNextPlayer());
		main.playDirection = -1;
		// Going backward, 3 skips seat 2 to reach 1, and from 0 play wraps back to 3.
		assertEquals(1, main.getNextPlayer());
		main.playerOnMove = 0;
		assertEquals(3, main.getNextPlayer());
	}
}
