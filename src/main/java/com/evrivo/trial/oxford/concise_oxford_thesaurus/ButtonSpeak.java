package com.evrivo.trial.oxford.concise_oxford_thesaurus;

/**
 * The speak button: starts voice input when a speech recogniser is installed.
 */
public class ButtonSpeak {

    public ButtonSpeak(Start app) {
        throw new UnsupportedOperationException("TODO");
    }

    public void visible(boolean flag) {
        throw new UnsupportedOperationException("TODO");
    }
}
