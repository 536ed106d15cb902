/*
 * Builds and shows the about page in a WebView. createAboutUI hides the list, input and buttons,
 * then fills the reused about buffer with HTML built from string resources, the package version,
 * the registration state and the dictionary, sound and morphology info. Links clicked in the page
 * go to WindowBuy.getInetAdres instead of loading in the view, and Back calls Start.goHome. close
 * removes and destroys the WebView, so no later call may use it.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.evrivo.engine.IDictionaryInfo;

public class WindowAbout {
	private LinearLayout webAboutLayout;
	private IDictionaryInfo info;
	int yy;
	private IDictionaryInfo soundInfo=null;
	private IDictionaryInfo morphology=null;
	private WebView webAbout;
	private Start app;

	final class MyWeb extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			WindowBuy.getInetAdres(app, url);
			// Returning true keeps the WebView from navigating itself.
			return true;
		}
	}	
    /**
     * Reused on each call to createAboutUI, which empties it before rebuilding.
     */
    private StringBuffer about = new StringBuffer();
	public WindowAbout(Start app) {
		this.app = app;
		webAboutLayout = (LinearLayout) app.findViewById(R.id.webAboutLayout);
		webAbout = (WebView) app.findViewById(R.id.webAbout);
		init();
	}

	public void close() {
		webAboutLayout.removeView(webAbout);
		webAbout.destroy();
	}
	
	public LinearLayout getLayout() {
		return webAboutLayout;
	}
	

	private void addWebAuthorInfo(String www) {
		if(www == null)
			www = "Not found Info";
		 about.append("<a href=\"");
    	 if(www.startsWith("http"))
    	   about.append(www);
    	   else {
    		   about.append("http://").append(www);
    	   }
    	about.append("\">");
    	about.append(www);
		about.append("</a><BR><BR>");
	}

	private void init() {
		webAbout.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					app.goHome();
					return true;
				}
				return false;
			}
		});
		webAbout.getSettings().setJavaScriptEnabled(true);
		webAbout.setWebViewClient(new MyWeb());
		// Stays hidden until createAboutUI shows it.
		webAboutLayout.setVisibility(View.GONE);
	} 
	public void createAboutUI() {
		ClientState.setMode(HardcodedConstants.MODE_ABOUT);
		Dictionary dictionary;
		dictionary = app.getDictionary();
		info = dictionary.getInfo();
		soundInfo = dictionary.getSoundInfo();
		app.getListView().setVisibility(View.GONE);
		ResourseApp.getWindowInput().getId().setVisibility(View.GONE);
		ResourseApp.getButtonBackSpace().getId().setVisibility(View.GONE);
		ResourseApp.getButtonSpeak().visible(false);
		webAboutLayout.setVisibility(View.VISIBLE);
		
		// Clears the previous page before the new HTML is built.
		webAbout.loadData("", "text/html", "UTF-8");
		webAbout.requestFocus();
		ResourseApp.getTitleWindow().setTitleText(R.string.shdd_about);
		about.delete(0, about.length());
		about.append("<HTML><BODY>");
		// Uses the shdd_about_name resource unless it is empty, in which case info text 0 is used.
		about.append("<B><p align=\"center\">").
		append((TextUtils.isEmpty(app.getString(R.string.shdd_about_name))) ?
			   info.getText(ClientState.getCurrentLanguage().getCode(), 0) :
			   app.getString(R.string.shdd_about_name) ).append("</p></B>");
		// If the package is not found, the version line is left out and building goes on.
		try {
			about.append(app.getString(R.string.shdd_about_version,
									   app.getPackageManager().getPackageInfo(
											   			app.getPackageName(), 0).versionName)
						 ).
			append("<BR><BR>");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Trial mode is checked first, then registration; both unregistered cases are shown in
		// red.
		if(Start.isTrialMode(app))
			about.append("<font color=\"#FF0000\">").
					 append(app.getString(R.string.IDS_UNREGISTERED_TRIAL)).append("<BR><BR></font>");
		else if(ClientState.isRegistered())
			about.append(app.getString(R.string.IDS_REGISTERED)).
			append("<BR><BR>");
		else
			about.append("<font color=\"#FF0000\">").
			append(app.getString(R.string.IDS_UNREGISTERED2)).
			append("<BR><BR></font>");
		
		about.append("</BODY></HTML>");
		
		
		// text between a pair of '$' becomes a link; other characters are written as HTML entities
		String single = app.getString(R.string.shdd_about_web_text_brand);
		if(!single.equals("")) {
			char[] text = new char[single.length() + 1];
			single.getChars(0, single.length(), text, 0);
			text[single.length()] = 0;
			int i = 0;
			String www = "";
			boolean start = false;
			while(text[i] != 0) {
				if(text[i] == '$') {
					if(start) {
						about.append("\">");
						about.append(www);
						about.append("</a>");
						start = false;
						i++;
						www = "";
						continue;
					}
					else {
						i++;
						about.append("<a href=\"http://");
						start = true;
					}
				} 
				if(text[i] == '\n')
					about.append("<BR>");
				else {
				 	if(start) {
						www = www + text[i]; 
					}
					// Each character is written as a numeric entity; for example, 'A' becomes
					// "&#65;".
					about.append("&#").append((int)text[i]).append(";");
				}
				i++;
			}
			about.append("<BR><BR>");
		}
		about.append(app.getString(R.string.shdd_about_copyRight, "Example Publishing House")).
		append("<BR>");

		about.append(app.getString(R.string.shdd_about_web)).
			  append(" ");
		
		 about.append("<a href=\"").append("http://").append(app.getString(R.string.shdd_about_web_text1)).append("\">").
    					append(app.getString(R.string.shdd_about_web_text1)).append("</a><BR>");

		 about.append(app.getString(R.string.shdd_about_support)).append(" ");
		  
		 						addWebAuthorInfo(app.getString(R.string.shdd_about_support_text1));

 		  // When the dictionary name resource equals a specific literal, info text 2 is shown;
 		  // otherwise it shows the dictionary's direction name for the current language.
 		  about.append(
				  		app.getString(R.string.shdd_about_activeDirection, app.getString(R.string.shdd_bernd_dictonary).equals("Van Dale") ?
		  																   info.getText(ClientState.getCurrentLanguage().getCode(), 2) :
																		   app.getDictionary().getDirectionName(ClientState.getCurrentLanguage().getCode()))
		  ).append("<BR>");
		  
				about.append(
								app.getString(R.string.shdd_about_articles, info.getNumberOfWords())
							).
					append("<BR><BR>");
		  
				String temp = info.getText(ClientState.getCurrentLanguage().getCode(), 0); //Title
				 about.append( temp ).append("<BR>");
				 					
				 	    // Text 9 fills the provider line and text 10 the link below it; the sound
				 	    // and morphology sections use the same indices.
				 	    temp = info.getText(ClientState.getCurrentLanguage().getCode(), 9);
						about.append(
										app.getString(R.string.shdd_about_provider, temp)).
						append("<BR>");
				 
				 addWebAuthorInfo(info.getText(ClientState.getCurrentLanguage().getCode(), 10));
				
				 // This section is written only when sound info exists, and a non-empty
				 // shdd_sound_name replaces its title.
				 if(soundInfo != null) {
							String override = app.getString(R.string.shdd_sound_name);
							 about.append(
							 				(TextUtils.isEmpty(override)) ?
							 							soundInfo.getText(ClientState.getCurrentLanguage().getCode(), 0) : override // Title
							 			 ).append("<BR>");
								temp = soundInfo.getText(ClientState.getCurrentLanguage().getCode(), 9);
							   about.append(
											app.getString(R.string.shdd_about_provider, temp)).
							   append("<BR>");
							   about.append(
											app.getString(R.string.shdd_about_words, soundInfo.getNumberOfWords())
							   				).
							   append("<BR><BR>");
							   
				 }
				 morphology = dictionary.getMorphoInfo();
				 // This section is written only when morphology is active and its info exists.
				 if(ClientState.isMorphologyActive()) {
					 if(morphology != null) {
						 about.append(ResourseApp.getLocalizeMorphologyTitle(morphology)).append("<BR>");
						 about.append(
								 		app.getString(R.string.shdd_about_provider,
								 				 	  morphology.getText(ClientState.getCurrentLanguage().getCode(), 9))).
								 	append("<BR>");
						 addWebAuthorInfo(morphology.getText(ClientState.getCurrentLanguage().getCode(), 10));
					 }
				 }
		webAbout.loadDataWithBaseURL("file:///", about.toString(), "text/html", "UTF-8", null); 
	}
}
