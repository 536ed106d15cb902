/*
 * Wraps one TextView found in the activity by id, styling it white on gray and exposing text and
 * visibility setters.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class TitleWindow {

	private TextView title;

	public TitleWindow(Activity app, int id_title) {
		title = (TextView) app.findViewById(id_title);
		init();
	}

	private void init() {
		title.setTextColor(Color.WHITE);
		title.setBackgroundColor(Color.GRAY);
	}

	public void setTitleText(String value) {
		title.setText(value);
	}

	/**
	 * Here the int is taken as a string resource id, because TextView.setText(int) is called.
	 */
	public void setTitleText(int value) {
		title.setText(value);
	}

	public void gone() {
		title.setVisibility(View.GONE);
	}

	public void visible() {
		title.setVisibility(View.VISIBLE);
	}

	public TextView getId() {
		return title;
	}
}
