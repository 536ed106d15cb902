/*
 * Shows a dialog activity with no title bar and two screens, and hands a yes/no choice back to the
 * caller. The first screen has a checkbox and a Finish button. When the box is checked, Finish
 * opens a web search page for the keyboard package and exits; otherwise it swaps to the second
 * screen, whose Yes and No buttons set the show flag. Every button or Back exit goes through exit
 * with RESULT_OK and returns the flag under "showMessageVirtualKeyboard".
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;

public class IncomingMessageDialog extends Activity
{
    public static final String KEYBOARD_PACKAGE        = "com.evrivo.ime.softkeyboard";
    public static final int    REQUEST_CODE            = 3;
    private static final int   SCREEN_START            = 1;
    private static final int   SCREEN_END              = 2;
    /**
     * Tracks which screen is visible, SCREEN_START or SCREEN_END; onKeyDown reads it to decide
     * what Back does.
     */
    private int                screen;
    /**
     * Value returned to the caller; it starts true, so leaving from the first screen by Back or by
     * a checked Finish reports true.
     */
    boolean show;
    LinearLayout first;
    LinearLayout next;
    CheckBox     chBoxMarket;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.load_keyboard);
        first = (LinearLayout) findViewById(R.id.LinearLayoutKeyLoadFirst);
        next = (LinearLayout) findViewById(R.id.LinearLayoutKeyLoadNext);
        chBoxMarket = (CheckBox) findViewById(R.id.VisitMarket);
        
        // change layouts
        next.setVisibility(View.GONE);
        show = true;
        screen = SCREEN_START;
        // set listeners
        findViewById(R.id.Finish).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Checked: open the page and close at once; the second screen is never shown,
                    // so show stays true.
                    if (chBoxMarket.isChecked())
                    {
                        startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://market.android.com/search?q=pname:com.evrivo.ime.softkeyboard")));
                        exit(RESULT_OK);
                    }else
                    {
                        // Unchecked: swap layouts and record the screen, so that Back can undo the
                        // switch.
                        first.setVisibility(View.GONE);
                        next.setVisibility(View.VISIBLE);
                        next.requestFocus();
                        screen = SCREEN_END;
                    }
                }
            });
        findViewById(R.id.VirtualYes).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    show =true;
                    exit(RESULT_OK);
                }
            });
        findViewById(R.id.VirtualNo).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    show =false;
                    exit(RESULT_OK);
                }
            });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result;
        // Back is always consumed, so the platform never finishes the activity by itself; it
        // either exits with a result or steps back a screen.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            switch (screen)
            {
                case SCREEN_START:
                    exit(RESULT_OK);
                    break;
                case SCREEN_END:
                    next.setVisibility(View.GONE);
                    first.setVisibility(View.VISIBLE);
                    screen = SCREEN_START;
                    break;
                default:
                    break;
            }
            result = true;
        }else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    /**
     * setResult runs before finish so the caller receives the flag.
     */
    private void exit(int resultCode)
    {
        Intent resultIntent =new Intent();
        resultIntent.putExtra("showMessageVirtualKeyboard", show);
        setResult(resultCode,resultIntent);
        finish();
    }
}
