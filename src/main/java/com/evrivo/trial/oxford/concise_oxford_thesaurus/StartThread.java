/*
 * Runs dictionary startup. It reads base ids and sizes from string resources, loads the morphology
 * and sound JNI libraries, and records in ClientState which bases are enabled and whose .prc files
 * exist. It then opens the word decoder, the bundle, the sound base and the morphology base and
 * packs them into a Bundle. The constructor fills the ids, and run must come before getBundle.
 * Each open step re-runs its check so that the shared static dictPath points at that base's
 * storage before opening. A failure sets isStartupErr and leaves bundle null.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.content.Context;
import android.os.Environment;

import com.evrivo.engine.IProtectedResource;
import com.evrivo.engine.sldBundle;
import com.evrivo.engine.sldDecoder;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldExceptionStr;
import com.evrivo.engine.sldTranslatorListener;
import com.evrivo.morphology.jni.Native;

import java.io.File;

public class StartThread {
    private Bundle bundle;
    /**
     * Context used for resources, storage paths and the package name.
     */
    public Context evriVo;
    /**
     * Static and rewritten by every check method, so it holds the storage folder of whichever base
     * was checked last.
     */
    private static String dictPath;
    private String[] fileBase = new String[2];
    private String[] fileSoundBase = new String[2];
    private String[] fileMorphBase = new String[2];
    /**
     * Expected part sizes parsed from string resources; index 0 and 1 match the two parts.
     */
    public int[] lenDictPart = new int[2];
    public int[] lenSoundPart = new int[2];
    public int[] lenMorphPart = new int[2];
    private static final int COUNT_PROTECT_DICT = 2;    //  Количество защищённых ресурсов (словарь и бандл)
    private String baseId;
    private String modeOpen;
    private String pathBundle;
    private sldTranslatorListener[] translations;
    public String path;
    private boolean isStartupErr;
    /**
     * Library file names loaded from the app's lib folder: index 0 is morphology, index 1 is
     * sound.
     */
    private static String[] namesNative = new String[]{"libslovoed-morpho-jni.so", "libslovoed-sound-jni.so"};
    /**
     * Holds the decoder at index 0 and the bundle info at index 1 once run has started.
     */
    private IProtectedResource[] protectionDict = new IProtectedResource[COUNT_PROTECT_DICT];


    /**
     * Gives each Translation listener the fallback characters from resources before any base is
     * opened; other listener types are left as they are.
     */
    public StartThread(Context context, sldTranslatorListener[] listener) {
        evriVo = context;
        translations = listener;
        String fallback = evriVo.getString(R.string.shdd_fallback);
        String fallbackSens = evriVo.getString(R.string.shdd_fallback_sens);
        for (sldTranslatorListener l: listener){
            if (l instanceof Translation){
                ((Translation) l).setFallbackChars(fallback, fallbackSens);
            }
        }
        init();
    }

    /**
     * Each base has two parts, and an empty id means that part is absent. Sizes must parse as
     * integers, or NumberFormatException ends construction.
     */
    private void init() {

        fileBase[0] = evriVo.getString(R.string.shdd_id_dictonary_part1);
        fileBase[1] = evriVo.getString(R.string.shdd_id_dictonary_part2);

        fileSoundBase[0] = evriVo.getString(R.string.shdd_id_sound_part1);
        fileSoundBase[1] = evriVo.getString(R.string.shdd_id_sound_part2);

        fileMorphBase[0] = evriVo.getString(R.string.shdd_morph_id1);
        fileMorphBase[1] = evriVo.getString(R.string.shdd_morph_id2);

        lenDictPart[0] = Integer.parseInt(evriVo
                .getString(R.string.shdd_id_dictonary_size1));
        lenDictPart[1] = Integer.parseInt(evriVo
                .getString(R.string.shdd_id_dictonary_size2));

        lenSoundPart[0] = Integer.parseInt(evriVo
                .getString(R.string.shdd_id_sound_size1));
        lenSoundPart[1] = Integer.parseInt(evriVo
                .getString(R.string.shdd_id_sound_size2));

        lenMorphPart[0] = Integer.parseInt(evriVo
                .getString(R.string.shdd_morph_size1));
        lenMorphPart[1] = Integer.parseInt(evriVo
                .getString(R.string.shdd_morph_size2));
    }


    public void run() {
        // Runs first so the JNI flags are set before any SoundBase chooses its core.
        loadNativeLibraries();

        // Sound counts as enabled when either part id is non-empty; morphology below follows the
        // same rule.
        if (fileSoundBase[0].compareTo("") == 0 && fileSoundBase[1].compareTo("") == 0)
            ClientState.setSoundEnabled(false);
        else
            ClientState.setSoundEnabled(true);

        if (fileMorphBase[0].compareTo("") == 0 && fileMorphBase[1].compareTo("") == 0)
            ClientState.setMorphologyEnabled(false);
        else
            ClientState.setMorphologyEnabled(true);


        sldDecoder dict = new sldDecoder();
        sldBundle info = new sldBundle();
        Sound sound = null;
        Morphology morphology = null;

        // Registered before any opening, so getProtectionDict returns them even when startup
        // fails.
        protectionDict[0] = dict;
        protectionDict[1] = info;

        ClientState.setCounterProtectionDict(COUNT_PROTECT_DICT);
        baseId = evriVo.getString(R.string.shdd_id_dictonary_part1);
        modeOpen = evriVo.getString(R.string.shdd_mode_read_base);
        pathBundle = evriVo.getString(R.string.shdd_id_bundle);
        isStartupErr = false;
        // Sets the enabled and active flags of all three bases before anything is opened.
        checkAllBase();

        // When external storage is not mounted, nothing is opened and isStartupErr is already
        // true.
        if (!isSdCardMissing()) {
            try {
                // Sound and morphology are opened only after the word base opens; an exception
                // from any step marks startup as failed and bundle stays null.
                if (openWordBase(dict)) {
                    openBundleBase(info);
                    sound = openSoundBase(dict);
                    morphology = openMorphBase(dict);
                } else {
                    isStartupErr = true;
                }
            } catch (sldExceptionResource e) {
                e.printStackTrace();
                isStartupErr = true;
            } catch (sldExceptionStr e) {
                isStartupErr = true;
                e.printStackTrace();
            } catch (Exception e) {
                isStartupErr = true;
                e.printStackTrace();
            }
            if (!isStartupErr) {
                bundle = new Bundle(dict, info, sound, morphology);
            }

        }
    }

    /**
     * Only external storage is checked, and a read-only mount counts as present.
     */
    private boolean isSdCardMissing(){
        if (ClientState.getDictionaryStorageType() == HardcodedConstants.USE_EXTERNAL_STORAGE) {
            String state = Environment.getExternalStorageState();
            if (!(state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY))) {
                isStartupErr = true;
                return true;
            }
        }
        return false;
    }

    private boolean openWordBase(sldDecoder dict) throws Exception {
        if (checkWordBase()) {
            if (modeOpen.startsWith("file://")) {
                dict.open(dictPath, baseId, translations, new sldPRCFile());
            } else {
                dict.open(dictPath, baseId, translations, new sldPRCJar());
            }
            return true;
        }
        return false;
    }

    /**
     * With no bundle id, info is left unopened.
     */
    private void openBundleBase(sldBundle info) throws sldExceptionResource {
        if (pathBundle.compareTo("") != 0) {
            info.open("", pathBundle, translations, new sldPRCBundle());
        }
    }

    /**
     * checkSoundBase resets dictPath to the sound folder, which Sound receives as its base path.
     * Returns null when sound is disabled or its files are missing.
     */
    public Sound openSoundBase(sldDecoder dict) throws Exception {
        checkSoundBase();
        if (ClientState.isSoundBaseActive())
            return new Sound(evriVo, dictPath, dict, getTranslationListener());
        else
            return null;
    }


    /**
     * Morphology that is enabled but whose files are missing still gets a Morphology, built
     * without listeners.
     */
    public Morphology openMorphBase(sldDecoder dict) throws Exception {
        checkMorphBase();
        if (ClientState.isMorphologyEnabled()) {
            if (ClientState.isMorphologyActive()) {
                return new Morphology(evriVo, dictPath, getTranslationListener());
            } else {
                return new Morphology(evriVo, dictPath);
            }
        } else
            return null;
    }


    /**
     * The dictionary is enabled only when every non-empty dictionary part file exists.
     */
    public boolean checkWordBase() {
        dictPath = getDicPath(evriVo.getApplicationContext(), ClientState.getDictionaryStorageType());
        ClientState.setDictionaryEnabled(CheckFile(fileBase, lenDictPart));
        return ClientState.isDictionaryEnabled();
    }

    private void checkMorphBase() {
        if (ClientState.isMorphologyEnabled()) {
            dictPath = getDicPath(evriVo.getApplicationContext(), ClientState.getMorphologyStorageType());
            ClientState.setMorphologyActive(CheckFile(fileMorphBase, lenMorphPart));
        }
    }

    private void checkSoundBase() {
        if (ClientState.isSoundEnabled()) {
            dictPath = getDicPath(evriVo.getApplicationContext(), ClientState.getSoundStorageType());
            ClientState.setSoundActive(CheckFile(fileSoundBase, lenSoundPart));
        }
    }

    private void checkAllBase() {
        checkWordBase();
        checkSoundBase();
        checkMorphBase();

    }

    /**
     * Builds <dictPath>/<name>.prc for both names and requires each non-empty name's file to
     * exist. Names {"a", ""} check only a.prc, and two empty names pass.
     */
    private boolean CheckFile(String[] names, int[] sizeFile) {

        final File[] prcFile =
                {
                        new File(dictPath + "/" + names[0] + ".prc"),
                        new File(dictPath + "/" + names[1] + ".prc")
                };

        for (int i = 0; i < prcFile.length; i++) {
            if (names[i].compareTo("") != 0) {
                if (!prcFile[i].exists()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns null for any storage type other than external or internal.
     */
    private static String getDicPath(Context ctx, int type) {
        String dictPath = null;
        switch (type) {
            // External storage uses a folder under /sdcard named by a resource; internal storage
            // uses the app's files dir.
            case HardcodedConstants.USE_EXTERNAL_STORAGE:
                dictPath = "/sdcard/" + ctx.getString(R.string.shdd_bernd_dictonary);
                break;
            case HardcodedConstants.USE_INTERNAL_STORAGE:
                dictPath = ctx.getFilesDir().getAbsolutePath();
                break;
        }
        return dictPath;
    }

    /**
     * Each library is tried on its own; a missing one only clears its ClientState flag, which
     * later decides between native and Java code.
     */
    private void loadNativeLibraries() {
        try {
            Native.load("/data/data/" + evriVo.getPackageName() + "/lib/" + namesNative[0]);
            ClientState.setMorphologyJNILoaded(true);
        } catch (UnsatisfiedLinkError e) {
            ClientState.setMorphologyJNILoaded(false);
        }
        try {
            com.evrivo.sound.jni.Native.load("/data/data/" + evriVo.getPackageName() + "/lib/" + namesNative[1]);
            ClientState.setSoundJNILoaded(true);
        } catch (UnsatisfiedLinkError e) {
            ClientState.setSoundJNILoaded(false);
        }
    }

    /**
     * True after run if storage was missing, the word base files were absent or any open step
     * threw.
     */
    public boolean getStartupErr() {
        return isStartupErr;
    }

    public void setStartupErr(boolean err) {
        isStartupErr = err;
    }

    public sldTranslatorListener[] getTranslationListener() {
        return translations;
    }

    /**
     * Index must be 0 or 1; entries stay null until run.
     */
    public IProtectedResource getProtectionDict(int index) {
        return protectionDict[index];
    }

    public Bundle getBundle() {
        return bundle;
    }


}
