/*
 * Small whole-file text helpers used by the cache: createText makes sure a file exists, writeText
 * truncates it and writes the string's bytes, readText returns its first line and deleteText
 * empties it. Failures are printed and reported as false or null instead of thrown, so callers
 * such as FileCacheMan check results rather than catching.
 */
package com.taldavel.ring.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;

// 单文件实用库
public class TextFileUtils {
	
	public TextFileUtils() {
		
	}
	
	public static boolean createText(String filename) {
		try {
			File file = new File(filename);
			if (!file.exists()) {
				// The result of createNewFile is ignored; true comes back whenever no IOException
				// occurs, including when the file already existed.
				file.createNewFile();
			}
			return true;
		}
		catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	// 清空文件内容
	public static void deleteText(String filename) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(filename, "rw");
		    // Truncates to zero length instead of removing the file, so the file still exists
		    // afterwards.
		    raf.setLength(0);
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	// 一般针对小文件
	// 只读取第一行，返回字符串
	public static String readText(String filename) {
		File file = new File(filename);
		String retval = null;
		try {
			FileReader       fr = new FileReader(file);
			BufferedReader  bfr = new BufferedReader(fr);
			try {
				// readLine returns null for an empty file, so to the caller an empty file looks
				// the same as a failed read.
				retval = bfr.readLine();
			}
			catch (IOException ex) {
				ex.printStackTrace();
				retval = null;
			}
			finally {
				try {
					bfr.close();
				}
				catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		catch (FileNotFoundException ex) {
			// retval for sure failed.
		}
		return retval;
	}
	
	// 写入text内容，覆盖原有内容
	public static boolean writeText(String inStr, String filename) {
		RandomAccessFile raf = null;
		boolean retval = false;
		File file = new File(filename);
		
		try {
			raf = new RandomAccessFile(file, "rw");
			try {
				// RandomAccessFile in rw mode overwrites in place, so without this truncation a
				// shorter string would leave old bytes after it.
				raf.setLength(0);
				// getBytes uses the platform default charset, the same one FileReader uses in
				// readText.
				raf.write(inStr.getBytes());
				retval = true;
			} 
            catch (IOException ex) {
                ex.printStackTrace();
                retval = false;
            }
			finally {
				try {
					raf.close();
				}
				catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
        catch (IOException ex) {
            ex.printStackTrace();
            retval = false;
        }
        return retval;
	}
}
