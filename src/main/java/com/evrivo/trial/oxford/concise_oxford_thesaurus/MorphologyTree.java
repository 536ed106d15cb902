package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import com.evrivo.engine.sldTree;

/**
 * The two styles of the morphology block: word forms and form names.
 */
public class MorphologyTree extends sldTree {
    public MorphologyTree(boolean formName) {
        super(!formName, formName, false, 0, 0, 0, 0);
    }
}
