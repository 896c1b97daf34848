/*
 * Drives Main's menus the way a user would, with keys and with taps on the bitmap, and checks
 * several results: which mode becomes active, the rows of the active menu, config and statistics
 * values read back into fresh objects, dialogs, and started intents. items() and choose() reach
 * into the active menu mode through GameTest's reflection helper. Each test begins from start() or
 * startGame(), so the cursor sits on the top row when the first menu opens. The TV test turns on
 * the television feature before the activity is built, so Main sees it from the start.
 */
package com.elnerel.MauMau3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnerel.MauMau3.mode.MauMode;
import com.elnerel.MauMau3.mode.ModeMenu;
import com.elnerel.MauMau3.mode.ModePlayerMove;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The menus, settings, rules, about, statistics, exit and the TV. */
public class MenuTest extends GameTest {
	/**
	 * Reads the mode's private items array and cuts it to num_items. assertArrayEquals compares
	 * lengths, so only the rows actually in use may be compared.
	 */
	int[] items() {
		int[] items = field(mode(), "items");
		return Arrays.copyOf(items, (byte) field(mode(), "num_items"));
	}

	/** Moves the menu's cursor down to a row and presses centre. */
	void choose(int row) {
		// Counts down from wherever the cursor is. Every call in these tests follows right after a
		// menu opens, so row means the row index from the top.
		for (int i = 0; i < row; ++i)
			key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	@Test
	public void inGameMenuOpensByButtonBackOrMenuKeyAndContinueReturns() {
		// Bit 0 is you and bit 1 is the opponent in seat 1.
		startGame(0b0011);
		MauMode game = mode();
		// Taps three quarters of the way across rcScreenInBgnd, 15 below its top. The TV test taps
		// the same point and expects no menu there.
		tap(main.rcScreenInBgnd.left + main.rcScreenInBgnd.width() * 3 / 4, main.rcScreenInBgnd.top + 15);
		assertArrayEquals(new int[] {R.string._continue, R.string.new_game, R.string.settings, R.string.rules,
				R.string.statistics, R.string.exit}, items());
		// Continue must bring back the same mode object, so the game that was interrupted resumes
		// rather than a new one.
		choose(0);
		assertSame(game, mode());
		// Back works both ways: it opens the menu from the game and closes it from the menu.
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(mode() instanceof ModeMenu);
		key(KeyEvent.KEYCODE_BACK);
		assertSame(game, mode());
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(mode() instanceof ModeMenu);
	}

	@Test
	public void settingsChangeEachRowAndKeepItInConfig() {
		start();
		choose(1);
		assertArrayEquals(new int[] {R.string.num_deal, R.string.num_points, R.string.game_type, R.string.music_vol,
				R.string.sounds_vol, R.string.select_players}, items());
		// One arrow press per row: fewer cards dealt, a higher point limit, the other game type,
		// lower music volume and lower sounds volume. The asserts below hold the results.
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		// Centre on the last row opens the seat picker, where the arrows move and toggle seats.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		// 0b1001 is you plus seat 3.
		assertEquals("one opponent always stays", 0b1001, main.config.playersInGame);
		// The three Backs close the picker, then the settings, then the start menu. Back on the
		// start menu finishes the activity.
		key(KeyEvent.KEYCODE_BACK);
		key(KeyEvent.KEYCODE_BACK);
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(main.isFinishing());

		// Loading into a fresh MauConfig shows the values were written out, not only held in
		// main.config.
		Main.MauConfig saved = new Main.MauConfig();
		saved.load(main);
		assertEquals(6, saved.numDeal);
		assertEquals(300, saved.playLimit);
		assertEquals(0, saved.gameType);
		assertEquals(4, saved.musicVol);
		assertEquals(9, saved.soundsVol);
		assertEquals(0b1001, saved.playersInGame);
	}

	@Test
	public void settingsTappedLeftOrRightOfCentreStepTheRow() {
		start();
		choose(1);
		// the rows start 100 below the frame, which sits 40 into the field; 6 rows are 65 apart
		int y = 139 + 40 + 100 + 65 + 30;
		// x 300 is left of the 420 centre and lowers the limit; x 540 is right of it and raises
		// it. The asserts show steps of 100.
		tap(300, y);
		assertEquals(100, main.config.playLimit);
		tap(540, y);
		assertEquals(200, main.config.playLimit);
	}

	@Test
	public void ruleChangeDropsTheSavedGameAndContinue() {
		startGame(0b0011);
		// Stopping the activity writes SaveGame.bin. start().resume() then returns to the running
		// game.
		controller.pause().stop();
		assertTrue(main.getFileStreamPath("SaveGame.bin").exists());
		controller.start().resume();
		key(KeyEvent.KEYCODE_MENU);
		// Row 2 of the in-game menu is Settings. Down then Left lowers the point limit, which is a
		// rule, and the file is deleted at once.
		choose(2);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertFalse(main.getFileStreamPath("SaveGame.bin").exists());
		key(KeyEvent.KEYCODE_BACK);
		// With the saved game gone, the menu loses Continue: 5 rows, with New game first.
		assertEquals(R.string.new_game, items()[0]);
		assertEquals(5, items().length);
	}

	@Test
	public void volumeChangeKeepsContinue() {
		startGame(0b0011);
		key(KeyEvent.KEYCODE_MENU);
		choose(2);
		// Row 3 of the settings is the music volume. Changing a volume is not a rule, so Continue
		// stays.
		choose(3);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(R.string._continue, items()[0]);
	}

	@Test
	public void rulesShowTheRulesPage() {
		startGame(0b0011);
		key(KeyEvent.KEYCODE_MENU);
		choose(3);
		// The rules are not drawn on the canvas. They appear as an AlertDialog whose view is a
		// WebView loading the rules asset.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WebView page = (WebView) shadowOf(dialog).getView();
		assertEquals("file:///android_asset/rules.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void aboutShowsTheVersionAndTheLinkOpensABrowser() {
		start();
		// Row 2 of the start menu is About. Its seventh row, index 6, is the link.
		choose(2);
		assertEquals(R.string.about, (int) field(mode(), "title"));
		assertEquals(R.string.lcg_link, items()[6]);
		// The version string is asserted only after one timer tick. Its leading space is part of
		// the expected value.
		tick(40);
		assertEquals(" 1.0", field(mode(), "versionName"));
		// 7 rows 55 apart, the first 100 below the frame, which sits 40 into the field
		tap(420, 139 + 40 + 100 + 6 * 55 + 27);
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http", browser.getData().getScheme());
		// Centre closes About. A title of 0 marks the start menu.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(0, (int) field(mode(), "title"));
	}

	@Test
	public void statisticsShowTheGamesAndResetAsksFirst() {
		start();
		main.stats.won = 2;
		main.stats.lost = 1;
		choose(3);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		// 2 of 3 games gives 66, not 67, so the ratio is cut off rather than rounded.
		assertEquals("Games won: 2\nGames lost: 1\nGames total: 3\nWin ratio: 66%\n", text);
		// The negative button only opens a confirmation; won is still 2 afterwards. The positive
		// button of that second dialog clears the statistics.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// idle() runs what the click posted to the main looper before the asserts read the result.
		idle();
		assertEquals(2, main.stats.won);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(ask);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, main.stats.won);
		Main.Stats saved = new Main.Stats();
		// Seeding 5 before load proves the stored value, 0, overwrites it.
		saved.won = 5;
		saved.load(main);
		assertEquals(0, saved.won);
	}

	@Test
	public void exitItemFinishes() {
		start();
		// Row 4 of the start menu is Exit.
		choose(4);
		assertTrue(main.isFinishing());
	}

	@Test
	public void backOnTheStartMenuFinishes() {
		start();
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(main.isFinishing());
	}

	@Test
	public void tvMenusHaveACursorNoButtonsAndTvTexts() {
		// The feature is set before startGame, so Main can see it when it is created.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature("android.hardware.type.television", true);
		startGame(0b0011);
		assertTrue(main.isTv);
		// This is the same point that opens the menu on a phone. On TV nothing is there, so the
		// turn goes on.
		tap(main.rcScreenInBgnd.left + main.rcScreenInBgnd.width() * 3 / 4, main.rcScreenInBgnd.top + 15);
		assertTrue("no menu button", mode() instanceof ModePlayerMove);
		key(KeyEvent.KEYCODE_BACK);
		// On TV the menu draws a cursor, since there is no touch.
		assertTrue((boolean) field(mode(), "drawSelection"));
		choose(2);
		// Settings, then row 5, Select players, whose top two info rows switch to their TV texts.
		choose(5);
		assertEquals(R.string.select_players_info1_tv, items()[0]);
		assertEquals(R.string.select_players_info2_tv, items()[1]);
	}
}
