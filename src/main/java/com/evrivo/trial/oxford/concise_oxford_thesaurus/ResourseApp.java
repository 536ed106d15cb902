/*
 * Holds static references to the main activity and its windows and buttons, built once by
 * createInstance, plus string helpers based on the activity's resources. Getters return null until
 * createInstance has run. getLocalizeMorphologyTitle resolves a dictionary's language to a
 * localized morphology title, falling back to the dictionary's own text.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.content.Context;

import com.evrivo.engine.IDictionaryInfo;

import java.io.File;

public final class ResourseApp{
	/**
	 * Set only after init has built every widget, so clearResourse never closes fields that are
	 * still null.
	 */
	private static boolean initFlag = false;
	private static ResourseApp instance;
	private static Start app;
	private static TitleWindow title;
	private static WindowInput windowInput;
	private static WindowTranslate windowTranslate;
	private static ButtonBackSpace backSpace;
	private static WindowAbout windowAbout;
	private static ButtonSpeak speak;

	/**
	 * Must run before any getter or before the string helpers that use app.
	 */
	static public void createInstance(Start app){	
		ResourseApp.app = app;
		instance = new ResourseApp(app);		
	}
	
	static public Start getApp(){
		return app;
	}
	
	
	
	static public ResourseApp getInstance(){	
		return instance;
	}
	
	private ResourseApp(Start app){
		init(app);	
	}
	
	private void init(Start app){
		windowInput = new WindowInput(app);
		windowTranslate = new WindowTranslate(app);
		backSpace = new ButtonBackSpace(app, R.id.Button, windowInput.getId());
		title = new TitleWindow(app, R.id.TitleWindow);
		windowAbout = new WindowAbout(app);
		speak = new ButtonSpeak(app);
		initFlag = true;
	}
	
	public static void clearResourse(){
		if(initFlag){
			windowTranslate.close();
			windowAbout.close();	
		}
	}	
	
	public static synchronized String getResourseString(int id){		
		return getResourseString(app, id);
	}
		
	public static synchronized String getResourseString(Context context, int id){		
		return context.getString(id);
	}
	
	public static synchronized String getResourseFormatString(int id, Object ... formatsArg){
			return app.getString(id, formatsArg);
	}
	
	public static synchronized WindowAbout getWindowAbout(){
		return windowAbout;
	}
	
	public static synchronized TitleWindow getTitleWindow(){
		return title;
	}
	
	public static synchronized WindowInput getWindowInput(){
		return windowInput;
	}
	
	public static synchronized WindowTranslate getWindowTranslate(){
		return windowTranslate;
	}

	public static synchronized ButtonBackSpace getButtonBackSpace(){
		return backSpace;
	}
	
	public static synchronized ButtonSpeak getButtonSpeak(){
		return speak;
	}
	
	public static String getLocalizeMorphologyTitle(IDictionaryInfo dictionary) {
		return getResourseFormatString(R.string.shdd_translate_morph_title, getLocalizeLanguage(dictionary));
	}
	
	private static String getLocalizeLanguage(IDictionaryInfo dictionary) {
		String localizeTitle;
		// Asks the dictionary for text entry 7 in the current UI language; it serves as the
		// language name when the numeric code is missing.
		String directionsFull = dictionary.getText(ClientState.getCurrentLanguage().getCode(), 7);
		int langCode = dictionary.getLanguageCode();
		// A code of -1 means no numeric language code, so the language is looked up by name
		// instead.
		switch ((langCode == -1) ?  Language.fromName(directionsFull) : Language.fromCode(langCode)) {
		case English: 
			localizeTitle = ResourseApp.getResourseString(R.string.shdd_translate_morph_en);
			break;
		case French: 
			localizeTitle = ResourseApp.getResourseString(R.string.shdd_translate_morph_fr);
			break;
		case German: 
			localizeTitle = ResourseApp.getResourseString(R.string.shdd_translate_morph_de);
			break;
		case Spanish: 
			localizeTitle = ResourseApp.getResourseString(R.string.shdd_translate_morph_es);
			break;
		case Russian: 
			localizeTitle = ResourseApp.getResourseString(R.string.shdd_translate_morph_ru);
			break;
		default:
			// Languages with no localized title show the dictionary's own direction text.
			localizeTitle = directionsFull;
			break;
		}
		
		return localizeTitle;
	}
	
	/**
	 * Deletes only the entries listed directly in cacheDir; it does not descend into
	 * subdirectories.
	 */
	public static void clearCache(File cacheDir){
		File files[] = cacheDir.listFiles();
		int count = files.length;
		for(int i = 0; i < count; i++)files[i].delete();		
	}
}
