/*
 * Shows translations in a WebView and turns clicks on custom-scheme links into app actions: new
 * lookups, sounds, image and table viewers, mail, the registration dialog or an external browser.
 * Pages are loaded under the fake base URL so that onPageFinished can recognise them, scroll to a
 * requested label with a second load, and then record the shown item in History.
 * currentHistoryIndex counts steps back from the newest entry: back raises it, forward lowers it,
 * and a new link lookup resets it to 0. ProgressHandler delays its wait dialog by 500 ms, so a
 * hide that arrives first cancels it.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.net.URLDecoder;
import java.util.List;

public  class WindowTranslate  implements ITranslationTarget {

	/**
	 * 0 is the newest history entry and history.getSize() - 1 is the oldest.
	 */
	private int currentHistoryIndex = 0;
	private boolean menuPress = false;
	private History history = new History();
	private LinearLayout abs;
	private Start app;
	private WebView web;
	private Handler handler;

	/**
	 * A label requested by a link or info URL; onPageFinished consumes it and sets it back to
	 * null.
	 */
	public String labelTag;    	
	/**
	 * Set once a page has jumped to its item's own label, so that onPageFinished does not keep
	 * reloading the anchor.
	 */
	private boolean labelGo = false;
	ProgressDialog myProgress;

	public static final String MIME_TYPE = "text/html", ENCODING = "UTF-8", BASE = "fake:/translation";
	public static final int SHOW_TRANSLATION_PROGRESS = 13, TRANSLATION_FINISHED = 0, HIDE_TRANSLATION_PROGRESS = 14, SIMPLE_TOUCH_FOCUS = 1;

	public WindowTranslate(Start app){
		this.app = app;
		abs = (LinearLayout) app.findViewById(R.id.webLayout);
		web = (WebView) app.findViewById(R.id.uberset);
		// The handler owns the progress dialog and also posts the delayed focus touch.
		handler = new ProgressHandler(app, web);  
		webinit();
		// Starts hidden with an empty page until a translation is appended.
		wGone();
	}

	public void clearHistory(){
		history.clear();
		currentHistoryIndex = 0;
	}

	public WebView getWeb(){
		return web;
	}

	@Override
	public void clear(){
		web.stopLoading();
		web.loadData("", MIME_TYPE, ENCODING);
	}

	public void close(){
		abs.removeView(web);
		web.destroy();
	}

	public void wVisible(){
		abs.setVisibility(View.VISIBLE);
		web.requestFocus();
	}

	public void wGone(){
		web.stopLoading();
		clear();
		abs.setVisibility(View.GONE);
	}

	public boolean isNeedScrollToLabel() {
		return labelTag != null;
	}

	@Override
	public void append(String html) {
		// A new page may scroll to its item's own label once.
		labelGo = false;
		web.loadDataWithBaseURL(BASE, html, MIME_TYPE, ENCODING, null);
	}

	private void webinit(){

		labelGo = false;		
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setLightTouchEnabled(true);
		web.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		web.setFocusable(true);
		web.setFocusableInTouchMode(true);
		web.setWebViewClient(new MyWeb());
		web.setFocusable(true);
		web.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode){
				case KeyEvent.KEYCODE_UNKNOWN:
				case KeyEvent.KEYCODE_SOFT_LEFT:
				case KeyEvent.KEYCODE_HOME:
				case KeyEvent.KEYCODE_CALL:
				case KeyEvent.KEYCODE_ENDCALL:
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_VOLUME_UP:
				case KeyEvent.KEYCODE_VOLUME_DOWN:
				case KeyEvent.KEYCODE_CAMERA:
				case KeyEvent.KEYCODE_COMMA:
				case KeyEvent.KEYCODE_ALT_LEFT:
				case KeyEvent.KEYCODE_ALT_RIGHT:
				case KeyEvent.KEYCODE_SHIFT_LEFT:
				case KeyEvent.KEYCODE_SHIFT_RIGHT:
				case KeyEvent.KEYCODE_ENTER:
					break;

				case KeyEvent.KEYCODE_BACK:
					// Back restores the first word in history as the current item before returning
					// to the word list.
					WordItem entryPoint = WindowTranslate.this.getEntryPoint();

					if ( entryPoint != null )
					{
						ClientState.setTranslatedItem(entryPoint);
						ClientState.setWordForTranslation(entryPoint.getWord());
					}
					app.goHome();
					break;

				case KeyEvent.KEYCODE_MENU:
					// MENU events alternate this flag, so setMenu runs on the first, third, fifth
					// and later odd events.
					if(!menuPress) {
						setMenu();
						menuPress = true;
					}
					else menuPress = false;
					break;
				default:
					if ( event.isSystem() )
						// system keys are ignored
						break;

					// Any non-system key leaves the article and starts a new search seeded with
					// that single character.
					char letter[] = {(char) event.getUnicodeChar()};
					ClientState.setWordForTranslation(String.valueOf(letter));
					app.goHome();
				}

				// False lets the WebView handle every key as well.
				return false;
			}
		});

	}

	public void setMenu() {
		int idMenu;
		int historySize = history.getSize();

		// At index 0 forward is disabled, and back too when only one entry exists; at the oldest
		// entry back is disabled; otherwise both are enabled.
		if(currentHistoryIndex < 1){
			if(historySize == 1)
				idMenu =  R.menu.menu_trnsl_forward_back_disable;
			else 
				idMenu =  R.menu.menu_trnsl_forward_disable;	
		} else if(currentHistoryIndex == historySize - 1)
			idMenu =  R.menu.menu_trnsl_back_disable;
		else
			idMenu =  R.menu.menu_translate;

		// Before the options menu exists, the id is stored as the default to create it with.
		if(app.getMenu() == null) app.setIdMenuDefault(idMenu);
		else app.setMenu(idMenu);			
	}

	public void backHistory(){
		// Steps one entry older; past the oldest entry the index is restored and nothing loads,
		// e.g. size 3 and index 2 goes to 3 and back to 2.
		currentHistoryIndex++;				
		if (currentHistoryIndex < history.getSize())
			getTranslateHistory();
		else currentHistoryIndex--;
	}

	public void forwardHistory(){	
		// Steps one entry newer; below 0 the index is restored.
		currentHistoryIndex--;			
		if (currentHistoryIndex >= 0)
			getTranslateHistory();
		else currentHistoryIndex++;
	}

	private void getTranslateHistory(){
		clear();
		Start.clearTranslationResult();

		this.labelGo = false;
		WordItem item = history.getWord(currentHistoryIndex);
		// Additional-info entries reload by dictionary and word id, others as a full item.
		if (item.isAdditionalInfo()) {
			app.translateAddtitle(item.getDictId(), item.getWordId());
		} else {
			app.translateItem(item);
		}
	}

	// Sends a synthetic touch to the web view after a short delay
	private void getSimpleTouchFocus(final WebView web, Handler h) {
		h.postDelayed(new Runnable() {	
			@Override
			public void run() {
				// The touch lands at the view's top-left corner 600 ms later, with down and event
				// times of 1.
				web.dispatchTouchEvent(MotionEvent.obtain(1, 1, MotionEvent.ACTION_DOWN, 0, 0, 0) );
			}
		}, 600);
	}

	
	public Handler getHandler(){ return handler;}

	public static class ProgressHandler extends Handler {
		ProgressDialog myProgress;
		Activity app;
		WebView webView;

		public ProgressHandler(Activity activity, WebView webView) {
			app = activity;
			this.webView = webView;

			myProgress = new ProgressDialog(activity);
			myProgress.setMessage(activity.getString(R.string.shdd_direction_weit_title));
			myProgress.setIndeterminate(true);
			myProgress.setCancelable(false);
		}

		public void setCancelListener(DialogInterface.OnCancelListener l) {
			myProgress.setCancelable(true);
			myProgress.setOnCancelListener(l);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TRANSLATION_FINISHED:
				// Schedules the dialog 500 ms ahead; a HIDE arriving before then removes it, so
				// quick loads show nothing.
				sendMessageDelayed(obtainMessage(SHOW_TRANSLATION_PROGRESS), 500);
				break;
			case SHOW_TRANSLATION_PROGRESS:
				if (myProgress == null || !myProgress.isShowing()) {
					myProgress.show();
				}
				break;
			case HIDE_TRANSLATION_PROGRESS:
				// A show still waiting is dropped as well.
				removeMessages(SHOW_TRANSLATION_PROGRESS);
				if (myProgress != null && myProgress.isShowing()) {
					myProgress.dismiss();
				}
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	public WordItem getEntryPoint(){
		return history.getFirstWord();
	}

	final class MyWeb extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			boolean isUrlLoaded = false;
			String scheme = uri.getScheme();

			// Every scheme except table clears the previous translation result first.
			if (!scheme.equals("table"))
				Start.clearTranslationResult();

			List<String> segments = uri.getPathSegments();
			// The first path segment is the dictionary id, e.g. dict:/3#word gives 3; it stays 0
			// when the segment is missing or not a number.
			int dictId = 0;
			try {
				dictId = Integer.parseInt(segments.get(0));
			} catch (Exception e) {}

			if (scheme.equals("dict")) {
				String langNum = uri.getQueryParameter("lang");
				boolean changeLang = false;
				// changeLang becomes true only when lang parses to 1 and is written exactly as 1.
				if (langNum != null && Integer.valueOf(langNum).intValue() == 1)
					changeLang = langNum.equals(String.valueOf(1));

				// The word travels in the URL fragment, which getFragment percent-decodes.
				runNewTranslation(uri.getFragment(), changeLang, dictId);
				isUrlLoaded = true;
			} else if (scheme.equals("sound")) {
				String soundIdStr = uri.getQueryParameter("id");
				app.getHandler().sendMessage(app.createSoundMessage(dictId, Integer.valueOf(soundIdStr)));
				isUrlLoaded = true;
			} else if (scheme.equals("link")) {
				setLabelTag(uri.getQueryParameter("label"));
				runNewTranslation(uri.getFragment(), false, dictId);
				isUrlLoaded = true;
			} else if (scheme.equals("info")) {
				setLabelTag(uri.getQueryParameter("label"));
				runNewTranslationAddTitle(uri, dictId);
				isUrlLoaded = true;
			} else if (scheme.equals("image")) {
				Intent intent = new Intent(app, WebImage.class);
				intent.putExtra("tag", "img");
				// Rebuilds the link as an http address with the same authority and path; query and
				// fragment are dropped.
				intent.putExtra("url", new Uri.Builder().scheme("http")
						.encodedAuthority(uri.getAuthority())
						.encodedPath(uri.getPath()).build().toString());
				app.startActivity(intent);
				isUrlLoaded = true;
			} else if (scheme.equals("table")) {
				Intent intent = new Intent(app, WebImage.class);
				intent.putExtra("tag", "table");
				// Strips the leading slash, so table:/t5 passes t5.
				intent.putExtra("url", uri.getPath().substring(1));
				app.startActivity(intent);
				isUrlLoaded = true;
			} else if (scheme.equals("mailto")) {				
				app.startActivity(new Intent(Intent.ACTION_SENDTO, uri));
			} else if (scheme.equals("http")) {
				// An http link whose authority is Registration opens dialog 0 instead of a
				// browser.
				if (uri.getAuthority().equals("Registration")) {
					app.showDialog(0);
				} else {					
					WindowBuy.getInetAdres(app, URLDecoder.decode(url));
				}
				isUrlLoaded = true;
			}

			// False for mailto and unrecognised schemes, which leaves those loads to the WebView.
			return isUrlLoaded;
		}

		private void runNewTranslation(Uri uri, boolean changeLang, int dictId) {
			history.prepareHistory(currentHistoryIndex);
			currentHistoryIndex = 0;
			app.translateWord(uri.getFragment(), dictId, changeLang);
		}

		private void runNewTranslation(String word, boolean changeLang, int dictId) {
			// History receives the current index before it is reset to 0, so the next finished
			// page is recorded as the newest entry.
			history.prepareHistory(currentHistoryIndex);
			currentHistoryIndex = 0;
			app.translateWord(word, dictId, changeLang);
		}

		private void runNewTranslationAddTitle(Uri uri, int dictId) {
			// The history list is not prepared here, unlike in runNewTranslation.
			currentHistoryIndex = 0;
			app.translateAddtitle(dictId, uri.getFragment());
		}

		public void setLabelTag(String label) {
			labelTag = label;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Only pages loaded under the fake base, by append or by the label jump below, are
			// handled.
			if (!url.startsWith(BASE)) return;

			WordItem wordItem = ClientState.getTranslatedItem();
			// A requested label is copied onto the item; otherwise the item's own label is used
			// once, guarded by labelGo.
			if (isNeedScrollToLabel() || (wordItem.hasLabel() && !labelGo)) {
				if (labelTag != null) {
					wordItem.setLabelTag(labelTag);
				}
				else {
					labelTag = wordItem.getLabelTag();
					labelGo = true;
				}
				// Loading the anchor fires onPageFinished again; once labelTag is null and labelGo
				// is true, that pass records history instead.
				web.loadUrl( BASE+"#"+labelTag );
				labelTag = null;
			} else {
				// Only pages reached by a new lookup at index 0 are added, so back and forward
				// reloads are not recorded again.
				if (wordItem != null && currentHistoryIndex == 0) {
					history.addWord(wordItem);
				}
				
				getSimpleTouchFocus(web, getHandler());
			}
		}
	}
}
