/*
 * Exercises the first-run LoadBase screen against a local DownloadServer that serves base files
 * packed into a cache folder. Helpers open Start with empty storage, so it launches LoadBase for a
 * result, then click through the OTA path and poll until the download view hides or the activity
 * finishes. Free phone memory is faked through ShadowStatFs, and the card is reported removed, so
 * every test uses internal storage unless it changes that. The tests cover a full download,
 * resuming a .tmp file, the missing-card path, size labels and free-space limits, and connection
 * and server errors with a retry.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evrivo.device.DownloadServer;
import com.evrivo.device.Packer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** LoadBase and StreamingBase: the first-run download, resume, the card path, sizes and errors. */
@RunWith(RobolectricTestRunner.class)
public class LoadBaseTest {
    /**
     * Dictionary, sound and morphology bases, in the order the CheckDict, CheckSound and
     * CheckMorph boxes name them.
     */
    private static final String[] FILES = {"thes_en.prc", "thes_en_snd.prc", "morph_en.prc"};
    private Context ctx;
    /**
     * Folder the DownloadServer serves. Packing here rather than into the files directory leaves
     * the app with no base, so Start opens LoadBase.
     */
    private File served;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        served = new File(ctx.getCacheDir(), "served");
        Packer.pack(served);
        // With no card mounted, only phone memory can be chosen and the external option stays
        // disabled.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // 500000 free blocks is far more than the roughly 30 KB of the bases, so space limits only
        // bite where a test lowers it.
        phoneMemory(500000);
    }

    @After
    public void tearDown() {
        DownloadServer.stop();
    }

    /** Free blocks (4096 bytes) of the phone memory, of 511 (2093056 bytes). */
    private static void phoneMemory(int blocks) {
        // Total of 511 blocks, with free and available blocks both set to the given count. The
        // label shows 2093056 bytes (1.996 Mb) as "1.9 Mb", so sizes are cut to one decimal rather
        // than rounded.
        ShadowStatFs.registerStats(Environment.getDataDirectory().getPath(), 511, blocks, blocks);
    }

    /** Start finds no base and starts LoadBase for a result; LoadBase opens with that intent. */
    private LoadBase open() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        Intent intent = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(LoadBase.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoadBase.class, intent).setup().get();
    }

    private static void click(LoadBase lb, int id) {
        // Asserting that the button is enabled first makes a disabled button fail loudly, since
        // performClick on it would otherwise pass unnoticed.
        assertTrue("enabled " + id, lb.findViewById(id).isEnabled());
        lb.findViewById(id).performClick();
        // Runs what the click posted to the main looper, such as opened dialogs and page switches,
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogText() {
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Reads the message view of the newest dialog after checking that it is still on screen.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.LoadBase_Message)).getText().toString();
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(LoadBase lb, int id) {
        return ((TextView) lb.findViewById(id)).getText().toString();
    }

    /** Online, boxes unticked, phone memory, Next, OK; waits (30 s at most) for the end. */
    private static void download(LoadBase lb, int... untick) throws InterruptedException {
        // Chooses the download path, confirms the choice, unticks the given boxes, picks phone
        // memory, goes forward and confirms the download.
        click(lb, R.id.ButtonOTA);
        click(lb, R.id.Ok_Load);
        for (int id : untick)
            click(lb, id);
        click(lb, R.id.onlineButtonInternal);
        click(lb, R.id.load_base_online_forward);
        ok();
        View progress = lb.findViewById(R.id.load_base_download);
        // The download runs off the main thread and reports through posted messages. The loop
        // sleeps and idles until the progress view hides, the activity finishes, or 30 s pass.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
                && progress.getVisibility() == View.VISIBLE && !lb.isFinishing();) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void assertInstalled(String name) throws Exception {
        // Byte-for-byte comparison of the served copy with the installed copy.
        assertArrayEquals(name, Files.readAllBytes(new File(served, name).toPath()),
                Files.readAllBytes(new File(ctx.getFilesDir(), name).toPath()));
    }

    @Test
    public void firstRunDownloadsTheBasesIntoPhoneMemory() throws Exception {
        DownloadServer.start(served);
        LoadBase lb = open();
        download(lb);
        assertTrue(lb.isFinishing());
        assertEquals(HardcodedConstants.RETURN_CODE_OK, shadowOf(lb).getResultCode());
        for (String name : FILES)
            assertInstalled(name);
        // Only the three bases remain, with no .tmp file left behind.
        assertEquals(3, ctx.getFilesDir().list().length);
        assertArrayEquals(new int[] {2, 2, 2}, new int[] {ClientState.getDictionaryStorageType(),
                ClientState.getSoundStorageType(), ClientState.getMorphologyStorageType()}); // internal
        assertTrue(ClientState.isDictionaryEnabled() && ClientState.isSoundBaseActive() && ClientState.isMorphologyActive());
    }

    @Test
    public void partialFileIsResumedFromWhereItStopped() throws Exception {
        // the partial file holds the true first 4000 bytes; the server's copy has zeros there,
        // so only a download that asks for the rest (Range) ends with the true file. The sound
        // is unticked: it stays out.
        File dict = new File(served, FILES[0]);
        byte[] whole = Files.readAllBytes(dict.toPath());
        // The partial download sits under the .tmp name that the resume picks up.
        Files.write(new File(ctx.getFilesDir(), "thes_en.tmp").toPath(), Arrays.copyOf(whole, 4000));
        byte[] zeroed = whole.clone();
        Arrays.fill(zeroed, 0, 4000, (byte) 0);
        Files.write(dict.toPath(), zeroed);
        DownloadServer.start(served);
        LoadBase lb = open();
        download(lb, R.id.CheckSound);
        assertEquals(HardcodedConstants.RETURN_CODE_OK, shadowOf(lb).getResultCode());
        assertArrayEquals(whole, Files.readAllBytes(new File(ctx.getFilesDir(), FILES[0]).toPath()));
        // Once complete, the .tmp file is renamed or removed, so only the final name remains.
        assertFalse(new File(ctx.getFilesDir(), "thes_en.tmp").exists());
        assertFalse(new File(ctx.getFilesDir(), FILES[1]).exists() || ClientState.isSoundBaseActive());
    }

    @Test
    public void withoutCardTheComputerPathSaysCardNotFound() {
        // The card's found-files path (result 4) reads the fixed host folder /sdcard/EvriVo and,
        // with the card mounted, creates it: not run here.
        LoadBase lb = open();
        click(lb, R.id.ButtonPC);
        click(lb, R.id.Ok_Load);
        // With the card removed, choosing the computer path shows the card-not-found message.
        assertEquals(ctx.getString(R.string.shdd_not_base_sdcard_not_found), dialogText());
        ok();
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || lb.isFinishing());
        // After OK the offline page stays hidden and LoadBase stays open on the main choice.
        assertEquals(View.GONE, lb.findViewById(R.id.load_base_offline).getVisibility());
        // Back on the main choice leaves with result 2
        lb.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(lb.isFinishing());
        assertEquals(HardcodedConstants.RETURN_CODE_CANCEL, shadowOf(lb).getResultCode());
    }

    @Test
    public void sizesAndFreeSpaceDecideTheStorage() throws Exception {
        // 1257 bytes already here: all three parts (29929 bytes) need 28672 more, 7 blocks;
        // without the sound 8856
        Files.write(new File(ctx.getFilesDir(), "thes_en.tmp").toPath(), new byte[1257]);
        // Six free blocks are 24576 bytes: enough for 8856 bytes but not for 28672.
        phoneMemory(6);
        LoadBase lb = open();
        click(lb, R.id.ButtonOTA);
        click(lb, R.id.Ok_Load);
        // The dictionary is 9283 bytes, and 9283 / 1024 = 9.06, shown as "9.0 Kb". The sound's
        // 19816 bytes give 19.35, shown as "19.3".
        assertEquals("Thesaurus (9.0 Kb)", text(lb, R.id.CheckDict));
        assertEquals("Pronunciations (19.3 Kb)", text(lb, R.id.CheckSound));
        assertEquals("Word forms (830.0 b)", text(lb, R.id.CheckMorph));
        assertEquals("Phone memory (24.0 Kb free of 1.9 Mb)", text(lb, R.id.onlineButtonInternal));
        assertFalse(lb.findViewById(R.id.onlineButtonInternal).isEnabled());
        // No card was mounted in setUp.
        assertFalse(lb.findViewById(R.id.onlineButtonExternal).isEnabled()); // no card
        assertFalse(lb.findViewById(R.id.load_base_online_forward).isEnabled());

        click(lb, R.id.CheckSound); // off: the rest fits
        assertTrue(((RadioButton) lb.findViewById(R.id.onlineButtonInternal)).isChecked());
        assertTrue(text(lb, R.id.load_base_online_text_ota_bottom),
                text(lb, R.id.load_base_online_text_ota_bottom).contains("Download size: 9.8 Kb. Already on this storage: 1.2 Kb."));
        // The toast count is taken before the click so that exactly one new warning can be
        // checked.
        int toasts = ShadowToast.shownToastCount();
        click(lb, R.id.CheckSound); // on again: no longer fits, with a warning
        assertFalse(lb.findViewById(R.id.onlineButtonInternal).isEnabled());
        assertFalse(lb.findViewById(R.id.load_base_online_forward).isEnabled());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(ctx.getString(R.string.shdd_not_base_toast_memmory_low),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());

        // Seven blocks are 28672 bytes, exactly what is needed, so an equal amount counts as
        // fitting.
        phoneMemory(7); // exactly enough
        // Going back and forward again makes the page show the new free space.
        click(lb, R.id.load_base_online_back);
        click(lb, R.id.Ok_Load);
        assertTrue(lb.findViewById(R.id.onlineButtonInternal).isEnabled());
        assertTrue(lb.findViewById(R.id.load_base_online_forward).isEnabled());
    }

    @Test
    public void downloadErrorsShowTheErrorDialog() throws Exception {
        // no network: the error instead of the confirmation
        LoadBase lb = open();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network counts as no connection, so going forward shows the error before
        // any confirmation.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(lb, R.id.ButtonOTA);
        click(lb, R.id.Ok_Load);
        click(lb, R.id.load_base_online_forward);
        assertEquals(ctx.getString(R.string.shdd_not_base_error_connection), dialogText());
        ok();
        // The error appears before a download starts, so the progress view never shows.
        assertEquals(View.GONE, lb.findViewById(R.id.load_base_download).getVisibility());

        // the morphology file is missing on the server (404): three tries, then the error
        shadowOf(cm).setActiveNetworkInfo(network);
        // Deleted before the server starts, so the server answers 404 for the morphology URL.
        assertTrue(new File(served, FILES[2]).delete());
        DownloadServer.start(served);
        click(lb, R.id.load_base_online_back);
        download(lb, R.id.CheckSound);
        // The message names the URL of the base that failed.
        assertEquals(ctx.getString(R.string.shdd_not_base_error_host_unresolved, ctx.getString(R.string.shdd_morph_url1)),
                dialogText());
        assertFalse(lb.isFinishing());
        // The morphology base is not installed after the failure, but the dictionary fetched
        // before it is kept.
        assertFalse(new File(ctx.getFilesDir(), FILES[2]).exists());
        assertInstalled(FILES[0]);

        // the file is back and the sound ticked again: the next start fetches both
        ok();
        // Repacking restores the deleted file and the unmodified copies of the others.
        Packer.pack(served);
        download(lb);
        assertTrue(lb.isFinishing());
        for (String name : FILES)
            assertInstalled(name);
    }
}
