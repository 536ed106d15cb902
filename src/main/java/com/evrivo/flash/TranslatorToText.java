/*
 * Builds a styled SpannableStringBuilder from dictionary translation chunks passed to translate.
 * State 0 resets the shared text, state 1 appends one chunk with spans for its colour, weight,
 * size and level, and state 2 finishes. Phonetic chunks are not appended: the bracket or slash
 * that opens them is deleted from the text, and the matching closer is stripped from the next text
 * chunk. The text and the registration data are static, so all instances share them, and
 * getTranslationText returns whatever the latest translation built.
 */
package com.evrivo.flash;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;

import com.evrivo.engine.sldInfo;
import com.evrivo.engine.sldTree;
import com.evrivo.trial.oxford.concise_oxford_thesaurus.Translation;

public class TranslatorToText extends Translation
{
    /**
     * Created by the first getInstance call; later calls return it and ignore their maxChars.
     */
    private static TranslatorToText   instance;
    private static int                registrationData[][];
    private static SpannableStringBuilder translateText;
    private boolean                   isInterrupt;
    private int                       maxChars;
    private static final int          STEP             = 5;
    public static final int           btFirstLang      = 0;
    public static final int           btSecondLang     = 1;
    public static final int           btPhonetic       = 2;

    public static final int           btLevelSub       = 1;
    public static final int           btLevelSuper     = 2;

    public static final int           bftNormal        = 0;
    public static final int           bftLarge         = 1;
    public static final int           bftSmall         = 2;

    public TranslatorToText(Context context, int maxChars)
    {
        super(context);
        this.maxChars = maxChars;
    }

    public static TranslatorToText getInstance(Context context, int maxChars)
    {
        if (instance == null) instance = new TranslatorToText(context, maxChars);
        return instance;
    }

    public SpannableStringBuilder getTranslationText()
    {
        return translateText;
    }

    @Override
    public boolean translate(sldInfo info, sldTree translation, char[] value, int TranslationState,
                             int chunksNum)
    {
        // 0 = start, 1 = continue, 2 = end
        switch (TranslationState)
        {
        // Starting replaces the builder, so text from the previous translation is dropped rather
        // than edited in place.
        case 0:
            isInterrupt = translationStart();
            break;
        case 1:
            isInterrupt = translationContinue(translation, value);
            break;
        case 2:
            isInterrupt = translationEnd();
            break;
        }
        return true;
    }

    private boolean translationStart()
    {
        translateText = new SpannableStringBuilder();
        lastPhonetics = false;
        return true;
    }

/**
 * Set after a phonetic chunk so that the next text chunk can drop the closing ']' or '/' paired
 * with the opener removed by prepareStartPhonetic.
 */
boolean lastPhonetics;
    private boolean translationContinue(sldTree translation, char[] translateTemp)
    {
        String mString;
        int start, end;
        
        // Spans run from this start to start plus the appended length, so each chunk's styles
        // cover only its own text.
        start = translateText.length();
        switch (translation.getLanguage())
        {
        case btPhonetic: // phonetics
            prepareStartPhonetic();
            lastPhonetics = true;
            return true;
        // Language 3 chunks add nothing to the text and leave lastPhonetics unchanged.
        case 3: // sound icon
            return true;
        default:
            mString = charArray2String(translateTemp);
            // Example: after "cat [" and a phonetic chunk the text is "cat ", and the next chunk
            // "] a pet" becomes " a pet", giving "cat  a pet".
            if(lastPhonetics && (mString.startsWith("]") || mString.startsWith("/"))){
                try{
                    mString = mString.substring(1);
                 } catch (Exception e){
                    lastPhonetics = false;
                    return true;
                }
            }
            lastPhonetics = false;
            // The check uses the length before appending, so the last chunk accepted may run past
            // maxChars; once the text is over the limit, later chunks add nothing.
            if (start > maxChars) return false;
            end = start + mString.length();
            translateText.append(mString);
            // OR-ing in 0xff000000 makes the colour fully opaque, e.g. 0x336699 becomes
            // 0xff336699.
            translateText.setSpan(new ForegroundColorSpan(0xff000000 | translation.getColor()),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Bold and italic can both apply to the same range.
            if (translation.isBold())
                translateText.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (translation.isItalic())
                translateText.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // bftNormal adds no size span.
            if (translation.getFontSize() == bftLarge)
                translateText.setSpan(new RelativeSizeSpan(1.25f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (translation.getFontSize() == bftSmall)
                translateText.setSpan(new RelativeSizeSpan(0.8f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (translation.getLevel() == btLevelSub)
                translateText.setSpan(new SubscriptSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Underline is set only when the level is not superscript, so subscript text can still
            // be underlined.
            if (translation.getLevel() == btLevelSuper)
                translateText.setSpan(new SuperscriptSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            else if (translation.isUnderline()) translateText.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        }
        
        return true;
    }

    private boolean translationEnd()
    {
        return true;
    }

    @Override
    public void saveRegistrationData(int dictId, int[] value)
    {
        // The result replaces the static table, so data saved here is visible to every instance.
        registrationData = setRegistrationData(dictId, value, registrationData);
    }

    @Override
    public boolean getRegistrationData(int dictId, int[] value)
    {
        return getRegistrationData(dictId, value, registrationData);
    }
    public void prepareStartPhonetic()
    {
        // At most one trailing character is removed, and only when it is '[' or '/'; an empty
        // builder is left alone.
        int len = translateText.length();
        if (len > 0)
        {
            if (translateText.charAt(len - 1) == '[' || translateText.charAt(len - 1) == '/')
            {
                translateText.delete(len-1, len);
            }
        }
    }
}
