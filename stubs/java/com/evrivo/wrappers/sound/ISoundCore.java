/* Stand-in for the sound library (com.evrivo.wrappers.sound), which the project does not hold: reads the sample sound base of stubs/base. */
package com.evrivo.wrappers.sound;

import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.engine.sldException;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldPRC;
import com.evrivo.engine.sldStringManager;
import com.evrivo.engine.sldTranslatorListener;

import java.io.IOException;

public interface ISoundCore
{
    void open(String path, String id, sldTranslatorListener[] listeners, sldPRC prc) throws sldException;

    void setStringHandler(sldStringManager strings);

    /** Index of the word's sound, or -1. */
    int findWord(String word) throws IOException;

    /** Writes the WAV record of the sound index to the file. */
    void writeSoundData(int index, String filePath) throws Exception;

    void close() throws sldExceptionResource;

    IDictionaryInfo getInfo();
}
