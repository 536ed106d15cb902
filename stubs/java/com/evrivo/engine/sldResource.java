/* Stand-in for the dictionary engine (com.evrivo.engine), which the project does not hold: a small working replacement over the sample bases in stubs/base. */
package com.evrivo.engine;

import java.nio.charset.StandardCharsets;

public class sldResource
{
    public byte[] data;
    public int size;

    /** A record of a base read as UTF-8 text. */
    public static String text(sldPRC prc, String type, int index) throws sldExceptionResource
    {
        sldResource res = new sldResource();
        prc.getResource(res, type, index);
        return new String(res.data, 0, res.size, StandardCharsets.UTF_8);
    }
}
