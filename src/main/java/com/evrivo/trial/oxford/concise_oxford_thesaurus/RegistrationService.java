package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.content.SharedPreferences;

/**
 * This class helps to work with registration data. Had a function to get registration data,
 * write it to <code>registrationData</code> and save data in the configuration xml file.
 * */

//This is not Parcelable at the momment
public class RegistrationService {
	
	/**
	 * An array for save data that are presents in the configuration xml
	 * with the next structure: <code>registrationData[i][]</code>.
	 * For example, <code>registrationData[i][0]</code> contain a code of dictionary,
	 * which refers to the i-th <code>registrationData</code> element,
	 * <code>registrationData[i][1]</code> contain <code>sn1</code> etc.
	 * For more details look at the function
	 * <code>private static int[][] getData()</code>
	 */
	private static int[][] registrationData = null;
	
	/**
	 * Storage object of the type <code>SharedPreferences</code>
	 * for storing key-value data.
	 */
	private static SharedPreferences prefs;
	
	/**
	 * A singleton object for working with data of the <code> RegistrationService</code> class
	 */
	private static RegistrationService regService = null;

	public static synchronized RegistrationService getRegService(SharedPreferences pref){
		if(regService == null){
			regService = new RegistrationService();
		}
		// The preferences are replaced on every call, even when the instance already exists, so
		// later loads and saves use the most recently passed storage.
		prefs = pref;		
		return regService;
	}


	/**
	 * writes information from registrationData for specified dictionary
	 * to <code>otaDataInfo</code>
	 *
	 * @param dictCode:
	 *            dictionary code
	 * @param otaDataInfo:
	 *            information about ota data
	 * @return <code>true</code>, if operation was succeded, else -
	 *         <code>false</code>
	 */	
	public  static synchronized boolean getRegistrationData(
            final int dictCode,
            final int[] otaDataInfo) {

		return getRegistrationData(dictCode, otaDataInfo, registrationData);
	}

	
	public synchronized void saveRegistrationData(
            final int dictCode,
            final int[] otaDataInfo) {

		registrationData = setRegistrationData(dictCode, otaDataInfo,
				registrationData);

		// Each save rewrites the whole table to the preferences.
		saveToXml();
	}

	public synchronized void saveToXml() {
		saveData(registrationData);		
	}

	/**
	 * Works as the previous function, but reads from the given
	 * <code>registrationData</code>.
	 */
	public static synchronized boolean getRegistrationData(
            final int dictCode,
            final int[] otaDataInfo,
            final int[][] registrationData) {

		if (otaDataInfo == null || registrationData == null){
			return false;
        }

		int regPosition = -1;

		for (int i = 0; i < registrationData.length; i++) {
			if (registrationData[i] != null) {
				if (registrationData[i][0] == dictCode) {
					regPosition = i;
					break;
				}
			} else {
				// The search stops at the first null row, so rows after a gap are never read.
				break;
			}
		}

		//There isn`t no reg data for dictionary with code equals dictCode
		if (regPosition == -1){
			return false;
        }

		// A row holds the dictionary code in slot 0 and the data after it, so a 4-element row only
		// matches a 3-element otaDataInfo; any other length returns false and leaves otaDataInfo
		// untouched.
		if (registrationData[regPosition].length != otaDataInfo.length + 1){
			return false;
        }

		for (int j = 0; j < otaDataInfo.length; j++) {
			otaDataInfo[j] = registrationData[regPosition][j + 1];
		}
		return true;
	}

	public static synchronized int[][] setRegistrationData(
            final int dictCode,
            final int[] otaDataInfo,
            int[][] registrationData) {

		//If parameters otaDataInfo is null - dead end
		if (otaDataInfo == null){
			return registrationData;
        }

		//If input registrationData is null - create it
		if (registrationData == null){
			// A fresh table has one null slot, which the search below then takes.
			registrationData = new int[1][];
        }

		int regPosition = -1;

		//Looking for dictCode
		for (int i = 0; i < registrationData.length; i++) {

			//A free slot for a new entry
			if (registrationData[i] == null) {
				// The first null slot ends the search, the same point where the reader stops
				// looking.
				regPosition = i;
				break;
			} else {
				//Test on really existing of array with data reg. parameters for code == dictCode
				if (registrationData[i][0] == dictCode) {
					regPosition = i;
					break;
				}
			}
		}

		//If regPosition = -1 - didn`t find a cell for writing
		//(didn`t find dictionary code dictCode)
		//-> necessary to add one
		if (regPosition == -1) {
			// The table grows by one row; existing row arrays are shared, not copied.
			int[][] newRegData = new int[registrationData.length + 1][];
			for (int i = 0; i < registrationData.length; i++){
				newRegData[i] = registrationData[i];
            }
			regPosition = registrationData.length;
			registrationData = newRegData;
		}

		//Allocating memory for a new data
		if (registrationData[regPosition] == null){
            //Each string contains next information
            //   dictionary code : data serial 1 : data serial 2 : data serial 3
			registrationData[regPosition] = new int[4];
        }

		//Not compatible arrays
		if (registrationData[regPosition].length != otaDataInfo.length + 1)
			return registrationData;

		//Writing the data
		registrationData[regPosition][0] = dictCode;
		for (int i = 0; i < otaDataInfo.length; i++){
			registrationData[regPosition][i + 1] = otaDataInfo[i];
        }
		return registrationData;
	}

	/**
	 * saves <code> registrationData</code> info to configuration XML
	 *
	 * @param registrationData
	 *            information which should be saved
	 */

	private static synchronized void saveData(int[][] registrationData) {
		//All data is taken from registrationData except ClientState.isRegistered()
		SharedPreferences.Editor editor = prefs.edit();
		if (registrationData == null) {
			// A size of 0 makes getData return null again on the next load.
			editor.putInt("ArraySize", 0);
		} else {
			//TODO if there will be more than 9 dicts here probably bug
			editor.putInt("ArraySize", registrationData.length);
			for (int i = 0; i < registrationData.length; i++) {
				if (registrationData[i] == null) {
					editor.putInt("Arr" + i, 0);
				} else {
					editor.putInt("Arr" + i, registrationData[i].length);
					for (int j = 0; j < registrationData[i].length; j++) {
						// The key is built by text concatenation, e.g. i=1, j=2 gives "Arr12"; the
						// row length is stored under "Arr" + i.
						editor.putInt("Arr" + i + j, registrationData[i][j]);
					}
				}
			}
			// The registered flag is written only when the table is not null.
			editor.putBoolean("r", ClientState.isRegistered());
		}
		// commit writes synchronously before returning.
		editor.commit();
	}

	/**
	 * loads <code>int[][] RegistrationData</code> (registration data) from
	 * configuration XML; it stays <code>null</code> if nothing was stored
	 */
	public synchronized void loadFromXml() {
		registrationData = getData();
	}
	
	private static synchronized int[][] getData() {
		// RegData[i][j] where:
		// i - entry index
		// j - registration parameters

		int[][] registrationData = null;

		int arrayLength = prefs.getInt("ArraySize", 0);
		// A missing or zero size leaves the result null and skips the loop.
		if (arrayLength > 0) {
			registrationData = new int[arrayLength][];
		}

		for (int i = 0; i < arrayLength; i++) {
			int size = prefs.getInt("Arr" + i, 0);

			// A row stored with length 0 comes back as an empty array, not null.
			registrationData[i] = new int[size];

			for (int j = 0; j < size; j++) {
				registrationData[i][j] = prefs.getInt("Arr" + i + j, 0);

			}
		}
		return registrationData;
	}
}
