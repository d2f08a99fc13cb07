/*
 * Abstract database access and dropped-payload recording; joinIds formats ids as a parenthesised
 * list, so 1, 2, 3 becomes (1,2,3).
 */
package storage;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import uploads.Payload;

public abstract class EventStore {
    public abstract SQLiteDatabase getDatabase();

    public abstract void recordDropped(Payload payload);

    public static String joinIds(Iterable ids) {
        return "(" + TextUtils.join(",", ids) + ")";
    }
}
