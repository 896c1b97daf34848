/*
 * Plays a tracker module in the background through an Android AudioTrack. load parses the stream
 * with ModuleFactory and wraps it in a Stream, which the ModMixer calls back through open,
 * writeSampleData and close. play starts a PlayThread that runs the mixer's decode loop until its
 * cancel flag is set, and pause sets that flag, interrupts the thread and waits for it to end. The
 * loop flag is read only when load builds the Stream, so setLoop takes effect only if it is called
 * before load.
 */
package com.elnerel.MauMau3;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.lcg.jm.io.SoundOutputStream;
import com.lcg.jm.mixer.ModMixer;
import com.lcg.jm.mod.loader.ModuleFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class MusicPlayer {
    private com.lcg.jm.mod.loader.Module mod;
    private Stream strm;
    private boolean loop;
    private float volume = 1.0f;
    private PlayThread thrd;

    void load(InputStream in) throws IOException {
        mod = ModuleFactory.getInstance(in);
        strm = new Stream(mod, loop);
    }

    public void setVolume(float vol) {
        volume = vol;
        if (strm != null)
            strm.applyVolume();
    }

    /**
     * Returns -1 when nothing has been loaded, otherwise the mixer's position in milliseconds.
     */
    int getPosition() {
        return strm == null ? -1 : strm.mix.getMillisecondPosition();
    }

    void setPosition(int posMs) {
        if (strm != null)
            strm.mix.setMillisecondPosition(posMs);
    }

    boolean isFinished() {
        // A player with nothing loaded counts as finished, so a caller polling for the end of a
        // track does not wait forever.
        return strm == null || strm.mix.hasFinished();
    }

    void play() {
        if (thrd == null) {
            thrd = new PlayThread();
            thrd.start();
        }
    }

    /**
     * Sets the cancel flag and interrupts, then joins so the decode loop has stopped writing
     * before this returns; clearing thrd lets a later play start a new thread on the same Stream.
     */
    void pause() {
        if (thrd != null) {
            thrd.interrupt();
            try {
                thrd.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            thrd = null;
        }
    }

    void release() {
        pause();
        mod = null;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    private class Stream implements SoundOutputStream {
        final ModMixer mix;
        AudioTrack at;

        Stream(com.lcg.jm.mod.loader.Module mod, boolean loop) {
            mix = new ModMixer(mod, loop ? 0 : 1, this);
        }

        @Override
        public synchronized boolean open() {
            int freq = 44100;
            int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            // At least 88200 bytes, which is half a second of 16-bit stereo at 44100 Hz (44100 * 2
            // channels * 2 bytes = 176400 per second), masked down to a multiple of 16.
            int bufSize = Math.max(AudioTrack.getMinBufferSize(freq, channelConfig, audioFormat), 88200) & 0xfffffff0;
            at = new AudioTrack(AudioManager.STREAM_MUSIC, freq, channelConfig, audioFormat, bufSize, AudioTrack.MODE_STREAM);
            applyVolume();
            at.play();
            return true;
        }

        /**
         * Synchronized with open and close, so a setVolume call from another thread never reaches
         * a track that close is releasing.
         */
        synchronized void applyVolume() {
            if (at != null)
                at.setVolume(volume);
        }

        @Override
        public synchronized void close() {
            if (at != null) {
                at.release();
                at = null;
            }
        }

        @Override
        public void writeSampleData(short[] buffer, int length) {
            int offs = 0;
            while (length > 0) {
                // In streaming mode write may accept fewer shorts than asked, so the offset
                // advances by what was taken; a zero or negative result ends the call and drops
                // the rest of the buffer.
                int written = at.write(buffer, offs, length);
                if (written <= 0)
                    return;
                length -= written;
                offs += written;
            }
        }

    }

    private class PlayThread extends Thread {
        final AtomicBoolean cancelRequest = new AtomicBoolean();

        PlayThread() {
            super("Music playback");
        }

        @Override
        public void interrupt() {
            cancelRequest.set(true);
            super.interrupt();
        }

        @Override
        public void run() {
            try {
                strm.mix.decode(cancelRequest);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
