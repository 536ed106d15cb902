/*
 * Tests, under Robolectric, the entry points other apps use without opening the app:
 * SearchProvider suggestions, DictionaryProvider article rows, the bound RemoteEvriVoService
 * through its AIDL interfaces, and the WordDayProvider widget. Most tests first call
 * Sample.install to put the packed bases and storage preferences in place. They then query through
 * the application's ContentResolver, call onBind directly, or run the widget's UpdateService by
 * hand and read the views the shadow manager holds. setUp saves ClientState's static launch flag
 * and storage type and clears them, and tearDown restores them, because that state is shared
 * across every test in the run.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.evrivo.trial.oxford.concise_oxford_thesaurus.widgets.WordDayProvider;
import com.paragon.Iservice.IEvrivoService;
import com.paragon.Iservice.IRemoteService;
import com.paragon.Iservice.IRemoteServiceCallback;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** What other programs reach without opening the app: suggestions, the two providers, the bound service, the widget. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServicesTest.PushingWidgetManager.class)
public class ServicesTest {
    /** The host hands views pushed for a provider to each of its widgets (Robolectric's shadow drops them). */
    @Implements(AppWidgetManager.class)
    public static class PushingWidgetManager extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // The ids come from getAppWidgetIds, so only widgets created for this provider receive
            // the views.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /**
     * The package name is also the prefix of the service's bind actions and appears in the trial
     * page's Registration link; the widget's click intent uses it as its action.
     */
    private static final String PKG = "com.evrivo.trial.oxford.concise_oxford_thesaurus";
    /**
     * The sample base's 25 headwords in id order, so indexOf gives the id used in
     * "dict:/4101?id=N": "happy" is 11, "OK" is 15 and "run" is 18, matching the ids the provider
     * and service tests ask for.
     */
    private static final List<String> WORDS = Arrays.asList(("afraid angry big bright calm cheerful clever cold eat"
            + " fast glad happy kind little merry OK old quiet run sad small strong talk walk weak").split(" "));
    /**
     * The trial shows articles only for these words; every other word in WORDS is locked and
     * yields the trial page or empty text.
     */
    private static final List<String> FREE = Arrays.asList("big", "cheerful", "glad", "happy", "run", "sad");

    private Application app;
    private ContentResolver resolver;
    /**
     * Values ClientState held before the test, written back in tearDown.
     */
    private boolean launch;
    private int storage;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // A fresh process where Start has not run: each service must load the preferences itself.
        launch = ClientState.isLaunch();
        storage = ClientState.getDictionaryStorageType();
        ClientState.setLaunch(false);
        ClientState.setDictionaryStorageType(0);
    }

    @After
    public void tearDown() {
        ClientState.setLaunch(launch);
        ClientState.setDictionaryStorageType(storage);
    }

    private Cursor suggest(String text) {
        return resolver.query(Uri.parse("content://" + SearchProvider.AUTHORITY + "/"
                + SearchManager.SUGGEST_URI_PATH_QUERY + "/" + text + "?limit=50"), null, null, null, null);
    }

    /**
     * The path is appended as given, so a query such as "?id=11" reaches DictionaryProvider as the
     * URI's query part.
     */
    private Cursor article(String path) {
        return resolver.query(Uri.parse("content://" + DictionaryProvider.AUTHORITY + "/" + path), null, null, null, null);
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the column is absent, so a
     * missing suggestion column fails the test instead of reading a bad index.
     */
    private static String col(Cursor c, String name) {
        return c.getString(c.getColumnIndexOrThrow(name));
    }

    /** The article Start shows when the system delivers the intent. */
    private static String openInStart(Intent intent) {
        // setup() takes Start through create, start and resume with this intent as its launching
        // intent; Sample.html then reads the shared ClientState.translation, which holds whatever
        // Start translated last.
        Robolectric.buildActivity(Start.class, intent).setup();
        return Sample.html();
    }

    @Test
    public void suggestionsOpenTheirArticleInStart() {
        // The system creates the provider at process start, before the bases are downloaded.
        Robolectric.buildContentProvider(SearchProvider.class).create(SearchProvider.AUTHORITY);
        // The provider was created before the bases existed; the test checks that it answers with
        // no rows and that the same instance finds the bases once they are installed.
        assertEquals(0, suggest("hap").getCount());
        Sample.install(app);
        Cursor c = suggest("hap");
        // "happy" is the only headword that starts with "hap".
        assertEquals(1, c.getCount());
        assertTrue(c.moveToFirst());
        // TEXT_1 is the headword followed by the base's language pair in brackets.
        assertEquals("happy (en-en)", col(c, SearchManager.SUGGEST_COLUMN_TEXT_1));
        // The phonetic chunk and the slashes around it are left out.
        assertTrue(col(c, SearchManager.SUGGEST_COLUMN_TEXT_2).startsWith("happy  adjective\n1 cheerful, merry"));
        // The search dialog appends the data id to the data; Start takes "word/dictId".
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(col(c, SearchManager.SUGGEST_COLUMN_INTENT_DATA)
                + "/" + Uri.encode(col(c, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID))));
        // "lucky" is span-wrapped text inside happy's article.
        assertTrue(openInStart(view).contains("lucky</span>"));
        // A locked word gets no text, and none is left over from the free word before it.
        c = suggest("s");
        // "sad", "small" and "strong" are the headwords starting with "s", in that order.
        assertEquals(3, c.getCount());
        c.moveToPosition(1);
        assertEquals("small (en-en)", col(c, SearchManager.SUGGEST_COLUMN_TEXT_1));
        // "small" is locked, and it sits right after the free word "sad", so empty text here shows
        // that sad's text is not carried into the next row.
        assertEquals("", col(c, SearchManager.SUGGEST_COLUMN_TEXT_2));
        // A prefix that matches no headword gives an empty cursor, not null.
        assertEquals(0, suggest("zz").getCount());
        assertEquals(20, suggest("*").getCount());
    }

    @Test
    public void providerGivesArticleTrialPageOrNothing() {
        Robolectric.buildContentProvider(DictionaryProvider.class).create(DictionaryProvider.AUTHORITY);
        // Before the install, a valid path gives no row rather than an exception.
        assertEquals(0, article("dict/4101?id=11").getCount());
        Sample.install(app);
        assertEquals("vnd.android.cursor.dir/vnd.paragon.dcit",
                resolver.getType(Uri.parse("content://" + DictionaryProvider.AUTHORITY + "/dict/4101?id=11")));
        Cursor c = article("dict/4101?id=11");
        assertTrue(c.moveToFirst());
        // Column 0 is the word id as text, column 1 the article HTML with an inline image, and
        // column 2 plain text with " // " before the part of speech and the transcription dropped;
        // the suggestion text above uses a double space instead.
        assertEquals("11", c.getString(0));
        assertTrue(c.getString(1).contains("lucky</span>"));
        assertTrue(c.getString(1).contains("<img width="));
        assertTrue(c.getString(2).startsWith("happy // adjective\n1 cheerful, merry"));
        assertFalse(c.getString(2).contains("ˈhapi"));
        // Id 15 is "OK", a locked word: its HTML is the trial page and its text is the
        // IDS_STR_TRIAL_DICT string.
        c = article("dict/4101?id=15");
        assertTrue(c.moveToFirst());
        assertTrue(c.getString(1).contains("<a href=\"http://Registration/" + PKG + "\">"));
        assertEquals(app.getString(R.string.IDS_STR_TRIAL_DICT), c.getString(2));
        // Out of range, not a number, no id, another base's id, no dictionary: no row.
        for (String path : new String[] {"dict/4101?id=25", "dict/4101?id=-1", "dict/4101?id=x", "dict/4101",
                "dict/4102?id=2", "dict"})
            assertEquals(path, 0, article(path).getCount());
        // A first path segment other than "dict" is not a URI type the provider knows, and the
        // test expects IllegalArgumentException rather than an empty cursor.
        assertThrows(IllegalArgumentException.class, () -> article("word/4101?id=11"));
    }

    @Test
    public void remoteServiceGivesTextSoundAndCallback() throws Exception {
        Sample.install(app);
        // onBind is called directly; the intent's action picks the interface returned, and an
        // unknown action gives null.
        RemoteEvriVoService service = Robolectric.buildService(RemoteEvriVoService.class).create().get();
        assertNull(service.onBind(new Intent(PKG + ".IOtherService")));
        IEvrivoService evrivo = IEvrivoService.Stub.asInterface(service.onBind(new Intent(PKG + ".IEvrivoService")));
        // 4101 is the sample dictionary's id, which every dict:/ and sound:/ URI here carries; no
        // pair dictionary is reported as -1.
        assertEquals(4101, evrivo.getDictId());
        assertEquals(-1, evrivo.getPairDictId());
        assertFalse(evrivo.isDictRegistred());
        Uri happy = Uri.parse("dict:/4101?id=11&state=0");
        // getText's boolean chooses plain text (false) or article HTML (true).
        assertTrue(evrivo.getText(happy, false).startsWith("happy // adjective\n1 cheerful, merry"));
        String html = evrivo.getText(happy, true);
        assertTrue(html.contains("lucky</span>"));
        assertEquals(app.getString(R.string.IDS_STR_TRIAL_DICT), evrivo.getText(Uri.parse("dict:/4101?id=15&state=0"), false));
        // The article's sound link names the sound the client asks for.
        Matcher sound = Pattern.compile("sound:/4101\\?id=(\\d+)").matcher(html);
        assertTrue(sound.find());
        File wav = new File(app.getCacheDir(), "happy.wav");
        // The sound id taken from the article's link, with dictionary 4101, is written as a file
        // at the given path; "RIFF" is the four-byte header every WAV file starts with.
        assertTrue(evrivo.getSound(wav.getPath(), Integer.parseInt(sound.group(1)), 4101));
        assertEquals("RIFF", new String(Files.readAllBytes(wav.toPath()), 0, 4, "US-ASCII"));
        // A client registered on the other interface hears when a cached translation is done.
        IRemoteService remote = IRemoteService.Stub.asInterface(service.onBind(new Intent(PKG + ".IRemoteService")));
        // The latch carries the callback, which may arrive on another thread, to the test thread;
        // await gives up after 10 s, and the assertion then fails.
        CountDownLatch finished = new CountDownLatch(1);
        remote.registerCallback(new IRemoteServiceCallback.Stub() {
            @Override
            public void onTranslateFinish(String text, boolean isFinish) {
                finished.countDown();
            }
        });
        // Id 18 is "run", so once the callback fires, ClientState's result begins with that
        // headword and its part of speech.
        evrivo.translateCache(Uri.parse("dict:/4101?id=18&state=0"));
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertTrue(ClientState.translation.getResult().toString().startsWith("run // verb"));
    }

    @Test
    public void widgetShowsAWordAndOpensIt() throws Exception {
        Sample.install(app);
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Creating the widget makes the provider start UpdateService; Robolectric only records the
        // start, so the test takes the intent and runs the service itself.
        int id = shadowOf(manager).createWidget(WordDayProvider.class, R.layout.widget_word);
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(WordDayProvider.UpdateService.class.getName(), update.getComponent().getClassName());
        // The word is random: update until a locked word has followed a free one.
        Intent freeClick = null;
        boolean lockedAfterFree = false;
        // Up to 500 updates, 1 ms apart; the loop stops as soon as a locked word has followed a
        // free one.
        for (int i = 0; i < 500 && !lockedAfterFree; i++, Thread.sleep(1)) {
            // Each pass builds a fresh service instance and delivers the update intent with flags
            // 0 and start id 1.
            Robolectric.buildService(WordDayProvider.UpdateService.class, update).create().startCommand(0, 1);
            View view = shadowOf(manager).getViewFor(id);
            String word = ((TextView) view.findViewById(R.id.word_title)).getText().toString();
            String definition = ((TextView) view.findViewById(R.id.definition)).getText().toString();
            // Clicking the widget's root view fires its pending intent, which the shadow
            // application records as a started activity.
            view.findViewById(R.id.widget).performClick();
            Intent click = shadowOf(app).getNextStartedActivity();
            assertEquals(PKG, click.getAction());
            // The WORD extra holds two strings: the headword and its dict URI, whose id is the
            // word's index in WORDS.
            assertArrayEquals(new String[] {word, "dict:/4101?id=" + WORDS.indexOf(word)},
                    click.getStringArrayExtra(WordDayProvider.WORD));
            if (FREE.contains(word)) {
                assertTrue(definition, definition.startsWith(word + " "));
                freeClick = click;
            } else {
                assertEquals(word, "", definition);
                // A locked word counts only after a free one, so its empty definition also shows
                // that the earlier free definition was replaced.
                lockedAfterFree = freeClick != null;
            }
        }
        assertTrue(lockedAfterFree);
        String word = freeClick.getStringArrayExtra(WordDayProvider.WORD)[0];
        // Replaying the saved free click opens that word's article in Start and makes it the
        // translated item.
        assertTrue(openInStart(freeClick).contains(">" + word + "</span>"));
        assertEquals(WORDS.indexOf(word), ClientState.getTranslatedItem().getWordId());
    }

    @Test
    public void widgetTakesTheFlashCardDueToday() {
        Sample.install(app);
        PackageInfo flash = new PackageInfo();
        flash.packageName = "com.evrivo.flash";
        // Registering a package with this name makes the flash-card app count as installed; the
        // cards table in the app's own flash_cards.db supplies the cards.
        shadowOf(app.getPackageManager()).installPackage(flash);
        SQLiteDatabase store = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("flash_cards.db"), null);
        store.execSQL("CREATE TABLE cards (_id INTEGER PRIMARY KEY, text TEXT, dict_id INTEGER, word_id INTEGER, state TEXT, due TEXT)");
        String insert = "INSERT INTO cards (text, dict_id, word_id, state, due) VALUES (?, 4101, ?, ?, ?)";
        // "glad" is due today and "calm" a week later, so "glad" is the only card due.
        store.execSQL(insert, new Object[] {"glad", WORDS.indexOf("glad"), "hard", LocalDate.now().toString()});
        store.execSQL(insert, new Object[] {"calm", WORDS.indexOf("calm"), "new", LocalDate.now().plusWeeks(1).toString()});
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(WordDayProvider.class, R.layout.widget_word);
        Intent update = shadowOf(app).getNextStartedService();
        Robolectric.buildService(WordDayProvider.UpdateService.class, update).create().startCommand(0, 1);
        View view = shadowOf(manager).getViewFor(id);
        assertEquals("glad", ((TextView) view.findViewById(R.id.word_title)).getText().toString());
        assertTrue(((TextView) view.findViewById(R.id.definition)).getText().toString().startsWith("glad "));
        view.findViewById(R.id.widget).performClick();
        assertTrue(openInStart(shadowOf(app).getNextStartedActivity()).contains(">glad</span>"));

        store.execSQL("UPDATE cards SET dict_id = 4102");   // another dictionary's cards only: a headword of the base
        // With no card left for dictionary 4101, the widget shows a headword of the base; the
        // choice is random, so only membership is checked.
        Robolectric.buildService(WordDayProvider.UpdateService.class, update).create().startCommand(0, 1);
        view = shadowOf(manager).getViewFor(id);
        assertTrue(WORDS.contains(((TextView) view.findViewById(R.id.word_title)).getText().toString()));
        store.close();
    }

    @Test
    public void widgetWithoutBaseShowsErrorThatStartsTheApp() {
        // Nothing is installed, so the update finds no base.
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(WordDayProvider.class, R.layout.widget_word);
        Robolectric.buildService(WordDayProvider.UpdateService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        View view = shadowOf(manager).getViewFor(id);
        TextView message = (TextView) view.findViewById(R.id.message);
        assertEquals(app.getString(R.string.shdd_widget_error_msg), message.getText().toString());
        // The error text itself is clickable and opens Start.
        message.performClick();
        assertEquals(Start.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
