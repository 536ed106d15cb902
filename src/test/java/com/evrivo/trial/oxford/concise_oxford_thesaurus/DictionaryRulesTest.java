/*
 * Checks two layers that the dictionary jobs depend on, using the bases Packer writes. The first
 * is word lookup on the Dictionary that a synchronous StartThread run loads. The second is the
 * sldPRCFile record reader, opened directly on the same files. setUp packs fresh base files into
 * the app's files directory and saves the ClientState flags that startup changes, so that tearDown
 * can restore them before the next test.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import static org.junit.Assert.*;

import android.content.Context;

import com.evrivo.device.Packer;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldResource;
import com.evrivo.engine.sldTranslatorListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: base lookup and nearest index, the PRC reader. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryRulesTest {
    /**
     * The 25 headwords in list order, indexes 0 to 24, sorted without regard to case. That is why
     * "OK" sits at 15, between "merry" and "old", and "weak" is last at 24.
     */
    private static final String[] HEADWORDS = ("afraid angry big bright calm cheerful clever cold eat fast glad happy"
            + " kind little merry OK old quiet run sad small strong talk walk weak").split(" ");

    private Context ctx;
    /**
     * Saved ClientState values, restored in tearDown.
     */
    private int dictStorage, soundStorage, morphStorage;
    private boolean dictEnabled, soundEnabled, soundActive, morphEnabled, morphActive, soundJni, morphJni;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Writes the thes_en base and the other bases into the files directory that StartThread
        // and sldPRCFile read.
        Packer.pack(ctx.getFilesDir());
        // StartThread reads and writes these statics; they are put back in tearDown.
        dictStorage = ClientState.getDictionaryStorageType();
        soundStorage = ClientState.getSoundStorageType();
        morphStorage = ClientState.getMorphologyStorageType();
        dictEnabled = ClientState.isDictionaryEnabled();
        soundEnabled = ClientState.isSoundEnabled();
        soundActive = ClientState.isSoundBaseActive();
        morphEnabled = ClientState.isMorphologyEnabled();
        morphActive = ClientState.isMorphologyActive();
        soundJni = ClientState.isSoundJNILoaded();
        morphJni = ClientState.isMorphologyJNILoaded();
        // Storage type 2 is internal phone memory, the same value LoadBaseTest checks after a
        // download. It points all three bases at the files directory Packer just filled.
        ClientState.setDictionaryStorageType(2);
        ClientState.setSoundStorageType(2);
        ClientState.setMorphologyStorageType(2);
    }

    @After
    public void tearDown() {
        ClientState.setDictionaryStorageType(dictStorage);
        ClientState.setSoundStorageType(soundStorage);
        ClientState.setMorphologyStorageType(morphStorage);
        ClientState.setDictionaryEnabled(dictEnabled);
        ClientState.setSoundEnabled(soundEnabled);
        ClientState.setSoundActive(soundActive);
        ClientState.setMorphologyEnabled(morphEnabled);
        ClientState.setMorphologyActive(morphActive);
        ClientState.setSoundJNILoaded(soundJni);
        ClientState.setMorphologyJNILoaded(morphJni);
    }

    private StartThread start() {
        Translation translation = new Translation(ctx);
        // The same Translation object fills the first and third listener slots.
        StartThread st = new StartThread(ctx,
                new sldTranslatorListener[] {translation, new FormattedTextData(ctx), translation});
        // Calls run() rather than start(), so startup finishes on the test thread before the
        // result is read.
        st.run();
        return st;
    }

    private Dictionary dictionary() {
        StartThread st = start();
        // Fails the test at once if startup reported an error, instead of letting a null bundle
        // fail later.
        assertFalse(st.getStartupErr());
        return st.getBundle().getDefault();
    }

    /**
     * Reads every headword by index, from 0 to getNumberOfWords() - 1.
     */
    private static List<String> words(Dictionary dict) throws Exception {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < dict.getNumberOfWords(); i++)
            words.add(dict.getWord(i));
        return words;
    }

    @Test
    public void lookupGivesListOrderNearestAndExactIndexes() throws Exception {
        Dictionary dict = dictionary();
        assertEquals(Arrays.asList(HEADWORDS), words(dict));

        // nearest: first headword not below the text, clamped to the last; case-insensitive
        assertEquals(11, dict.getWordIndex("hap"));
        assertEquals(0, dict.getWordIndex("a"));
        assertEquals(24, dict.getWordIndex("zzz"));
        assertEquals(11, dict.getWordIndex("HAPPY"));

        // exact: the headword or -1; another case falls back to the case-insensitive match
        assertEquals(11, dict.getWordExactId("happy"));
        // "ok" has no exact-case entry and resolves to "OK" at 15.
        assertEquals(15, dict.getWordExactId("ok"));
        assertEquals(-1, dict.getWordExactId("hap"));
        assertEquals(-1, dict.getWordExactId("zzz"));
        assertTrue(dict.isExactMatch("Happy"));
        assertFalse(dict.isExactMatch("happ"));

        // what translateWord and WindowInput do with it
        WordItem typed = dict.fillItem("hap", -1, false);
        // A non-exact text keeps the nearest index in getId while getWordId stays -1. An exact
        // text fills the word id as well.
        assertEquals(11, typed.getId());
        assertEquals(-1, typed.getWordId());
        WordItem happy = dict.fillItem("happy", -1, false);
        assertEquals(11, happy.getWordId());
        // The same dictionary id that FuzzySearch puts in its result intent.
        assertEquals(4101, happy.getDictId());
        assertEquals(1, dict.countArticles(happy));
        assertEquals(1, dict.countArticles(dict.fillItem("afraid", -1, false)));   // the first headword
        // a word found nowhere, and no pair to look in: the item as found
        assertEquals(-1, dict.fillItem2("zzz", -1, false).getWordId());

        assertEquals("happy", dict.filterInput("happy"));
        // A null input comes back as null.
        assertNull(dict.filterInput(null));
    }

    @Test
    public void prcFileReadsRecordsThePackerWrote() throws Exception {
        sldPRCFile prc = new sldPRCFile();
        prc.open(ctx.getFilesDir().getAbsolutePath(), "thes_en");
        sldResource res = new sldResource();

        // a record runs to the next record's offset
        prc.getResource(res, "WORD", 0);
        // Record 0 of WORD holds all headwords, one per line, with no trailing newline.
        assertEquals(String.join("\n", HEADWORDS), new String(res.data, 0, res.size, StandardCharsets.UTF_8));
        prc.getResource(res, "ARTC", 11);
        // The ARTC record index matches the headword index: record 11 is the article for "happy".
        assertTrue(new String(res.data, 0, res.size, StandardCharsets.UTF_8).startsWith("0\thappy\n"));

        // the last record (the PNG square) runs to the end of the file: it ends with the IEND chunk
        prc.getResource(res, "IMAG", 0);
        // The PNG IEND chunk type followed by its CRC, which are the last 8 bytes of any PNG file.
        byte[] iend = {'I', 'E', 'N', 'D', (byte) 0xAE, 0x42, 0x60, (byte) 0x82};
        assertArrayEquals(iend, Arrays.copyOfRange(res.data, res.size - 8, res.size));

        // Only articles 0 to 24 exist, so index 25 is out of range and throws.
        assertThrows(sldExceptionResource.class, () -> prc.getResource(new sldResource(), "ARTC", 25));
        prc.close();
        // Opening a base name with no file behind it throws at open, not at the first read.
        assertThrows(sldExceptionResource.class, () -> new sldPRCFile().open(ctx.getFilesDir().getAbsolutePath(), "none"));
    }
}
