/* Stand-in for the dictionary engine (com.evrivo.engine), which the project does not hold: a small working replacement over the sample bases in stubs/base. */
package com.evrivo.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The closest maxCount headwords within distRatio edits of the key, closest first (list order on ties). */
public class TopFuzzyFilter extends FuzzyFilter
{
    public TopFuzzyFilter(IDictionary original, char[] key, int distRatio, int maxCount) throws sldExceptionResource, sldExceptionInternal
    {
        super(original, key, distRatio);
        final String k = lower(key);
        List<Integer> found = new ArrayList<Integer>();
        for (int id : ids)
            found.add(id);
        // A stable sort, so equal distances keep the list order.
        Collections.sort(found, new Comparator<Integer>()
        {
            @Override
            public int compare(Integer a, Integer b)
            {
                return distance(k, words[a]) - distance(k, words[b]);
            }
        });
        setMatches(found.subList(0, Math.min(maxCount, found.size())));
    }
}
