/*
 * Wraps input method calls on an EditText in reflection, so each call does nothing when a class,
 * field or method is missing or the call throws. The constructor records once whether the input
 * method framework classes exist. updateInputMethodSettings uses that record to decide whether to
 * also send a private layout option, and ends with restartInput so that the new options are picked
 * up. initNumericInput sets up a field for number entry, and hideSoftInputFromWindow closes the
 * soft keyboard for the field's window.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class KeyboardManager
{
    private Context app;
    /**
     * Cached result of hasVirtualKeyboard, taken at construction and never refreshed.
     */
    private boolean customInputMethod;

    public KeyboardManager(Context app)
    {
        this.app = app;
        this.customInputMethod = hasVirtualKeyboard();
    }

    public void hideSoftInputFromWindow(EditText windowInput)
    {
        // Call the service method using reflection.
        // TODO Make this code better
        Object imService = app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // No input method service means there is nothing to hide.
        if (imService == null) return;
        try
        {
            Class<?> cls;
            Method m;
            cls = Class.forName("android.view.inputmethod.InputMethodManager");
            m = cls.getDeclaredMethod("hideSoftInputFromWindow", IBinder.class, int.class);
            // Uses the field's window token with HIDE_NOT_ALWAYS; a missing method or a failed
            // call lands in the empty catch.
            m.invoke(imService, windowInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }catch (Exception e)
        {
            // Never mind; fail silently
        }
    }
    public void restartInput(EditText windowInput)
    {
        // Call the service method using reflection.
        // TODO Make this code better
        Object imService = app.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imService == null) return;
        try
        {
            Class<?> cls;
            Method m;
            cls = Class.forName("android.view.inputmethod.InputMethodManager");
            m = cls.getDeclaredMethod("restartInput", View.class);
            m.invoke(imService, windowInput);
        }catch (Exception e)
        {
            // Never mind; fail silently
        }
    }
    public void updateInputMethodSettings(EditText windowInput, int languageCode)
    {
        // An unknown code falls back to English, whose layout is "default"; getSoftKeyboardLayout
        // never returns null.
        String                language = Language.fromCode(languageCode).getSoftKeyboardLayout();
        int                   val      = -1;
        Class<?>              cls;
        Method                m;

        if (language != null) try
        {
            cls = Class.forName("android.view.inputmethod.EditorInfo");
            // The search action constant is read by reflection and is sent as IME options in both
            // branches.
            val = cls.getField("IME_ACTION_SEARCH").getInt(null);

            // we should try to invoke these methods as the custom input method in the custom input
            // method capable devices needs to switch
            // language in the application.
            if (customInputMethod)
            {
                // Only when the framework was detected at construction is the layout name also
                // passed through the private IME options.
                m = windowInput.getClass().getMethod("setImeOptions",
                        new Class[]
                            {   int.class });
                m.invoke(windowInput, new Object[]
                    {
                        val });
                m = windowInput.getClass().getMethod("setPrivateImeOptions",
                        new Class[]
                            {   String.class });
                // For example, Russian sends "com.evrivo.ime.layout=cyrillic".
                m.invoke(windowInput, new Object[]
                    {
                        "com.evrivo.ime.layout=" + language });
            }else
            {
                m = windowInput.getClass().getMethod("setImeOptions",
                        new Class[]
                            {   int.class });
                m.invoke(windowInput, new Object[]
                    {
                        val });
            }

            // Restarts input so that the edited options reach the keyboard; restartInput has its
            // own catch, so a failure there is not reported here.
            restartInput(windowInput);
        }catch (Exception e)
        {
            // Do nothing: fail silently
        }
    }
    public void initNumericInput(EditText windowInput, boolean setDoneAction)
    {
        int        actionNext, numberType;
        Class<?>   cls;
        Method     m;
        Field      f;
        Object     val;

        try
        {
            cls = Class.forName("android.view.inputmethod.EditorInfo");
            
            // Chooses Done for a last field and Next otherwise; for example, setDoneAction false
            // reads IME_ACTION_NEXT.
            f = cls.getField(setDoneAction ? "IME_ACTION_DONE" : "IME_ACTION_NEXT");
            actionNext = f.getInt(null);
            
            val = cls.getField("TYPE_CLASS_NUMBER");
            numberType = ((Field)val).getInt(null);

            m = windowInput.getClass().getMethod("setImeOptions",
                    new Class[]
                        {   int.class });
            // Options are set before the input type; if a later step throws, the earlier steps
            // stay applied.
            m.invoke(windowInput, new Object[]
                {
                    new Integer(actionNext) });
            m = windowInput.getClass().getMethod("setInputType",
                    new Class[]
                        {   int.class });
            m.invoke(windowInput, new Object[]
                {
                    new Integer(numberType) });
        }catch (Exception e)
        {
            // Do nothing: fail silently
        }
    }
    /**
     * returns true if the platform provides the input method framework.
     */
    public static boolean hasVirtualKeyboard()
    {
        // Uses the presence of EditorInfo as the test and reports false when that class cannot be
        // found.
        boolean result = false;
        try
        {
            Class.forName("android.view.inputmethod.EditorInfo");
            result = true;
        }catch (ClassNotFoundException e)
        {
            // Android version < 1.5
        }
        return result;
    }
}
