/*
 * Lists the subjects that the saved user teaches in one stream during the saved current term as
 * SubjectItems in ITEMS, and replaces the list on each call. The exam name, out-of value and
 * endPage passed in are copied onto each item, so the step after subject selection gets them
 * together with the chosen subject.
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
 * pick subject to view marks
 */
public class SubjectContent {

    public static List<SubjectItem> ITEMS = new ArrayList<SubjectItem>();

    public static final Map<String, SubjectItem> ITEM_MAP = new HashMap<String, SubjectItem>();

    private static void addItem(SubjectItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.subjectName, item);
    }

    public static void populateSubjects(Context context, String examName, String streamName, String outOf, String endPage) {
        // ITEMS gets a new list instead of being cleared, so a list fetched for another stream
        // keeps its old subjects.
        ITEMS = new ArrayList<SubjectItem>();
        SharedPreferences prefs = context.getSharedPreferences("samis_file", Context.MODE_PRIVATE);
        String username = prefs.getString("userName", "");
        String currentTerm = prefs.getString("currentTerm", "");

        // DISTINCT applies to the stream, subject and alias together, so one subject stored under
        // two aliases yields two items. Rows with a NULL Deleted are dropped, because NOT LIKE on
        // NULL is not true.
        String query = "SELECT DISTINCT StreamName, SubjectName, SubjectAlias FROM academics_staffsubjects WHERE TermName like ? AND UserName like ? AND StreamName like ? AND Deleted NOT like 'YES'";

        SQLiteDB sqLiteDB = new SQLiteDB(context);
        // The three bind values fill the placeholders in order: term, user, stream. String.valueOf
        // turns a null stream into the text "null".
        Cursor cur = sqLiteDB.getReadableDatabase().rawQuery(query, new String[]{currentTerm, username, String.valueOf(streamName)});

        while(cur.moveToNext()) {
            // The alias comes first here, matching the constructor's parameter order rather than
            // the column order of the query.
            SubjectItem st = new SubjectItem(cur.getString(cur.getColumnIndex("SubjectAlias")),
                    cur.getString(cur.getColumnIndex("SubjectName")),
                    cur.getString(cur.getColumnIndex("StreamName")),
                    examName, outOf, endPage);

            ITEMS.add(st);
        }
        cur.close();
        sqLiteDB.close();
    }

    /**
     * A subject item representing a piece of content.
     */
    public static class SubjectItem {
        public final String subjectAlias;
        public final String subjectName;
        public final String streamName;
        public final String examName;
        public final String endPage;
        public final String outOf;

        public SubjectItem(String subjectAlias, String subjectName, String streamName, String examName, String outOf, String endPage) {
            this.subjectAlias = subjectAlias;
            this.subjectName = subjectName;
            this.examName = examName;
            this.streamName = streamName;
            this.outOf = outOf;
            this.endPage = endPage;
        }

        @Override
        public String toString() {
            return subjectName;
        }
    }
}
