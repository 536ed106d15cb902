/* Stand-in for the dictionary engine (com.evrivo.engine), which the project does not hold: a small working replacement over the sample bases in stubs/base. */
package com.evrivo.engine;

/** The bundle of a dictionary package; this one has none, and takes no serial number. */
public class sldBundle implements IProtectedResource
{
    private sldPRC prc;

    /** Only opens the container: this build reads nothing from a bundle. */
    public void open(String path, String id, sldTranslatorListener[] listeners, sldPRC prc) throws sldExceptionResource
    {
        prc.open(path, id);
        this.prc = prc;
    }

    public void close() throws sldExceptionResource
    {
        if (prc != null)
            prc.close();
    }

    @Override
    public boolean registerSerialNumber(String serial, String key)
    {
        return false;
    }
}
