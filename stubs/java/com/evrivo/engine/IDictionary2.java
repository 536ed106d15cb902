/* Stand-in for the dictionary engine (com.evrivo.engine), which the project does not hold: a small working replacement over the sample bases in stubs/base. */
package com.evrivo.engine;

public interface IDictionary2 extends IDictionary
{
    boolean doFilter(char[] word);

    int getFilterState();

    void setFilterState(int state);

    void saveFilterState();

    void restoreFilterState();

    boolean hasSearchIndex();

    int strWCMP(char[] s1, char[] s2);
}
