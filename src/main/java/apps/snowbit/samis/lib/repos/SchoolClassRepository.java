/*
 * Reads and writes stream rows in school_streams. Deletes are soft: they set Deleted to 'YES' and
 * Synced to 'NO', so the row stays in the table. Lists skip deleted streams and attach the number
 * of non-deleted students in each one.
 */
package apps.snowbit.samis.lib.repos;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import apps.snowbit.samis.dto.SchoolClass;

import java.util.ArrayList;
import java.util.List;

public class SchoolClassRepository extends AbstractRepository<SchoolClass> {
    public SchoolClassRepository (SQLiteDatabase db, SharedPreferences preferences) {
        super(db, preferences);
    }

    @Override
    public SchoolClass findByID(String name) {
        // LIKE with no wildcards matches the name case-insensitively. Soft-deleted streams are
        // still returned, and only the first row is used.
        String sql = "SELECT * FROM school_streams WHERE StreamName like ? ";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(name)});
            if (cursor.moveToNext()) {
                SchoolClass schoolClass = new SchoolClass(cursor.getString(cursor.getColumnIndex("StreamName")));
                return  schoolClass;
            } else {
                return null;
            }
        } finally {
            if(cursor != null) cursor.close();
        }
    }

    @Override
    public List<SchoolClass> findAll(String filter) {
        List<SchoolClass> list = new ArrayList<>();
        // The left join keeps streams that have no students. The caller's filter is appended after
        // the WHERE clause, so it must start with a clause such as AND or ORDER BY.
        String sql = "SELECT a.*, b.NumStudents "
                + "FROM " + "school_streams as a "
                + "left join (SELECT StreamName as Cls, Count(*) as NumStudents FROM school_students WHERE Deleted Not like 'YES' GROUP BY StreamName) as b on a.StreamName = b.Cls "
                + "WHERE a.Deleted NOT LIKE 'YES' " + filter;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                SchoolClass schoolClass = new SchoolClass(cursor.getString(cursor.getColumnIndex("StreamName")), cursor.getInt(cursor.getColumnIndex("NumStudents")));
                list.add(schoolClass);
            }
            return list;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public boolean save(SchoolClass schoolClass) {
        // REPLACE inserts the row, or replaces it on a unique-key conflict. The row is stamped
        // with the current time and marked unsynced.
        String sql = "REPLACE INTO school_streams (StreamName, NextStream, ModifiedOn,Synced, ComputerName) VALUES (?, ?, CURRENT_TIMESTAMP, 'NO', ?)";
        SQLiteStatement stmt = db.compileStatement(sql);
        stmt.bindString(1, schoolClass.getClassName());
        // Requires a non-null next class.
        stmt.bindString(2, schoolClass.getNextClass().getClassName());
        // The computer name comes from the "compName" preference and is empty if that preference
        // is unset.
        stmt.bindString(3, preferences.getString("compName", ""));
        stmt.execute();
        stmt.close();
        return true;

    }

    @Override
    public boolean delete(SchoolClass schoolClass) {
        return delete(schoolClass.getClassName());
    }

    @Override
    public boolean delete(String name) {

        // This is a soft delete that also resets sync and records the computer name. Matching is a
        // case-insensitive LIKE on StreamName.
        String sql = "UPDATE school_streams SET Deleted = 'YES', DeletedOn = CURRENT_TIMESTAMP, Synced = 'NO', ModifiedOn = CURRENT_TIMESTAMP, ComputerName = ? WHERE StreamName like ? ";
        db.execSQL(sql, new Object[]{preferences.getString("compName", ""), String.valueOf(name)});
        return true;
    }

    @Override
    public int pages(String filter) {
        // Counts non-deleted streams that pass the same kind of appended filter used by findAll.
        String sql = "SELECT count(*) as cnt FROM school_streams WHERE Deleted Not like 'YES' " + filter;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            // Items per page defaults to 10.
            int rpp = preferences.getInt("itemsPerPage", 10);
            if (cursor.moveToNext()) {
                double cnt = cursor.getDouble(cursor.getColumnIndex("cnt"));
                double dRpp = rpp;
                // Division is done in doubles so that a partial page rounds up. For example, 25
                // rows at 10 per page give 3 pages, and 0 rows give 0.
                return (int) Math.ceil(cnt / dRpp);
            }

            return 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
