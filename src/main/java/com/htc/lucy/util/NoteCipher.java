/*
 * Encrypts and decrypts byte arrays with a symmetric key and a 16-byte IV, kept Base64-encoded in
 * the kv table rows whose k is "k" and "iv". storeNewKeys writes a fresh pair in one transaction.
 * An instance either reads that pair through loadKeys on every encrypt or decrypt call, or uses a
 * pair given to its constructor, while encryptWith and decryptWith take a pair directly. Cipher
 * errors in these four calls are caught and printed, leaving a null result. encryptExistingNotes
 * walks notes of type 1 and has ResourceManager encrypt each note folder with this cipher.
 */
package com.htc.lucy.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.htc.lucy.datamodel.ResourceManager;

import java.io.File;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption and Decryption of Notes.
 *
 */
public class NoteCipher {
	public static boolean enabled = true;
	public static byte[] algorithmName = new byte[] { 0x41,0x45,0x53 };
	/**
	 * doEncrypt and doDecrypt both build their Cipher from this field; their string parameter only
	 * names the algorithm of the key spec.
	 */
	public static byte[] transformName = new byte[] { 0x41,0x45,0x53,0x2f,0x43,0x42,0x43,0x2f,0x50,0x4b,0x43,0x53,0x35,0x50,0x61,0x64,0x64,0x69,0x6e,0x67 };
	/**
	 * Set only by the database constructor; it stays null when the instance is built from a key
	 * pair.
	 */
	private SQLiteDatabase database;
	/**
	 * When both key strings are non-null, loadKeys returns them and does not query any database.
	 */
	private String keyBase64 = null;
	private String ivBase64 = null;
	/**
	 * Constructs NoteCipher from a input db
	 * @param db the db for storing keys, must be non-null.
	 *
	 * */
	public NoteCipher(SQLiteDatabase db) {
		// A null db is refused here, so an instance built through this constructor always has a
		// database to read keys from.
		if (db == null) {
			Logger2.logError("SECURITY","Cannot not pass a null reference to db");
			throw new RuntimeException("Cannot not pass a null reference to db");
		}

		database = db;
	}
	/**
	 * Constructs NoteCipher from a pair of input keys (in base64 encoding).
	 * @param keyBase64 the key in base64
	 * @param ivBase64 the iv material in base64
	 * */
	public NoteCipher(String keyBase64, String ivBase64) {
		this.keyBase64 = keyBase64;
		this.ivBase64 = ivBase64;
	}
	/**
	 * Generates and stores new keys.
	 * @param db the db for storing keys
	 * @return a pair of keys stored: first for k, second for iv
	 * */
	public static Pair<String, String> storeNewKeys(SQLiteDatabase db) throws NoSuchAlgorithmException {
		// The result stays null unless both inserts succeed. Only then is the transaction marked
		// successful, so the two rows commit together; otherwise endTransaction rolls both back.
		Pair<String, String> result = null;
		SecretKey key = generateSecretKey();
		byte[] kBytes_new = key.getEncoded();
		long f = -1;//key
		long f3 = -1;//iv
		try {
			db.beginTransaction();
			String newKey = Base64.encodeToString(kBytes_new, 0);
			ContentValues valuesK = new ContentValues();
			valuesK.put("k", "k");
			valuesK.put("v", newKey);
			f = db.insert("kv", null, valuesK);
			// The IV is 16 random bytes from SecureRandom, drawn separately from the key.
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			String newIv = Base64.encodeToString(iv, 0);
			ContentValues values = new ContentValues();
			values.put("k", "iv");
			values.put("v", newIv);
			f3 = db.insert("kv", null, values);
			if (f != -1 && f3 != -1) {
				result = Pair.create(newKey, newIv);
				db.setTransactionSuccessful();
			}
		}
		catch(SQLException ex) {
			Logger2.logError("SECURITY", ex.getMessage());
		}
		finally {
			// endTransaction runs even after a failure so the transaction begun above is always
			// closed; an IllegalStateException from it is only logged.
			try {
				db.endTransaction();
			}
			catch(IllegalStateException ex) {
				Logger2.logError("SECURITY", ex.getMessage());
			}
			// f and f3 stay -1 if an exception came before their insert, so these logs also fire
			// when the failure happened earlier.
			if (f == -1 ) {
				Logger2.logError("SECURITY","k generate failed");
			}
			if (f3 == -1 ) {
				Logger2.logError("SECURITY","iv generate failed");
			}
		}
		return(result);
	}
	/**
	 * Read keys.
	 * */
	public Pair<String, String> loadKeys() {
		// Lookup order: keys given to the constructor, then one query for both rows, then a
		// separate query per key if either value came back empty.
		Pair<String, String> result;
		if ((keyBase64 != null) && (ivBase64 != null))
			result = Pair.create(keyBase64, ivBase64);
		else {
			String k = null;;
			String iv = null;
			if(database != null) {
				// Selects the rows whose k is "k" or "iv"; row order does not matter because each
				// row is matched by its own k value.
				Cursor c = database.query("kv",null,
						"k"+"=? or "+"k"+"=?",new String[]{"k","iv"},null,null,null);
				if(c != null) {
					if (c.getCount() > 0 && c.moveToFirst()) {
						do {
							int idxKey = c.getColumnIndex("k");
							int idxValue = c.getColumnIndex("v");
							String key = c.getString(idxKey);
							String value = c.getString(idxValue);
							// Rows with an empty k are skipped; any other key that is not "k" is
							// taken as the IV, and the where clause limits those to "iv".
							if(TextUtils.isEmpty(key))
							{
							}
							else
							{
								if(key.equals("k"))
								{
									k=value;
								}
								else
								{
									iv=value;
								}
							}
						} while (c.moveToNext());
					}
					c.close();
				}
			}
			else
			{
				Logger2.logError("SECURITY","[_get] db is null or k is empty");
			}
			// Fallback that re-reads each key with its own query; readKvValue gives an empty
			// string when a row is missing or the database is null.
			if (TextUtils.isEmpty(iv) || TextUtils.isEmpty(k)) {
				k = readKvValue("k", database);
				iv = readKvValue("iv", database);
				result = Pair.create(k, iv);
			}
			else
			{
				result = Pair.create(k, iv);
			}
		}
		return(result);
	}
	/**
	 * Returns v from the first row whose k equals key, or an empty string when no row matches, the
	 * key is empty or db is null. The cursor is closed whenever one was returned.
	 */
	private static String readKvValue(String key, SQLiteDatabase db)
	{
		String s = "";
		if(db != null && !TextUtils.isEmpty(key))
		{
			Cursor c = db.query("kv",null,
					"k"+"=?",new String[]{key},null,null,null);
			if(c != null)
			{
				if (c.getCount() > 0 && c.moveToFirst()) {
					int idx = c.getColumnIndex("v");
					s = c.getString(idx);
				}
				c.close();
			}
		}
		else
		{
			Logger2.logError("SECURITY","[_get] db is null or k is empty");
		}
		return s;
	}

	/**
	 * Keys are reloaded on every call, so a db-backed cipher uses whatever pair the kv table holds
	 * at that moment; an exception from the cipher step is printed and null is returned.
	 */
	public byte[] encrypt(byte[] clear) {
		byte[] result = null;
		Pair<String, String> keys = loadKeys();
		SecretKeySpec invkey = new SecretKeySpec(Base64.decode(keys.first,0), new String(algorithmName));
		try {
			result = doEncrypt(clear, invkey, Base64.decode(keys.second, 0), new String(transformName));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return(result);
	}
	/**
	 * Static form for callers that already hold a key pair, such as one returned by storeNewKeys;
	 * a null pair or null input returns null without running the cipher.
	 */
	public static byte[] encryptWith(Pair<String, String> aKeys, byte[] tt) {
		byte[] result = null;
		if((aKeys!=null)&&(tt!=null)) {
			SecretKeySpec invkey = new SecretKeySpec(Base64.decode(aKeys.first,0), new String(algorithmName));
			try {
				result = doEncrypt(tt, invkey, Base64.decode(aKeys.second, 0),  new String(transformName));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return(result);
	}
	/**
	 * Mirror of encrypt with the same freshly loaded pair; doDecrypt catches its own cipher
	 * errors, so a wrong key or corrupted input gives null.
	 */
	public byte[] decrypt(byte[] encrypted) {
		byte[] result = null;
		Pair<String, String> keys = loadKeys();
		SecretKeySpec invkey = new SecretKeySpec(Base64.decode(keys.first,0), new String(algorithmName));
		try {
			result = doDecrypt(encrypted,invkey,Base64.decode(keys.second,0), new String(transformName));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return(result);
	}
	public static byte[] decryptWith(Pair<String, String> aKeys, byte[] ee) {
		byte[] result = null;
		if((aKeys!=null)&&(ee!=null)) {
			SecretKeySpec invkey = new SecretKeySpec(Base64.decode(aKeys.first,0), new String(algorithmName));
			try {
				result = doDecrypt(ee,invkey,Base64.decode(aKeys.second,0), new String(transformName));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return(result);
	}
	/**
	 * Unlike doDecrypt, this lets the checked cipher exceptions reach the caller, which catches
	 * them.
	 */
	private static byte[] doEncrypt(byte[] clear, SecretKey key, byte[] iv, String alog)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		byte[] encrypted = null;
        IvParameterSpec ivspec = new IvParameterSpec(iv);
		SecretKeySpec skeySpec = new SecretKeySpec(key.getEncoded(), alog);
		Cipher cipher = Cipher.getInstance(new String(transformName));
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivspec);
		encrypted = cipher.doFinal(clear);
		return encrypted;
	}
	/**
	 * Each checked cipher exception is logged under SECURITY with a short label and printed, and
	 * null is returned instead of plaintext.
	 */
	private static byte[] doDecrypt(byte[] encrypted, SecretKey key, byte[] iv, String algo) {
		byte[] decrypted = null;
		IvParameterSpec ivspec = new IvParameterSpec(iv);
		SecretKeySpec skeySpec = new SecretKeySpec(key.getEncoded(), algo);
		try {
			Cipher cipher = Cipher.getInstance(new String(transformName));
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivspec);
			decrypted = cipher.doFinal(encrypted);
		} catch (NoSuchAlgorithmException nse) {
			Logger2.logError("SECURITY","wrong algo");
			nse.printStackTrace();
		} catch (NoSuchPaddingException e) {
			Logger2.logError("SECURITY","padding error");
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			Logger2.logError("SECURITY","wrong algo params");
			e.printStackTrace();
		} catch (BadPaddingException e) {
			Logger2.logError("SECURITY","bad padding");
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			Logger2.logError("SECURITY","wrong key");
			e.printStackTrace();
		}  catch (IllegalBlockSizeException e) {
			Logger2.logError("SECURITY","wrong key");
			e.printStackTrace();
		}
		return decrypted;
	}

	/**
	 * Draws a 256-bit key from the KeyGenerator for the algorithm in algorithmName, seeded by a
	 * new SecureRandom; storeNewKeys calls this for each new pair.
	 */
	private static SecretKey generateSecretKey() throws NoSuchAlgorithmException {
		SecureRandom sr = new SecureRandom();
		KeyGenerator kgen = KeyGenerator.getInstance(new String(algorithmName));
		kgen.init(256, sr);
		SecretKey skey = kgen.generateKey();
		return(skey);
	}

	/**
	 * For each notes row of type 1, encrypts its base folder with this cipher. Once
	 * ResourceManager reports the folder encrypted, thumbnail_path is pointed at thumbnail_e.png
	 * inside it. A failed update is printed and the loop continues.
	 */
	public void encryptExistingNotes(SQLiteDatabase db) {
		if(db==null){
			Logger2.logError("SECURITY","[encryptOriNote] db is null");
			return;
		}

		String column = "note_base_dir";
		String[] noteUuids = {column};
		Cursor c = db.rawQuery("select note_base_dir,id from notes" + " where type=?;", new String[]{String.valueOf(1)});

		if(c!=null){
			if (c.getCount() > 0 && c.moveToFirst()) {
				Logger2.logWarn("SECURITY", c.getCount() + " notes to en");
				do {
					int nIdxBaseDir = c.getColumnIndex(column);
					String tStrTmp = c.getString(nIdxBaseDir);
					Logger2.logInfo("SECURITY", "en folder:"+tStrTmp);
					ResourceManager.encryptFolder(tStrTmp, this);
					// The thumbnail path is changed only when this check succeeds, so a folder
					// that did not end up encrypted keeps its old path.
					if(ResourceManager.isFolderEncrypted(tStrTmp,this)){
						String strEncThum = tStrTmp+File.separator+ "thumbnail_e.png";
						String id = c.getString(c.getColumnIndex("id"));
						String[] selArgs = new String[]{strEncThum,id};
						try{
							db.execSQL("Update notes set thumbnail_path= ? where id= ?",selArgs);
						} catch (SQLException ex) {
							Logger2.logError("SECURITY","[FAILED]Update notes set thumbnail_path= ? where id= ?");
							ex.printStackTrace();
						}
					}
					// The loop ends through this last-row check rather than through the result of
					// moveToNext.
					if(c.isLast()) break;
					c.moveToNext();
				} while (true);
			}
			c.close();
		}
		Logger2.logInfo("SECURITY", "en folders done");
	}
}
