/*
 * Drives FuzzySearch the way Start opens it, then reads back the words its list adapter shows. The
 * helpers wait for the background search thread and then drain the main looper, because results
 * reach the list only through posted messages. One test follows a picked word back into Start's
 * translation. The other covers blank input, edit distance, masks, empty results, the delayed
 * progress dialog and the help menu.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** FuzzySearch as Start opens it: fuzzy and mask search, the picked word back in Start. */
@RunWith(RobolectricTestRunner.class)
public class FuzzySearchTest {
    private Start start;
    private ShadowActivity.IntentForResult request;
    private FuzzySearch search;

    private void open() {
        // Each open() builds a new Start and a new FuzzySearch, so fuzzythread starts out null.
        start = Sample.start(RuntimeEnvironment.getApplication());
        assertTrue(start.onSearchRequested());
        request = shadowOf(start).getNextStartedActivityForResult();
        // The request code tells Start, when the result comes back, which screen it came from.
        assertEquals(FuzzySearch.FUZZY_SEARCH, request.requestCode);
        search = Robolectric.buildActivity(FuzzySearch.class, request.intent).setup().get();
    }

    /** Types the text and presses the button; the words the list then shows. */
    private List<String> find(String text, int button) throws InterruptedException {
        ((EditText) search.findViewById(R.id.windowSearch)).setText(text);
        search.findViewById(button).performClick();
        // Waits up to 5 s for the search thread. Its result only reaches the list after the main
        // looper is idled, so the join alone is not enough.
        search.fuzzythread.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> words = new ArrayList<>();
        ListAdapter adapter = search.getListAdapter();
        // A null adapter, before any search has filled the list, yields an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            words.add(((WordItem) adapter.getItem(i)).getWord());
        return words;
    }

    @Test
    public void misspellingFoundAndOpened() throws Exception {
        open();
        assertEquals(Arrays.asList("happy"), find("hapy", R.id.btn_fuzzy));
        // Clicking row 0 finishes the activity with RESULT_OK and the word, wordId and dictId
        // extras.
        search.getListView().performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("happy", result.getStringExtra("word"));
        assertEquals(11, result.getIntExtra("wordId", -1));
        assertEquals(4101, result.getIntExtra("dictId", -1));

        // Returning the result to Start switches it to mode 4 and translates the picked word, so
        // the rendered article contains "joyful".
        shadowOf(start).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals(4, ClientState.getMode());
        assertEquals("happy", ClientState.getTranslatedItem().getWord());
        assertTrue(Sample.html().contains("joyful"));
    }

    @Test
    public void searchRules() throws Exception {
        open();
        // blank input starts no search
        ((EditText) search.findViewById(R.id.windowSearch)).setText("  ");
        search.findViewById(R.id.btn_fuzzy).performClick();
        // No thread is created at all, so nothing has to be joined.
        assertNull(search.fuzzythread);

        // one edit at most, the closest 30
        assertEquals(Arrays.asList("calm", "cold"), find("cald", R.id.btn_fuzzy));
        // the list shown changes on the UI thread only, when it is told
        ((EditText) search.findViewById(R.id.windowSearch)).setText("hapy");
        search.findViewById(R.id.btn_fuzzy).performClick();
        search.fuzzythread.join(5000);
        // Still the two rows from the "cald" search: the thread has finished, but its update has
        // not yet run on the main looper.
        assertEquals(2, search.getListAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, search.getListAdapter().getCount());
        // masks; plain text matches anywhere in the headword
        assertEquals(Arrays.asList("happy"), find("h?ppy", R.id.btn_mask));
        assertEquals(Arrays.asList("cheerful"), find("ee", R.id.btn_mask));
        // "|" separates alternatives. Matches come back in list order, so "happy" (11) comes
        // before "run" (18).
        assertEquals(Arrays.asList("happy", "run"), find("run|happy", R.id.btn_mask));
        // no match: the list emptied
        assertEquals(Arrays.asList(), find("xyz", R.id.btn_mask));
        assertEquals(Arrays.asList(), find("qqqqqq", R.id.btn_fuzzy));

        // a progress asked to show later and hidden before that does not show
        WindowTranslate.ProgressHandler progress = new WindowTranslate.ProgressHandler(search, null);
        progress.sendEmptyMessage(WindowTranslate.TRANSLATION_FINISHED);
        progress.sendEmptyMessage(WindowTranslate.HIDE_TRANSLATION_PROGRESS);
        // Idling a full second runs any delayed message, so a show message that the hide failed to
        // cancel would open the dialog here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(progress.myProgress.isShowing());

        // The first options-menu item opens the search help.
        shadowOf(search).clickMenuItem(Menu.FIRST);
        assertEquals(HelpSearch.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }
}
