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

    public MorphoState(MorphoState other) {
        throw new UnsupportedOperationException("TODO");
    }

    public int getTranslationState() {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean invalidatesList() {
        throw new UnsupportedOperationException("TODO");
    }
}
