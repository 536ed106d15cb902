/*
 * Provides search suggestions to the Android search framework from the default dictionary and its
 * pair. init loads the bundle through StartThread, using a TranslatorToText listener capped at 50
 * characters for the short definitions. query matches suggestion URIs, then getMatches fills a
 * MatrixCursor using a prefix filter. Shortcut-refresh URIs are recognized but return no cursor;
 * insert, update and delete change nothing.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.SpannableStringBuilder;

import com.evrivo.engine.sldExceptionInternal;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldStr;
import com.evrivo.engine.sldTranslatorListener;
import com.evrivo.flash.TranslatorToText;

public class SearchProvider extends ContentProvider {

	public static String AUTHORITY = "com.evrivo.trial.oxford.concise_oxford_thesaurus";
	private static final UriMatcher sURIMatcher = buildUriMatcher();

	private static final int MAX_WORD = 20;
	private static final int MAX_CHARS = 50;
	private static final int SEARCH_SUGGEST = 0;
	private static final int SHORTCUT_REFRESH = 1;
	private static final String[] COLUMNS = {"_id", SearchManager.SUGGEST_COLUMN_TEXT_1,
		SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_INTENT_DATA,
		SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID};

	private static UriMatcher buildUriMatcher() {
		// Both the bare paths and the paths with a trailing segment are matched, so a query may or
		// may not carry a search term.
		UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
		// to get suggestions...
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);

		// to get shortcuts...
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, SHORTCUT_REFRESH);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", SHORTCUT_REFRESH);
		return matcher;

	}

	public SearchProvider() {

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		return 0;
	}

	@Override
	public String getType(Uri uri) {
		switch (sURIMatcher.match(uri)) {
		case SEARCH_SUGGEST:
			return SearchManager.SUGGEST_MIME_TYPE;
		case SHORTCUT_REFRESH:
			return  SearchManager.SHORTCUT_MIME_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		return null;
	}

	@Override
	public boolean onCreate() {
		init();
		return true;
	}

	Bundle bundle;
	private void init() {
		instance = TranslatorToText.getInstance(getContext(), MAX_CHARS);

		// The same listener fills all three translation slots, so every translation is rendered as
		// capped plain text.
		sldTranslatorListener[] translations = new sldTranslatorListener[]{instance, instance, instance};
		if(!ClientState.isLaunch()) {
			ClientState.loadFromXml(Start.getPreferences(getContext()));
		}

		StartThread source = new StartThread(getContext(), translations);

		// Runs synchronously on the current thread, so the bundle is read right after.
		source.run();
		
		bundle = source.getBundle();
		
		// If the bundle failed to load, dictionary stays null and query retries init on its next
		// call.
		isLoaded = bundle != null;
		
		if(isLoaded)dictionary = bundle.getDefault();
		
		
	}
	
	
	TranslatorToText instance;
	private Dictionary dictionary;
	boolean isLoaded;
	

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {		

		if(!isLoaded)init();
		
		Cursor resultCursor = null;
		switch (sURIMatcher.match(uri)) {
		case SEARCH_SUGGEST:
			String query = null;
			// For a path like search_suggest_query/Run, the term is the last segment lowercased to
			// "run"; the bare path leaves the query null and yields an empty cursor.
			if (uri.getPathSegments().size() > 1) {
				query = uri.getLastPathSegment().toLowerCase();
			}
			resultCursor = getMatches(query);
			break;
		case SHORTCUT_REFRESH:
			String shortcutId = null;
			if (uri.getPathSegments().size() > 1) {
				shortcutId = uri.getLastPathSegment();
			}
			// shortcutId is read but nothing is looked up, so the cursor is null for this case.
			break;
		default:
			// if the URI doesn't match any of the known patterns, throw an exception.
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		return resultCursor;
	}

	private Cursor getMatches(String query) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS); 
		if(isLoaded && query != null){
			putWordToCursor(query, cursor, dictionary);
			// Rows from the pair dictionary follow the default dictionary's rows in the same
			// cursor.
			if(dictionary.hasPair())putWordToCursor(query, cursor, dictionary.getPair());			
		}
		return cursor;
	}

	private void putWordToCursor(String query, MatrixCursor cursor,
			Dictionary dictionary) {
		int dictId = dictionary.getId();

		try {
			// The trailing "*" turns the query into a prefix pattern: "run" matches "run",
			// "runaway" and so on.
			Dictionary dict = dictionary.getPatternFilter(query +"*");

			// At most 20 matches are considered.
			int i = Math.min(dict.getNumberOfWords(), MAX_WORD);
			if(i >= 1){

				putToCursor(cursor, dictionary, dict, 0, dictId);
				// The first match is always added; the rest are added only when it differs from
				// the query, so an exact first hit such as "run" gives a single row. Both strings
				// get '\0' because strWCmp compares null-terminated arrays.
				if(sldStr.strWCmp((dict.getWord(0) + '\0').toCharArray(), (query + '\0').toCharArray()) != 0){
					for(int j = 1; j < i; j++)putToCursor(cursor, dictionary, dict, j, dictId);
				}
			}
		} catch (Exception e) {}
	}

	private void putToCursor(MatrixCursor cursor, Dictionary basicDictonary,
			Dictionary dictionary, int pos, int dictId) throws sldExceptionResource,
			sldExceptionInternal {

		String word = dictionary.getWord(pos);
		// The word's index in the unfiltered dictionary is looked up because translation runs on
		// that dictionary, not the filtered one.
		int index = basicDictonary.getWordIndex(word);
		basicDictonary.translateWord(index);
		SpannableStringBuilder defSpanned = instance.getTranslationText();
		// Row values follow COLUMNS: position as id, the word with the dictionary direction's
		// short form, the translation text, the word as intent data, and the dictionary id.
		cursor.addRow(new Object[]{String.valueOf(pos), word + " (" +
				basicDictonary.getDirection().getShortForm() + ")",
				defSpanned, word, dictId});
	}  


	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		return 0;
	}

}
