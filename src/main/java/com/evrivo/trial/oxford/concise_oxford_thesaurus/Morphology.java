package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.content.Context;

import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.engine.sldExceptionInternal;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldTranslatorListener;

/**
 * The morphology base: the base forms of a typed word. Without its files it stays inactive.
 */
public class Morphology {

    public Morphology(Context ctx, String path, sldTranslatorListener[] listeners) {
        throw new UnsupportedOperationException("TODO");
    }

    public Morphology(Context ctx, String path) {
        throw new UnsupportedOperationException("TODO");
    }

    public MorphoBase getMorphoBase() {
        throw new UnsupportedOperationException("TODO");
    }

    public void close() {
        throw new UnsupportedOperationException("TODO");
    }

    public class MorphoBase {
        public boolean isActive() {
        throw new UnsupportedOperationException("TODO");
        }

        public MorphoBase getPair() {
        throw new UnsupportedOperationException("TODO");
        }

        public MorphoBase getMorhoData() {
        throw new UnsupportedOperationException("TODO");
        }

        public IDictionaryInfo getInfo() {
        throw new UnsupportedOperationException("TODO");
        }

        public MorphoState getMorphoInfo(String word, Dictionary dictionary) throws sldExceptionResource, sldExceptionInternal {
        throw new UnsupportedOperationException("TODO");
        }
    }
}
