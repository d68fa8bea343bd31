/*
 * Reads the marks saved in the local mobile_marks table for one exam, stream and subject into
 * ITEMS as MarkItems, ordered by admission number, and replaces the list on each call. Each item
 * keeps the row's term, student, subject, mark and out-of values plus the caller's endPage, and
 * builds a "name = mark" label.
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

@SuppressWarnings("ALL")
public class ViewMarksContent {

    public static List<MarkItem> ITEMS = new ArrayList<MarkItem>();

    public static final Map<String, MarkItem> ITEM_MAP = new HashMap<String, MarkItem>();

    private static void addItem(MarkItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.admNo, item);
    }

    public static void populateMarks(Context context, String examName, String streamName, String subjectName, String endPage) {
        // ITEMS gets a new list instead of being cleared, so a reference held from a previous
        // selection keeps the previous marks.
        ITEMS = new ArrayList<MarkItem>();
        SharedPreferences prefs = context.getSharedPreferences("samis_file", Context.MODE_PRIVATE);
        String currentTerm = prefs.getString("currentTerm", "");
        String username = prefs.getString("userName", "");

        // All three filters use LIKE, so they ignore ASCII case and treat a % or _ in a value as a
        // wildcard.
        String query = "SELECT * FROM mobile_marks WHERE ExamName like ? AND StreamName like ? AND SubjectName like ? ORDER BY AdmNo";

        SQLiteDB sqLiteDB = new SQLiteDB(context);
        Cursor cur = sqLiteDB.getReadableDatabase().rawQuery(query,
                new String[]{String.valueOf(examName), String.valueOf(streamName), String.valueOf(subjectName)});

        while(cur.moveToNext()) {
            // Mark and OutOf are read as strings, so a numeric column comes back as text; for
            // example, 67 becomes "67".
            MarkItem si = new MarkItem(cur.getString(cur.getColumnIndex("TermName")),
                    cur.getString(cur.getColumnIndex("ExamName")),
                    cur.getString(cur.getColumnIndex("AdmNo")),
                    cur.getString(cur.getColumnIndex("StudentName")),
                    cur.getString(cur.getColumnIndex("StreamName")),
                    cur.getString(cur.getColumnIndex("SubjectAlias")),
                    cur.getString(cur.getColumnIndex("SubjectName")),
                    cur.getString(cur.getColumnIndex("Mark")),
                    cur.getString(cur.getColumnIndex("OutOf")),
                    endPage);

            ITEMS.add(si);
        }
        cur.close();
        sqLiteDB.close();
    }

    /**
     * Holds one mark row as strings. marks and outOf are not parsed, so arithmetic on them needs a
     * conversion first.
     */
    public static class MarkItem {
        public final String termName;
        public final String examName;
        public final String admNo;
        public final String studentName;
        public final String streamName;
        public final String subjectAlias;
        public final String subjectName;
        public final String marks;
        public final String outOf;
        public final String endPage;

        public final String content;

        public MarkItem(String termName, String examName, String admNo, String studentName, String streamName, String subjectAlias, String subjectName, String marks, String outOf, String endPage) {
            this.termName = termName;
            this.examName = examName;
            this.admNo = admNo;
            this.studentName = studentName;
            this.streamName = streamName;
            this.subjectAlias = subjectAlias;
            this.subjectName = subjectName;
            this.marks = marks;
            this.outOf = outOf;
            this.endPage = endPage;

            // For example, a mark of "67" gives "<student name> = 67".
            content = studentName +" = "+marks;
        }

        @Override
        public String toString() {
            // Returns the subject name, not the content label, so converting an item to a string
            // yields its subject.
            return subjectName;
        }
    }
}
