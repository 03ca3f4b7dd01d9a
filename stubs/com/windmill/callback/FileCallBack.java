// Stand-in for the Windmill HTTP helper (com.windmill), which is not served: saves the response
// body as dir/fileName and hands that file to onSuccess.
package com.windmill.callback;

import com.windmill.response.WindmillResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileCallBack extends Callback<File> {
    private final String mDir;
    private final String mFileName;

    public FileCallBack(String dir, String fileName) {
        mDir = dir;
        mFileName = fileName;
    }

    @Override
    public File parseResponse(WindmillResponse response) throws Exception {
        if (!response.httpResponse.isSuccessful()) {
            throw new java.io.IOException("HTTP " + response.httpResponse.code());
        }
        File dir = new File(mDir);
        dir.mkdirs();
        File file = new File(dir, mFileName);
        InputStream in = response.httpResponse.body().byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            out.close();
            in.close();
        }
        return file;
    }
}
