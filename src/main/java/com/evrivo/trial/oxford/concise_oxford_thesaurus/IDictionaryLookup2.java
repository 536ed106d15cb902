/*
 * Declares the lookups of a word's morphological state and its sound id; engine resource or
 * internal exceptions, or I/O errors for sounds, may be raised.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import com.evrivo.engine.sldExceptionInternal;
import com.evrivo.engine.sldExceptionResource;

import java.io.IOException;

/**
 * Basic dictionary lookup functions.
 */
public interface IDictionaryLookup2
{
    MorphoState getMorphoState(String word) throws sldExceptionResource, sldExceptionInternal;
    int getSoundId(String word) throws IOException;
}
