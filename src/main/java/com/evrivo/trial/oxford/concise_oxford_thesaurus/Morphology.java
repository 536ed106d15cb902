package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.content.Context;

import com.evrivo.engine.sldException;
import com.evrivo.engine.sldExceptionInternal;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldTranslatorListener;
import com.evrivo.morphology.MorphoReader;
import com.evrivo.morphology.WordForm;

/**
 * The morphology base: the base forms of a typed word. Without its files it stays inactive.
 */
public class Morphology {

    /** Null while inactive. */
    private MorphoReader reader;
    private final MorphoBase base = new MorphoBase();

    /**
     * Opens the base shdd_morph_id1 under path. A base that fails to open leaves the morphology
     * inactive, as Sound does with its base.
     */
    public Morphology(Context ctx, String path, sldTranslatorListener[] listeners) {
        try {
            MorphoReader lReader = new MorphoReader();
            lReader.open(path, ctx.getString(R.string.shdd_morph_id1), new sldPRCFile());
            reader = lReader;
        } catch (sldException e) {
            e.printStackTrace();
        }
    }

    public Morphology(Context ctx, String path) {
    }

    public MorphoBase getMorphoBase() {
        return base;
    }

    public void close() {
        if (reader != null)
            try {
                reader.close();
            } catch (sldExceptionResource e) {
                e.printStackTrace();
            }
    }

    public class MorphoBase {
        public boolean isActive() {
            return reader != null;
        }

        /** The base has one direction, so there is no pair; Dictionary takes null as no morphology. */
        public MorphoBase getPair() {
            return null;
        }

        public MorphoReader getMorhoData() {
            return reader;
        }

        /**
         * Null when the morphology knows no forms of the word. A form that is a headword gets
         * translate, and the first such headword is the one the word translates to.
         */
        public MorphoState getMorphoInfo(String word, Dictionary dictionary) throws sldExceptionResource, sldExceptionInternal {
            WordForm[] forms = reader.getBaseForms(word);
            if (forms.length == 0)
                return null;
            MorphoState state = new MorphoState();
            state.word = word;
            int exactId = dictionary.getWordExactId(word);
            state.exactMatch = exactId != -1;
            state.wordIndex = state.exactMatch ? exactId : dictionary.getWordIndex(word);
            state.forms = forms;
            for (WordForm form : forms) {
                int formId = dictionary.getWordExactId(form.word);
                form.translate = formId != -1;
                if (form.translate && state.translateIndex == -1)
                    state.translateIndex = formId;
            }
            return state;
        }
    }
}
