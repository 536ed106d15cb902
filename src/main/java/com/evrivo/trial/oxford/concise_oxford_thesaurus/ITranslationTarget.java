package com.evrivo.trial.oxford.concise_oxford_thesaurus;

/**
 * A container for translation
 */
public interface ITranslationTarget
{
    /**
     * Output sink for translation text; clear() resets it before new text is appended.
     */
    void clear();
    void append(String text);
}
