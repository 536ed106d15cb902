/*
 * Wires up the main search field. Text typed while the field has focus in main mode scrolls the
 * word list. Enter-like keys translate the typed word when it resolves to a single article, Back
 * finishes the activity, and losing focus hides the soft keyboard. The KeyboardManager created in
 * init sets the field up for the dictionary's language and must exist before either update method
 * runs.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class WindowInput {

	private Start app;
	private EditText windowInput;
	/**
	 * Set by a Back DOWN so that a later Back UP can be matched to it.
	 */
	private boolean down = false;	
	private KeyboardManager mKeyboardManager;

	public static boolean enableSoftKeyboard;

	public WindowInput(Start app){
		this.app = app;
		windowInput = (EditText) app.findViewById(R.id.windowInput);
		init();
	}

	public EditText getId(){
		return windowInput;
	}

	public void hideSoftKeyboard(){
		if (mKeyboardManager != null) {
			mKeyboardManager.hideSoftInputFromWindow(windowInput);
		}
	}

	private void init(){
		mKeyboardManager = new KeyboardManager(app);
		
		mKeyboardManager.updateInputMethodSettings(windowInput, app.getDictionary().getLanguage());

		windowInput.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s){
				// Only the main mode scrolls the list, and only while the field has focus. Text changes
				// made while the field is unfocused do not move the list.
				if(ClientState.getMode() != HardcodedConstants.MODE_MAIN) return;
				if(!windowInput.hasFocus()) return;

     			app.scrollToWord(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after){
			}

			public void onTextChanged(CharSequence s, int start, int before, int count){	
			}
		});

		windowInput.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode){
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_SEARCH:
					Dictionary dict = app.getDictionary();
					WordItem item = dict.fillItem(((TextView)v).getText().toString(), -1, true);
					// Returning false without translating, when the word is unknown with no
					// morphological match or matches more than one article, leaves the key to the
					// field's default handling.
					if((item.getWordId() == -1 && item.getMorpho() == null) || dict.countArticles(item) > 1) return false;
					app.translateWord(((TextView)v).getText().toString());
					break;
				case KeyEvent.KEYCODE_HOME:
				case KeyEvent.KEYCODE_CALL:
				case KeyEvent.KEYCODE_ENDCALL:
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				case KeyEvent.KEYCODE_VOLUME_UP:
				case KeyEvent.KEYCODE_VOLUME_DOWN:
				case KeyEvent.KEYCODE_CAMERA:
				case KeyEvent.KEYCODE_COMMA:
				case KeyEvent.KEYCODE_MENU:
					break;
				case KeyEvent.KEYCODE_BACK:
					// An UP with no DOWN seen first is ignored. A DOWN, or an UP after a DOWN,
					// clears and removes the registration dialog if it exists and then finishes
					// the activity.
					if(event.getAction() == KeyEvent.ACTION_DOWN) down = true;
					else if(KeyEvent.ACTION_UP == event.getAction()){
						if(!down) break;
						down = false;
					}
					if(app.getRegisterDialog() != null)
					{
						WindowRegister.clearRegistrWindow();
						app.removeDialog(0);
					}
					app.finish();
					break;
				default:
					// Any other key press resets the list-selected flag in ClientState.
					if(event.getAction() == KeyEvent.ACTION_DOWN)
						ClientState.setListSelected(false);
				}

				// Always false, so the EditText still inserts characters and handles every key
				// itself.
				return false;
			}
		});

		windowInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					// Leaving the field for another view also takes the soft keyboard down.
					hideSoftKeyboard();
				}	
			}
		});

	}
	
	public void updateInputMethodSettings() {
		if(mKeyboardManager != null) {
			mKeyboardManager.updateInputMethodSettings(windowInput, app.getDictionary().getLanguage());
		}
	}
	
	public void updateInputMethodSettings(EditText inputEdit, int lang) {
		// Unlike the no-argument overload this has no null check; it relies on init having run in
		// the constructor.
		mKeyboardManager.updateInputMethodSettings(inputEdit, lang);
	}

}
