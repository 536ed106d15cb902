/* Stand-in for the dictionary engine (com.evrivo.engine), which the project does not hold: a small working replacement over the sample bases in stubs/base. */
package com.evrivo.engine;

/** One text style of a base: font, colour, level and the kind of text it marks. */
public class sldTree
{
    private final boolean bold, italic, underline;
    private final int fontSize, color, level, language;

    /** language: 0 main text, 1 second language, 2 phonetics, 3 metadata tags, 4 plain text. */
    public sldTree(boolean bold, boolean italic, boolean underline, int fontSize, int color, int level, int language)
    {
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
        this.fontSize = fontSize;
        this.color = color;
        this.level = level;
        this.language = language;
    }

    public boolean isBold()
    {
        return bold;
    }

    public boolean isItalic()
    {
        return italic;
    }

    public boolean isUnderline()
    {
        return underline;
    }

    public int getFontSize()
    {
        return fontSize;
    }

    public int getColor()
    {
        return color;
    }

    public int getLevel()
    {
        return level;
    }

    public int getLanguage()
    {
        return language;
    }
}
