/*
 * Manages the app's single SQLite database: a lazily created singleton holds one ProductDBHelper
 * and a reference-counted SQLiteDatabase handle. Public operations bracket their work with opendb
 * and closedb, so nested calls share one open connection and only the outermost closedb closes it.
 * checkHaveDataBase brings the message and messageTpl tables in line with DataBaseDic, and the
 * other methods upsert, read and mark messages and replace English templates, joining the two
 * tables on tplId when reading.
 */
package com.welritec.mojie.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welritec.mojie.base.BaseApplication;
import com.welritec.mojie.model.dao.MessageBean;
import com.welritec.mojie.model.dao.MessageTplBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * @Description: 数据库管理类
 */
public class ProductDatabase {
    public static final String TAG = "ProductDatabase";
    public static ProductDatabase productDatabase = null;
    /**
     * Shared handle, set only when mOpenCounter goes from 0 to 1; methods that use it without
     * opening, such as checkColumnExists, need a caller that already holds it open.
     */
    public SQLiteDatabase database;
    public static ProductDBHelper dbhelper = null;
    /**
     * Counts open requests not yet matched by closedb; the handle is closed when it returns to 0.
     */
    public AtomicInteger mOpenCounter = new AtomicInteger();

    /**
     * Also creates the helper on first use, so the instance returned always has dbhelper set for
     * opendb.
     */
    public static synchronized ProductDatabase getInstance() {
        if (productDatabase == null) {
            productDatabase = new ProductDatabase();
        }
        getMessageDBHelper();
        return productDatabase;
    }

    /**
     * Synchronized on the class, as is getInstance, so concurrent first calls build one helper.
     */
    public static synchronized void getMessageDBHelper() {
        if (dbhelper == null) {
            // Uses the application context from BaseApplication and the fixed file name "MojieDB".
            dbhelper = new ProductDBHelper(BaseApplication.getContext(), "MojieDB");
        }
    }


    /**
     * 检测主键
     *
     * @param mTableName
     */
    public boolean CheckTableColumnPrimary(String mTableName) {
        boolean hasPrimaryKey = false;
        opendb(true);

        // 查询表结构，判断是否有主键列
        String CHECK_COLUMN = "PRAGMA table_info( " + mTableName + " )";
        Cursor cursor = database.rawQuery(CHECK_COLUMN, null);
        while (cursor.moveToNext()) {
            boolean isPrimaryKey = cursor.getString(cursor.getColumnIndex("pk")).equals("1");
            if (isPrimaryKey) {
                hasPrimaryKey = true;
                break;
            }
        }
        cursor.close();
        closedb();
        return hasPrimaryKey;
    }

    public void checkHaveDataBase() {
        // Must run first: the column loop below reads databaseDicArray, which is empty until
        // filled here.
        DataBaseDic.setDataBaseDic();
        // This outer open keeps the counter at 1 or more, so the open and close pairs inside
        // isExist and CheckTableColumnPrimary move it from 1 to 2 and back to 1, leaving the
        // handle open for both loops.
        opendb(true);
        //遍历表名
        for (int i = 0; i < DataBaseDic.DATABASE_DIC.length; i++) {
            //是否存在当前表
            if (!isExist(DataBaseDic.DATABASE_DIC[i])) {
                ProductDBHelper.createDatabase(database, DataBaseDic.DATABASE_DIC[i]);
            } else {
                //检测表的主键是否符合标准
                boolean mPrimaryKeyIsOk = CheckTableColumnPrimary(DataBaseDic.DATABASE_DIC[i]);
                // Dropping the table loses all of its rows; the new table holds only id until the
                // column loop adds the rest.
                if (!mPrimaryKeyIsOk) {
                    //ID的主键错误，删除重建
                    ProductDBHelper.dropDataBase(database, DataBaseDic.DATABASE_DIC[i]);
                    ProductDBHelper.createDatabase(database, DataBaseDic.DATABASE_DIC[i]);
                }
            }
        }

        // Runs after every table exists, adding each dictionary column missing from it; id is
        // already present from createDatabase and is skipped.
        for (int a = 0; a < DataBaseDic.DATABASE_DIC.length; a++) {
            String mTableName = DataBaseDic.DATABASE_DIC[a];
            JsonObject mJsonValue = DataBaseDic.databaseDicArray.getAsJsonObject(mTableName);

            if (mJsonValue != null) {
                //获取表的所有字段
                for (Map.Entry<String, JsonElement> entry : mJsonValue.entrySet()) {
                    String columnName = entry.getKey();
                    // getInstance() returns the same singleton, whose handle this method holds
                    // open.
                    if (!getInstance().checkColumnExists(mTableName, columnName)) {
                        String columnvalue = mJsonValue.get(columnName).getAsString();
                        //向表中添加字段
                        ProductDBHelper.addColumnToTable(database, mTableName, columnName, columnvalue);
                    }
                }
            }

        }
        closedb();
    }

    /**
     * 判断表中数据库的某一列是否存在
     *
     * @param tableName  表名
     * @param columnName 列名
     * @return
     */
    public boolean checkColumnExists(String tableName, String columnName) {
        // Returns false when the table has no sqlite_master row, the pattern finds nothing, or the
        // query throws.
        boolean result = false;
        Cursor cursor = null;
        try {
            //查询一行
            cursor = database.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[]{tableName, "%" + columnName + "%"});
            // like only narrows the search; the name must stand as a column of its own, e.g. "content" is not found in "richContent varchar"
            if (cursor != null && cursor.moveToFirst()) {
                // The name must follow "(" or "," plus optional spaces and be followed by
                // whitespace, compared case-insensitively; Pattern.quote keeps any regex
                // characters in the name literal. Example: "tplId" matches ", tplId varchar",
                // while "content" inside "richContent varchar" is preceded by letters and fails.
                result = Pattern.compile("[(,]\\s*" + Pattern.quote(columnName) + "\\s", Pattern.CASE_INSENSITIVE)
                        .matcher(cursor.getString(cursor.getColumnIndex("sql"))).find();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }


    /**
     * Opens and closes its own handle, so it can run alone or inside an outer opendb.
     */
    public synchronized boolean isExist(String tableName) {
        opendb(true);
        boolean result = false;
        Cursor cursor = null;
        // Compares names exactly, so "Message" would not match "message".
        cursor = database.rawQuery("select name from sqlite_master where type='table' ", null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(0);
            if (name.equals(tableName)) {
                result = true;
                break;
            }
        }
        cursor.close();
        closedb();
        return result;
    }

    /**
     * 更新消息列表
     *
     * @param mList
     * @return
     */
    public synchronized void insertMessage(List<MessageBean.Message> mList) {
        // One failure ends the loop and skips the remaining messages; rows written before it stay,
        // as no transaction is used.
        try {

            opendb(true);
            if (mList.size() > 0) {
                // Upserts by id: a select on the id decides between update and insert.
                for (MessageBean.Message bean : mList) {
                    String key = String.valueOf(bean.getId());
                    Cursor mCs = database.rawQuery("select * from message where id = ? ", new String[]{key});
                    // Each write clears the trans columns; reads take translated text from
                    // messageTpl instead.
                    ContentValues cv = new ContentValues();

                    cv.put("id", bean.getId());
                    cv.put("deviceSN", bean.getDevice_sn());
                    cv.put("title", bean.getTitle());
                    cv.put("content", bean.getContent());
                    cv.put("richContent", bean.getRich_content());
                    // status comes from the bean, so an update overwrites a locally set read
                    // status "1" with the incoming value.
                    cv.put("status", bean.getStatus());
                    cv.put("updateTime", bean.getUpdate_time());
                    String mTplId = bean.getTpl_id() == null ? "-1" : bean.getTpl_id();
                    cv.put("tplId", mTplId);
                    cv.put("createTime", bean.getCreate_time());
                    //存储翻译后的值
                    cv.put("transTitle", "");
                    cv.put("transContent", "");
                    cv.put("transRichContent", "");

                    if (mCs != null) {
                        if (mCs.getCount() > 0) {
                            //存在 UPDATE
                            database.update("message", cv, " id = ? ", new String[]{key});
                        } else {
                            database.insert("message", null, cv);
                        }
                        // The cursor only served the existence check and is closed for each
                        // message.
                        mCs.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closedb();
        }
    }


    public synchronized ArrayList<MessageBean.Message> getMessage(int page) {
        ArrayList<MessageBean.Message> mList = null;
        opendb(true);
        // Page n skips n*10 rows and returns up to 10, e.g. page 2 gives rows 21 to 30. The where
        // filter on b.language keeps only messages whose tplId has an "en" template row;
        // createTime is varchar, so the order is by text.
        Cursor mCursor = database.rawQuery("select a.*,b.title as transTitle,b.content as transContent, b.richContent as transRichContent from message a left join messageTpl b on a.tplId = b.tplId where b.language = ? ORDER BY a.createTime desc limit ?,10", new String[]{"en", (page * 10) + ""});
        // Returns null rather than an empty list when no rows match.
        if (mCursor != null && mCursor.getCount() > 0) {
            mList = new ArrayList<>();
            while (mCursor.moveToNext()) {
                MessageBean.Message bean = new MessageBean.Message();
                bean.setUpdate_time(mCursor.getString(mCursor.getColumnIndex("updateTime")));
                bean.setContent(mCursor.getString(mCursor.getColumnIndex("content")));
                bean.setId(mCursor.getString(mCursor.getColumnIndex("id")));
                bean.setTitle(mCursor.getString(mCursor.getColumnIndex("title")));
                bean.setCreate_time(mCursor.getString(mCursor.getColumnIndex("createTime")));
                bean.setDevice_sn(mCursor.getString(mCursor.getColumnIndex("deviceSN")));
                bean.setStatus(mCursor.getString(mCursor.getColumnIndex("status")));
                bean.setRich_content(mCursor.getString(mCursor.getColumnIndex("richContent")));
                bean.setTpl_id(mCursor.getString(mCursor.getColumnIndex("tplId")));
                bean.setTrans_title(mCursor.getString(mCursor.getColumnIndex("transTitle")));
                bean.setTrans_content(mCursor.getString(mCursor.getColumnIndex("transContent")));
                bean.setTrans_rich_content(mCursor.getString(mCursor.getColumnIndex("transRichContent")));
                mList.add(bean);
            }
            mCursor.close();
        } else if (mCursor != null) {
            mCursor.close();
        }
        closedb();
        return mList;
    }

    public synchronized ArrayList<MessageBean.Message> getMessageById(String id) {
        ArrayList<MessageBean.Message> mList = null;
        opendb(true);
        // Same join, language filter and mapping as getMessage for one id; returns null when the
        // message has no "en" template.
        Cursor mCursor = database.rawQuery("select a.*,b.title as transTitle,b.content as transContent, b.richContent as transRichContent from message a left join messageTpl b on a.tplId = b.tplId where a.id = ? AND b.language = ?", new String[]{id, "en"});
        if (mCursor != null && mCursor.getCount() > 0) {
            mList = new ArrayList<>();
            while (mCursor.moveToNext()) {
                MessageBean.Message bean = new MessageBean.Message();
                bean.setUpdate_time(mCursor.getString(mCursor.getColumnIndex("updateTime")));
                bean.setContent(mCursor.getString(mCursor.getColumnIndex("content")));
                bean.setId(mCursor.getString(mCursor.getColumnIndex("id")));
                bean.setTitle(mCursor.getString(mCursor.getColumnIndex("title")));
                bean.setCreate_time(mCursor.getString(mCursor.getColumnIndex("createTime")));
                bean.setDevice_sn(mCursor.getString(mCursor.getColumnIndex("deviceSN")));
                bean.setStatus(mCursor.getString(mCursor.getColumnIndex("status")));
                bean.setRich_content(mCursor.getString(mCursor.getColumnIndex("richContent")));
                bean.setTpl_id(mCursor.getString(mCursor.getColumnIndex("tplId")));
                bean.setTrans_title(mCursor.getString(mCursor.getColumnIndex("transTitle")));
                bean.setTrans_content(mCursor.getString(mCursor.getColumnIndex("transContent")));
                bean.setTrans_rich_content(mCursor.getString(mCursor.getColumnIndex("transRichContent")));
                mList.add(bean);
            }
            mCursor.close();
        } else if (mCursor != null) {
            mCursor.close();
        }
        closedb();
        return mList;
    }


    /**
     * Upserts the message with status "1"; the trans columns are not written, so an update keeps
     * their values.
     */
    public synchronized void setMessageRead(MessageBean.Message message) {
        try {
            opendb(true);
            String id = message.getId();
            Cursor mCs = database.rawQuery("select * from message where id = ? ", new String[]{id});
            ContentValues cv = new ContentValues();

            cv.put("id", message.getId());
            cv.put("deviceSN", message.getDevice_sn());
            cv.put("title", message.getTitle());
            cv.put("content", message.getContent());
            cv.put("tplId", message.getTpl_id());
            cv.put("richContent", message.getRich_content());
            cv.put("status", "1");
            cv.put("updateTime", message.getUpdate_time());
            cv.put("createTime", message.getCreate_time());

            if (mCs != null) {
                if (mCs.getCount() > 0) {
                    //存在 UPDATE
                    database.update("message", cv, " id = ? ", new String[]{message.getId()});
                } else {
                    database.insert("message", null, cv);
                }
                mCs.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closedb();
        }
    }

    public synchronized void allMessageRead() {
        try {
            opendb(true);
            Cursor c = database.rawQuery("update message set status = \"1\"", null);
            ContentValues cv = new ContentValues();
            cv.put("status", "1");
            // Sets status "1" on every message row, since update has no where clause.
            database.update("message", cv, null, null);
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closedb();
        }
    }
    /*************************************************MessageTpl***********************************************************/

    public synchronized void insertMessageTpl(List<MessageTplBean.MessageTpl> mList) {
        if (mList.size() == 0) {
            return;
        }
        try {
            opendb(true);
            Cursor c = database.rawQuery("select * from messageTpl where language = ?", new String[]{"en"});
            if (c != null && c.getCount() > 0) {
                database.delete("messageTpl", "language = ? ", new String[]{"en"});
                c.close();
            }
            // database.insert returns -1 rather than throwing when a row breaks a constraint, e.g.
            // an id already held by a non-"en" template, so such rows are skipped silently.
            for (MessageTplBean.MessageTpl bean : mList) {
                ContentValues cv = new ContentValues();
                cv.put("id", bean.getId());
                cv.put("tplId", bean.getTpl_id());
                cv.put("language", bean.getLanguage());
                cv.put("title", bean.getTitle());
                cv.put("content", bean.getContent());
                cv.put("richContent", bean.getRich_content());
                cv.put("createTime", bean.getCreate_time());
                cv.put("updateTime", bean.getUpdate_time());
                database.insert("messageTpl", null, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closedb();
        }
    }


    /**
     * 公共方法
     *
     * @param mTableName
     * @param cv
     * @return
     */
    public synchronized long insert(String mTableName, ContentValues cv) {
        // Returns -1 when the insert fails or throws; the return in finally also discards any
        // exception.
        long rowId = -1;
        try {
            opendb(true);
            rowId = database.insert(mTableName, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closedb();
            return rowId;
        }
    }

    /**
     * Type "0" deletes rows whose userId equals id, any other type rows whose groupId does; -1 is
     * returned on an exception.
     */
    public synchronized int delete(String tableName, String id, String type) {
        int deletedRows = -1;
        try {
            opendb(true);
            if ("0".equals(type)) {
                deletedRows = database.delete(tableName, " userId = ? ", new String[]{id});
            } else {
                deletedRows = database.delete(tableName, " groupId = ? ", new String[]{id});

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closedb();
            return deletedRows;
        }
    }


    /**
     * Type "0" filters on brandId, any other type on groupId. The cursor is returned open for the
     * caller to read and close, or null if the query throws.
     */
    public synchronized Cursor query(String tableName, String id, String type) {
        Cursor mCursor = null;
        try {
            opendb(false);
            if ("0".equals(type)) {
                mCursor = dbhelper.getReadableDatabase().query(tableName, new String[]{"*"}, " brandId = ? ", new String[]{id},
                        null,
                        null,
                        null,
                        null);
            } else {
                mCursor = dbhelper.getReadableDatabase().query(tableName, new String[]{"*"}, " groupId = ? ", new String[]{id},
                        null,
                        null,
                        null,
                        null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return mCursor;
        }
    }


    /**
     * Only the call that takes the counter from 0 to 1 opens a handle, falling back to a readable
     * one if a writable one cannot be had; later calls return the handle already open.
     */
    public synchronized SQLiteDatabase opendb(boolean isReadAndClose) {
        if (mOpenCounter.incrementAndGet() == 1) {//获取数据库连接
            try {
                database = dbhelper.getWritableDatabase();
            } catch (Exception e) {
                database = dbhelper.getReadableDatabase();
            }
        }

        return database;
    }

    public synchronized void closedb() {
        // Each closedb must match one opendb; the handle closes only when the count returns to 0,
        // e.g. after opens bring it to 1 and 2, the first closedb leaves it open and the second
        // closes it.
        if (mOpenCounter.decrementAndGet() == 0) {//关闭数据库连接
            try {
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
