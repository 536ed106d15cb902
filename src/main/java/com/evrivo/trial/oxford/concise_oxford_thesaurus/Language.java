/*
 * Lists the languages the app knows. Each has an English name, a four-letter medium name, a
 * two-letter ISO-639 code, a native name and a keypad character layout. The constructor packs the
 * medium name into the integer code the engine uses. The fromCode, fromName and fromShortName
 * lookups scan every constant in order and return English when nothing matches. The medium name is
 * also the stored form: save and saveToXml write it, and load and loadFromXml read it back through
 * fromShortName.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.content.SharedPreferences;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public enum Language
{                            //   english        language           iso-639               native name
    /**
     * Layout strings are '|'-separated groups: first a punctuation group, then one group per key,
     * English using abc through wxyz. Japanese, Serbian, Norwegian and Chinese have a null layout.
     * An empty native name makes getNativeForm fall back to the English name.
     */
    English                  ("English"        ,"engl",             "en",                   "English",         ".,-|abc|def|ghi|jkl|mno|pqrs|tuv|wxyz"               )
    ,German                  ("German"         ,"germ",             "de",                   "Deutsch",         ".-*?|abc\u00e4|def|ghi|jkl|mno\u00f6|pqrs\u00df|tuv\u00fc|wxyz"               ),
    French                   ("French"         ,"fren",             "fr",                   "Fran\u00e7"+"ais",".-*?|abc\u00e0\u00e2\u00e6|def\u00e8\u00e9\u00ea\u00eb|ghi\u00ee \u00ef|jkl|mno\u00f1\u00f4\u0153|pqrs|tuv\u00f9\u00fb\u00fc|wxyz\u00ff\u00e7"),
    Spanish                  ("Spanish"        ,"span",             "es",                   "Espa\u00f1"+"ol", ".-*?|abc\u00e1|def\u00e9|ghi\u00ed|jkl|mno\u00f1\u00f3|pqrs|tuv\u00fa\u00fc|wxyz"),
    Russian                  ("Russian"        ,"russ",             "ru",                   "\u0420\u0443\u0441\u0441\u043a\u0438\u0439",".-*?|\u0430\u0431\u0432\u0433|\u0434\u0435\u0436\u0437|\u0438\u0439\u043a\u043b|\u043c\u043d\u043e\u043f|\u0440\u0441\u0442\u0443|\u0444\u0445\u0446\u0447|\u0448\u0449\u044a\u044b|\u044c\u044d\u044e\u044f"),
    Italian                  ("Italian"        ,"ital",             "it",                   "Italiano",        ".-*?|abc\u00e0|def\u00e8\u00e9|ghi\u00ec\u00ed\u00ef|jkl|mno\u00f2\u00f3|pqrs|tuv\u00f9\u00fa|wxyz"),
    Dutch                    ("Dutch"          ,"dutc",             "nl",                   "",                ".-*?|abc\u00e0\u00e1\u00e2\u00e4|def\u00e8\u00e9\u00ea\u00eb|ghi\u00ec\u00ed\u00ef\u00ee|jkl\u00f2\u00f3\u00f4\u00f6|mno|pqrs|tuv\u00f9\u00fa\u00fb\u00fc|wxyz"),
    Japanese                 ("Japanese"       ,"japa",             "ja",                   "",                null),
    Croatian                 ("Croatian"       ,"croa",             "hr",                   "",                ".-*?|abc\u010d\u0107|def\u0111|ghi|jkl|mno|pqrs\u0161|tuv|wxyz\u017e"),
    Czech                    ("Czech"          ,"czec",             "cs",                   "Cestina",         ".-*?|abc\u00e1\u010d|def\u010f\u00e9\u011b|ghi\u00ed|jkl|mno\u0148\u00f3|pqrs\u0159\u0161|tuv\u0165\u00fa\u016f|wxyz\u00fd\u017e"),
    Estonian                 ("Estonian"       ,"esto",             "et",                   "",                ".-*?|abc\u00e4|def|ghi|jkl|mno\u00f5\u00f6|pqrs\u0161|tuv\u00fc|wxyz\u017e"),
    Greek                    ("Greek"          ,"gree",             "el",                   "",                ".-*?|\u03b1\u03b2\u03b3|\u03b4\u03b5\u03b6|\u03b7\u03b8\u03b9|\u03ba\u03bb\u03bc|\u03bd\u03be\u03bf|\u03c0\u03c1\u03c3\u03c2|\u03c4\u03c5\u03c6|\u03c7\u03c8\u03c9"),
    Hungarian                ("Hungarian"      ,"hung",             "hu",                   "",                ".-*?|abc\u00e1|def\u00e9|ghi\u00ed|jkl|mno\u00f3\u00f6\u0151|pqrs|tuv\u00fa\u00fc\u0171|wxyz"),
    Latin                    ("Latin"          ,"lati",             "la",                   "",                ".,-|abc|def|ghi|jkl|mno|pqrs|tuv|wxyz"),
    Lithuanian               ("Lithuanian"     ,"lith",             "lt",                   "",                ".-*?|abc\u0105\u00e7|def\u0119\u0117|ghi\u012f|jkl|mno|pqrs\u0161|tuv\u0173\u016b|wxyz\u017e"),
    Polish                   ("Polish"         ,"poli",             "pl",                   "Polski",          ".-*?|aabcc|deef|ghi|jkll|mnnoo|pqrss|tuv|wxyzzz"),
    Portuguese               ("Portuguese"     ,"port",             "pt",                   "",                ".-*?|abc\u00e0\u00e1\u00e2\u00e3\u00e7|def\u00e9\u00ea|ghi\u00ed|jkl|mno\u00f3\u00f4\u00f5|pqrs|tuv\u00fa\u00fc|wxyz"),
    Romanian                 ("Romanian"       ,"roma",             "ro",                   "",                ".-*?|abc\u0103\u00e2|def|ghi\u00ee|jkl|mno|pqrs\u015f\u0163|tuv|wxyz"),
    Serbian                  ("Serbian"        ,"serb",             "sr",                   "",                null),
    Slovenian                ("Slovenian"      ,"slvn",             "sl",                   "",                ".-*?|abc\u0107\u010d|def\u0111|ghi|jkl|mno|pqrs\u0161|tuv|wxyz\u017e"),
    Swedish                  ("Swedish"        ,"swed",             "sv",                   "",                ".-*?|abc\u00e4\u00e5|def|ghi|jkl|mno\u00f6|pqrs|tuv|wxyz"),
    Turkish                  ("Turkish"        ,"turk",             "tr",                   "",                ".-*?|abcc|def|gghi|jkl|mnoo|pqrss|tuuv|wxyz"),
    Ukrainian                ("Ukrainian"      ,"ukra",             "uk",                   "",                ".-*?|\u0430\u0431\u0432\u0433\u0491|\u0434\u0435\u0454\u0436|\u0437\u0438\u0456\u0457|\u0439\u043a\u043b\u043c|\u043d\u043e\u043f\u0440|\u0441\u0442\u0443\u0444|\u0445\u0446\u0447\u0448|\u0449\u044e\u044f\u044c"),
    Bulgarian                ("Bulgarian"      ,"bulg",             "bg",                   "",                ".-*?|\u0430\u0431\u0432\u0433|\u0434\u0435\u0436\u0437|\u0438\u0439\u043a\u043b|\u043c\u043d\u043e\u043f|\u0440\u0441\u0442\u0443|\u0444\u0445\u0446\u0447|\u0448\u0449\u044a\u044b|\u044c\u044d\u044e\u044f"),
    Danish                   ("Danish"         ,"dani",             "da",                   "",                ".-*?|abc\u00e5\u00e6|def|ghi|jkl|mno\u00f8|pqrs|tuv|wxyz"),
    Norwegian                ("Norwegian"      ,"norw",             "no",                   "",                null),
    Catalan                  ("Catalan"        ,"ctln",             "ca",                   "",                ".-*?|abc\u00e1|def\u00e9|ghi\u00ed|jkl|mno\u00f1\u00f3|pqrs|tuv\u00fa\u00fc|wxyz"),
    Hebrew                   ("Hebrew"         ,"hebr",             "he",                   "",                ".-*?|\u05d3\u05d4\u05d5|\u05d0\u05d1\u05d2|\u05de\u05e0\u05dd\u05df|\u05d9\u05db\u05dc\u05da|\u05d6\u05d7\u05d8|\u05e8\u05e9\u05ea|\u05e6\u05e7\u05e5|\u05e1\u05e2\u05e4\u05e3"),
    Arabic                   ("Arabic"         ,"arab",             "ar",                   "",                ".-*?|\u062b\u0629\u062a\u0628|\u0621\u0626\u0624\u0649\u0622\u0625\u0623\u0627|\u0636\u0635\u0634\u0633|\u0632\u0631\u0630\u062f|\u062e\u062d\u062c|\u0649\u0648\u0647\u0646|\u0645\u0644\u0643\u0642\u0641|\u063a\u0639\u0638\u0637"),
    Chinese                  ("Chinese"        ,"chin",             "zh",                   "",                null),
    Latvian                  ("Latvian"        ,"latv",             "lv",                   "",                ".-*?|abc\u0101\u010d|def\u0113|ghi\u0123\u012b|jkl\u0137\u013c|mno\u0146|pqrs\u0161|tuv\u016b|wxyz\u017e")
    ;

    /**
     * The medium name packed into an int; every medium name is four distinct ASCII characters, so
     * codes are unique and fromCode(int) finds at most one match.
     */
    private int code;
    private String name;
    private String shortName;
    private String isoCode;
    private String nativeName;
    private String chars;

    Language(String name, String shortName, String isoCode, String nativeName, String chars)
    {
        // Calling a static helper from the enum constructor works here because
        // getLangCodeFromMediumForm reads no static fields.
        this.code = getLangCodeFromMediumForm(shortName);
        this.name = name;
        this.shortName = shortName;
        this.isoCode = isoCode;
        this.nativeName = nativeName;
        this.chars = chars;
    }

    /**
     * @return uppercased ISO-639 Language code: e.g. "En", "De", etc.
     */
    public final String getFormForEnterWordScreen()
    {
        StringBuilder builder = new StringBuilder();

        // Assumes isoCode has at least two characters, as every constant's does; only the first is
        // uppercased, so "de" gives "De".
        builder.append(Character.toUpperCase(isoCode.charAt(0)));
        builder.append(isoCode.charAt(1));

        return builder.toString();
    }

    public final String getShortForm()
    { return isoCode; }

    public final String getMediumForm()
    { return shortName; }

    public final String getFullForm()
    { return name; }

    public final String getLayout()
    { return chars; }

    /**
     * Dutch, for example, has an empty native name and so returns "Dutch".
     */
    public final String getNativeForm()
    { return (nativeName == null || nativeName.length() == 0) ? name : nativeName; }

    // Engine uses 4 byte language code ('engl', 'gree', etc.)
    // The function converts language name to a 4 byte code in the big-endian variant
    public static int getLangCodeFromMediumForm(String language)
    {
        char arr[] = new char[4];

        // Needs at least four characters, or getChars throws StringIndexOutOfBoundsException;
        // characters after the fourth are ignored.
        language.getChars (0, 4, arr, 0);

        // Big-endian packing: "engl" is 0x65, 0x6E, 0x67, 0x6C, giving 0x656E676C. A character
        // above 0xFF would overlap the next byte, which the ASCII medium names never have.
        return arr[3] + (arr[2]<<8) + (arr[1]<<16) + (arr[0]<<24);
    }

    public static Language fromCode(int code)
    {
        // An unknown code maps to English rather than null, so callers always get a constant.
        Language[] languages = Language.values();       // TODO Bad code ; this should be hashed!
        for (Language l : languages)
            if (l.code == code) return l;

        return English;
    }

    public static Language fromCode(String code)
    {
        Language[] languages = Language.values();       // TODO Bad code ; this should be hashed!
        // Matches the two-letter ISO code exactly and case-sensitively; a null argument throws
        // NullPointerException, because equals is called on it.
        for (Language l : languages)
            if (code.equals(l.isoCode)) return l;

        return English;
    }

    public static Language fromName(String name)
    {
        Language[] languages = Language.values();       // TODO Bad code ; this should be hashed!
        // Matches the English name, such as "German", not the native name.
        for (Language l : languages)
            if (name.equals(l.name)) return l;

        return English;
    }

    public static Language fromShortName(String shortName)
    {
        Language[] languages = Language.values();       // TODO Bad code ; this should be hashed!
        // Both load paths use this lookup; an unknown or empty name yields English.
        for (Language l : languages)
            if (shortName.equals(l.shortName)) return l;

        return English;
    }

    public final void save(DataOutputStream stream) throws IOException
    {
        // Writes only the medium name, length-prefixed in modified UTF-8; load reads it back with
        // readUTF.
        stream.writeUTF(getMediumForm());
    }

    public final void saveToXml(SharedPreferences.Editor editor, int i, String count)
    {
        // The key is "HistoryDirection" followed by count and index, so count "2" with i 5 gives
        // "HistoryDirection25"; loadFromXml builds the same key.
        editor.putString("HistoryDirection" + count + i, getMediumForm());
    }

    public static Language load(DataInputStream stream) throws IOException
    { return Language.fromShortName(stream.readUTF()); }

    public static Language loadFromXml(SharedPreferences preferences, int i, String count)
    {
        // A missing key returns "", which matches no medium name and so restores English.
        return Language.fromShortName(preferences.getString(("HistoryDirection" + count + i), ""));
    }

    public int getCode()
    { return code; }

    /**
     * Returns the layout name that KeyboardManager appends to its private IME option. Languages
     * not named in the switch, English among them, get "default", so the result is never null.
     */
    public String getSoftKeyboardLayout()
    {
        String language = "default";
        // Special layouts
        switch (this)
        {
            case Greek:
                language = "greek";
                break;
            case Russian:
            case Ukrainian:
            case Bulgarian:
                language = "cyrillic";
                break;
            case Croatian:
            case Czech:
            case Estonian:
            case Hungarian:
            case Lithuanian:
            case Polish:
            case Romanian:
            case Slovenian:
            case Turkish:
                language = "qwerty";
                break;
            default:
                break;
        }
        return language;
    }
} // enum Language
