/* Stand-in for the dictionary engine (com.evrivo.engine), which the project does not hold: a small working replacement over the sample bases in stubs/base. */
package com.evrivo.engine;

public interface IDictionaryInfo
{
    int getDictID();

    int getLanguageCode();

    int getPairLanguageCode();

    int getNumberOfWords();

    /** Text number index of the base (2 title, 5 direction name...) for a language, or null. */
    String getText(int language, int index);
}
