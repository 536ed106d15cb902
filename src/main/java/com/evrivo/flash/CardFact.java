package com.evrivo.flash;

import android.net.Uri;

/**
 * A flash card: an expression and its definition. Either side is plain text or points at a
 * dictionary entry.
 */
public class CardFact
{
    private final EntryItem expr;
    private final EntryItem definition;

    /** id: the card's number in the flash-cards store, 0 for a card made from the dictionary. */
    public CardFact(EntryItem expr, EntryItem definition, int id)
    {
        this.expr = expr;
        this.definition = definition;
    }

    public EntryItem getExpr()
    {
        return expr;
    }

    public EntryItem getDefinition()
    {
        return definition;
    }

    public static class EntryItem
    {
        private final Uri textUri;
        private final String text;

        public EntryItem(String text)
        {
            this(null, text);
        }

        public EntryItem(Uri textUri, String text)
        {
            this.textUri = textUri;
            this.text = text;
        }

        public String getText()
        {
            return text;
        }

        public boolean isPlainText()
        {
            return textUri == null;
        }

        public Uri getTextUri()
        {
            return textUri;
        }
    }
}
