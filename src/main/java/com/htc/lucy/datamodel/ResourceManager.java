package com.htc.lucy.datamodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import com.htc.lucy.LucyApplication;
import com.htc.lucy.sync.data.SyncItem;
import com.htc.lucy.template.TemplateRepository;
import com.htc.lucy.util.NoteCipher;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.NoteUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceManager {

  /**
   * Read once when the class initializes, so getDataDir and getLucyNotesDataDir always build on
   * this root.
   */
  public static final String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
  public static Thread thread;
  /**
   * During class initialization the field still holds null when getFilesDirPath runs, so that
   * method queries the application context. If the external files dir is unavailable, the field
   * stays null.
   */
  private static String filesDirPath = getFilesDirPath();
  /**
   * Top-level keys map to note objects. ensureResourceObject adds a "resource" entry shaped like
   * {"resource":{"resource":{}}}, so code that walks note entries also treats this wrapper as one
   * of them.
   */
  private JSONObject document;
  /**
   * The note folder path, with no trailing separator. It is glued directly in front of saved paths
   * such as "/resource/1_2.png".
   */
  private String basePath;
  /**
   * Static and shared by every instance. Each load call overwrites it, and cleanUnusedResources
   * saves with whatever load set last.
   */
  private static NoteCipher securityUtils;
  /**
   * Extra paths that the next cleanUnusedResources must keep. reserveResources clears this after
   * one use.
   */
  private HashSet<String> reservedPaths = null;
  /**
   * When set, getExportDir returns a ".file_share" folder under this directory instead of the
   * default export folder.
   */
  public static File shareDir = null;
  
  
  
  /**
   * Only load calls this. A null json leaves document unset, so ensureResourceObject must run
   * first: it creates an empty document before initResourcePaths iterates it.
   */
  private ResourceManager(String folder_path, JSONObject json) {
    basePath = folder_path;
    // in case we cannot create a valid json doc due to file read error
    if (json != null) {
      document = json;
    }
    ensureResourceObject();
    initResourcePaths();
  }

  /**
   * Get the data folder of Lucy Notes
   * @return the the data folder of Lucy Notes
   */
  public static String getDataDir() {
    return externalStorageDir + File.separator + ".data";
  }

  public static String getFilesDirPath() {
    // Fills the cache lazily. If the context still returns no external files dir, this returns
    // null and the callers' string concatenations yield paths that start with "null".
    if (TextUtils.isEmpty(filesDirPath)) {
      File appRoot = LucyApplication.getAppContext().getExternalFilesDir(null);
      if (appRoot != null) {
        filesDirPath = appRoot.getAbsolutePath();
      }
    }
    return filesDirPath;
  }

  /**
   * Get the note data folder of Lucy Notes
   * @return the note data folder of Lucy Notes
   */
  public static String getLucyNotesDataDir() {
    return getDataDir() + File.separator + "LucyNotes";
  }

  /**
   * Get the note data folder of Lucy Notes
   * @return the note data folder of Lucy Notes
   */
  public static String getLucyNotesDir() {
    // Reads the cached field directly instead of calling getFilesDirPath, so it depends on the
    // value cached at class initialization.
    return filesDirPath + File.separator + "LucyNotes";
  }

  /**
   * Get the default notes data folder of Lucy Notes
   * @return the default notes data folder of Lucy Notes
   */
  private static String getDefaultsDir() {
    return getLucyNotesDir() + File.separator + "defaults";
  }
  
  public static String getImportNotesDir() {
    return getLucyNotesDir() + File.separator + "import_notes";
  }

  /**
   * The same ".data/LucyNotes" suffix as getLucyNotesDataDir, but relative, with no external
   * storage root.
   */
  public static String getRelativeNotesDir() {
    return ".data" + File.separator + "LucyNotes";
  }

  public static void setShareDir(File dir) {
    shareDir = dir;
  }

  public static String getExportDir() {
    // With no share directory, exports go under the notes folder; once setShareDir has been
    // called, they go to the shared location.
    if (shareDir == null)
      return getLucyNotesDir() + File.separator + "export_notes";
    else
      return shareDir.getAbsolutePath() + File.separator + ".file_share";
  }

  public static int createDefaultFolders() {
    // mkdirs creates missing parents, so each entry is created even if an earlier one failed.
    // getExportDir may point outside the files directory when a share dir is set.
    String paths[] = new String[] { getFilesDirPath(), getLucyNotesDir(), getDefaultsDir(), getExportDir(), getImportNotesDir() };
    for (String path : paths) {
      createFolder(path);
    }
    // always success
    return 0;
  }

  /**
   * Returns true when the folder already exists or mkdirs succeeds, and false only when creation
   * fails.
   */
  private static boolean createFolder(String folder_path) {
    boolean result = true;
    File note_dir = new File(folder_path);
    if (!note_dir.exists()) {
      if (!note_dir.mkdirs()) {
        Logger2.logError("ResourceManager", "Cannot create:" + note_dir.getAbsolutePath());
        result = false;
      }
    }
    return result;
  }

  public static boolean createNoteFolder(String folder_path) {
    // The note folder and its resource subfolder, created in that order so the break below stops
    // before the child.
    String paths[] = new String[] { folder_path, folder_path + File.separator + "resource" };
    boolean success = true;
    for (String path : paths) {
      success = createFolder(path);
      if (!success) {
        Logger2.logError("ResourceManager", "cannot create folder:" + path);
        break;
      }
    }
    // if not fully created, delete them all
    if (!success) {
      // Rolls back a partial creation. deleteRecursively skips missing paths, so deleting the
      // already-removed resource subfolder after its parent does nothing.
      for (String path : paths) {
        deleteFolder(path);
      }
    }
    return success;
  }

  public static int deleteFolder(String folder_path) {
    if (folder_path != null) {
      deleteRecursively(folder_path);
    }
    return 0;
  }

  /**
   * Deletes depth-first: it recurses into directories, deletes files, then removes the folder
   * itself. A failed child leaves the folder non-empty, so the final delete also fails. Failures
   * are only logged, and the method returns true in every case.
   */
  static boolean deleteRecursively(final String folder_path) {
    File target = new File(folder_path);
    if (target.exists()) {
      File children[] = target.listFiles();
      if (children != null) {
        for (File child : children) {
          if (child.isDirectory()) {
            deleteRecursively(child.getAbsolutePath());
          } else {
            if (child.delete()) {
              Logger2.logDebugForce("ResourceManager", "[deleted]" + NoteUtils.hideFullPath(child.getAbsolutePath()) + " deleted");
            } else {
              Logger2.logError("ResourceManager", "Delete " + child.getName() + " failed");
            }
          }
        }
      }
      if (target.delete()) {
        Logger2.logDebugForce("ResourceManager", "[deleted] Folder:" + NoteUtils.hideFullPath(target.getAbsolutePath()) + " deleted");
      } else {
        Logger2.logError("ResourceManager", "Cannot delete note folder:" + target.getAbsolutePath());
      }
    }
    return true;
  }

  /**
   * Returns null only for a null or empty folder_path. Any other failure (missing document,
   * unreadable or unparsable content) yields a manager with an empty document, so the folder
   * always gets a usable instance.
   */
  public static ResourceManager load(String folder_path, NoteCipher securityUtils) {
    ResourceManager manager = null;
    if (folder_path != null) {
      ResourceManager.securityUtils = securityUtils;
      File folder = new File(folder_path);
      if (folder.exists()) {
        File document = null;
        // Plaintext is checked first. A folder holding both files loads document.json, and when
        // encryption is on that file is then migrated.
        for (String candidate : new String[] { "document.json", "document_e.json" }) {
          document = new File(folder_path + File.separator + candidate);
          if (document.exists()) {
            break;
          } else {
            document = null;
          }
        }
        if (document == null) {
          Logger2.logWarn("ResourceManager", "nothing can load, maybe new create file");
          manager = new ResourceManager(folder_path, null);
        } else {
          String file_path = document.getAbsolutePath();
          String doc_content = "";
          boolean need_migrate = false;
          // Only the encrypted candidate's path goes through decryption; any other file is read as
          // text.
          if (file_path.equals(folder_path + File.separator + "document_e.json")) {
            doc_content = readEncryptedFile(file_path, securityUtils);
          } else {
            doc_content = readFileText(file_path);
            // A plaintext document read while encryption is enabled is marked for conversion to
            // document_e.json.
            if (NoteCipher.enabled) {
              need_migrate = true;
            }
          }
          // readEncryptedFile and readFileText both return "" on failure, so an empty string
          // covers a missing file, a failed decryption and an empty document alike.
          if (!"".equals(doc_content)) {
            try {
              // The migration runs before parsing, so even content that later fails to parse is
              // written encrypted. The plaintext is deleted only when the encrypted write returned
              // 0.
              if (need_migrate && securityUtils != null) {
                if (ResourceManager.writeEncryptedFile(folder_path, doc_content, "document_e.json", securityUtils) == 0
                    && document.delete()) {
                  Logger2.logDebugForce("ResourceManager", "[deleted]" + NoteUtils.hideFullPath(document.getAbsolutePath()) + " deleted");
                }
              }
              JSONObject json = new JSONObject(doc_content);
              manager = new ResourceManager(folder_path, json);
            } catch (JSONException e) {
              Logger2.logError("ResourceManager", "JSON parse error, ex:" + e.getMessage());
              Logger2.logError("ResourceManager", "renew a new mResMgr");
              manager = new ResourceManager(folder_path, null);
            }
          } else {
            manager = new ResourceManager(folder_path, null);
          }
        }
      } else {
        Logger2.logError("ResourceManager", "Load fail, " + folder_path + " doesn't exist");
        // A missing folder is created and given an empty document; only an empty path gives up and
        // returns null.
        if (!TextUtils.isEmpty(folder_path)) {
          // try to create new directory if folder path is not empty
          folder.mkdirs();
          manager = new ResourceManager(folder_path, null);
        } else {
          Logger2.logError("ResourceManager", "Load fail, no folder_path");
        }
      }
    }
    return manager;
  }

  /**
   * Decrypt file with the Secret key
   * @param secretKey the Secret key used to decrypt
   * @param rawPath path of the encrypted source file
   * @param encPath path of the decrypted output file
   * @param deleteRaw whether to delete the source file
   * @return a boolean value of decryption result
   */
  public static boolean decryptFile(Pair<String, String> secretKey, String rawPath, String encPath, boolean deleteRaw) {
    // Returns false at once without a key. After that, true needs readable input, a non-empty
    // output path and a completed write.
    if (secretKey == null) {
      Logger2.logError("ResourceManager", "decrptyFile: one shot Secret key = null");
      return false;
    }
    boolean success = false;
    byte[] data = NoteUtils.readFileBytes(rawPath);
    if (data != null) {
      try {
        byte[] decryptedBytes = NoteCipher.decryptWith(secretKey, data);
        // encPath is the decrypted output path here. An empty value skips the write, leaving
        // success false.
        if (!TextUtils.isEmpty(encPath)) {
          File decryptedFile = new File(encPath);
          File decryptedDirectory = decryptedFile.getParentFile();
          if (!decryptedDirectory.exists()) {
            // The output may land in a folder that does not exist yet, such as a freshly unzipped
            // note, so parents are created first.
            decryptedDirectory.mkdirs();
          }
          FileOutputStream decFos = new FileOutputStream(decryptedFile);
          try {
            decFos.write(decryptedBytes);
            decFos.flush();
            // The source is deleted only after the decrypted bytes have been written and flushed,
            // so a failed write keeps the original.
            if (deleteRaw) {
              new File(rawPath).delete();
              Logger2.logDebugForce("ResourceManager", "[deleted] delete raw path = " + NoteUtils.hideFullPath(rawPath));
            }
            success = true;
          } finally {
            decFos.close();
          }
        }
      } catch (Exception e) {
        // Any decryption or I/O failure lands here and the method returns false. The raw file
        // stays unless it was already deleted after a successful write.
        e.printStackTrace();
      }
    } else {
      Logger2.logError("ResourceManager", "no decrptyFile");
    }
    return success;
  }

  /**
   * Encrypt file with the Secret key
   * @param secretKey the Secret key used to encrypt
   * @param rawPath raw file path
   * @param encPath encrypted file path
   * @param deleteRaw a boolean for delete raw file
   * @return a boolean value of encryption result
   */
  public static boolean encryptFile(Pair<String, String> secretKey, String rawPath, String encPath, boolean deleteRaw) {
    if (secretKey == null) {
      Logger2.logError("ResourceManager", "encryptyFile: one shot Secret key = null");
      return false;
    }
    boolean success = false;
    byte[] data = NoteUtils.readFileBytes(rawPath);
    if (data != null) {
      try {
        byte[] encryptedBytes = NoteCipher.encryptWith(secretKey, data);
        // Unlike decryptFile, this does not create parent folders, so encPath's directory must
        // already exist.
        FileOutputStream fos = new FileOutputStream(encPath);
        try {
          fos.write(encryptedBytes);
          fos.flush();

          // Deletion waits until the encrypted bytes are flushed, so a failed write never loses
          // the plaintext.
          if (deleteRaw) {
            // delete plaintext
            new File(rawPath).delete();
            Logger2.logDebugForce("ResourceManager", "[deleted] delete raw path = " + NoteUtils.hideFullPath(rawPath));
          }
          success = true;
        } finally {
          fos.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      Logger2.logError("ResourceManager", "encrpty by key fail");
    }
    return success;
  }

  /**
   * Deletes a single file if present. Null paths are ignored and a missing file is only logged.
   */
  public static void clearPlaintext(String plaintext_path) {
    if (plaintext_path != null) {
      File ptext_doc = new File(plaintext_path);
      if (ptext_doc.exists()) {
        if (ptext_doc.delete()) {
          Logger2.logDebugForce("ResourceManager", "[deleted]" + NoteUtils.hideFullPath(ptext_doc.getAbsolutePath()) + " deleted");
        }
      } else {
        Logger2.logWarn("ResourceManager", "ptext doesn't exist , nothing to clear");
      }
    }
  }

  /**
   * Reads thumbnail.png, writes thumbnail_e.png and then always deletes the plaintext. It returns
   * false for a null cipher, a missing thumbnail or any encryption or write failure.
   */
  public static boolean encryptThumbnail(String folder_path, NoteCipher NoteCipherInstance) {
    if (NoteCipherInstance == null) {
      Logger2.logError("ResourceManager", "encrptyThumbnail: secruityUtils = null");
      return false;
    }
    boolean success = false;
    String pname = folder_path + File.separator + "thumbnail.png";
    String thumbnail_e = folder_path + File.separator + "thumbnail_e.png";
    byte[] data = NoteUtils.readFileBytes(pname);
    if (data != null) {
      try {
        byte[] encryptedBytes = NoteCipherInstance.encrypt(data);
        FileOutputStream fos2 = new FileOutputStream(thumbnail_e);
        try {
          fos2.write(encryptedBytes);
          fos2.flush();
          // delete plaintext
          new File(pname).delete();
          Logger2.logDebugForce("ResourceManager", "[deleted] delete raw thumbnail path = " + NoteUtils.hideFullPath(pname));
          success = true;
        } finally {
          fos2.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      Logger2.logError("ResourceManager", "encrptyThumbnail fail");
    }
    return success;
  }

  public static long importNoteFile(String filepath, LucyDBManager dbm) {
    // An import with no transfer key and a parent id of 0.
    return importNoteFileWithKey(filepath, dbm, null, 0);
  }
  
  /**
   * Returns 0 for a null path or a missing file. Otherwise it returns whatever
   * importNoteStreamWithKey returns.
   */
  public static long importNoteFileWithKey(String filepath, LucyDBManager dbm, Pair<String, String> securityInfo, int parent_id) {
    if (filepath != null) {
      File note_zip = new File(filepath);
      FileInputStream instream = null;
      try {
        instream = new FileInputStream(note_zip);
        // importNoteStreamWithKey also closes this stream, so the finally block closes it a second
        // time, which FileInputStream tolerates.
        return importNoteStreamWithKey(instream, dbm, securityInfo, parent_id);
      } catch (FileNotFoundException e) {
        Logger2.logError("ResourceManager", "import file doesn't exist:" + filepath);
        e.printStackTrace();
      } finally {
        if (instream != null) {
          try {
            instream.close();
          } catch (IOException e) {
            Logger2.logError("ResourceManager", "[importNote]close fileinputstream error");
            e.printStackTrace();
          }
        }
      }
    }
    return 0;
  }

  public static long importNoteStream(InputStream instream, LucyDBManager dbm) {
    return importNoteStreamWithKey(instream, dbm, null, 0);
  }

  /**
   * Returns 0 when no folder can be created or unzipping fails, a negative value from
   * insertNoteRecord when the note is rejected, or the new note id. A failure after the folder is
   * created deletes that folder.
   */
  public static long importNoteStreamWithKey(InputStream instream, LucyDBManager dbm, Pair<String, String> securityInfo, int parent_id) {

    String imported_note_path = ResourceManager.createImportNotePath();
    if (!TextUtils.isEmpty(imported_note_path)) {
      File file = new File(imported_note_path);
      try {
        ZipUtility.unzip(instream, file);

        File note_resource = new File(imported_note_path + File.separator + "resource");
        if (!note_resource.exists()) {
          // Imported archives may omit the empty resource folder, which later resource code
          // expects to exist.
          note_resource.mkdir();
          Logger2.logWarn("ResourceManager", "resource folder missing, recreate it!!");
        }
      } catch (Exception e) {
        Logger2.logError("ResourceManager", "unzip failed");
        e.printStackTrace();
        // remove the failed folder
        deleteRecursively(imported_note_path);
        return 0;
      } finally {
        if (instream != null) {
          try {
            instream.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
      // Transferred notes carry document_e_tran.json and thumbnail_e_tran.png encrypted with the
      // one-shot key. They must be decrypted to their plain names here because insertNoteRecord
      // reads document.json.
      if (securityInfo != null) {
        // decrypt the transferred document and thumbnail
        ResourceManager.decryptFile(securityInfo, imported_note_path + File.separator + "document_e_tran.json", imported_note_path + File.separator
            + "document.json", true);
        ResourceManager.decryptFile(securityInfo, imported_note_path + File.separator + "thumbnail_e_tran.png", imported_note_path + File.separator
            + "thumbnail.png", true);
      }
      // Runs after decryption so the document it parses is plaintext.
      long note_id = ResourceManager.insertNoteRecord(imported_note_path, dbm.getWritableDb(), parent_id);

      if (note_id < 0) {
        // Remove the failed note folder
        deleteRecursively(imported_note_path);
      } else {
        // notify new note is imported
        NoteNavigator.notifyNoteChanged(dbm.context, new String[] { String.valueOf(note_id) }, 0, 0);
        NoteNavigator.uploadNoteId(dbm.context, (int) note_id);
        // load the imported note so its document gets encrypted if needed
        ResourceManager.load(imported_note_path, new NoteCipher(dbm.getReadableDb()));
      }
      return note_id;

    } else {
      return 0;
    }
  }

  /**
   * Returns -2 when the document has no template or a newer template version than installed, -1
   * when document.json is missing, empty or fails before the insert, and otherwise the id from
   * insert.
   */
  private static long insertNoteRecord(String imported_note_path, SQLiteDatabase writable_db, int parent_id) {
    Cursor cursor = null;
    long note_id = -1;
    // readFileText returns "" for a missing file and creates it empty as a side effect, which
    // leads to -1 here.
    String json_str = ResourceManager.readFileText(imported_note_path + File.separator + "document.json");
    if (!json_str.equals("")) {
      try {
        JSONObject json_obj = new JSONObject(json_str);
        JSONObject properties = json_obj.getJSONObject("_export_properties");
        ContentValues values = new ContentValues();
        String template = ResourceManager.getJsonString(properties, "template");
        if (template == null) {
          Logger2.logError("ResourceManager", "The import note doesn't have template information");
          return -2;
        }
        // A non-numeric version from the repository throws NumberFormatException, which the outer
        // catch handles, leaving note_id at -1.
        Float temp_version = Float.parseFloat(TemplateRepository.getVersion(template));
        Float doc_version = 1.0f;
        try {
          // Float.parseFloat(null) throws NullPointerException, so a missing template_version
          // keeps the default of 1.0.
          doc_version = Float.parseFloat(ResourceManager.getJsonString(properties, "template_version"));
        } catch (NullPointerException e) {
          // normal when no template version in _export_prop
        }
        // Example: installed template version "2.0" and document version "2.1" gives 2.1 > 2.0, so
        // the import is refused with -2.
        if (doc_version > temp_version) {
          // file from a newer Notes can not import
          return -2;
        }
        values.put("template", template);
        values.put("title", ResourceManager.getJsonString(properties, "title"));
        // The folder name comes from createImportNotePath, e.g. "1234567890123.note". Removing
        // ".note" leaves the millisecond timestamp, which is reused as both times.
        String filename = new File(imported_note_path).getName();
        filename = filename.replace(".note", "");
        values.put("create_time", filename);
        values.put("modified_time", filename);
        values.put("parent", parent_id);
        values.put("type", 1);
        values.put("note_base_dir", imported_note_path);
        String plaintext = ResourceManager.getJsonString(properties, "plaintext");
        if (!TextUtils.isEmpty(plaintext)) {
          values.put("text_content", plaintext);
        }
        values.put("status", 1);
        String thumbnail_path = imported_note_path + File.separator + "thumbnail.png";
        // When encryption is enabled the thumbnail is encrypted (and its plaintext deleted), and
        // the stored path switches to thumbnail_e.png only if that succeeded.
        if (NoteCipher.enabled) {
          if (ResourceManager.encryptThumbnail(imported_note_path, new NoteCipher(writable_db))) {
            thumbnail_path = imported_note_path + File.separator + "thumbnail_e.png";
          }
        }
        values.put("thumbnail_path", thumbnail_path);
        // Puts the note at the end of its parent: with a current max seq_order of 4 this gives 5,
        // and ifnull makes the first child get 0+1 = 1.
        String sql = "select ifnull(max(seq_order),0)+1 from notes where parent = ?;";
        cursor = writable_db.rawQuery(sql, new String[] { String.valueOf(parent_id) });
        if (cursor.getCount() == 1) {
          // The column is looked up by the expression text itself, because the query gives it no
          // alias.
          int index = cursor.getColumnIndex("ifnull(max(seq_order),0)+1");
          cursor.moveToFirst();
          values.put("seq_order", cursor.getInt(index));
        }
        cursor.close();
        // insert returns -1 on failure, so resource rows are added only for positive ids.
        note_id = writable_db.insert("notes", "", values);
        Logger2.logInfo("ResourceManager", "[ImportNote]note id:" + note_id);
        if (note_id > 0) {
          ResourceManager.insertResources(writable_db, note_id, imported_note_path);
        }
        // The parent's note count is refreshed only for a non-zero parent id.
        if (parent_id != 0) {
          NoteNavigator.updateNoteCount(parent_id, writable_db);
        }
        // Runs even when the insert failed, and after the notes insert has already assigned
        // note_id. An exception from here on still returns the new id.
        values = new ContentValues();
        values.put("text_content", ResourceManager.getJsonString(properties, "plaintext"));
        writable_db.update("display_items", values, "id=" + note_id, null);
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (null != cursor && !cursor.isClosed()) {
          cursor.close();
        }
      }
    }
    return note_id;
  }

  public static List<Resource> insertResources(SQLiteDatabase writable_db, long note_id, String note_folder_path) {
    // Returns null for an empty path, a non-positive id or a missing folder; otherwise it returns
    // the list of inserted resources, which may be empty.
    if (TextUtils.isEmpty(note_folder_path) || note_id <= 0 || !new File(note_folder_path).exists())
      return null;
    List<Resource> resources = new ArrayList<Resource>();
    File resource = new File(note_folder_path + File.separator + "resource");
    String filename = null;
    File f_thumb_e = new File(note_folder_path + File.separator + "thumbnail_e.png");
    // The encrypted thumbnail takes priority; the plaintext one is used only when no encrypted
    // file exists.
    if (f_thumb_e.exists()) {
      filename = f_thumb_e.getAbsolutePath();
    } else {
      File f_thumb = new File(note_folder_path + File.separator + "thumbnail.png");
      if (f_thumb.exists()) {
        filename = f_thumb.getAbsolutePath();
      }
    }

    if (!TextUtils.isEmpty(filename)) {
      Resource res = new Resource(filename);
      res.setNoteId((int) note_id);
      // thumbnail is always identified with _e
      String md5 = NoteUtils.getFileMd5(note_folder_path + File.separator + "thumbnail_e.png");
      res.setHash(md5);

      // Type 1 marks the thumbnail row. Files from the resource folder below get only a status and
      // keep the Resource default type.
      res.setType(1);
      res.setStatus(1);
      // The row id is set from insert, so a failed insert leaves -1 as the resource id.
      res.setId(writable_db.insert("resources", null, res.toContentValues()));
      resources.add(res);
    }

    if (resource.exists()) {
      // Every entry in the resource folder becomes a row; subfolders are not treated differently.
      File[] files = resource.listFiles();
      if (files != null) {
        for (File file : files) {
          if (file != null) {
            Resource res = new Resource(file.getAbsolutePath());
            res.setStatus(1);
            res.setNoteId((int) note_id);
            res.setId(writable_db.insert("resources", null, res.toContentValues()));
            resources.add(res);
          }
        }
      }
    }
    return resources;
  }

  /**
   * Returns the zip's absolute path, or null when folder_path is null, the folder is missing or
   * zipping throws.
   */
  public static String exportNote(String folder_path, String zip_suffix, List<String> exclude_list) {
    String result = null;
    if (folder_path != null) {
      File dir = new File(folder_path);
      if (dir.exists()) {
        String dirname = dir.getName();// xxx.note
        try {
          String basedir = ResourceManager.getExportDir();
          String timestamp = String.valueOf(System.currentTimeMillis());

          // Example: folder "123.note", time 42 and suffix ".zip" give "123.note[42].zip" in the
          // export dir. The timestamp keeps repeated exports of one note apart.
          String zip_path = basedir + File.separator + dirname + "[" + timestamp + "]" + zip_suffix;
          File zip_file = new File(zip_path);
          ZipUtility.zipWithReplacements(dir, zip_file, exclude_list);
          result = zip_file.getAbsolutePath();
        } catch (Exception e) {
          Logger2.logError("ResourceManager", "export failed");
          e.printStackTrace();
        }
      }
    }
    return result;
  }

  /**
   * Returns null when the key is absent or getString throws; the exception is logged and not
   * passed on.
   */
  static String getJsonString(JSONObject obj, String name) {
    String value = null;
    if (obj.has(name)) {
      try {
        value = obj.getString(name);
      } catch (JSONException e) {
        Logger2.logError("ResourceManager", e.getMessage());
      }
    }
    return value;
  }

  /**
   * Synchronized so concurrent imports cannot both claim the same free name. Starting at the
   * current millisecond, it counts up until no folder matches: if 1000.note exists, it tries
   * 1001.note. It returns null when the folder cannot be created.
   */
  public static synchronized String createImportNotePath() {
    long now = System.currentTimeMillis();
    while (new File(ResourceManager.getLucyNotesDir(), now + ".note").exists()) {
      now++;
    }
    String dirname = String.valueOf(now);
    String imported_note_path = ResourceManager.getLucyNotesDir() + File.separator + dirname + ".note";
    if (!ResourceManager.createNoteFolder(imported_note_path)) {
      return null;
    }
    return imported_note_path;
  }

  /**
   * Returns the whole file as text, or "" on any failure. A missing file is created empty as a
   * side effect, so later calls find an empty document rather than no file.
   */
  private static String readFileText(String doc_path) {
    int m_length;
    String result = "";
    File doc_file = new File(doc_path);
    try {
      // Read note document
      char buf[] = new char[1024];
      BufferedReader in = new BufferedReader(new FileReader(doc_file));
      try {
        StringBuilder content = new StringBuilder();
        try {
          // read returns -1 at end of stream, so the loop ends there.
          while ((m_length = in.read(buf)) > 0) {
            content.append(buf, 0, m_length);
          }
        } finally {
          in.close();
        }
        result = content.toString();
      } catch (IOException e1) {
        Logger2.logError("ResourceManager", "Read fail, " + doc_path + " doesn't exist, ex:" + e1.getMessage());
      }
    } catch (FileNotFoundException e) {
      Logger2.logInfo("ResourceManager", doc_path + " doesn't exist, ex:" + e.getMessage());
      try {
        // Write to empty file since the file is absent
        doc_file.createNewFile();
        Logger2.logInfo("ResourceManager", "document.json created!");
      } catch (IOException e1) {
        Logger2.logError("ResourceManager", "create document.json fail,ex:" + e1.getMessage());
      }
    }
    return result;
  }

  /**
   * Returns "" for a null cipher, an empty path, an I/O error or a null decryption result.
   * Otherwise it returns the decrypted bytes decoded with the platform default charset, matching
   * getBytes in writeEncryptedFile.
   */
  public static String readEncryptedFile(String doc_path, NoteCipher NoteCipherInstance) {

    if ((NoteCipherInstance == null) || TextUtils.isEmpty(doc_path)) {
      return "";
    }

    File doc_file = new File(doc_path);
    // Read encrypted note document
    FileInputStream en_doc_input_stream = null;
    try {
      en_doc_input_stream = new FileInputStream(doc_file);
      // Sizes the buffer to the whole file and reads it in a single call.
      byte[] encrypted_bytes = new byte[(int) doc_file.length()];
      en_doc_input_stream.read(encrypted_bytes);
      en_doc_input_stream.close();
      byte[] decrypted = NoteCipherInstance.decrypt(encrypted_bytes);

      return decrypted != null ? new String(decrypted) : "";

    } catch (FileNotFoundException e) {
      Logger2.logError("ResourceManager", "file not found");
      e.printStackTrace();
    } catch (IOException e) {
      Logger2.logError("ResourceManager", "file I/O error");
      e.printStackTrace();
    } finally {
      if (en_doc_input_stream != null) {
        try {
          en_doc_input_stream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return "";

  }

  /**
   * Runs for every top-level entry, including the "resource" wrapper. A value that is not an
   * object throws JSONException and is skipped after logging.
   */
  private void initResourcePaths() {
    Iterator<String> iterator = document.keys();
    while (iterator.hasNext()) {
      String note_id = iterator.next();
      try {
        JSONObject note_json = document.getJSONObject(note_id);
        if (note_json.has("resource")) {
          JSONObject resource = note_json.getJSONObject("resource");
          toFileUris(resource);
        }
      } catch (JSONException e) {
        Logger2.logError("ResourceManager", "[addNoteFolderInformation]Cannot get json object");
      }
    }
  }

  private void toFileUris(JSONObject object) {
    Iterator<String> it = object.keys();
    while (it.hasNext()) {
      String res_key = it.next();
      try {
        String res_path = object.getString(res_key);
        if (!res_path.startsWith("file")) {
          String res_path_with_basefolder = "file://" + basePath + res_path;
          object.put(res_key, res_path_with_basefolder);
          Logger2.logDebug("ResourceManager", "res_path:" + res_path);
          Logger2.logDebug("ResourceManager", "res_path_with_basefolder:" + res_path_with_basefolder);
        }
      } catch (JSONException e) {
        Logger2.logError("ResourceManager", e.getMessage());
      }
    }
  }

  /**
   * Writes into the inner resource map that ensureResourceObject guarantees, storing the URI's
   * string form. An existing id is overwritten.
   */
  public void putResource(String resource_id, Uri resource_path) {
    try {
      document.getJSONObject("resource").getJSONObject("resource").put(resource_id, resource_path.toString());
    } catch (JSONException e) {
      Logger2.logError("ResourceManager", e.getMessage());
    }
  }

  /**
   * Also called from the constructor before initResourcePaths. It leaves any existing "resource"
   * entry untouched, whatever shape it has.
   */
  void ensureResourceObject() {
    if (document == null) {
      document = new JSONObject();
    }
    if (!document.has("resource")) {
      JSONObject resource_wrapper = new JSONObject();
      JSONObject resource = new JSONObject();
      try {
        resource_wrapper.put("resource", resource);
        document.put("resource", resource_wrapper);
      } catch (JSONException e) {
        Logger2.logError("ResourceManager", e.getMessage());
      }
    }
  }

  public void removeResource(String resource_id) {
    try {
      // remove returns null for an unknown id, which is logged but not treated as a failure.
      Object obj = document.getJSONObject("resource").getJSONObject("resource").remove(resource_id);
      if (obj == null) {
        Logger2.logError("ResourceManager", "No such resource, key:" + resource_id);
      }
    } catch (JSONException e) {
      Logger2.logError("ResourceManager", e.getMessage());
    }
  }

  /**
   * Copies an outside file into this note's resource folder under a fresh name and returns the new
   * absolute path. It returns "" when the source is missing or the copy fails.
   */
  public String importResource(String targetPath) {
    String target_path_in_resource = "";
    File target_file = new File(targetPath);
    if (!target_file.exists()) {
      Logger2.logError("ResourceManager", targetPath + " doesn't exist. Cannot copy it!");
    } else {
      String resource_abspath = null;
      // if copying the resource file fails, return empty string
      String resource_name = target_file.getName();
      // Takes the text after the last dot: "photo.JPG" gives "JPG". With no dot, lastIndexOf
      // returns -1, so the whole name is used, e.g. "README".
      String targetPathExt = resource_name.substring(resource_name.lastIndexOf('.') + 1, resource_name.length());
      // Strips anything that is not an ASCII letter or digit, so "p-ng" becomes "png".
      targetPathExt = targetPathExt.replaceAll("[^A-Za-z0-9]", "");
      resource_abspath = allocateResource(targetPathExt);
      if (copyFile(targetPath, resource_abspath) != -1) {
        target_path_in_resource = resource_abspath;
      }
    }
    return target_path_in_resource;
  }

  /**
   * Produces e.g. "<basePath>/resource/1234_57", a millisecond time plus a random 0–999 suffix,
   * without an extension.
   */
  private String generateResourcePath() {
    long now = System.currentTimeMillis();
    String timestamp = String.valueOf(now);
    Random rand = new Random();
    String suffix = String.valueOf(rand.nextInt(1000));
    return basePath + File.separator + "resource" + File.separator + timestamp + "_" + suffix;
  }

  private void createParentDirs(File resource_abspath) {
    File parent = resource_abspath.getParentFile();
    // mkdirs returns false when the folder already exists, so only newly created folders are
    // logged.
    if (parent.mkdirs()) {
      // logs folders created
      Logger2.logWarn("ResourceManager", "This missing folders created:" + parent.getAbsolutePath());
    }
  }

  /**
   * createNewFile returns false when the name is taken, so a collision or an I/O error costs one
   * of two attempts, each with a freshly generated name. The empty file it creates holds the name
   * until copyFile fills it. It returns null after both attempts fail.
   */
  public String allocateResource(String ext_name) {
    int retry = 2;
    while (retry > 0) {
      String resource_abspath = generateResourcePath() + "." + ext_name;
      File resource_file = new File(resource_abspath);
      try {
        createParentDirs(resource_file);
        if (resource_file.createNewFile()) {
          return resource_file.getAbsolutePath();
        }
        retry--;
      } catch (IOException e) {
        retry--;
        Logger2.logError("ResourceManager", e.getMessage());
        e.printStackTrace();
      }
    }
    Logger2.logError("ResourceManager", "FATAL:Cannot allocateResource!");
    return null;
  }

  /**
   * Returns 0 on success and -1 when either file cannot be opened or any read, write or close
   * fails.
   */
  private int copyFile(String src_absolute_path, String dest_absolute_path) {
    File srcFile = new File(src_absolute_path);
    File destFile = new File(dest_absolute_path);
    InputStream inputStream = null;
    OutputStream outputStream = null;
    try {
      inputStream = new FileInputStream(srcFile);
      outputStream = new FileOutputStream(destFile);
      try {
        int counter = 0;
        byte[] buffer = new byte[4096];
        while ((counter = inputStream.read(buffer)) > 0) {
          outputStream.write(buffer, 0, counter);
        }
      } finally {
        outputStream.close();
      }
      Logger2.logInfo("ResourceManager", "Copy file from:" + src_absolute_path + " to:" + dest_absolute_path);
    } catch (FileNotFoundException e) {
      Logger2.logError("ResourceManager", e.getMessage());
      return -1;
    } catch (IOException e) {
      Logger2.logError("ResourceManager", e.getMessage());
      return -1;
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (FileNotFoundException e) {
          Logger2.logError("ResourceManager", e.getMessage());
          return -1;
        } catch (IOException e) {
          Logger2.logError("ResourceManager", e.getMessage());
          return -1;
        }
      }
    }
    return 0;
  }

  /**
   * Returns null, after logging, when the id is absent or its value is not an object.
   */
  public JSONObject getNoteJson(String note_id) {
    JSONObject note = null;
    try {
      note = document.getJSONObject(note_id);
    } catch (JSONException e) {
      Logger2.logError("ResourceManager", e.getMessage());
    }
    return note;
  }

  /**
   * Replaces any existing entry for the id. It returns false only if put throws.
   */
  public boolean putNote(String note_id, JSONObject note_json) {
    boolean success = true;
    try {
      document.put(note_id, note_json);
    } catch (JSONException e) {
      Logger2.logError("ResourceManager", e.getMessage());
      success = false;
    }
    return success;
  }

  /**
   * The set is kept by reference and cleared by reserveResources after one cleanup pass.
   */
  public void setReservedPaths(HashSet<String> reservedPaths) {
    this.reservedPaths = reservedPaths;
  }

  /**
   * Starts every file in the resource folder at a reference count of 0, adds one per document
   * reference and per reserved path, deletes files still at 0 and reports them to the sync item.
   * The document is saved at the end in every case, even when the folder is empty or missing.
   */
  public void cleanUnusedResources(SyncItem sync_item, boolean isRemote) {
    // get unused resources by document.json,
    // compare document.json to delete in db and in folder
    String resource_folder = basePath + File.separator + "resource";
    // enlisting resource folder
    String[] resource_filenames = new File(resource_folder).list();
    if (resource_filenames != null) {
      int resource_num = resource_filenames.length;
      if (resource_num > 0) {
        HashMap<String, Integer> resources = new HashMap<String, Integer>(resource_num);
        // put resources into map
        for (int i = 0; i < resource_num; i++) {
          resources.put(resource_filenames[i], 0);
        }
        // Must run before counting: bare "/resource/..." paths have no URI scheme and would
        // otherwise be skipped by countResourceUsage, so their files would look unused.
        fixSavedPaths();
        Iterator<String> iterator = document.keys();
        while (iterator.hasNext()) {
          String note_id = iterator.next();
          try {
            JSONObject note_json = document.getJSONObject(note_id);
            if (note_json.has("resource")) {
              JSONObject resource_json_object = note_json.getJSONObject("resource");
              // Counting may clone outside files into the resource folder. Those new files were
              // not in the listing above, so they are not in the map and cannot be deleted in this
              // pass.
              countResourceUsage(resource_json_object, resources);
              removeBasePath(resource_json_object);
            }
          } catch (JSONException e) {
            Logger2.logError("ResourceManager", "Cannot get json object");
          }
        }
        reserveResources(resources);
        List<String> good_paths = collectUnusedResources(resource_folder, resources);
        sync_item.removeResByPath(good_paths, isRemote);
      }
    }
    saveDocument(basePath, this.document, securityUtils);
  }

  private void removeBasePath(JSONObject resource_json_object) {
    Iterator<String> it = resource_json_object.keys();
    while (it.hasNext()) {
      String res_key = it.next();
      try {
        String res_path = resource_json_object.getString(res_key);
        String res_path_remove_basefolder = res_path.replace("file://" + basePath, "");
        resource_json_object.put(res_key, res_path_remove_basefolder);
        Logger2.logDebug("ResourceManager", "res_path:" + res_path);
        Logger2.logDebug("ResourceManager", "res_path_remove_basefolder:" + res_path_remove_basefolder);
      } catch (JSONException e) {
        Logger2.logError("ResourceManager", e.getMessage());
      }
    }
  }

  // prefix saved "/resource" paths with the note folder
  private void fixSavedPaths() {
    try {
      // Only the wrapper's inner map is handled here; note entries already got URIs from
      // initResourcePaths at load time.
      JSONObject sax_resource = document.getJSONObject("resource").getJSONObject("resource");
      Iterator<String> it = sax_resource.keys();
      while (it.hasNext()) {
        String key = it.next();
        String saved_path = sax_resource.getString(key);
        if (saved_path.startsWith("/resource")) {
          String runtimeusedpath = "file://" + basePath + saved_path;
          sax_resource.put(key, runtimeusedpath);
          Logger2.logWarn("ResourceManager", "[RFP]saved_path:" + saved_path);
          Logger2.logWarn("ResourceManager", "[RFP]runtimeusedpath:" + runtimeusedpath);
        }
      }
    } catch (JSONException e) {
      Logger2.logError("ResourceManager", "FATAL, document.json may totally wrong");
      e.printStackTrace();
    }
  }

  /**
   * Only URIs with a scheme other than http or https count, and only when the file exists. Counts
   * are keyed by file name alone, so the folder part of the path does not affect the match.
   */
  private void countResourceUsage(JSONObject resource_json_object, HashMap<String, Integer> resources) {
    Iterator<String> iterator = resource_json_object.keys();
    while (iterator.hasNext()) {
      String resource_id = iterator.next();
      try {
        // ex file:///mnt/...
        Uri resource_path = Uri.parse(resource_json_object.getString(resource_id));
        String scheme = resource_path.getScheme();
        if (scheme != null && !scheme.equals("http") && !scheme.equals("https")) {
          String resource_abspath = resource_path.getPath();
          File resource_file = new File(resource_abspath);
          String resource_filename = resource_file.getName();
          if (resource_file.exists()) {
            // A file outside this note's folder is copied into the resource folder and the entry
            // is repointed at the copy.
            if (isExternalPath(resource_abspath)) {
              cloneExternalResource(resource_json_object, resource_id, resource_abspath);
            }
            if (resources.containsKey(resource_filename)) {
              resources.put(resource_filename, resources.get(resource_filename) + 1);
            }
          }
        }
      } catch (JSONException e) {
        Logger2.logError("ResourceManager", e.getMessage());
      }
    }
  }

  private void cloneExternalResource(JSONObject resource_json_object, String resource_id, String resource_abspath) {
    String new_resource_path = "file://" + importResource(resource_abspath);
    try {
      resource_json_object.put(resource_id, new_resource_path);
    } catch (JSONException e) {
      Logger2.logError("ResourceManager", "Cannot cloneExternalResouce!");
      e.printStackTrace();
    }
  }

  private boolean isExternalPath(String resource_abspath) {
    // A plain prefix test on the absolute path against basePath.
    return !resource_abspath.startsWith(basePath);
  }

  /**
   * Each reserved path whose file exists and whose name is in the map gains one reference, which
   * keeps it out of collectUnusedResources. Reservations are cleared afterward, so they apply to
   * one cleanup only.
   */
  private void reserveResources(HashMap<String, Integer> resources) {
    if (resources != null && reservedPaths != null) {
      Iterator<String> iterator = reservedPaths.iterator();
      while (iterator.hasNext()) {
        String resource_path = iterator.next();
        File res_file = new File(resource_path);
        String resource_filename = res_file.getName();
        if (res_file.exists() && resources.containsKey(resource_filename)) {
          resources.put(resource_filename, resources.get(resource_filename) + 1);
          Logger2.logInfo("ResourceManager", "reserve resource:" + resource_filename);
        }
      }
      reservedPaths = null;
    }
  }

  /**
   * Deletes each file whose count stayed at 0. It returns only the paths actually deleted, so a
   * failed delete is never reported to the sync item.
   */
  private List<String> collectUnusedResources(String resource_folder, HashMap<String, Integer> resources) {
    List<String> unused_resources = new ArrayList<String>();
    Set<Entry<String, Integer>> res_entry_set = resources.entrySet();
    for (Entry<String, Integer> res_entry : res_entry_set) {
      if (res_entry.getValue() == 0) {
        // delete it!
        String resource_filename = res_entry.getKey();
        String resourceAbsolutePath = resource_folder + File.separator + resource_filename;
        File resource_file = new File(resourceAbsolutePath);
        if (resource_file.exists()) {
          if (resource_file.delete()) {
            unused_resources.add(resourceAbsolutePath);
            Logger2.logDebugForce("ResourceManager", "[deleted] Unused rsource:" + NoteUtils.hideFullPath(resourceAbsolutePath) + " delete");
          }
        }
      }
    }
    return unused_resources;
  }

  /**
   * NoteCipher.enabled alone picks the format: document_e.json through the cipher, or plain
   * document.json. Returns 0 on success and -1 on a reported failure.
   */
  static int saveDocument(String basePath, final JSONObject document, NoteCipher NoteCipherInstance) {
    if (NoteCipher.enabled) {
      return saveEncryptedDocumentFile(basePath, document, "document_e.json", NoteCipherInstance);
    } else {
      return saveDocumentFile(basePath, document, "document.json");
    }
  }

  static int saveDocumentFile(String basePath, final JSONObject document, String filename) {
    String doc_content = document.toString();
    // A null filename falls back to document.json.
    return writeFile(filename == null ? new File(basePath + File.separator + "document.json") : new File(basePath + File.separator + filename), doc_content);
  }

  /**
   * Overwrites the file using the platform default charset. It returns 0 on success and -1 on
   * IOException.
   */
  static int writeFile(File rawFile, String doc_content) {
    int result = 0;
    try {
      BufferedWriter out = new BufferedWriter(new FileWriter(rawFile));
      try {
        out.write(doc_content);
      } finally {
        out.close();
      }
      Logger2.logInfo("ResourceManager", rawFile.getPath() + " saved");
    } catch (IOException e) {
      Logger2.logError("ResourceManager", e.getMessage());
      result = -1;
    }
    return result;
  }

  // save encrypted doc
  static int saveEncryptedDocumentFile(String basePath, final JSONObject document, String filename, NoteCipher NoteCipherInstance) {
    return writeEncryptedFile(basePath, document.toString(), filename, NoteCipherInstance);
  }

  /**
   * Returns -1 when encryption or the write fails. A null raw_text or cipher writes nothing and
   * still returns 0.
   */
  static int writeEncryptedFile(String basePath, String raw_text, String filename, NoteCipher NoteCipherInstance) {
    int result = 0;
    if (raw_text != null && NoteCipherInstance != null) {
      byte[] raw_bytes = raw_text.getBytes();
      try {
        byte[] encrypted_data = NoteCipherInstance.encrypt(raw_bytes);
        File file = filename == null ? new File(basePath + File.separator + "document.json") : new File(basePath + File.separator + filename);
        try {
          FileOutputStream output_stream = new FileOutputStream(file);
          try {
            output_stream.write(encrypted_data);
          } finally {
            output_stream.close();
          }
          Logger2.logInfo("ResourceManager", file.getPath() + " saved");
        } catch (FileNotFoundException fileNotFoundException) {
          Logger2.logError("ResourceManager", "Cannot create file, save file failed\n");
          fileNotFoundException.printStackTrace();
          result = -1;
        } catch (IOException e) {
          Logger2.logError("ResourceManager", e.getMessage());
          result = -1;
        }
      } catch (Exception e) {
        e.printStackTrace();
        result = -1;
      }
    }
    return result;
  }

  /**
   * Writes plaintext document.json next to document_e.json. It does nothing when the encrypted
   * file is missing or decrypts to an empty string.
   */
  public static void restoreEncryptedDocument(String basePath, NoteCipher NoteCipherInstance) {
    String doc_path_encyrpted = basePath + File.separator + "document_e.json";
    String doc_path = basePath + File.separator + "document.json";
    String content = readEncryptedFile(doc_path_encyrpted, NoteCipherInstance);

    if (TextUtils.isEmpty(content)) {
      Logger2.logWarn("ResourceManager", "en doc is empty");
      return;
    }
    File plaintext_document = new File(doc_path);
    writeFile(plaintext_document, content);
  }

  /**
   * Only the plaintext copy is removed; document_e.json is left alone.
   */
  public static void restoreDocument(String basePath) {
    // delete the plaintext document
    clearPlaintext(basePath + File.separator + "document.json");
  }

  /**
   * Writes thumbnail.png decrypted from thumbnail_e.png. Without an encrypted thumbnail but with a
   * plaintext one, it encrypts that instead, and encryptThumbnail then deletes the plaintext file.
   */
  public static void savePlaintextThumbnail(String folder_path, NoteCipher NoteCipherInstance) {
    if (NoteCipherInstance == null) {
      Logger2.logError("ResourceManager", "savePlaintextThumbnail: securityUtils == null");
      return;
    }
    String file_name = folder_path + File.separator + "thumbnail.png";
    // decrypt and make current note readable
    byte[] data = NoteUtils.readFileBytes(folder_path + File.separator + "thumbnail_e.png");
    if (data != null) {
      try {
        byte[] decrypted_bytes = NoteCipherInstance.decrypt(data);
        FileOutputStream fos = new FileOutputStream(file_name);
        try {
          fos.write(decrypted_bytes);
          fos.flush();
        } finally {
          fos.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      Logger2.logError("ResourceManager", "no thumbnailPathE");
      // if there is no thumbnailE but has file_name , recovered from it
      if (new File(file_name).exists()) {
        encryptThumbnail(folder_path, NoteCipherInstance);
      }
    }
  }

  public static void deletePlaintextThumbnail(String folder_path) {
    clearPlaintext(folder_path + File.separator + "thumbnail.png");
  }

  /**
   * Check if note has new added editable block(Zoe block) or not
   * @return boolean if the note contains new editable block
   */
  public boolean hasZoeBlock() {
    // Matches the marker text anywhere in the serialized "document" entry. A missing entry throws
    // JSONException, which leaves the result false.
    JSONObject documentObj;
    boolean result = false;
    if (document != null) {
      try {
        documentObj = document.getJSONObject("document");
        if (documentObj != null) {
          result = documentObj.toString().contains("ZoeBlockElement");
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  /**
   * The folder the .lucy archives of notes are written to (sharing, backup); the editor clears
   * old ones.
   */
  public static String getTempArchiveDir() {
    // Unlike getExportDir, this makes sure the folder exists before returning it.
    String dir = getExportDir();
    createFolder(dir);
    return dir;
  }

  public static String getArchiveDir() {
    return getTempArchiveDir();
  }

  /** Makes the encrypted note readable: plaintext document and thumbnail next to the encrypted ones. */
  public static void decryptResources(String folder_path, NoteCipher NoteCipherInstance) {
    // Document first, then thumbnail; both read the encrypted files and leave them in place.
    restoreEncryptedDocument(folder_path, NoteCipherInstance);
    savePlaintextThumbnail(folder_path, NoteCipherInstance);
  }

  /**
   * Writes the encrypted document and thumbnail from the plaintext ones. The plaintext stays (an
   * archive is zipped from it next); restoreDocument and deletePlaintextThumbnail remove it.
   */
  public static void encryptResources(String folder_path, NoteCipher NoteCipherInstance) {
    encryptPlaintext(folder_path, NoteCipherInstance, false);
  }

  /** Encrypts an unencrypted note folder and deletes its plaintext document and thumbnail. */
  public static void encryptFolder(String folder_path, NoteCipher NoteCipherInstance) {
    encryptPlaintext(folder_path, NoteCipherInstance, true);
  }

  /**
   * Does nothing for a null folder or cipher. The document and the thumbnail are handled
   * independently, so one can be encrypted while the other is skipped.
   */
  private static void encryptPlaintext(String folder_path, NoteCipher NoteCipherInstance, boolean deletePlaintext) {
    if (folder_path == null || NoteCipherInstance == null) {
      return;
    }
    String doc_path = folder_path + File.separator + "document.json";
    if (new File(doc_path).exists()) {
      String content = readFileText(doc_path);
      int written = 0;
      if (!TextUtils.isEmpty(content)) {
        // An empty or unreadable document is not encrypted, and written stays 0.
        written = writeEncryptedFile(folder_path, content, "document_e.json", NoteCipherInstance);
      }
      // The plaintext is removed only after a 0 result. An empty document also leaves written at
      // 0, so it is deleted without an encrypted copy.
      if (deletePlaintext && written == 0) {
        clearPlaintext(doc_path);
      }
    }
    String thumb_path = folder_path + File.separator + "thumbnail.png";
    if (new File(thumb_path).exists()) {
      // encryptThumbnail always removes the plaintext, so it is used only in the deleting mode;
      // the other branch encrypts while keeping thumbnail.png.
      if (deletePlaintext) {
        encryptThumbnail(folder_path, NoteCipherInstance);
      } else {
        byte[] data = NoteUtils.readFileBytes(thumb_path);
        if (data != null) {
          try {
            FileOutputStream fos = new FileOutputStream(folder_path + File.separator + "thumbnail_e.png");
            try {
              fos.write(NoteCipherInstance.encrypt(data));
            } finally {
              fos.close();
            }
          } catch (Exception e) {
            // The failure is only logged; the plaintext thumbnail stays and no result is returned.
            Logger2.logError("ResourceManager", "encrypt thumbnail failed");
          }
        }
      }
    }
  }

  /** True when the note holds its thumbnail encrypted and no plaintext document. */
  public static boolean isFolderEncrypted(String folder_path, NoteCipher NoteCipherInstance) {
    // Decides from the files present, not the cipher: thumbnail_e.png must exist and document.json
    // must not. document_e.json is not checked.
    return folder_path != null
        && new File(folder_path + File.separator + "thumbnail_e.png").exists()
        && !new File(folder_path + File.separator + "document.json").exists();
  }

  public static String createExportDir(Context context) {
    // Builds "<external cache dir>/.export/<current millis>", so each call gets its own folder.
    // Locale.US keeps the number formatting fixed.
    String exportDir = String.format(Locale.US, "%s/%s/%d", context.getExternalCacheDir(), ".export", System.currentTimeMillis());
    File exportDirFile = new File(exportDir);
    // The mkdirs result is ignored; the path is returned whether or not the folder was created.
    exportDirFile.mkdirs();
    return exportDirFile.getAbsolutePath();
  }
}
