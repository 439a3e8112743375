/*
 * Removes entries from the system calendar by matching their title, working through the calendar
 * content provider. Each matching event is deleted by its _id through the events URI, with one
 * delete per row.
 */
package com.lx.bluecollar.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public class CalendarEventHelper {

    private static String calendarsUri = "content://com.android.calendar/calendars";
    private static String eventsUri = "content://com.android.calendar/events";
    private static String remindersUri = "content://com.android.calendar/reminders";

    private static String accountName = "jobapp";
    private static String accountEmail = "jobapp@mail.example";
    private static String exchangePackage = "com.android.exchange";
    private static String accountLabel = "jobapp";

    /**
     * Scans every event and deletes each one whose "title" column equals title. A null or empty
     * title deletes nothing.
     */
    public static void deleteEventsByTitle(Context context, String title) {
        ContentResolver contentResolver = context.getContentResolver();

        Uri uri = Uri.parse(eventsUri);
        // Queries every event with all columns, so the title check happens in code rather than in
        // a selection clause; this needs calendar read permission.
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }

        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String eventTitle = cursor.getString(cursor.getColumnIndex("title"));

                    if (!TextUtils.isEmpty(title) && title.equals(eventTitle)) {
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        // Builds events/<id> so the delete hits only this row; two events titled
                        // "Interview" are deleted in two separate calls.
                        Uri eventUri = ContentUris.withAppendedId(Uri.parse(eventsUri), id);

                        int rows = contentResolver.delete(eventUri, null, null);
                        // A result of -1 stops the scan at once, and the finally block still
                        // closes the cursor.
                        if (rows == -1) {
                            //事件删除失败
                            return;
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
