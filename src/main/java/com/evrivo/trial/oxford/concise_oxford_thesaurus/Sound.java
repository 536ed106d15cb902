/*
 * Gives a dictionary access to its pronunciation data. Each SoundBase wraps a sound core opened on
 * a base id and writes a word's audio to a .wav file in the app cache's soundCache folder on
 * demand. It then returns a file descriptor, which the shared Player plays through MediaPlayer. A
 * Sound opens one SoundBase and, for a paired dictionary, a second one linked to it in both
 * directions. The cache folder, the list of written files and the Player are static, so every
 * Sound instance shares them.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.evrivo.engine.IDictionary;
import com.evrivo.engine.IPairDictionary;
import com.evrivo.engine.sldDecoder;
import com.evrivo.engine.sldException;
import com.evrivo.engine.sldTranslatorListener;
import com.evrivo.wrappers.sound.ISoundCore;
import com.evrivo.wrappers.sound.JNISoundCore;
import com.evrivo.wrappers.sound.JavaSoundCore;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.ArrayList;

public class Sound {

    /**
     * Primary sound base; its pair, if any, is reached through getPair.
     */
    private SoundBase mSound;
    private String pathBase;
    private String path;

    /**
     * Most files kept in fileStored before the oldest one is deleted; see cacheSoundFile.
     */
    private static final int POOL_SIZE = 10;
    private static final String CACHE = "/soundCache";

    private String base1;
    private String base2;
    /**
     * Static, so the most recently constructed Sound decides which folder clearSoundCache empties
     * for all instances.
     */
    private static File dir;

    /**
     * Wraps one MediaPlayer at a time and is shared through getPlayer; a new play request is
     * dropped while the current clip is still playing.
     */
    public static class Player {

        private MediaPlayer mediaPlayer;
        private AudioManager mAudioManager;
        /**
         * Music-stream volume read once at construction; later changes to the device volume are
         * not seen by this Player.
         */
        private int streamVolume;

        private Player(Context ctx) {
            mAudioManager = (AudioManager) ctx
                    .getSystemService(Context.AUDIO_SERVICE);
            streamVolume = mAudioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);

        }

        public void play(Context ctx, Object source,
                final MediaPlayer.OnCompletionListener listener) throws Exception {
            if (source != null) {
                // A player already released by onCompletionImpl is still referenced here, so
                // isPlaying throws IllegalStateException; the empty catch lets that case fall
                // through to creating a fresh player.
                if (mediaPlayer != null) {
                    try {
                        if (mediaPlayer.isPlaying())
                            return;
                        else {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                        }
                    } catch (IllegalStateException e) {

                    }
                }
                mediaPlayer = new MediaPlayer();
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(streamVolume, streamVolume);
                    // Accepts a FileDescriptor such as the one from SoundBase.writeSound, a Uri,
                    // or any other object used as a path or URL through toString.
                    if (source instanceof FileDescriptor)
                        mediaPlayer.setDataSource((FileDescriptor) source);
                    else if (source instanceof Uri)
                        mediaPlayer.setDataSource(ctx, (Uri) source);
                    else
                        mediaPlayer.setDataSource(source.toString());
                    mediaPlayer
                            .setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // Playback is started from the prepared callback, so callers never call start
                    // themselves.
                    mediaPlayer
                            .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.start();

                                }
                            });
                    // On a normal end the player is stopped and released before the caller's
                    // listener runs.
                    mediaPlayer
                            .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    onCompletionImpl(mp);
                                    if (listener != null)
                                        listener.onCompletion(mp);
                                }
                            });

                    // Returning true marks the error as handled, so the completion listener does
                    // not also run and listener is told once.
                    mediaPlayer
                            .setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp,
                                                       int what, int extra) {
                                    onCompletionImpl(mp);
                                    if (listener != null)
                                        listener.onCompletion(mp);
                                    return true;
                                }

                            });
                    // Synchronous prepare; a failure here is thrown to the caller of play.
                    mediaPlayer.prepare();
                }
            }
        }

        /**
         * Stops and releases the finished player; a player in an invalid state only logs a
         * warning.
         */
        protected void onCompletionImpl(MediaPlayer mp) {
            if (mp != null)
                try {
                    mp.stop();
                    mp.release();
                } catch (IllegalStateException ex) {
                    Log.w("MediaPlayer", "MediaPlayer IllegalStateException: "
                            + ex);
                }
        }
    }

    /**
     * base is the folder holding the sound .prc files; listener is handed on to both sound cores.
     */
    public Sound(Context app, String base, sldDecoder dict,
                 sldTranslatorListener[] listener) throws Exception {
        pathBase = base;
        init(app, listener, dict);
    }

    private void init(Context app, sldTranslatorListener[] translator,
                      sldDecoder dict) throws Exception {
        // The two sound base ids: base1 opens the primary core and base2 the pair's core.
        base1 = app.getString(R.string.shdd_id_sound_part1);
        base2 = app.getString(R.string.shdd_id_sound_part2);

        mSound = new SoundBase();
        // compile true makes the primary base also open the new SoundBase as its pair when dict is
        // a pair dictionary.
        mSound.open(dict, pathBase, base1, base2, new SoundBase(),
                translator, true);

        // The cache folder is the app cache dir plus /soundCache; if mkdirs fails, construction
        // aborts with a bare Exception.
        path = app.getCacheDir().getAbsolutePath() + CACHE;
        dir = new File(path);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new Exception();
            }
        }
    }

    public SoundBase getSoundBase() {
        return mSound;
    }

    /**
     * Empties the cache folder and forgets the tracked files, so the pool count starts again from
     * zero.
     */
    public void clearSoundCache() {
        ResourseApp.clearCache(dir);
        fileStored.clear();
    }

    /**
     * Files written by any SoundBase, oldest first, shared across all Sound instances.
     */
    private static ArrayList<File> fileStored = new ArrayList<File>();
    private static Player player;

    /**
     * Adds a file once. When the list passes POOL_SIZE, the oldest file is deleted: adding the
     * 11th file deletes the first and leaves 10. The entry is removed only if delete succeeds, so
     * a failed delete leaves 11 entries.
     */
    private void cacheSoundFile(File file) {
        if (!fileStored.contains(file)) {
            fileStored.add(file);
            if (fileStored.size() > POOL_SIZE) { // Cache only 10 current sound
                // files
                if (fileStored.get(0).delete()) {
                    fileStored.remove(0);
                }
            }
        }
    }

    /**
     * Lazily creates the single Player with the first context passed; contexts from later calls
     * are ignored.
     */
    public static Player getPlayer(Context ctx) {
        if (player == null)
            player = new Player(ctx);
        return player;
    }

    /**
     * Inner class, so it reads the enclosing Sound's cache path when naming files.
     */
    public class SoundBase {
        private ISoundCore sound;
        private SoundBase pairSound;
        private String baseId;

        {
            // Native core when the sound JNI library loaded at startup, otherwise the Java
            // implementation.
            sound = ClientState.isSoundJNILoaded() ? new JNISoundCore()
                    : new JavaSoundCore();
        }

        /**
         * Opens this base on idBase1 and records pair; an empty idBase1 marks the base inactive by
         * clearing sound. With compile true and a pair dictionary, it opens pair on the pair
         * dictionary with idBase2 and this as the pair's own pair, so the two point at each other.
         * Passing false stops the recursion after one level.
         */
        private void open(IDictionary dict, String path, String idBase1,
                          String idBase2, SoundBase pair,
                          sldTranslatorListener[] listener, boolean compile) {
            try {
                this.baseId = idBase1;
                pairSound = pair;
                if (idBase1.compareTo("") != 0) {
                    sound.open(path, idBase1, listener, new sldPRCFile());
                    sound.setStringHandler(dict.getStringManager());
                } else
                    sound = null;
                if (compile
                        && dict instanceof IPairDictionary) {
                    pairSound.open(((IPairDictionary) dict)
                            .getPair(), path,
                            idBase2, "", this, listener,
                            false);
                }
            } catch (sldException e) {
                // An engine failure leaves only this base inactive; a failure inside the pair's
                // open is caught by the pair's own call.
                sound = null;
                e.printStackTrace();
            }

        }

        /**
         * False when the id was empty or opening failed.
         */
        public boolean isActive() {
            return sound != null;
        }

        public ISoundCore getSoundCore() {
            return sound;
        }

        public SoundBase getPair() {
            return pairSound;
        }

        /**
         * Only checks for the .wav file in the cache folder; fileStored is not consulted.
         */
        public synchronized boolean isCached(int indexWord) {
            File soundFile = getFile(indexWord);
            return soundFile.exists();
        }

        /**
         * Writes the word's audio only when no cached file exists, then polls every 50 ms until
         * the file appears; an interrupt ends the wait silently. The file joins the pool before a
         * descriptor for it is returned for Player.play.
         */
        public synchronized FileDescriptor writeSound(int indexWord)
                throws Exception {
            File soundFile = getFile(indexWord);
            if (!soundFile.exists())
                writeWord(indexWord, soundFile);
            try {
                while (!soundFile.exists()) {
                    Thread.sleep(50);
                }
            } catch (InterruptedException ex) {
            }
            cacheSoundFile(soundFile);
            return new FileInputStream(soundFile).getFD();
        }

        /**
         * Names follow <baseId>_<indexWord>.wav in the cache folder; index 42 gives
         * <path>/<baseId>_42.wav, so bases with different ids never share files.
         */
        private File getFile(int indexWord) {
            return new File(path + "/" + baseId + "_" + indexWord
                    + ".wav");
        }

        /**
         * Asks the sound core to write the data for indexWord to the file's absolute path; this
         * needs an active base with a non-null core.
         */
        public void writeWord(int indexWord, File soundFile)
                throws Exception {
            sound.writeSoundData(indexWord, soundFile.getAbsolutePath());
        }


    }


}
