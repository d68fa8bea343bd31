/*
 * Stores students in the local school_students table and rebuilds Student objects from its rows.
 * The lookup and list methods share one row mapping. save writes the full record, and delete only
 * flags a row as deleted and unsynced. Because findAll and pages skip flagged rows, a deleted
 * student drops out of lists while its row stays in the table. Each write records the device name
 * from the "compName" preference.
 */
package apps.snowbit.samis.lib.repos;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import apps.snowbit.samis.dto.Contact;
import apps.snowbit.samis.dto.House;
import apps.snowbit.samis.dto.SchoolClass;
import apps.snowbit.samis.dto.Student;
import apps.snowbit.samis.lib.enums.GENDER;

import java.util.ArrayList;
import java.util.List;

public class StudentRepository extends AbstractRepository<Student> {

    public StudentRepository(SQLiteDatabase db, SharedPreferences preferences) {
        super(db, preferences);
    }

    @Override
    public Student findByID(String id) {
        // The admission number is matched with LIKE, so wildcard characters in it widen the match.
        // Only the first matching row is used, and null is returned when there is none.
        String query = "SELECT * FROM school_students WHERE AdmNo like ? ";
        Student myObject = null;
        Cursor c = null;
        try {
            c = this.db.rawQuery(query, new String[]{String.valueOf(id)});

            if (c.moveToNext()) {
                // A missing Gender defaults to MALE. Any other value is upper-cased and must match
                // a GENDER constant exactly, or valueOf throws IllegalArgumentException.
                GENDER gender = c.getString(c.getColumnIndex("Gender")) != null ?
                        GENDER.valueOf(c.getString(c.getColumnIndex("Gender")).toUpperCase()) : GENDER.MALE;
                // The student's own name doubles as the contact name. Class and house are built
                // from their names alone, not loaded through their repositories.
                myObject = new Student(
                        c.getString(c.getColumnIndex("AdmNo")),
                        c.getString(c.getColumnIndex("StudentName")),
                        null,
                        gender,
                        new Contact(c.getString(c.getColumnIndex("StudentName")), c.getString(c.getColumnIndex("PhoneNo"))),
                        new SchoolClass(c.getString(c.getColumnIndex("StreamName"))),
                        c.getInt(c.getColumnIndex("KCPEMarks")),
                        c.getDouble(c.getColumnIndex("KCPEMeanMarks")),
                        c.getString(c.getColumnIndex("KCPEGrade")),
                        c.getInt(c.getColumnIndex("KCPEPosition")),
                        c.getDouble(c.getColumnIndex("KCPEPoints")),
                        new House(c.getString(c.getColumnIndex("House"))),
                        c.getString(c.getColumnIndex("IndexNo")),
                        c.getString(c.getColumnIndex("ParentName")));
            }
        } finally {
            if (c != null) c.close();
        }

        return myObject;
    }

    @Override
    public List<Student> findAll(String mQuery) {
        List<Student> myList = new ArrayList<>();

        // mQuery is inserted between the deleted filter and ORDER BY, so it must be a condition
        // fragment such as " AND StreamName like 'X'" and must not carry its own ORDER BY. Results
        // are always sorted by AdmNo, and no match gives an empty list.
        String query = "SELECT * FROM school_students " +
                "WHERE Deleted Not like 'YES' " + mQuery + " ORDER BY AdmNo";
        Cursor c = null;

        try {
            c = this.db.rawQuery(query, null);

            while (c.moveToNext()) {
                GENDER gender = c.getString(c.getColumnIndex("Gender")) != null ?
                        GENDER.valueOf(c.getString(c.getColumnIndex("Gender")).toUpperCase()) : GENDER.MALE;
                myList.add(new Student(
                        c.getString(c.getColumnIndex("AdmNo")),
                        c.getString(c.getColumnIndex("StudentName")),
                        null,
                        gender,
                        new Contact(c.getString(c.getColumnIndex("StudentName")), c.getString(c.getColumnIndex("PhoneNo"))),
                        new SchoolClass(c.getString(c.getColumnIndex("StreamName"))),
                        c.getInt(c.getColumnIndex("KCPEMarks")),
                        c.getDouble(c.getColumnIndex("KCPEMeanMarks")),
                        c.getString(c.getColumnIndex("KCPEGrade")),
                        c.getInt(c.getColumnIndex("KCPEPosition")),
                        c.getDouble(c.getColumnIndex("KCPEPoints")),
                        new House(c.getString(c.getColumnIndex("House"))),
                        c.getString(c.getColumnIndex("IndexNo")),
                        c.getString(c.getColumnIndex("ParentName"))));
            }
        } finally {
            if (c != null) c.close();
        }

        return myList;
    }

    @Override
    public boolean save(Student item) {
        // REPLACE overwrites an existing row with the same key. Synced 'NO' and the timestamp flag
        // it for syncing.
        String rawQuery = "REPLACE INTO school_students (AdmNo, StudentName, AdmDate, Gender, PhoneNo, StreamName, TermAdmitted, " +
                "KCPEMarks, KCPEMeanMarks, KCPEGrade, KCPEPoints, Password, Email, House, ClassOf, " +
                "ParentName, KCPEIndexNo, IndexNo, KCPEPosition, Synced, ModifiedOn, ComputerName) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,? ,? ,? ,? ,?, 'NO', CURRENT_TIMESTAMP, ?)";

        SQLiteStatement statement = this.db.compileStatement(rawQuery);
        statement.bindString(1, item.getAdmNo());
        statement.bindString(2, item.getStudentName());
        // AdmDate is always written as an empty string, whatever the Student holds.
        statement.bindString(3, "");
        statement.bindString(4, item.getGender().name());
        // toString on the phone number and email means a null value throws before anything is
        // written.
        statement.bindString(5, item.getContact().getPhoneNo().toString());
        statement.bindString(6, item.getSchoolClass().getClassName());
        statement.bindString(7, item.getTerm().getTermName());
        statement.bindLong(8, item.getKCPEMarks());
        statement.bindDouble(9, item.getKCPEMeanMarks());
        statement.bindString(10, item.getKCPEGrade());
        statement.bindDouble(11, item.getKCPEPoints());
        statement.bindString(12, item.getPassword());
        statement.bindString(13, item.getContact().getEmail().toString());
        statement.bindString(14, item.getHouse().getHouseName());
        statement.bindLong(15, item.getClassOf());
        statement.bindString(16, item.getParentName());
        statement.bindString(17, item.getKCPEIndexNo());
        statement.bindString(18, item.getIndexNo());
        statement.bindLong(19, item.getKCPEPosition());
        // Placeholder 20 is the device name, because Synced and ModifiedOn are literals and take
        // no bind slot.
        statement.bindString(20, preferences.getString("compName", ""));
        statement.execute();
        statement.close();

        return true;
    }

    @Override
    public boolean delete(Student item) {
        // Deleting by object goes through the admission number, so both overloads share one code
        // path.
        return delete(item.getAdmNo());
    }

    @Override
    public boolean delete(String admNo) {
        // This is a soft delete: the row stays but is flagged YES and marked unsynced, so findAll
        // and pages skip it. Because AdmNo is matched with LIKE, every row matching the pattern is
        // flagged. The method returns true unless execSQL throws.
        String query = "UPDATE school_students " +
                "SET Deleted = 'YES', DeletedOn = CURRENT_TIMESTAMP, " +
                "ModifiedOn = CURRENT_TIMESTAMP, Synced = 'NO', " +
                "ComputerName = ? " +
                "WHERE AdmNo like ? ";
        this.db.execSQL(query, new Object[]{preferences.getString("compName", ""), String.valueOf(admNo)});

        return true;
    }

    @Override
    public int pages(String mQuery) {
        String query = "SELECT Count(*) as cnt from school_students " +
                "WHERE Deleted Not like 'YES' " + mQuery;
        // The page size default is 10. As in the marks repository, the page count is the row count
        // divided by page size and rounded up, so 21 students give 3 pages.
        int itemsPerPage = preferences.getInt("itemsPerPage", 10);

        int pages = 0;
        Cursor c = null;
        double items;
        try {
            c = db.rawQuery(query, null);
            if (c.moveToNext()) {
                items = c.getDouble(c.getColumnIndex("cnt"));
                pages = (int) Math.ceil((items / (double) itemsPerPage));
            }
        } finally {
            if (c != null) c.close();
        }

        return pages;
    }
}
