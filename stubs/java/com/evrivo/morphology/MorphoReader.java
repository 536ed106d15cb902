/* Stand-in for the morphology library (com.evrivo.morphology), which the project does not hold: reads the sample morphology base of stubs/base. */
package com.evrivo.morphology;

import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldInfo;
import com.evrivo.engine.sldPRC;
import com.evrivo.engine.sldResource;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The morphology base: HEAD 0 (key=value lines) and FORM 0 ("form TAB base TAB form name[,form name]" lines). */
public class MorphoReader
{
    private sldPRC prc;
    /** Lower-cased form → its lines' base and form names. */
    private final Map<String, List<String[]>> forms = new HashMap<String, List<String[]>>();
    private sldInfo info;

    public void open(String path, String id, sldPRC prc) throws sldExceptionResource
    {
        prc.open(path, id);
        this.prc = prc;
        String[] lines = readText(prc, "FORM").split("\n");
        for (String line : lines)
        {
            String[] cols = line.split("\t");
            if (cols.length == 3)
            {
                String key = cols[0].toLowerCase(Locale.ROOT);
                if (!forms.containsKey(key))
                    forms.put(key, new ArrayList<String[]>());
                forms.get(key).add(cols);
            }
        }
        Map<String, String> head = new HashMap<String, String>();
        for (String line : readText(prc, "HEAD").split("\n"))
            if (line.indexOf('=') > 0)
                head.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
        info = new sldInfo(Integer.parseInt(head.get("id")), langCode(head.get("from")), langCode(head.get("to")),
                lines.length, 0, head);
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

    /** The base forms of a word (case-insensitive), new objects on each call; none when the base does not know it. */
    public WordForm[] getBaseForms(String word)
    {
        List<String[]> lines = forms.get(word.toLowerCase(Locale.ROOT));
        WordForm[] result = new WordForm[lines == null ? 0 : lines.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = new WordForm(lines.get(i)[1], lines.get(i)[2].split(","));
        return result;
    }

    public IDictionaryInfo getInfo()
    {
        return info;
    }

    public void close() throws sldExceptionResource
    {
        prc.close();
    }
}
