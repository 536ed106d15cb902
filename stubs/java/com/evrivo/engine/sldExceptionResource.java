/* Stand-in for the dictionary engine (com.evrivo.engine), which the project does not hold: a small working replacement over the sample bases in stubs/base. */
package com.evrivo.engine;

public class sldExceptionResource extends sldException
{
    public sldExceptionResource(int code)
    {
        super("resource error " + code);
    }
}
