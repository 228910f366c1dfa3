/*
 * Local-file utilities for the PCS client: converting between a working name with a temporary
 * suffix and its final name, taking the directory or file name from a path, computing a streamed
 * MD5 hex digest, checking external-storage readiness and extracting zip archives.
 * unZipToCurrentPath checks that the archive exists, takes its containing directory through
 * getFileDirectory and passes it to unZip. unZip checks each entry with resolveEntry before
 * creating directories with mkDirs and writing files. Extraction failures are not thrown; they are
 * reported by setting message on the caller's response object.
 */
package com.baidu.pcs;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

import com.baidu.pcs.BaiduPCSActionInfo.PCSSimplefiedResponse;

public class BaiduPCSFileHelper {
	/**
	 * LOG_TAG
	 */
	private static final String TAG = "FileHelper";

	/**
	 * Suffix added by createTempPath and removed by changeToFormalPath and getFileName;
	 * changeToFormalPath repeats the same literal, so the two must change together.
	 */
	private static final String TMP_FILEEXTNAME = ".xcloudpcs";
	
	/**
	 * Each read while hashing fills at most 256 KiB.
	 */
	private static final int MAX_MD5_PIECE_BLOCK_SIZE = 1024 * 256;
	
	/**
	 *  hex digits used to convert bytes to a hex string.
	 */
	private static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
		'9', 'a', 'b', 'c', 'd', 'e', 'f' };


	private static void appendHexPair(byte bt, StringBuffer stringbuffer) {
		// Masking with 0xf0 before the shift drops sign-extended bits: for byte -1 (0xff), (bt &
		// 0xf0) >> 4 is 15, so the pair is "ff".
		char c0 = hexDigits[(bt & 0xf0) >> 4];// after byte 4 bit, get the high
		// bit.
		char c1 = hexDigits[bt & 0xf];// after byte &, get the low bit.
		stringbuffer.append(c0);
		stringbuffer.append(c1);
	}

	private static String bufferToHex(byte bytes[]) {
		return bufferToHex(bytes, 0, bytes.length);
	}

	/**
	 * Encodes n bytes starting at offset m as two lowercase hex characters each, so a 16-byte MD5
	 * digest becomes a 32-character string.
	 */
	private static String bufferToHex(byte bytes[], int m, int n) {
		StringBuffer stringbuffer = new StringBuffer(2 * n);
		int k = m + n;
		for (int l = m; l < k; l++) {
			appendHexPair(bytes[l], stringbuffer);
		}
		return stringbuffer.toString();
	}
	
	/**
	 * create temp path.
	 */
	public static String createTempPath(String fullPath) {
		return fullPath + TMP_FILEEXTNAME;
	}

	/**
	 * change temp format to formal format.
	 */
	public static String changeToFormalPath(String savePath) {
		String formatstr = ".xcloudpcs";
		if ((savePath != null) && (savePath.endsWith(formatstr))) {
			// Cuts at the last occurrence, so "a.txt.xcloudpcs" becomes "a.txt"; null and paths
			// without the suffix are returned unchanged.
			savePath = savePath.substring(0, savePath.lastIndexOf(formatstr));
		}
		return savePath;
	}

	/**
	 * get file directory.
	 */
	public static String getFileDirectory(String fullPath) {
		String directory = "";
		// Keeps the trailing slash, so "/sdcard/d/a.zip" gives "/sdcard/d/". A path with no slash
		// gives "" and a null path throws.
		int index = fullPath.lastIndexOf('/');
		if (index != -1) {
			directory = fullPath.substring(0, index + 1);
		}

		return directory;
	}

	/**
	 * get the MD5 of a file as a hex string.
	 */
	public static String getFileMD5String(String fullPath) {
		try {
			File file = new File(fullPath);
			// A missing file returns null, and so does any read or digest exception caught below.
			if (file == null || !file.exists()) {
				return null;
			}

			FileInputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[MAX_MD5_PIECE_BLOCK_SIZE];
				MessageDigest messagedigest = MessageDigest.getInstance("MD5");

				int len;
				// The digest is updated chunk by chunk, so the whole file is never held in memory
				// at once.
				while ((len = in.read(buffer)) > 0) {
					messagedigest.update(buffer, 0, len);
				}

				return bufferToHex(messagedigest.digest());
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * get the file name.
	 */
	public static String getFileName(String fullPath) {
		// When there is no '/', lastIndexOf returns -1 and the whole string is kept.
		String fileName = fullPath.substring(fullPath.lastIndexOf('/') + 1);
		if (fileName.endsWith(TMP_FILEEXTNAME)) {
			fileName = changeToFormalPath(fileName);
		}
		return fileName;
	}

	/**
	 * determine whether the sdcard is mounted
	 *
	 * @return Boolean
	 */
	public static boolean isSDCardReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	
	/**
	 * determine whether ure can load file.
	 *
	 * @param filePath : file save absolute path
	 *
	 *
	 * @return boolean.
	 */
	public static boolean loadFileSuccess(String filePath) {
		boolean result = false;
        // Only paths under the external storage root need a mounted card; any other non-empty path
        // passes without checks.
        if (filePath == null || filePath.equals("")) {
        	BaiduPCSLog.i(TAG, "filePath is null or empty");
        } else if (filePath
                .contains(Environment.getExternalStorageDirectory()
                        + File.separator) == true) {
            if (isSDCardReady() == false) {
                BaiduPCSLog.i(TAG, "sdcard is not ready");
            } else {
                result = true;
            }
        } else {
            result = true;
        }
        return result;
	}

	/**
	 * make user save files' directories.
	 */
	public static boolean mkDirs(String filePath) {
		boolean state = false;
		// Null or empty gives false, and an existing path gives true even if it is a regular file.
		if (filePath == null || filePath.equals("")) {

		} else {
			File filedir = new File(filePath);
			if (filedir.exists()) {
				state = true;
			} else {
				state = filedir.mkdirs();
			}
		}
		return state;
	}

	/**
	 * Canonicalizes dest and dest/entryName, resolving ".." and links, and throws IOException if
	 * the entry lands outside dest. That exception aborts the whole unZip through its catch. The
	 * separator appended to basePath stops "/out" from matching "/out2/x".
	 */
	private static File resolveEntry(String dest, String entryName) throws IOException {
		File base = new File(dest + File.separator).getCanonicalFile();
		File target = new File(dest + File.separator + entryName).getCanonicalFile();
		String basePath = base.getPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		if (!target.equals(base) && !target.getPath().startsWith(basePath)) {
			throw new IOException("zip entry is outside the target directory: " + entryName);
		}
		return target;
	}

	public static void unZip(String src, String dest, PCSSimplefiedResponse response) {
		try {
			// Entry names are decoded as GBK.
			ZipFile zfile = new ZipFile(src, "gbk"); // 防止中文目录，乱码
			try {
			Enumeration zList = zfile.getEntries(); // 得到 Zip文件的枚举实例
			ZipEntry ze = null;
			byte[] buf = new byte[1024];

			while (zList.hasMoreElements()) {
				ze = (ZipEntry) zList.nextElement(); // 得到一个，Zip实例
				if (ze.isDirectory()) {
					String incPath = ze.getName();
					// Called only for its check; the directory is built from the raw name with its
					// trailing slash removed.
					resolveEntry(dest, incPath);
					String descPath = dest + File.separator
							+ incPath.substring(0, incPath.length() - 1);
					mkDirs(descPath);
				} else {
					String incFile = ze.getName();
					File f = resolveEntry(dest, incFile);
					int index = incFile.lastIndexOf("/");
					// entries at the archive root have no parent directory to create
					if (index != -1) {
						String descFile = dest
								+ File.separator
								+ incFile.substring(0, index);
						mkDirs(descFile);
					}

					// Files already written before an exception stay on disk; the caller learns of
					// the failure only through response.message.
					f.createNewFile();
					InputStream in = zfile.getInputStream(ze);
					try {
						FileOutputStream out = new FileOutputStream(f);
						try {
							int realLength;
							while ((realLength = in.read(buf)) != -1) {
								out.write(buf, 0, realLength);
							}
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
				}
			}
			} finally {
				zfile.close();
			}
		} catch (Exception e) {
			BaiduPCSLog.e(TAG, "解压文件异常" + e.getMessage());
			response.message = e.getMessage();
			e.printStackTrace();
		}
	}

	public static void unZipToCurrentPath(String sourceFilePath, PCSSimplefiedResponse response) {
		File file = new File(sourceFilePath);
		// 判断源文件是否存在
		if (!file.exists() || !file.isFile()) {
			BaiduPCSLog.e(TAG, "get File info error with " + sourceFilePath);
			// Sets both the error code and the message, then returns without extracting.
			response.errorCode = 31066;
			response.message = "get File info error with " + sourceFilePath;
			return;
		}

		// 开始解压
		String dest = getFileDirectory(file.getAbsolutePath());

		// Extracts beside the archive, so "/sdcard/d/a.zip" unpacks into "/sdcard/d/".
		unZip(sourceFilePath, dest, response);

	}
}
