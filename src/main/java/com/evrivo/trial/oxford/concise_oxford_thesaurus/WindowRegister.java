/*
 * Static helper for the registration dialog's three serial-number fields. init must be called with
 * the dialog view before clearRegistrWindow or getOkButton, because both read the partEdit array
 * it fills. getOkButton joins the prefix and the three parts into a serial and offers it to the
 * protection dictionaries until one accepts it. getPrefix builds the serial prefix from string
 * resources and caches it.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class WindowRegister {

	private static String part2, part3, part4, snPrefix;
	private static EditText[] partEdit = new EditText[3];

	public static String getPrefix(Context app) {
		// Computed once; later calls return the cached value whatever Context is passed.
		if (snPrefix == null) {
			String postPrefix = app.getString(R.string.shdd_id_bundle);
			// When the bundle id resource is empty, the dictionary's own part-one id is used
			// instead.
			if (postPrefix.compareTo("") == 0) {
				postPrefix = app.getString(R.string.shdd_id_dictonary_part1);
			}
			snPrefix = "A1" + postPrefix;
		}
		return snPrefix;
	}

	public static void clearRegistrWindow() {
		partEdit[0].setText("");
		partEdit[1].setText("");
		partEdit[2].setText("");
	}
	public static void init(View resours) {
		partEdit[0] = (EditText) resours.findViewById(R.id.part2);
		partEdit[0].setNextFocusDownId(R.id.part3);
		partEdit[1] = (EditText) resours.findViewById(R.id.part3);
		partEdit[1].setNextFocusDownId(R.id.part4);
		partEdit[2] = (EditText) resours.findViewById(R.id.part4);

		partEdit[0].addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Five characters complete a part, so focus jumps to the next field; the last
				// field has no such watcher.
				if (s.length() == 5) {
					partEdit[1].requestFocus();
				}
			}
		});

		partEdit[1].addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 5) {
					partEdit[2].requestFocus();
				}
			}
		});

		KeyboardManager km = new KeyboardManager(Start.getStart());
		for(int i = 0; i < partEdit.length; i++) {
			// Only the last field gets true as the second argument.
			km.initNumericInput(partEdit[i], i == 2);
		}
	}

	public static void getOkButton(Start app) {
		part2 = partEdit[0].getText().toString();
		part3 = partEdit[1].getText().toString();
		part4 = partEdit[2].getText().toString();

		// For example, parts 12345, 67890 and 11111 give the prefix followed by
		// "-12345-67890-11111".
		String s = WindowRegister.getPrefix(app) + "-" + part2 + "-" + part3 + "-" + part4;


		// The loop stops at the first protection dictionary that accepts the serial, then marks
		// the client registered and saves it.
		for (int i = 0; i < ClientState.getCounterProtectionDict(); i++) {
			if (app.getStartThread().getProtectionDict(i).registerSerialNumber(s, "A1")) {
				ClientState.setRegistered(true);
				RegistrationService.getRegService(Start.getPreferences(app)).saveToXml();
				app.getHandler().sendMessage(app.createMessage(18));
				break;
			} else app.showDialog(1);	
		}			

	}

	private WindowRegister(){}
}
