/*
 * Keeps the subject list in academics_subjects. Lookups by ID, code or name return the first
 * matching row or null, list queries skip rows flagged deleted, and delete only sets that flag.
 * Both write methods stamp ModifiedOn, set Synced to 'NO' and record the device name from the
 * compName preference. The paged findAll builds a LIMIT clause from the itemsPerPage preference
 * and passes it to the filter-based findAll. pages computes how many such pages the same filter
 * yields.
 */
package apps.snowbit.samis.lib.repos;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import apps.snowbit.samis.dto.Subject;

import java.util.ArrayList;
import java.util.List;

public class SubjectRepository extends AbstractRepository<Subject> {

    public SubjectRepository(SQLiteDatabase db, SharedPreferences preferences) {
        super(db, preferences);
    }

    @Override
    public List<Subject> findAll(String filter, int page) {
        int itemsPerPage = preferences.getInt("itemsPerPage", 10);
        // Pages are numbered from 1: page 3 at 10 per page appends LIMIT 20, 10, and page 1 gives
        // offset 0. The filter comes before the LIMIT, so it must not contain one of its own.
        return this.findAll(filter + " LIMIT " + (page - 1) * itemsPerPage + ", " + itemsPerPage);
    }

    @Override
    public Subject findByID(String ID) {
        // Exact match on a bound parameter. Soft-deleted subjects are still found here, so an ID
        // keeps resolving after delete.
        String query = "SELECT * FROM academics_subjects WHERE SubjectID = ?";
        Cursor curSubjects = null;
        try {
            curSubjects = db.rawQuery(query, new String[]{String.valueOf(ID)});
            if (curSubjects.moveToNext()) {
                return new Subject(curSubjects.getString(curSubjects.getColumnIndex("SubjectID")),
                        curSubjects.getString(curSubjects.getColumnIndex("Subject")),
                        curSubjects.getString(curSubjects.getColumnIndex("Alias")),
                        curSubjects.getString(curSubjects.getColumnIndex("Category")),
                        curSubjects.getString(curSubjects.getColumnIndex("SubjectCode")));
            }
        } finally {
            if (curSubjects != null) {
                curSubjects.close();
            }
        }
        return null;
    }

    public Subject findBySubjectCode(String subjectCode) {
        // Same shape as findByID, keyed on SubjectCode. If several rows share a code, only the
        // first one the cursor returns is used.
        String query = "SELECT * FROM academics_subjects WHERE SubjectCode = ? ";
        Cursor curSubjects = null;
        try {
            curSubjects = db.rawQuery(query, new String[]{String.valueOf(subjectCode)});
            if (curSubjects.moveToNext()) {
                return new Subject(curSubjects.getString(curSubjects.getColumnIndex("SubjectID")),
                        curSubjects.getString(curSubjects.getColumnIndex("Subject")),
                        curSubjects.getString(curSubjects.getColumnIndex("Alias")),
                        curSubjects.getString(curSubjects.getColumnIndex("Category")),
                        curSubjects.getString(curSubjects.getColumnIndex("SubjectCode")));
            }
        } finally {
            if (curSubjects != null) {
                curSubjects.close();
            }
        }
        return null;
    }

    public Subject findBySubjectName(String subjectName) {
        // LIKE makes the name match ignore ASCII case, and any % or _ in the argument act as
        // wildcards; the first matching row wins.
        String query = "SELECT * FROM academics_subjects WHERE Subject like ?";
        Cursor curSubjects = null;
        try {
            curSubjects = db.rawQuery(query, new String[]{String.valueOf(subjectName)});
            if (curSubjects.moveToNext()) {
                return new Subject(curSubjects.getString(curSubjects.getColumnIndex("SubjectID")),
                        curSubjects.getString(curSubjects.getColumnIndex("Subject")),
                        curSubjects.getString(curSubjects.getColumnIndex("Alias")),
                        curSubjects.getString(curSubjects.getColumnIndex("Category")),
                        curSubjects.getString(curSubjects.getColumnIndex("SubjectCode")));
            }
        } finally {
            if (curSubjects != null) {
                curSubjects.close();
            }
        }
        return null;
    }

    @Override
    public List<Subject> findAll(String filter) {
        List<Subject> subjects = new ArrayList<>();
        // The filter is appended raw after the Deleted check, so it must begin with AND or be an
        // ORDER BY or LIMIT clause.
        String query = "SELECT * FROM academics_subjects WHERE Deleted NOT like 'YES' " + filter;
        Cursor curSubjects = null;
        try {
            curSubjects = db.rawQuery(query, null);
            while (curSubjects.moveToNext()) {
                subjects.add(new Subject(curSubjects.getString(curSubjects.getColumnIndex("SubjectID")),
                        curSubjects.getString(curSubjects.getColumnIndex("Subject")),
                        curSubjects.getString(curSubjects.getColumnIndex("Alias")),
                        curSubjects.getString(curSubjects.getColumnIndex("Category")),
                        curSubjects.getString(curSubjects.getColumnIndex("SubjectCode"))));
            }
        } finally {
            if (curSubjects != null) {
                curSubjects.close();
            }
        }
        return subjects;
    }

    @Override
    public boolean save(Subject subject) {
        // REPLACE deletes any row clashing on a unique key and inserts a fresh one. Columns not
        // listed here, such as Deleted, therefore take their table defaults instead of keeping the
        // old row's values.
        String sql = "REPLACE INTO academics_subjects (SubjectID, Subject, Alias, Category, SubjectCode, ModifiedOn, Synced, ComputerName) VALUES " +
                "(?, ?, ?, ?, ?, CURRENT_TIMESTAMP, 'NO', ?)";
        SQLiteStatement stmt = db.compileStatement(sql);
        stmt.bindString(1, subject.getId());
        stmt.bindString(2, subject.getSubjectName());
        stmt.bindString(3, subject.getSubjectAlias());
        stmt.bindString(4, subject.getCategory());
        stmt.bindString(5, subject.getSubjectCode());
        stmt.bindString(6, preferences.getString("compName", ""));
        stmt.execute();
        stmt.close();
        return true;
    }

    @Override
    public boolean delete(Subject subject) {
        return delete(subject.getId());
    }

    @Override
    public boolean delete(String subjectID) {
        // This is a soft delete: the row stays, so findByID still returns it while findAll and
        // pages skip it. Synced 'NO' marks the change as unsynced.
        String sql = "UPDATE academics_subjects SET Deleted = 'YES', DeletedOn = CURRENT_TIMESTAMP," +
                "ModifiedOn = CURRENT_TIMESTAMP, Synced = 'NO', ComputerName = ? " +
                "WHERE SubjectID = ? ";
        db.execSQL(sql, new Object[]{preferences.getString("compName", ""), String.valueOf(subjectID)});
        return true;
    }

    @Override
    public int pages(String filter) {
        int page = 0;
        int itemsPerPage = preferences.getInt("itemsPerPage", 10);
        String sql = "SELECT Count(*) as cnt from academics_subjects WHERE Deleted Not like 'YES' " + filter;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if(cursor.moveToNext()) {
                // Ceiling of row count over page size: 21 subjects at 10 per page gives 2.1, so 3
                // pages.
                double count = cursor.getDouble(cursor.getColumnIndex("cnt")) / itemsPerPage;
                page = (int) Math.ceil(count);
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return page;
    }
}
