// Stand-in for lite-orm (not served): a small ORM over android.database.sqlite, one table per model class.
package com.litesuits.orm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores the non-static, non-{@link Ignore} fields of a model (its superclasses' too) as columns of
 * the table named by {@link Table}, or of the class's simple name. Strings, numbers and booleans are
 * plain columns; any other field is kept as JSON text. A {@link PrimaryKey} field makes save()
 * replace the row with the same key; a class without one only gets rows added. Tables are created
 * on first use and gain columns when the model gains fields. All values go in as parameters.
 * <p>
 * Every instance on one database name shares one connection, which is closed when the last open
 * instance is closed.
 */
public class LiteOrm {
    private static final Map<String, SQLiteOpenHelper> HELPERS = new HashMap<>();
    private static final Map<String, Integer> OPEN_COUNT = new HashMap<>();
    private static final Set<String> CHECKED_TABLES = new HashSet<>();
    private static final Map<Class<?>, Entity> ENTITIES = new HashMap<>();
    private static final Gson GSON = new Gson();

    private final String mDbName;
    private final SQLiteOpenHelper mHelper;
    private boolean mClosed;

    private LiteOrm(String dbName, SQLiteOpenHelper helper) {
        mDbName = dbName;
        mHelper = helper;
    }

    public static LiteOrm newSingleInstance(Context context, String dbName) {
        synchronized (HELPERS) {
            SQLiteOpenHelper helper = HELPERS.get(dbName);
            if (helper == null) {
                helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, 1) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        // Tables are made per model class on first use.
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                };
                HELPERS.put(dbName, helper);
            }
            Integer count = OPEN_COUNT.get(dbName);
            OPEN_COUNT.put(dbName, count == null ? 1 : count + 1);
            return new LiteOrm(dbName, helper);
        }
    }

    public void close() {
        synchronized (HELPERS) {
            if (mClosed) {
                return;
            }
            mClosed = true;
            int count = OPEN_COUNT.get(mDbName) - 1;
            OPEN_COUNT.put(mDbName, count);
            if (count == 0) {
                mHelper.close();
            }
        }
    }

    /**
     * Inserts the row, replacing the one with the same primary key.
     */
    public void save(Object entity) {
        Entity e = entity(entity.getClass());
        SQLiteDatabase db = database(e);
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (Field f : e.fields) {
            columns.append(columns.length() == 0 ? "" : ",").append('"').append(f.getName()).append('"');
            marks.append(marks.length() == 0 ? "?" : ",?");
        }
        String verb = e.key == null ? "INSERT" : "INSERT OR REPLACE";
        db.execSQL(verb + " INTO \"" + e.table + "\" (" + columns + ") VALUES (" + marks + ")",
                values(e, entity, null));
    }

    public void save(Collection<?> entities) {
        inTransaction(entities, true);
    }

    /**
     * Rewrites the stored row that has the entity's primary key.
     */
    public void update(Object entity) {
        Entity e = entity(entity.getClass());
        SQLiteDatabase db = database(e);
        StringBuilder sets = new StringBuilder();
        for (Field f : e.fields) {
            sets.append(sets.length() == 0 ? "" : ",").append('"').append(f.getName()).append("\"=?");
        }
        db.execSQL("UPDATE \"" + e.table + "\" SET " + sets + " WHERE \"" + key(e).getName() + "\"=?",
                values(e, entity, key(e)));
    }

    public void update(Collection<?> entities) {
        inTransaction(entities, false);
    }

    /**
     * Deletes the stored row that has the entity's primary key.
     */
    public void delete(Object entity) {
        Entity e = entity(entity.getClass());
        database(e).execSQL("DELETE FROM \"" + e.table + "\" WHERE \"" + key(e).getName() + "\"=?",
                new Object[]{toColumn(get(key(e), entity))});
    }

    public void deleteAll(Class<?> claxx) {
        Entity e = entity(claxx);
        database(e).execSQL("DELETE FROM \"" + e.table + "\"");
    }

    /**
     * All rows, in the order they were added.
     */
    public <T> ArrayList<T> query(Class<T> claxx) {
        return query(new QueryBuilder<>(claxx));
    }

    public <T> ArrayList<T> query(QueryBuilder<T> builder) {
        Entity e = entity(builder.getQueryClass());
        String sql = "SELECT * FROM \"" + e.table + "\""
                + (builder.getWhere() == null ? "" : " WHERE " + builder.getWhere())
                + " ORDER BY " + (builder.getOrderBy() == null ? "rowid" : builder.getOrderBy());
        ArrayList<T> list = new ArrayList<>();
        try (Cursor cursor = database(e).rawQuery(sql, builder.getWhereArgs())) {
            while (cursor.moveToNext()) {
                T item = newInstance(builder.getQueryClass());
                for (Field f : e.fields) {
                    int index = cursor.getColumnIndex(f.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        set(f, item, cursor, index);
                    }
                }
                list.add(item);
            }
        }
        return list;
    }

    private void inTransaction(Collection<?> entities, boolean save) {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        SQLiteDatabase db = database(entity(entities.iterator().next().getClass()));
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                if (save) {
                    save(entity);
                } else {
                    update(entity);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private SQLiteDatabase database(Entity e) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        synchronized (CHECKED_TABLES) {
            if (CHECKED_TABLES.add(mDbName + "/" + e.table)) {
                StringBuilder columns = new StringBuilder();
                for (Field f : e.fields) {
                    columns.append(columns.length() == 0 ? "" : ",")
                           .append('"').append(f.getName()).append("\" ").append(columnType(f.getType()))
                           .append(f == e.key ? " PRIMARY KEY" : "");
                }
                db.execSQL("CREATE TABLE IF NOT EXISTS \"" + e.table + "\" (" + columns + ")");
                // A table made by an older model gets the fields added since.
                Set<String> existing = new HashSet<>();
                try (Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + e.table + "\")", null)) {
                    while (cursor.moveToNext()) {
                        existing.add(cursor.getString(cursor.getColumnIndex("name")));
                    }
                }
                for (Field f : e.fields) {
                    if (!existing.contains(f.getName())) {
                        db.execSQL("ALTER TABLE \"" + e.table + "\" ADD COLUMN \"" + f.getName() + "\" "
                                + columnType(f.getType()));
                    }
                }
            }
        }
        return db;
    }

    private static Entity entity(Class<?> claxx) {
        synchronized (ENTITIES) {
            Entity e = ENTITIES.get(claxx);
            if (e == null) {
                e = new Entity(claxx);
                ENTITIES.put(claxx, e);
            }
            return e;
        }
    }

    private static Field key(Entity e) {
        if (e.key == null) {
            throw new IllegalArgumentException(e.table + " has no @PrimaryKey field");
        }
        return e.key;
    }

    /**
     * The column values of an entity in field order, with the value of {@code last} appended.
     */
    private static Object[] values(Entity e, Object entity, Field last) {
        Object[] values = new Object[e.fields.size() + (last == null ? 0 : 1)];
        for (int i = 0; i < e.fields.size(); i++) {
            values[i] = toColumn(get(e.fields.get(i), entity));
        }
        if (last != null) {
            values[values.length - 1] = toColumn(get(last, entity));
        }
        return values;
    }

    private static Object toColumn(Object value) {
        if (value == null || value instanceof String || value instanceof Number) {
            return value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        return GSON.toJson(value);
    }

    private static String columnType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }

    private static void set(Field f, Object item, Cursor cursor, int index) {
        Class<?> type = f.getType();
        Object value;
        if (type == String.class) {
            value = cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            value = cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            value = cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            value = cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            value = (byte) cursor.getInt(index);
        } else if (type == boolean.class || type == Boolean.class) {
            value = cursor.getLong(index) != 0;
        } else if (type == float.class || type == Float.class) {
            value = cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            value = cursor.getDouble(index);
        } else {
            value = GSON.fromJson(cursor.getString(index), f.getGenericType());
        }
        try {
            f.set(item, value);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static Object get(Field f, Object entity) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static <T> T newInstance(Class<T> claxx) {
        try {
            java.lang.reflect.Constructor<T> constructor = claxx.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(claxx.getName() + " needs a no-argument constructor", ex);
        }
    }

    /**
     * Table name, stored fields and primary key of a model class.
     */
    private static final class Entity {
        final String table;
        final List<Field> fields = new ArrayList<>();
        Field key;

        Entity(Class<?> claxx) {
            Table table = claxx.getAnnotation(Table.class);
            this.table = table != null ? table.value() : claxx.getSimpleName();
            Set<String> names = new HashSet<>();
            for (Class<?> c = claxx; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()
                            || f.isAnnotationPresent(Ignore.class) || !names.add(f.getName())) {
                        continue;
                    }
                    f.setAccessible(true);
                    fields.add(f);
                    if (f.isAnnotationPresent(PrimaryKey.class)) {
                        key = f;
                    }
                }
            }
        }
    }
}
