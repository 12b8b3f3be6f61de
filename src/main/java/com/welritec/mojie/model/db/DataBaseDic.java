/*
 * Describes the expected schema of the two SQLite tables as JSON, where each table name maps to an
 * object of column name to SQL type. setDataBaseDic fills the shared databaseDicArray, which
 * ProductDatabase.checkHaveDataBase reads to add any missing columns.
 */
package com.welritec.mojie.model.db;

import com.google.gson.JsonObject;

/**
 * @Description: 数据表Dic
 */
public class DataBaseDic {

    //数据库表名称
    public static final String[] DATABASE_DIC = {
            "message",
            "messageTpl"
    };

    //数据库数组
    public static JsonObject databaseDicArray = new JsonObject();

    /**
     * Calling it again replaces each table's entry, since JsonObject.add overwrites an existing
     * key.
     */
    public static void setDataBaseDic() {
        setMessageDic();
        setMessageTplDic();
    }

    public static void setMessageDic() {
        JsonObject mAccountDic = new JsonObject();
        mAccountDic.addProperty("id", "integer");
        mAccountDic.addProperty("deviceSN", "varchar");
        mAccountDic.addProperty("title", "varchar");
        mAccountDic.addProperty("content", "varchar");
        mAccountDic.addProperty("richContent", "varchar");
        mAccountDic.addProperty("status", "varchar");
        mAccountDic.addProperty("tplId", "varchar");
        mAccountDic.addProperty("transContent", "varchar");
        mAccountDic.addProperty("transRichContent", "varchar");
        mAccountDic.addProperty("transTitle", "varchar");
        mAccountDic.addProperty("createTime", "varchar");
        mAccountDic.addProperty("updateTime", "varchar");
        databaseDicArray.add("message", mAccountDic);
    }


    public static void setMessageTplDic() {
        JsonObject messageTpl = new JsonObject();
        messageTpl.addProperty("id", "integer");
        messageTpl.addProperty("tplId", "varchar");
        messageTpl.addProperty("language", "varchar");
        messageTpl.addProperty("title", "varchar");
        messageTpl.addProperty("content", "varchar");
        messageTpl.addProperty("richContent", "varchar");
        messageTpl.addProperty("createTime", "varchar");
        messageTpl.addProperty("updateTime", "varchar");
        databaseDicArray.add("messageTpl", messageTpl);
    }
}
