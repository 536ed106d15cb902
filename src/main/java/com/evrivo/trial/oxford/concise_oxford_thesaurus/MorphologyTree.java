package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import com.evrivo.engine.sldTree;

/**
 * The two styles of the morphology block (Translation's classes .tr0 and .tr1): word forms bold
 * in black, form names italic in grey.
 */
public class MorphologyTree extends sldTree {
    public MorphologyTree(boolean formName) {
        super(!formName, formName, false, 0, formName ? 0x666666 : 0x000000, 0, 0);
    }
}
