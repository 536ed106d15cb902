package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import com.evrivo.morphology.WordForm;

/**
 * What the morphology knows of a typed word: whether it is a headword, where it stands in the
 * list, and its base forms.
 */
public class MorphoState {
    public String word;
    public boolean exactMatch;
    public int wordIndex;
    public int translateIndex = -1;
    public WordForm[] forms;
    public int soundId = -1;

    public MorphoState() {
    }

    /** The forms array is shared: nothing changes it after Morphology fills it. */
    public MorphoState(MorphoState other) {
        word = other.word;
        exactMatch = other.exactMatch;
        wordIndex = other.wordIndex;
        translateIndex = other.translateIndex;
        forms = other.forms;
        soundId = other.soundId;
    }

    /**
     * 1: a headword with forms, shown after the article as links; 5: not a headword but a form of
     * one, shown before the article without links; 0: nothing to show.
     */
    public int getTranslationState() {
        if (exactMatch)
            return forms.length > 0 ? 1 : 0;
        return translateIndex != -1 ? 5 : 0;
    }

    /** The list gets a morphology row at wordIndex. */
    public boolean invalidatesList() {
        return !exactMatch && forms.length > 0;
    }
}
