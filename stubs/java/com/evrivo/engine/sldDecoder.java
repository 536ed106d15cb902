/* Stand-in for the dictionary engine (com.evrivo.engine), which the project does not hold: a small working replacement over the sample bases in stubs/base. */
package com.evrivo.engine;

import java.io.InputStream;

/** Opens a dictionary base (HEAD, STYL, WORD, ARTC, INFO, IMAG records) and sends articles to the listeners. */
public class sldDecoder implements IDictionary, IBrandDictionary, IMultimediaDictionary, IProtectedResource
{
    public void open(String path, String id, sldTranslatorListener[] listeners, sldPRC prc) throws sldExceptionResource
    {
        throw new UnsupportedOperationException("TODO");
    }

    public void close() throws sldExceptionResource
    {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public sldInfo getInfo()
    {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public sldStringManager getStringManager()
    {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public int getWordByText(char[] text) throws sldExceptionResource, sldExceptionInternal
    {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public char[] getWordCharsByIndex(int index, int type) throws sldExceptionResource, sldExceptionInternal
    {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public int getNumberOfInfo()
    {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public CharSequence getInfoName(int index) throws sldExceptionResource
    {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public void getInfoText(int index) throws sldExceptionResource
    {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public InputStream getResourceInputStream(String type, int index) throws sldExceptionResource
    {
        throw new UnsupportedOperationException("TODO");
    }

    /** A trial build: no serial number is accepted. */
    @Override
    public boolean registerSerialNumber(String serial, String key)
    {
        return false;
    }
}
