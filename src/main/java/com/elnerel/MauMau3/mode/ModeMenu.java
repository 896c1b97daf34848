/*
 * Runs a card game's menu screens: one menu type serves the main menu, settings, player selection
 * and the about page, each built from up to eight string-resource items. A menu is created, filled
 * with addItem, then prepare sizes it, and it becomes the app's current mode. tick advances a
 * blink timer, draw lays the items out in a frame centred on the playing field, and processInput
 * turns taps and keys into key codes. Those codes either move the cursor, change and save config
 * values, or open dialogs and child menus. The menu it replaced is kept as savedParent and
 * supplies the shared background.
 */
package com.elnerel.MauMau3.mode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elnerel.MauMau3.Main;
import com.elnerel.MauMau3.R;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ModeMenu extends MauMode {
	/**
	 * Scratch rectangle reused by draw and by processInput so hit-testing uses the same frame
	 * geometry as drawing.
	 */
	private final RectF rc = new RectF();
	private final Main.OurButton backButton;
	
	/**
	 * Count of used slots in items; addItem fills slots in order.
	 */
	private byte num_items;
	private final int[] items = new int[8];
	
	/**
	 * Index of the highlighted row; -1 marks a menu without a cursor, where only the title acts on
	 * confirm.
	 */
	private byte currSel;
	/**
	 * Starts true on TV; a touch clears it so no row is highlighted and every row shows its
	 * adjustment arrows.
	 */
	private boolean drawSelection;
	/**
	 * Vertical offset of the first row inside the frame, set by prepare.
	 */
	private int _item_y;
	
	private final int title;
	private int width, height;
	private int line_spacing;
	private int font_size;
	private final boolean special_bgnd;
	private Bitmap special_bgnd_img;
	private Bitmap logo;
	private Bitmap title_img, cards_corner, lcg_logo;
	private String versionName; 
	private Main.StarsSet stars_logo, stars_title;

	/**
	 * Blink phase in milliseconds; values below 500 are the visible half of a 1000 ms cycle.
	 */
	private int flash_counter;
	
	public ModeMenu(Main app, int title, boolean special_bgnd) {
		super(app, (byte) 2);
		drawSelection = app.isTv; 
		this.title = title;
		// The button reads Back when another mode is active underneath and Exit when this is the
		// first mode.
		backButton = app.new OurButton( app.mode!=null ? R.string.back: R.string.exit );
		this.special_bgnd = special_bgnd;
		this.savedParent = app.mode;
	}
	
    @Override public boolean tick(int ms) {
		// Wraps into (0, 1000]: at 30 with ms 40 it becomes -10, then 990.
		flash_counter -= ms;
		while (flash_counter<=0) flash_counter += 500*2;
		
		if (stars_title!=null) stars_title.tick(ms);
		if (stars_logo!=null) stars_logo.tick(ms);

		return true;
	}

    public void addItem(int i) {
		items[num_items++] = i;
	}
	
    @Override public void draw() {
		rc.set(0, 0, width, height);
		// Centres the frame inside a 482 by 570 field area; for example, width 382 gives an x
		// offset of 50.
		rc.offset( app.rcFieldCore.x + (482-width)/2, app.rcFieldCore.y + (570-height)/2 );
		int y = _item_y + (int) rc.top;

		if (special_bgnd) {
			if (special_bgnd_img!=null) drawSpecialBgnd();
			else {
				// A menu without its own background image borrows the parent menu's image, so
				// nested menus share one backdrop.
				if (savedParent!=null && savedParent.id()==2) ((ModeMenu)savedParent).drawSpecialBgnd();
			}
		} else {
			app.drawBackground(false);
			app.drawNiceFrame(rc);
		}

		if (title!=0) {
			app.drawString(app.getString(title), 420, (int) rc.top + 10, 40, 0x800015, 0xffffffd0);
		} else if (special_bgnd) {
			app.canvas.drawBitmap( title_img, (840-title_img.getWidth()) / 2, app.getRealY(-38), null );
			app.canvas.drawBitmap( cards_corner, app.rcScreenInBgnd.left, app.rcScreenInBgnd.bottom-cards_corner.getHeight(), null );
			
			int lcg_x_real = app.rcScreenInBgnd.right-lcg_logo.getWidth()*5/4;
			int lcg_y_real = app.rcScreenInBgnd.bottom-lcg_logo.getHeight()*5/4;
			app.canvas.drawBitmap( lcg_logo, lcg_x_real, lcg_y_real, null );
			
			stars_title.draw();
			stars_logo.drawInRealPos(lcg_x_real, lcg_y_real);
		}
		// The back button is hidden on TV and on a menu that owns the special background.
		if (special_bgnd_img==null && !app.isTv) backButton.draw();

		Main.MauConfig c = app.config; 
		for (int idx=0; idx<num_items; ++idx) {
			// Centres 40-pixel text in its row: with spacing 44, row 2 sits at y + 88 + 2.
			int dy = line_spacing * idx + y + (line_spacing-40)/2;
			int res_id = items[idx];
			String res_opt = app.getString(res_id);
			int fsz = font_size;
			int g = 0;
			boolean lt = false, rt = false;
			int col = 0xffbc9024;
			float center_x = rc.centerX();
			
			switch (res_id) {
			case R.string.select_players:
				// The settings row blinks the chosen players only while it is highlighted;
				// otherwise it is drawn as plain text.
				if (currSel!=idx || !drawSelection) break;
				// fall-through
			case R.string.select_players_info1: case R.string.select_players_info1_tv:
				// The info rows of the player-selection menu always blink, showing the current
				// playersInGame bitmask.
				if (flash_counter<500) {
					// выбранные игроки мигают
					int b;
					for (b = Main.NUM_PLAYERS; --b>=0; ) {
						if ((c.playersInGame&(1<<b)) != 0) app.drawCursor(b);
					}
				} break;
			case R.string.game_type:
				res_opt += ' ' + app.getString(0==c.gameType ? R.string.classic : R.string.challenge);
				// lt and rt show whether the value can still go down or up; the limits here match
				// those in processInput.
				lt = c.gameType>0;
				rt = c.gameType<1; 
				break;
			case R.string.num_points:
				res_opt += ' ' + String.valueOf(c.playLimit);
				lt = c.playLimit>100;
				rt = c.playLimit<500;
				break;
			case R.string.num_deal:
				res_opt += ' ' + String.valueOf(c.numDeal);
				lt = c.numDeal>4; 
				rt = c.numDeal<7; 
				break;
			case R.string.sounds_vol: {
				int v = c.soundsVol; 
				 res_opt += (0!=v ? " "+v : " "+app.getString(R.string.off));
				 lt = v>0;
				 rt = v<10; 
			} break;
			case R.string.music_vol: {
				// Only the magnitude is shown; processInput makes musicVol non-negative when it is
				// next changed.
				int v = Math.abs(c.musicVol); 
				 res_opt += (0!=v ? " "+v : " "+app.getString(R.string.off));
				 lt = v>0;
				 rt = v<10; 
			} break;
			case R.string.version:
				// Version text is fetched once and cached with its leading space.
				if (versionName==null) versionName = " " + app.getVersionName();
				res_opt += versionName;
				fsz = font_size*8/10;
			break;
			// The logo is drawn one row below this item; the blank items after it in the about
			// menu leave that space free.
			case R.string.lcg: app.canvas.drawBitmap(logo, center_x-logo.getWidth()/2, line_spacing*(idx+1)+y, null); break;
			// Last case, so no break is needed; the link is shown smaller and in a different
			// colour, with an extra draw flag.
			case R.string.lcg_link: col = 0xff8080ff; g = 16; fsz = fsz*8/10;
			}
			// ~0 is opaque white for the highlighted row.
			if (idx==currSel && drawSelection) col = ~0;
			float w = app.drawString(res_opt, center_x, dy, fsz, g | 0x800001, col);
			if (idx==currSel || !drawSelection) {
				// Widens the text span by one font size so the arrows sit clear of the text.
				w += fsz;
				if (lt) app.drawString("<", center_x-w/2, dy, fsz, 2, ~0);
				if (rt) app.drawString(">", center_x+w/2, dy, fsz, 0, ~0);
			}
		}
	}
    
    private void drawSpecialBgnd() {
    	if (special_bgnd_img==null) return;
		app.canvas.drawBitmap(special_bgnd_img, 0, 0, null);
    }
    
	private void resetFlash() {
		flash_counter = 500;
	}

    @Override public boolean processInput(Main.UserInput ui)  {
    	Main.MauConfig c = app.config;
    	// Back button result bits: 1 turns the event into a back key, 2 marks it consumed, 4 stops
    	// the menu's own mouse handling.
    	int k = app.isTv ? 0 : backButton.processMouse(ui);
    	boolean rv = (k&2)!=0;
    	if ((k&1)!=0) ui.key = KeyEvent.KEYCODE_BACK;
    	if ((k&4)==0) {
    		// проверка нажатий на окошко с выбором игроков
    		if (title==R.string.select_players) {
    			int ci = 0;
        		if (0!=(ui.mouseButtons & Main.UserInput.MOUSE_LEFT_BTN)) {
        			Point pt = ui.mouse;
        			float mx = pt.x-app.rcFieldCore.x, my = pt.y-app.rcFieldCore.y;
        			mx /= app.rcFieldCore.sx;
        			my /= app.rcFieldCore.sy;
        			// Only the top half of the field is tappable, split into thirds; a tap at x =
        			// 0.7 gives i = 2 and ci = 8, that is, bits 1 to 3.
        			if (my>=0 && my<0.5f) {
        				mx *= 3;
        				int i = (int) Math.floor(mx);
        				if (i>=0 && i<3) ci = 2<<i;
        			}
        		}

        		switch (ui.key) {
        		case KeyEvent.KEYCODE_DPAD_UP: ci = 1<<2; break;
        		case KeyEvent.KEYCODE_DPAD_LEFT: ci = 1<<1; break;
        		case KeyEvent.KEYCODE_DPAD_RIGHT: ci = 1<<3; break;
        		}
        		// A toggle is rejected if it would leave no bit other than bit 0: 0b0011 toggled
        		// by 2 gives 0b0001, so it is refused.
        		if (0!=ci && 0!=((c.playersInGame^ci) & ~1)) {
      				c.playersInGame ^= ci; 
      				c.save(app);
      				app.playSound(21);
      			    // Restarting the blink makes the change visible at once.
      			    resetFlash();
        		}
    		} else {
    			if (0!=(ui.mouseButtons & Main.UserInput.MOUSE_LEFT_BTN)) {
	    			rc.set(0, 0, width, height);
	    			rc.offset( app.rcFieldCore.x + (482-width)/2, app.rcFieldCore.y + (570-height)/2 );
	    			int y = _item_y + (int) rc.top;
					Point pt = ui.mouse;
					if (pt.y>=y) {
						// Maps the tap to a row: 90 pixels below the first row with spacing 44
						// gives row 2.
						int i = (pt.y-y)/line_spacing;
						if (i<num_items) {
							if (currSel==-1) {
								// меню без курсора: по клику работает только ссылка в окне «О программе»
								if (title==R.string.about) {
									switch (items[i]) {
									case R.string.lcg_link:
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example"));
										try {
										    app.startActivity(intent);
										} catch (Exception e) {
											e.printStackTrace();
										}
										break;
									}
								}
							} else {
								drawSelection=false;
								currSel = (byte) i;
								// A tap selects the row and acts as confirm, except on adjustable
								// rows, where the tapped half of the field becomes left or right.
								ui.key = KeyEvent.KEYCODE_DPAD_CENTER; 
								switch (items[i]) {
								case R.string.game_type: case R.string.num_points: case R.string.num_deal:
								case R.string.sounds_vol: case R.string.music_vol:
									ui.key = pt.x<app.rcFieldCore.centerX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
									break;
								}
								app.makeTouchFeedback();
							}
						}
					}
    			}
    		}
    	}
    	
    	switch (ui.key) {
		case KeyEvent.KEYCODE_BACK: 
			app.playSound(18);
			// The sound is played first, then the menu closes.
			closeMode(true);
			rv = true;
			break;
		// In the player-selection menu, currSel is -1, so up only restarts the blink after its
		// toggle above.
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (currSel!=-1) {
				if (ui.key==KeyEvent.KEYCODE_DPAD_UP || ui.key==KeyEvent.KEYCODE_VOLUME_UP) {
					// Wraps around: with six items, moving up from row 0 lands on row 5.
					if (--currSel<0) currSel = (byte) (num_items-1);
				} else {
					if (++currSel>=num_items) currSel=0;
				}
				drawSelection=true;
				app.playSound(21);
			}
			resetFlash();
		break;
		
		case KeyEvent.KEYCODE_DPAD_LEFT: case KeyEvent.KEYCODE_DPAD_RIGHT: {
			boolean left = ui.key == KeyEvent.KEYCODE_DPAD_LEFT;
			boolean changed = false;
			boolean clear_save = false;
			if (currSel!=-1) {
				switch (items[currSel]) {
				case R.string.game_type: {
					int g = c.gameType;
					if (!left && g<1) ++g;
					else if (left && g>0) --g;
					if (c.gameType!=g) {
						c.gameType = (byte) g;
						changed = true;
						c.save(app);
					}
					// Changing game type, deal size or point limit also discards the saved game,
					// via clearSaveGame.
					clear_save = changed;
				} break;
				case R.string.sounds_vol: {
					if (left && c.soundsVol>0) { --c.soundsVol; changed = true; }
					else if(!left && c.soundsVol<10) { ++c.soundsVol; changed = true; }
					if (changed) c.save(app);
				} break;
				case R.string.music_vol: {
					// Normalises a negative stored volume before stepping it within 0 to 10.
					c.musicVol = (byte) Math.abs(c.musicVol);
					if (left) {
						if (c.musicVol>0) {
							if (--c.musicVol==0) app.stopMusic();
							changed = true;
						}
					} else if (c.musicVol<10) { 
						// Going from 0 to 1 starts the music.
						if (c.musicVol++==0) app.startMusic();
						changed = true; 
					}
					if (changed) app.config.save(app);
					// Runs even when the value is unchanged, so volume and playback always match
					// the setting.
					if (c.musicVol!=0) {
						app.setMusicVolume();
						app.startMusic();
					} else app.stopMusic();
				} break;
				case R.string.num_deal:
					if (!left && c.numDeal<7) {
						++c.numDeal; changed = true; 
					} else if (left && c.numDeal>4) {
						--c.numDeal; 
						changed = true; 
					}
					if (changed) c.save(app);
					clear_save = changed;
				break;
				case R.string.num_points:
					int pl = c.playLimit;
					int by = 100;
					if (!left && pl<500) {
						c.playLimit += by; 
						changed = true; 
					} else if (left && pl>100) {
						c.playLimit -= by; 
						changed = true; 
					}
					if (changed) {
						// число очков должно быть кратно 100
						c.playLimit = (c.playLimit/by)*by;
						c.save(app);
					}
					clear_save = changed;
				break;
				default: break;
				}
				if (clear_save) clearSaveGame();
			}
			if(changed) app.playSound(21);
		} break;
		
		case KeyEvent.KEYCODE_DPAD_CENTER: {
			boolean handled = true;
			// Without a cursor, confirm acts on the menu's title, which closes the about and
			// player-selection menus.
			int res_id = currSel==-1 ? title : items[currSel];
			switch (res_id) {
			case R.string.exit: app.finish(); break;
			case R.string.back: closeMode(false); break;
			case R.string._continue: closeMode(false); break;
			case R.string.settings: setModeSettings(special_bgnd); rv=true; break;
			case R.string.new_game: app.newGame(); break;
			case R.string.rules: {
				AlertDialog dlg_rules = new AlertDialog(app) {};
				dlg_rules.setButton(AlertDialog.BUTTON_NEGATIVE, app.getString(R.string.close), (DialogInterface.OnClickListener)null);
				dlg_rules.setIcon(0);
			    dlg_rules.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override public void onDismiss(DialogInterface dialog) {
						app.playSound(18);
					}
				});
			    
				WebView html = new WebView(app);
				WebSettings ws = html.getSettings();
				ws.setUseWideViewPort(false);
				ws.setSupportZoom(true);
				// Initial zoom is 80 percent of the current scale: scale 1.0 gives (100 + 0.5) ×
				// 0.8 = 80.
				int scl = (int) (0.8f * (100.0f*html.getScale()+0.5f));
				html.setInitialScale(scl);
				dlg_rules.setView(html);
				
	            html.loadUrl("file:///android_asset/rules.html");
		        dlg_rules.show();
			} break;
			case R.string.select_players:
				if (currSel!=-1) {
					ModeMenu menu = new ModeMenu(app, R.string.select_players, false);
					if (app.isTv) menu.addItem(R.string.select_players_info1_tv);
					else menu.addItem(R.string.select_players_info1);
					menu.addItem(app.isTv ? R.string.select_players_info2_tv : R.string.select_players_info2);
					menu.addItem(R.string.select_players_info3);
					menu.prepare();
					// Set after prepare so the submenu has no cursor; opening it already discards
					// the saved game.
					menu.currSel = -1;
					app.mode = menu;
					clearSaveGame();
				} else closeMode(false);
			break;
			case R.string.statistics: {
				Main.Stats stats = app.stats;
				int tot = stats.won + stats.lost;

				AlertDialog dlg_stats = new AlertDialog(app) {};
				dlg_stats.setTitle(R.string.statistics);
				dlg_stats.setIcon(0);
			    dlg_stats.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override public void onDismiss(DialogInterface dialog) {
						app.playSound(18);
					}
				});
			    
			    dlg_stats.setButton(AlertDialog.BUTTON_POSITIVE, app.getString(R.string.close), (DialogInterface.OnClickListener)null);
			    dlg_stats.setButton(AlertDialog.BUTTON_NEGATIVE, app.getString(R.string.reset), new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						new AlertDialog.Builder(app)
							.setTitle(R.string.statistics)
							.setMessage(R.string.reset_ask)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								@Override public void onClick(DialogInterface dialog, int which) {
									app.stats.reset(app);
								}
							}).setNegativeButton(R.string.no, null).show();
					}
				});

			    StringBuilder sbuf = new StringBuilder();
			    sbuf.append( app.getText(R.string.games_won)).append( ": " ).append( stats.won ).append( '\n' );
			    sbuf.append( app.getText(R.string.games_lost)).append( ": " ).append( stats.lost ).append( '\n' );
			    sbuf.append( app.getText(R.string.games_total)).append( ": " ).append( tot ).append( '\n' );
			    if (tot!=0) {
				    // Shown only for a non-zero total, avoiding division by zero; 7 won and 3 lost
				    // gives 70%.
				    sbuf.append( app.getText(R.string.win_ratio)).append( ": " ).append( stats.won*100/tot ).append( "%\n" );
			    }
				dlg_stats.setMessage( sbuf.toString() );
			    
				dlg_stats.show();
				View vw = dlg_stats.getButton(AlertDialog.BUTTON_POSITIVE);
				// getButton is called after show, so the Close button already exists and takes
				// focus.
				vw.requestFocus();
			} break;
			case R.string.about:
				// Confirming inside the about menu closes it instead of opening another one.
				if (title==R.string.about) { closeMode(false); break; }
				ModeMenu menu = new ModeMenu(app, R.string.about, special_bgnd);
				int[] items = new int[] {
						R.string.developed_by, R.string.lcg, R.string.blank, R.string.blank, R.string.blank, 
						R.string.version, R.string.lcg_link }; 
				int i;
				for (i = 0; i<items.length; ++i) menu.addItem(items[i]);
				menu.currSel = -1;
				menu.prepare();
				app.mode = menu;
				rv=true;
			break;
			default: handled = false; break;
			}
			if (handled) {
				resetFlash();
				app.playSound(18);
			}
		}	break;
    	}
		return rv;
	}

    private void clearSaveGame() {
		// Removes Continue from the parent menu before the stored game is erased, so it cannot be
		// offered any more.
		if (savedParent!=null && savedParent.id()==2) {
			((ModeMenu)savedParent).forgetContinue(R.string._continue);
		}
		app.clearSaveGame();
	}

    private void forgetContinue(int string_id) {
		// Runs only while a parent is set, and clears it, so later calls do nothing and this menu
		// no longer borrows the parent's background.
		if (savedParent!=null) {
	        savedParent = null;
	        for (int i = 0; i<num_items; ++i) {
	        	if (items[i]==string_id) {
	        		// Keeps the cursor on the same entry: with Continue at 0 and the cursor at 2,
	        		// the cursor moves to 1 after the shift.
	        		if (currSel>=i) --currSel;
	        		int numItems = num_items - 1;
	        		for (int k = i; k<numItems; ++k) items[k] = items[k+1];
	        		num_items = (byte) numItems;
	        		break;
	        	}
	        }
		}
	}

	/**
	 * Must run after all addItem calls, because row spacing depends on num_items.
	 */
	public void prepare() {
    	if (title==R.string.about) logo = app.openAssetImage("logo.png");
		line_spacing = 44; // интервал
		width = 482;
		// Settings gets width 472; other menus get 382.
		if (title==R.string.settings) width -= 10;
		else width -= 100;
		height = 490;
		_item_y = title!=0 || special_bgnd ? 100: 0;
		
		font_size = 40;
		
		if (special_bgnd) {
			title_img = app.openAssetImage("menu_title.png");
			cards_corner = app.openAssetImage("cards_corner.png");
			lcg_logo = app.openAssetImage("lcg_logo.png");
			stars_title = app.new StarsSet(20, new Main.SizedRect(90, 0, 301, 100) );
			stars_logo = app.new StarsSet( 2, new Main.SizedRect(0, 0, lcg_logo.getWidth(), lcg_logo.getHeight()) );
      		// The backdrop image is loaded only by a menu whose parent is not a menu; child menus
      		// draw the parent's image instead.
      		if (savedParent==null || savedParent.id()!=2) special_bgnd_img = app.openAssetImage("menu_back.jpg");
		}
		
		// Fits all rows into the height below _item_y, capped at twice the font size: six settings
		// rows give min(390/6, 80) = 65.
		if (num_items!=0) line_spacing = Math.min((height-_item_y)/num_items, font_size * 2);
    }
    
	@Override public void loadGame(DataInput inp) throws IOException {
		// Reads the fields in the order saveGame writes them after the title, then rebuilds the
		// layout with prepare.
		num_items = inp.readByte();
		for (int i = 0; i<num_items; ++i) items[i] = inp.readInt();
		currSel = inp.readByte();
		
		prepare();
	}
	
    @Override public void saveGame(DataOutput s) throws IOException {
    	super.saveGame(s);
		// The title is written before the items, so it is stored ahead of the data loadGame reads.
		s.writeInt(title);
		s.writeByte(num_items);
		for (int i = 0; i<num_items; ++i) s.writeInt(items[i]);
		s.writeByte(currSel);
	}

    private void setModeSettings(boolean set_special_bgnd) {
		// The settings menu's parent is whatever mode is current when it is built, and that mode
		// supplies its background.
		ModeMenu menu = new ModeMenu(app, R.string.settings, set_special_bgnd);
		menu.addItem(R.string.num_deal);
		menu.addItem(R.string.num_points);
		menu.addItem(R.string.game_type);
		menu.addItem(R.string.music_vol);
		menu.addItem(R.string.sounds_vol);
		menu.addItem(R.string.select_players);
		
		menu.prepare();
		app.mode = menu;
	}

}
