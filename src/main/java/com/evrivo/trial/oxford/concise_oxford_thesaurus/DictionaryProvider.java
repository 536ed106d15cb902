/*
 * Content provider that answers a query such as dict/3?id=125 with one row holding the article as
 * HTML and as plain text. Creation builds the translation listeners, loads saved client state when
 * the app is not running, and loads dictionaries through StartThread into the static bundle; a
 * query that finds no bundle runs init again. A translation sets the word item in the shared
 * ClientState, calls translateWord, and reads the results back from ClientState.translation, so
 * doTranslate is synchronized. Registered clients get results cached per URI, and a media-mounted
 * broadcast closes and reloads the bundle.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.BaseColumns;
import android.view.WindowManager;

import com.evrivo.engine.sldTranslatorListener;

import java.util.HashMap;

public class DictionaryProvider extends ContentProvider {
	
	/** 
	 * The unique authority for this provider.
	 */
	public static String AUTHORITY = "com.evrivo.trial.oxford.concise_oxford_thesaurus.dict";
	
	/**
	 * URI path, column names and content types.
	 */	
	final class DictPath {
		public static final String WORD = "word";
		public static final String RESULT_TXT = "text";
		public static final String RESULT_HTML = "html";
		/**
		 * The matcher accepts this path alone, or followed by one segment that holds the
		 * dictionary id.
		 */
		public static final String DICT_WORD_URI_PATH = "dict";
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.paragon.dcit";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.paragon.dict";
	}

	/** 
	 * Dictionary Constants
	 */
	private static final int GET_WORD = 0;
	private static final int SHORTCUT_REFRESH = 1;
	/**
	 * The column order matches the rows built in putToCursor and from the cache: id, HTML, then
	 * text.
	 */
	private static final String[]COLUMNS = {BaseColumns._ID, DictPath.RESULT_HTML, DictPath.RESULT_TXT};
	private static final int MAX_WORD = 20;
	private static final int MAX_CHARS = 50;
	/**
	 * After each insert the cache is cut back to this size by removing one entry.
	 */
	private static final int COUNT_CACHE = 20;
	
	/** 
	 * Cache the output.
	 */
	static private HashMap<Uri , CharSequence[]> cacheDictionary = new HashMap<Uri,CharSequence[]>();

	/** 
	 * The incoming URI matcher.
	 */
	private static final UriMatcher sURIMatcher = buildUriMatcher();
	/**
	 * Static, so it is shared by every provider instance and by getDictionary; it stays null until
	 * StartThread returns it.
	 */
	private static Bundle bundle;
	private sldTranslatorListener[] translations;	
	private Dictionary dictionary;
	private TranslatorFlashCards instance;
	private static HandlerThread thread;
	private volatile ServiceHandler mServiceHandler;
	private volatile Looper mServiceLooper;
	public DictionaryProvider()
	{
		// Started here, before onCreate, so init can take its looper.
		thread = new HandlerThread("ServiceCacheWord");
		thread.start();
	}
	private static UriMatcher buildUriMatcher() {
		UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// to get the translation of the word given in the URL
		uriMatcher.addURI(AUTHORITY, DictPath.DICT_WORD_URI_PATH, GET_WORD);
		uriMatcher.addURI(AUTHORITY, DictPath.DICT_WORD_URI_PATH + "/*", GET_WORD);
		return uriMatcher;
	}
	
	/** 
	 * This method is required in order to query the supported types. 
	 */
	@Override
	public String getType(Uri uri) {
		switch (sURIMatcher.match(uri)) {
		case GET_WORD:
			return DictPath.CONTENT_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	/**
	 * Inserting is not supported.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	/**
	 * onCreate is called for all registered content providers on the 
	 * application main thread at application launch time. 
	 */
	@Override
	public boolean onCreate() {
		init();
		return true;
	}
	
	private void doInit() {
	    instance=	new TranslatorFlashCards(getContext());
	    // Slots 0 and 2 hold the same object; ClientState gets slots 0 and 1.
	    translations = new sldTranslatorListener[3];
	    translations[0] = instance;
	    translations[1] = new FormattedTextData(getContext());	
	    translations[2] = instance;	    
		ClientState.setTranslations(translations[0], translations[1]); //NOT DELETE!!!!!		
		
		// Saved settings, display width and the phonetic renderer are loaded only when the app
		// itself is not running.
		if (!ClientState.isLaunch()) {
			ClientState.loadFromXml(Start.getPreferences(getContext()));
			ClientState.setWebWidth(getWidth());
			PhoneticRenderer.createRenderer(getContext());
		}
	    StartThread source = new StartThread(getContext(), translations);
        // Called through run rather than start, so loading ends on this thread before the bundle
        // is read.
        source.run();
        bundle = source.getBundle();
	}
	
	private int getWidth()
	{
		WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}
	
	private void init()
	{
		doInit();
        // getLooper waits until the handler thread is running.
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
        registerExternalStorageListener();
	}
	
	/**
	 * Returns a MatrixCursor with the translation of the requested word.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, 
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		// A missing bundle triggers a new attempt; the receiver is still registered only once,
		// because of its null check.
		if (bundle == null)
			init();
		switch (sURIMatcher.match(uri)) {
		case GET_WORD:
			c = getTranslations(uri);
			break;
		case SHORTCUT_REFRESH:
			if (uri.getPathSegments().size() > 1) {
				// Get the shortcut id from the URI.
				uri.getLastPathSegment();
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		return c;
	}
	
	private Cursor getTranslations(Uri mUri)
	{
		// The cursor stays empty when there is no bundle or no URI.
		MatrixCursor c = new MatrixCursor(COLUMNS);
		if(bundle != null)
		{
			if(mUri != null)
			{
				doTranslate(mUri, c);
			}
		}
		return c;
	}

	public synchronized void doTranslate(Uri textUri, MatrixCursor c) {

		if(!cacheDictionary.containsKey(textUri) && bundle != null)
		{
			ClientState.setTranslationTitleVisible(false);
			int dictId;
			int wordId;
			try {
				// For dict/3?id=125 this gives dictionary 3 and word 125. A missing id makes
				// parseInt throw too, and the early return leaves the cursor empty.
				dictId = Integer.parseInt(textUri.getLastPathSegment());
				wordId =  Integer.parseInt(textUri.getQueryParameter("id"));
			} catch (NumberFormatException e) {
				return;
			}
			Dictionary dictionary = bundle.get(dictId);
			// Unknown dictionaries and indexes outside 0 up to the word count give an empty
			// cursor.
			if (dictionary == null || wordId < 0 || wordId >= dictionary.getNumberOfWords())
				return;
			// The item is built from the index alone, without morphology, and becomes the current
			// item that TranslatorFlashCards uses to pick its dictionary.
			WordItem item = dictionary.fillItem(null, wordId, false);
			ClientState.setTranslatedItem(item);
		
			try {
				dictionary.translateWord(wordId);
				// Only registered clients have results cached; every client still gets the row
				// below.
				if(ClientState.isRegistered())
				{
					cacheDictionary.put(textUri, new CharSequence[]{ClientState.translation.getHtmlResult(),ClientState.translation.getResult()});
					if(cacheDictionary.size() > COUNT_CACHE)
					{
						// HashMap order is not insertion order, so the entry removed can be any
						// one.
						cacheDictionary.remove(cacheDictionary.keySet().iterator().next());
					}
				}
				putToCursor(c,wordId);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(cacheDictionary.containsKey(textUri))
		{
			// A cached translation gives the same row as a new one.
			CharSequence[] cached = cacheDictionary.get(textUri);
			// The id column takes the query text as it is, not a parsed number.
			c.addRow(new Object[]{textUri.getQueryParameter("id"), cached[0].toString(), cached[1].toString()});
		}
	}

	private void putToCursor(MatrixCursor c,int id)
	{
		CharSequence html = ClientState.translation.getHtmlResult();
		CharSequence txt = ClientState.translation.getResult();
		c.addRow(new Object[]{String.valueOf(id),
							html.toString(),
							txt.toString()});
		

	}
	
	private final class ServiceHandler extends Handler {

		public ServiceHandler(Looper looper) {
			super(looper);
		}
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		return 0;
	}

	/**
	 * This implementation does nothing other than return 0 (zero): no rows are deleted.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
	
	private BroadcastReceiver mSDCardMountEventReceiver = null;
	private void registerExternalStorageListener() {
		if (mSDCardMountEventReceiver == null) {
			mSDCardMountEventReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
					} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
						// A remount closes and reloads the dictionaries; eject needs no action here.
						if (bundle != null)
							bundle.close();
						// Only the dictionaries are reloaded; the handler and the receiver stay as
						// they are.
						DictionaryProvider.this.doInit();
					}
				}
			};
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
			iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			// Media intents carry a file URI, so the filter needs this scheme to receive them.
			iFilter.addDataScheme("file");
			getContext().registerReceiver(mSDCardMountEventReceiver, iFilter);
		}
	}
	
	private class TranslatorFlashCards extends Translation
	{
	   public TranslatorFlashCards(Context context)
	   {
		   super(context);
	   }
	   
	   @Override
	    protected Dictionary getCurrentDict()
	    {
	        // The dictionary is the one the current item came from, so the flash-card translation
	        // follows ClientState.
	        return DictionaryProvider.getDictionary(ClientState.getTranslatedItem());
	    }
	}
	
    /**
     * Gives null for a null item. Otherwise it looks the dictionary up by the item's dict id and
     * puts back the item's filter state, so the engine matches the state the item was built in. It
     * needs a loaded bundle that holds that id.
     */
    public static Dictionary getDictionary(WordItem pItem)
    {
        Dictionary lRet;
        if(pItem == null)
            lRet = null;
        else
        {
            lRet = bundle.get(pItem.getDictId());
            lRet.setFilterState(pItem);
        }
        return lRet;
    }
}
