package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：代替 xUtils 2 的 DbUtils：实体对象存取于 SQLite（一个数据库文件 xUtils.db）。
 * 表名 = 类全名 '.' 换成 '_'（如 com_atm_idea_bean_Login）；列 = 实体（及父类）的非 static、非 transient 字段；
 * 主键 = 带 @Id 的字段，否则名为 id / _id 的字段（整数且无 @NoAutoIncrement 时自增）。
 * 各实例共用一个打开的数据库（引用计数），close() 只放掉本实例的引用。
 */
public class DbUtils {
    private static final String DB_NAME = "xUtils.db";
    private static final Map<Class<?>, String> COLUMN_TYPES = new HashMap<Class<?>, String>();
    private static final Map<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();
    private static SQLiteDatabase sDatabase;

    static {
        for (Class<?> type : new Class<?>[] { int.class, Integer.class, long.class, Long.class, short.class,
                Short.class, byte.class, Byte.class, boolean.class, Boolean.class }) {
            COLUMN_TYPES.put(type, "INTEGER");
        }
        for (Class<?> type : new Class<?>[] { float.class, Float.class, double.class, Double.class }) {
            COLUMN_TYPES.put(type, "REAL");
        }
        COLUMN_TYPES.put(String.class, "TEXT");
        COLUMN_TYPES.put(byte[].class, "BLOB");
    }

    private final SQLiteDatabase database;
    private boolean closed;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Unlike xUtils, which keeps one cached DbUtils per database name and hands out that same
     * object, each call here returns a new DbUtils over the shared database.
     */
    public static synchronized DbUtils create(Context context) {
        File file = context.getDatabasePath(DB_NAME);
        if (sDatabase == null || !sDatabase.isOpen() || !file.getPath().equals(sDatabase.getPath())
                || !file.exists()) {
            sDatabase = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        } else {
            sDatabase.acquireReference();
        }
        return new DbUtils(sDatabase);
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void close() {
        synchronized (DbUtils.class) {
            if (!closed) {
                closed = true;
                database.close();
            }
        }
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        Table table = Table.get(entityType);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.name).append("\" ( \"")
                .append(table.id.getName()).append('"');
        sql.append(table.autoId ? " INTEGER PRIMARY KEY AUTOINCREMENT"
                : " " + COLUMN_TYPES.get(table.id.getType()) + " PRIMARY KEY");
        for (Field column : table.columns) {
            if (column != table.id) {
                sql.append(", \"").append(column.getName()).append("\" ").append(COLUMN_TYPES.get(column.getType()));
            }
        }
        sql.append(" )");
        execute(sql.toString(), new ArrayList<Object>(), false);
    }

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        String name = Table.get(entityType).name;
        try {
            Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[] { name });
            try {
                return cursor.moveToFirst() && cursor.getInt(0) > 0;
            } finally {
                cursor.close();
            }
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    public void save(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        // Unlike xUtils, whose save does not touch the entity's id (its saveBindingId does that),
        // insert here also writes the new row id back into an auto-increment id field.
        insert(Table.get(entity.getClass()), entity, "INSERT");
    }

    public void saveOrUpdate(Object entity) throws DbException {
        Table table = Table.get(entity.getClass());
        createTableIfNotExist(entity.getClass());
        if (!table.autoId) {
            insert(table, entity, "REPLACE");
            return;
        }
        Object id = table.value(table.id, entity);
        if (id == null || ((Number) id).longValue() == 0) {
            insert(table, entity, "INSERT");
            return;
        }
        StringBuilder sql = new StringBuilder("UPDATE \"").append(table.name).append("\" SET ");
        List<Object> args = new ArrayList<Object>();
        for (Field column : table.columns) {
            if (column != table.id) {
                sql.append(args.isEmpty() ? "\"" : ", \"").append(column.getName()).append("\" = ?");
                args.add(table.value(column, entity));
            }
        }
        if (args.isEmpty()) {
            return;
        }
        sql.append(" WHERE \"").append(table.id.getName()).append("\" = ?");
        args.add(id);
        execute(sql.toString(), args, false);
    }

    /** 自增主键的实体插入后，把新行号写回主键字段 */
    private void insert(Table table, Object entity, String verb) throws DbException {
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        for (Field column : table.columns) {
            if (column == table.id && table.autoId) {
                continue;
            }
            names.append(args.isEmpty() ? "\"" : ", \"").append(column.getName()).append('"');
            marks.append(args.isEmpty() ? "?" : ", ?");
            args.add(table.value(column, entity));
        }
        String sql = verb + " INTO \"" + table.name + "\" (" + names + ") VALUES (" + marks + ")";
        if (args.isEmpty()) {
            sql = verb + " INTO \"" + table.name + "\" DEFAULT VALUES";
        }
        long rowId = execute(sql, args, true);
        if (table.autoId) {
            try {
                Class<?> type = table.id.getType();
                table.id.set(entity, type == int.class || type == Integer.class ? (Object) (int) rowId : (Object) rowId);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }
    }

    private long execute(String sql, List<Object> args, boolean insert) throws DbException {
        try {
            SQLiteStatement statement = database.compileStatement(sql);
            try {
                for (int i = 0; i < args.size(); i++) {
                    Object value = args.get(i);
                    if (value == null) {
                        statement.bindNull(i + 1);
                    } else if (value instanceof String) {
                        statement.bindString(i + 1, (String) value);
                    } else if (value instanceof byte[]) {
                        statement.bindBlob(i + 1, (byte[]) value);
                    } else if (value instanceof Boolean) {
                        statement.bindLong(i + 1, (Boolean) value ? 1 : 0);
                    } else if (value instanceof Double || value instanceof Float) {
                        statement.bindDouble(i + 1, ((Number) value).doubleValue());
                    } else {
                        statement.bindLong(i + 1, ((Number) value).longValue());
                    }
                }
                if (insert) {
                    return statement.executeInsert();
                }
                statement.execute();
                return 0;
            } finally {
                statement.close();
            }
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    /** 表还不存在时返回 null（与 xUtils 相同） */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) query(selector, selector.toString());
    }

    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<Object> list = query(selector, selector.toString() + " LIMIT 1");
        return list == null || list.isEmpty() ? null : (T) list.get(0);
    }

    private List<Object> query(Selector selector, String sql) throws DbException {
        Class<?> entityType = selector.getEntityType();
        if (!tableIsExist(entityType)) {
            return null;
        }
        Table table = Table.get(entityType);
        List<Object> result = new ArrayList<Object>();
        try {
            Cursor cursor = database.rawQuery(sql, selector.getBindArgs());
            try {
                while (cursor.moveToNext()) {
                    result.add(table.read(cursor));
                }
            } finally {
                cursor.close();
            }
        } catch (Throwable e) {
            throw new DbException(e);
        }
        return result;
    }

    /** 实体类到表的映射 */
    private static class Table {
        private final Class<?> type;
        private final String name;
        private final List<Field> columns = new ArrayList<Field>();
        private Field id;
        private boolean autoId;

        private Table(Class<?> type) {
            this.type = type;
            // The table name always comes from the class name; an @Table name, which xUtils would
            // use instead, is never read here.
            this.name = type.getName().replace('.', '_');
        }

        static Table get(Class<?> type) throws DbException {
            synchronized (TABLES) {
                Table table = TABLES.get(type);
                if (table != null) {
                    return table;
                }
                table = new Table(type);
                Field named = null;
                for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        int modifiers = field.getModifiers();
                        if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                                || !COLUMN_TYPES.containsKey(field.getType())) {
                            continue;
                        }
                        field.setAccessible(true);
                        // Each column takes the field's own name; a column name given by @Column
                        // in xUtils has no counterpart here.
                        table.columns.add(field);
                        if (field.isAnnotationPresent(Id.class)) {
                            table.id = field;
                        } else if (named == null && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
                            named = field;
                        }
                    }
                }
                if (table.id == null) {
                    table.id = named;
                }
                if (table.id == null) {
                    throw new DbException("the class[" + type.getName() + "] has no id column");
                }
                Class<?> idType = table.id.getType();
                table.autoId = !table.id.isAnnotationPresent(NoAutoIncrement.class)
                        && (idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class);
                TABLES.put(type, table);
                return table;
            }
        }

        Object value(Field column, Object entity) throws DbException {
            try {
                return column.get(entity);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        Object read(Cursor cursor) throws Exception {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            for (Field column : columns) {
                int index = cursor.getColumnIndex(column.getName());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> t = column.getType();
                if (t == String.class) {
                    column.set(entity, cursor.getString(index));
                } else if (t == int.class || t == Integer.class) {
                    column.set(entity, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    column.set(entity, cursor.getLong(index));
                } else if (t == short.class || t == Short.class) {
                    column.set(entity, cursor.getShort(index));
                } else if (t == byte.class || t == Byte.class) {
                    column.set(entity, (byte) cursor.getInt(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    column.set(entity, cursor.getInt(index) == 1);
                } else if (t == float.class || t == Float.class) {
                    column.set(entity, cursor.getFloat(index));
                } else if (t == double.class || t == Double.class) {
                    column.set(entity, cursor.getDouble(index));
                } else {
                    column.set(entity, cursor.getBlob(index));
                }
            }
            return entity;
        }
    }
}
