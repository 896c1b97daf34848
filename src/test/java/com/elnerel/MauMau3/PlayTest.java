/*
 * Plays through Main's turn logic on small, known positions. Each test starts a game with
 * startGame, replaces the piles and hands with table() or hand(), then presses keys, taps the
 * field and ticks. tickUntil waits for the mode that should come next, and the test checks hands,
 * the discard top, topCardColor, playDirection and playerOnMove. Tapped positions come from
 * Main.PlayersCardsLayout or from fixed field coordinates passed through tapField. Seat 0 is you;
 * most tests use seats 0 and 1, and the 8 and ace tests add seat 2.
 */
package com.elnerel.MauMau3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.elnerel.MauMau3.mode.ModeAiMove;
import com.elnerel.MauMau3.mode.ModeCardFlyToDiscard;
import com.elnerel.MauMau3.mode.ModeAiOvertrumpDecide;
import com.elnerel.MauMau3.mode.ModeColorCallAI;
import com.elnerel.MauMau3.mode.ModeColorCallPlayer;
import com.elnerel.MauMau3.mode.ModeDeal;
import com.elnerel.MauMau3.mode.ModeMauYell;
import com.elnerel.MauMau3.mode.ModePlayerHalfway;
import com.elnerel.MauMau3.mode.ModePlayerMove;
import com.elnerel.MauMau3.mode.ModePlrOvertrumpDecide;
import com.elnerel.MauMau3.mode.ModeReshuffle;
import com.elnerel.MauMau3.mode.ModeShuffle;

import org.junit.Test;

/** A new game, your turn, drawing, the opponents' turns, special cards, reshuffle. */
public class PlayTest extends GameTest {
	/**
	 * Colour codes for card(), which puts the colour in bits 5 and up and the number in the low
	 * bits.
	 */
	static final int RED = 0, GREEN = 1, BLUE = 2, YELLOW = 3;

	/** Sets the discard pile to one card, your hand and the first opponent's hand. */
	void table(int top, int[] yours, int[] his) {
		// Leaves one card on the discard pile and sets topCardColor from it with top >> 5. For
		// example, card(BLUE, 4) is 2 << 5 | 4 = 68, and 68 >> 5 = 2, which is BLUE.
		hand(main.discardPile, top);
		main.topCardColor = top >> 5;
		main.playDirection = 1;
		hand(main.humanPlayer, yours);
		// With selection 0, Centre plays the first card listed for you. Most tests rely on that.
		main.humanPlayer.curr_selection = 0;
		// Only seat 1 is set here. In three-seat games seat 2 keeps its dealt cards unless a test
		// sets them.
		hand(main.players[1], his);
	}

	@Test
	public void newGameShufflesDealsAndStartsTheFirstTurn() {
		Main.rndGen.setSeed(1);
		start();
		// You, seat 1 and seat 3. Seat 2 stays empty, as checked below.
		main.config.playersInGame = 0b1011;
		main.config.numDeal = 5;
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(mode() instanceof ModeShuffle);
		// A second of ticks does not end the shuffle; only the tap moves on to the deal.
		tick(1000);
		assertTrue(mode() instanceof ModeShuffle);
		tap(420, 420);
		assertTrue(mode() instanceof ModeDeal);
		tickUntil(ModeCardFlyToDiscard.class, 6000);
		for (int seat : new int[] {0, 1, 3})
			assertEquals(5, main.players[seat].numCards());
		assertFalse(main.players[2].inGame);
		assertEquals(0, main.players[2].numCards());
		tick(600);
		assertEquals(1, main.discardPile.numCards());
		// 104 cards, minus 3 seats times 5 dealt, minus 1 turned up, leaves 88.
		assertEquals(104 - 15 - 1, main.basePile.numCards());
		assertTrue(mode() instanceof ModePlayerMove || mode() instanceof ModeAiMove);
	}

	@Test
	public void yourTurnRejectsACardThatDoesNotFitAndPlaysOneThatDoes() {
		startGame(0b0011);
		table(card(RED, 3), new int[] {card(RED, 5), card(GREEN, 9)}, new int[] {card(BLUE, 4), card(BLUE, 6)});
		// Right selects the green 9. It matches neither red nor 3, so Centre keeps both cards and
		// shows the error text.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(mode() instanceof ModePlayerMove);
		assertEquals(2, main.humanPlayer.numCards());
		assertEquals(main.getString(R.string.can_t_play_this_card), field(field(mode(), "err_msg"), "text"));

		// Rebuilds the layout Main computes for your hand, here with selection 1, to find where
		// the red 5 is drawn. cardInfo order need not follow hand order, so card_index picks the
		// entry.
		Main.PlayersCardsLayout layout = new Main.PlayersCardsLayout();
		layout.initPlayersCardsLayout(main.humanPlayer, 1);
		Main.PlayersCardsLayout.CardInfo red5 = layout.cardInfo[0].card_index == 0 ? layout.cardInfo[0] : layout.cardInfo[1];
		// A tap on a card that is not selected only selects it.
		tapField(red5.pos_o.x + 30, red5.pos_o.y + 60);
		assertEquals(0, main.humanPlayer.curr_selection);
		// The layout depends on the selection passed in, so it is rebuilt for selection 0 before
		// the second tap. That tap plays the selected card.
		layout.initPlayersCardsLayout(main.humanPlayer, 0);
		red5 = layout.cardInfo[0].card_index == 0 ? layout.cardInfo[0] : layout.cardInfo[1];
		tapField(red5.pos_o.x + 30, red5.pos_o.y + 60);
		assertTrue(mode() instanceof ModeCardFlyToDiscard);
		// 600 ms lets the fly-to-discard animation end, so the discard top can be read.
		tick(600);
		assertEquals(card(RED, 5), main.discardPile.back());
		assertEquals(1, main.humanPlayer.numCards());
	}

	@Test
	public void tapOnTheLastSelectedCardAfterPickingTheBasePileSelectsIt() {
		startGame(0b0011);
		table(card(RED, 3), new int[] {card(RED, 5)}, new int[] {card(BLUE, 4), card(BLUE, 6)});
		// Up selects the base pile. Tapping your last selected card then moves the selection back
		// to it instead of drawing.
		key(KeyEvent.KEYCODE_DPAD_UP);
		Main.PlayersCardsLayout layout = new Main.PlayersCardsLayout();
		layout.initPlayersCardsLayout(main.humanPlayer, 0);
		tapField(layout.cardInfo[0].pos_o.x + 30, layout.cardInfo[0].pos_o.y + 60);
		assertTrue("no card is drawn", mode() instanceof ModePlayerMove);
		assertFalse(field(mode(), "base_heap_selected"));
	}

	@Test
	public void drawingStopsHalfwayAndDownTakesTheCard() {
		startGame(0b0011);
		table(card(RED, 3), new int[] {card(GREEN, 9)}, new int[] {card(BLUE, 4), card(BLUE, 6)});
		// add() appends, and the appended blue 12 is the card drawn next, as the get(1) assert
		// shows.
		main.basePile.add((byte) card(BLUE, 12));
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		tickUntil(ModePlayerHalfway.class, 1000);
		// Up tries to play the drawn card. Blue 12 fits neither red nor 3, so the drawing pause
		// stays.
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertTrue("a card that does not fit is not played", mode() instanceof ModePlayerHalfway);
		// Down keeps the drawn card, which goes to the end of your hand, and the turn passes to
		// seat 1.
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		tickUntil(ModeAiMove.class, 1000);
		assertEquals(card(BLUE, 12), main.humanPlayer.get(1));
		assertEquals(card(RED, 3), main.discardPile.back());
	}

	@Test
	public void drawnCardThatFitsIsPlayedByTappingAbove() {
		startGame(0b0011);
		table(card(RED, 3), new int[] {card(GREEN, 9)}, new int[] {card(BLUE, 4), card(BLUE, 6)});
		main.basePile.add((byte) card(RED, 12));
		// The two taps at field (205, 299) hit the base pile: the first selects it, the second
		// draws.
		tapField(175 + 30, 254 + 45);
		tapField(175 + 30, 254 + 45);
		tickUntil(ModePlayerHalfway.class, 1000);
		// The drawn red 12 fits the red 3, so tapping at field (241, 300) during the pause plays
		// it.
		tapField(241, 300);
		tickUntil(ModeAiMove.class, 1000);
		assertEquals(card(RED, 12), main.discardPile.back());
		assertEquals(1, main.humanPlayer.numCards());
	}

	@Test
	public void opponentPlaysHisBestFittingCardAndSaysMau() {
		startGame(0b0011);
		// Centre plays your red 5. He can answer with red 4 or red 10 and takes the 10, the card
		// with more points.
		table(card(RED, 3), new int[] {card(RED, 5), card(GREEN, 9), card(GREEN, 5)}, new int[] {card(RED, 4), card(RED, 10)});
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		tickUntil(ModeAiMove.class, 1000);
		tickUntil(ModeCardFlyToDiscard.class, 3000);
		tickUntil(ModeMauYell.class, 1000);
		assertEquals(card(RED, 10), main.discardPile.back());
		assertEquals(1, main.players[1].numCards());
		// mouth 4 is the face asserted when he is down to one card and says Mau.
		assertEquals(4, main.aiPlayers[0].mouth);
	}

	@Test
	public void opponentWithNothingThatFitsDraws() {
		startGame(0b0011);
		// Neither blue card matches the red 5 in colour or number, so he draws the yellow 13 and
		// the turn comes back to you.
		table(card(RED, 3), new int[] {card(RED, 5), card(GREEN, 9), card(GREEN, 5)}, new int[] {card(BLUE, 4), card(BLUE, 6)});
		main.basePile.add((byte) card(YELLOW, 13));
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		tickUntil(ModeAiMove.class, 1000);
		tickUntil(ModePlayerMove.class, 6000);
		assertEquals(3, main.players[1].numCards());
		assertEquals(card(YELLOW, 13), main.players[1].get(2));
	}

	@Test
	public void jackLetsYouCallAColourOnTheColourBar() {
		startGame(0b0011);
		// Any jack may go on the red 3, and Centre plays the green jack first.
		table(card(RED, 3), new int[] {card(GREEN, 11), card(GREEN, 9), card(GREEN, 5)}, new int[] {card(RED, 4), card(BLUE, 4), card(BLUE, 6)});
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		tickUntil(ModeColorCallPlayer.class, 1000);
		// The x here is 153 + 2 * 43 + 20 = 259, inside the slot for colour 2, BLUE. The first tap
		// selects the slot and the second confirms it.
		tapField(153 + 2 * 43 + 20, 358 + 30);
		tapField(153 + 2 * 43 + 20, 358 + 30);
		assertTrue(mode() instanceof ModeAiMove);
		assertEquals(BLUE, main.topCardColor);
		// With blue called, his red 4 no longer fits. Of the two blues he plays the 6, the card
		// with more points.
		tickUntil(ModePlayerMove.class, 4000);
		assertEquals(card(BLUE, 6), main.discardPile.back());
	}

	@Test
	public void reshuffleReturnsTheDiscardPileWhenTheBasePileRunsOut() {
		startGame(0b0011);
		table(card(RED, 3), new int[] {card(GREEN, 9)}, new int[] {card(BLUE, 4), card(BLUE, 6)});
		// The base pile holds one card, so drawing it empties the pile.
		hand(main.basePile, card(YELLOW, 5));
		hand(main.discardPile, card(GREEN, 2), card(GREEN, 4), card(GREEN, 6), card(RED, 3));
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		tickUntil(ModePlayerHalfway.class, 1000);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		tickUntil(ModeReshuffle.class, 1000);
		// The three lower discards go back into the base pile. The top red 3 stays on the discard
		// pile.
		assertEquals(3, main.basePile.numCards());
		assertEquals(1, main.discardPile.numCards());
		assertEquals(card(RED, 3), main.discardPile.back());
		tickUntil(ModeAiMove.class, 8000);
		// The card you drew before the reshuffle is still the one added to your hand.
		assertEquals(card(YELLOW, 5), main.humanPlayer.get(1));
	}

	@Test
	public void opponentCallsTheColourHeHoldsMostOf() {
		startGame(0b0011);
		table(card(RED, 3), new int[] {card(RED, 5), card(GREEN, 9), card(GREEN, 5)},
				new int[] {card(GREEN, 11), card(BLUE, 9), card(YELLOW, 4), card(BLUE, 2)});
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		tickUntil(ModeColorCallAI.class, 4000);
		// One tick after the call mode starts, the colour is set.
		tick(40);
		assertEquals(BLUE, main.topCardColor);
		tickUntil(ModePlayerMove.class, 2000);
		assertEquals(card(GREEN, 11), main.discardPile.back());
		// topCardColor stays blue even though the green jack lies on top.
		assertEquals(BLUE, main.topCardColor);
	}

	@Test
	public void sevenMakesTheNextSeatDrawTwo() {
		startGame(0b0011);
		table(card(RED, 3), new int[] {card(RED, 7), card(GREEN, 9), card(GREEN, 5)}, new int[] {card(BLUE, 4), card(BLUE, 6)});
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		tickUntil(ModePlayerMove.class, 5000);
		// His blues cannot answer a 7, so he draws 2 and goes from 2 cards to 4.
		assertEquals(4, main.players[1].numCards());
		assertEquals(card(RED, 7), main.discardPile.back());
	}

	/** You play a red 7, he answers with a blue 7, and you hold a green 7. */
	void sevenAnsweredWithASeven() {
		startGame(0b0011);
		// Centre plays your red 7. He holds blue 7, so he answers, and the choice comes back to
		// you.
		table(card(RED, 3), new int[] {card(RED, 7), card(GREEN, 7), card(GREEN, 5)}, new int[] {card(BLUE, 7), card(BLUE, 4), card(BLUE, 6)});
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		tickUntil(ModePlrOvertrumpDecide.class, 4000);
	}

	@Test
	public void sevenAnsweredWithASevenCanBeAccepted() {
		sevenAnsweredWithASeven();
		// Up then Centre accepts instead of answering. You draw 4, two for each 7, so the 2 cards
		// left become 6.
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		tickUntil(ModeAiMove.class, 5000);
		assertEquals(2 + 4, main.humanPlayer.numCards());
		assertEquals(card(BLUE, 7), main.discardPile.back());
	}

	@Test
	public void sevenAnsweredWithASevenCanBeOvertrumped() {
		sevenAnsweredWithASeven();
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Centre chooses to answer; id() 7 is the mode that follows.
		assertEquals(7, mode().id());
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Right selects the green 5. Only a 7 may answer, so it stays in your hand.
		assertEquals("only a 7 may answer", 2, main.humanPlayer.numCards());
		key(KeyEvent.KEYCODE_DPAD_UP);
		// While answering, Up does not select the base pile.
		assertFalse("no drawing instead", field(mode(), "base_heap_selected"));
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		tickUntil(ModePlayerMove.class, 6000);
		assertEquals(card(GREEN, 7), main.discardPile.back());
		// Three 7s make him draw 6 on top of his 2 cards.
		assertEquals(2 + 6, main.players[1].numCards());
	}

	@Test
	public void eightSkipsTheNextSeat() {
		// Three seats: you, seat 1 and seat 2.
		startGame(0b0111);
		table(card(RED, 3), new int[] {card(RED, 8), card(GREEN, 9), card(GREEN, 5)}, new int[] {card(BLUE, 4), card(BLUE, 6)});
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		tickUntil(ModeAiMove.class, 4000);
		// The 8 passes over seat 1, whose hand is untouched, and goes to seat 2.
		assertEquals(2, main.playerOnMove);
		assertEquals(2, main.players[1].numCards());
	}

	@Test
	public void eightIsAnsweredWithAnEight() {
		startGame(0b0111);
		table(card(RED, 3), new int[] {card(RED, 8), card(GREEN, 9), card(GREEN, 5)}, new int[] {card(BLUE, 8), card(BLUE, 6)});
		// Seat 2 is set so the assert can tell whether it drew or played.
		hand(main.players[2], card(YELLOW, 4), card(YELLOW, 6));
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		tickUntil(ModeAiOvertrumpDecide.class, 4000);
		tickUntil(ModePlayerMove.class, 6000);
		assertEquals(card(BLUE, 8), main.discardPile.back());
		// His blue 8 skips seat 2, which keeps its 2 cards, and the turn comes back to you.
		assertEquals("the answer skips the seat after him", 2, main.players[2].numCards());
	}

	@Test
	public void aceReversesTheDirection() {
		startGame(0b0111);
		table(card(RED, 3), new int[] {card(RED, 14), card(GREEN, 9), card(GREEN, 5)}, new int[] {card(BLUE, 4), card(BLUE, 6)});
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		tickUntil(ModeAiMove.class, 4000);
		// After the ace, play goes the other way, so the seat after 0 is 2.
		assertEquals(-1, main.playDirection);
		assertEquals(2, main.playerOnMove);
	}

	@Test
	public void reshuffleKeepsTheColourCalledWithAJack() {
		startGame(0b0011);
		table(card(RED, 11), new int[] {card(GREEN, 9), card(GREEN, 5)}, new int[] {card(BLUE, 4), card(BLUE, 6)});
		// Yellow was called on the red jack, and the reshuffle must not reset it to the jack's
		// red.
		main.topCardColor = YELLOW;
		hand(main.basePile, card(BLUE, 5));
		hand(main.discardPile, card(GREEN, 2), card(GREEN, 4), card(RED, 11));
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		tickUntil(ModePlayerHalfway.class, 1000);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		tickUntil(ModeReshuffle.class, 1000);
		assertEquals(YELLOW, main.topCardColor);
	}
}
