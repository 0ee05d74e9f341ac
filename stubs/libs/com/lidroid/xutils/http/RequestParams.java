// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the body parameters of
// a request, text (form-urlencoded) and, once a file is added, multipart file parts.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    /** Text parameters in insertion order: {name, value}; value may be null. */
    public final List<String[]> bodyParams = new ArrayList<>();
    /** File parts in insertion order. */
    public final List<FilePart> fileParams = new ArrayList<>();

    public static class FilePart {
        public final String name;
        public final File file;
        public final String mimeType;

        FilePart(String name, File file, String mimeType) {
            this.name = name;
            this.file = file;
            this.mimeType = mimeType;
        }
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, File file, String mimeType) {
        fileParams.add(new FilePart(name, file, mimeType));
    }
}
