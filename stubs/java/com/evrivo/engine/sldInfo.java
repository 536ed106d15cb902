/* Stand-in for the dictionary engine (com.evrivo.engine), which the project does not hold: a small working replacement over the sample bases in stubs/base. */
package com.evrivo.engine;

import java.util.HashMap;
import java.util.Map;

/** The header of an open base: its id, languages, texts, word count and number of styles. */
public class sldInfo implements IDictionaryInfo
{
    private final int dictId, languageCode, pairLanguageCode, numberOfWords, numberOfTrees;
    private final Map<String, String> texts;

    private sldInfo(int dictId, int languageCode, int pairLanguageCode, int numberOfWords, int numberOfTrees, Map<String, String> texts)
    {
        this.dictId = dictId;
        this.languageCode = languageCode;
        this.pairLanguageCode = pairLanguageCode;
        this.numberOfWords = numberOfWords;
        this.numberOfTrees = numberOfTrees;
        this.texts = texts;
    }

    /** The header of a base, its HEAD 0 record: "key=value" lines (id, from, to, text0, text2...). */
    public static sldInfo read(sldPRC prc, int numberOfWords, int numberOfTrees) throws sldExceptionResource
    {
        Map<String, String> head = new HashMap<String, String>();
        for (String line : sldResource.text(prc, "HEAD", 0).split("\n"))
            if (line.indexOf('=') > 0)
                head.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
        return new sldInfo(Integer.parseInt(head.get("id")), langCode(head.get("from")), langCode(head.get("to")),
                numberOfWords, numberOfTrees, head);
    }

    /** The 4-letter language name packed as Language.getLangCodeFromMediumForm does: "engl" → 0x656E676C. */
    private static int langCode(String name)
    {
        return (name.charAt(0) << 24) | (name.charAt(1) << 16) | (name.charAt(2) << 8) | name.charAt(3);
    }

    /** A header field by its key. */
    String get(String key)
    {
        return texts.get(key);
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
