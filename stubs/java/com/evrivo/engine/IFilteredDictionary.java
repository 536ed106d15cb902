/* Stand-in for the dictionary engine (com.evrivo.engine), which the project does not hold: a small working replacement over the sample bases in stubs/base. */
package com.evrivo.engine;

public interface IFilteredDictionary extends IDictionary
{
    int getOriginalWordId(int id);
}
