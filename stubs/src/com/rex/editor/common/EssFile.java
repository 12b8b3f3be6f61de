// Stand-in for the rich editor library (com.rex.editor): a picked media file.
package com.rex.editor.common;

import java.io.File;

public class EssFile {
    private final File mFile;

    public EssFile(String path) {
        mFile = new File(path);
    }

    public String getAbsolutePath() {
        return mFile.getAbsolutePath();
    }
}
