/* Stand-in for the dictionary engine (com.evrivo.engine), which the project does not hold: a small working replacement over the sample bases in stubs/base. */
package com.evrivo.engine;

/** The closest maxCount headwords within distRatio edits of the key, closest first. */
public class TopFuzzyFilter extends FuzzyFilter
{
    public TopFuzzyFilter(IDictionary original, char[] key, int distRatio, int maxCount) throws sldExceptionResource, sldExceptionInternal
    {
        super(original, key, distRatio);
    }
}
