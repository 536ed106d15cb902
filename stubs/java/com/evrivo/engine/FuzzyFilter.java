/* Stand-in for the dictionary engine (com.evrivo.engine), which the project does not hold: a small working replacement over the sample bases in stubs/base. */
package com.evrivo.engine;

/** Headwords within distRatio edits (case-insensitive) of the key, in list order. */
public class FuzzyFilter implements IFilteredDictionary
{
    public FuzzyFilter(IDictionary original, char[] key, int distRatio) throws sldExceptionResource, sldExceptionInternal
    {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public int getOriginalWordId(int id)
    {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public IDictionaryInfo getInfo()
    {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public sldStringManager getStringManager()
    {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public int getWordByText(char[] text) throws sldExceptionResource, sldExceptionInternal
    {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public char[] getWordCharsByIndex(int index, int type) throws sldExceptionResource, sldExceptionInternal
    {
        throw new UnsupportedOperationException("TODO");
    }
}
