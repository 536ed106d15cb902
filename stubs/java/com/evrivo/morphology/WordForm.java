/* Stand-in for the morphology library (com.evrivo.morphology), which the project does not hold: reads the sample morphology base of stubs/base. */
package com.evrivo.morphology;

/** A base form of a word, with the names of the forms that lead to it. */
public class WordForm
{
    public String word;
    /** Set when the base form is a headword of the dictionary. */
    public boolean translate;
    public String[] formNames;

    public WordForm(String word, String[] formNames)
    {
        this.word = word;
        this.formNames = formNames;
    }
}
