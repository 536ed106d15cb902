package com.evrivo.trial.oxford.concise_oxford_thesaurus;

/**
 * Parses one metadata tag of an article and reports it to an IMetaHandler.
 */
public class MetaParser {
    private IMetaHandler handler;

    public void setHandler(IMetaHandler handler) {
        this.handler = handler;
    }

    public void parse(String tag) {
        throw new UnsupportedOperationException("TODO");
    }
}
