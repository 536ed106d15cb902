/*
 * Represents a source-to-target pair of Language values, built from string or int codes, from a
 * binary stream or from SharedPreferences. Each text form joins the two languages' matching forms
 * with a hyphen. save and load, and saveToXml and loadFromXml, handle the source before the
 * target, so both sides of each pair must keep that order. Equality compares the two Language
 * references, and the hash comes from the short form.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.content.SharedPreferences;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Direction {
    private Language from;
    private Language to;

    /* supported formats: two 2-letter codes with a separator (5 chars),
       two 4-char short names (8 chars), two 4-char short names with a separator (9 chars) */
    public Direction(String code) {
        // The length picks the format: "en-de" (5 chars) takes indices 0-1 and 3-4 and skips the
        // separator at 2. A length other than 5, 8 or 9 sets neither field, so both stay null.
        if (code.length() == 5) {
            from = Language.fromCode(code.substring(0, 2));
            to = Language.fromCode(code.substring(3, 5));
        } else if (code.length() == 8) {
            from = Language.fromShortName(code.substring(0, 4));
            to = Language.fromShortName(code.substring(4, 8));
        } else if (code.length() == 9) {
            from = Language.fromShortName(code.substring(0, 4));
            to = Language.fromShortName(code.substring(5, 9));
        }
    }

    /**
     * Used by getInvertedDirection and by both load methods, which already hold Language values.
     */
    private Direction(Language from, Language to) {
        this.from = from;
        this.to = to;
    }

    /** construct Direction
     * @param langFrom
     * @param langTo
     */
    public Direction(int langFrom, int langTo) {
        from = Language.fromCode(langFrom);
        to = Language.fromCode(langTo);
    }

    /** construct Direction
     * @param langFrom
     * @param langTo
     */
    public Direction(String langFrom, String langTo) {
        from = Language.fromCode(langFrom);
        to = Language.fromCode(langTo);
    }

    public final String getFormForEnterWordScreen() {
		return from.getFormForEnterWordScreen() + "-" + to.getFormForEnterWordScreen();
    }

    public final String getShortForm() {
        return from.getShortForm() + "-" + to.getShortForm();
    }

    public final String getMediumForm() {
        return from.getMediumForm() + "-" + to.getMediumForm();
    }

    /**
     * return full direction representation.
     * 
     * @return full direction representation
     */
    public final String getFullForm() {
        return from.getFullForm() + "-" + to.getFullForm();
    }

    public final Direction getInvertedDirection() {
        // Swaps the languages in a new object; this one is not changed.
        return new Direction(to, from);
    }

    public final void save(DataOutputStream out) throws IOException {
        from.save(out);
        to.save(out);
    }

    public final void saveToXml(SharedPreferences.Editor prefEditor, int index) {
        from.saveToXml(prefEditor, index, "From");
        to.saveToXml(prefEditor, index, "To");
    }

    public static Direction load(DataInputStream in) throws IOException {
        Language from = Language.load(in);
        Language to = Language.load(in);
		return new Direction(from, to);
    }

    public static Direction loadFromXml(SharedPreferences pref, int index) {
        Language from = Language.loadFromXml(pref, index, "From");
        Language to = Language.loadFromXml(pref, index, "To");
		return new Direction(from, to);
    }

    public Language getFromLang() {
        return from;
    }

    public Language getToLang() {
        return to;
    }

    @Override
    public boolean equals(Object object) {
        boolean founded = false;
        if (object instanceof Direction) {
            Direction item = (Direction) object;
            // Compares with ==, not equals, so two directions match only when they hold the very
            // same Language objects.
            if (item.getFromLang() == from && item.getToLang() == to) {
                founded = true;
            }
        }
        return founded;
    }

    @Override
    public int hashCode() {
		// Directions that are equal hold the same Language objects, so their short forms and
		// hashes agree.
		return getShortForm().hashCode();
    }

    @Override
    public String toString() {
        return getMediumForm();
    }
}
