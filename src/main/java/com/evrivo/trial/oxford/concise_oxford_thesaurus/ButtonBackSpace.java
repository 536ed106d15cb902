/*
 * Makes an image button act as backspace for an EditText. A tap deletes at the cursor. A long
 * press keeps only the part of the current word after the cursor and scrolls the list to it. The
 * activity must be Start, since the long press casts to it.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

public class ButtonBackSpace
{
    private ImageButton backSpace;
    private EditText window;
    private Activity app;

    public ButtonBackSpace(Activity app, int btn, EditText editWindow)
    {
        backSpace = (ImageButton) app.findViewById(btn);
        window = editWindow;
        this.app = app;
        init();
    }

    private void init()
    {
        // Not focusable, so pressing it leaves focus and the cursor in the edit field.
        backSpace.setFocusable(false);

        backSpace.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                requestFocus();
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
        });

        backSpace.setOnLongClickListener(new View.OnLongClickListener()
        {

            public boolean onLongClick(View v)
            {
                return getLongClickListener();
            }
        });
    }

    protected boolean getLongClickListener()
    {
        ClientState.setListSelected(false);
        int curPos = window.getSelectionEnd();
        String str = ClientState.getWordForTranslation();
        str = ((Start)app).getDictionary().filterInput(str);
        if (!str.equals(""))
        {
            // Example: the word "apple" with the cursor at 2 leaves "ple"; an unfocused field or a
            // cursor at or past the end clears the text.
            if (curPos < str.length() && window.isFocused()) str = str.substring(curPos);
            else str = "";
            window.setText(str);
            ((Start)app).scrollToWord(str);
        }
        // Returning true consumes the long press, so the tap handler does not also run.
        return true;
    }

    protected void requestFocus()
    {
        if (!window.isFocused()) window.requestFocus();
    }

    public ImageButton getId()
    {
        return backSpace;
    }
}
