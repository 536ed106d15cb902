/* Stand-in for the dictionary engine (com.evrivo.engine), which the project does not hold: a small working replacement over the sample bases in stubs/base. */
package com.evrivo.engine;

public interface IDictionary
{
    IDictionaryInfo getInfo();

    sldStringManager getStringManager();

    /** Index of the first headword not below the 0-terminated text, clamped to the last. */
    int getWordByText(char[] text) throws sldExceptionResource, sldExceptionInternal;

    /** Type 0: the 0-terminated headword; type 1: translates the entry to the listeners. */
    char[] getWordCharsByIndex(int index, int type) throws sldExceptionResource, sldExceptionInternal;
}
