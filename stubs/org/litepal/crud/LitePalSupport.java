// Stands in for LitePal's org.litepal.crud.LitePalSupport (not served): save, update and delete
// one model's row in its table (see org.litepal.LitePal), keyed by the model's "id" field.
package org.litepal.crud;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {

    /** Inserts a new row and puts its row id into the model's id. */
    public boolean save() {
        try {
            long id = LitePal.getDatabase().insert(getClass().getSimpleName(), null, LitePal.values(this));
            Field idField = LitePal.idField(getClass());
            idField.set(this, idField.getType() == long.class ? (Object) id : (Object) (int) id);
            return id != -1;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Writes all the model's fields into the row with this id; returns the rows changed. */
    public int update(long id) {
        try {
            return LitePal.getDatabase().update(getClass().getSimpleName(), LitePal.values(this),
                    "id = ?", new String[]{String.valueOf(id)});
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Removes the model's row; returns the rows removed. */
    public int delete() {
        try {
            return LitePal.getDatabase().delete(getClass().getSimpleName(), "id = ?",
                    new String[]{String.valueOf(LitePal.idField(getClass()).get(this))});
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
