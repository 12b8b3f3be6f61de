/*
 * Empties a directory by deleting its entries depth first and keeps the directory itself.
 */
package com.welritec.mojie.utils;

import java.io.File;

/**
 * 本应用数据清除管理
 */
public class DataCleanManager {

    /**
     * 清除下载目录下的文件（目录本身保留）
     */
    public static void cleanDownloadFiles(File directory) {
        // A null, missing or non-directory argument does nothing.
        if (directory != null && directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            // listFiles gives null on an I/O error, which ends the clean quietly.
            if (files == null) {
                return;
            }
            for (File item : files) {
                deleteFile(item);
            }
        }
    }

    private static void deleteFile(File file) {
        // Children go first because File.delete fails on a non-empty directory; delete results are
        // not checked, so anything that cannot be removed stays without notice.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File item : files) {
                    deleteFile(item);
                }
            }
        }
        file.delete();
    }
}
