/*
 * Maps rows of academics_staffsubjects, each linking a staff user, a subject, a stream and a term.
 * Each read resolves those links through the shared repositories in Vars, which runs several extra
 * queries per row while this cursor is still open. Saves write the row keyed by RecordID and mark
 * it unsynced. Deletes are soft, either by RecordID or by the full combination of term, subject,
 * user and stream.
 */
package apps.snowbit.samis.lib.repos;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import apps.snowbit.samis.dto.SchoolClass;
import apps.snowbit.samis.dto.StaffSubject;
import apps.snowbit.samis.dto.Subject;
import apps.snowbit.samis.dto.Term;
import apps.snowbit.samis.utils.Functions;
import apps.snowbit.samis.utils.Vars;

import java.util.ArrayList;
import java.util.List;

public class StaffSubjectRepository extends AbstractRepository<StaffSubject> {
    public StaffSubjectRepository(SQLiteDatabase db, SharedPreferences preferences) {
        super(db, preferences);
    }

    @Override
    public StaffSubject findByID(String id) {
        String sql = "SELECT * FROM academics_staffsubjects WHERE RecordID like ?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
            if (cursor.moveToNext()) {
                // The nested lookups can return null when the linked staff or stream row is
                // missing, so fields of the result may be null.
                StaffSubject staffSubject = new StaffSubject(
                        cursor.getString(cursor.getColumnIndex("RecordID")),
                        Term.of(cursor.getString(cursor.getColumnIndex("TermName"))),
                        Vars.staffRepository.findByUsername(cursor.getString(cursor.getColumnIndex("UserName"))),
                        Vars.subjectRepository.findBySubjectName(cursor.getString(cursor.getColumnIndex("SubjectName"))),
                        Vars.schoolClassRepository.findByID(cursor.getString(cursor.getColumnIndex("StreamName"))));
                return  staffSubject;
            } else {
                return null;
            }
        } finally {
            if(cursor != null) cursor.close();
        }
    }

    @Override
    public List<StaffSubject> findAll(String filter) {
        List<StaffSubject> list = new ArrayList<>();
        // The filter follows a trailing space, so it must start with a clause such as AND.
        String sql = "SELECT * FROM academics_staffsubjects WHERE Deleted NOT like 'YES' " + filter;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {

                StaffSubject staffSubject = new StaffSubject(
                        cursor.getString(cursor.getColumnIndex("RecordID")),
                        Term.of(cursor.getString(cursor.getColumnIndex("TermName"))),
                        Vars.staffRepository.findByUsername(cursor.getString(cursor.getColumnIndex("UserName"))),
                        Vars.subjectRepository.findBySubjectName(cursor.getString(cursor.getColumnIndex("SubjectName"))),
                        Vars.schoolClassRepository.findByID(cursor.getString(cursor.getColumnIndex("StreamName")))
                );
                list.add(staffSubject);
            }

            return list;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public boolean save(StaffSubject staffSubject) {
        // REPLACE inserts the assignment or overwrites it on a key conflict. Unlike streams, no
        // computer name is written here.
        String sql = "REPLACE INTO academics_staffsubjects "
                + "(RecordID, UserName, StreamName, TermName, SubjectName, SubjectAlias, ModifiedOn, Synced)"
                + " VALUES (?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP, 'NO')";

        // staff, class, term and subject must all be non-null, or building the arguments fails
        // before the SQL runs.
        db.execSQL(sql, new Object[]{staffSubject.getId(), Functions.stringToNull(staffSubject.getStaff().getUserName()),
                staffSubject.getSchoolClass().getClassName(), staffSubject.getTerm().getTermName(),
                staffSubject.getSubject().getSubjectName(), staffSubject.getSubject().getSubjectAlias()});
        return true;
    }

    @Override
    public boolean delete(StaffSubject staffSubject) {
        return delete(staffSubject.getId());
    }

    @Override
    public boolean delete(String id) {
        // This is a soft delete by RecordID. It also resets Synced so the change is picked up
        // later.
        String sql = "UPDATE academics_staffsubjects SET "
                + "Deleted = 'YES', "
                + "DeletedOn = CURRENT_TIMESTAMP, "
                + "Synced = 'NO', "
                + "ModifiedOn = CURRENT_TIMESTAMP "
                + "WHERE RecordID like ? ";
        db.execSQL(sql, new Object[]{String.valueOf(id)});
        return true;
    }

    /**
     * Marks every assignment that matches all four values as deleted, so several rows can change
     * at once. Each match is a case-insensitive LIKE, and SQLite treats the column name Username
     * the same as UserName.
     */
    public void delete(String username, Subject subject, Term term, SchoolClass schoolClass) {
        String sql = "UPDATE academics_staffsubjects SET "
                + "Deleted = 'YES', "
                + "DeletedOn = CURRENT_TIMESTAMP, "
                + "Synced = 'NO', "
                + "ModifiedOn = CURRENT_TIMESTAMP "
                + "WHERE TermName like ? AND "
                + "SubjectName like ? AND "
                + "Username like ? AND "
                + "StreamName like ? ";
        db.execSQL(sql, new Object[]{String.valueOf(term.getTermName()), String.valueOf(subject.getSubjectName()),
                String.valueOf(username), String.valueOf(schoolClass.getClassName())});
    }

    @Override
    public int pages(String filter) {
        return 0;
    }
}
