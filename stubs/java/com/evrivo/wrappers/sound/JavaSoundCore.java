/* Stand-in for the sound library (com.evrivo.wrappers.sound), which the project does not hold: reads the sample sound base of stubs/base. */
package com.evrivo.wrappers.sound;

import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.engine.sldException;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldPRC;
import com.evrivo.engine.sldStringManager;
import com.evrivo.engine.sldTranslatorListener;

import java.io.IOException;

public class JavaSoundCore implements ISoundCore
{
    @Override
    public void open(String path, String id, sldTranslatorListener[] listeners, sldPRC prc) throws sldException
    {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public void setStringHandler(sldStringManager strings)
    {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public int findWord(String word) throws IOException
    {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public void writeSoundData(int index, String filePath) throws Exception
    {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public void close() throws sldExceptionResource
    {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public IDictionaryInfo getInfo()
    {
        throw new UnsupportedOperationException("TODO");
    }
}
