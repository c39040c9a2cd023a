/*
 * Extracts a zip archive into an output folder on a background thread, then reports the outcome
 * through CallBack on the main thread. Existing files are kept unless replaceAll is set, and the
 * Context argument is not stored.
 */
package com.bsj.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** 在后台解压 zip 文件，结束后回调 CallBack */
public class ZipExtractorTask extends AsyncTask<Void, Void, Boolean> {
    private final File input;
    private final File output;
    private final boolean replaceAll;
    private final CallBack callBack;

    public ZipExtractorTask(String in, String out, Context context, boolean replaceAll, CallBack callBack) {
        this.input = new File(in);
        this.output = new File(out);
        this.replaceAll = replaceAll;
        this.callBack = callBack;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try (ZipFile zip = new ZipFile(input)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names resolve under the output folder, so "a/b.txt" lands in
                // output/a/b.txt.
                File file = new File(output, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else if (replaceAll || !file.exists()) {
                    // Made here because a file entry may come before, or without, its directory
                    // entry.
                    file.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        // Copies in 8 KB chunks until read returns -1 at the entry's end.
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
            }
            return true;
        } catch (IOException e) {
            // Any I/O failure, even midway through the archive, ends the task with false and
            // leaves files already written in place.
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            callBack.onSuccess();
        } else {
            callBack.onError();
        }
    }
}
