// Stands in for Anko's org.jetbrains.anko.internals.AnkoInternals (not served): starts an activity
// with the pairs as intent extras.
package org.jetbrains.anko.internals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import kotlin.Pair;

public final class AnkoInternals {

    /** Values the callers pass: String, Integer, Boolean, a Parcelable or a list of Parcelables. */
    @SuppressWarnings("unchecked")
    public static void internalStartActivity(Context ctx, Class<? extends Activity> activity, Pair<String, ?>[] params) {
        Intent intent = new Intent(ctx, activity);
        for (Pair<String, ?> param : params) {
            String key = param.getFirst();
            Object value = param.getSecond();
            if (value instanceof String) intent.putExtra(key, (String) value);
            else if (value instanceof Integer) intent.putExtra(key, (int) (Integer) value);
            else if (value instanceof Boolean) intent.putExtra(key, (boolean) (Boolean) value);
            else if (value instanceof Parcelable) intent.putExtra(key, (Parcelable) value);
            else if (value instanceof ArrayList) intent.putParcelableArrayListExtra(key, (ArrayList<Parcelable>) value);
            else intent.putExtra(key, (Serializable) value);
        }
        ctx.startActivity(intent);
    }
}
