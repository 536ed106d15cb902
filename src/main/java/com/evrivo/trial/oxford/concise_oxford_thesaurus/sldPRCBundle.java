/*
 * Looks up resources by a four-character type and a numeric index inside one packed ".prc" file
 * read from the application's assets. open skips a 76-byte header, reads the two-byte record count
 * that follows it, and marks the stream start so that every later lookup can rewind. getResource
 * rewinds, skips the 78-byte header (76 plus the count), and scans ten-byte records of int id,
 * short index and int offset until both id and index match. A record's length is the next record's
 * offset minus its own, or the file size minus its offset for the last record. getResource throws
 * 515 unless open has succeeded.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import com.evrivo.engine.HexUtils;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldPRC;
import com.evrivo.engine.sldResource;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class sldPRCBundle implements sldPRC
{
    private String              Path;
    private DataInputStream     is;
    private InputStream         op;
    private int                 numRec;
    private int                 fileSize;
    /**
     * Set only after the header and record count were read without error.
     */
    private boolean             OpenFlag = false;
    private static final int PRC_HEADER_SIZE = 78;

    public sldPRCBundle(){
    }

    @Override
    public void open(String dictPath, String dictID)
            throws sldExceptionResource
    {
        Path = dictID + ".prc";

        try
        {
            op = Start.getStart().getAssets().open(Path);
            is = new DataInputStream(op);
            // The available() value is taken as the whole file's length. It sets the last record's
            // size and is the mark's read limit, so reset stays valid after reading up to that
            // many bytes.
            fileSize = is.available();
            is.mark(fileSize);
            if(skipAll(is, 76) == false)
                throw new sldExceptionResource(516);
            numRec = HexUtils.readShortPrc(is);
        }
        catch(SecurityException e)
        {
            e.printStackTrace();
            throw new sldExceptionResource(516);
        }
        catch(IOException e)
        {
            e.printStackTrace();
            throw new sldExceptionResource(516);
        }

        OpenFlag = true;
    }

    @Override
    public void getResource(sldResource res, String type, int Index)
            throws sldExceptionResource
    {
        if(OpenFlag == false)
            throw new sldExceptionResource(515);

        // Only the low byte of each of the first four characters counts, and type must have at
        // least four characters. "abcd" packs big-endian to 0x61626364, the form the record ids
        // are compared in.
        int b1 = ((int) type.charAt(0) & 0xff);
        int b2 = ((int) type.charAt(1) & 0xff);
        int b3 = ((int) type.charAt(2) & 0xff);
        int b4 = ((int) type.charAt(3) & 0xff);

        int ID = (b1 << 24) + (b2 << 16) + (b3 << 8) + b4;

        try
        {
            is.reset();
            if(skipAll(is, PRC_HEADER_SIZE) == false)
                throw new sldExceptionResource(516);
            // Records are scanned in file order and the first one matching both id and index wins.
            // Running past the last record falls through to the 516 at the end.
            for(int i = 0; i < numRec; i++)
            {
                int recID = (int) HexUtils.readIntPrc(is);
                int recIndex = (int) HexUtils.readShortPrc(is);
                int recShift = (int) HexUtils.readIntPrc(is);
                if(recID == ID && recIndex == Index)
                {
                    int Size;
                    // For example, offsets 1000 and 1500 give a size of 500, and a last record at
                    // 7000 in an 8000-byte file gives 1000.
                    if(i < numRec - 1)
                    {
                        // skip id and index of the next record, its shift ends this one
                        HexUtils.readIntPrc(is);
                        HexUtils.readShortPrc(is);
                        int nextShift = (int) HexUtils.readIntPrc(is);
                        Size = nextShift - recShift;
                    }
                    else
                    {
                        Size = fileSize - recShift;
                    }
                    // Offsets count from the start of the file, but the stream now sits inside the
                    // record table, so it is rewound to the mark before skipping to the data.
                    is.reset();
                    if(skipAll(is, recShift) == false)
                        throw new sldExceptionResource(516);
                    // With a null res the call only checks that the record exists and that its
                    // offset can be reached.
                    if(res != null)
                    {
                        res.size = Size;
                        // An existing buffer is kept when it is big enough, so data.length may
                        // exceed size; callers must read size.
                        if(res.data == null || res.size > res.data.length)
                            res.data = new byte[res.size];
                        if(readAll(res.data, is, Size) == false)
                            throw new sldExceptionResource(516);
                    }
                    return;
                }
            }
        }
        catch(IOException e)
        {
            // The error is printed and then reported as 516 by the throw below.
            e.printStackTrace();
        }

        throw new sldExceptionResource(516);
    }

    /**
     * Returns true only when exactly bytesToRead bytes arrived; end of stream before that returns
     * false. A request for zero bytes returns true at once.
     */
    private boolean readAll(byte[] buffer, InputStream is, int bytesToRead) throws IOException {
        int offset = 0;
        while (true) {
            // read in chunks of at most 1K
            int loaded = is.read(buffer, offset, Math.min(bytesToRead - offset, 1024));
            if ((loaded == -1) || ((offset += loaded) == bytesToRead)) {
                return offset == bytesToRead;
            }
        }
    }

    /**
     * Loops because skip may move fewer bytes than asked. A call that skips nothing counts as
     * failure and returns false.
     */
    private boolean skipAll(InputStream is, long bytesToSkip) throws IOException {
        long bytesSkipped = 0;
        do {
            long res = is.skip(bytesToSkip - bytesSkipped);
            if (res == 0) {
                return false;
            }
            bytesSkipped += res;
        } while (bytesSkipped < bytesToSkip);
        return true;
    }

    /**
     * Reverses the packing in getResource, high byte first, so 0x61626364 becomes "abcd".
     */
    public String getIndexStr(int Index)
    {
        String str = new String("");
        str += (char) (Index >> 24 & 0xFF);
        str += (char) (Index >> 16 & 0xFF);
        str += (char) (Index >> 8 & 0xFF);
        str += (char) (Index & 0xFF);
        return str;
    }

    @Override
    public void close()
            throws sldExceptionResource
    {
        // A failure to close is reported as 517.
        if(is != null)
            try
            {
                is.close();
            }
            catch(IOException e)
            {
                throw new sldExceptionResource(517);
            }
    }
}
