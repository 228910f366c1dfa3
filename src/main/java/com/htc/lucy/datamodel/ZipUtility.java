/*
 * Writes the files under a folder into a zip archive, with entry names relative to that folder,
 * and extracts an archive into a target folder. zipWithReplacements can substitute the content of
 * a file with another file of the same name, and zipFolderExcluding can skip listed entry names.
 * Both walk the tree recursively and stream each file through an 8 KB buffer. unzip rejects any
 * entry whose canonical path falls outside the target folder before it writes anything.
 */
package com.htc.lucy.datamodel;

import com.htc.lucy.util.Logger2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtility {

    /**
     * This function zips all files under folder into target zip file.
     *
     * @param folder
     *            folder to zip
     * @param target
     *            zip file to write
     * @param replacements
     *            paths of files whose content replaces files of the same name
     */
    public static final void zipWithReplacements(final File folder, final File target, final List<String> replacements) throws IOException {
        // Closing in finally finishes the archive even when adding a file throws; the exception
        // then still reaches the caller.
        final ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(target));
        try {
            addFilesToZip(folder, folder, zipOutputStream, replacements);
        } finally {
            zipOutputStream.close();
        }
    }

    /**
     * Matches on the last path segment only, and the first matching path in the list wins. For
     * example, a list holding "/tmp/a.png" replaces every "a.png" in any sub-folder.
     */
    private static File findFileByName(final String name, final List<String> replacements) {
        for (final String path : replacements) {
            final File file = new File(path);
            if (file.getName().equals(name)) {
                return file;
            }
        }
        return null;
    }

    private static final void addFilesToZip(final File source, final File folder, final ZipOutputStream zipOutputStream, List<String> replacements) throws IOException {
        final File[] files = source.listFiles();

        // listFiles returns null when the source is not a directory or cannot be read; nothing is
        // added then.
        if (files == null) {
            return;
        }

        byte buffer[] = new byte[8192];
        int byteCount;

        for (final File file : files) {
            // recurse into sub-folders
            if (file.isDirectory()) {
                addFilesToZip(file, folder, zipOutputStream, replacements);
                continue;
            }
            final String fileName = file.getName();
            // A null list means no replacements. The entry name still comes from the original
            // file, so only the content is swapped.
            final File replacement = replacements != null ? findFileByName(fileName, replacements) : null;
            final FileInputStream inputStream = (replacement != null) ? new FileInputStream(replacement) : new FileInputStream(file);

            try {
                // The entry name is the path after the root folder and its separator. For example,
                // root "/x/n" and file "/x/n/img/a.png" give "img/a.png".
                zipOutputStream.putNextEntry(new ZipEntry(file.getPath().substring(folder.getPath().length() + 1)));
                while ((-1 != (byteCount = inputStream.read(buffer)))) {
                    zipOutputStream.write(buffer, 0, byteCount);
                }
            } finally {
                inputStream.close();
            }
        }
    }

    /**
     * This function zips all files under folder into target zip file.
     *
     * @param folder
     *            folder to zip
     * @param target
     *            zip file to write
     */
    public static final void zipFolder(final File folder, final File target) throws IOException {
        zipFolderExcluding(folder, target, null);
    }

    /**
     * This function zips all files under folder into target zip file excluding the blacklist
     *
     * @param folder
     *            folder to zip
     * @param target
     *            zip file to write
     * @param blacklist
     *            entry names to leave out
     */
    public static final void zipFolderExcluding(final File folder, final File target, final List<String> blacklist) throws IOException {
        // The target is created or truncated before any check on the folder, so a bad source still
        // leaves an empty archive.
        final ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(target));
        try {
            addFolderEntries(folder, folder, zipOutputStream, blacklist);
        } finally {
            zipOutputStream.close();
        }

    }

    private static final void addFolderEntries(final File source, final File folder, final ZipOutputStream zipOutputStream, final List<String> blacklist) throws IOException {
        // Make sure that source is a folder
        if (!source.isDirectory()) {
            Logger2.logError("ZipUtility", "You should pass a direcotry as the first argument");
            return;
        }
        final File[] files = source.listFiles();

        // Create an entry for the folder when its files can't be listed
        if (files == null) {
            try {
                final String name = source.getName();
                // When a directory cannot be listed, a directory entry is written under its own
                // name only, not its path relative to the root folder.
                zipOutputStream.putNextEntry(new ZipEntry(name + File.separator));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (files == null) {
            return;
        }

        byte buffer[] = new byte[8192];
        int byteCount;
        for (final File file : files) {
            // recurse into sub-folders
            if (file.isDirectory()) {
                addFolderEntries(file, folder, zipOutputStream, blacklist);
                continue;
            }

            final FileInputStream inputStream = new FileInputStream(file);
            try {
                // Entry names use the platform separator, and the blacklist is compared with them
                // exactly.
                String entryName = file.getPath().substring(folder.getPath().length() + 1);
                // skip blacklisted filenames
                if (blacklist != null) {
                    // The file is already open here; continue still runs the finally block, so the
                    // skipped file's stream is closed.
                    if (blacklist.contains(entryName)) {
                        continue;
                    }
                }
                zipOutputStream.putNextEntry(new ZipEntry(entryName));
                while ((-1 != (byteCount = inputStream.read(buffer)))) {
                    zipOutputStream.write(buffer, 0, byteCount);
                }
            } finally {
                inputStream.close();
            }
        }
    }

    public static final void unzip(final InputStream inputStream, final File extractedTarget) throws IOException {
        final ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        try {
        // The canonical form resolves "..", symbolic links and relative parts, so both paths
        // compared below are absolute.
        final String targetPath = extractedTarget.getCanonicalPath();
        for (ZipEntry ze; (ze = zipInputStream.getNextEntry()) != null; ) {
            final File extractedFile = new File(extractedTarget, ze.getName());

            // Die when it is a path traversal attack
            final String extractedPath = extractedFile.getCanonicalPath();
            // The separator suffix stops a sibling such as "/data/out2" from passing as being
            // under "/data/out". An entry that resolves to the target itself is allowed.
            if (!extractedPath.equals(targetPath) && !extractedPath.startsWith(targetPath + File.separator)) {
                Logger2.logError("ZipUtility", "SecurityException unzip fail");
                throw new SecurityException();
            }

            // Entries are processed in archive order, so a file entry can arrive before any
            // directory entry for its folder.
            if (ze.isDirectory()) {
                extractedFile.mkdirs();
                continue;
            }
            // Missing parent folders are created first, because FileOutputStream fails when the
            // directory does not exist.
            if (!extractedFile.getParentFile().exists()) {
                extractedFile.getParentFile().mkdirs();
            }

            // An existing file at this path is overwritten without warning.
            final BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(extractedFile));
            byte buffer[] = new byte[8192];
            int byteCount;
            try {
                while ((-1 != (byteCount = zipInputStream.read(buffer)))) {
                    outputStream.write(buffer, 0, byteCount);
                }
            } finally {
                outputStream.close();
            }
        }
        } finally {
        // A failure while closing is printed and not rethrown, so an exception from the loop above
        // is not replaced.
        if (zipInputStream != null) {
            try {
                zipInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        }
    }
}
