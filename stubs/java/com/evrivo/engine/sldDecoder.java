/* Stand-in for the dictionary engine (com.evrivo.engine), which the project does not hold: a small working replacement over the sample bases in stubs/base. */
package com.evrivo.engine;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Opens a dictionary base (HEAD, STYL, WORD, ARTC, INFO, IMAG records) and sends articles to the listeners.
 * Records: HEAD "key=value" lines; STYL "bold italic underline fontSize colour(hex) level language" lines;
 * WORD one headword a line; ARTC n and INFO n (after the page name line) "style TAB text" chunk lines.
 */
public class sldDecoder implements IDictionary, IBrandDictionary, IMultimediaDictionary, IProtectedResource
{
    private sldPRC prc;
    private sldTranslatorListener[] listeners;
    private sldInfo info;
    private sldTree[] trees;
    private String[] words;
    private Set<String> free;
    private int numberOfInfo;
    private final sldStringManager strings = new sldStringManager();

    public void open(String path, String id, sldTranslatorListener[] listeners, sldPRC prc) throws sldExceptionResource
    {
        prc.open(path, id);
        this.prc = prc;
        this.listeners = listeners;
        String[] styles = text("STYL", 0).split("\n");
        trees = new sldTree[styles.length];
        for (int i = 0; i < styles.length; i++)
        {
            String[] s = styles[i].split(" ");
            trees[i] = new sldTree(s[0].equals("1"), s[1].equals("1"), s[2].equals("1"), Integer.parseInt(s[3]),
                    Integer.parseInt(s[4], 16), Integer.parseInt(s[5]), Integer.parseInt(s[6]));
        }
        words = text("WORD", 0).split("\n");
        info = sldInfo.read(prc, words.length, styles.length + 2);
        free = new HashSet<String>(Arrays.asList(info.get("free").split(",")));
        // The INFO records run from 0 up to the first missing index.
        try
        {
            while (true)
            {
                prc.getResource(null, "INFO", numberOfInfo);
                numberOfInfo++;
            }
        }
        catch (sldExceptionResource e)
        {
        }
    }

    private byte[] record(String type, int index) throws sldExceptionResource
    {
        sldResource res = new sldResource();
        prc.getResource(res, type, index);
        return Arrays.copyOf(res.data, res.size);
    }

    private String text(String type, int index) throws sldExceptionResource
    {
        return sldResource.text(prc, type, index);
    }

    /** State first (0, or 3 for an info page) with the chunk count, one state-1 call per chunk line, then state 2. */
    private void send(sldTranslatorListener listener, int first, String[] lines, int from)
    {
        int count = lines.length - from;
        listener.translate(info, null, null, first, count);
        for (int i = from; i < lines.length; i++)
        {
            int tab = lines[i].indexOf('\t');
            String chunk = lines[i].substring(tab + 1).replace("\\n", "\n") + '\0';
            listener.translate(info, trees[Integer.parseInt(lines[i].substring(0, tab))], chunk.toCharArray(), 1, count);
        }
        listener.translate(info, null, null, 2, count);
    }

    public void close() throws sldExceptionResource
    {
        prc.close();
    }

    @Override
    public sldInfo getInfo()
    {
        return info;
    }

    @Override
    public sldStringManager getStringManager()
    {
        return strings;
    }

    @Override
    public int getWordByText(char[] text) throws sldExceptionResource, sldExceptionInternal
    {
        int i = 0;
        while (i < words.length - 1 && strings.strWCMP(words[i].toCharArray(), text) < 0)
            i++;
        return i;
    }

    /** A headword outside the base's free list shows the trial page (listeners[1]) instead of its article. */
    @Override
    public char[] getWordCharsByIndex(int index, int type) throws sldExceptionResource, sldExceptionInternal
    {
        if (index < 0 || index >= words.length)
            throw new sldExceptionResource(516);
        if (type == 1)
        {
            if (free.contains(words[index]))
                send(listeners[0], 0, text("ARTC", index).split("\n"), 0);
            else
                send(listeners[1], 0, new String[0], 0);
        }
        return (words[index] + '\0').toCharArray();
    }

    @Override
    public int getNumberOfInfo()
    {
        return numberOfInfo;
    }

    @Override
    public CharSequence getInfoName(int index) throws sldExceptionResource
    {
        return text("INFO", index).split("\n")[0];
    }

    @Override
    public void getInfoText(int index) throws sldExceptionResource
    {
        send(listeners[2], 3, text("INFO", index).split("\n"), 1);
    }

    @Override
    public InputStream getResourceInputStream(String type, int index) throws sldExceptionResource
    {
        return new ByteArrayInputStream(record(type, index));
    }

    /** A trial build: no serial number is accepted. */
    @Override
    public boolean registerSerialNumber(String serial, String key)
    {
        return false;
    }
}
