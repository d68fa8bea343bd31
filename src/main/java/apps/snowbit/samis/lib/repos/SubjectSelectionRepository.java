/*
 * Reads and writes subject-selection rows in the academics_subjectselection SQLite table and turns
 * each row into a SubjectSelection whose student, subject and class are fetched through the shared
 * repositories held in Vars. The list queries go through selectSelections, which puts the caller's
 * SQL tail and arguments after a filter that hides rows marked Deleted = 'YES'. Writes stamp
 * ModifiedOn and set Synced to 'NO'. Removal never erases a row; it flags the row as deleted.
 * Saving takes the teacher, initials, user name and term from preferences and Vars.currentTerm,
 * not from the object passed in.
 */
package apps.snowbit.samis.lib.repos;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import apps.snowbit.samis.dto.SchoolClass;
import apps.snowbit.samis.dto.Student;
import apps.snowbit.samis.dto.Subject;
import apps.snowbit.samis.dto.SubjectSelection;
import apps.snowbit.samis.dto.Term;
import apps.snowbit.samis.utils.Functions;
import apps.snowbit.samis.utils.Vars;

import java.util.ArrayList;
import java.util.List;

public class SubjectSelectionRepository extends AbstractRepository<SubjectSelection>{
    public SubjectSelectionRepository(SQLiteDatabase db, SharedPreferences preferences) {
        super(db, preferences);
    }

    @Override
    public SubjectSelection findByID(String recordId) {
        // The match uses LIKE, so '%' or '_' in recordId act as wildcards. Unlike the list
        // queries, this one also finds rows flagged as deleted.
        String sql = "SELECT * FROM academics_subjectselection WHERE RecordID like ? ";
        Cursor cursor = null;
        SubjectSelection subjectSelection =  null;
        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(recordId)});
            while (cursor.moveToNext()) {
                // AdmNo, SubjectName and StreamName each trigger a further lookup in another
                // repository, so building one object runs several extra queries.
                subjectSelection =  new SubjectSelection(
                        cursor.getString(cursor.getColumnIndex("RecordID")),
                        Vars.studentRepository.findByID(cursor.getString(cursor.getColumnIndex("AdmNo"))),
                        Vars.subjectRepository.findBySubjectName(cursor.getString(cursor.getColumnIndex("SubjectName"))),
                        Vars.schoolClassRepository.findByID(cursor.getString(cursor.getColumnIndex("StreamName"))),
                        Term.of(cursor.getString(cursor.getColumnIndex("TermName"))),
                        cursor.getString(cursor.getColumnIndex("UserName")),
                        cursor.getString(cursor.getColumnIndex("Teacher")),
                        cursor.getString(cursor.getColumnIndex("TeacherInitials"))
                );


                // Only the first matching row is used; with no match the method returns null.
                break;
            }
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return subjectSelection;
    }

    @Override
    public List<SubjectSelection> findAll(String QueryMods) {
        // No arguments are bound, so QueryMods must carry its values inline and contain no '?'
        // placeholders.
        return this.selectSelections(QueryMods, null);
    }

    private List<SubjectSelection> selectSelections(String QueryMods, String[] args) {
        List<SubjectSelection> result = new ArrayList<>();
        // QueryMods is appended verbatim after the deleted-row filter, so it must start with
        // something like AND or ORDER BY, and args must supply one value per '?' it contains, in
        // order.
        String sql = "SELECT * FROM academics_subjectselection WHERE Deleted NOT like 'YES' "+QueryMods;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            // When no rows match, the result is an empty list, never null.
            while (cursor.moveToNext()) {
                result.add(new SubjectSelection(
                        cursor.getString(cursor.getColumnIndex("RecordID")),
                        Vars.studentRepository.findByID(cursor.getString(cursor.getColumnIndex("AdmNo"))),
                        Vars.subjectRepository.findBySubjectName(cursor.getString(cursor.getColumnIndex("SubjectName"))),
                        Vars.schoolClassRepository.findByID(cursor.getString(cursor.getColumnIndex("StreamName"))),
                        Term.of(cursor.getString(cursor.getColumnIndex("TermName"))),
                        cursor.getString(cursor.getColumnIndex("UserName")),
                        cursor.getString(cursor.getColumnIndex("Teacher")),
                        cursor.getString(cursor.getColumnIndex("TeacherInitials"))
                ));
            }
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return result;
    }

    public List<SubjectSelection> findAll(SchoolClass schoolClass, Subject subject, Term term) {

        // The three values bind in placeholder order: class name, subject name, term name.
        return this.selectSelections(" AND StreamName like ? AND SubjectName like ? AND TermName like ? ",
                new String[]{String.valueOf(schoolClass.getClassName()), String.valueOf(subject.getSubjectName()), String.valueOf(term.getTermName())});
    }

    public List<Student> findStudents(SchoolClass schoolClass, Subject subject, Term term, String username) {
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(schoolClass.getClassName()));
        args.add(String.valueOf(subject.getSubjectName()));
        args.add(String.valueOf(term.getTermName()));
        // A null username adds no argument, because the SQL below then uses IS NULL instead of a
        // placeholder. This keeps the argument count equal to the '?' count: three without a user,
        // four with one.
        if (username != null) {
            args.add(username);
        }
        List<SubjectSelection> selections = this.selectSelections(" AND StreamName like ? AND SubjectName like ? AND TermName like ? AND Username "+(username == null ? "IS NULL" : "like ?")+" AND Deleted NOT like 'YES' ",
                args.toArray(new String[0]));

        List<Student> students = new ArrayList<>();

        // Students come back in row order, so two selections for the same student give two
        // entries.
        for(SubjectSelection selection: selections){
            students.add(selection.getStudent());
        }

        return students;
    }

    @Override
    public boolean save(SubjectSelection subjectSelection) {
        // REPLACE removes any existing row that conflicts on a primary or unique key before
        // inserting, so saving an existing record again overwrites it instead of failing.
        String sql1 = "REPLACE INTO academics_subjectselection (RecordID, AdmNo, StudentName, StreamName, SubjectName, " +
                "SubjectAlias, SubjectCode, Teacher, TeacherInitials, UserName, TermName, ModifiedOn, Synced) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP, 'NO')";
        System.out.println(sql1);
        SQLiteStatement stmt = db.compileStatement(sql1);
        stmt.bindString(1, subjectSelection.getRecordID());
        stmt.bindString(2, subjectSelection.getStudent().getAdmNo());
        stmt.bindString(3, subjectSelection.getStudent().getStudentName());
        stmt.bindString(4, subjectSelection.getSchoolClass().getClassName());
        stmt.bindString(5, subjectSelection.getSubject().getSubjectName());
        stmt.bindString(6, subjectSelection.getSubject().getSubjectAlias());
        stmt.bindString(7, subjectSelection.getSubject().getSubjectCode());
        // Teacher, initials and user name come from the session values in preferences, falling
        // back to empty strings. The SubjectSelection's own teacher fields are not used.
        stmt.bindString(8, preferences.getString("staffName", ""));
        stmt.bindString(9, preferences.getString("teacherInitials", ""));
        stmt.bindString(10, preferences.getString("userName", ""));
        // The term comes from Vars.currentTerm, which must be set before saving; the selection's
        // own term is ignored.
        stmt.bindString(11, Vars.currentTerm.getTermName());
        stmt.execute();
        stmt.close();

        // Always reports true; a database error surfaces as an exception from the statement.
        return true;
    }

    @Override
    public boolean delete(SubjectSelection subjectSelection) {
        return this.delete(subjectSelection.getRecordID());
    }

    public boolean delete(String admNo, String subjectCode, String username) {
        // Soft delete: every row with this admission number and subject code for the given user is
        // flagged, and Synced is reset to 'NO'. A null username matches only rows with no user.
        String sql = "UPDATE academics_subjectselection SET Deleted = 'YES', DeletedOn = CURRENT_TIMESTAMP, Synced = 'NO', ModifiedOn = CURRENT_TIMESTAMP WHERE AdmNo like ? AND SubjectCode like ? AND Username "+(username == null ? "IS NULL" : "like ?")+" ";
        System.out.println("DELETE SUBJECT SELECTION QUERY "+sql);
        // The argument array mirrors the placeholder count chosen above: two for a null username,
        // three otherwise.
        Object[] args = username == null
                ? new Object[]{String.valueOf(admNo), String.valueOf(subjectCode)}
                : new Object[]{String.valueOf(admNo), String.valueOf(subjectCode), username};
        db.execSQL(sql, args);
        return true;
    }

    @Override
    public boolean delete(String recordID) {
        // The row is flagged, not removed, so findByID still finds it while selectSelections and
        // pages skip it.
        String sql = "UPDATE academics_subjectselection SET Deleted = 'YES', DeletedOn = CURRENT_TIMESTAMP, Synced = 'NO', ModifiedOn = CURRENT_TIMESTAMP WHERE RecordID like ? ";
        db.execSQL(sql, new Object[]{String.valueOf(recordID)});
        return true;
    }

    @Override
    public int pages(String mods) {
        // Returns the number of non-deleted rows matching mods, not a page count; mods is appended
        // unbound, like QueryMods.
        String sql = "SELECT Count(*) as cnt FROM academics_subjectselection WHERE Deleted NOT like 'YES' "+mods;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Only the first row is read and converted; the trailing return of 0 covers a
                // cursor with no rows.
                return Functions.stringToInt(cursor.getString(cursor.getColumnIndex("cnt")));
            }
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return 0;
    }

}
