/*
 * Holds a file with a label and reads the file's whole contents into memory on request.
 */
package com.nornedex.infomation.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MultipartPart {
    //文件本身
    private File file;
    //文件映射（文件名）
    private String label;

    public File getFile() {
        return file;
    }

    public void setFile(File _file) {
        this.file = _file;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String _label) {
        this.label = _label;
    }

    /**
     * The file must be set first, since getName is called on it directly.
     */
    public String getFileName(){
    	return file.getName();
    }
    
    public byte[] readBytes(){
        // Returns the full contents, or null when the file cannot be opened or read; the finally
        // block closes the stream either way.
        byte[] bytes = null;
        ByteArrayOutputStream bArrayStream = new ByteArrayOutputStream();
        byte[] b=new byte[1024];
        int nRead,offset;
        FileInputStream fInStream = null;
        try {
        	fInStream = new FileInputStream(this.file);
        	// offset stays 0, so each read fills the start of the 1024-byte buffer and exactly
        	// nRead bytes of it are copied.
        	offset=0;
            while((nRead=fInStream.read(b,offset,1024)) !=-1)
                      bArrayStream.write(b, offset, nRead);
            bytes = bArrayStream.toByteArray();
        } catch (FileNotFoundException e)
        {
                      e.printStackTrace();
        } catch (IOException e)
        {
                      e.printStackTrace();
        }
        finally
        {
                  try
                  {
                              if (fInStream != null)
                                  fInStream.close();
                  } catch (IOException e)
                  {
                          e.printStackTrace();
                  }
        }
        return bytes;
    }
}
