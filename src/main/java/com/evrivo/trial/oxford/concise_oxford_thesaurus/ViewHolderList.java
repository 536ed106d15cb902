/*
 * Caches the views of one list row and switches between the sound icon and a small progress
 * spinner. A soundId of -1 means no sound: no click listener is set, and hideProgress leaves the
 * icon hidden.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ViewHolderList{
	TextView text;
	ImageButton icon;
	/**
	 * Defaults to 0, so it must be set to -1 before initListener or hideProgress for rows without
	 * sound.
	 */
	int soundId;
	long listId;
	ProgressBar mWait;
	ImageView morpho;
	
	public ViewHolderList(View parent) {
		text = (TextView) parent.findViewById(R.id.text);
		icon = (ImageButton) parent.findViewById(R.id.icon);
		mWait = (ProgressBar) parent.findViewById(R.id.progress_small_title);
		morpho = (ImageView) parent.findViewById(R.id.ImageView01);
		mWait.setVisibility(View.GONE);
		morpho.setVisibility(View.GONE);
		icon.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
	}
	
	public void initListener(final int dictId, final IPlaySound player) {
		if(-1 != soundId) {
			icon.setFocusable(false);
			icon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// Passes this holder so the player can show and hide this row's progress;
						// any exception is only printed.
						player.playListSound(ViewHolderList.this, dictId);
					} catch (Exception e) {e.printStackTrace();}
				}
			});
		}	
	}
	
	public void showProgress() {
		icon.setVisibility(View.GONE);
		mWait.setVisibility(View.VISIBLE);
	}
	
	public void hideProgress() {
		mWait.setVisibility(View.GONE);
		if(soundId != -1)
			icon.setVisibility(View.VISIBLE);
	}
}
