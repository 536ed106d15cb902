/*
 * Shows a startup screen for getting the missing dictionary, sound and morphology databases,
 * either by copying files from a computer onto the SD card or by downloading them over the
 * network. One activity switches between four LinearLayouts and records the visible step in
 * modeView, and the Back key, the navigation buttons and the dialogs all branch on that mode. init
 * reads part ids, URLs and byte sizes from string resources into parallel arrays, where indexes
 * 0-1 are dictionary, 2-3 sound and 4-5 morphology. The network path runs setlens,
 * downloadOtaView, the storage choice, a confirmation dialog and then download, which hands the
 * arrays to StreamingBase. Messages carrying StreamingBase codes reach the screen through the
 * static UpdateHandler and the static loadBase field, and goActivityStart records the result in
 * ClientState and finishes.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * Активити показывающая при запуске программы диалог для загрузки базы. 
 */
public class LoadBase extends Activity {

	//регулируемые значения:
	
	private static final String PREF = "LoadBase"; 
	/** Количество частей баз для загрузки */
	public static final int COUNT_BASE = 6;
	/** Количество частей, на которые разбит словарь */
	private static final int SUMMARY_PART_BASE = 2;
	/** Количество частей, на которые разбита база озвучки */
	private static final int SUMMARY_PART_SOUND = 2;
	/** Количество частей, на которые разбита база морфологии */
	private static final int SUMMARY_PART_MORPH = 2;
	
	//нерегулируемые значения:
	
	/** текущий режим отображения активити  */
	private int modeView = MODE_START;
	/** Отобразить основную часть загрузки */
	private static final int MODE_START = 1; 
	/** Отобразить первую часть оффлайн загрузки */
	private static final int MODE_OFFLINE_INFO1 = 2;
	/** Отобразить вторую часть оффлайн загрузки */
	private static final int MODE_OFFLINE_INFO2 = 3;
	/** Отобразить третью часть оффлайн загрузки */
	private static final int MODE_OFFLINE_INFO3 = 4;
	/** Отобразить 5-ую часть (OTA) */
	private static final int MODE_ONLINE_START = 5;
	/** Отобразить 6-ую часть (загрузкa) */
	private static final int MODE_ONLINE_END = 6;
	
	/** Текущий экземпляр активити */
	private static LoadBase loadBase;
	/** Объект, производящий загрузку файлов*/
	private static StreamingBase stream;
	/** Обработчик сообщений от загрузки */
	 static Handler UpdateHandler = new Handler() { 
     		// Being static, the handler reaches the screen only through loadBase, so it relies on
     		// init having already assigned it.
     		@Override 
     		public void handleMessage(Message msg) { 
     			switch(msg.what){
     		     // stopLoad shows the main layout and then calls setlens(true), which shows the
     		     // storage-choice layout again with freshly queried sizes, so the user lands back
     		     // on that step.
     		     case StreamingBase.LOAD_STOP:
     		    	 loadBase.stopLoad();
     		    	 break;
     		     case StreamingBase.LOAD_OK:// загрузка закончена
     		    	// RETURN_CODE_OK is the only code for which goActivityStart writes the chosen
     		    	// parts and storage into ClientState.
     		    	loadBase.goActivityStart(HardcodedConstants.RETURN_CODE_OK);
     		    	break;

     		     case StreamingBase.LOAD_ERROR:// возникла ошибка 
     		    	 loadBase.stopLoad();
     		    	 // errorMessage must be set before showDialog, because the LOAD_BASE_ERROR
     		    	 // branch of onCreateDialog builds its text from this field.
     		    	 loadBase.errorMessage = msg.getData().getString("Error"); // Необходимо сообщить пользователю об ошибке.
     		    	 loadBase.showDialog(HardcodedConstants.LOAD_BASE_ERROR); 
     		    	 break;
     		    
     		     // Code 3 rebuilds the storage-choice view with new free-space figures and makes
     		     // it visible.
     		     case 3: 
     		    	 loadBase.downloadOtaView(true);
     		    	 break;	
     			} 
     			super.handleMessage(msg); 
     		} 
     }; 
	private TitleWindow title;	
	
	/**
	 * hasSound and hasMorph record whether the user wants the sound and morphology parts, and they
	 * decide which parts count toward sizes and which are written to ClientState.
	 */
	private boolean hasSound = false;
	private boolean hasMorph = false;
	/**
	 * While true, the checkbox listeners ignore changes, so downloadOtaView can set checkboxes
	 * from code without adding their sizes to sizeTotal twice.
	 */
	private boolean initSetup;

	/** сообщение с ошибкой соединения  */
	private String errorMessage;

	/** LinearLayout, в котором находятся вид загрузки по протоколу OTA */
	private LinearLayout layoutOtaLoadBase;
	/** LinearLayout, в котором находятся вид оффлайн загрузки */
	private LinearLayout layoutBaseOffline;
	/** LinearLayout, в котором находятся вид загрузки самой базы*/
	private LinearLayout layoutBaseOnline;
	/** LinearLayout, в котором находятся вид основную оффлайн загрузки */
	private LinearLayout layoutMainLoadBase;
	
	private RadioGroup radioGroupMain;
	private RadioGroup radioGroupOnline;
	private View mDialogLoadBase;
	private CheckBox mCheckSound;
	private CheckBox mCheckDict;
	private CheckBox mCheckMorph;
	/**
	 * mDialogLoadBase, textOkLoad and mLoadDialog hold whichever dialog was built most recently.
	 * factory is assigned in onCreateDialog, and getErrDialog depends on it.
	 */
	private AlertDialog mLoadDialog;
	private LayoutInflater factory;
	 /** Кнопка назад для оффлайн загрузки */
	private Button mOfflineBack;
	/** Кнопка далее для оффлайн загрузки */
	private Button mOfflineForward;
	/** Кнопка OK */
	private Button mOkLoad;
	/** Кнопка назад для онлайн загрузки */
	private Button mOnlineBack;
	/** Кнопка далее для онлайн загрузки */
	private Button mOnlineForward;
	/** Кнопка остановить загрузку */
	private Button mStopLoad;
	private TextView textOkLoad;
	/** Заголовок под кнопкой назад*/
	private TextView mTitleBase;
	/** Текст под кнопкой назад */
	private TextView mOfflineText;
	/** Текст внизу рисунка OTA */
	private TextView mTextOtaBottom;	
	private TextView mProgressTextTop;
	private RadioButton mSpaceExternal;
	private RadioButton mSpaceInternal;
	private ProgressBar mProgressBar;
	
	/** полный текст оффлайн загрузки со ссылками на все базы*/
	private String adressVisitAll;
	/** ссылки на базу словаря*/
	private String adressVisitBase;
	/** ссылки на базу морфологии*/
	private String adressVisitMorph;
	/** ссылки на базу озвучки*/
	private String adressVisitSound;
	/** приветствие оффлайн бновления базы */
	private String topText;
	/** текст при отсутсвии файлов */
	private String fileNotFound;
	/** название первого раздела в корневом каталоге */
	private String brandName;

	/** массив с идентификаторами Id всех 6-ти частей базы */
	private String[] allId;	
	private String[] dictId;	
	private String[] soundDictId;
	private String[] morphId;
	private String[] urlAllBase;	
	
	/** список частей к закачке */
	private ArrayList<Integer> including = new ArrayList<Integer>();

	/**
	 * Filled by stream.getAviableSpace. Index 0 is compared with the bytes still needed, and
	 * indexes 0 and 1 both appear in the radio button labels.
	 */
	private long[] aviableExternalSpace;
	private long[] aviableInternalSpace;
	/**
	 * Index 0 is a part's full size, which is added to sizeTotal. Indexes 1 and 2 are read with a
	 * storage constant as the index and hold the bytes already present on that storage.
	 * setChekedButton pairs 1 with external and 2 with internal.
	 */
	private long[] getLenDict = new long[3]; 
	private long[] getLenSound = new long[3]; 
	private long[] getLenMorph = new long[3];
	/**
	 * sizeTotal is the full size of the chosen parts and sizeLoad is how much of it is already
	 * present, so sizeTotal - sizeLoad is what remains to fetch.
	 */
	private long sizeTotal=0;
	private long sizeLoad=0;	
	
	/**
	 * Part sizes parsed from resources and passed to StreamingBase.getLenBase.
	 */
	private int[] lenDictPart;
	private int[] lenSoundPart;
	private int[] lenMorphPart;
	/**
	 * The storage last passed to setChekedText, kept so the checkbox listeners can recompute the
	 * text for the same storage.
	 */
	private int mCheckedSpace;
	/**
	 * Storage the download is meant for. checkedLoadOnline sets it from the radio choice and
	 * downloadPcView sets it to external, and goActivityStart writes it to ClientState on success.
	 */
	private int temp_use_storage;
	
	/** Получает сетевое подключение */
	private ConnectivityManager mConnectivityManager;
	/** Получает сетевой канал */
	private NetworkInfo mNetworkInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before init, because init looks up every view with findViewById.
		setContentView(R.layout.load_base_main);
		init();
	}

	/**
	 * Устанавливает начальные значения<br>
	 * 1. Устанавливаются кнопки массивы базы<br>
	 * 2. Устанавливаются первоначальные нажатые ноки (устанавливется что уже загружено)
	 */	
	private void init() {
		// Gives the static UpdateHandler its way back to this instance.
		loadBase=this;
		title = new TitleWindow(LoadBase.this, R.id.TitleWindowLoad);
		title.setTitleText(R.string.app_name);
               
		layoutMainLoadBase = (LinearLayout) findViewById(R.id.load_base_main);
		layoutOtaLoadBase = (LinearLayout) findViewById(R.id.load_base_online_ota);
		layoutBaseOnline = (LinearLayout) findViewById(R.id.load_base_download);
		layoutBaseOffline = (LinearLayout) findViewById(R.id.load_base_offline);

		mOkLoad = (Button) findViewById(R.id.Ok_Load);
		mOfflineBack = (Button) findViewById(R.id.load_base_offline_back);
		mOfflineForward = (Button) findViewById(R.id.load_base_offline_forward);
		mOnlineBack = (Button) findViewById(R.id.load_base_online_back);
		mOnlineForward = (Button) findViewById(R.id.load_base_online_forward);
		mTitleBase = (TextView) findViewById(R.id.load_base_text);
		mOfflineText = (TextView) findViewById(R.id.load_base_text_offline);
		mTextOtaBottom = (TextView) findViewById(R.id.load_base_online_text_ota_bottom);
		mSpaceExternal = (RadioButton) findViewById(R.id.onlineButtonExternal);
		mSpaceInternal = (RadioButton) findViewById(R.id.onlineButtonInternal);
		// Selecting a storage enables Forward and recomputes the remaining size for it. The
		// unchecked callback that fires on the other radio button does nothing.
		mSpaceInternal.setOnCheckedChangeListener(new OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked){
					mOnlineForward.setEnabled(true);
					setChekedText(HardcodedConstants.USE_INTERNAL_STORAGE);
				}
			}
		});
		
		mSpaceExternal.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked){
					mOnlineForward.setEnabled(true);
					setChekedText(HardcodedConstants.USE_EXTERNAL_STORAGE);
				}
			}
		});
		
		//Инициализации для диалога по скачиванию:
		lenDictPart = new int[SUMMARY_PART_BASE];
		// Integer.parseInt throws NumberFormatException if a size resource is not a decimal
		// integer, so init would fail.
		lenDictPart[0] = Integer.parseInt(getString(R.string.shdd_id_dictonary_size1));
		lenDictPart[1] = Integer.parseInt(getString(R.string.shdd_id_dictonary_size2));
		lenSoundPart = new int[SUMMARY_PART_SOUND];
		lenSoundPart[0] = Integer.parseInt(getString(R.string.shdd_id_sound_size1));
		lenSoundPart[1] = Integer.parseInt(getString(R.string.shdd_id_sound_size2));
		lenMorphPart = new int[SUMMARY_PART_MORPH];
		lenMorphPart[0] = Integer.parseInt(getString(R.string.shdd_morph_size1));
		lenMorphPart[1] = Integer.parseInt(getString(R.string.shdd_morph_size2));

		dictId = new String[SUMMARY_PART_BASE];
		soundDictId = new String[SUMMARY_PART_SOUND];
		morphId = new String[SUMMARY_PART_MORPH];
		allId = new String[COUNT_BASE];
		urlAllBase = new String[COUNT_BASE];

		mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
		mProgressTextTop = (TextView)findViewById(R.id.load_base_progress_text_top);
		mStopLoad = (Button)findViewById(R.id.Stop_Load);

		radioGroupMain = (RadioGroup)findViewById(R.id.RadioGroupMain);
		radioGroupOnline = (RadioGroup)findViewById(R.id.RadioGroupOnline);
		mCheckSound = (CheckBox)findViewById(R.id.CheckSound);
		mCheckDict = (CheckBox)findViewById(R.id.CheckDict);
		mCheckMorph = (CheckBox)findViewById(R.id.CheckMorph);

		mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		layoutOtaLoadBase.setVisibility(View.GONE);
		layoutBaseOnline.setVisibility(View.GONE);
		layoutBaseOffline.setVisibility(View.GONE);
		
		// ссылки для словаря
		brandName = getString(R.string.shdd_bernd_dictonary);
		urlAllBase[0] = getString(R.string.shdd_url_dictonary1);
		urlAllBase[1] = getString(R.string.shdd_url_dictonary2);
		dictId[0] = getString(R.string.shdd_id_dictonary_part1);
		dictId[1] = getString(R.string.shdd_id_dictonary_part2);
		// Collects the expected file path of each missing part and feeds the fileNotFound message.
		String tempFileNotFound="";
		int[] baseLen = new int[2];
		adressVisitMorph="";
		adressVisitSound="";
		adressVisitBase="";
		
		baseLen[0] = Integer.parseInt(getString(R.string.shdd_id_dictonary_size1));
		baseLen[1] = Integer.parseInt(getString(R.string.shdd_id_dictonary_size2));
		// A part with an empty id is skipped. For example, two dictionary parts of 1572864 and 512
		// bytes produce "url1 (1.5 Mb)" and "url2 (512.0 b)", each followed by a blank line.
		if(!ClientState.isDictionaryEnabled()){
			for(int i=0; i<SUMMARY_PART_BASE; i++){
				if (dictId[i].compareTo("")!=0){
					adressVisitBase+= urlAllBase[i]+" ("+ getSizeName(baseLen[i])+")\n\n";
					tempFileNotFound+="\n/sdcard/"+brandName+"/"+dictId[i]+".prc";}
			}
			topText=getString(R.string.shdd_not_base)+ getString(R.string.shdd_not_base_next);
		}else{
			topText = getString(R.string.shdd_not_base_next);
		}
		mTitleBase.setText(topText);
		// ссылка для озучки
		urlAllBase[2] = getString(R.string.shdd_url_sound1);
		urlAllBase[3] = getString(R.string.shdd_url_sound2);
		soundDictId[0] = getString(R.string.shdd_id_sound_part1);
		soundDictId[1] = getString(R.string.shdd_id_sound_part2);

		baseLen[0] = Integer.parseInt(getString(R.string.shdd_id_sound_size1));
		baseLen[1] = Integer.parseInt(getString(R.string.shdd_id_sound_size2));
		// Sound is listed only when it is enabled but its base is not yet active. Morphology below
		// follows the same rule.
		if(ClientState.isSoundEnabled() && !ClientState.isSoundBaseActive()){
			for(int i=0; i<SUMMARY_PART_SOUND; i++){
				if (soundDictId[i].compareTo("")!=0){
					adressVisitSound+= urlAllBase[2+i]+" ("+ getSizeName(baseLen[i])+")\n\n";
					tempFileNotFound+="\n/sdcard/"+brandName+"/"+soundDictId[i]+".prc";
				}
			}
		}
		// ссылка для морфологии
		urlAllBase[4] = getString(R.string.shdd_morph_url1);
		urlAllBase[5] = getString(R.string.shdd_morph_url2);
		morphId[0] = getString(R.string.shdd_morph_id1);
		morphId[1] = getString(R.string.shdd_morph_id2);

		baseLen[0] = Integer.parseInt(getString(R.string.shdd_morph_size1));
		baseLen[1] = Integer.parseInt(getString(R.string.shdd_morph_size2));
		if(ClientState.isMorphologyEnabled() && !ClientState.isMorphologyActive()){
			for(int i=0; i<SUMMARY_PART_MORPH; i++){
				if (morphId[i].compareTo("")!=0){
					adressVisitMorph+= urlAllBase[4+i]+" ("+getSizeName(baseLen[i])+")\n\n";
					tempFileNotFound+="\n/sdcard/"+brandName+"/"+morphId[i]+".prc";
				}
			}
		}
		
		// Joins the intro with one formatted section for each kind that has at least one missing
		// part, and an empty section is left out.
		adressVisitAll=getString(R.string.shdd_not_base_offline_info1);
		if(adressVisitBase.compareTo("")!=0){ adressVisitAll+=getString(R.string.shdd_not_base_check_dict, "\n"+adressVisitBase); }
		if(adressVisitSound.compareTo("")!=0){ adressVisitAll+=getString(R.string.shdd_not_base_check_sound, "\n"+adressVisitSound); }
		if(adressVisitMorph.compareTo("")!=0){ adressVisitAll+=getString(R.string.shdd_not_base_check_morph, "\n"+adressVisitMorph); }
		
		// allId must keep the same order as urlAllBase, because the indexes that download puts in
		// including refer to these positions.
		allId[0] = dictId[0]; allId[1] = dictId[1];
		allId[2] = soundDictId[0]; allId[3] = soundDictId[1];
		allId[4] = morphId[0]; allId[5] = morphId[1];
		
		fileNotFound = getString(R.string.shdd_not_base_file_on_sdcard_not_found, tempFileNotFound);

		// The dictionary checkbox has no listener, so toggling it never changes sizes.
		// downloadOtaView counts the dictionary whenever it is not enabled.
		if(ClientState.isDictionaryEnabled())
			mCheckDict.setVisibility(View.GONE);
		
		if(ClientState.isSoundEnabled() && !ClientState.isSoundBaseActive()){
			mCheckSound.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Checking adds the sound part's full size and unchecking subtracts it. For
					// example, 10 Mb total with a 4 Mb sound part drops to 6 Mb, and the storage
					// buttons and text are then checked again against the new total.
					if (!initSetup){
						hasSound = isChecked;
						int k = (isChecked) ? 1 : -1;
						sizeTotal+= k * getLenSound[0];						
						setChekedButton();
						setChekedText(mCheckedSpace);
					}
				}
			});
		}else{ mCheckSound.setVisibility(View.GONE);}
		
		if(ClientState.isMorphologyEnabled() && !ClientState.isMorphologyActive()){
			mCheckMorph.setOnCheckedChangeListener(new OnCheckedChangeListener() {		
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (!initSetup){
						hasMorph = isChecked;
						int k = (isChecked) ? 1 : -1;
						sizeTotal+= k * getLenMorph[0];
						setChekedButton();
						setChekedText(mCheckedSpace);
					}
				}
			});
		}else{ mCheckMorph.setVisibility(View.GONE);}
		
		mOkLoad.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				checkedLoadMain();
			}
		});

		mOfflineBack.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Back moves one step earlier: INFO1 goes to the main screen, INFO2 goes to INFO1,
				// and INFO3 goes through askToCopyFiles, which sets INFO2.
				switch (modeView) {
				case MODE_OFFLINE_INFO1: 
					backInMain();
					modeView = MODE_START;
					break;
				case MODE_OFFLINE_INFO2: 
					refreshOfflineLayout();
					mOfflineText.setText(adressVisitAll);
					modeView=MODE_OFFLINE_INFO1;
					break;
				case MODE_OFFLINE_INFO3:
					refreshOfflineLayout();
					askToCopyFiles();
					break;
				}
			}
		});

		mOfflineForward.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Forward moves INFO1 to INFO2 through askToCopyFiles and INFO2 to INFO3. At INFO3
				// it finishes with RETURN_CODE_LOAD_PC only when the card is mounted and the
				// dictionary files exist.
				switch (modeView) {
				case MODE_OFFLINE_INFO1:
					refreshOfflineLayout();
					askToCopyFiles();
					break;
					
				case MODE_OFFLINE_INFO2:
					refreshOfflineLayout();
					mOfflineText.setText(getString(R.string.shdd_not_base_offline_info3));
					modeView = MODE_OFFLINE_INFO3;
					break;
					
				case MODE_OFFLINE_INFO3:
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						// CheckedFile checks only the dictionary parts, not the sound or
						// morphology files.
						if(CheckedFile())
							goActivityStart(HardcodedConstants.RETURN_CODE_LOAD_PC);
						else
							showDialog(HardcodedConstants.LOAD_BASE_FILE_ON_CDCARD_NO);
					}else
						showDialog(HardcodedConstants.LOAD_BASE_CDCARD_NO);
					break;
				}
			}
		});

		mOnlineBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Returns from the storage-choice step to the main screen without touching the
				// download object.
				layoutOtaLoadBase.setVisibility(View.GONE);
				layoutMainLoadBase.setVisibility(View.VISIBLE);
				modeView = MODE_START;
			}
		});

		mOnlineForward.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				checkedLoadOnline();
			}
		});

	}


	/**
	 * Leaves the offline layout visible. Callers run it before they change the offline text.
	 */
	private void refreshOfflineLayout() {
		layoutBaseOffline.setVisibility(View.GONE);
		layoutBaseOffline.setVisibility(View.VISIBLE);
		
	}



	/**
	   * Проверяет, смонтирована ли SD-карта.
	   *
	   * @return true если можно использовать карту
	   */ 
	private boolean checkSdCard() {
		// When the card is mounted and the folder is missing, the result is whether mkdirs
		// succeeded. When the folder exists the result is true, and any state other than
		// MEDIA_MOUNTED gives false.
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED)) {
		    // У нас есть SDCARD с возможностью чтения и записи
		    mExternalStorageAvailable = mExternalStorageWriteable = true;

		    File fileDirBase = new File("/sdcard/"+getString(R.string.shdd_bernd_dictonary));
			if (!fileDirBase.exists()) {
				// Creating the folder is a side effect of this check, so choosing the PC path can
				// create it on the card.
				return fileDirBase.mkdirs();
			}
		} else if (state.equals(Environment.MEDIA_SHARED)) {
		    // Медия подключена, но к ПК
		    mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		
		return mExternalStorageAvailable && mExternalStorageWriteable;
	}
	
	/**  
	 * Устанавливаются параметры приложения<br>
	 * <br>
	 *  1. цвет фона
	 */
	private void setSettings() {
		layoutMainLoadBase.setBackgroundColor(Color.GRAY);
	}

	
	/**
	   * Сохраняет состояние загруженных баз и возвращает результат стартовой активити
	   *
	   * @param codeResult -- результирующий код
	   */
	public void goActivityStart(int codeResult){
		// For codes other than RETURN_CODE_OK nothing is saved and the activity just finishes.
		// Each part that was obtained gets the same storage type, temp_use_storage.
		Intent data = new Intent();
		if(codeResult == HardcodedConstants.RETURN_CODE_OK){
			if(hasSound){
				ClientState.setSoundStorageType(temp_use_storage);
				ClientState.setSoundActive(hasSound);
			}
			if(hasMorph){
				ClientState.setMorphologyStorageType(temp_use_storage);
				ClientState.setMorphologyActive(hasMorph);
			}
			if(!ClientState.isDictionaryEnabled()){
				ClientState.setDictionaryStorageType(temp_use_storage);
				ClientState.setDictionaryEnabled(true);
			}
		
		}
		setResult(codeResult, data);
		finish();
	}

	/**
	   * Производится установка надписи при загрузке
	   *
	   * @param sizeTotal -- Общий размер для скачивания
	   * @param sizeLoad -- Общий размер уже скачанного
	   */
	private void setStartValues(int sizeTotal, int sizeLoad){
		// Secondary progress is a percentage of what is already present. For example, 500000 of
		// 2000000 gives 0.25 and so 25. When both values are zero, 0f/0f is NaN and the cast
		// yields 0.
		mProgressTextTop.setText(getString(R.string.shdd_not_base_text_progress_top1)+" "+getSizeName(sizeTotal)+ " "+getString(R.string.shdd_not_base_text_progress_top2)+" "+getSizeName(sizeLoad));
		float f = (float) sizeLoad / (float) sizeTotal;
		mProgressBar.setSecondaryProgress((int)(f * 100));
	}

	/**
	 * Метод управляет активити загрузки базы и запускает загрузку по протоколу OTA.
	 */
	private void download(){
		mStopLoad.requestFocus();
		layoutOtaLoadBase.setVisibility(View.GONE);
		layoutBaseOnline.setVisibility(View.VISIBLE);
		modeView = MODE_ONLINE_END;
		// Built anew for each start, so a stopped download leaves no indexes behind.
		including = new ArrayList<Integer>();
		// The code adds the indexes of parts that are already present or were not chosen. For
		// example, an enabled dictionary, sound chosen and morphology not chosen give [0, 1, 4,
		// 5].
		if(ClientState.isDictionaryEnabled()){
			including.add(0);
			including.add(1);
		}
		if(ClientState.isSoundBaseActive() || !hasSound){
			including.add(2);
			including.add(3);
		}
		if(ClientState.isMorphologyActive() || !hasMorph){
			including.add(4);
			including.add(5);
		}		
		setStartValues((int) sizeTotal, (int) sizeLoad);
		// Hands over the storage, totals, id and URL arrays and the index list. From here on,
		// progress and results arrive as handler messages.
		stream.startDownload(temp_use_storage, sizeTotal, sizeLoad, allId, urlAllBase, including);
	}
	private void stopLoad(){
		layoutBaseOnline.setVisibility(View.GONE);
		layoutMainLoadBase.setVisibility(View.VISIBLE);
		// setlens rebuilds the storage-choice view, so the main layout shown just above is
		// replaced again right away.
		setlens(true);
	}	

	/**
	 * Отображает основной диалог.
	 */
	private void backInMain() {
		layoutBaseOffline.setVisibility(View.GONE);
		layoutMainLoadBase.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Определяет в каком режиме должно работать активити.
	 * 1. В онлайн режиме.<br>
	 * 2. В оффлайн режиме.<br>
	 * 
	 */	
	private void checkedLoadMain() {
		// With no option selected the id is -1, which matches neither case, so nothing happens.
		int id = radioGroupMain.getCheckedRadioButtonId();
		switch (id) {
		case R.id.ButtonPC:
			// The PC path needs a writable card with the folder in place before the offline
			// instructions are shown.
			if(!checkSdCard()){showDialog(HardcodedConstants.LOAD_BASE_CDCARD_NO);} 
			else {downloadPcView();}
			break;
		
		case R.id.ButtonOTA:
			setlens(true);
			break;
		}	
	}
	/**
	 * Получает размеры частей баз и отображает вид загрузки OTA.
	 */	
	private void setlens(boolean show) {
		mSpaceExternal.setEnabled(true);
		mSpaceInternal.setEnabled(true);
		// A new StreamingBase is created on every call and replaces any earlier one in the static
		// field.
		stream = new StreamingBase(this, mProgressTextTop, mProgressBar, mStopLoad);
		// Sizes are queried only for parts still missing. A part already present keeps its
		// previous array, which is zero-filled at first.
		if(!ClientState.isDictionaryEnabled()){
			getLenDict = stream.getLenBase(dictId, SUMMARY_PART_BASE, lenDictPart);}
		if(!ClientState.isSoundBaseActive()){
			getLenSound = stream.getLenBase(soundDictId, SUMMARY_PART_SOUND, lenSoundPart);}
		if(!ClientState.isMorphologyActive()){
			getLenMorph = stream.getLenBase(morphId, SUMMARY_PART_MORPH, lenMorphPart);}
		downloadOtaView(show);
	}
	
	/**
	 * Проверяет, какая настройка выбрана в радио кнопке
	 * 
	 */		
	private void checkedLoadOnline() {
		int id = radioGroupOnline.getCheckedRadioButtonId();
		// Without a selected storage (-1) the method returns and no confirmation dialog opens.
		switch (id) {
		case R.id.onlineButtonExternal:
				temp_use_storage=HardcodedConstants.USE_EXTERNAL_STORAGE;
				break;
		case  R.id.onlineButtonInternal:
				temp_use_storage=HardcodedConstants.USE_INTERNAL_STORAGE;
				break;
		case -1:				
				return;
		}  
		showDialog(HardcodedConstants.LOAD_BASE_ONLINE);
	}
	
	/**
	 * Создает диалоговое окно в котором пишет сообщение об ошибке
	 * @return -- сгенерированное диалоговое окно ошибки 
	 * @param mStringResource -- текст для отображения в диалоге 
	 */	
	private Dialog getErrDialog(String mStringResource) {
		// Depends on factory having been set by onCreateDialog, which is the only caller shown.
		mDialogLoadBase = factory.inflate(R.layout.load_base_dialog, null);
		textOkLoad = (TextView) mDialogLoadBase.findViewById(R.id.LoadBase_Message);
		textOkLoad.setText(mStringResource);

		mLoadDialog = new AlertDialog.Builder(LoadBase.this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.shdd_not_base_error_dialog_title)
		.setView(mDialogLoadBase)
		.setPositiveButton(R.string.shdd_not_base_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Removing both ids makes the next showDialog rebuild them, so a later error or
				// network check shows current text.
				removeDialog(HardcodedConstants.LOAD_BASE_ERROR);
				removeDialog(HardcodedConstants.LOAD_BASE_ONLINE);
			}
		}).create();
		
		return mLoadDialog;
	}
	
	/**
	 * @param id -- идентификатор генерируемого диалогового окна
	 * @return dialog диалоговое окно по идентификатору
	 */
	 protected Dialog onCreateDialog(int id) {
		 // showDialog caches each dialog by id, so every button here calls removeDialog, and the
		 // next showing is rebuilt from the current sizes, network state or message.
		 Dialog dialog;
		 factory = LayoutInflater.from(this);
	        switch (id) {

	            case HardcodedConstants.LOAD_BASE_ONLINE: 
	                mDialogLoadBase = factory.inflate(R.layout.load_base_dialog,
	                        null);
	                textOkLoad = (TextView) mDialogLoadBase
	                 .findViewById(R.id.LoadBase_Message);
	                 mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
	                 // With no active network, the error dialog is returned under the
	                 // LOAD_BASE_ONLINE id instead of the confirmation.
	                 if(mNetworkInfo == null){
	                	 dialog = getErrDialog(getString(R.string.shdd_not_base_error_connection)); 
	                 } else {
	                                    	
	                	 // Only mobile and Wi-Fi set the message. Other network types leave the
	                	 // inflated text as it is, but the dialog is still built.
	                	 switch (mNetworkInfo.getType()) {
	                	 case ConnectivityManager.TYPE_MOBILE:
	                		 textOkLoad.setText(getString(R.string.shdd_not_base_using_mobile)+
	                							getString(R.string.shdd_not_base_text_ota_bottom, getSizeName(sizeTotal),getSizeName(sizeLoad)));	                
	                	 break;
	                	 case ConnectivityManager.TYPE_WIFI:
	                		 textOkLoad.setText(getString(R.string.shdd_not_base_using_wifi)+
	                				getString(R.string.shdd_not_base_text_ota_bottom, getSizeName(sizeTotal),getSizeName(sizeLoad)));                	 
	                 	 break;
	                	 default:	                		 
	                 	} 
	                 mLoadDialog = new AlertDialog.Builder(LoadBase.this)
	                	   .setIcon(android.R.drawable.ic_dialog_info)
	                	   .setTitle(R.string.shdd_not_base_dialog_title)
	                	  	.setView(mDialogLoadBase)
	                	  	.setPositiveButton(R.string.shdd_not_base_ok, new DialogInterface.OnClickListener() {	    
	                		      public void onClick(DialogInterface dialog, int whichButton) {
	                		    	  // Starting the download before removing the dialog means the
	                		    	  // progress layout is already showing when the dialog closes.
	                		    	  download();                		    	  
	                		    	  removeDialog(HardcodedConstants.LOAD_BASE_ONLINE);
	                		    	  
	                		      }
	                		      })
	                	  	.setNegativeButton(R.string.shdd_not_base_cancel, new DialogInterface.OnClickListener() {
	                		      public void onClick(DialogInterface dialog, int whichButton) {
	                		    	  removeDialog(HardcodedConstants.LOAD_BASE_ONLINE);
	                		      }
	                		      })
	                		      .create();
	                	  	dialog =  mLoadDialog;
	                 	}                
		            	break;

		    		case HardcodedConstants.LOAD_BASE_ERROR:
	                  	   // Shows the text the handler stored in errorMessage just before calling
	                  	   // showDialog.
	                  	   dialog = getErrDialog(errorMessage);
	                  	   break;
		                  	   
		            case HardcodedConstants.LOAD_BASE_CDCARD_NO: //sd карта не смонтированна
		                mDialogLoadBase = factory.inflate(R.layout.load_base_dialog,	null);
			            	textOkLoad = (TextView) mDialogLoadBase.findViewById(R.id.LoadBase_Message);
			            	textOkLoad.setText(R.string.shdd_not_base_sdcard_not_found);
			            	mLoadDialog = new AlertDialog.Builder(LoadBase.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(
			            		R.string.shdd_not_base_error_dialog_title).setView(mDialogLoadBase)
			            		.setPositiveButton(R.string.shdd_not_base_ok, new DialogInterface.OnClickListener() {
			            			public void onClick(DialogInterface dialog, int whichButton) {
			            				removeDialog(HardcodedConstants.LOAD_BASE_CDCARD_NO); 
			            				}}).create();
			            dialog =  mLoadDialog;
			            break;

		            	case HardcodedConstants.LOAD_BASE_FILE_ON_CDCARD_NO: //файлы базы на sd карте не найдены
			                mDialogLoadBase = factory.inflate(R.layout.load_base_dialog,	null);
				            	textOkLoad = (TextView) mDialogLoadBase.findViewById(R.id.LoadBase_Message);
				            	textOkLoad.setText(fileNotFound);
				            	mLoadDialog = new AlertDialog.Builder(LoadBase.this).setTitle(R.string.shdd_not_base_error_dialog_title)
				            		.setView(mDialogLoadBase)
				            		.setPositiveButton(R.string.shdd_not_base_ok, new DialogInterface.OnClickListener() {
				            			public void onClick(DialogInterface dialog, int whichButton) {
				            				removeDialog(HardcodedConstants.LOAD_BASE_FILE_ON_CDCARD_NO);
				            				// Going back to the main screen after a failed file
				            				// check makes the user pass through the SD card check
				            				// again.
				            				modeView=MODE_START;
				            				backInMain();
				            				}}).create();
				            dialog =  mLoadDialog;
	                	  
				            break;	   
		            	
		            // Unknown ids return null, and Activity treats that as no dialog.
		            default: dialog = null;
	       }
	       return dialog;
	    }

	/**
	 * Устанавливаются кнопки и текстовые массивы для загрузки через ПК.
	 */
	private void downloadPcView() {
		// Files copied from a computer are expected on the SD card, so the PC path fixes external
		// storage.
		temp_use_storage=HardcodedConstants.USE_EXTERNAL_STORAGE;
		mOfflineBack.requestFocus();
		layoutMainLoadBase.setVisibility(View.GONE);
		layoutBaseOffline.setVisibility(View.VISIBLE);
		mOfflineText.setText(adressVisitAll);

		modeView = MODE_OFFLINE_INFO1;
	}

	/**
	 * Настраивает доступность выбора памяти и кнопки "Загрузить"
	 * в зависимости от наличия свободной памяти.<br>
	 * @see setChekedText
	 */
	private void setChekedButton(){
		// On each pass sizeLoad sums all three parts at that storage index, whether or not they
		// are chosen, and setChekedText recalculates it afterwards. External is allowed when free
		// space index 0 is at least sizeTotal - sizeLoad and the card passes checkSdCard. For
		// example, 10 Mb total with 2 Mb present and 7 Mb free needs 8 Mb, so external is disabled
		// and unchecked, and a low-memory toast appears if it was selected.
		mOnlineForward.setEnabled(true);
		
		for (int i=1; i<3; i++){
			sizeLoad = getLenDict[i]+ getLenSound[i] + getLenMorph[i];
			if(i==1){
				if( (aviableExternalSpace[0] >= ( sizeTotal - sizeLoad) && checkSdCard() )){ //проверка sd
					mSpaceExternal.setEnabled(true);
				}else{		
					if(mSpaceExternal.isChecked())
						Start.getStart().showToast(getString(R.string.shdd_not_base_toast_memmory_low),HardcodedConstants.TOAST_MEMMORY_LOW);
					mSpaceExternal.setChecked(false);
					mSpaceExternal.setEnabled(false); 
				}
			} if(i==2){
				// If internal is too small it is disabled, and the selection moves to external or,
				// if external is also disabled, Forward is turned off.
				if(aviableInternalSpace[0] < ( sizeTotal - sizeLoad)){
					if(mSpaceInternal.isChecked())
						Start.getStart().showToast(getString(R.string.shdd_not_base_toast_memmory_low),HardcodedConstants.TOAST_MEMMORY_LOW);
					mSpaceInternal.setChecked(false);
					mSpaceInternal.setEnabled(false); //выкл
					if(!mSpaceExternal.isEnabled()) {
						mOnlineForward.setEnabled(false); //выкл
					}else{
						mSpaceExternal.setChecked(true);
					}
				}else{ 
					// When both fit and internal is not yet checked, internal is checked and then
					// external, ending with external selected.
					mSpaceInternal.setEnabled(true);
					if(mSpaceExternal.isEnabled()){
						if(!mSpaceInternal.isChecked()){
							mSpaceInternal.setChecked(true);
							mSpaceExternal.setChecked(true);
							}
						}else mSpaceInternal.setChecked(true);
					}
				}
			}
	}
	
	/**
	 * Узнает размеры файла и выводит предупреждение и размере закачки и выбранных пунктах
	 * @see setChekedButton
	 * @param chekedSpace -- выбранная память (1 - внешняя, 2 - внутренняя)
	 */
	private void setChekedText(int chekedSpace){
		// The storage constant is used directly as an index into the length-3 size arrays, so it
		// must be 1 or 2 here. sizeLoad counts only the dictionary when it is missing and the
		// chosen sound or morphology parts.
		mCheckedSpace=chekedSpace;
		sizeLoad = 0;
		if(!ClientState.isDictionaryEnabled()){sizeLoad = getLenDict[mCheckedSpace];}
		if (hasSound){sizeLoad += getLenSound[chekedSpace];}
		if (hasMorph){sizeLoad += getLenMorph[chekedSpace];}
		// When everything chosen is already present, for example 6 Mb total with 6 Mb on that
		// storage, nothing remains and Forward is disabled.
		if(sizeTotal == sizeLoad){mOnlineForward.setEnabled(false);}
		mTextOtaBottom.setText("\n"+ getString(R.string.shdd_not_base_text_ota_bottom, getSizeName(sizeTotal), getSizeName(sizeLoad))+ getString(R.string.shdd_not_base_text_choose));
	}
	
	/**
	 * Устанавливает все кнопки, текстовые массивы. Контролирует правильность выбора
	 * для закачки. При условии, что только один выбран для скачки внешняя память
	 * включается полностью, а общая - при условии достаточного хранения памяти.
	 */
	private void downloadOtaView(boolean show) {
		// Free space is read first, because setChekedButton compares against it.
		aviableExternalSpace = stream.getAviableSpace(HardcodedConstants.USE_EXTERNAL_STORAGE);
		aviableInternalSpace = stream.getAviableSpace(HardcodedConstants.USE_INTERNAL_STORAGE);
		// initSetup is raised before the setChecked calls so the listeners skip them, and
		// sizeTotal is rebuilt from zero.
		initSetup = true;
		hasSound = false;
		hasMorph = false;
		sizeTotal = 0;
		
		// Missing sound is checked by default and its full size counted, and morphology below
		// follows the same rule.
		if (ClientState.isSoundEnabled() && !ClientState.isSoundBaseActive()){
			mCheckSound.setChecked(true);
			hasSound = true;
			sizeTotal+= getLenSound[0];
			mCheckSound.setText(getString(R.string.shdd_not_base_check_sound,
							" ("+getSizeName(getLenSound[0])+")"));
		}
		
		if (ClientState.isMorphologyEnabled() && !ClientState.isMorphologyActive()){
			mCheckMorph.setChecked(true);
			hasMorph = true;
			sizeTotal+= getLenMorph[0];
			mCheckMorph.setText(getString(R.string.shdd_not_base_check_morph, 
							" ("+getSizeName(getLenMorph[0])+")"));
		}
		
		if(!ClientState.isDictionaryEnabled()){
			sizeTotal+= getLenDict[0];
			mCheckDict.setText(getString(R.string.shdd_not_base_check_dict, 
							" ("+ getSizeName(getLenDict[0])+")"));
		}
		
		mSpaceExternal.setText(getString(R.string.shdd_not_base_online_external,
							 getSizeName(aviableExternalSpace[0]),getSizeName(aviableExternalSpace[1])));
		mSpaceInternal.setText(getString(R.string.shdd_not_base_online_internal,
								getSizeName(aviableInternalSpace[0]),getSizeName(aviableInternalSpace[1])));
		// External is selected before setChekedButton, so that method can move or clear the
		// selection if space is short.
		mSpaceExternal.setChecked(true);	
		setChekedButton();
		setChekedText(HardcodedConstants.USE_EXTERNAL_STORAGE);
		mSpaceExternal.requestFocus();
		
		if(show){
			layoutMainLoadBase.setVisibility(View.GONE);
			layoutOtaLoadBase.setVisibility(View.VISIBLE);
		}
		modeView = MODE_ONLINE_START;
		// Listeners react to user changes only after this point.
		initSetup = false;
	}

	/**
	 * Проверяет наличие файлов словаря на SD-карте
	 */	
	private boolean CheckedFile() {
		String dictPath ="/sdcard/"+getString(R.string.shdd_bernd_dictonary);
		File dictFile1 =new File(dictPath+"/"+dictId[0]+".prc");
		File dictFile2 =new File(dictPath+"/"+dictId[1]+".prc");
		// tmpFile holds exactly two entries, so SUMMARY_PART_BASE must not exceed 2 for this loop.
		File[] tmpFile = {dictFile1, dictFile2};
		
		for(int i=0; i<SUMMARY_PART_BASE; i++){
			if (dictId[i].compareTo("")!=0){
				if (!tmpFile[i].exists()){
					return false;
				}
			}
		}
			
		return true;
	}
	
	
	/**
	 * Возвращает строку размера в удобном виде
	 * @param bytes  в байтах
	 * @return string размер
	 */	
	public static String getSizeName(double bytes) {
		// Picks the largest unit the value reaches. For example, 1572864 gives "1.5 Mb" and 1536
		// gives "1.5 Kb". Below 1024 the double is printed unchanged, so 1000 gives "1000.0 b".
		double val;
		String szDimension;

		if(Math.floor(bytes/(1024*1024))>0) {
			szDimension = " Mb";
			val = bytes/(1024*1024);
		} else if(Math.floor(bytes/(1024))>0) {
			szDimension = " Kb";
			val = bytes/(1024);
		} else {
			return bytes + " b";
		}

		// Truncates rather than rounds. For example, 1677721 bytes is 1.5999 Mb, which becomes
		// "1.5 Mb".
		double truncated = Math.floor(val*10.0)/10.0;
		String sVal = Double.toString(truncated);

		return sVal + szDimension;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is consumed in every mode and each mode steps back one screen. At MODE_ONLINE_END
		// only the stream is stopped and the mode reset, and no layout is switched here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (modeView) {
			case MODE_ONLINE_END:
				if(stream != null)stream.stopDownload();
				modeView=MODE_START;
				break;
			case MODE_OFFLINE_INFO1:
				backInMain();
				modeView=MODE_START;
				break;
			case MODE_OFFLINE_INFO2:
				mOfflineText.setText(adressVisitAll);
				modeView=MODE_OFFLINE_INFO1;
				break;
			case MODE_OFFLINE_INFO3:
				// Going back from INFO3 rewrites the copy instructions, and askToCopyFiles sets
				// INFO2.
				askToCopyFiles();
				break;    
			case MODE_ONLINE_START:
				layoutOtaLoadBase.setVisibility(View.GONE);
				layoutMainLoadBase.setVisibility(View.VISIBLE);
				modeView=MODE_START;
				break;
			case MODE_START:
				// On the first screen Back ends the activity with RETURN_CODE_CANCEL and saves
				// nothing.
				goActivityStart(HardcodedConstants.RETURN_CODE_CANCEL);
				break;
			}		
			
			result = true;
		}
		else
			result = super.onKeyDown(keyCode, event);

		return result;
	}

	private void askToCopyFiles() {
		// The text differs depending on whether the card is currently shared with a computer, and
		// both versions name the target folder.
		if(Environment.MEDIA_SHARED.equals(Environment.getExternalStorageState())){
			mOfflineText.setText(getString(R.string.shdd_not_base_offline_info2_1,
								getString(R.string.shdd_bernd_dictonary)));
		}else{
			mOfflineText.setText(getString(R.string.shdd_not_base_offline_info2,
					getString(R.string.shdd_bernd_dictonary)));
		}
		modeView = MODE_OFFLINE_INFO2;
	}

	/** @see android.app.Activity#onStop() */
	@Override
	protected void onStop() {
		super.onStop();

		// Leaving the screen stops any running download. stream is null until setlens first runs.
		if(stream != null)stream.stopDownload();
	}
}
