/*
 * Wraps one table in an app-private SQLite database that is opened by name through the Context.
 * The constructor creates the table on first use, with an autoincrement ID primary key plus the
 * columns described by a name-to-type ContentValues. Every method opens a fresh handle, does one
 * statement and closes the handle in a finally block, so no connection outlives a call. Reads hand
 * back rows as maps of column name to string, with SQL NULL turned into an empty string.
 */
package com.lanredex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqliteBase {

    private Context mContext = null;
    private String DATABASE_NAME = null;
    public String DATABASE_TABLE = null;
    /**
     * Maps each column name to its SQL type text. CreateTable and GetFieldsString both read these
     * keys, so the two always describe the same columns.
     */
    private ContentValues Fields; //数据字段及格式

    /**
     * 初始化SqliteBase
     *
     * @param context  当前应用的 Context
     * @param DBName   数据库名称
     * @param TabelName 表名称
     * @param fields   字段信息
     */
    public SqliteBase(Context context, String DBName, String TabelName, ContentValues fields) {
        mContext = context;
        DATABASE_NAME = DBName;
        DATABASE_TABLE = TabelName;
        Fields = fields;
        // CREATE TABLE here has no IF NOT EXISTS, so it would fail on a table that already exists;
        // the check comes first. The check and the create each open and close their own handle.
        if (!isTableExists(DATABASE_TABLE)) {
            this.CreateTable(Fields);
        }
    }

    /**
     * 获取数据库对象
     *
     * @return <em>SQLiteDatabase</em>
     */
    public SQLiteDatabase Open() {
        // Creates the database file on the first call. The caller owns the returned handle and
        // must close it; every method in this class does so.
        return mContext.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
    }

    /**
     * 字段合并为一个字符串
     */
    public String GetFieldsString() {
        StringBuilder FieldString = new StringBuilder();
        // ID always comes first. For example, the fields {name, age} give "ID,name,age", with the
        // other names in the key set's iteration order.
        FieldString.append("ID,");
        for (String key : Fields.keySet()) {
            if (!key.isEmpty()) {
                FieldString.append(String.format("%s,", key));
            }
        }
        String temp = FieldString.toString();
        // Drops the trailing comma. The builder always holds at least "ID,", so the result is
        // never empty.
        return temp.substring(0, temp.length() - 1);
    }

    /**
     * 判断表是否存在
     *
     * @param TableName 数据库表名
     * @return 存在返回<em>true</em>，否则返回<em>false</em>
     */
    public boolean isTableExists(String TableName) {
        boolean r = false;
        SQLiteDatabase sqlitedb = this.Open();
        try {
            // The table name is bound as a parameter. Any sqlite_master row with a matching
            // tbl_name makes the result true.
            Cursor cursor = sqlitedb.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{TableName});
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    cursor.close();
                    r = true;
                }
                cursor.close();
            }
        } finally {
            sqlitedb.close();
        }
        return r;
    }

    /**
     * 创建表格
     *
     * @param Fields 表格字段名及类型
     */
    public void CreateTable(ContentValues Fields) {
        SQLiteDatabase sqlitedb = this.Open();
        try {
            StringBuilder CreateTableString = new StringBuilder();
            CreateTableString.append(String.format("CREATE TABLE %s (ID INTEGER PRIMARY KEY AUTOINCREMENT,", this.DATABASE_TABLE));
            StringBuilder FieldString = new StringBuilder();
            for (String key : Fields.keySet()) {
                String Value = Fields.get(key).toString();
                // ID is skipped whatever its case, because it is already declared as the primary
                // key above.
                if (key.toLowerCase().equals("id")) continue;
                // Entries with an empty name or an empty type are left out of the table.
                if (!key.isEmpty() && !Value.isEmpty()) {
                    FieldString.append(String.format("%s %s,", key, Value));
                }
            }
            String temp = FieldString.toString();
            // Removes the last comma. At least one usable field is needed, because an empty
            // builder makes substring(0, -1) throw StringIndexOutOfBoundsException. For example,
            // {name: TEXT, age: INTEGER} gives "CREATE TABLE t (ID INTEGER PRIMARY KEY
            // AUTOINCREMENT,name TEXT,age INTEGER )".
            temp = temp.substring(0, temp.length() - 1);
            CreateTableString.append(String.format("%s )", temp));
            sqlitedb.execSQL(CreateTableString.toString());
        } finally {
            sqlitedb.close();
        }
    }

    /**
     * 插入新数据到表中
     *
     * @param data 要插入的字段数据
     * @return <em>long</em> 插入的记录ID
     */
    public long Insert(ContentValues data) {
        long NoQuery = 0;

        // An empty data set never opens the database and returns 0. SQLiteDatabase.insert returns
        // -1 on failure, so 0 means nothing was tried and -1 means the insert failed.
        if (data.size() > 0) {
            SQLiteDatabase sqlitedb = this.Open();
            try {
                NoQuery = sqlitedb.insert(DATABASE_TABLE, null, data);
            } finally {
                sqlitedb.close();
            }
        }
        return NoQuery;
    }

    /**
     * 删除指定ID的条目
     *
     * @param ID 要删除的条目唯一ID（不能按照条件删除多条）
     * @return <strong>boolean</strong>
     */
    public boolean Delete(int ID) {
        SQLiteDatabase sqlitedb = this.Open();
        int NoQuery = 0;
        try {
            // The ID is bound as a parameter. The result is true when at least one row was
            // removed.
            NoQuery = sqlitedb.delete(DATABASE_TABLE, "ID=?", new String[]{String.valueOf(ID)});
        } finally {
            sqlitedb.close();
        }
        return NoQuery > 0;
    }

    /**
     * 删除指定条件的条目
     *
     * @param whereString 条件
     */
    public void Delete(String whereString) {
        SQLiteDatabase sqlitedb = this.Open();
        try {
            // The condition text goes into the statement as written, so it must be a complete SQL
            // expression. execSQL reports no row count, so this overload returns nothing.
            sqlitedb.execSQL(String.format("Delete from %s where %s", DATABASE_TABLE, whereString));
        } finally {
            sqlitedb.close();
        }
    }

    /**
     * 删除指定条件的条目
     *
     * @param whereClause 条件
     * @param whereArgs   替换数值组，whereClause 中 ? 的代换值
     * @return int 受影响的数据条目
     */
    public int Delete(String whereClause, String[] whereArgs) {
        SQLiteDatabase sqlitedb = this.Open();
        try {
            // The delete count is computed before the finally block closes the handle.
            return sqlitedb.delete(this.DATABASE_TABLE, whereClause, whereArgs);
        } finally {
            sqlitedb.close();
        }
    }

    /**
     * 修改指定ID数据中的条目
     *
     * @param ID      指定的唯一ID
     * @param setData 带有数据的 ContentValues 数据
     * @return <strong>boolean</strong>
     */
    public boolean Update(int ID, ContentValues setData) {
        boolean success = false;
        // An ID of 0 or an empty setData returns false without opening the database. AUTOINCREMENT
        // IDs start at 1, so 0 could not match a row anyway.
        if (ID != 0 && setData.size() != 0) {
            SQLiteDatabase sqlitedb = this.Open();
            int NoQuery = 0;
            try {
                NoQuery = sqlitedb.update(DATABASE_TABLE, setData, "ID=?", new String[]{String.valueOf(ID)});
            } finally {
                sqlitedb.close();
            }
            if (NoQuery > 0) {
                success = true;
            }
        }
        return success;
    }

    /**
     * 更新表的数据
     *
     * @param key     更新的 Where 条件
     * @param value   匹配数值
     * @param setData 要更新的数据
     * @return 受影响的记录数
     */
    public int Update(String key, String value, ContentValues setData) {
        int nums = 0;
        // The key is the whole where clause and the value binds to its single placeholder, for
        // example key "name=?" with value "bob". Any missing piece returns 0 and touches nothing.
        if (key != null && key.length() != 0 && value != null && value.length() != 0 && setData.size() != 0) {
            String whereClause = key;
            String[] whereArgs = new String[]{value};
            SQLiteDatabase sqlitedb = this.Open();
            try {
                nums = sqlitedb.update(this.DATABASE_TABLE, setData, whereClause, whereArgs);
            } finally {
                sqlitedb.close();
            }
        }

        return nums;
    }

    /**
     * 更新表的数据
     *
     * @param whereClause 更新的 Where 条件
     * @param whereArgs   匹配数值组
     * @param setData     要更新的数据
     * @return <strong>int</strong> 受影响的记录数
     */
    public int Update(String whereClause, String[] whereArgs, ContentValues setData) {
        int rowCount = 0;
        // Empty whereArgs also returns 0, so a where clause without placeholders never reaches
        // update through this overload.
        if (null != whereClause && whereClause.length() != 0 && null != whereArgs && whereArgs.length != 0 && setData.size() != 0) {
            SQLiteDatabase sqlitedb = this.Open();
            try {
                rowCount = sqlitedb.update(this.DATABASE_TABLE, setData, whereClause, whereArgs);
            } finally {
                sqlitedb.close();
            }
        }

        return rowCount;
    }

    /**
     * 通过查询获取单条数据
     *
     * @param Field       查询的字段名称
     * @param WhereString Where 查询条件
     * @param Sort        排序方式
     * @return <strong>Map</strong>
     */
    public Map<String, String> getOne(String Field, String WhereString, String Sort) {
        SQLiteDatabase sqlitedb = this.Open();
        Map<String, String> data = new HashMap<String, String>();
        try {
            // Field is a comma-separated column list, for example "ID,name" gives ["ID","name"].
            // Spaces stay part of the names. GetFieldsString() gives every column.
            String[] columns = Field.split(",");
            // WhereString is used with no bound arguments, and the limit "1" returns at most one
            // row. If no row matches, the map stays empty.
            Cursor c = sqlitedb.query(DATABASE_TABLE, columns, WhereString, null, null, null, Sort, "1");
            if (c == null) return data;

            if (c.moveToFirst()) {
                String[] cName = c.getColumnNames();
                for (String name : cName) {
                    // Every value is read as text, and NULL becomes "" so callers need no null
                    // checks.
                    String value = c.getString(c.getColumnIndex(name));
                    if (value == null) value = "";
                    data.put(name, value);
                }
            }
            c.close();
        } finally {
            sqlitedb.close();
        }
        return data;
    }

    /**
     * 通过查询获取多条行数据
     *
     * @param Field       查询的字段名称
     * @param WhereString Where 查询条件
     * @param Sort        排序方式
     * @param Limit       条目范围
     * @return <strong>List</strong>
     */
    public List<Map<String, String>> getList(String Field, String WhereString, String Sort, String Limit) {
        SQLiteDatabase sqlitedb = this.Open();
        List<Map<String, String>> list = new ArrayList<>();

        try {
            String[] columns = Field.split(",");
            // Limit is SQL limit text such as "10", or "20,10" for offset 20 and count 10. A null
            // Limit returns all matching rows.
            Cursor c = sqlitedb.query(DATABASE_TABLE, columns, WhereString, null, null, null, Sort, Limit);
            if (c == null) return list;

            String[] cName = c.getColumnNames();
            // moveToNext starts before the first row, so each row becomes one map in query order.
            while (c.moveToNext()) {
                Map<String, String> temp = new HashMap<>();
                for (String key : cName) {
                    String value = c.getString(c.getColumnIndex(key));
                    if (value == null) value = "";
                    temp.put(key, value);
                }
                list.add(temp);
            }
            c.close();
        } finally {
            sqlitedb.close();
        }
        return list;
    }

    public boolean Exists(String WhereString) {
        SQLiteDatabase sqlitedb = this.Open();
        boolean Result = false;
        try {
            // WhereString is required and inserted as written. Column names are case-insensitive
            // in SQLite, so id matches the ID column.
            String SQL = String.format("Select Count(id) From %s Where %s", this.DATABASE_TABLE, WhereString);
            Cursor c = sqlitedb.rawQuery(SQL, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    // COUNT always yields one row, and any count above zero means a match exists.
                    int count = c.getInt(0);
                    if (count > 0) {
                        Result = true;
                    }
                }
                c.close();
            }
        } finally {
            sqlitedb.close();
        }
        return Result;
    }

    public int Count(String where) {
        // IDs start at 1, so the default "ID>0" counts every row.
        if (null == where || where.length() == 0) {
            where = "ID>0";
        }
        SQLiteDatabase sqlitedb = this.Open();
        int Count = 0;
        try {
            String SQL = String.format("Select Count(id) From %s Where %s", this.DATABASE_TABLE, where);
            Cursor c = sqlitedb.rawQuery(SQL, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    Count = c.getInt(0);
                }
                c.close();
            }
        } finally {
            sqlitedb.close();
        }
        return Count;
    }
}
