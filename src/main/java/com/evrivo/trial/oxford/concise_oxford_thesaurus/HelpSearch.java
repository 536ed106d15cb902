/*
 * Shows the search help text, an HTML string resource, in a WebView under a title, and destroys
 * the WebView when the activity ends.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

public class HelpSearch extends Activity {

    WebView webHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help);
        init();
    }

    private void init() {
        webHelp = (WebView)findViewById(R.id.helpWeb);
        TextView title = ((TextView)findViewById(R.id.titleTextCenter));
        title.setTextColor(Color.WHITE);
        title.setText(R.string.shdd_search_menu_help);
        webHelp.loadDataWithBaseURL("file:///",getString(R.string.shdd_search_help), "text/html", "UTF-8", null);
    }

    @Override
    protected void onDestroy() {
        // The null check covers an onCreate that failed before init assigned the view.
        if (webHelp != null)
            webHelp.destroy();
        super.onDestroy();
    }
}
