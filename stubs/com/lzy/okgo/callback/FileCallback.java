/*
 * Stand-in for OkGo's FileCallback (OkGo is not served here): saves the answer to a file, reporting progress;
 * by default in "download" on the external storage, under the URL's last path segment.
 */
package com.lzy.okgo.callback;

import android.os.Environment;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback() {
        this(Environment.getExternalStorageDirectory() + File.separator + "download", null);
    }

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        List<String> segments = response.request().url().pathSegments();
        // The name is always the URL's last path segment, where OkGo's FileCallback first looks at
        // the Content-Disposition header.
        File file = new File(destFileDir, destFileName != null ? destFileName : segments.get(segments.size() - 1));
        file.getParentFile().mkdirs();
        ResponseBody body = response.body();
        long total = body.contentLength(), done = 0;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    // Only fraction is set, where OkGo's Progress also tracks sizes and speed.
                    final Progress progress = new Progress();
                    progress.fraction = (float) done / total;
                    OkGo.post(() -> downloadProgress(progress));
                }
            }
        }
        return file;
    }
}
