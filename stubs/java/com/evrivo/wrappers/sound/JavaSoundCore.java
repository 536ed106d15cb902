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
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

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
        String[] lines = readText(prc, "WORD").split("\n");
        words = new char[lines.length][];
        for (int i = 0; i < lines.length; i++)
            words[i] = (lines[i] + '\0').toCharArray();
        Map<String, String> head = new HashMap<String, String>();
        for (String line : readText(prc, "HEAD").split("\n"))
            if (line.indexOf('=') > 0)
                head.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
        info = new sldInfo(Integer.parseInt(head.get("id")), langCode(head.get("from")), langCode(head.get("to")),
                words.length, 0, head);
    }

    private static String readText(sldPRC prc, String type) throws sldExceptionResource
    {
        sldResource res = new sldResource();
        prc.getResource(res, type, 0);
        return new String(res.data, 0, res.size, StandardCharsets.UTF_8);
    }

    /** "engl" → 0x656E676C, the engine's 4-byte language code. */
    private static int langCode(String name)
    {
        return (name.charAt(0) << 24) + (name.charAt(1) << 16) + (name.charAt(2) << 8) + name.charAt(3);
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
