package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for ActiveAndroid's table mapping, read from the annotations. Enums are stored by name,
 * dates as epoch milliseconds, booleans as 0/1 and entity references by row id.
 */
public final class TableInfo {

    private static final Map<Class<?>, TableInfo> CACHE = new ConcurrentHashMap<>();

    private final Class<? extends Model> type;
    private final String name;
    private final List<Field> fields = new ArrayList<>();

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        this.name = type.getAnnotation(Table.class).name();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
    }

    public static TableInfo of(Class<? extends Model> type) {
        return CACHE.computeIfAbsent(type, t -> new TableInfo(type));
    }

    public String quotedName() {
        return "\"" + name + "\"";
    }

    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quotedName())
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields)
            sql.append(", \"").append(columnName(field)).append("\" ").append(sqlType(field.getType()));
        return sql.append(")").toString();
    }

    private static String columnName(Field field) {
        return field.getAnnotation(Column.class).name();
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t.isEnum())
            return "TEXT";
        if (t == Float.class || t == float.class || t == Double.class || t == double.class)
            return "REAL";
        return "INTEGER";
    }

    /** The value bound for an argument of a where clause, or stored in a column. */
    public static String toArg(Object value) {
        Object stored = toStored(value);
        return stored == null ? null : stored.toString();
    }

    private static Object toStored(Object value) {
        if (value instanceof Enum)
            return ((Enum<?>) value).name();
        if (value instanceof Boolean)
            return ((Boolean) value) ? 1L : 0L;
        if (value instanceof Date)
            return ((Date) value).getTime();
        if (value instanceof Model)
            return ((Model) value).getId();
        return value;
    }

    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields) {
                Object stored = toStored(field.get(model));
                String column = columnName(field);
                if (stored == null)
                    values.putNull(column);
                else if (stored instanceof Long || stored instanceof Integer)
                    values.put(column, ((Number) stored).longValue());
                else if (stored instanceof Float || stored instanceof Double)
                    values.put(column, ((Number) stored).doubleValue());
                else
                    values.put(column, stored.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** Builds the entity of the cursor's current row; referenced entities are loaded too. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends Model> T load(Cursor cursor) {
        try {
            java.lang.reflect.Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Model model = constructor.newInstance();
            model.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
            for (Field field : fields) {
                int index = cursor.getColumnIndexOrThrow(columnName(field));
                if (cursor.isNull(index))
                    continue;
                Class<?> t = field.getType();
                Object value;
                if (t == String.class)
                    value = cursor.getString(index);
                else if (t.isEnum())
                    value = Enum.valueOf((Class<Enum>) t, cursor.getString(index));
                else if (t == Long.class || t == long.class)
                    value = cursor.getLong(index);
                else if (t == Integer.class || t == int.class)
                    value = cursor.getInt(index);
                else if (t == Boolean.class || t == boolean.class)
                    value = cursor.getLong(index) != 0;
                else if (t == Float.class || t == float.class)
                    value = cursor.getFloat(index);
                else if (t == Double.class || t == double.class)
                    value = cursor.getDouble(index);
                else if (t == Date.class)
                    value = new Date(cursor.getLong(index));
                else if (Model.class.isAssignableFrom(t))
                    value = new com.activeandroid.query.Select().from((Class<? extends Model>) t)
                            .where("Id = ?", cursor.getLong(index)).executeSingle();
                else
                    throw new IllegalStateException("Unsupported column type " + t);
                field.set(model, value);
            }
            return (T) model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
