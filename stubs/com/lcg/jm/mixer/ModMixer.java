/*
 * Stand-in for the game's music library com.lcg.jm, which can't be had: mixes a module into a
 * SoundOutputStream as stereo 16-bit at 44100 Hz. The mixing is handed on to javamod's
 * BasicModMixer.
 */
package com.lcg.jm.mixer;

import com.lcg.jm.io.SoundOutputStream;
import com.lcg.jm.mod.loader.Module;

import de.quippy.javamod.multimedia.mod.mixer.BasicModMixer;

import java.util.concurrent.atomic.AtomicBoolean;

public class ModMixer {
	private static final int RATE = 44100, CHUNK = 4096;
	// javamod's doNoLoops 2 ignores the module's backward jumps, so every song comes to an end.
	private static final int IGNORE_LOOPS = 2;

	private final BasicModMixer mixer;
	private final boolean loop;
	private final SoundOutputStream out;
	private final int[] left = new int[CHUNK], right = new int[CHUNK];
	private final short[] samples = new short[CHUNK*2];
	private long samplesMixed;
	private volatile boolean finished;

	/**
	 * loop 0 plays the module for ever, any other value once.
	 */
	public ModMixer(Module mod, int loop, SoundOutputStream out) {
		this.loop = loop == 0;
		this.out = out;
		mixer = mod.mod.getModMixer(RATE, 0, IGNORE_LOOPS);
		mixer.initializeMixer();
	}

	/**
	 * Mixes the next piece into left and right and returns its length, 0 once a song played once
	 * has ended. A looping song starts again from its beginning.
	 */
	private int mixNext() {
		if (finished)
			return 0;
		// javamod answers -1 at the end of the song.
		int n = mixer.mixIntoBuffer(left, right, CHUNK);
		if (n <= 0 && loop) {
			mixer.initializeMixer();
			samplesMixed = 0;
			n = mixer.mixIntoBuffer(left, right, CHUNK);
		}
		if (n <= 0) {
			finished = true;
			return 0;
		}
		samplesMixed += n;
		return n;
	}

	/**
	 * Runs until the song ends or cancel is set; the next call carries on where this one stopped.
	 */
	public void decode(AtomicBoolean cancel) {
		if (!out.open())
			return;
		try {
			while (!cancel.get()) {
				int n;
				synchronized (this) {
					n = mixNext();
					// javamod mixes 24-bit samples: clipped, then cut to 16 bits.
					for (int i = 0; i < n; ++i) {
						samples[i*2] = (short) (Math.max(-0x800000, Math.min(0x7fffff, left[i])) >> 8);
						samples[i*2+1] = (short) (Math.max(-0x800000, Math.min(0x7fffff, right[i])) >> 8);
					}
				}
				if (n == 0)
					break;
				out.writeSampleData(samples, n*2);
			}
		} finally {
			out.close();
		}
	}

	public synchronized int getMillisecondPosition() {
		return (int) (samplesMixed*1000/RATE);
	}

	/**
	 * Starts again from the beginning when the position lies behind, then mixes silently up to it.
	 */
	public synchronized void setMillisecondPosition(int ms) {
		long target = (long) ms*RATE/1000;
		if (target < samplesMixed) {
			mixer.initializeMixer();
			samplesMixed = 0;
			finished = false;
		}
		while (samplesMixed < target && mixNext() != 0)
			;
	}

	public boolean hasFinished() {
		return finished;
	}
}
