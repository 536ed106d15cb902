/* Stand-in for the dictionary engine (com.evrivo.engine), which the project does not hold: a small working replacement over the sample bases in stubs/base. */
package com.evrivo.engine;

/** Headwords matching a mask: * any run, ? one character, | alternatives; case-insensitive, in list order. */
public class RegexFilter extends FuzzyFilter
{
    public RegexFilter(IDictionary original, char[] pattern) throws sldExceptionResource, sldExceptionInternal
    {
        super(original, pattern, 0);
    }
}
