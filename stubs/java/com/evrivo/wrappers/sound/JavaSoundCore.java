/* Stand-in for the sound library (com.evrivo.wrappers.sound), which the project does not hold: reads the sample sound base of stubs/base. */
package com.evrivo.wrappers.sound;

import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.engine.sldException;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldInfo;
import com.evrivo.engine.sldPRC;
import com.evrivo.engine.sldResource;
import com.evrivo.engine.sldStringManager;
import com.evrivo.engine.sldTranslatorListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** The sound base: HEAD 0 (key=value lines), WORD 0 (one word a line, the sound index is the line), WAVE n (WAV bytes). */
public class JavaSoundCore implements ISoundCore
{
    private sldPRC prc;
    private sldStringManager strings;
    private char[][] words;
    private sldInfo info;

    @Override
    public void open(String path, String id, sldTranslatorListener[] listeners, sldPRC prc) throws sldException
    {
        prc.open(path, id);
        this.prc = prc;
        String[] lines = sldResource.text(prc, "WORD", 0).split("\n");
        words = new char[lines.length][];
        for (int i = 0; i < lines.length; i++)
            words[i] = (lines[i] + '\0').toCharArray();
        info = sldInfo.read(prc, words.length, 0);
    }

    @Override
    public void setStringHandler(sldStringManager strings)
    {
        this.strings = strings;
    }

    @Override
    public int findWord(String word) throws IOException
    {
        char[] key = (word + '\0').toCharArray();
        for (int i = 0; i < words.length; i++)
            if (strings.strWCMP(words[i], key) == 0)
                return i;
        return -1;
    }

    @Override
    public void writeSoundData(int index, String filePath) throws Exception
    {
        sldResource res = new sldResource();
        prc.getResource(res, "WAVE", index);
        OutputStream out = new FileOutputStream(filePath);
        try
        {
            out.write(res.data, 0, res.size);
        }
        finally
        {
            out.close();
        }
    }

    /** Sound also closes the pair's core, which it never opens when the base has one direction. */
    @Override
    public void close() throws sldExceptionResource
    {
        if (prc != null)
            prc.close();
    }

    @Override
    public IDictionaryInfo getInfo()
    {
        return info;
    }
}
