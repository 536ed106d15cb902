/*
 * Opens web addresses in an external viewer and builds the purchase link for the current
 * dictionary. getInetAdres cleans an address with prepareUri and then starts an ACTION_VIEW
 * activity on it. getBuyLink joins three values into a query string: a shell id looked up by
 * dictionary name, the registration prefix and the current language.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

public class WindowBuy {

	/**
	 * Keyed by the value of the dictionary-name string resource, which getBuyLink reads.
	 */
	public static final HashMap<String, Integer> shell_all = new HashMap<String, Integer>();
	static {
		shell_all.put("Van Dale", 4830);
		shell_all.put("Duden", 4355);
		shell_all.put("Harrap", 4360);
		shell_all.put("Merriam-Webster", 4356);
		shell_all.put("Oxford", 4357);
		shell_all.put("PONS", 4358);
		shell_all.put("VOX", 4359);
		shell_all.put("EvriVo", 3733);
		shell_all.put("AKADEMIAI KIADO", 4771);
		shell_all.put("LANGENSCHEIDT", 4895);
		shell_all.put("BERLITZ", 4894);
	}

	private static String shell_id, base, lang, fullAdressBuy;

	public static void getInetAdres(Start app, String adres) {
		Uri uri = Uri.parse(adres);
		getInetAdres(app, uri);
	}

	public static void getInetAdres(Start app, Uri url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(prepareUri(url));
		app.startActivity(intent);
	}
	
	// Drops spaces and characters at or above U+00FF from the address
	private static Uri prepareUri(Uri url){
		String sUrl = url.toString();
		char cUrl[] = new char[sUrl.length()];
		// j counts the characters kept, so the new string is built from the first j slots only;
		// for example "a b" keeps 2 and gives "ab".
		int j = 0;
		for (int i = 0; i < cUrl.length; i++) {
			if (sUrl.charAt(i) >= 255 || sUrl.charAt(i) == ' ')
				continue;
			cUrl[j++] = sUrl.charAt(i);
		}
		Uri url2 = Uri.parse(new String(cUrl, 0, j));
		return url2;
	}

	public static String getBuyLink(Context app) {
		// A name missing from shell_all gives a null Integer, which String.valueOf turns into the
		// text "null".
		shell_id = String.valueOf(shell_all.get(app.getString(R.string.shdd_bernd_dictonary)));
		// Drops the leading "A1" that getPrefix prepends.
		base = WindowRegister.getPrefix(app).substring(2);
		lang = ClientState.getCurrentLanguage().getFullForm();
		fullAdressBuy = String.format("http://buy.example/fcgid/go.fcg?shell=%s&base=%s&lang=%s", shell_id, base, lang);
		return fullAdressBuy;
	}
}
