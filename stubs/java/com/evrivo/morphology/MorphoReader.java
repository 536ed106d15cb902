/* Stand-in for the morphology library (com.evrivo.morphology), which the project does not hold: reads the sample morphology base of stubs/base. */
package com.evrivo.morphology;

import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldInfo;
import com.evrivo.engine.sldPRC;
import com.evrivo.engine.sldResource;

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
        String[] lines = sldResource.text(prc, "FORM", 0).split("\n");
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
        info = sldInfo.read(prc, lines.length, 0);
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
