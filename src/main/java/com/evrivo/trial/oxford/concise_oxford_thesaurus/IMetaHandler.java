/*
 * Callback pair receiving each opening tag with its attributes and each closing tag.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import java.util.HashMap;

public interface IMetaHandler
{
    void startTag(String tagName, HashMap<String,String> attributes);
    void endTag(String tagName);
}
