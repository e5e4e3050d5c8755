/*
 * Serves rows of a number and a name as a content provider under whatever authority a test
 * registers, so the app's contact lookups, call-log reads and call-log deletes run against them.
 * register installs the provider and fills its rows. query builds a cursor over those rows. delete
 * removes rows by number, and the other provider methods change nothing.
 */
package com.pelsarex.call_blocker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The device's contacts or call log for a test: rows of a number and a name. Phone lookups match
 * the number; deletes take "NUMBER=?".
 */
public class DeviceData extends ContentProvider {
    final List<String[]> rows = new ArrayList<>();

    static DeviceData register(String authority, String... numbersAndNames) {
        DeviceData data = Robolectric.setupContentProvider(DeviceData.class, authority);
        for (int i = 0; i < numbersAndNames.length; i += 2) {
            data.rows.add(new String[] {numbersAndNames[i], numbersAndNames[i + 1]});
        }
        return data;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // With no projection, a fixed set of contact and call-log column names is used.
        String[] columns = projection != null ? projection
                : new String[] {"_id", "number", "name", "display_name", "data1", "duration", "type"};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (String[] row : rows) {
            // Only URIs with a phone_lookup segment filter, keeping rows whose number equals the
            // last path segment; any other URI returns every row.
            if (uri.getPathSegments().contains("phone_lookup") && !row[0].equals(uri.getLastPathSegment())) {
                continue;
            }
            Object[] values = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                String column = columns[c];
                // Number columns get the row's number, name columns its name, and every other
                // column the string "3".
                values[c] = column.equals("number") || column.equals("data1") ? row[0]
                        : column.equals("name") || column.equals("display_name") ? row[1] : "3";
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int before = rows.size();
        // Any other selection removes nothing; the return value is the count removed, for example
        // 1 when the blocked caller leaves the call log.
        rows.removeIf(row -> selection.equals("NUMBER=?") && row[0].equals(args[0]));
        return before - rows.size();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
