/* Stand-in for the dictionary engine (com.evrivo.engine), which the project does not hold: a small working replacement over the sample bases in stubs/base. */
package com.evrivo.engine;

import java.util.Map;

/** The header of an open base: its id, languages, texts, word count and number of styles. */
public class sldInfo implements IDictionaryInfo
{
    private final int dictId, languageCode, pairLanguageCode, numberOfWords, numberOfTrees;
    private final Map<String, String> texts;

    /** texts holds the base header: keys "text0", "text2"... */
    public sldInfo(int dictId, int languageCode, int pairLanguageCode, int numberOfWords, int numberOfTrees, Map<String, String> texts)
    {
        this.dictId = dictId;
        this.languageCode = languageCode;
        this.pairLanguageCode = pairLanguageCode;
        this.numberOfWords = numberOfWords;
        this.numberOfTrees = numberOfTrees;
        this.texts = texts;
    }

    /** The same base seen through a filter: another word count. */
    public sldInfo withNumberOfWords(int count)
    {
        return new sldInfo(dictId, languageCode, pairLanguageCode, count, numberOfTrees, texts);
    }

    @Override
    public int getDictID()
    {
        return dictId;
    }

    @Override
    public int getLanguageCode()
    {
        return languageCode;
    }

    @Override
    public int getPairLanguageCode()
    {
        return pairLanguageCode;
    }

    @Override
    public int getNumberOfWords()
    {
        return numberOfWords;
    }

    /** The base has one direction, so every language gets the same texts. */
    @Override
    public String getText(int language, int index)
    {
        return texts.get("text" + index);
    }

    /** The base styles plus the two slots Translation keeps ahead of them. */
    public int getNumberOfTrees()
    {
        return numberOfTrees;
    }
}
