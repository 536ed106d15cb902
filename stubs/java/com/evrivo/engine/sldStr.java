/* Stand-in for the dictionary engine (com.evrivo.engine), which the project does not hold: a small working replacement over the sample bases in stubs/base. */
package com.evrivo.engine;

public final class sldStr
{
    private sldStr()
    {
    }

    /** Index of the first 0, or the length when there is none. */
    public static int strWLen(char[] s)
    {
        int i = 0;
        while (i < s.length && s[i] != 0)
            i++;
        return i;
    }

    /** Exact compare up to the terminators. */
    public static int strWCmp(char[] s1, char[] s2)
    {
        int l1 = strWLen(s1), l2 = strWLen(s2);
        for (int i = 0; i < l1 && i < l2; i++)
            if (s1[i] != s2[i])
                return s1[i] - s2[i];
        return l1 - l2;
    }
}
