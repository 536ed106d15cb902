package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;

import java.util.List;

/**
 * Draws phonetic text into bitmaps, one a line, at the display's density.
 */
public class PhoneticRenderer {

    public static void createRenderer(Context ctx) {
        throw new UnsupportedOperationException("TODO");
    }

    public static PhoneticRenderer getRenderer() {
        throw new UnsupportedOperationException("TODO");
    }

    public float getScale() {
        throw new UnsupportedOperationException("TODO");
    }

    public List<Bitmap> renderText(SpannableStringBuilder text, float size, int width) {
        throw new UnsupportedOperationException("TODO");
    }
}
