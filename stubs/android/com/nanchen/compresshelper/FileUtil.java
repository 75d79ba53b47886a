/*
 * Working replacement for the CompressHelper library's FileUtil (not served here), written from
 * this app's calls: getTempFile copies the bytes behind a Uri into a file in the cache dir.
 */
package com.nanchen.compresshelper;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    public static File getTempFile(Context context, Uri uri) throws IOException {
        if (uri == null) {
            throw new FileNotFoundException("no Uri to copy");
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("cannot open " + uri);
        }
        String name = uri.getLastPathSegment() == null ? "image" : uri.getLastPathSegment().replace('/', '_');
        File temp = new File(context.getCacheDir(), "temp_" + name);
        try (InputStream source = in; OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = source.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return temp;
    }
}
