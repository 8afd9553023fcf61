// Stands in for LitePal's org.litepal.LitePal (not served): keeps models in Android's SQLite, in the
// database named by assets/litepal.xml, one table per class listed there (named after the class),
// an "id" key column and one column per field of the class.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import org.litepal.annotation.Column;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class LitePal {
    private static Context context;
    private static SQLiteDatabase database;

    public static void initialize(Context context) {
        LitePal.context = context;
        if (database != null) database.close();
        database = null;
    }

    /** Every stored row of the class, in the order they were saved. */
    public static <T> List<T> findAll(Class<T> modelClass) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = getDatabase().query(modelClass.getSimpleName(), null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                List<Field> fields = columns(modelClass);
                fields.add(idField(modelClass));
                for (Field field : fields) {
                    int i = cursor.getColumnIndexOrThrow(field.getName());
                    Class<?> type = field.getType();
                    if (cursor.isNull(i)) continue;
                    if (type == String.class) field.set(model, cursor.getString(i));
                    else if (type == int.class || type == Integer.class) field.set(model, cursor.getInt(i));
                    else if (type == long.class || type == Long.class) field.set(model, cursor.getLong(i));
                    else if (type == boolean.class || type == Boolean.class) field.set(model, cursor.getInt(i) != 0);
                    else if (type == float.class || type == Float.class) field.set(model, cursor.getFloat(i));
                    else field.set(model, cursor.getDouble(i));
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    /** Stand-in internal: the database, opened and given its tables on first use. */
    public static SQLiteDatabase getDatabase() {
        if (database != null) return database;
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            String name = "litepal";
            List<String> classes = new ArrayList<>();
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                if (parser.getName().equals("dbname")) name = parser.getAttributeValue(null, "value");
                if (parser.getName().equals("mapping")) classes.add(parser.getAttributeValue(null, "class"));
            }
            database = context.openOrCreateDatabase(name + ".db", Context.MODE_PRIVATE, null);
            for (String className : classes) {
                Class<?> modelClass = Class.forName(className);
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                        .append(modelClass.getSimpleName()).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
                for (Field field : columns(modelClass)) {
                    Class<?> type = field.getType();
                    sql.append(", ").append(field.getName()).append(type == String.class ? " TEXT"
                            : type == float.class || type == double.class || type == Float.class
                            || type == Double.class ? " REAL" : " INTEGER");
                }
                // The version in litepal.xml is never read, and an existing table is never
                // altered. A field added to a model later finds no column, whereas LitePal
                // upgrades its tables when that version rises.
                database.execSQL(sql.append(")").toString());
            }
            return database;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Stand-in internal: the stored fields of a model class, without its "id". */
    public static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())
                    || field.isSynthetic() || field.getName().equals("id") || (column != null && column.ignore())) {
                continue;
            }
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    /** Stand-in internal: the model's "id" field, which holds its row id. */
    public static Field idField(Class<?> modelClass) throws NoSuchFieldException {
        // getDeclaredField looks only at the class itself, so a model without its own id field
        // makes save, delete and findAll throw. LitePal keeps the row id in LitePalSupport and
        // needs no such field.
        Field field = modelClass.getDeclaredField("id");
        field.setAccessible(true);
        return field;
    }

    /** Stand-in internal: the model's fields as column values. */
    public static ContentValues values(Object model) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : columns(model.getClass())) {
            Object value = field.get(model);
            String key = field.getName();
            if (value == null) values.putNull(key);
            else if (value instanceof String) values.put(key, (String) value);
            else if (value instanceof Boolean) values.put(key, (Boolean) value);
            else if (value instanceof Float || value instanceof Double) values.put(key, ((Number) value).doubleValue());
            else values.put(key, ((Number) value).longValue());
        }
        return values;
    }
}
