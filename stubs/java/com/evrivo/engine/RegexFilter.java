/* Stand-in for the dictionary engine (com.evrivo.engine), which the project does not hold: a small working replacement over the sample bases in stubs/base. */
package com.evrivo.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** Headwords matching a mask: * any run, ? one character, | alternatives; case-insensitive, whole word, in list order. */
public class RegexFilter extends FuzzyFilter
{
    public RegexFilter(IDictionary original, char[] pattern) throws sldExceptionResource, sldExceptionInternal
    {
        super(original);
        StringBuilder regex = new StringBuilder();
        for (char c : lower(pattern).toCharArray())
            regex.append(c == '*' ? ".*" : c == '?' ? "." : c == '|' ? "|" : Pattern.quote(String.valueOf(c)));
        Pattern mask = Pattern.compile(regex.toString());
        List<Integer> found = new ArrayList<Integer>();
        for (int i = 0; i < words.length; i++)
            if (mask.matcher(words[i]).matches())
                found.add(i);
        setMatches(found);
    }
}
