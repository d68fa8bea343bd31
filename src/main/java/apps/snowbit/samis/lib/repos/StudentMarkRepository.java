/*
 * Reads and writes student marks in the local mobile_marks table, turning each row into a
 * StudentMark whose subject, teacher, exam, student and class are looked up through the shared
 * repositories held in Vars. The two findAll methods and findByID build the same Mark from a row's
 * columns. findAll(exam, class, subject, term, user) uses a left join to produce a row for every
 * student in a class, so it can list students with no mark yet. save writes a whole row and flags
 * it unsynced with the device name from preferences. pages counts non-deleted rows to size paged
 * lists.
 */
package apps.snowbit.samis.lib.repos;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import apps.snowbit.samis.dto.Exam;
import apps.snowbit.samis.dto.Mark;
import apps.snowbit.samis.dto.SchoolClass;
import apps.snowbit.samis.dto.StudentMark;
import apps.snowbit.samis.dto.Subject;
import apps.snowbit.samis.dto.Term;
import apps.snowbit.samis.lib.enums.GRADES;
import apps.snowbit.samis.utils.Functions;
import apps.snowbit.samis.utils.Vars;

import java.util.ArrayList;
import java.util.List;

public class StudentMarkRepository extends AbstractRepository<StudentMark> {

    public StudentMarkRepository(SQLiteDatabase db, SharedPreferences preferences) {
        super(db, preferences);
    }

    @Override
    public StudentMark findByID(String id) {
        // LIKE with a bound id still treats % and _ in the id as wildcards and, for ASCII text,
        // ignores case in SQLite. If several rows match, only the first becomes the result.
        String mQuery = "SELECT * FROM  mobile_marks WHERE MarkID like ? ";
        StudentMark studentMark = null;
        Mark mark;
        Cursor c = null;
        try {
            c = this.db.rawQuery(mQuery, new String[]{String.valueOf(id)});

            // If no row matches, studentMark stays null and null is returned.
            if (c.moveToNext()) {
                mark = new Mark(
                        Vars.subjectRepository.findBySubjectName(c.getString(c.getColumnIndex("SubjectName"))),
                        Vars.staffRepository.findByUsername(c.getString(c.getColumnIndex("Teacher"))),
                        Functions.StringToInt(c.getString(c.getColumnIndex("Mark"))),
                        Functions.StringToInt(c.getString(c.getColumnIndex("OutOf"))),
                        Functions.StringToDouble(c.getString(c.getColumnIndex("Overall"))),
                        Functions.StringToInt(c.getString(c.getColumnIndex("TermWeight"))),
                        Functions.StringToInt(c.getString(c.getColumnIndex("FormPosition"))),
                        Functions.StringToInt(c.getString(c.getColumnIndex("FormPopulation"))),
                        GRADES.from(c.getString(c.getColumnIndex("Grade"))),
                        c.getString(c.getColumnIndex("Comment")));

                // The term is resolved before the StudentMark is built because the exam lookup
                // needs it to tell apart exams of the same name in different terms.
                Term term = Term.of(c.getString(c.getColumnIndex("TermName")));

                studentMark = new StudentMark(
                        c.getString(c.getColumnIndex("MarkID")),
                        term, Vars.examRepository.findByExamName(c.getString(c.getColumnIndex("ExamName")), term),
                        Vars.studentRepository.findByID(c.getString(c.getColumnIndex("AdmNo"))),
                        Vars.schoolClassRepository.findByID(c.getString(c.getColumnIndex("StreamName"))),
                        mark);

            }
        } finally {
            // The cursor is closed in finally, so it is released even when a lookup or parse in
            // the row mapping throws.
            if (c != null) c.close();
        }
        return studentMark;
    }

    @Override
    public List<StudentMark> findAll(String mQuery) {
        List<StudentMark> studentMarks = new ArrayList<>();
        // mQuery is pasted in after the deleted filter, so it must start with a connective or
        // clause such as " AND AdmNo like '123'" or " ORDER BY MarkID". An empty string returns
        // every non-deleted row. Rows whose Deleted is NULL also drop out, because NOT LIKE on
        // NULL is never true.
        String query = "SELECT * FROM mobile_marks WHERE Deleted Not like 'YES' " + mQuery + " ";
        Mark mark;
        Cursor c = null;
        try {
            c = this.db.rawQuery(query, null);
            // Every matching row is mapped the same way findByID maps its single row. When nothing
            // matches, an empty list is returned, never null.
            while (c.moveToNext()) {
                mark = new Mark(
                        Vars.subjectRepository.findBySubjectName(c.getString(c.getColumnIndex("SubjectName"))),
                        Vars.staffRepository.findByUsername(c.getString(c.getColumnIndex("Teacher"))),
                        Functions.StringToInt(c.getString(c.getColumnIndex("Mark"))),
                        Functions.StringToInt(c.getString(c.getColumnIndex("OutOf"))),
                        Functions.StringToDouble(c.getString(c.getColumnIndex("Overall"))),
                        Functions.StringToInt(c.getString(c.getColumnIndex("TermWeight"))),
                        Functions.StringToInt(c.getString(c.getColumnIndex("FormPosition"))),
                        Functions.StringToInt(c.getString(c.getColumnIndex("FormPopulation"))),
                        GRADES.from(c.getString(c.getColumnIndex("Grade"))),
                        c.getString(c.getColumnIndex("Comment")));

                Term term = Term.of(c.getString(c.getColumnIndex("TermName")));

                studentMarks.add(new StudentMark(
                        c.getString(c.getColumnIndex("MarkID")),
                        term,
                        Vars.examRepository.findByExamName(c.getString(c.getColumnIndex("ExamName")), term),
                        Vars.studentRepository.findByID(c.getString(c.getColumnIndex("AdmNo"))),
                        Vars.schoolClassRepository.findByID(c.getString(c.getColumnIndex("StreamName"))),
                        mark));

            }
        } finally {
            if (c != null) c.close();
        }
        return studentMarks;
    }

    public List<StudentMark> findAll(Exam exam, SchoolClass schoolClass, Subject subject, Term term, String user) {
        List<StudentMark> studentMarks = new ArrayList<>();
        // Probes whether the user has any subject selections for this class, term and subject. Its
        // only use is to decide below whether the student list must be narrowed.
        String mFilter = "SELECT * FROM academics_subjectselection " +
                "WHERE Deleted NOT like 'YES' " +
                "AND StreamName like '" + schoolClass.getClassName() + "' " +
                "AND TermName like '" + term.getTermName() + "' " +
                "AND SubjectName like '" + subject.getSubjectName() + "' " +
                "AND Username like " + Functions.nullOrQuote(user) + " ";


        // Starts from the class's students and left-joins this exam's marks, so every student gets
        // a row. A student without a mark has null mark columns and a null MarkID, and Teacher
        // falls back to the given user. Term, exam and subject names are written in as constants
        // because the mark side may be null.
        String mQuery = "SELECT s.AdmNo as AdmNo, s.StudentName as StudentName, s.StreamName as StreamName, m.Mark as Mark, " +
                "CASE WHEN m.Teacher IS NULL THEN " + Functions.nullOrQuote(user) + " ELSE m.Teacher END as Teacher, " +
                "m.OutOf as OutOf, m.Overall as Overall, " +
                "m.TermWeight as TermWeight, m.FormPosition as FormPosition, " +
                "m.FormPopulation AS FormPopulation, m.Grade AS Grade, m.Comment AS Comment, m.MarkID as MarkID, " +
                "'" + term.getTermName() + "' AS TermName, '" + exam.getExamName() + "' AS ExamName, " +
                "'" + subject.getSubjectName() + "' AS SubjectName " +
                "FROM (SELECT * FROM school_students WHERE StreamName like '" + schoolClass.getClassName() + "') as s left JOIN " +
                "(SELECT * FROM mobile_marks WHERE ExamName like '" + exam.getExamName() + "' " +
                "AND TermName like '" + term.getTermName() + "' AND StreamName like '" + schoolClass.getClassName() + "' " +
                "AND SubjectName like '" + subject.getSubjectName() + "') as m on s.AdmNo = m.AdmNo ";
        Cursor c = null;
        Mark mark;
        try {
            c = this.db.rawQuery(mFilter, null);
            // When subject selections exist, only list the students who selected the subject
            if (c.moveToNext()) {
                mQuery += " WHERE s.Deleted NOT like 'YES' AND s.AdmNo IN " +
                        "(SELECT AdmNo FROM academics_subjectselection WHERE Deleted NOT like 'YES' " +
                        "AND StreamName like '" + schoolClass.getClassName() + "' " +
                        "AND TermName like '" + term.getTermName() + "' " +
                        "AND SubjectName like '" + subject.getSubjectName() + "' " +
                        "AND Username like " + Functions.nullOrQuote(user) + ") ";
            }
        } finally {
            // The probe cursor is closed and the variable reset before the second query, so the
            // finally below closes only the main cursor.
            if (c != null) c.close();
        }
        c = null;
        try {
            c = this.db.rawQuery(mQuery, null);

            while (c.moveToNext()) {
                mark = new Mark(
                        Vars.subjectRepository.findBySubjectName(c.getString(c.getColumnIndex("SubjectName"))),
                        Vars.staffRepository.findByUsername(c.getString(c.getColumnIndex("Teacher"))),
                        Functions.StringToInt(c.getString(c.getColumnIndex("Mark"))),
                        Functions.StringToInt(c.getString(c.getColumnIndex("OutOf"))),
                        Functions.StringToDouble(c.getString(c.getColumnIndex("Overall"))),
                        Functions.StringToInt(c.getString(c.getColumnIndex("TermWeight"))),
                        Functions.StringToInt(c.getString(c.getColumnIndex("FormPosition"))),
                        Functions.StringToInt(c.getString(c.getColumnIndex("FormPopulation"))),
                        GRADES.from(c.getString(c.getColumnIndex("Grade"))),
                        c.getString(c.getColumnIndex("Comment")));

                // The term argument is passed as given rather than read back from the row, because
                // TermName here is the literal selected above.
                studentMarks.add(new StudentMark(
                        c.getString(c.getColumnIndex("MarkID")),
                        term, Vars.examRepository.findByExamName(c.getString(c.getColumnIndex("ExamName")), term),
                        Vars.studentRepository.findByID(c.getString(c.getColumnIndex("AdmNo"))),
                        Vars.schoolClassRepository.findByID(c.getString(c.getColumnIndex("StreamName"))),
                        mark));

            }
        } finally {
            if (c != null) c.close();
        }
        return studentMarks;
    }

    @Override
    public boolean save(StudentMark item) {
        // REPLACE removes any row that clashes on a unique key before inserting, so saving an
        // existing MarkID overwrites it. Synced 'NO' and the timestamp mark the row as changed
        // locally. The device name is read from the "compName" preference, defaulting to an empty
        // string.
        String rawQuery = "REPLACE INTO mobile_marks (MarkID, TermName, ExamName, AdmNo, StudentName, " +
                "StreamName, SubjectAlias, SubjectName, Mark, OutOf, Overall, TermWeight, " +
                "Percentage, Grade, Points, Comment, FormPosition, FormPopulation, Teacher, TeacherInitials, " +
                "ModifiedOn, Synced, ComputerName) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                "CURRENT_TIMESTAMP, 'NO', '" + preferences.getString("compName", "") + "')";

        // The twenty ? placeholders are bound in column order. Reordering the column list means
        // renumbering every bind call below.
        SQLiteStatement statement = this.db.compileStatement(rawQuery);
        statement.bindString(1, item.getId());
        statement.bindString(2, item.getTerm().getTermName());
        statement.bindString(3, item.getExam().getExamName());
        statement.bindString(4, item.getStudent().getAdmNo());
        statement.bindString(5, item.getStudent().getStudentName());
        statement.bindString(6, item.getSchoolClass().getClassName());
        statement.bindString(7, item.getMark().getSubject().getSubjectAlias());
        statement.bindString(8, item.getMark().getSubject().getSubjectName());
        statement.bindLong(9, item.getMark().getMark());
        statement.bindLong(10, item.getMark().getOutOf());
        statement.bindDouble(11, item.getMark().getOverall());
        statement.bindLong(12, item.getMark().getTermWeight());
        statement.bindDouble(13, item.getMark().getPercentage());
        statement.bindString(14, item.getMark().getGrade().getGrade());
        statement.bindLong(15, item.getMark().getGrade().getPoints());
        if (item.getMark().getComment() != null) statement.bindString(16, item.getMark().getComment()); else statement.bindNull(16);
        // A form position or population of 0 is stored as NULL, so 0 cannot be told apart from
        // "not ranked" once saved.
        if (item.getMark().getFormPosition() != 0) statement.bindLong(17, item.getMark().getFormPosition()); else statement.bindNull(17);
        if (item.getMark().getFormPopulation() != 0) statement.bindLong(18, item.getMark().getFormPopulation()); else statement.bindNull(18);
        statement.bindString(19, item.getMark().getStaff().getStaffName());
        statement.bindString(20, item.getMark().getStaff().getInitials());

        statement.execute();
        statement.close();

        // Returns true whenever execute does not throw. A failure shows up as an exception, never
        // as false.
        return true;
    }

    @Override
    public boolean delete(StudentMark item) {
        return false;
    }

    @Override
    public boolean delete(String id) {
        return false;
    }

    @Override
    public int pages(String mQuery) {
        // Page size comes from the "itemsPerPage" preference, defaulting to 10.
        int itemsPerPage = preferences.getInt("itemsPerPage", 10);
        // mQuery follows the same rule as in findAll, so passing the same filter to both keeps the
        // page count and the listed rows in agreement.
        String query = "SELECT Count(*) as cnt from mobile_marks " +
                "WHERE Deleted NOT like 'YES' " + mQuery;

        int pages = 0;
        Cursor c = null;
        double items;
        try {
            c = db.rawQuery(query, null);
            if (c.moveToNext()) {
                items = c.getDouble(c.getColumnIndex("cnt"));
                // The count is read as a double so the division keeps its fraction before rounding
                // up. For example, 25 rows at 10 per page gives 2.5, which becomes 3 pages, and 0
                // rows gives 0 pages.
                pages = (int) Math.ceil((items / (double) itemsPerPage));
            }
        } finally {
            if (c != null) c.close();
        }

        return pages;
    }
}
