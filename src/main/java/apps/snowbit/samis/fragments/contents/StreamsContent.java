/*
 * Builds the list of streams that the saved user teaches in the saved current term, each with its
 * student count, as StreamItems in ITEMS. The exam name, out-of value and endPage passed in are
 * copied onto every item, so the next selection step gets them along with the stream. Each call
 * replaces ITEMS with a new list.
 */
package apps.snowbit.samis.fragments.contents;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import apps.snowbit.samis.utils.Functions;
import apps.snowbit.samis.utils.SQLiteDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Streams taught by the current user in the current term.
 */
@SuppressWarnings("ALL")
public class StreamsContent {

    /**
     * An array of stream items.
     */
    public static List<StreamItem> ITEMS = new ArrayList<StreamItem>();

    public static final Map<String, StreamItem> ITEM_MAP = new HashMap<String, StreamItem>();


    private static void addItem(StreamItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.streamName, item);
    }

    public static void populateStreams(Context context, String examName, String outOf, String endPage) {
        ITEMS = new ArrayList<StreamItem>();
        SharedPreferences prefs = context.getSharedPreferences("samis_file", Context.MODE_PRIVATE);
        String username = prefs.getString("userName", "");
        String currentTerm = prefs.getString("currentTerm", "");
        // The subquery picks the distinct streams assigned to this user in this term and skips
        // deleted assignments and null, empty or "null" stream names. A NULL Deleted also drops
        // the row, because NOT LIKE on NULL is not true. The outer query counts students per
        // stream in name order, so a stream with no rows in school_students does not appear.
        String query = "SELECT StreamName, count(AdmNo) as Students from school_students WHERE StreamName in (SELECT DISTINCT StreamName FROM academics_staffsubjects WHERE TermName like ? AND UserName like ? AND Deleted NOT like 'YES' AND StreamName NOT NULL AND StreamName not like 'null' AND StreamName not like '') GROUP BY StreamName  ORDER BY StreamName";

        SQLiteDB sqLiteDB = new SQLiteDB(context);
        // The two bind values fill the placeholders in order: first the term, then the user name.
        Cursor cur = sqLiteDB.getReadableDatabase().rawQuery(query, new String[]{currentTerm, username});

        while(cur.moveToNext()) {
            StreamItem si = new StreamItem(cur.getString(cur.getColumnIndex("StreamName")),
                    examName, outOf,
                    endPage, Functions.StringToInt(cur.getString(cur.getColumnIndex("Students"))));

            ITEMS.add(si);
        }
        cur.close();
        sqLiteDB.close();
    }


    /**
     * A stream item representing a piece of content.
     */
    public static class StreamItem {
        public final String streamName;
        public final String examName;
        public final String endPage;
        public final String form;
        public final String outOf;
        public final int numStudents;

        public StreamItem(String streamName, String examName, String outOf, String endPage, int numStudents) {
            this.streamName = streamName;
            // The form is the first character of the stream name, so "4 West" gives form "4". The
            // query excludes empty names, so substring always has a character to take on this
            // path.
            form =  streamName.substring(0,1);
            this.examName = examName;
            this.outOf = outOf;
            this.endPage = endPage;
            this.numStudents = numStudents;
        }

        @Override
        public String toString() {
            // For example, "4 West (38)" for a stream of 38 students.
            return streamName + " ("+numStudents+")";
        }
    }
}
