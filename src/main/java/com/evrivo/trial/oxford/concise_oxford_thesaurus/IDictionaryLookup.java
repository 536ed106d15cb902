package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import com.evrivo.engine.sldExceptionInternal;
import com.evrivo.engine.sldExceptionResource;

/**
 * Additional lookup functions on top of IDictionaryLookup2.
 */
public interface IDictionaryLookup extends IDictionaryLookup2
{
    /**
     * Engine lookups may throw engine resource or internal exceptions; getWordExactId and
     * isExactMatch declare none.
     */
    int getWordIndex(String word) throws  sldExceptionResource, sldExceptionInternal;
    int getWordExactId(String word);                              // TODO: replace with getWordIndex()
    boolean isExactMatch(String word);

    String filterInput(String input);                      // TODO: get rid of this
}
