/* Stand-in for the dictionary engine (com.evrivo.engine), which the project does not hold: a small working replacement over the sample bases in stubs/base. */
package com.evrivo.engine;

import java.io.InputStream;

public interface IMultimediaDictionary extends IDictionary
{
    InputStream getResourceInputStream(String type, int index) throws sldExceptionResource;
}
