/*
 * Extracts every entry of a zip file into a target directory, creating directories and parent
 * folders as needed and copying file bytes in 2048-byte reads. A file entry whose canonical path
 * falls outside the target root stops extraction with an IOException. The finally block closes the
 * last output stream and then the zip stream, even when an exception is thrown.
 */
package com.lorvevia.ergedd.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class ZipUtils {
    public static void unzip(String zipPath, String targetPath) throws IOException {
        int BUFFER = 2048;
        File file = new File(zipPath);
        // entries must stay inside the target directory
        String targetRoot = new File(targetPath).getCanonicalPath() + File.separator;

        ZipInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
            ZipEntry entry ;
            while ((entry = in.getNextEntry()) != null) {
                String name = entry.getName();
                if (entry.isDirectory()) {
                    // A directory entry name ends with a separator, which is dropped before
                    // mkdirs; e.g. "img/" becomes "img".
                    String fileName = name.substring(0, name.length() - 1);
                    File mkdir = new File(targetPath + File.separator + fileName);
                    mkdir.mkdirs();
                } else {
                    File toFile = new File(targetPath + File.separator + name);
                    // targetRoot ends with a separator, so a sibling such as "out2" does not pass
                    // as being inside "out".
                    if (!toFile.getCanonicalPath().startsWith(targetRoot)) {
                        throw new IOException("Entry is outside of the target dir: " + name);
                    }
                    // An existing file is not skipped; the FileOutputStream below overwrites it.
                    if (!toFile.exists()) {
                        File p = toFile.getParentFile();
                        p.mkdirs();
                        toFile.createNewFile();
                    }
                    int len;
                    out = new BufferedOutputStream(new FileOutputStream(toFile));
                    byte[] bufs = new byte[BUFFER];
                    // ZipInputStream.read returns -1 at the end of the current entry rather than
                    // the whole archive, so each file receives only its own bytes.
                    while ((len = in.read(bufs)) != -1) {
                        out.write(bufs, 0, len);
                        out.flush();
                    }
                    // Closing here lets the next entry open its own stream.
                    out.close();
                }
            }
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        }
    }

}
