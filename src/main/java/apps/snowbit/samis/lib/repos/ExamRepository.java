/*
 * Reads and writes exams in academics_termexams and looks up maximum marks and weights per exam,
 * subject and stream. The finders match with LIKE and build each Exam from ExamID, ExamName,
 * TermName and TotalMarks, while findAll and pages skip rows flagged Deleted. getOutOf prefers a
 * per-subject, per-stream total from examsoutof, and getStdOutOf and getStdWeight read part values
 * from the first matching standard setting found through Vars.standardSettingRepository.
 */
package apps.snowbit.samis.lib.repos;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import apps.snowbit.samis.dto.Exam;
import apps.snowbit.samis.dto.SchoolClass;
import apps.snowbit.samis.dto.StdSetting;
import apps.snowbit.samis.dto.Subject;
import apps.snowbit.samis.dto.Term;
import apps.snowbit.samis.utils.Vars;

import java.util.ArrayList;
import java.util.List;

public class ExamRepository extends AbstractRepository<Exam> {
    public ExamRepository(SQLiteDatabase db, SharedPreferences preferences) {
        super(db, preferences);
    }

    @Override
    public Exam findByID(String id) {
        // LIKE in SQLite ignores case for ASCII letters, and a % or _ in id acts as a wildcard;
        // the first matching row wins, and null is returned when none matches.
        String sql = "SELECT * FROM academics_termexams WHERE ExamID like ? ";

        Cursor cursor = null;

        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
            if (cursor.moveToNext()) {
                return new Exam(
                        cursor.getString(cursor.getColumnIndex("ExamID")),
                        cursor.getString(cursor.getColumnIndex("ExamName")),
                        Term.of(cursor.getString(cursor.getColumnIndex("TermName"))),
                        cursor.getInt(cursor.getColumnIndex("TotalMarks"))
                );
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public Exam findByExamName(String examName, Term term) {
        String sql = "SELECT * FROM academics_termexams WHERE TermName like ? " +
                "AND ExamName like ? ";

        Cursor cursor = null;

        try {
            // term must not be null, since getTermName is called on it directly.
            cursor = db.rawQuery(sql, new String[]{String.valueOf(term.getTermName()), String.valueOf(examName)});
            if (cursor.moveToNext()) {
                return new Exam(
                        cursor.getString(cursor.getColumnIndex("ExamID")),
                        cursor.getString(cursor.getColumnIndex("ExamName")),
                        Term.of(cursor.getString(cursor.getColumnIndex("TermName"))),
                        cursor.getInt(cursor.getColumnIndex("TotalMarks"))
                );
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<Exam> findAll(String where) {
        List<Exam> exams = new ArrayList<>();

        // where is appended verbatim, so it must start with AND, ORDER BY or LIMIT and carry its
        // own escaped values, as getStdOutOf builds them.
        String sql = "SELECT * FROM academics_termexams WHERE Deleted NOT like 'YES' "+where;

        Cursor cursor = null;

        try {
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()){
                exams.add(new Exam(
                        cursor.getString(cursor.getColumnIndex("ExamID")),
                        cursor.getString(cursor.getColumnIndex("ExamName")),
                        Term.of(cursor.getString(cursor.getColumnIndex("TermName"))),
                        cursor.getInt(cursor.getColumnIndex("TotalMarks"))
                ));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return exams;
    }

    @Override
    public boolean save(Exam exam) {
        // REPLACE INTO removes any row that clashes on a unique key and then inserts, so saving an
        // existing exam rewrites it with ModifiedOn set to now and Synced set to 'NO'.
        String sql = "REPLACE INTO academics_termexams (ExamID, ExamName, TermName, TotalMarks, ModifiedOn, " +
                "Synced, ComputerName)"
                + " VALUES (?, ?, ?, ?, CURRENT_TIMESTAMP, 'NO', ?)";
        SQLiteStatement statement = db.compileStatement(sql);
        statement.bindString(1, exam.getId());
        statement.bindString(2, exam.getExamName());
        statement.bindString(3, exam.getTerm().getTermName());
        statement.bindLong(4, exam.getTotalMarks());
        statement.bindString(5, this.preferences.getString("compName", ""));
        statement.execute();
        statement.close();
        return true;
    }

    @Override
    public boolean delete(Exam exam) {
        return delete(exam.getId());
    }

    @Override
    public boolean delete(String id) {
        // Soft delete: the row stays, flagged Deleted, so findAll and pages stop returning it
        // while findByID still finds it.
        String sql = "UPDATE academics_termexams SET Deleted = 'YES', DeletedOn = CURRENT_TIMESTAMP, " +
                "ModifiedOn = CURRENT_TIMESTAMP, Synced = 'NO', "+
                "ComputerName = ? " +
                "WHERE ExamID like ? ";
        db.execSQL(sql, new Object[]{this.preferences.getString("compName", ""), String.valueOf(id)});
        return true;
    }

    @Override
    public int pages(String where) {
        String sql = "SELECT count(*) as cnt from academics_termexams " +
                "WHERE Deleted NOT like 'YES' "+where;

        Cursor cursor = db.rawQuery(sql, null);
        int itemsPerPage = this.preferences.getInt("itemsPerPage", 10);

        if (cursor.moveToNext()){
            // Division is done in doubles so it rounds up: 25 rows at 10 per page gives ceil(2.5)
            // = 3, and 0 rows gives 0.
            double pages = cursor.getDouble(cursor.getColumnIndex("cnt"));
            double pager = itemsPerPage;
            cursor.close();
            return (int)(Math.ceil(pages/pager));
        }
        cursor.close();
        return 0;
    }

    public int getOutOf(Exam exam, Subject subject, SchoolClass schoolClass) {
        String currentTerm = this.preferences.getString("currentTerm", "");
        // The subquery picks examsoutof rows for this subject, exam, term and stream; the left
        // join keeps the exam row when none match, and coalesce then falls back to TotalMarks. A
        // TotalMarks of 100 with a matching OutOf of 60 returns 60.
        String sql = "SELECT a.*, coalesce(b.OutOf, a.TotalMarks) as OutOf FROM academics_termexams as a " +
                "left outer join (SELECT * FROM examsoutof " +
                    "WHERE SubjectName like ? " +
                    "AND ExamName like ? " +
                    "AND TermName like ? " +
                    "AND StreamName like ?) as b on a.TermName = b.TermName " +
                    "AND a.ExamName = b.ExamName " +
                "WHERE a.TermName like ? " +
                "AND a.ExamName like ? ";

        Cursor cursor = null;

        try {
            // Arguments follow the placeholder order: four for the subquery, then term and exam
            // name for the outer WHERE; the term is the currentTerm preference, not the exam's own
            // term.
            cursor = db.rawQuery(sql, new String[]{
                    String.valueOf(subject.getSubjectName()),
                    String.valueOf(exam.getExamName()),
                    String.valueOf(currentTerm),
                    String.valueOf(schoolClass.getClassName()),
                    String.valueOf(currentTerm),
                    String.valueOf(exam.getExamName())
            });
            if (cursor.moveToNext()) {
                return cursor.getInt(cursor.getColumnIndex("OutOf"));
            }
            // When no exam row matches, the Exam's own TotalMarks is returned.
            return exam.getTotalMarks();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public int getStdOutOf(Exam exam, Subject subject, SchoolClass schoolClass, int partNo) {
        String currentTerm = this.preferences.getString("currentTerm", "");

        // Values are escaped here because findAll concatenates the where text into its query.
        String where = " AND ExamName like "+DatabaseUtils.sqlEscapeString(exam.getExamName())+" " +
                "AND StreamName like "+DatabaseUtils.sqlEscapeString(schoolClass.getClassName())+" " +
                "AND SubjectName like "+DatabaseUtils.sqlEscapeString(subject.getSubjectName())+" " +
                "AND TermName like "+DatabaseUtils.sqlEscapeString(currentTerm)+" " +
                "AND Deleted NOT like 'YES'";

        List<StdSetting> settings = Vars.standardSettingRepository.findAll(where);

        if (settings.size() > 0) {
            StdSetting setting = settings.get(0);
            // A partNo other than 1, 2 or 3, or no matching setting, yields 0.
            switch (partNo) {
                case 1:
                    return setting.getP1OutOf();
                case 2:
                    return setting.getP2OutOf();
                case 3:
                    return setting.getP3OutOf();
            }
        }
        return 0;
    }

    public int getStdWeight(Exam exam, Subject subject, SchoolClass schoolClass, int partNo) {
        String currentTerm = this.preferences.getString("currentTerm", "");

        String where = " AND ExamName like "+DatabaseUtils.sqlEscapeString(exam.getExamName())+" " +
                "AND StreamName like "+DatabaseUtils.sqlEscapeString(schoolClass.getClassName())+" " +
                "AND SubjectName like "+DatabaseUtils.sqlEscapeString(subject.getSubjectName())+" " +
                "AND TermName like "+DatabaseUtils.sqlEscapeString(currentTerm)+" " +
                "AND Deleted NOT like 'YES'";

        // Uses the same filter as getStdOutOf, but returns a part weight instead of a maximum
        // mark.
        List<StdSetting> settings = Vars.standardSettingRepository.findAll(where);

        if (settings.size() > 0) {
            StdSetting setting = settings.get(0);
            switch (partNo) {
                case 1:
                    return setting.getP1Weight();
                case 2:
                    return setting.getP2Weight();
                case 3:
                    return setting.getP3Weight();
            }
        }
        return 0;
    }
}
