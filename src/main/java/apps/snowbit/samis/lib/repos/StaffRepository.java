/*
 * Builds Staff objects, each with a nested Contact, from academics_staff rows. A single staff
 * member is looked up by StaffID through a bound parameter or by UserName through an escaped
 * literal. Lists contain non-deleted rows narrowed by a caller filter. save, both deletes and
 * pages return false or 0 without touching the database. The three readers map columns in the same
 * order, so a change to the Staff constructor needs all three updated.
 */
package apps.snowbit.samis.lib.repos;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import apps.snowbit.samis.dto.Contact;
import apps.snowbit.samis.dto.Staff;

import java.util.ArrayList;
import java.util.List;

public class StaffRepository extends AbstractRepository<Staff> {
    public StaffRepository (SQLiteDatabase db, SharedPreferences preferences) {
        super(db, preferences);
    }

    @Override
    public Staff findByID(String username) {
        // The argument is compared against StaffID, not UserName, using a case-insensitive LIKE.
        // Deleted rows are not excluded.
        String sql = "SELECT * FROM academics_staff WHERE StaffID like ? ";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(username)});
            if (cursor.moveToNext()) {
                // The Contact reuses StaffName as its name, along with PhoneNo and Email. The
                // Password column is copied into the object as well.
                Staff staff = new Staff(cursor.getString(cursor.getColumnIndex("StaffID")),
                                        cursor.getString(cursor.getColumnIndex("StaffName")),
                                        cursor.getString(cursor.getColumnIndex("UserName")),
                                        cursor.getString(cursor.getColumnIndex("IDNumber")),
                                        new Contact(cursor.getString(cursor.getColumnIndex("StaffName")),
                                                    cursor.getString(cursor.getColumnIndex("PhoneNo")),
                                                    cursor.getString(cursor.getColumnIndex("Email"))),
                                        cursor.getString(cursor.getColumnIndex("Category")),
                                        cursor.getString(cursor.getColumnIndex("Designation")),
                                        cursor.getString(cursor.getColumnIndex("Department")),
                                        cursor.getString(cursor.getColumnIndex("Initials")),
                                        cursor.getString(cursor.getColumnIndex("UserType")),
                                        cursor.getString(cursor.getColumnIndex("Password")));
                return  staff;
            } else {
                return null;
            }
        } finally {
            if(cursor != null) cursor.close();
        }
    }

    public Staff findByUsername(String username) {
        // Doubling single quotes keeps the name inside the SQL literal, so ab'c becomes 'ab''c'. A
        // null username fails at replace. Because the match uses LIKE, % and _ in the name act as
        // wildcards.
        String sql = "SELECT * FROM academics_staff WHERE UserName like '" + username.replace("'", "''") + "' ";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                Staff staff = new Staff(cursor.getString(cursor.getColumnIndex("StaffID")),
                        cursor.getString(cursor.getColumnIndex("StaffName")),
                        cursor.getString(cursor.getColumnIndex("UserName")),
                        cursor.getString(cursor.getColumnIndex("IDNumber")),
                        new Contact(cursor.getString(cursor.getColumnIndex("StaffName")),
                                cursor.getString(cursor.getColumnIndex("PhoneNo")),
                                cursor.getString(cursor.getColumnIndex("Email"))),
                        cursor.getString(cursor.getColumnIndex("Category")),
                        cursor.getString(cursor.getColumnIndex("Designation")),
                        cursor.getString(cursor.getColumnIndex("Department")),
                        cursor.getString(cursor.getColumnIndex("Initials")),
                        cursor.getString(cursor.getColumnIndex("UserType")),
                        cursor.getString(cursor.getColumnIndex("Password")));
                return  staff;
            } else {
                return null;
            }
        } finally {
            if(cursor != null) cursor.close();
        }
    }

    @Override
    public List<Staff> findAll(String filter) {
        List<Staff> list = new ArrayList<>();
        // The filter is appended directly after 'YES' with no space, so it must begin with a
        // space.
        String sql = "SELECT * FROM academics_staff " + "WHERE Deleted NOT like 'YES'" + filter + " ";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            // Every non-deleted row that passes the filter becomes one Staff in the list, in the
            // query's order.
            while (cursor.moveToNext()) {
                Staff staff = new Staff(cursor.getString(cursor.getColumnIndex("StaffID")),
                                        cursor.getString(cursor.getColumnIndex("StaffName")),
                                        cursor.getString(cursor.getColumnIndex("UserName")),
                                        cursor.getString(cursor.getColumnIndex("IDNumber")),
                                        new Contact(cursor.getString(cursor.getColumnIndex("StaffName")),
                                                    cursor.getString(cursor.getColumnIndex("PhoneNo")),
                                                    cursor.getString(cursor.getColumnIndex("Email"))),
                                        cursor.getString(cursor.getColumnIndex("Category")),
                                        cursor.getString(cursor.getColumnIndex("Designation")),
                                        cursor.getString(cursor.getColumnIndex("Department")),
                                        cursor.getString(cursor.getColumnIndex("Initials")),
                                        cursor.getString(cursor.getColumnIndex("UserType")),
                                        cursor.getString(cursor.getColumnIndex("Password")));
                list.add(staff);
            }

            return list;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * This method does nothing and returns false, as do both deletes and pages below.
     */
    @Override
    public boolean save(Staff staff) {
        return false;
    }

    @Override
    public boolean delete(Staff staff) {
        return false;
    }

    @Override
    public boolean delete(String name) {
        return false;
    }

    @Override
    public int pages(String filter) {
        return 0;
    }
}
