/*
 * Loads every student of one stream from the local school_students table into ITEMS as
 * StudentItems, ordered by admission number, and replaces the list on each call. Each StudentItem
 * keeps the row's admission number, name, contact, gender and stream fields and builds a combined
 * name-and-stream label.
 */
package apps.snowbit.samis.fragments.contents;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import apps.snowbit.samis.utils.SQLiteDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stream Students
 */
public class StudentsListContent {

    /**
     * An array of student items.
     */
    public static List<StudentItem> ITEMS = new ArrayList<StudentItem>();

    public static final Map<String, StudentItem> ITEM_MAP = new HashMap<String, StudentItem>();

    private static void addItem(StudentItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.admNo, item);
    }

    public static void populateStudents(Context context, String streamName, String endPage) {
        // ITEMS gets a new list instead of being cleared, so a list fetched earlier keeps the old
        // stream's students.
        ITEMS = new ArrayList<StudentItem>();
        SharedPreferences prefs = context.getSharedPreferences("samis_file", Context.MODE_PRIVATE);
        String currentTerm = prefs.getString("currentTerm", "");
        String username = prefs.getString("userName", "");

        // The stream is matched with LIKE, so the match ignores ASCII case and a % or _ in the
        // name acts as a wildcard.
        String query = "SELECT * FROM school_students WHERE StreamName like ?  ORDER BY AdmNo";

        SQLiteDB sqLiteDB = new SQLiteDB(context);
        // String.valueOf turns a null stream name into the text "null", so the query still
        // receives a non-null bind value.
        Cursor cur = sqLiteDB.getReadableDatabase().rawQuery(query, new String[]{String.valueOf(streamName)});


        while(cur.moveToNext()) {
            // The arguments follow the constructor's parameter order, where the phone number comes
            // before the stream name. This differs from the order in which the fields are
            // declared.
            StudentItem si = new StudentItem(cur.getString(cur.getColumnIndex("AdmNo")),
                    cur.getString(cur.getColumnIndex("StudentName")),
                    cur.getString(cur.getColumnIndex("PhoneNo")),
                    cur.getString(cur.getColumnIndex("StreamName")),
                    cur.getString(cur.getColumnIndex("Gender")),
                    cur.getString(cur.getColumnIndex("Email")));

            ITEMS.add(si);
        }
        cur.close();
        sqLiteDB.close();
    }

    /**
     * A student item representing a piece of content.
     */
    public static class StudentItem {
        public final String admNo;
        public final String studentName;
        public final String phoneNo;
        public final String gender;
        public final String email;
        public final String streamName;

        public final String content;

        public StudentItem(String admNo, String studentName, String phoneNo, String streamName, String gender, String email) {
            this.admNo = admNo;
            this.studentName = studentName;
            this.streamName = streamName;
            this.phoneNo = phoneNo;
            this.gender = gender;
            this.email = email;

            // Pairs the student with the stream, as in "<name> = 4 West", while toString returns
            // only the name.
            content = studentName +" = "+streamName;
        }

        @Override
        public String toString() {
            return studentName;
        }
    }
}
