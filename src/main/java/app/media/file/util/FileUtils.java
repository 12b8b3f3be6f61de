/*
 * Turns a content or file Uri into a file-system path. Document Uris are matched by their provider
 * authority and mapped either straight to a path or to a MediaStore or downloads query. Other
 * content Uris are queried directly, and file Uris give their own path. getDataColumn runs the
 * query and reads the data column of the first row.
 */
package app.media.file.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 文件工具：把content://或file://的Uri换算成文件路径
 */
public class FileUtils {

    /**
     * 取Uri对应的文件路径
     *
     * @param context 上下文
     * @param uri     content://（含文档Uri）或file://的Uri
     * @return 文件路径，找不到时为null
     */
    public static String getPath(Context context, Uri uri) {
        // Checked first because document Uris also use the content scheme.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String authority = uri.getAuthority();
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(authority)) {
                // 外部存储，如 primary:DCIM/a.jpg
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    // For primary:DCIM/a.jpg this gives the external storage directory plus
                    // /DCIM/a.jpg; other volumes fall through to null.
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // 下载目录
                if (docId.startsWith("raw:")) {
                    // raw: is four characters long, so raw:/storage/a.pdf gives /storage/a.pdf.
                    return docId.substring(4);
                }
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                return getDataColumn(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // 媒体库，如 image:1234
                String[] split = docId.split(":");
                String type = split[0];
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // For image:1234, the images table is queried for the row whose _id is 1234.
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * 查询Uri的_data列（文件路径）
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.MediaColumns.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            // No cursor or no rows gives null; when there are several rows, only the first is
            // read.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } finally {
            // The cursor is closed on every path, including when the query or the read throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
