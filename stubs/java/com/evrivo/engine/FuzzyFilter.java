/* Stand-in for the dictionary engine (com.evrivo.engine), which the project does not hold: a small working replacement over the sample bases in stubs/base. */
package com.evrivo.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Headwords within distRatio edits (case-insensitive) of the key, in list order. */
public class FuzzyFilter implements IFilteredDictionary
{
    private final IDictionary original;
    /** The original's headwords, lower-cased. */
    protected final String[] words;
    /** Original indexes of the matches, in the filter's order. */
    protected int[] ids;

    public FuzzyFilter(IDictionary original, char[] key, int distRatio) throws sldExceptionResource, sldExceptionInternal
    {
        this(original);
        String k = lower(key);
        List<Integer> found = new ArrayList<Integer>();
        for (int i = 0; i < words.length; i++)
            if (distance(k, words[i]) <= distRatio)
                found.add(i);
        setMatches(found);
    }

    FuzzyFilter(IDictionary original) throws sldExceptionResource, sldExceptionInternal
    {
        this.original = original;
        words = new String[original.getInfo().getNumberOfWords()];
        for (int i = 0; i < words.length; i++)
            words[i] = lower(original.getWordCharsByIndex(i, 0));
    }

    static String lower(char[] text)
    {
        return new String(text, 0, sldStr.strWLen(text)).toLowerCase(Locale.ROOT);
    }

    void setMatches(List<Integer> found)
    {
        ids = new int[found.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = found.get(i);
    }

    /** Levenshtein distance: insertions, deletions and substitutions. */
    static int distance(String a, String b)
    {
        int[] row = new int[b.length() + 1];
        for (int j = 0; j < row.length; j++)
            row[j] = j;
        for (int i = 1; i <= a.length(); i++)
        {
            int diagonal = row[0];
            row[0] = i;
            for (int j = 1; j < row.length; j++)
            {
                int up = row[j];
                row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                diagonal = up;
            }
        }
        return row[b.length()];
    }

    @Override
    public int getOriginalWordId(int id)
    {
        return ids[id];
    }

    /** The original's info with the number of matches. */
    @Override
    public sldInfo getInfo()
    {
        return ((sldInfo) original.getInfo()).withNumberOfWords(ids.length);
    }

    @Override
    public sldStringManager getStringManager()
    {
        return original.getStringManager();
    }

    /** The first match not below the text, clamped to the last. */
    @Override
    public int getWordByText(char[] text) throws sldExceptionResource, sldExceptionInternal
    {
        int i = 0;
        while (i < ids.length - 1 && getStringManager().strWCMP(words[ids[i]].toCharArray(), text) < 0)
            i++;
        return i;
    }

    @Override
    public char[] getWordCharsByIndex(int index, int type) throws sldExceptionResource, sldExceptionInternal
    {
        if (index < 0 || index >= ids.length)
            throw new sldExceptionResource(516);
        return original.getWordCharsByIndex(ids[index], type);
    }
}
