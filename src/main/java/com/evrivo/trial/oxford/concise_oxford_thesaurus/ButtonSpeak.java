package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;

/**
 * The speak button: starts voice input when a speech recogniser is installed.
 */
public class ButtonSpeak
{
    private View speak;
    private Start app;

    public ButtonSpeak(Start app)
    {
        speak = app.findViewById(R.id.ButtonSpeak);
        this.app = app;
        init();
    }

    private void init()
    {
        speak.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // Start receives the recognised phrases in onActivityResult.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                app.startActivityForResult(intent, HardcodedConstants.SPEAK_RESULT_LIST);
            }
        });
    }

    /**
     * Shows the button when flag is true and a speech recogniser is installed; otherwise hides it.
     */
    public void visible(boolean flag)
    {
        boolean recognizer = !app.getPackageManager().queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty();
        speak.setVisibility(flag && recognizer ? View.VISIBLE : View.GONE);
    }
}
