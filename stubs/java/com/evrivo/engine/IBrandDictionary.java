/* Stand-in for the dictionary engine (com.evrivo.engine), which the project does not hold: a small working replacement over the sample bases in stubs/base. */
package com.evrivo.engine;

public interface IBrandDictionary extends IDictionary
{
    int getNumberOfInfo();

    CharSequence getInfoName(int index) throws sldExceptionResource;

    void getInfoText(int index) throws sldExceptionResource;
}
