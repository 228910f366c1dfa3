/*
 * File-system helpers for guarded deletion of export files, recursive removal, parent-path
 * derivation, free-space lookup and two ways of copying. copyDirectory walks a tree with 5 KB
 * buffers and prints any exception instead of throwing it. copyFile checks its paths and then
 * delegates to copyFileContents. copyFileContents replaces the destination, creates missing parent
 * folders and lets IOException propagate. Logged paths pass through NoteUtils.hideFullPath.
 */
package com.htc.lucy.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class FileUtils {

    /**
     * Deletes a file or folder whose path contains ".export".
     */
    public static boolean deleteExportFile(String filePath) {
        boolean result = false;
        // Matching is case-insensitive because the path is lower-cased with Locale.US, so
        // "Note.EXPORT" qualifies; any other path returns false without touching the disk.
        if (filePath.toLowerCase(Locale.US).contains(".export")) {
            File file = new File(filePath);
            if (file.exists()) {
                if (file.isDirectory()) {
                    // Directories are emptied first because File.delete only removes an empty
                    // directory.
                    removeRecursive(filePath);
                }
                result = file.delete();
                if (result) {
                    Log.d("FileTool", "[deleted] delete file = " + NoteUtils.hideFullPath(filePath));
                }
            }
        }
        return result;
    }

    /**
     * Recursively delete a file or directory
     */
    public static void removeRecursive(String filePath) {

        File fileOrDir = new File(filePath);
        if (fileOrDir.isDirectory()) {
            // A null listing skips the children, and the delete below then succeeds only if the
            // folder is already empty.
            String[] files = fileOrDir.list();
            if (files != null) {
                for (String child : files) {
                    // Depth-first: children go before their parent so that the parent's delete can
                    // succeed.
                    removeRecursive(new File(filePath, child).getAbsolutePath());
                }
            }
            fileOrDir.delete();
            Log.d("FileTool", "[deleted] removeFolder delete file = " + NoteUtils.hideFullPath(filePath));
        } else {
            fileOrDir.delete();
            Log.d("FileTool", "[deleted] removeFolder file delete = " + NoteUtils.hideFullPath(filePath));
        }
    }

    /**
     * Keeps every "/"-separated segment except the last, each followed by "/". For example,
     * "/a/b/c.txt" splits to ["", "a", "b", "c.txt"] and gives "/a/b/". A trailing slash drops the
     * last folder: "/a/b/" gives "/a/". A path with no slash gives "", and null gives "/".
     */
    public static String getParentPath(String path) {
    	String str = "";
    	
    	if(path==null)
    		str = "/"; 
    	else{
    		String[] arr = path.split("/");
    		
    		for(int i=0; i<arr.length-1;i++)
    			str = str+arr[i]+"/";
    	}
    	
		return str;
    }

    public static long getAvailableSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
    	// Both factors are already long, so the product cannot overflow int: 1,000,000 free blocks
    	// of 4096 bytes gives 4,096,000,000 bytes.
    	long availableSize = availableBlocks * blockSize;
    	
    	return availableSize;
    }
    
    public static void copyDirectory(String fromPath, String toPath) {
    	try{ 
    		new File(toPath).mkdirs();
    		// If fromPath is not a readable directory, list() returns null, and the length access
    		// below throws into the outer catch, which prints it.
    		String[] file = new File(fromPath).list();
    		File temp = null; 
    		FileInputStream input = null;
    		FileOutputStream output = null;
    		for (int i = 0; i < file.length; i++) { 
    			
    			// Avoids a doubled separator when fromPath already ends with one.
    			if (fromPath.endsWith(File.separator))
    			    temp = new File(fromPath + file[i]);
    			else
    			    temp = new File(fromPath + File.separator + file[i]);
    			
    			if(temp.isFile()){//is file
    				input = new FileInputStream(temp); 
    				try {
    					output = new FileOutputStream(toPath + "/" + (temp.getName()).toString());
    				} catch (IOException e) {
    					// The output stream could not be opened, so the input is closed and the
    					// exception is rethrown to the outer catch, which ends the whole copy.
    					input.close();
    					throw e;
    				}
    				byte[] buffer = new byte[1024*5];
    				int l; 
    				try {
    					while ((l = input.read(buffer)) != -1) { 
    						output.write(buffer, 0, l); 
    					} 
    					output.flush();
						output.close();
						input.close();
					} catch (IOException e) {
						// A read or write failure closes both streams and moves on to the next
						// entry, leaving a partial file behind.
						output.close();
						input.close();
					}
    			}
    			
    			if(temp.isDirectory()){//if folder
    				// The recursive call creates the destination subfolder through its own mkdirs
    				// before copying into it.
    				copyDirectory(fromPath + "/" + file[i], toPath + "/" + file[i]);
    			}
    		} 
    	}catch(Exception e){
    		e.printStackTrace();
    	} 
    }
    
    
    /**
     * If the destPath is already exists, over-write the file; otherwise will
     * create a folder by the path recursively.
     * @param srcPath
     * @param destPath
     *      can't be null.
     * @throws IOException
     */
    public static boolean copyFile(String srcPath, String destPath) throws IOException {
        // Identical paths are rejected because copyFileContents deletes an existing destination
        // first, which here would delete the source.
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(destPath) || srcPath.equals(destPath)) {
            Log.e("Lucy", "copyFile, srcPath or destPath is null");
            return false;
        }
        
        File src = new File(srcPath);
        File dest = new File(destPath);
        
        boolean result = false;
        // A missing source returns false rather than throwing.
        if (src.exists()) {
            result = copyFileContents(src, dest);
        }
        
        return result;
    }
    
    /**
     * If the file of dest is already exists, over-write the file; otherwise will
     * create a folder by the path recursively.
     * @param src
     *      source file should be not null
     * @param dest
     *      destination file; nothing is copied if it is null
     * @throws IOException
     */
    public static boolean copyFileContents(File src, File dest) throws IOException {
        boolean result = false;
        byte[] buffer = new byte[512 * 1024];
        // Returns false for a null, missing or non-regular source and for a null destination.
        if (src == null || !src.exists() || !src.isFile() || dest == null) {
            return false;
        }
        
        long start = 0;
        if (AppConfig.debugMode) {
            start = System.currentTimeMillis();
        }
        
        Log.d("Lucy", "copyFile, copy file from: " + NoteUtils.hideFullPath(src.getPath()) + ", To: " + NoteUtils.hideFullPath(dest.getPath()));
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        File parentFile = dest.getParentFile();
        // An existing destination is deleted and rewritten. Parent folders are only created when
        // the destination does not exist yet.
        if (dest.exists()) {
            dest.delete();
        } else {
            // if the folder is not exists, create the folder by path recursively
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
        }
        
        // The finally block closes both streams even when a read or write throws; the exception
        // still propagates, so true is returned only after a complete copy.
        try {
            in = new BufferedInputStream(new FileInputStream(src), 512 * 1024);
            out = new BufferedOutputStream(new FileOutputStream(dest), 512 * 1024);
            int read = 0;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            if (out != null) {
                out.close();
            }
            
            if (in != null) {
                in.close();
            }
        }
        
        if (AppConfig.traceMode) {
            long end = System.currentTimeMillis();
            long diff = end - start;
            Log.d("Lucy", "Copy file time: " + diff);
        }
        
        result = true;
        return result;
    }
}
