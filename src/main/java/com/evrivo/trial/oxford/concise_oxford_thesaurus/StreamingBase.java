/*
 * Downloads a set of dictionary base files over HTTP on a background thread into SD-card or
 * internal storage. Each file is written to a ".tmp" file, resumed with a Range header if that
 * file already exists, and renamed to ".prc" when the copy ends. startDownload runs up to three
 * rounds that call downloadBase for each entry. downloadBase streams the data and updates shared
 * byte counters, which fireDataLoadUpdate shows on the UI thread through a Handler. The result is
 * sent to LoadBase.UpdateHandler as a Message whose what is a LOAD_ code, and the volatile stop
 * flag lets the stop button cancel from the UI thread. getLenBase and getAviableSpace report sizes
 * already on disk and free space.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class StreamingBase {
	/**
	 * Result codes that postRepley sends as Message.what to LoadBase.UpdateHandler.
	 */
	public static final byte LOAD_OK 		= 1;
	public static final byte LOAD_ERROR 	= 2;
	public static final byte LOAD_STOP		= 0;
	public static final byte LOAD_WAIT		= 3;
	/**
	 * Pause in milliseconds between retry rounds in startDownload.
	 */
	private static final int CONNECTION_RETRY_TIMEOUT = 3 * 1000;
	/**
	 * Applied as both the connect timeout and the read timeout, in milliseconds.
	 */
	private static final int CONNECTION_TIMEOUT = 10 * 1000;	
	/**
	 * Base directory for each storage mode, indexed by the HardcodedConstants storage values; init
	 * gives paths to the external and internal slots.
	 */
	private String[] fileDirBase = new String[3];
	/**
	 * Despite the name this holds bytes: the preloaded amount passed as load, plus every file
	 * finished in this run.
	 */
	private long totalAllKb;	
	private long baseLengthInKb;
	private InputStream stream;
	private FileOutputStream downloadingPrcFile;
	/**
	 * Created on the constructing thread, so progress runnables posted to it run there; the object
	 * must be built on the UI thread.
	 */
	private final Handler handler = new Handler();	
	/**
	 * Bytes read for the current file in this session only; it is reset after each rename.
	 */
	private long totalKbRead = 0;
	private long oldKbRead = 0;
	private String baseLengthInMb;
	private String currentLengthInMb;
	/**
	 * Volatile so a stop set from the UI thread is seen by the download thread.
	 */
	private volatile boolean stopDownload = false;
	private Context context;
	private TextView textStreamed;
	private ProgressBar progressBar;
	private Button stopLoad;

	public StreamingBase( Context context, TextView textStreamed, ProgressBar progressBar, Button stopLoad) {
		this.context = context;
		this.textStreamed = textStreamed;
		this.progressBar = progressBar;
		this.stopLoad = stopLoad;
		init();
	}

	private void init() {
		// External files go under "/sdcard/" plus the dictionary name resource, and internal files
		// go in the app's files directory.
		fileDirBase[HardcodedConstants.USE_EXTERNAL_STORAGE] = "/sdcard/" + context.getString(R.string.shdd_bernd_dictonary);
		fileDirBase[HardcodedConstants.USE_INTERNAL_STORAGE] = context.getFilesDir().getAbsolutePath();
		// Stays indeterminate until downloadBase gets a connection and switches it to determinate.
		progressBar.setIndeterminate(true);
		stopLoad.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					stopDownload();
			}
		});	
	}

	public void stopDownload() {
		stopDownload = true;
	}

	/**
	 * Returns the byte count of the current file, not kilobytes.
	 */
	public float getCurrentKbRead() {
		return totalKbRead;
	}

	 /**
	  * Returns at once and does the work on a new thread. total is the overall size used for the
	  * percent, load is the bytes already present, and including lists indices to skip. A round
	  * walks indices 0 to 5, and the first exception ends the round. For example, if rounds 1 and
	  * 2 fail and round 3 succeeds, there are two 3-second pauses and then LOAD_OK. Files already
	  * renamed to ".prc" are skipped by downloadBase on a retry.
	  */
	 public synchronized void startDownload(final int modeDownload, final long total, final long load, final String[] dictId, final String[] baseUrl, final ArrayList<Integer> including) {
	        Runnable runnable = new Runnable() {
	            public void run() {
	            	int index = 0;
	            	Exception error = null;
	            	// Seeds the progress with the bytes already on disk, so the percent starts
	            	// from there and not from zero.
	            	totalAllKb = load;
	            	// up to three attempts, with a pause between them
                    while(true) {
                       	index++;
    	            	for (int i = 0; i < 6; i++) {
   		                     try {
   		                     	// After a stop, the remaining indices are passed over without
   		                     	// connecting.
   		                     	if(stopDownload || including.contains(i))
   		                     		continue;
   		                        downloadBase(baseUrl[i], "/" + dictId[i] + ".tmp", total, modeDownload, dictId[i]);
   		                    } catch (Exception e) {
   		                        Log.e(getClass().getName(), "Unable to initialize the download for fileUrl=" + baseUrl, e);
   		                        error = e;
   		                        // Abandons the rest of this round; the next round starts again
   		                        // from index 0.
   		                        break;
   		                    }
    					}
    	            	if(stopDownload) {
    	            	    postRepley(StreamingBase.LOAD_STOP, "");
    	            	    return;
    	            	} else if(error == null && !stopDownload) {
    	            	    postRepley(StreamingBase.LOAD_OK, "NO_ERROR");
    	            	    return;
    	            	}
                    	// Only the third failed round reports LOAD_ERROR, carrying the last
                    	// exception's message.
                    	if(!stopDownload && index >= 3) {
                    		stopDownload = false;
                    		postRepley(StreamingBase.LOAD_ERROR, 
                        			error == null ? null: error.getMessage());
                    		break;
                    	}
                        // Cleared so that the next round is judged only on its own failures.
                        error = null;
                        try {
							Thread.sleep(CONNECTION_RETRY_TIMEOUT);
						} catch (InterruptedException e) {
							// An interrupted sleep is only logged, and the retry goes ahead at
							// once.
							e.printStackTrace();
						}				
                    }
	            }
	        };
	        new Thread(runnable).start();
	}    	 

	/**
	 * External storage opens a path on the SD card, while internal storage uses openFileOutput,
	 * which takes a bare name, so the leading "/" is cut. Any other mode returns null.
	 */
	private synchronized FileOutputStream openOutputStorage(String fileName, boolean toAppend, int modeDownload) throws FileNotFoundException {
		// fileMode is only used for internal storage; the external branch passes toAppend to
		// FileOutputStream directly.
		int fileMode = (!toAppend ? Context.MODE_PRIVATE : Context.MODE_APPEND);
		FileOutputStream fos = null;
		switch (modeDownload) {
		case HardcodedConstants.USE_EXTERNAL_STORAGE:
			fos = new FileOutputStream(fileDirBase[modeDownload] + fileName, toAppend);// SD
			break;
		case HardcodedConstants.USE_INTERNAL_STORAGE:
			fos = context.openFileOutput(fileName.substring(1), fileMode);
			break;
		default:
			break;
		}
		return fos;
	}

	/**
	 * Does nothing when the ".prc" file already exists or dictId is empty. Otherwise it streams
	 * fileUrl into the ".tmp" file and renames it, throwing IOException with a localized message
	 * if any step fails.
	 */
	private synchronized void downloadBase(String fileUrl, String fileName, float totalLen, int modeDownload, String dictId) throws IOException {
		boolean toAppend = false;
		long totalBytesRead = 0;
		long oldBytesRead = 0;
		long bytesLeft;
		File tmpDownloadFile = new File(fileDirBase[modeDownload] + fileName);
		// Cuts the 4-character ".tmp" and appends ".prc", so "/abc.tmp" becomes "/abc.prc".
		File prcDownloadFile = new File(fileDirBase[modeDownload] + fileName.substring(0, (fileName.length() - 4)) + ".prc");	
		
		if(!prcDownloadFile.exists() && dictId.compareTo("") != 0) {
			// Only spaces are escaped, as "%20"; the rest of the URL is used as given.
			URL url = new URL(fileUrl.replace(" ", "%20"));
			
			URLConnection con = url.openConnection();
			con.setReadTimeout(CONNECTION_TIMEOUT);
			con.setConnectTimeout(CONNECTION_TIMEOUT);
			// resume a partially downloaded file
			if (tmpDownloadFile.exists()) {
				toAppend = true;
				// A 1000-byte ".tmp" file sends "bytes=1000-", and the output is opened in append
				// mode so the new data continues that file.
				oldBytesRead = tmpDownloadFile.length();
				con.setRequestProperty("Range", "bytes="
						+ oldBytesRead + "-");
			}
			try { 		
				con.connect();
			}catch (IOException e) {
				// The original exception is dropped; only the localized connection message reaches
				// startDownload.
				throw new IOException(Start.getStart().getString(R.string.shdd_not_base_error_connection));
			}
			try {
				stream = con.getInputStream();
				downloadingPrcFile = openOutputStorage(fileName, toAppend, modeDownload);
			} catch (IOException e) {
				// Closes the input if it was opened before the output file failed to open.
				if (stream != null)
					stream.close();
				throw new IOException(Start.getStart().getString(R.string.shdd_not_base_error_host_unresolved,  fileUrl));
			}	
			progressBar.setIndeterminate(false);
		    // The response length, which is only the remainder for a ranged request, plus the
		    // bytes already present gives the full file size. getContentLength returns -1 when the
		    // length is unknown.
		    baseLengthInKb  = con.getContentLength() + oldBytesRead;
		    // Formats the overall total passed in, not this file's size.
		    baseLengthInMb = LoadBase.getSizeName(totalLen);
			oldKbRead = oldBytesRead;
			
	        byte[] buf = new byte[16384];
	        int numread;
	       
	        try {
				while((numread = stream.read(buf)) > 0) {
				        downloadingPrcFile.write(buf, 0, numread);
				        totalBytesRead += numread;
				        // currentLengthInMb adds totalAllKb, so the text shows progress across all
				        // files and not only this one.
				        totalKbRead = totalBytesRead; 
				        currentLengthInMb = LoadBase.getSizeName(totalAllKb + totalKbRead);
				        fireDataLoadUpdate(totalLen);
				        if(!(numread > 0)){                         // The end
				        	break;
				        }
				        // The stop flag is checked after each chunk, so a stopped copy leaves a
				        // partial ".tmp" file that a later run resumes.
				        if(stopDownload) {
				        	break;
				        }
				}
	        }catch (IOException e) {
	        	// Both streams are closed before the timeout message is thrown; the partial file
	        	// stays for resuming.
	        	downloadingPrcFile.close();
	        	stream.close();
	        	throw new IOException(Start.getStart().getString(R.string.shdd_not_base_error_timeout_connection));
			}
			downloadingPrcFile.close();
			stream.close();
			// Expected full size minus earlier bytes minus bytes read now; for example 5000 - 1000
			// - 4000 = 0 means the file is complete.
			bytesLeft = baseLengthInKb - oldKbRead - totalKbRead;
			// The file is renamed unless a stop came while bytes were still missing; the finished
			// bytes move into totalAllKb and the per-file counters reset.
			if (!stopDownload || !(bytesLeft > 0)) {	
				totalAllKb += totalKbRead;
				oldKbRead = 0;
				totalKbRead = 0;
				// A failed rename counts as a failed round in startDownload.
				if (!tmpDownloadFile.renameTo(prcDownloadFile)) {
						throw new IOException();
				}
				// Clearing the flag here means a stop that came with no bytes left does not end
				// the run.
				stopDownload = false;
			}
		}  
	}

	/**
	 * The runnable reads the shared fields when it runs on the UI thread, not when it is posted,
	 * so it may show newer values.
	 */
	private synchronized void fireDataLoadUpdate(final float totalLen) {
		Runnable updater = new Runnable() {
			public void run() {
				textStreamed.setText( context.getString(R.string.shdd_not_base_text_progress_top1) +
									  " " + baseLengthInMb + " " +
									  context.getString(R.string.shdd_not_base_text_progress_top2) + " " +
									  currentLengthInMb);
				// For example, 2.5e6 bytes of a 1e7 total gives 0.25, which sets the secondary
				// progress to 25 on a 0-100 scale.
				float percentDone = (totalAllKb + totalKbRead)/totalLen;
				progressBar.setSecondaryProgress((int) (percentDone * 100));
			}
		};
		handler.post(updater);
	}

    /**
     * The error text goes in the bundle under the key "Error"; LOAD_STOP sends an empty string and
     * a failure without an exception sends null.
     */
    private void postRepley(int id, String error) {
    	Message m = new Message();
    	Bundle bundle = new Bundle();
    	bundle.putString("Error", error);
    	m.what = id;
    	m.setData(bundle);
    	LoadBase.UpdateHandler.sendMessage(m);
    }

    /**
     * len[0] sums lenPart over the first sum entries, and it is added only on the k == 1 pass so
     * each part is counted once. len[1] and len[2] sum the sizes on disk in fileDirBase[1] and
     * [2], using ".prc" if it exists and ".tmp" otherwise. For example, lenPart {100, 200} with
     * sum 2 gives len[0] = 300.
     */
    public long[] getLenBase(String[] dictId, int sum, int[] lenPart){
    	long[] len = new long[3];
        for (byte k = 1; k < 3; k++){     
             for (int i = 0; i < sum; i++) {
            	 String fileName = "/" + dictId[i];
                 File tmpFile;
	             File prcFile = new File(fileDirBase[k] + fileName + ".prc");//release
                 if (k < 2)
                	 len[0] += lenPart[i];	                 
                 if (prcFile.exists())
                     len[k] += prcFile.length();
                 else {
                     tmpFile = new File(fileDirBase[k] + fileName + ".tmp");//tmp
                     if (tmpFile.exists())
                         len[k] += tmpFile.length();
                 }
             }
        }
        return len;
	}

   /**
    * Returns {free bytes, total bytes} for the chosen storage; an unknown mode returns {0, 0}. The
    * block counts are multiplied as longs, so large volumes do not overflow.
    */
   public long[] getAviableSpace(int storage) {
    	File path = null;
    	long[] space = new long[2];
    	switch(storage) {
    		case HardcodedConstants.USE_EXTERNAL_STORAGE://SD
    			path = Environment.getExternalStorageDirectory();
    			break;
    		case HardcodedConstants.USE_INTERNAL_STORAGE:// RAM 
    			path = Environment.getDataDirectory();
    			break;
    		default:
    			return space; //zero size
    	}
    		StatFs stat = new StatFs(path.getPath());
    		long blockSize = stat.getBlockSize();
    		long aviableBlocks = stat.getAvailableBlocks();
    		long totalBlocks = stat.getBlockCount();
    		space[0] = aviableBlocks * blockSize;
    		space[1] = totalBlocks * blockSize;
    		return space;
    }
}
