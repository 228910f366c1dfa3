/*
 * Static sync helpers. They copy streams to strings or files, build MD5 hex digests, and store or
 * check files through ResourceManager with keys loaded from the database. They also check Android
 * sync framework state for the Lucy and HTC accounts under authority com.htc.lucy.
 */
package com.htc.lucy.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.htc.lucy.account.LucyAccounts;
import com.htc.lucy.datamodel.ResourceManager;
import com.htc.lucy.util.NoteCipher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Scanner;

public class SyncUtil {
	
  /*
   * Utilities to access file  ===================start===============
   */
  
  public static String readToString(InputStream in) {
    // The \\A delimiter matches only at input start, so the whole stream is one token and an empty
    // stream gives an empty string. Closing the Scanner also closes the stream.
    Scanner s = new Scanner(in).useDelimiter("\\A");
    String str =  s.hasNext() ? s.next() : "";
    s.close();
    return str;    
  }
  
  private static final int BUFFER_SIZE = 4096;
  /**
   * Overwrites any existing file and creates missing parent folders. Both streams are closed even
   * when a read or write fails, the output first.
   */
  public static void copyToFile(InputStream input, String path)
      throws IOException {
    File outFile = new File(path);
    try {
      File parentDir = outFile.getParentFile();
      if (!parentDir.exists()) {
        parentDir.mkdirs();
      }
      OutputStream output = new FileOutputStream(outFile, false);
      try {
        byte[] buffer = new byte[BUFFER_SIZE];
        int bytesRead = 0;
        while ((bytesRead = input.read(buffer)) > 0) {
          output.write(buffer, 0, bytesRead);
        }
      } finally {
        output.close();
      }
    } finally {
      input.close();
    }
  }
  
  /**
   * Each byte becomes two lowercase hex digits. 0x0A gives "0a" through the padding zero, and -1
   * masks to 255, giving "ff". A 16-byte MD5 digest gives 32 characters.
   */
  private static final String TO_HEX(byte[] source) {
    StringBuffer hex = new StringBuffer(64);
    for (byte value : source) {
        int unsignedValue;
        if ((unsignedValue = (value & 0xFF)) < 0x10)
            hex.append('0');
        hex.append(Integer.toHexString(unsignedValue));
    }
    return new String(hex);
  }

  public static String md5Hex(byte[] bytes) throws NoSuchAlgorithmException {
    // Null input returns null without creating a digest.
    if (bytes != null) {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      byte[] m = digest.digest(bytes);
      return TO_HEX(m);
    }
    return null;
  }
  
  public static boolean hasDatabaseEntry(String subFolder, String fileName, SQLiteDatabase db) {
    NoteCipher cipher = new NoteCipher(db);
    // Both file helpers load the key pair from the database with NoteCipher before handing it to
    // ResourceManager.
    Pair<String, String> sessionKey = cipher.loadKeys();
    return ResourceManager.encryptFile(sessionKey, subFolder, fileName, true);
  }
  
  /**
   * Static synchronized, so calls are serialized on the SyncUtil class. A null database returns
   * the name unchanged; otherwise the result is the name on success and null on failure.
   */
  public static synchronized String saveDatabaseEntry(String subFolder, String fileName, SQLiteDatabase db, boolean forceDeltele) {
    if(db != null) {
      NoteCipher cipher = new NoteCipher(db);
      Pair<String, String> sessionKey = cipher.loadKeys();
      boolean sucess = ResourceManager.decryptFile(sessionKey, subFolder, fileName, forceDeltele);
      return sucess?fileName:null;
    } else {
      return fileName;
    }
 }
  /*
   * Utilities to access file  ===================end===============
   */
  
  public static boolean isSyncActive(Context context) {
    final Account account = LucyAccounts.getLucyAccount(context);
    if (account != null) {
      // A pending sync counts too, so a queued but unstarted sync returns true; no Lucy account
      // gives false.
      return ContentResolver.isSyncActive(account, "com.htc.lucy") ||
            ContentResolver.isSyncPending(account, "com.htc.lucy");
    } else {
        return false;
    }
  }
  
  public static boolean isOtherAccountSyncing(Context context) {
        
    final Account account = LucyAccounts.getHtcAccount(context);
    if (account != null) {
      return ContentResolver.isSyncActive(account, "com.htc.lucy") ||
            ContentResolver.isSyncPending(account, "com.htc.lucy");
    } else {
        return false;
    }
  }
  
  public static boolean isSyncDisabled(Context context, Account account) {
    // A null account gives false, and a com.htc.cs account with no Lucy account gives true. Every
    // other case returns whether both master auto-sync and the Lucy account's auto-sync for
    // com.htc.lucy are on.
    boolean disable = true;
    if (account != null) {
      final Account lucyAccount = LucyAccounts.getLucyAccount(context);
      if (!account.type.equals("com.htc.cs") || lucyAccount != null) {
        disable = ContentResolver.getMasterSyncAutomatically() && ContentResolver.getSyncAutomatically(lucyAccount, "com.htc.lucy");
      }
    } else {
      disable = false;
    }
    return disable;
  }
  
}
