/*
 * Runs a bound Android service that opens the dictionary bundle and serves translations to clients
 * through one of two binders, chosen by the intent action. Synchronous requests go through
 * getText, which reads the static cache or translates under the service lock. Asynchronous
 * requests go through translateCache, which posts DO_CACHE to a background handler; that handler
 * then queues TRANSLATE_FINISH to notify every registered callback. Translations are cached by URI
 * as an HTML and plain-text pair, and only while the dictionary is registered. When external
 * storage is mounted, the bundle is closed and loaded again.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.view.WindowManager;

import com.paragon.Iservice.IRemoteService;
import com.paragon.Iservice.IRemoteServiceCallback;
import com.paragon.Iservice.IEvrivoService;
import com.evrivo.engine.sldTranslatorListener;

import java.io.File;
import java.util.HashMap;

public class RemoteEvriVoService extends Service {
	private volatile Looper mServiceLooper;
	private volatile ServiceHandler mServiceHandler;
	/**
	 * Static and started in the constructor, so the looper exists before init asks for it; a
	 * second instance replaces the static reference with a new thread.
	 */
	private static HandlerThread thread;
	private sldTranslatorListener translations[];
	private TranslatorFlashCards instance; 
	public RemoteEvriVoService() {
			
		thread = new HandlerThread("ServiceCacheWord");
		thread.start();			
	}
	
	
	private void registerExternalStorageListener() {
		if (mSDCardMountEventReceiver == null) {
			mSDCardMountEventReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
					} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
						// The old bases are closed before they are opened again.
						if (bundle != null)
							bundle.close();
						doInit();
					}
				}
			};
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
			iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			// Media mount and eject broadcasts carry a file: data URI, and a filter with no data
			// scheme would not match them.
			iFilter.addDataScheme("file");
			registerReceiver(mSDCardMountEventReceiver, iFilter);
		}
	}
	  
	/**
	 * Filled and emptied through mBinder; read only while TRANSLATE_FINISH broadcasts.
	 */
	final RemoteCallbackList<IRemoteServiceCallback> mCallbacks = new RemoteCallbackList<IRemoteServiceCallback>();
	
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DO_CACHE:
				doTranslate((Uri) msg.obj);
				// Queued after the translation returns, so callbacks are told even when
				// doTranslate returned false.
				sendMessage(obtainMessage(TRANSLATE_FINISH));	
				break;
			case TRANSLATE_FINISH:				
				int N = mCallbacks.beginBroadcast();
		        for (int i=0; i<N; i++) {
		            try {
		                // Every callback gets the same fixed arguments, whatever the translation
		                // outcome.
		                mCallbacks.getBroadcastItem(i).onTranslateFinish(
		                		"dd", false);
		                
		            } catch (RemoteException e) {
		                // The RemoteCallbackList will take care of removing
		                // the dead object for us.
		            }
		        }
		        mCallbacks.finishBroadcast();
				break;
			case DO_SOUND:
				// The sender must put these three keys in the message data; bundle.get(dictId)
				// then picks the dictionary that writes the sound to the file.
				int dictId = msg.getData().getInt("dictId");
				int soundId = msg.getData().getInt("soundId");
				String fileStr = msg.getData().getString("fileStr");		
				Dictionary dictionary = bundle.get(dictId);
				dictionary.writeSoundFile(soundId, new File(fileStr));
				break;
			}
		}
	}

	private static Bundle bundle;
	private final static int DO_CACHE = 1;
	private final static int TRANSLATE_FINISH = 2;
	private final static int DO_SOUND = 3;
	/** False when there is no base or the word could not be translated. */
	public synchronized boolean doTranslate(Uri textUri) {
		// A cached URI counts as success without touching the dictionary or ClientState.
		if(cacheDictionary.containsKey(textUri))return true;
		if (bundle != null) {
			ClientState.setTranslationTitleVisible(false);
			// A URI whose last path segment is 5 and whose query is id=120&state=0 selects
			// dictionary 5, word 120 and filter state 0; a non-numeric part throws
			// NumberFormatException before the try.
			int dictId = Integer.parseInt(textUri.getLastPathSegment());
			int wordId = Integer.parseInt(textUri.getQueryParameter("id"));
			int filterState = Integer.parseInt(textUri.getQueryParameter("state"));	
			Dictionary dictionary = bundle.get(dictId);
			dictionary.setFilterState(filterState);
			WordItem item = dictionary.fillItem(null, wordId, false);
			ClientState.setTranslatedItem(item);
			try {
				dictionary.translateWord(wordId);
				// Index 0 holds the HTML result and index 1 the plain text, matching the toWeb
				// choice in getText.
				if(mEvrivoBinder.isDictRegistred())cacheDictionary.put(textUri, new CharSequence[]{ClientState.translation.getHtmlResult() , ClientState.translation.getResult()});
				// Keeps the cache at no more than 20 entries: inserting a 21st removes the key
				// that the HashMap iterator yields first, which need not be the oldest one.
				if(cacheDictionary.size() > COUNT_CACHE)cacheDictionary.remove(cacheDictionary.keySet().iterator().next());
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	private class TranslatorFlashCards extends Translation {
		public TranslatorFlashCards(Context ctx) {
			super(ctx);		
		}
		
		@Override
		protected Dictionary getCurrentDict() {			
			return getDictionary(ClientState.getTranslatedItem());
		}
	}
		
	public void clearCache() {	
		cacheDictionary.clear();		
	}
	
	private final static int COUNT_CACHE = 20;	
	private static HashMap<Uri, CharSequence[] > cacheDictionary = new HashMap<Uri, CharSequence[]>();
	private final IEvrivoService.Stub mEvrivoBinder = new IEvrivoService.Stub() {
		@Override
		public int getDictId() throws RemoteException {
			// Returns -1 when no bundle has been loaded.
			return bundle != null ? bundle.getDefault().getId() : -1;
		}
		
		@Override
		public String getText(Uri textUri, boolean toWeb) throws RemoteException {
			CharSequence result;
			// Under the lock doTranslate holds, so the cache and the translation read are this
			// word's.
			synchronized (RemoteEvriVoService.this) {
				// A cache hit skips doTranslate; a miss translates and then reads
				// ClientState.translation, which doTranslate has just filled.
				if(cacheDictionary.containsKey(textUri)){
					result = cacheDictionary.get(textUri)[toWeb ? 0 : 1]; 
				}
				else{
					// A word that could not be translated gives no text.
					if(!doTranslate(textUri))return null;
					if(toWeb)result = ClientState.translation.getHtmlResult();
					else result = ClientState.translation.getResult();
				}
			}
					
			return result.toString();			
		}
		@Override
		public void translateCache(Uri textUri) throws RemoteException {			
			// A null or already cached URI skips translation, but TRANSLATE_FINISH is still sent
			// so callbacks always hear back.
			if (textUri != null && !cacheDictionary.containsKey(textUri)) {				 
				// Each message carries its own URI.
				Message msg = mServiceHandler.obtainMessage(DO_CACHE, textUri);
				mServiceHandler.sendMessage(msg);
			}
			else mServiceHandler.sendMessage(mServiceHandler.obtainMessage(TRANSLATE_FINISH));
		}
		
		@Override
		public int getPairDictId() throws RemoteException {
			// Returns -1 when there is no bundle or when the default dictionary has no pair.
			return bundle != null && bundle.getDefault().hasPair() ? bundle.getDefault().getPair().getId() : -1 ;
		}
		
		@Override
		public boolean getSound(String mFile, int soundId, int dictId) throws RemoteException {		
			// Runs on the calling binder thread rather than through the DO_SOUND message.
			Dictionary dictionary = bundle.get(dictId);
			
			return dictionary.writeSoundFile(soundId, new File(mFile));
		}
		
		@Override
		public boolean isDictRegistred() throws RemoteException {			
			return ClientState.isRegistered();
		}
	};
	private BroadcastReceiver mSDCardMountEventReceiver = null;	
	/**
	 * A null item gives null; otherwise the item's filter state is applied to its dictionary
	 * before it is returned.
	 */
	public static Dictionary getDictionary(WordItem item) {
		Dictionary d;
		if (item == null) {
			d = null;
		} else {
			d = bundle.get(item.getDictId());
			d.setFilterState(item);
		}

		return d;
	}
		
	private void doInit(){
		instance = new TranslatorFlashCards(this);
		translations = Start.createTranslationListeners(this, instance);		
		// Preferences, web width and the phonetic renderer are set up here only when ClientState
		// reports the app has not been launched.
		if(!ClientState.isLaunch()) {
			ClientState.loadFromXml(Start.getPreferences(this));
			ClientState.setWebWidth(getWidth());
			PhoneticRenderer.createRenderer(this);
		}
  	
  	    StartThread source = new StartThread(this, translations);
  	    // run() is called directly, so loading happens on the calling thread and the bundle is
  	    // ready on the next line.
  	    source.run(); 
  	    bundle = source.getBundle();
	}
	private void init() {		
		doInit();
		// The handler is built only after doInit, so binder calls that post messages rely on
		// onCreate having finished.
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
		registerExternalStorageListener();
	}

	private int getWidth()
	{
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		return manager.getDefaultDisplay().getWidth();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		ClientState.setWebWidth(getWidth());
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cacheDictionary.clear();
		if (mServiceLooper != null) {
			mServiceLooper.quit();
		}
		
		if(bundle != null)bundle.close();
		
		if(mSDCardMountEventReceiver != null){
			unregisterReceiver(mSDCardMountEventReceiver);
			mSDCardMountEventReceiver = null;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		String appRemoteName = getPackageName() + ".IRemoteService";
		String appEvrivoName = getPackageName() + ".IEvrivoService";
		// An action of the package name plus ".IRemoteService" binds the callback interface, plus
		// ".IEvrivoService" binds the translation interface, and any other action binds nothing.
		return appRemoteName.equals(arg0.getAction()) ? mBinder : (appEvrivoName
			 .equals(arg0.getAction()) ? mEvrivoBinder : null);
	}


	private final IRemoteService.Stub mBinder = new IRemoteService.Stub() {

		@Override
		public void registerCallback(IRemoteServiceCallback cb) {
			if (cb != null) mCallbacks.register(cb);
		}

		@Override
		public void unregisterCallback(IRemoteServiceCallback cb) {
			if (cb != null) mCallbacks.unregister(cb);
		}
	};
}
