/*
 * Activity that shows content named by intent extras in a zoomable WebView with no title bar. Tag
 * "img" wraps the url extra in an img element, and tag "table" gets the table HTML from
 * ClientState.translation for that url.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

public class WebImage extends Activity {

	WebView web;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_image);
		web = (WebView) findViewById(R.id.webImage);
		web.getSettings().setBuiltInZoomControls(true);
		load();		
	}
	
	private void load() {
		Intent intent = getIntent();
		if(intent != null) {
			String tag = intent.getStringExtra("tag");
			StringBuilder out = new StringBuilder();
			String url = intent.getStringExtra("url");
				// Expects a "tag" extra; any tag other than "img" or "table" loads an empty page.
				if(tag.equals("img")) {
					out.append("<html>");
					out.append("<img src=").
					append("\"").
					append(url);
					out.append("\">");
					out.append("</html>");
				} else if(tag.equals("table")) {
					out.append(ClientState.translation.getTableTranslation(url));
				}
			
			// The HTML is given a fixed base URL and loaded as UTF-8.
			web.loadDataWithBaseURL("fake:/translation", out.toString(), "text/html", "UTF-8", null);
		}
	}
}
