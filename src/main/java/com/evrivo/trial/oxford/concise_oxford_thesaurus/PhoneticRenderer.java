package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws phonetic text into bitmaps, one a line, at the display's density.
 */
public class PhoneticRenderer {
    private static PhoneticRenderer renderer;
    private float scale;

    private PhoneticRenderer(float scale) {
        this.scale = scale;
    }

    public static void createRenderer(Context ctx) {
        renderer = new PhoneticRenderer(ctx.getResources().getDisplayMetrics().density);
    }

    public static PhoneticRenderer getRenderer() {
        return renderer;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Lays the text out at the given width (px) and text size (px) and returns each line as a
     * bitmap as wide as the line, on a transparent background.
     */
    public List<Bitmap> renderText(SpannableStringBuilder text, float size, int width) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, paint, width,
                Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        List<Bitmap> lines = new ArrayList<Bitmap>();
        for (int i = 0; i < layout.getLineCount(); i++) {
            int top = layout.getLineTop(i);
            int w = (int) Math.ceil(layout.getLineWidth(i));
            Bitmap bmp = Bitmap.createBitmap(w, layout.getLineBottom(i) - top,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            canvas.translate(-layout.getLineLeft(i), -top);
            layout.draw(canvas);
            lines.add(bmp);
        }
        return lines;
    }
}
