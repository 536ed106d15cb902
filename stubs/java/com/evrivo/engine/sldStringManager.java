/* Stand-in for the dictionary engine (com.evrivo.engine), which the project does not hold: a small working replacement over the sample bases in stubs/base. */
package com.evrivo.engine;

/** The base compare rule: case-insensitive up to the terminators. */
public class sldStringManager
{
    public int strWCMP(char[] s1, char[] s2)
    {
        int l1 = sldStr.strWLen(s1), l2 = sldStr.strWLen(s2);
        for (int i = 0; i < l1 && i < l2; i++)
        {
            int d = Character.toLowerCase(s1[i]) - Character.toLowerCase(s2[i]);
            if (d != 0)
                return d;
        }
        return l1 - l2;
    }

    /** Copies src up to its terminator into dest and ends the copy with 0. */
    public void split(char[] src, char[] dest, char[] rest)
    {
        int len = Math.min(sldStr.strWLen(src), dest.length - 1);
        System.arraycopy(src, 0, dest, 0, len);
        dest[len] = 0;
    }
}
