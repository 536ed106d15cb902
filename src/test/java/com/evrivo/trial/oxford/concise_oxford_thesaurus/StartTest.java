/*
 * Drives the Start activity through Robolectric as a user would: first run without bases, lookup
 * by typing and by voice, article and trial pages, links and history, menus, the registration and
 * About screens, downloading missing components and the keyboard prompt. The helpers stand in for
 * the phone: menu creates, prepares and selects an options item; type sets text and runs the main
 * looper's pending work; follow hands a link from the article to the WebView's client and finishes
 * the page load. Results are read from Start's views, from ClientState's static state and from
 * Sample.html. Most tests call Sample.install first so the packed bases and storage preferences
 * exist.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.evrivo.device.Packer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main activity's jobs as a user gets them: first run, lookup, articles, history, menus, dialogs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The full version's store page; both the About screen's Buy item and the trial page's Buy
     * link are expected to open it.
     */
    private static final String MARKET = "http://market.android.com/details?id=com.evrivo.oxford.concise_oxford_thesaurus";
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** The options menu as the phone opens it: created, prepared, and the item chosen if it shows. */
    private static boolean menu(Start start, int id) {
        // PopupMenu yields a real framework Menu without showing anything; the list view serves
        // only as the anchor PopupMenu requires.
        Menu menu = new PopupMenu(start, start.getListView()).getMenu();   // the framework's menu
        start.onCreateOptionsMenu(menu);
        start.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(id);
        // False means the item is absent, hidden, or not handled; thanks to short-circuiting, a
        // hidden item is never selected.
        return item != null && item.isVisible() && start.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    private static EditText input(Start start) {
        return (EditText) start.findViewById(R.id.windowInput);
    }

    private static void type(Start start, String text) {
        input(start).setText(text);
        // Runs the work the text change posted to the main looper, so the list reflects the text
        // before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the word and presses Enter on the input. */
    private static void enter(Start start, String word) {
        type(start, word);
        // Only ACTION_DOWN is sent; no key-up follows.
        input(start).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static void back(Start start) {
        start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static WordItem selected(Start start) {
        ListView list = start.getListView();
        // The row Start marks as selected as the input changes.
        return (WordItem) list.getAdapter().getItem(list.getSelectedItemPosition());
    }

    private static List<String> rows(Start start) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < start.getListView().getAdapter().getCount(); i++)
            words.add(((WordItem) start.getListView().getAdapter().getItem(i)).getWord());
        return words;
    }

    /** Follows the article's link (href or window.location) matching URL, as the WebView would; null: the page loads. */
    private static void follow(Start start, String url) {
        WebView web = (WebView) start.findViewById(R.id.uberset);
        WebViewClient client = shadowOf(web).getWebViewClient();
        if (url != null) {
            // url is a regex fragment, so a literal URL must be wrapped in Pattern.quote; group 1
            // is the target without its closing quote, and on failure the assertion message prints
            // the page.
            Matcher m = Pattern.compile("(?:href=\"|window.location=')(" + url + ")[\"']").matcher(Sample.html());
            assertTrue(Sample.html(), m.find());
            // True means Start handled the link itself instead of letting the WebView load it.
            assertTrue(client.shouldOverrideUrlLoading(web, m.group(1)));
        }
        // Reports the page as finished with WindowTranslate.BASE as its URL; follow(start, null)
        // does only this.
        client.onPageFinished(web, WindowTranslate.BASE);
    }

    private static void assertMarketOpened(Start start) {
        // getNextStartedActivity consumes the recorded intent, so each call needs its own start of
        // the store page.
        Intent view = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(MARKET, view.getDataString());
    }

    @Test
    public void firstRunWithoutBaseLoadsItThenShowsList() {
        ActivityController<Start> refused = Robolectric.buildActivity(Start.class).setup();
        // With no bases, Start asks LoadBase for a result.
        Intent load = shadowOf(refused.get()).getNextStartedActivityForResult().intent;
        assertEquals(LoadBase.class.getName(), load.getComponent().getClassName());
        // Cancelling LoadBase while no base exists finishes Start.
        shadowOf(refused.get()).receiveResult(load, HardcodedConstants.RETURN_CODE_CANCEL, new Intent());
        assertTrue(refused.get().isFinishing());   // Back on LoadBase without a base: the app closes

        Start start = Robolectric.buildActivity(Start.class).setup().get();
        load = shadowOf(start).getNextStartedActivityForResult().intent;
        // as LoadBase does after downloading into internal storage: result 3
        Packer.pack(start.getFilesDir());
        ClientState.setDictionaryStorageType(HardcodedConstants.USE_INTERNAL_STORAGE);
        shadowOf(start).receiveResult(load, HardcodedConstants.RETURN_CODE_OK, new Intent());
        // All 25 headwords are listed once the bases are in place.
        assertEquals(25, start.getListView().getAdapter().getCount());
        // The default of 1 passed to getInt tells an unwritten key apart from the written value 2.
        assertEquals(2, Start.getPreferences(start).getInt("StorageBase", 1));
    }

    @Test
    public void lookupAsYouTypeAndByVoice() {
        Sample.install(ctx);
        ResolveInfo recogniser = new ResolveInfo();
        recogniser.activityInfo = new ActivityInfo();
        recogniser.activityInfo.packageName = "com.example.voice";
        // A resolver for ACTION_RECOGNIZE_SPEECH makes the speak button visible;
        // trialRegistrationRefusedAboutAndBuy registers none and sees it GONE.
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recogniser);
        // Launched by a search for a word not in the base.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "xyzzy");
        Start start = Robolectric.buildActivity(Start.class, search).setup().get();
        assertEquals("xyzzy", input(start).getText().toString());   // not found: the list with the word typed
        type(start, "hap");
        assertEquals("happy", selected(start).getWord());

        View speak = start.findViewById(R.id.ButtonSpeak);
        assertEquals(View.VISIBLE, speak.getVisibility());
        assertTrue(speak.performClick());
        ShadowActivity.IntentForResult asked = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        ArrayList<String> heard = new ArrayList<>(Arrays.asList("happy", "hoppy"));
        // The recogniser hands back several candidates; Start takes the first, "happy", into the
        // input and the list.
        shadowOf(start).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        assertEquals("happy", input(start).getText().toString());
        assertEquals("happy", selected(start).getWord());
    }

    @Test
    public void articleAndTrialPage() {
        Start start = Sample.start(ctx);
        enter(start, "happy");
        assertEquals(4, ClientState.getMode());
        assertEquals("English Thesaurus", ((TextView) start.findViewById(R.id.TitleWindow)).getText().toString());
        String html = Sample.html();
        assertTrue(html, html.contains("<div class='line title'>English Thesaurus</div>"));
        assertTrue(html, html.contains("joyful"));
        // The image is embedded as a base64 PNG data URI, and the sound is reached through a
        // sound:/4101 link.
        assertTrue(html, Pattern.compile("<img width='\\d+' src=\"data:image/png;base64,").matcher(html).find());
        assertTrue(html, html.contains("window.location='sound:/4101?id="));

        back(start);
        // Row 1 is "angry", a locked word, so the page carries the store link and none of the
        // article's text.
        assertTrue(shadowOf(start.getListView()).performItemClick(1));   // "angry": locked
        assertEquals(4, ClientState.getMode());
        assertTrue(Sample.html(), Sample.html().contains("href=\"" + MARKET + "\""));
        assertFalse(Sample.html().contains("furious"));
    }

    @Test
    public void linksAndHistory() {
        Sample.install(ctx);
        ActivityController<Start> first = Robolectric.buildActivity(Start.class).setup();
        Start start = first.get();
        // No word has been looked up yet, so the History item is not offered.
        assertFalse(menu(start, R.id.History));   // no history yet: no History item
        enter(start, "happy");
        follow(start, null);
        // Follows happy's link to "cheerful" within dictionary 4101.
        follow(start, "dict:/4101[^']*#cheerful");
        assertTrue(Sample.html().contains("jolly"));
        assertFalse(menu(start, R.id.Forward_History_Menu));   // at the newest page
        assertTrue(menu(start, R.id.Back_History_Menu));
        assertEquals("happy", ClientState.getTranslatedItem().getWord());
        assertFalse(menu(start, R.id.Back_History_Menu));   // at the oldest page
        assertTrue(menu(start, R.id.Forward_History_Menu));
        assertEquals("cheerful", ClientState.getTranslatedItem().getWord());
        back(start);
        enter(start, "better");   // a form of no headword: the word-form page
        back(start);
        assertTrue(menu(start, R.id.History));
        // Moving back and forward added no entries; the list shows each looked-up word once,
        // newest first.
        assertEquals(Arrays.asList("better", "cheerful", "happy"), rows(start));

        // Destroying the activity and building a new one checks that history is reloaded, not kept
        // in memory.
        first.pause().stop().destroy();   // history survives a restart
        start = Robolectric.buildActivity(Start.class).setup().get();
        assertTrue(menu(start, R.id.History));
        assertEquals(Arrays.asList("better", "cheerful", "happy"), rows(start));
        assertTrue(shadowOf(start.getListView()).performItemClick(0));
        // Tags are stripped so that the word-form sentence can be matched as plain text.
        String page = shadowOf((WebView) start.findViewById(R.id.uberset)).getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", "");
        assertTrue(page, page.contains("better is a form of: good, comparative."));
        back(start);
        assertTrue(menu(start, R.id.History));
        // Row 2 is "happy", which reopens its full article.
        assertTrue(shadowOf(start.getListView()).performItemClick(2));
        assertEquals(4, ClientState.getMode());
        assertEquals("English Thesaurus", ((TextView) start.findViewById(R.id.TitleWindow)).getText().toString());
        assertTrue(Sample.html().contains("joyful"));
        back(start);
        assertTrue(menu(start, R.id.History));
        assertTrue(menu(start, R.id.Clear_History));
        assertEquals(0, start.getListView().getAdapter().getCount());
        // The confirmation is a custom toast whose text sits in R.id.message.
        assertTrue(ShadowToast.showedCustomToast(start.getString(R.string.shdd_history_clear), R.id.message));
    }

    @Test
    public void trialRegistrationRefusedAboutAndBuy() {
        Start start = Sample.start(ctx);
        assertEquals(View.GONE, start.findViewById(R.id.ButtonSpeak).getVisibility());   // no recogniser
        assertTrue(menu(start, R.id.Register));
        AlertDialog register = (AlertDialog) ShadowDialog.getLatestDialog();
        assertSame(start.getRegisterDialog(), register);
        for (int part : new int[] {R.id.part2, R.id.part3, R.id.part4})
            ((EditText) register.findViewById(part)).setText("12345");
        register.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted check, which replaces the register dialog with another one.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(register, ShadowDialog.getLatestDialog());   // the wrong-serial dialog
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ClientState.isRegistered());

        assertTrue(menu(start, R.id.About));
        // About hides the list and loads its page into the webAbout view.
        assertEquals(View.GONE, start.getListView().getVisibility());
        String page = shadowOf((WebView) start.findViewById(R.id.webAbout)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Sample English Thesaurus"));
        assertTrue(page, page.contains(start.getString(R.string.shdd_about_version, "1.0")));
        assertTrue(page, page.contains(start.getString(R.string.IDS_UNREGISTERED_TRIAL)));
        // 25 is the sample base's article count.
        assertTrue(page, page.contains(start.getString(R.string.shdd_about_articles, 25)));
        assertTrue(menu(start, R.id.Buy));   // About's own menu
        assertMarketOpened(start);
        back(start);
        // Back leaves About, showing the list again and hiding the About layout.
        assertEquals(View.VISIBLE, start.getListView().getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.webAboutLayout).getVisibility());

        enter(start, "angry");   // the trial page's Buy link opens the market
        // Pattern.quote is needed because the URL's dots and "?" are regex metacharacters.
        follow(start, Pattern.quote(MARKET));
        assertMarketOpened(start);
    }

    @Test
    public void componentsFetchSoundAndMorphology() {
        Sample.install(ctx);   // then only the dictionary is left
        // Deleting the sound and morphology bases leaves Start with only the dictionary.
        assertTrue(new File(ctx.getFilesDir(), "thes_en_snd.prc").delete());
        assertTrue(new File(ctx.getFilesDir(), "morph_en.prc").delete());
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        // Row 11 is "happy"; with no sound base, its sound id is -1.
        assertEquals(-1, ((WordItem) start.getListView().getAdapter().getItem(11)).getSoundId());
        // The Components item is offered while a part is missing and disappears once all parts are
        // back.
        assertTrue(menu(start, R.id.Components));
        Intent load = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(LoadBase.class.getName(), load.getComponent().getClassName());
        Packer.pack(ctx.getFilesDir());   // as LoadBase's download leaves them
        shadowOf(start).receiveResult(load, HardcodedConstants.RETURN_CODE_OK, new Intent());
        assertNotEquals(-1, ((WordItem) start.getListView().getAdapter().getItem(11)).getSoundId());
        assertFalse(menu(start, R.id.Components));
    }

    @Test
    public void keyboardPromptAnsweredNoIsNotShownAgain() {
        Sample.install(ctx);
        Start.getPreferences(ctx).edit().remove("ShowLoadKeyboard").commit();   // the default: prompt
        ActivityController<Start> first = Robolectric.buildActivity(Start.class).setup();
        Intent asked = shadowOf(first.get()).getNextStartedActivityForResult().intent;
        // The keyboard prompt is an IncomingMessageDialog started for a result.
        assertEquals(IncomingMessageDialog.class.getName(), asked.getComponent().getClassName());
        IncomingMessageDialog prompt = Robolectric.buildActivity(IncomingMessageDialog.class, asked).setup().get();
        prompt.findViewById(R.id.Finish).performClick();
        prompt.findViewById(R.id.VirtualNo).performClick();
        // The prompt's own result code and intent are delivered to Start, as the system would
        // after it finishes.
        shadowOf(first.get()).receiveResult(asked, shadowOf(prompt).getResultCode(), shadowOf(prompt).getResultIntent());
        assertFalse(Start.getPreferences(ctx).getBoolean("ShowLoadKeyboard", true));

        // Clears the recorded starts so the check below sees only what the new activity starts.
        shadowOf(first.get()).clearNextStartedActivities();
        first.pause().stop().destroy();
        Start again = Robolectric.buildActivity(Start.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
