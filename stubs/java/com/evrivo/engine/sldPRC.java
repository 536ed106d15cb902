/* Stand-in for the dictionary engine (com.evrivo.engine), which the project does not hold: a small working replacement over the sample bases in stubs/base. */
package com.evrivo.engine;

public interface sldPRC
{
    void open(String dictPath, String dictID) throws sldExceptionResource;

    void getResource(sldResource res, String type, int index) throws sldExceptionResource;

    void close() throws sldExceptionResource;
}
