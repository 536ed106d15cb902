/*
 * Drives a home-screen widget that shows one word with its definition. Each widget update starts
 * UpdateService, whose onCreate loads the dictionaries through StartThread into a static bundle
 * and prepares a scaled icon. onStart builds the views, pushes them to every instance of this
 * widget and stops the service, and onDestroy then closes the bundle. The word comes from the
 * flash-card database when it has a fitting card, otherwise from a random word of the default
 * dictionary. A definition that is not plain text is translated into styled text through the
 * shared TranslatorToText, and any failure shows an error message that opens the app.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus.widgets;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.text.SpannableStringBuilder;
import android.widget.RemoteViews;

import com.evrivo.engine.sldTranslatorListener;
import com.evrivo.flash.CardFact;
import com.evrivo.flash.TranslatorToText;
import com.evrivo.flash.WrappersActionDB;
import com.evrivo.trial.oxford.concise_oxford_thesaurus.Bundle;
import com.evrivo.trial.oxford.concise_oxford_thesaurus.ClientState;
import com.evrivo.trial.oxford.concise_oxford_thesaurus.Dictionary;
import com.evrivo.trial.oxford.concise_oxford_thesaurus.R;
import com.evrivo.trial.oxford.concise_oxford_thesaurus.Start;
import com.evrivo.trial.oxford.concise_oxford_thesaurus.StartThread;
import com.evrivo.trial.oxford.concise_oxford_thesaurus.Translation;

import java.util.Random;

/**
 * {@link AppWidgetProvider} that displays a random word and it's
 * definition.
 */
public class WordDayProvider extends AppWidgetProvider {

    /**
     * Action of the intent started when the shown word is clicked.
     */
    public static final String PACKAGE = "com.evrivo.trial.oxford.concise_oxford_thesaurus";
    /**
     * Intent extra key holding the word and its definition uri.
     */
    public static final String WORD = "dict";
    /**
     * Limit passed to {@link TranslatorToText#getInstance}.
     */
    public static final int MAX_WORD = 100;
    /**
     * String stored locally that can be shown when an error occurs.
     */
    private static String errorMsg;

    /**
     * appWidgetIds is not used, because the service updates every instance at once through the
     * provider's ComponentName.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        context.startService(new Intent(context, UpdateService.class));
    }

    /**
     * Service responsible for updating this specific widget.
     */
    public static class UpdateService extends Service {

        /**
         * Set by buildUpdate, either from the translator or from plain text, and then passed to
         * buildGoodRemoteView.
         */
        private SpannableStringBuilder defSpanned;
        /**
         * bundle and bmp are static, so every service instance in the process shares them and they
         * outlive a single run of the service.
         */
        private static Bundle bundle;
        private sldTranslatorListener[] translations;
        private TranslatorToText instance;
        private static Bitmap bmp;
        /**
         * Display density. At 2.0, the 30-unit icon is scaled to 60 by 60 pixels.
         */
        private float scale;

        @Override
        public void onCreate() {
            super.onCreate();
            init();
        }

        /**
         * Initialize the basic state
         */
        private void init() {
            // get scaling factor
            scale = getResources().getDisplayMetrics().density;

            // All three listener slots hold this one instance, which is why buildUpdate reads the
            // translated text from instance.getTranslationText after translateWord.
            instance = TranslatorToText.getInstance(this, MAX_WORD);
            translations = new sldTranslatorListener[3];
            translations[0] = instance;
            translations[1] = instance;
            translations[2] = instance;
            String fallback = getString(R.string.shdd_fallback);
            String fallbackSens = getString(R.string.shdd_fallback_sens);
            for (sldTranslatorListener l : translations) {
                if (l instanceof TranslatorToText) {
                    ((Translation) l).setFallbackChars(fallback,
                            fallbackSens);
                }
            }
            // Preferences are loaded only when ClientState reports no launch, so state already in
            // memory is left alone.
            if (!ClientState.isLaunch()) {
                ClientState.loadFromXml(Start.getPreferences(this));
            }
            // run is called directly, so getBundle is read only after it returns. A null bundle
            // later leads to the error view and to another init in onStart.
            StartThread source = new StartThread(this, translations);
            source.run();
            bundle = source.getBundle();
            // errorMsg belongs to the provider class and is set here, before any view that shows
            // it is built.
            errorMsg = getString(R.string.shdd_widget_error_msg);
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
            bmp = Bitmap.createScaledBitmap(bmp, (int) (30 * scale),
                    (int) (30 * scale), true);
        }

        @Override
        public void onStart(Intent intent, int startId) {

            // initialize again if no dictionaries were loaded
            if (bundle == null)
                init();

            // The ComponentName covers every instance of this widget, so all of them get the same
            // view.
            RemoteViews updateViews = buildUpdate(this);
            ComponentName thisWidget = new ComponentName(this,
                    WordDayProvider.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            manager.updateAppWidget(thisWidget, updateViews);
            // The view is pushed; the service and its dictionaries are released.
            stopSelf(startId);
        }

        /**
         * Build a widget update to select and show a random word with it's definition,
         * taken from the flash cards if available, otherwise from the default dictionary.
         */
        public RemoteViews buildUpdate(Context context) {
            RemoteViews views;

            if (bundle == null)
                views = buildWrongRemoteView(context, errorMsg);

            else {
                int id1;
                // id2 stays 0 when the default dictionary has no pair, and both ids go into every
                // card query below.
                int id2 = 0;
                boolean error = false;
                Dictionary dict1 = bundle.getDefault();
                id1 = dict1.getId();
                if (dict1.hasPair()) {
                    id2 = dict1.getPair().getId();
                }
                CardFact.EntryItem exp = null;
                CardFact.EntryItem def = null;
                CardFact card;

                // Must run before any of the WrappersActionDB queries below.
                WrappersActionDB.createInstance(this);

                // Cards are tried in this order: new cards due today, hard cards due today, any
                // new card, then any hard card. A random dictionary word is used when the flash
                // package check fails, the database has no facts, or all four counts are zero.
                if (Start.checkFlashPackage(this)) {
                    if (WrappersActionDB.getCountFact() > 0) {
                        if (WrappersActionDB.getCountForRandomNewCardToDay(id1, id2) > 0) {
                            card = WrappersActionDB.getRandomNewCardToDay(id1, id2);
                        } else if
                                (WrappersActionDB.getCountForRandomHardCardToDay(id1, id2) > 0) {
                            card = WrappersActionDB.getRandomHardCardToDay(id1, id2);
                        } else if
                                (WrappersActionDB.getCountForRandonNewCardTotal(id1, id2) > 0) {
                            card = WrappersActionDB.getRandomNewCard(id1, id2);
                        } else if
                                (WrappersActionDB.getCountForRandomHardCardTotal(id1, id2) > 0) {
                            card = WrappersActionDB.getRandomHardCard(id1, id2);
                        } else {
                            card = getRandomCardFromDictionary();
                        }
                    } else {
                        card = getRandomCardFromDictionary();
                    }
                } else {
                    card = getRandomCardFromDictionary();
                }

                if (card == null) {
                    error = true;
                } else {
                    exp = card.getExpr();
                    def = card.getDefinition();

                    // A dict-scheme URI names the dictionary in its last path segment and the word
                    // in its "id" query. For example, a last segment of 3 and id=57 run
                    // bundle.get(3).translateWord(57). A null URI or any other scheme shows the
                    // error view.
                    if (!def.isPlainText()) {

                        Uri textUri = def.getTextUri();

                        if (textUri != null &&
                                "dict".equals(textUri.getScheme())) {
                            int dictId = Integer.parseInt(textUri.getLastPathSegment());
                            int wordId = Integer
                                    .parseInt(textUri.getQueryParameter("id"));
                            try {
                                bundle.get(dictId).translateWord(wordId);
                                defSpanned = instance.getTranslationText();
                            } catch (Exception e) {
                                e.printStackTrace();
                                error = true;
                            }
                        } else {
                            error = true;
                        }

                    } else {
                        defSpanned = new SpannableStringBuilder(def.getText());
                    }
                }
                // exp and def are set whenever error is false, which buildGoodRemoteView relies
                // on.
                views = error ? buildWrongRemoteView(context, errorMsg) :
                        buildGoodRemoteView(context, exp, def, defSpanned);
            }

            return views;
        }


        /**
         * Build {@link RemoteViews} telling user that some error occurs
         * and offering to relaunch the application.
         */
        private RemoteViews buildWrongRemoteView(Context context, String errorMessage) {
            // The error view opens the Start activity when tapped.
            RemoteViews updateViews = new RemoteViews(context
                    .getPackageName(), R.layout.widget_message);
            updateViews.setTextViewText(R.id.message, errorMessage);
            Intent defineIntent = new Intent(this, Start.class);
            PendingIntent pendingIntent = PendingIntent
                    .getActivity(context, 0, defineIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            updateViews.setOnClickPendingIntent(R.id.message, pendingIntent);
            return updateViews;
        }


        /**
         * Build a widget update showing the word and its definition.
         */
        private RemoteViews buildGoodRemoteView(Context context, CardFact.EntryItem exp,
                                               CardFact.EntryItem def, SpannableStringBuilder defSpann) {

            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_word);

            updateViews.setTextViewText(R.id.word_title, exp.getText());
            updateViews.setTextViewText(R.id.definition, defSpann);
            updateViews.setImageViewBitmap(R.id.icon, bmp);
            // The extra carries two strings: the word and then its definition URI, null for a
            // plain-text definition.
            String[] dict = {exp.getText(), def.isPlainText() ? null : def.getTextUri().toString() };
            // The intent's action is PACKAGE. With request code 0 and FLAG_UPDATE_CURRENT, each
            // update replaces the extras of the same pending intent.
            Intent defineIntent = new Intent(PACKAGE);
            defineIntent.putExtra(WORD, dict);
            PendingIntent pendingIntent = PendingIntent
                    .getActivity(context, 0, defineIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            // The click target is the whole widget, not just the title.
            updateViews.setOnClickPendingIntent(R.id.widget, pendingIntent);
            return updateViews;
        }


        /**
         * Select a random word from the default dictionary.
         * @return the card with the random selected word.
         * The null object is returned when an error occurs.
         */
        private CardFact getRandomCardFromDictionary() {

            CardFact card = null;
            if (bundle != null) {
                // The generator is seeded with the clock. nextInt(n) already returns 0 to n-1, so
                // Math.abs leaves the value unchanged, and n must be positive or nextInt throws
                // IllegalArgumentException.
                Random random = new Random(System.currentTimeMillis());
                int indexForTranslation = Math.abs(random.nextInt(bundle
                        .getDefault().getNumberOfWords()));
                final String word;
                try {
                    word = bundle.getDefault()
                            .getWord(indexForTranslation);
                } catch (Exception e) {
                    // A failed word lookup returns null, which buildUpdate shows as the error
                    // view.
                    return card;
                }

                // The definition is given as a word URI built from "dict", the default
                // dictionary's id and the chosen index, not as text.
                card = new CardFact(new CardFact.EntryItem(word),
                        new CardFact.EntryItem(Start.createWordUri("dict",
                                bundle.getDefault().getId(),
                                indexForTranslation), null), 0);
            }

            return card;
        }

        @Override
        public IBinder onBind(Intent arg0) {
            // Returns null, so the service cannot be bound; it runs only through startService.
            return null;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The shared bundle is closed when the service stops after each update.
            if (bundle != null)
                bundle.close();
        }

    }
}
