/*
 * Serves resources from a ".prc" file on the file system, using the same header and ten-byte
 * record layout as the asset reader but with random access. open reads the whole record table once
 * into parallel per-record arrays of index, offset and size. It also groups consecutive records
 * that share a type id: ids holds each run's id and range holds the position of its first record.
 * getResource finds the runs for the packed type, scans only those for the index, then seeks to
 * the stored offset and reads the stored size. It throws 515 until open has succeeded.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import com.evrivo.engine.HexUtils;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldPRC;
import com.evrivo.engine.sldResource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class sldPRCFile implements sldPRC
{
    private String            Path;
    private File             fileBase;
    private RandomAccessFile       is;
    private int               numRec;
    private int               fileSize;
    /**
     * index, size and shift are parallel, one entry per record; ids and range are parallel, one
     * entry per run of equal ids.
     */
    private int []             index;
    private int []              size;
    private int []             shift;
    private int []               ids;
    private int []             range;
    private boolean           OpenFlag = false;
    /**
     * File pointer saved before the header is read, which is the file start; reset seeks back to
     * it.
     */
    private long                  mark;
    private static final int PRC_HEADER_SIZE = 78;

    public sldPRCFile(){
    }
    
    @Override
    public void open(String dictPath, String dictID)
            throws sldExceptionResource
    {
        // A slash is added only when dictPath lacks one, so "dir" and "dir/" both give "dir/" +
        // dictID + ".prc".
        Path = ((!dictPath.endsWith("/")) ? (dictPath + "/") : dictPath) + dictID + ".prc"; 
        fileBase =  new File(Path);
        try
        {
            is = new RandomAccessFile(fileBase, "r");


            // The length is cast to int and serves as the end of the last record.
            fileSize = (int)is.length();
            mark();
            if(skipAll(76) == false)
                throw new sldExceptionResource(516);
            numRec  = (int) HexUtils.readShortPrc(is);
            index   = new int[numRec];
            shift   = new int[numRec];
            size    = new int[numRec];

            ArrayList<Integer> idCollector = new ArrayList<Integer>(10);
            ArrayList<Integer> rangeCollector = new ArrayList<Integer>(10);
            int oldId = -1;
            for(int i = 0; i < numRec; i++)
            {
                int id = (int) HexUtils.readIntPrc(is);
                // A new run starts at the first record and at each change of id. For example, ids
                // A, A, B, B, B give ids [A, B] and range [0, 2], and B's run ends at numRec, 5.
                if (i == 0 || id != oldId){
                    idCollector.add(new Integer(id));
                    oldId = id;
                    rangeCollector.add(new Integer(i));
                }    
                index[i] = (int) HexUtils.readShortPrc(is);
                shift[i] = (int) HexUtils.readIntPrc(is);
                // A record's size is known only once the next offset is read, so size[i-1] is
                // filled one step late.
                if(i > 0) size[i-1] = shift[i] - shift[i-1];
            }
            // For example, a last offset of 7000 in an 8000-byte file gives 1000.
            size[numRec-1] = fileSize - shift[numRec-1];

            ids = new int[idCollector.size()];
            range = new int[idCollector.size()];
            for (int i = 0; i < ids.length; ++i)
            {
                ids[i] = idCollector.get(i).intValue();
                range[i] = rangeCollector.get(i).intValue();
            }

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

    private void mark() throws IOException {
         mark = is.getFilePointer();
    }

    @Override
    public void getResource(sldResource res, String type, int Index)
            throws sldExceptionResource
    {
        if(OpenFlag == false)
            throw new sldExceptionResource(515);
        
        int b1 = ((int) type.charAt(0) & 0xff);
        int b2 = ((int) type.charAt(1) & 0xff);
        int b3 = ((int) type.charAt(2) & 0xff);
        int b4 = ((int) type.charAt(3) & 0xff);

        int ID = (b1 << 24) + (b2 << 16) + (b3 << 8) + b4; 
        
        try
        {
            // Every run whose id matches is scanned, so an id split into non-adjacent runs is
            // still searched in both. The first index match wins.
            for (int idIdx = 0; idIdx < ids.length; ++idIdx){
                if (ids[idIdx] == ID){
                    int begin = range[idIdx];
                    int end;
                    // A run ends where the next run begins, or at numRec for the last run.
                    if (idIdx < ids.length - 1){
                        end = range[idIdx + 1];
                    }else{
                        end = numRec;
                    }

                    for (int i = begin; i < end; ++i)
                    {
                        if (index[i] == Index){
                            // Offsets count from the file start, so the pointer returns to the
                            // mark before the relative seek.
                            reset();
                            if (skipAll(shift[i]) == false)
                                throw new sldExceptionResource(516);
                            if (res != null){
                                res.size = size[i];
                                if (res.data == null || res.size > res.data.length){
                                    res.data = new byte[res.size];
                                }
                                // readFully throws EOFException, an IOException, if the file ends
                                // first. It is caught below and reported as 516.
                                if (readAll(res.data, size[i]) == false)
                                    throw new sldExceptionResource(516);
                            }
                            return;
                        }
                    }
                }
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        
        throw new sldExceptionResource(516);
    }

    private void reset() throws IOException{
        is.seek(mark);
    }

    private boolean readAll(byte[] buffer, int bytesToRead) throws IOException {
        is.readFully(buffer, 0, bytesToRead);
        return true;
    }

    /**
     * Seeks relative to the current position and always returns true. RandomAccessFile allows
     * seeking past the end, so an offset that is too large shows up only when readAll fails.
     */
    private boolean skipAll(long bytesToSkip) throws IOException {
        is.seek(is.getFilePointer() + bytesToSkip);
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
        try
        {
            if(is != null)
                is.close();
        }
        catch(IOException e)
        {
            throw new sldExceptionResource(517);
        }
    }
}
