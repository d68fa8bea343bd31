/*
 * Reads and writes per-subject exam marks in the mobile_standard_marks table, where each row holds
 * up to three paper results for one student, exam, term and subject. Every read path turns a
 * cursor row into a StdMark. It then wraps that StdMark with the term, exam, student and class
 * found through the repositories held in Vars. The roster variant of findAll left-joins a stream's
 * students to their marks, so students without marks still appear. save makes sure a row exists
 * for the four keys and then updates only the columns of the paper being saved, so several papers
 * build up in one row, and pages counts non-deleted rows for paging.
 */
package apps.snowbit.samis.lib.repos;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import apps.snowbit.samis.dto.Exam;
import apps.snowbit.samis.dto.SchoolClass;
import apps.snowbit.samis.dto.StdMark;
import apps.snowbit.samis.dto.Student;
import apps.snowbit.samis.dto.StudentStdMark;
import apps.snowbit.samis.dto.Subject;
import apps.snowbit.samis.dto.Term;
import apps.snowbit.samis.lib.enums.GRADES;
import apps.snowbit.samis.utils.Functions;
import apps.snowbit.samis.utils.Vars;

import java.util.ArrayList;
import java.util.List;

public class StudentStdMarkRepository extends AbstractRepository<StudentStdMark> {
    public StudentStdMarkRepository(SQLiteDatabase db, SharedPreferences preferences) {
        super(db, preferences);
    }

    @Override
    public StudentStdMark findByID(String markID) {
        // MarkID is matched with LIKE rather than =, so SQLite ignores ASCII case in the match.
        // Only the first row is used, and soft-deleted rows are not excluded here, unlike in
        // findAll.
        String query = "SELECT * FROM  mobile_standard_marks WHERE MarkID like '" + markID + "' ";
        Cursor cur = db.rawQuery(query, null);
        try {
            // With no matching row the finally block still closes the cursor and the method falls
            // through to return null.
            if (cur.moveToNext()) {
                // Paper columns come in groups of four (mark, out of, overall, term weight) for
                // papers 1 to 3, read as text and converted through Functions before being passed
                // by position to the StdMark constructor.
                StdMark stdMark = new StdMark(
                        Vars.subjectRepository.findBySubjectName(cur.getString(cur.getColumnIndex("SubjectName"))),
                        Vars.staffRepository.findByUsername(cur.getString(cur.getColumnIndex("Teacher"))),
                        Functions.StringToInt(cur.getString(cur.getColumnIndex("P1Mark"))),
                        Functions.StringToInt(cur.getString(cur.getColumnIndex("P1OutOf"))),
                        Functions.StringToDouble(cur.getString(cur.getColumnIndex("P1Overall"))),
                        Functions.StringToInt(cur.getString(cur.getColumnIndex("P1TermWeight"))),
                        Functions.StringToInt(cur.getString(cur.getColumnIndex("P2Mark"))),
                        Functions.StringToInt(cur.getString(cur.getColumnIndex("P2OutOf"))),
                        Functions.StringToDouble(cur.getString(cur.getColumnIndex("P2Overall"))),
                        Functions.StringToInt(cur.getString(cur.getColumnIndex("P2TermWeight"))),
                        Functions.StringToInt(cur.getString(cur.getColumnIndex("P3Mark"))),
                        Functions.StringToInt(cur.getString(cur.getColumnIndex("P3OutOf"))),
                        Functions.StringToDouble(cur.getString(cur.getColumnIndex("P3Overall"))),
                        Functions.StringToInt(cur.getString(cur.getColumnIndex("P3TermWeight"))),
                        Functions.StringToInt(cur.getString(cur.getColumnIndex("FormPosition"))),
                        Functions.StringToInt(cur.getString(cur.getColumnIndex("FormPopulation"))),
                        Functions.StringToInt(cur.getString(cur.getColumnIndex("FormPosition"))),
                        Functions.StringToInt(cur.getString(cur.getColumnIndex("FormPopulation"))),
                        Functions.StringToInt(cur.getString(cur.getColumnIndex("Percentage"))),
                        GRADES.from(cur.getString(cur.getColumnIndex("Grade"))),
                        cur.getString(cur.getColumnIndex("Comment"))
                );

                // The term is built before the StudentStdMark because the exam is looked up by its
                // name within that term.
                Term term = Term.of(cur.getString(cur.getColumnIndex("TermName")));

                return new StudentStdMark(cur.getString(cur.getColumnIndex("MarkID")),
                        term,
                        Vars.examRepository.findByExamName(cur.getString(cur.getColumnIndex("ExamName")), term),
                        Vars.studentRepository.findByID(cur.getString(cur.getColumnIndex("AdmNo"))),
                        stdMark,
                        Vars.schoolClassRepository.findByID(cur.getString(cur.getColumnIndex("StreamName")))
                );
            }
        } finally {
            cur.close();
        }
        return null;
    }

    @Override
    public List<StudentStdMark> findAll(String filter) {
        List<StudentStdMark> studentMarks = new ArrayList<>();
        // The filter text is appended after the Deleted check, so it must start with a connective
        // such as AND, or be a clause such as ORDER BY or LIMIT. An empty filter returns every
        // non-deleted row.
        String sql = "SELECT * FROM mobile_standard_marks WHERE Deleted Not like 'YES' " + filter + " ";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // The StdMark, with its subject and staff lookups, is built before the student
                // check below, so those lookups also run for rows that end up skipped.
                StdMark stdMark = new StdMark(
                        Vars.subjectRepository.findBySubjectName(cursor.getString(cursor.getColumnIndex("SubjectName"))),
                        Vars.staffRepository.findByUsername(cursor.getString(cursor.getColumnIndex("Teacher"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("P1Mark"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("P1OutOf"))),
                        Functions.StringToDouble(cursor.getString(cursor.getColumnIndex("P1Overall"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("P1TermWeight"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("P2Mark"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("P2OutOf"))),
                        Functions.StringToDouble(cursor.getString(cursor.getColumnIndex("P2Overall"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("P2TermWeight"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("P3Mark"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("P3OutOf"))),
                        Functions.StringToDouble(cursor.getString(cursor.getColumnIndex("P3Overall"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("P3TermWeight"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("FormPosition"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("FormPopulation"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("FormPosition"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("FormPopulation"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("Percentage"))),
                        GRADES.from(cursor.getString(cursor.getColumnIndex("Grade"))),
                        cursor.getString(cursor.getColumnIndex("Comment"))
                );

                Term term = Term.of(cursor.getString(cursor.getColumnIndex("TermName")));
                Student student = Vars.studentRepository.findByID(cursor.getString(cursor.getColumnIndex("AdmNo")));
                // Rows whose AdmNo no longer resolves to a student are dropped, so the list can be
                // shorter than the row count that pages() works from.
                if (student == null) {
                    continue;
                }

                studentMarks.add(new StudentStdMark(
                        cursor.getString(cursor.getColumnIndex("MarkID")),
                        term,
                        Vars.examRepository.findByExamName(cursor.getString(cursor.getColumnIndex("ExamName")), term),
                        student,
                        stdMark,
                        Vars.schoolClassRepository.findByID(cursor.getString(cursor.getColumnIndex("StreamName")))
                ));
            }
        } finally {
            // cursor stays null when rawQuery throws, so the close is guarded.
            if (cursor != null) {
                cursor.close();
            }
        }
        return studentMarks;
    }

    /**
     * Returns one entry per student in the class's stream for the given exam, term and subject,
     * whether or not a mark exists yet. staff is the username used as Teacher for rows that have
     * none.
     */
    public List<StudentStdMark> findAll(Exam exam, SchoolClass schoolClass, Subject subject, Term term, String staff) {
        List<StudentStdMark> studentMarks = new ArrayList<>();

        // The student table is the left side of a LEFT JOIN, so a student with no matching mark
        // row still yields a row whose m columns are NULL. TermName, ExamName and SubjectName are
        // emitted as literals so those rows still carry them. For a stream of 30 students where 25
        // have marks, the cursor has 30 rows and 5 of them have a null MarkID. A student with more
        // than one matching mark row appears once per row.
        String sql = "SELECT s.AdmNo as AdmNo, " +
                "s.StudentName as StudentName, " +
                "s.StreamName as StreamName, " +
                "m.P1Mark as P1Mark, m.P1OutOf as P1OutOf, m.P1Overall as P1Overall, m.P1TermWeight as P1TermWeight, " +
                "CASE WHEN m.Teacher IS NULL THEN " + Functions.nullOrQuote(staff) + " ELSE m.Teacher END as Teacher, " +
                "m.P2Mark as P2Mark, m.P2OutOf as P2OutOf, m.P2Overall as P2Overall, m.P2TermWeight as P2TermWeight, " +
                "m.P3Mark as P3Mark, m.P3OutOf as P3OutOf, m.P3Overall as P3Overall, m.P3TermWeight as P3TermWeight, " +
                "m.Percentage as Percentage, " +
                "m.FormPosition as FormPosition, " +
                "m.FormPopulation AS FormPopulation, " +
                "m.Grade AS Grade, " +
                "m.Comment AS Comment, " +
                "m.MarkID as MarkID, " +
                "'" + term.getTermName() + "' AS TermName, " +
                "'" + exam.getExamName() + "' AS ExamName, " +
                "'" + subject.getSubjectName() + "' AS SubjectName " +
                "FROM (SELECT * FROM school_students WHERE StreamName like '" + schoolClass.getClassName() + "') as s " +
                "left JOIN " +
                "(SELECT * FROM mobile_standard_marks WHERE ExamName like '" + exam.getExamName() + "' AND TermName like '" + term.getTermName() + "' AND StreamName like '" + schoolClass.getClassName() + "' AND SubjectName like '" + subject.getSubjectName() + "') as m " +
                "on s.AdmNo = m.AdmNo ";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // For unmarked students the mark columns arrive NULL. The subject and teacher
                // still resolve, because they come from the literal SubjectName and from the CASE
                // fallback to staff.
                StdMark stdMark = new StdMark(
                        Vars.subjectRepository.findBySubjectName(cursor.getString(cursor.getColumnIndex("SubjectName"))),
                        Vars.staffRepository.findByUsername(cursor.getString(cursor.getColumnIndex("Teacher"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("P1Mark"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("P1OutOf"))),
                        Functions.StringToDouble(cursor.getString(cursor.getColumnIndex("P1Overall"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("P1TermWeight"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("P2Mark"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("P2OutOf"))),
                        Functions.StringToDouble(cursor.getString(cursor.getColumnIndex("P2Overall"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("P2TermWeight"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("P3Mark"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("P3OutOf"))),
                        Functions.StringToDouble(cursor.getString(cursor.getColumnIndex("P3Overall"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("P3TermWeight"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("FormPosition"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("FormPopulation"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("FormPosition"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("FormPopulation"))),
                        Functions.StringToInt(cursor.getString(cursor.getColumnIndex("Percentage"))),
                        GRADES.from(cursor.getString(cursor.getColumnIndex("Grade"))),
                        cursor.getString(cursor.getColumnIndex("Comment"))
                );

                // No null-student check is made here, and the caller's term object is reused
                // instead of one parsed from the row.
                studentMarks.add(new StudentStdMark(
                        cursor.getString(cursor.getColumnIndex("MarkID")),
                        term,
                        Vars.examRepository.findByExamName(cursor.getString(cursor.getColumnIndex("ExamName")), term),
                        Vars.studentRepository.findByID(cursor.getString(cursor.getColumnIndex("AdmNo"))),
                        stdMark,
                        Vars.schoolClassRepository.findByID(cursor.getString(cursor.getColumnIndex("StreamName")))
                ));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return studentMarks;
    }

    @Override
    public boolean save(StudentStdMark mark) {
        boolean exists = false;
        // The existence check uses the same four keys as the UPDATE's WHERE clause and does not
        // filter on Deleted, so a soft-deleted row is reused and revived rather than duplicated.
        String sql0 = "SELECT * FROM mobile_standard_marks WHERE AdmNo like '" + mark.getStudent().getAdmNo() + "' AND ExamName like '" + mark.getExam().getExamName() + "' AND TermName like '" + mark.getTerm().getTermName() + "' AND SubjectName like '" + mark.getStdPaperMark().getSubject().getSubjectName() + "' ";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql0, null);
            if (cursor.moveToNext()) {
                exists = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Only when no row exists is a skeleton row written, holding the identity columns, Synced
        // 'NO' and the device name from the compName preference. REPLACE removes any row that
        // clashes on a unique key before it inserts.
        if (!exists) {
            String sql1 = "REPLACE INTO mobile_standard_marks (MarkID, TermName, ExamName, AdmNo, StudentName, " +
                    "StreamName, SubjectAlias, SubjectName, ModifiedOn, Synced, ComputerName" +
                    ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP, 'NO', '" + preferences.getString("compName", "") + "')";
            SQLiteStatement stmt = db.compileStatement(sql1);
            stmt.bindString(1, mark.getId());
            stmt.bindString(2, mark.getTerm().getTermName());
            stmt.bindString(3, mark.getExam().getExamName());
            stmt.bindString(4, mark.getStudent().getAdmNo());
            stmt.bindString(5, mark.getStudent().getStudentName());
            stmt.bindString(6, mark.getSchoolClass().getClassName());
            stmt.bindString(7, mark.getStdPaperMark().getSubject().getSubjectAlias());
            stmt.bindString(8, mark.getStdPaperMark().getSubject().getSubjectName());
            stmt.execute();
            stmt.close();
        }

        // The paper number is spliced into the column names. Paper 2 writes P2Mark, P2OutOf,
        // P2Overall and P2TermWeight and leaves the P1 and P3 columns as they were, so saving
        // paper 1 and then paper 2 for the same keys fills both into one row.
        int paper = mark.getStdPaperMark().getPaper();
        // Deleted, DeletedOn and Imported are reset and Synced is set to 'NO', so an edited or
        // revived row is picked up as unsynced.
        String sql2 = "UPDATE mobile_standard_marks SET StudentName = ?, StreamName = ?, SubjectName = ?, SubjectAlias = ?, " +
                "P" + paper + "Mark = ?, P" + paper + "OutOf = ?, P" + paper + "Overall = ?, P" + paper + "TermWeight = ?, " +
                "Percentage = ?, Grade = ?, Points = ?, Teacher = ?, TeacherInitials = ?, " +
                "ModifiedOn = CURRENT_TIMESTAMP, Synced = 'NO', ComputerName = '" + preferences.getString("compName", "") + "', " +
                "Deleted = 'NO', DeletedOn = NULL, Imported = 'NO' " +
                "WHERE ExamName like '" + mark.getExam().getExamName() + "' AND TermName like '" + mark.getTerm().getTermName() +
                "' AND SubjectName like '" + mark.getStdPaperMark().getSubject().getSubjectName() +
                "' AND AdmNo like '" + mark.getStudent().getAdmNo() + "' ";
        SQLiteStatement stmt = db.compileStatement(sql2);
        // Placeholders are bound by position, with 3 as SubjectName and 4 as SubjectAlias, so the
        // order of the bind calls themselves does not matter.
        stmt.bindString(1, mark.getStudent().getStudentName());
        stmt.bindString(2, mark.getSchoolClass().getClassName());
        stmt.bindString(4, mark.getStdPaperMark().getSubject().getSubjectAlias());
        stmt.bindString(3, mark.getStdPaperMark().getSubject().getSubjectName());
        // A zero mark, out-of, overall or weight is stored as NULL, so a paper left at 0 reads
        // back as empty rather than as a score of zero.
        if (mark.getStdPaperMark().getMark() != 0) {
            stmt.bindLong(5, mark.getStdPaperMark().getMark());
        } else {
            stmt.bindNull(5);
        }
        if (mark.getStdPaperMark().getOutOf() != 0) {
            stmt.bindLong(6, mark.getStdPaperMark().getOutOf());
        } else {
            stmt.bindNull(6);
        }
        if (mark.getStdPaperMark().getOverall() != 0) {
            stmt.bindDouble(7, mark.getStdPaperMark().getOverall());
        } else {
            stmt.bindNull(7);
        }
        if (mark.getStdPaperMark().getWeight() != 0) {
            stmt.bindLong(8, mark.getStdPaperMark().getWeight());
        } else {
            stmt.bindNull(8);
        }
        // Percentage, grade, points and teacher are written on every save, replacing whatever the
        // previous paper's save left in those columns.
        stmt.bindLong(9, mark.getStdPaperMark().getPercentage());
        stmt.bindString(10, mark.getStdPaperMark().getGrade().getGrade());
        stmt.bindLong(11, mark.getStdPaperMark().getGrade().getPoints());
        stmt.bindString(12, mark.getStdPaperMark().getStaff().getStaffName());
        stmt.bindString(13, mark.getStdPaperMark().getStaff().getInitials());
        stmt.execute();
        stmt.close();
        // Returns true whenever no exception is thrown; neither statement's affected row count is
        // checked.
        return true;
    }

    @Override
    public boolean delete(StudentStdMark subject) {
        return false;
    }

    @Override
    public boolean delete(String subjectID) {
        return false;
    }

    @Override
    public int pages(String filter) {
        int page = 0;
        int itemsPerPage = preferences.getInt("itemsPerPage", 10);
        String sql = "SELECT Count(*) as cnt from mobile_standard_marks WHERE Deleted NOT like 'YES' " + filter;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                // The count is divided as a double so the ceiling rounds a partial page up. With
                // the default of 10 items per page, 23 rows give 2.3, so 3 pages, and no rows give
                // 0.
                double count = cursor.getDouble(cursor.getColumnIndex("cnt")) / itemsPerPage;
                page = (int) Math.ceil(count);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return page;
    }
}
