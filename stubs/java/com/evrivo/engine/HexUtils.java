/* Stand-in for the dictionary engine (com.evrivo.engine), which the project does not hold: a small working replacement over the sample bases in stubs/base. */
package com.evrivo.engine;

import java.io.DataInput;
import java.io.IOException;

public final class HexUtils
{
    private HexUtils()
    {
    }

    public static int readShortPrc(DataInput in) throws IOException
    {
        return in.readUnsignedShort();
    }

    public static int readIntPrc(DataInput in) throws IOException
    {
        return in.readInt();
    }
}
