/*
 * Holds an AI player's facial expression state: each method stores an expression code in eyes or
 * mouth, together with a countdown for how long that expression lasts.
 */
package com.elnerel.MauMau3.player;

public class AiPlayer extends Player {
	public int mouth=0;
	public int eyes=0;
	public int eyesCountdown;
	public int mouthCountdown;
	public int idleCountdown;
	public void eyesBlink(int len) { 
		eyes=5; 
		// Unlike the other setters, blinking scales its length by 200, so a len of 2 gives a
		// countdown of 400.
		eyesCountdown=len*200; 
	}
	public void eyesClose(int len) { eyes=4; eyesCountdown=len; }
	public void eyesFear(int len) { eyes=1; eyesCountdown=len; }
	public void eyesSquint(int len) { eyes=2; eyesCountdown=len; }
	public void eyesSquint2(int len) { eyes=3; eyesCountdown=len; }
	public void mouthAnger(int len) { mouth=3; mouthCountdown=len; }
	public void mouthSmile(int len) { mouth=1; mouthCountdown=len; }	
	public void mouthSpeak(int len) { mouth=4; mouthCountdown=len; }
	public void mouthTongue(int len) { mouth=2; mouthCountdown=len; }
}
