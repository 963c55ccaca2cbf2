/*
 * Reads a whole stream into the public text field as UTF-8; the AssetFileDescriptor constructor
 * opens the descriptor's FileInputStream and delegates to the FileInputStream constructor.
 */
package cn.xs8.app.reader.wrap;

import android.content.res.AssetFileDescriptor;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class AssertFileReader {
	public String text;
	public AssertFileReader(AssetFileDescriptor assetFileDescriptor ) throws FileNotFoundException, IOException {
		this(assetFileDescriptor.createInputStream());
	}
	
	public AssertFileReader(FileInputStream fileInputStream) throws IOException{
		// The buffer is sized by available() and filled by one read() call before decoding.
		int available=fileInputStream.available();
		byte [] b=new byte[available];
		
		fileInputStream.read(b);
		text=new String(b, "utf-8");
	}
	
	public AssertFileReader(InputStream inputStream) throws IOException{
		int available=inputStream.available();
		byte [] b=new byte[available];
		
		 inputStream.read(b);
		text=new String(b, "utf-8");
	}
	
	
}
