/*
 * Loads the exams for the term saved in the "samis_file" preferences from the local
 * academics_termexams table into the static ITEMS list, with one ExamItem per row. populateExams
 * must run before ITEMS is read, and each call swaps in a new list. Every item carries the endPage
 * given by the caller. ExamItem builds its short content label and its multi-line details text
 * from its fields when it is constructed.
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
 * Populate Exams List
 */
@SuppressWarnings("ALL")
public class ExamsContent {

    public static List<ExamItem> ITEMS = new ArrayList<ExamItem>();
    public static final Map<String, ExamItem> ITEM_MAP = new HashMap<String, ExamItem>();

    private static void addItem(ExamItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.examID, item);
    }

    /**
     * Loads the exams of the current term.
     *
     * @param context
     * @param endPage page to open once an exam is picked
     */
    public static void populateExams(Context context, String endPage) {
        // ITEMS gets a new list instead of being cleared, so a reference taken before this call
        // keeps the previous results.
        ITEMS = new ArrayList<ExamItem>();
        SharedPreferences prefs = context.getSharedPreferences("samis_file", Context.MODE_PRIVATE);
        String currentTerm = prefs.getString("currentTerm", "");

        // TotalMarks is aliased as OutOf so the cursor has the OutOf column read below. In SQLite,
        // LIKE without wildcards still ignores ASCII case, and a % or _ in the saved term name
        // acts as a wildcard.
        String query = "SELECT a.*, a.TotalMarks as OutOf FROM academics_termexams as a WHERE a.TermName like ?";
        SQLiteDB sqLiteDB = new SQLiteDB(context);
        Cursor cur = sqLiteDB.getReadableDatabase().rawQuery(query, new String[]{currentTerm});
        while (cur.moveToNext()) {
            // getColumnIndex returns -1 for a column the query lacks, and getString then throws,
            // so the table must keep every column named here.
            ExamItem ei = new ExamItem(cur.getString(cur.getColumnIndex("ExamID")),
                    cur.getString(cur.getColumnIndex("ExamName")),
                    cur.getString(cur.getColumnIndex("StartDate")),
                    cur.getString(cur.getColumnIndex("EndDate")),
                    cur.getString(cur.getColumnIndex("ExamType")),
                    cur.getString(cur.getColumnIndex("TermName")),
                    cur.getString(cur.getColumnIndex("OutOf")),
                    cur.getString(cur.getColumnIndex("Form1")),
                    cur.getString(cur.getColumnIndex("Form2")),
                    cur.getString(cur.getColumnIndex("Form3")),
                    cur.getString(cur.getColumnIndex("Form4")),
                    endPage);
            ITEMS.add(ei);
            // Prints each exam's short label to standard output as it is loaded.
            System.out.println(ei.content);
        }
        // The cursor and the helper are both closed after the loop, and the items hold only
        // strings copied out of it.
        cur.close();
        sqLiteDB.close();
    }

    /**
     * Exam item representing values
     */
    public static class ExamItem {
        public final String examID;
        public final String examName;
        public final String startDate;
        public final String endDate;
        public final String examType;
        public final String termName;
        public final String totalMarks;
        public final String form1;
        public final String form2;
        public final String form3;
        public final String form4;
        public final String content;
        public final String details;
        public final String endPage;

        public ExamItem(String examID, String examName, String startDate, String endDate, String examType, String termName, String totalMarks, String form1, String form2, String form3, String form4, String endPage) {
            this.examID = examID;
            this.examName = examName;
            this.startDate = startDate;
            this.endDate = endDate;
            this.examType = examType;
            this.termName = termName;
            this.totalMarks = totalMarks;
            this.form1 = form1;
            this.form2 = form2;
            this.form3 = form3;
            this.form4 = form4;
            // This is the short label that toString returns. For example, exam "Midterm" with
            // total marks "100" gives "Midterm x/100".
            content = examName + " x/" + totalMarks;
            // Four labelled lines, one each for the id, name, term and total marks, separated by
            // newlines.
            details = "Exam id: " + examID + "\nExamName : " + examName + "\nTermName: " + termName + "\nTotal Marks: " + totalMarks;
            this.endPage = endPage;
        }

        @Override
        public String toString() {
            return content;
        }
    }
}
