/*
 * Wraps SQLiteOpenHelper for the app database, with the version fixed at 1 and empty onCreate and
 * onUpgrade, so the helper only opens the file. Schema work goes through the static helpers
 * createDatabase, dropDataBase and addColumnToTable, which ProductDatabase calls with an open
 * database to bring each table in line with DataBaseDic.
 */
package com.welritec.mojie.model.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welritec.mojie.model.Configs;
import com.welritec.mojie.utils.LogUtils;
import com.welritec.mojie.utils.SPUtil;

/**
 * @Description: 数据库辅助
 */
public class ProductDBHelper extends SQLiteOpenHelper {
    public static final String TAG = ProductDBHelper.class.getSimpleName();

    /**
     * 消息表
     */
    public static final String TABLE_MESSAGE = "message";

    public static final String TABLE_MESSAGE_TPL = "messageTpl";

    /**
     * 数据库的版本号
     */
    public static final int DB_VERSION = 1;
    /**
     * Database file name from the two-argument constructor; the five-argument one leaves it as the
     * empty string.
     */
    public String mSQLName = "";

    public String getSQLName() {
        return mSQLName;
    }

    public ProductDBHelper(Context context, String name) {
        super(context, name, null, DB_VERSION);
        mSQLName = name;
    }

    public ProductDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }


    /**
     * 添加表的字段
     *
     * @param sqlite           数据库类
     * @param tablename        表名称
     * @param columnName       字段名称
     * @param columnNameFormat 字段的类型
     */
    public static void addColumnToTable(SQLiteDatabase sqlite, String tablename, String columnName, String columnNameFormat) {
        // Adding a column to message resets the stored MESSAGE_UPDATE_TIME preference to "0"
        // before the change is made.
        if (ProductDBHelper.TABLE_MESSAGE.equals(tablename)) {
            SPUtil.put(Configs.MESSAGE_UPDATE_TIME, "0");
        }
        // Names and type are joined into the SQL text unquoted, so each must be a valid SQLite
        // identifier or type, e.g. ("message", "status", "varchar") gives "alter table message add
        // column status varchar".
        sqlite.execSQL("alter table " + tablename + " add column " + columnName + " " + columnNameFormat);
        LogUtils.i(TAG, "数据库表 " + tablename + " 添加列 " + columnName + " 成功");
    }

    /**
     * 创建一个新表
     *
     * @param db        数据库
     * @param tableName 表名字
     */
    public static void createDatabase(SQLiteDatabase db, String tableName) {
        // Tables start with only the id primary key; every other column is added later by
        // addColumnToTable.
        db.execSQL("create table " + tableName + " (id integer primary key)");
        LogUtils.i(TAG, "创建数据库表 " + tableName + " 成功");
    }


    /**
     * 删除已经存在的表
     *
     * @param mSQliteDatabases 数据库
     * @param mTableName       表名字
     */
    public static void dropDataBase(SQLiteDatabase mSQliteDatabases, String mTableName) {
        mSQliteDatabases.execSQL("drop table if exists " + mTableName);
        LogUtils.i(TAG, "删除数据库表 " + mTableName + " 成功");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
