/*
 * Serves each resource as its own asset file, named from the dictionary id, the four-character
 * type and the index. open only stores the folder prefix and sets the flag, and close does
 * nothing. All asset access happens in getResource, which opens, reads and closes one file per
 * call.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldPRC;
import com.evrivo.engine.sldResource;

import java.io.IOException;
import java.io.InputStream;

public class sldPRCJar implements sldPRC
{
    private boolean OpenFlag = false;
    private String Path;
    public sldPRCJar(){
    }
    
    @Override
    public void open(String dictPath, String dictID)
            throws sldExceptionResource
    {
        Path = dictID + "/";
        OpenFlag = true;
    }

    @Override
    public void getResource(sldResource res, String type, int index)
            throws sldExceptionResource
    {
        if(OpenFlag == false)
            throw new sldExceptionResource(515);

        // file name is the type followed by the index as four hex digits
        String fileName = Path + type;
        // Emits four uppercase hex digits, high nibble first (shifts 12, 8, 4, 0), so only the low
        // 16 bits of index count. With prefix "X/", type "abcd" and index 26, the name is
        // "X/abcd001A.BIN".
        int cnt = 16;
        do
        {
            cnt -= 4;
            int nibble = (index >> cnt) & 0xF;
            char ch = (nibble < 10) ? (char)(nibble + '0') : (char)(nibble + 'A' - 10);
            fileName += ch;
        } while(cnt != 0);
        fileName += ".BIN";

        InputStream read = null;
        try
        {
            read = Start.getStart().getAssets().open(fileName);
            if(read == null)
            {
                if(res != null) res.size = 0;
                throw new sldExceptionResource(516);
            }
            if(res != null)
            {
                // The size comes from available(), and an existing buffer is kept when it is big
                // enough.
                if(res.data == null || read.available() > res.data.length)
                    res.data = new byte[read.available()];
                res.size = read.available();
                // Reads until the size is in; a stream that ends short is reported as 514.
                int tmp_size = 0, n;
                while(tmp_size < res.size && (n = read.read(res.data, tmp_size, res.size - tmp_size)) > 0)
                    tmp_size += n;
                if(tmp_size != res.size)
                    throw new sldExceptionResource(514);
            }
        } catch(IOException e) {
            // Any I/O error becomes 514. The finally block closes the stream on every path.
            throw new sldExceptionResource(514);
        }finally{
            if (read != null){
                try
                {
                    read.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void close()
            throws sldExceptionResource
    {
    }
}
