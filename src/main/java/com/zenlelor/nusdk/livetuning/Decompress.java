/*
 * Extracts a zip archive into an output directory, which the constructor normalizes and creates.
 * unzip reads through ZipFile and reports each written chunk to the optional listener set by
 * setListener, while unzip2 streams through ZipInputStream and never reports progress.
 * getUncompressedTotalSize sums the declared entry sizes, so a caller can compare it against
 * progress callbacks. Both extract methods route every entry name through entryFile, which rejects
 * paths that resolve outside the output directory. On any IOException they print the trace and
 * return false, and files written before the failure stay on disk.
 */
package com.zenlelor.nusdk.livetuning;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * A helper class to unzip the zipped data
 */
class Decompress {
    private String strZipFilePath;
    private String strOutputDirPath;
    private DecompressListener listener;

    /**
     * Constructor which will be useful to decompress the data.
     * @param strZipFilePath specifies the absolute path of a zipped file to be decompressed.
     * @param strOutputDirPath specifies the absolute path of an output directory, where the decompressed will be stored.
     *                         The output directory is created if it doesn't exist.
     */
    public Decompress(String strZipFilePath, String strOutputDirPath) {
        this.strZipFilePath = strZipFilePath;
        // Paths are later built by string concatenation, so without the slash "/data/out" plus
        // "a.txt" would become "/data/outa.txt".
        if (!(strOutputDirPath.endsWith("/"))) {
            strOutputDirPath = strOutputDirPath + "/";
        }
        this.strOutputDirPath = strOutputDirPath;
        // An empty name makes dirChecker resolve to the output directory itself, creating it
        // before any entry is written.
        dirChecker("");
    }

    public boolean unzip2(){
        try
        {
            FileInputStream fis = new FileInputStream(strZipFilePath);
            ZipInputStream zis = new ZipInputStream(fis);
            ZipEntry entry = null;
            // Each getNextEntry call positions the stream at that entry's data, so the read loop
            // below hits -1 at the end of the current entry, not the archive.
            while ( (entry = zis.getNextEntry() ) != null) {
                String entryName = entry.getName();
                // An escaping entry name throws here, which aborts the whole extraction and
                // returns false.
                File theFile = entryFile(entryName);
                if (entry.isDirectory()) {
                    theFile.mkdirs();
                } else {
                    byte[] buffer = new byte[1024];
                    int len;
                    // Entries are written in archive order, so parent directories are created here
                    // for a file listed before its directory entry.
                    theFile.getParentFile().mkdirs();
                    FileOutputStream fout = new FileOutputStream(theFile);
                    BufferedOutputStream bos = new BufferedOutputStream(fout, 1024);
                    while ( (len = zis.read(buffer, 0, 1024) ) != -1) {
                        bos.write(buffer, 0, len);
                    }
                    bos.flush();
                    bos.close();
                }
            }
            zis.close();
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean unzip() {
        // The try-with-resources closes the ZipFile even when an entry fails.
        try (ZipFile zipfile = new ZipFile(strZipFilePath)) {
            for (Enumeration<? extends ZipEntry> e = zipfile.entries(); e.hasMoreElements();) {
                ZipEntry entry = (ZipEntry) e.nextElement();
                File entryTarget = entryFile(entry.getName());
                if (entry.isDirectory()) {
                    dirChecker(entry.getName());
                } else {
                    BufferedInputStream bis = new BufferedInputStream(zipfile.getInputStream(entry));
                    byte[] buffer = new byte[8192];
                    int len;
                    // Parent directories are created because an archive may list a file before its
                    // directory entry, or have no directory entries at all.
                    entryTarget.getParentFile().mkdirs();
                    FileOutputStream fos = new FileOutputStream(entryTarget);
                    BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length);
                    while ((len = bis.read(buffer, 0, buffer.length)) != -1) {
                        bos.write(buffer, 0, len);
                        // The listener receives the buffer, the byte count of this chunk and the
                        // entry's declared size, which ZipEntry reports as -1 when unknown.
                        if( listener != null ) {
                            // Updates an upper level about the decompress progress
                            listener.onProgressChanged(buffer, len, entry.getSize());
                        }
                        // Flushing per chunk hands the reported bytes to the file stream before
                        // the next read.
                        bos.flush();
                    }

                    bos.flush();
                    bos.close();
                    fos.close();
                    bis.close();
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return false;
        } 
        return true;
    }
    /**
     * Returns the size of the specified compressed file content, in bytes, once decompressed. 
     * 
     * @return long, by default it is 0.
     */
    public long getUncompressedTotalSize() {
        long totalUncompressedSize = 0;
        try (ZipFile compressedFile = new ZipFile(strZipFilePath)) {
            for (Enumeration<? extends ZipEntry> zipFileEntries = compressedFile.entries(); zipFileEntries .hasMoreElements();) {
                ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
                // Directories add nothing, and an entry whose size is unknown reports -1, lowering
                // the total.
                totalUncompressedSize += entry.isDirectory() ? 0 : entry.getSize();
            }
        } catch (IOException e) {
            // After a failure, the sum of the entries counted so far is returned, which is 0 if
            // the archive cannot be opened.
            e.printStackTrace();
        }
        return totalUncompressedSize;
    }
    /**
     * Canonical paths resolve ".." and symbolic links: with output "/data/out/", the entry "../x"
     * resolves to "/data/x" and is rejected. Appending the separator keeps "/data/outside" from
     * passing as a prefix match.
     */
    private File entryFile(String entryName) throws IOException {
        File target = new File(strOutputDirPath + entryName);
        String basePath = new File(strOutputDirPath).getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry is outside of the output directory: " + entryName);
        }
        return target;
    }
    private void dirChecker(String dir) {
        File dirObj = new File(strOutputDirPath + dir);
        if (!dirObj.isDirectory()) {
            dirObj.mkdirs();
        }
    }
    /**
     * Passing null disables progress reporting.
     */
    public void setListener( DecompressListener listener ) {
        this.listener = listener;
    }
}
