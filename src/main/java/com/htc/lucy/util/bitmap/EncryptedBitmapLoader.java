/*
 * Bitmap loader for note images that reads the file bytes itself and, when NoteCipher is enabled,
 * decrypts encrypted thumbnails with a cipher built on the database session before decoding. When
 * the requested thumbnail cannot be read, it falls back between a plain thumbnail.png and an
 * encrypted thumbnail_e.png in the same directory. Decoding then follows the base class:
 * downsampling when caching is on, RGB_565, and inBitmap reuse when caching is off.
 */
package com.htc.lucy.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.NoteCipher;
import com.htc.lucy.util.NoteUtils;

public class EncryptedBitmapLoader extends BitmapLoader {

    /**
     * Database manager the cipher needs; it is null after closeSession, and from then on nothing
     * is decrypted.
     */
    private LucyDBManager session;

    public EncryptedBitmapLoader(int cacheSize, LucyDBManager dbManager) {
        super(cacheSize, 0L);
        session = dbManager;
    }

    public void closeSession() {
        if (session != null) {
            session.close();
            session = null;
        }
    }

    @Override
    protected Bitmap decodeBitmap(String path, int inWidth, int inHeight, BitmapFactory.Options options)
    {
        if (!TextUtils.isEmpty(path)) {
            byte[] raw_data = NoteUtils.readFileBytes(path);
            if(NoteCipher.enabled) {
                // Paths naming thumbnail_e.png hold encrypted data, which is decrypted only while
                // a session is open.
                if (path.lastIndexOf("thumbnail_e.png") > 0) {
                    if (session != null) {
                        if (raw_data != null) {
                            NoteCipher cipher =  new NoteCipher(session.getReadableDb());
                            raw_data = cipher.decrypt(raw_data);
                        } else {
                            // If the encrypted file cannot be read, the plain thumbnail.png in the
                            // same directory is read instead; for example,
                            // /notes/1/thumbnail_e.png becomes /notes/1/thumbnail.png. A path
                            // without a slash gives null.
                            int index = path.lastIndexOf("/");
                            if (index < 0) {
                                Logger2.logError("Lucy", "path not correct");
                                return null;
                            }
                            String plainThumbnailPath = path.substring(0, index + 1) + "thumbnail.png";
                            raw_data = NoteUtils.readFileBytes(plainThumbnailPath);
                            Logger2.logError("Lucy", "plainThumbnailPath = " + plainThumbnailPath);
                        }
                    }
                } else {
                    // A missing plain file falls back to the sibling thumbnail_e.png, which needs
                    // an open session to decrypt; without both the file and a session, null is
                    // returned.
                    if (raw_data == null) {
                        int index = path.lastIndexOf("/");
                        if (index < 0) {
                            Logger2.logError("Lucy", "path not correct");
                            return null;
                        }
                        String encryptThumbnailPath = path.substring(0, index + 1) + "thumbnail_e.png";
                        byte[] encryptThumbnailData = NoteUtils.readFileBytes(encryptThumbnailPath);
                        if (encryptThumbnailData != null && session != null) {
                            NoteCipher cipher =  new NoteCipher(session.getReadableDb());
                            raw_data = cipher.decrypt(encryptThumbnailData);
                            Logger2.logError("Lucy", "encryptThumbnailPath = " + encryptThumbnailPath);
                        } else {
                            Logger2.logError("Lucy", "error handle: raw_data  == null");
                            return null;
                        }
                    }
                }
            }
            // Any branch above that ends without bytes stops here.
            if (raw_data == null) {
                Logger2.logError("Lucy", "decodeSampledBitmapFromPath: raw_data = null");
                return null;
            }
            // Same sampling as BitmapLoader.decodeBitmap, but decoding from the byte array; unlike
            // the base class, there is no retry with default options when decoding returns null.
            if(cacheSize > 0) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(raw_data, 0, raw_data.length, options);
                options.inSampleSize = calculateInSampleSize(options, inWidth, inHeight);
            } else {
                options.inSampleSize = 1;
            }
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inMutable = true;

            try {
                Bitmap poster = BitmapFactory.decodeByteArray(raw_data, 0, raw_data.length, options);
                if (cacheSize == 0) {
                    options.inBitmap = poster;
                }
                return poster;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
            } catch (Exception e) {
                Logger2.logError("Lucy", "decodeSampledBitmapFromPath decodeByteArray fail, path = " + path + ", raw_data length = " + raw_data.length);
                e.printStackTrace();
            }
        }
        return null;
    }
}
