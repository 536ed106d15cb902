/*
 * Holds the dictionary app's process-wide client state in static fields of a class that can't be
 * instantiated. Most accessors are synchronized on the class, so one lock guards them. Besides UI
 * flags, it tracks whether the dictionary, sound and morphology bases are enabled and active and
 * their storage types. It also owns the two per-direction translators from setTranslations, which
 * the title-visibility and progress setters forward to. Startup state comes from preferences via
 * loadFromXml and from save.cfg via loadFromFile, which reads the length-prefixed int layout that
 * saveToFile writes. History is kept separately, either serialized to History.cfg or stored in the
 * activity's preferences.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.TextView;

import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.engine.sldTranslatorListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class ClientState {
	/**
	 * The direction translators are translation1 and translation2; the forwarding setters below
	 * use only those two.
	 */
	public static Translation translation;
	public static Translation translation1;
	public static Translation translation2;
  private static int modeView;
  private static int translationType;
  private static WordItem translatedItem;
  
    private static int indexForTranslation;
    /**
     * Starts at zero for the process and is changed only through setCounterProtectionDict.
     */
    private static int counterProtectionDict=0;
    private static int webWidth;
    private static SpannableStringBuilder phonetic;
    private static boolean showLoadKeyBoard=true;
    private static boolean listSelected=false;
    private static String wordForTranslation;
    private static boolean measureFlag=false;
    private static String title;
    private static boolean menuVisible = false;
    private static boolean enterPressed = false;
    private static boolean showTitle = false;
    private static boolean launch = false;
    private static boolean firstScreenPassed = false;
    private static boolean showVirtKb = true;
    private static int dictionaryStorageType;
    private static int soundStorageType;
    private static int morphologyStorageType;
    private static boolean registered = false;

   private static boolean dictionaryEnabled;
   private static boolean soundEnabled;
   private static boolean morphologyEnabled;
   private static boolean soundActive;
   private static boolean morphologyActive;
   private static boolean flagCurrentDirecton = true;
   private static boolean soundJNILoaded;
   private static boolean morphologyJNILoaded;
   private static boolean autoUILanguage;

   /**
    * Jagged table persisted by saveToFile and loadFromFile; it stays null until loadFromFile reads
    * a positive row count, and individual rows may be null.
    */
   private static int[][] registrationData;
   private static int messagesShown;

   private static String serial;
   private static String messageTitle;
   private static String message;

   /**
    * Defaults to English until setCurrentLanguage runs; its code picks the language of the info
    * text that setTitle passes to getEnterToText.
    */
   static Language curLang = Language.English;

   private ClientState(){}

   /** Переводчики для обоих направлений */
   public synchronized static void setTranslations(sldTranslatorListener tr1, sldTranslatorListener tr2){
       // Both listeners must really be Translation objects or the casts throw ClassCastException;
       // setTranslationTitleVisible and setTranslationProgress dereference both fields without a
       // null check, so this call has to happen before either of them.
       translation1 = (Translation)tr1;
       translation2 = (Translation)tr2;
   }
  
  /** Фонетическая строка */
   public synchronized static void setPhoneticStr(SpannableStringBuilder sp){
	   phonetic = sp;
   }
   
   public synchronized static SpannableStringBuilder getPhoneticStr(){
	   return phonetic;
   }
   
  /** Показывать ли клавиатуру при загрузке */
  public synchronized static void setshowLoadKeyBoard(boolean lVal){
	   showLoadKeyBoard = lVal;
  }
  
  public synchronized static boolean getShowLoadKeyBoard(){
	   return showLoadKeyBoard;
  }
  
  public synchronized static void setListSelected(boolean lVal){
	  listSelected = lVal;
 }
  
  public synchronized static boolean isListSelected(){
	  return listSelected;
  }

  public synchronized static void setMeasure(boolean mVal){
	  measureFlag = mVal;
  }
  
  public synchronized static boolean getMeasure(){
	  return measureFlag;
  }
  
  /** Счётчик защиты словарей */
  public synchronized static void setCounterProtectionDict(int mVal){
	   counterProtectionDict = mVal;
  }
  /**
   * The int counter is widened to long, so callers get the stored value unchanged.
   */
  public synchronized static long getCounterProtectionDict(){
	   return counterProtectionDict;
  }
  
  public synchronized static void setLaunch(boolean launch_){
	  launch = launch_;
  }
  
  public synchronized static boolean isLaunch(){
	  return launch;
  }
  /**
   * Текущее направление базы
   * */
  public synchronized static void setFlagCurrentDirection(boolean fVal){
	  flagCurrentDirecton = fVal;
  }
  
  public synchronized static boolean isFlagCurrentDirection(){
	  return flagCurrentDirecton;
  }

  /**
   * Подключена ли морфология
   */
  public synchronized static void setMorphologyEnabled(boolean value) {
      morphologyEnabled = value;
  }

  public synchronized static boolean isMorphologyEnabled() {
      return morphologyEnabled;
  }

  /**
   * Используется или нет морфология на данный момент
   */
  public synchronized static void setMorphologyActive(boolean value) {
      morphologyActive = value;
  }

  public synchronized static boolean isMorphologyActive() {
      return morphologyActive;
  }

  /**
   * Подключен ли словарь
   */
  public synchronized static void setDictionaryEnabled(boolean value) {
      dictionaryEnabled = value;
  }

  public synchronized static boolean isDictionaryEnabled() {
      return dictionaryEnabled;
  }

  /**
   * Подключен ли звук
   */
  public synchronized static void setSoundEnabled(boolean value) {
      soundEnabled = value;
  }

  public synchronized static boolean isSoundEnabled() {
      return soundEnabled;
  }

  /**
   * Используется или нет база звука на данный момент
   */
  public synchronized static void setSoundActive(boolean value) {
      soundActive = value;
  }

  public synchronized static boolean isSoundBaseActive() {
      return soundActive;
  }

  /**
   * Загружены или нет JNI библиотеки
   */
  public synchronized static boolean isSoundJNILoaded() {
      return soundJNILoaded;
  }

  public synchronized static void setSoundJNILoaded(boolean value) {
      soundJNILoaded = value;
  }

  public synchronized static boolean isMorphologyJNILoaded() {
      return morphologyJNILoaded;
  }
  
  public synchronized static void setMorphologyJNILoaded(boolean value) {
      morphologyJNILoaded = value;
  }

  /**
   * Откуда берутся данные, т.е. где лежат базы.
   */
  public synchronized static void setMorphologyStorageType(int value) {
      morphologyStorageType = value;
  }

  public synchronized static int getMorphologyStorageType() {
      return morphologyStorageType;
  }

  public synchronized static void setSoundStorageType(int value) {
      soundStorageType = value;
  }

  public synchronized static int getSoundStorageType() {
      return soundStorageType;
  }

  public synchronized static void setDictionaryStorageType(int value) {
      dictionaryStorageType = value;
  }
  
  public synchronized static int getDictionaryStorageType() {
      return dictionaryStorageType;
  }

  /**
   * Заголовок всех словарей
   * */
  public synchronized static void setTitle(Start start,String title_) {
	  // The title view, dictionary info and language code are taken from shared app state here, so
	  // the stored title is the raw title after getEnterToText has possibly inserted a line break.
	  title = getEnterToText(start,title_,ResourseApp.getTitleWindow().getId(),start.getDictionary().getInfo(),getCurrentLanguage().getCode());
  }

  public synchronized static String getEnterToText(Activity act,String title_, TextView titleView,IDictionaryInfo info,int lang) {
	  // Only one dictionary build, chosen by this string resource, gets the wrap check; every
	  // other build returns the title unchanged.
	  if(act.getString(R.string.shdd_bernd_dictonary).equals("Van Dale")){
		  // The title is measured with an anti-aliased, kerned paint at text size 18, not with the
		  // paint of the view itself, so the wrap decision only approximates what the view will
		  // render.
		  TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		  paint.setTextSize(18);
		  int width = titleView.getWidth();
		  
		  // A view that hasn't been laid out yet reports width zero, so the full display width is
		  // used instead; without this the layout would be measured against zero width.
		  if(width == 0){
			  width = act.getWindowManager().getDefaultDisplay().getWidth();
		  }
	  /*Определяем надо ли переносить второй язык на новую строку(ТОЛЬКО ДЛЯ VDD)*/
		  StaticLayout statL = new StaticLayout(title_, paint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
		  // A single line fits, so nothing changes; only when the measured title wraps is a break
		  // inserted.
		  if(statL.getLineCount() > 1){
			  // Spaces are removed from the info text before searching, so the break is inserted
			  // only where the title contains that text without spaces. For example, if the info
			  // text is "X Y", the search value is "XY", and "A XY" becomes "A" followed by a new
			  // line and "XY". String.replace changes every occurrence, and a title without a
			  // match comes back unchanged.
			  String replaceValue = info.getText(lang, 5).replace(" ", "");
			  return title_.replace(replaceValue, "\n" + replaceValue);	
		  }
	  }
	  return title_;
  }
  public synchronized static String getTitle(){
	  return title;
  }

  /**
   * Pop-up меню
   * */
  public synchronized static void setMenuVisible(boolean menuVisible_) {
	  menuVisible = menuVisible_;
  }

  public synchronized static boolean isMenuVisible() {
	  return menuVisible;
  }
  
  /**
   * Состояние клавиши "Enter"
   * */
  public synchronized static void setEnterPressed(boolean enterPressed_) {
	  enterPressed = enterPressed_;
  }

  public synchronized static boolean isEnterPressed() {
	  return enterPressed;
  }

  public synchronized static int getMode() {
	  return modeView;
  }

  public synchronized static void setMode(int modeView_) {
      modeView = modeView_;
  }


  public synchronized static String getWordForTranslation() {
	  return wordForTranslation;
  }

  public synchronized static void setWordForTranslation(String wordForTranslation) {
	  ClientState.wordForTranslation = wordForTranslation;
  }

  public synchronized static String getSerial() {
	  return serial;
  }

  public synchronized static void setSerial(String serial) {
      ClientState.serial = serial;
  }

  public synchronized static void setMessagesShown(int messagesShown_) {
      messagesShown=messagesShown_;
  }

  public synchronized static int getMessagesShown() {
      return messagesShown;
  }


  public synchronized static boolean isAutoUILanguage() {
      return autoUILanguage;
  }

  public synchronized static void setAutoUILanguage(boolean b) {
      autoUILanguage = b;
  }

  public synchronized static void setFirstScreenPassed(boolean b) {
      firstScreenPassed =b ;
  }

  public synchronized static boolean isFirstScreenPassed() {
      return firstScreenPassed;
  }


  public synchronized static int getIndexForTranslation() {
      return indexForTranslation;
  }

  public synchronized static void setIndexForTranslation (int state) {
     indexForTranslation= state;
  }

  public synchronized static boolean isVirtualKeyboardVisible() {
      return showVirtKb;
  }

  public synchronized static void setVirtualKeyboardVisible (boolean b) {
     showVirtKb = b;
  }

  public synchronized static String getMessageTitle() {
      return messageTitle;
  }

  public synchronized static void setMessageTitle(String messageTitle_) {
      ClientState.messageTitle = messageTitle_;
  }

  public synchronized static String getMessage() {
      return message;
  }

  public synchronized static void setMessage(String message_) {
      ClientState.message = message_;
  }
  public synchronized static int getTranslationType() {
      return translationType;
  }

  public synchronized static void setTranslationType(int translationType_) {
      ClientState.translationType = translationType_;
  }

  static public synchronized void loadHistoryFromFile () {
      FileInputStream is=null;

      try {

          Start app = ResourseApp.getApp();
          is=app.openFileInput("History.cfg");

          ObjectInputStream ois=new ObjectInputStream(is);
          // The object read must be a History or the cast throws ClassCastException, which no
          // catch clause here handles.
          History h = (History)ois.readObject();
          // The app's history is replaced only when the file yields a non-null object; if the file
          // is missing or unreadable, the exception is printed and the current history stays as it
          // was.
          if (h!=null) { 
              app.setHistory(h);
          }
          ois.close();
      }
      catch (FileNotFoundException e) {
              e.printStackTrace();
      }
      catch (IOException e) {
              e.printStackTrace();
      }
      catch (ClassNotFoundException e) {
              e.printStackTrace();
      }
      finally {
          if (is!=null) {
           try {is.close();}
           catch (IOException e) {e.printStackTrace();}
          }
      }
  }

  static public synchronized void loadHistoryFromXml () {
      History h = ResourseApp.getApp().getHistory();
      try {
          // Loads entries into the existing History object from the activity's private
          // preferences, instead of replacing the object as loadHistoryFromFile does.
          h.fromXml(ResourseApp.getApp().getPreferences(Context.MODE_PRIVATE));
      }
      catch (IOException e) {
              e.printStackTrace();
      }
  }

  static public synchronized void loadFromFile () {
      FileInputStream is=null;
      try {

          is=ResourseApp.getApp().openFileInput("save.cfg");
          DataInputStream dis=new DataInputStream(is);
          // The leading int is the row count; when it is zero or negative, the loop below does
          // nothing and registrationData keeps whatever value it had before.
          int regDatasLen = dis.readInt();
          if (regDatasLen > 0)
        	  registrationData = new int[regDatasLen][];

          for (int i=0; i<regDatasLen; i++) {
              // Each row is its own length followed by that many ints. A file holding 2, 3, a, b,
              // c, 0 gives two rows: {a, b, c} and an empty one.
              int regDataLen = dis.readInt();
              registrationData[i] = new int[regDataLen];
              for (int j=0; j<regDataLen; j++) {
                  registrationData[i][j]=dis.readInt();
              }
          }
          dis.close();
      }
      catch (FileNotFoundException e) {
              e.printStackTrace();
      }
      catch (IOException e) {
              e.printStackTrace();
      }
  }

  static public synchronized void loadFromXml (SharedPreferences preferences) {

      // The registration service reads its own preference data before the flags below are
      // assigned.
      RegistrationService regService = RegistrationService.getRegService(preferences);
      regService.loadFromXml();

      // When a key is missing, the defaults are: not registered, every storage type external,
      // every base disabled, and the keyboard shown on load.
      registered = preferences.getBoolean("r",false);
      dictionaryStorageType = preferences.getInt("StorageBase",HardcodedConstants.USE_EXTERNAL_STORAGE);
      soundStorageType = preferences.getInt("StorageSound",HardcodedConstants.USE_EXTERNAL_STORAGE);
      morphologyStorageType = preferences.getInt("StorageMorph",HardcodedConstants.USE_EXTERNAL_STORAGE);
      soundEnabled = preferences.getBoolean("SoundBase",false);
      dictionaryEnabled = preferences.getBoolean("WordBase",false);
      morphologyEnabled = preferences.getBoolean("MorphBase",false);
      showLoadKeyBoard = preferences.getBoolean("ShowLoadKeyboard",true);
  }

  static public synchronized void saveHistoryToFile () {
      FileOutputStream is=null;
      try {

          // Each save replaces the whole file.
          is=ResourseApp.getApp().openFileOutput("History.cfg",Context.MODE_PRIVATE);

          ObjectOutputStream oos=new ObjectOutputStream(is);
          // The whole History object is written with Java serialization, so loadHistoryFromFile
          // can read it back only while the class stays compatible with the stored form.
          oos.writeObject(ResourseApp.getApp().getHistory());
          oos.close();
      }
      catch (FileNotFoundException e){
       e.printStackTrace();
      }
      catch (IOException e) {
          e.printStackTrace();
      }
      finally {
          if (is!=null)
           try {is.close();}
           catch (IOException e) {e.printStackTrace();}
      }
  }

  static public synchronized void saveHistoryToXml () {
      History h = ResourseApp.getApp().getHistory();
      try {
          // Writes the history into the activity's private preferences, the store that
          // loadHistoryFromXml reads from.
          h.toXml(ResourseApp.getApp().getPreferences(Context.MODE_PRIVATE));
      }
      catch (IOException e) {
              e.printStackTrace();
      }
  }

  static public synchronized void saveToFile () {
      FileOutputStream is=null;
      try {

          // Mode 0 is Context.MODE_PRIVATE, so every save replaces save.cfg.
          is=ResourseApp.getApp().openFileOutput("save.cfg",0);
          DataOutputStream dos = new DataOutputStream(is);
          // A null table is written as a single count of zero, which loadFromFile reads as no
          // rows.
          if (registrationData==null)
        	  dos.writeInt(0);
          else {
              dos.writeInt(registrationData.length);
              for (int i=0; i<registrationData.length; i++){
                  // A null row is written as length zero, so after a save and load it comes back
                  // as an empty array, not null.
                  if (registrationData[i]==null)
                	  dos.writeInt(0);
                  else {
                      dos.writeInt(registrationData[i].length);
                      for (int j=0; j<registrationData[i].length; j++){
                    	  dos.writeInt(registrationData[i][j]);
                      }

                  }
              }
          }
          dos.close();
      }
      catch (FileNotFoundException e){
       e.printStackTrace();
      }
      catch (IOException e) {
          e.printStackTrace();
      }

  }

  /**
   * This accessor and the others through setTranslationProgress don't take the class lock, unlike
   * most of the accessors above.
   */
  public static void setWebWidth(int webWidth) {
      ClientState.webWidth = webWidth;
  }

  public static int getWebWidth() {
      return webWidth;
  }

  public static boolean isRegistered() {
      return registered;
  }

  public static void setRegistered(boolean registered) {
      ClientState.registered = registered;
  }

  public static boolean isTranslationTitleVisible() {
      return showTitle;
  }

  public static void setTranslationTitleVisible(boolean b) {
      showTitle = b;
      // The flag is stored first and then pushed to both translators, so both directions show or
      // hide the title together.
      translation1.setTitleVisible(b);
      translation2.setTitleVisible(b);
  }

  public static WordItem getTranslatedItem() {
      return translatedItem;
  }

  public static void setTranslatedItem(WordItem translatedItem) {
      ClientState.translatedItem = translatedItem;
  }

  public static void setTranslationProgress(ITranslationProgress handler) {
      // Both directions report to the same handler; passing a different handler later replaces it
      // in each translator.
      translation1.setProgressHandler(handler);
      translation2.setProgressHandler(handler);
  }

  public static synchronized Language getCurrentLanguage() {
      return curLang;
  }

  public static synchronized void setCurrentLanguage(Language lang) {
      // Changes only which language getCurrentLanguage returns; the stored title is recomputed
      // only on the next setTitle call.
      curLang = lang;
  }

}
