/*
 * Runs one of two storage jobs chosen by kind, or forwards an event to two listeners; first and
 * second are cast to whatever the path in use needs. Kind 1 deletes stored events by id, and any
 * other kind records dropped-event counts. execute always returns null.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;

import events.Event;
import events.EventListener;

import java.util.Map;
import java.util.Set;

import codes.ErrorCode;

import uploads.DatabaseHolder;
import uploads.Payload;

import storage.EventStore;

import sync.EventSink;

public final class DatabaseTask implements EventSink, EventListener {

    public final int kind;

    public final Object first;
    public final Object second;

    public DatabaseTask(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onEvent(Event event) {
        EventListener firstListener = (EventListener) this.first;
        EventListener secondListener = (EventListener) this.second;
        // The first listener is called before the second; if it throws, the second is not called.
        firstListener.onEvent(event);
        secondListener.onEvent(event);
    }

    @Override
    public final Object execute() {
        Object value = null;
        switch (kind) {
            case 1:
                DatabaseHolder holder = (DatabaseHolder) this.first;
                Iterable payload = (Iterable) this.second;
                EventStore store = (EventStore) holder.eventStore;
                // getClass acts as a null check and throws NullPointerException here if eventStore
                // is null.
                store.getClass();
                // An empty payload skips the database entirely, so no statement with an empty id
                // list is built.
                if (payload.iterator().hasNext()) {
                    SQLiteDatabase database = store.getDatabase();
                    database.compileStatement("DELETE FROM events WHERE _id in " + EventStore.joinIds(payload)).execute();
                }
                break;
            default:
                DatabaseHolder owner = (DatabaseHolder) this.first;
                Map dropped = (Map) this.second;
                for (Map.Entry entry : (Set<Map.Entry>) dropped.entrySet()) {
                    // Each map value is an Integer count widened to long, and each entry is
                    // recorded as its own Payload with the same reason.
                    long count = ((Integer) entry.getValue()).intValue();
                    ErrorCode reason = ErrorCode.INVALID_PAYLOD;
                    String name = (String) entry.getKey();
                    EventStore metrics = (EventStore) owner.metricsStore;
                    metrics.recordDropped(new Payload(count, name, reason));
                }
                break;
        }
        return value;
    }
}
