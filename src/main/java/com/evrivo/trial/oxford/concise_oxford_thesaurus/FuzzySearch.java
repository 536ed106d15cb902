/*
 * Lets the user type a word and run either a fuzzy search or a wildcard-mask search against the
 * app's dictionary, with the results shown as a list. A button click starts a background thread
 * that calls the engine and posts the resulting Dictionary to postHandler. On the UI thread,
 * postHandler stores it in the static field fuzzy and refreshes the list, and the adapter reads
 * fuzzy on every call. Tapping a row returns the word, the id from getOriginalWordId and the
 * dictionary id to the caller, and marks the state for restoring. onStop writes that state to the
 * "Start" preferences, and init reads it back only while fuzzy still holds a result.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evrivo.engine.sldExceptionInternal;
import com.evrivo.engine.sldExceptionResource;

public class FuzzySearch extends ListActivity {
    public static final int FUZZY_SEARCH = 4;

    Start app;
    Dictionary dict;
    /**
     * Static, so the last result outlives this activity instance and a new instance can show the
     * same list again.
     */
    private static Dictionary fuzzy;
    Adp fuzzyAdapter;
    Thread fuzzythread;

    /**
     * Passed to getFuzzyFilter along with MAX_COUNT, the most results asked for.
     */
    private static final int DISTANCE = 1;
    private static final int HELP = Menu.FIRST;
    private Button fuzzyButton;
    private Button regexpButton;
    private TextView title;
    private EditText window;
    private static final int MAX_COUNT = 30;
    private WindowTranslate.ProgressHandler handler;
    private boolean restoreFromHelp;
    /**
     * The picked row, saved as "pos" and used to scroll back on restore.
     */
    private int pos;
    /**
     * True only after a row was picked; onStop saves it as the "restore" flag.
     */
    private boolean restore;

    private static final int POST_EXECUTE = 1;

    /**
     * Blank or whitespace-only input starts nothing. Otherwise the untrimmed text and the clicked
     * button's id choose the search.
     */
    View.OnClickListener buttonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String word = window.getText().toString();
            if (!word.trim().equals(""))
                getListWord(window.getText().toString(), v.getId());
        }
    };

    /**
     * Created during construction on the UI thread, so handleMessage runs there and may touch
     * views and the adapter.
     */
    private Handler postHandler = new Handler() {
        // This is where the calculation results are ultimately returned
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case POST_EXECUTE:
                // This pairs with the SHOW_TRANSLATION_PROGRESS sent when the search starts.
                handler.sendMessage(handler.obtainMessage(WindowTranslate.HIDE_TRANSLATION_PROGRESS));
                // The list's data changes here, on the UI thread, right before it is told. A
                // cancelled search (arg1 1) leaves the previous result in place.
                if (msg.arg1 == 0)
                    fuzzy = (Dictionary) msg.obj;
                setFuzzyAdapter();
                break;
            default:
                super.handleMessage(msg);
            }
        }

        private void setFuzzyAdapter() {
            // The adapter is attached on the first result only; after that it is just notified. A
            // failed search has no result, and the list is emptied.
            if (getListAdapter() == null && fuzzy != null) {
                setListAdapter(fuzzyAdapter);
            }
            if (fuzzy != null) {
                fuzzyAdapter.notifyDataSetChanged();
                // Jumps back to the top of the new result.
                getListView().setSelection(0);
            } else {
                setListAdapter(null);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.fuzzy_search);
        init(savedInstanceState);
    }

    private void init(Bundle saveData) {
        // Leaving without picking a row, for example with Back, reports a cancel.
        setResult(RESULT_CANCELED);
        restore = false;
        restoreFromHelp = false;
        app = Start.getStart();
        // Without a running Start instance there is no dictionary to search, so the activity
        // closes at once.
        if (app == null) {
            finish();
        } else {
            dict = app.getDictionary();
            title = ((TextView) findViewById(R.id.titleTextCenter));
            title.setTextColor(Color.WHITE);
            title.setText(ClientState.getTitle());

            window = (EditText) findViewById(R.id.windowSearch);
            fuzzyButton = (Button) findViewById(R.id.btn_fuzzy);
            regexpButton = (Button) findViewById(R.id.btn_mask);
            fuzzyButton.setOnClickListener(buttonClick);
            regexpButton.setOnClickListener(buttonClick);
            WindowInput windowInput = ResourseApp.getWindowInput();
            windowInput.updateInputMethodSettings(window, dict.getLanguage());

            // A long press deletes everything before the cursor, so "hello" with the cursor at 2
            // becomes "llo". With the cursor at the end, or with the field unfocused, the whole
            // text is cleared.
            new ButtonBackSpace(this, R.id.btn_backspace, window) {
                @Override
                protected boolean getLongClickListener() {
                    int curPos = window.getSelectionEnd();
                    String wordBackSpace = window.getText().toString();
                    if (!wordBackSpace.equals("")) {
                        if (curPos < wordBackSpace.length() && window.isFocused()) {
                            wordBackSpace = wordBackSpace.substring(curPos);
                        } else {
                            wordBackSpace = "";
                        }
                        window.setText(wordBackSpace);
                    }
                    return true;
                }
            };

            // getDictionary returns the static fuzzy on every call, so a new result shows after
            // notifyDataSetChanged without a new adapter.
            fuzzyAdapter = new Adp(this) {
                @Override
                protected IPlaySound getPlayer() {
                    return app;
                }

                @Override
                protected EditText getInputWindow() {
                    return window;
                }

                @Override
                protected Dictionary getDictionary() {
                    return fuzzy;
                }
                
            };
            // Restores only when a result is still held and the last exit was a row pick. The
            // saved word goes back in the field and the list scrolls to the saved row.
            if (fuzzy != null) {
                if (restoreConfig()) {
                    setListAdapter(fuzzyAdapter);
                    getListView().setSelection(pos);
                }
            }

            getListView().setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    WordItem item = (WordItem) fuzzyAdapter.getItem(position);
                    if (item != null) {
                        // The row's id belongs to the result list; getOriginalWordId turns it into
                        // the id the caller receives as "wordId".
                        int wordId = fuzzy.getOriginalWordId(item.getId());
                        setResult(RESULT_OK, new Intent().putExtra("word", item.getWord()).putExtra("wordId",
                            wordId).putExtra("dictId", item.getDictId()));
                        restore = true;
                        pos = position;
                        finish();
                    }
                }
            });
            // Receives the SHOW and HIDE progress messages; its cancel listener below interrupts
            // the running search.
            handler = new WindowTranslate.ProgressHandler(this, null);
            handler.setCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Interrupting does not stop the engine call; the search's thread checks the
                    // flag afterwards and the result is discarded.
                    if (fuzzythread != null) {
                        fuzzythread.interrupt();
                    }
                }
            });

            window.requestFocus();

        }
    }

    @Override
    protected void onStop() {
        // Runs on every stop, so an exit without a pick writes restore false and the next visit
        // starts with an empty list.
        saveConfig(restore);
        super.onStop();
    }

    private boolean restoreConfig() {
        // Uses the shared "Start" preferences file; only the keys restore, word and pos are read
        // here.
        SharedPreferences pref = getSharedPreferences("Start", MODE_PRIVATE);
        boolean result = false;
        if (pref.getBoolean("restore", false)) {
            window.setText(pref.getString("word", ""));
            pos = pref.getInt("pos", 0);
            result = true;
        }
        return result;
    }

    private void saveConfig(boolean restore) {
        SharedPreferences pref = getSharedPreferences("Start", MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putBoolean("restore", restore);
        // word and pos are written only when restore is true. Otherwise the earlier values stay
        // but are ignored, because the flag is false.
        if (restore) {
            ed.putString("word", window.getText().toString());
            ed.putInt("pos", pos);
        }
        ed.commit();
    }

    private void getListWord(final String word, final int button) {
        // Progress is shown before the thread starts; postHandler hides it again when the result
        // arrives.
        handler.sendMessage(handler.obtainMessage(WindowTranslate.SHOW_TRANSLATION_PROGRESS));

        // A new thread is made for each click. fuzzythread points to the newest one, which is the
        // one the cancel listener interrupts.
        fuzzythread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Background priority keeps the engine search from competing with the UI thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                Dictionary result = setFuzzyState(word, button);
                // Posted even after an engine error or a cancel, so the progress indicator is
                // always closed. The flag read is this search's own: a later search replaces
                // fuzzythread.
                postHandler.sendMessage(Message.obtain(postHandler, POST_EXECUTE,
                        Thread.currentThread().isInterrupted() ? 1 : 0, 0, result));
            }
        });
        fuzzythread.start();
    }

    /** The new result, or null after an engine error. */
    private Dictionary setFuzzyState(String word, int button) {
        // Stays null for an unknown button id or when the engine throws, and a null result empties
        // the list.
        Dictionary dFuzzy = null;
        try {
            switch (button) {
            case R.id.btn_fuzzy:
                dFuzzy = dict.getFuzzyFilter(word, DISTANCE, MAX_COUNT);
                break;
            case R.id.btn_mask:
                String mask = word;
                // Input with no '*', '?' or '|' is wrapped to match anywhere, so "cat" becomes
                // "*cat*". Input that already has one of them is passed on unchanged.
                if (mask.length() > 0 && mask.indexOf('*') == -1 && mask.indexOf('?') == -1 && mask.indexOf('|') == -1) {
                    mask = '*' + mask + '*';
                }
                dFuzzy = dict.getPatternFilter(mask);
                break;
            default:
                break;
            }
        } catch (sldExceptionResource e) {
            e.printStackTrace();
        } catch (sldExceptionInternal e) {
            e.printStackTrace();
        }
        return dFuzzy;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, HELP, 0, R.string.shdd_search_menu_help).setShortcut('1', 'h').
        setIcon(android.R.drawable.ic_menu_help);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item opens the help screen, since HELP is the only item added.
        restoreFromHelp = true;
        startActivity(new Intent(this, HelpSearch.class));
        return super.onOptionsItemSelected(item);
    }
}
