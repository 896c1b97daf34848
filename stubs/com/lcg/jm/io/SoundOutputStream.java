/*
 * Stand-in for the game's music library com.lcg.jm, which can't be had: where ModMixer writes
 * what it mixes.
 */
package com.lcg.jm.io;

public interface SoundOutputStream {
	boolean open();

	void close();

	/**
	 * Interleaved stereo 16-bit samples at 44100 Hz; length counts the shorts.
	 */
	void writeSampleData(short[] buffer, int length);
}
