/*
 * Reports who is logged in, using values kept in SharedPreferences, and whether a user holds a
 * named privilege, using the school_userpriviledges table. The static PriviledgeSchema constants
 * describe the known privileges by name, description, title and module. The one-argument
 * hasPriviledge overloads pass the logged-in user and a privilege name to the two-argument form.
 * That form loads and parses the stored privilege list and checks membership without regard to
 * case.
 */
package apps.snowbit.samis.lib.repos;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import apps.snowbit.samis.utils.Functions;

import java.util.ArrayList;
import java.util.List;

public class UserRepository {
    SQLiteDatabase db;
    SharedPreferences preferences;
    /**
     * Constructor arguments run name, description, title, module, which differs from the field
     * declaration order. Only priviledge_name takes part in privilege checks.
     */
    public static PriviledgeSchema manage_users = new PriviledgeSchema("manage_users", "Add, Edit, Delete Users of this level and below", "Manage Users", "school.administration");
    public static PriviledgeSchema all_data_entry = new PriviledgeSchema("all_data_entry", "Enter marks for other staff members", "Enter all data", "school.academics");
    public static PriviledgeSchema data_entry = new PriviledgeSchema("data_entry", "Enter marks for the assigned subjects", "Enter data", "school.academics");
    public static PriviledgeSchema view_reports = new PriviledgeSchema("view_reports", "View reports for the assigned subjects", "View Reports", "school.academics");
    public static PriviledgeSchema view_all_reports = new PriviledgeSchema("view_all_reports", "View all reports", "View All Reports", "school.academics");
    public static PriviledgeSchema analyze_exams = new PriviledgeSchema("analyze_exams", "Analyze term after all teachers have entered their marks", "Analyze Exams", "school.academics");
    public static PriviledgeSchema manage_academics = new PriviledgeSchema("manage_academics", "Manage Subjects, Exams", "Manage Academics", "school.academics");
    public static PriviledgeSchema manage_school = new PriviledgeSchema("manage_school", "Change Information about the school, Classes e.tc", "Manage School", "school.academics");
    public static PriviledgeSchema send_sms = new PriviledgeSchema("send_sms", "Send text messages to students, staff, parents e.tc", "Send SMS", "SMS");
    public static PriviledgeSchema authorize_send_sms = new PriviledgeSchema("authorize_send_sms", "Authorise Sending of pending messages", "Authorize Send SMS", "SMS");
    public static PriviledgeSchema manage_finance = new PriviledgeSchema("manage_finance", "Change fee structure, receive fees, add student charges, prepare vouchers e.t.c", "Finance", "school.finance");
    public static PriviledgeSchema manage_books = new PriviledgeSchema("manage_books", "Add, Delete or modify library books", "Manage Library Books", "school.library");
    public static PriviledgeSchema books_borrowing = new PriviledgeSchema("books_borrowing", "Register books borrowed by students ", "Borrow Books", "school.library");
    public static PriviledgeSchema books_purchase = new PriviledgeSchema("books_purchase", "Register books purchased, add books to library inventory", "Purchase Books", "school.library");
    public static PriviledgeSchema books_return = new PriviledgeSchema("books_return", "Receive borrowed books from students", "Books Return", "school.library");
    public static PriviledgeSchema manage_students = new PriviledgeSchema("manage_students", "Add, Delete, Discontinue or transfer students", "Manage Students", "school.administration");


    /**
     * Plain holder for one privilege's metadata; its fields are public and can be reassigned.
     */
    public static class PriviledgeSchema {
        public String priviledge_name = null;
        public String priviledge_description = null;
        public String priviledge_title = null;
        public String priviledge_module = null;

        public PriviledgeSchema(String priviledge_name, String priviledge_description, String priviledge_title, String module) {
            this.priviledge_name = priviledge_name;
            this.priviledge_title = priviledge_title;
            this.priviledge_description = priviledge_description;
            this.priviledge_module = module;
        }
    }

    public UserRepository(SQLiteDatabase db, SharedPreferences preferences){
        this.db = db;
        this.preferences = preferences;
    }

    public String loggedInUsername(){
        // Returns null when no userName key is stored, and the privilege checks below then return
        // false.
        return this.preferences.getString("userName", null);
    }

    public String loggedInStaffName(){
        return this.preferences.getString("staffName", null);
    }

    public String loggedInInitials(){
        return this.preferences.getString("teacherInitials", null);
    }

    public String getCurrentTerm() {
        // Unlike the login getters, this one defaults to an empty string rather than null.
        return this.preferences.getString("currentTerm", "");
    }

    public boolean hasPriviledge(PriviledgeSchema schema) {
        // Delegates with the schema's name; its description, title and module play no part in the
        // check.
        return this.hasPriviledge(this.loggedInUsername(), schema.priviledge_name);
    }

    public boolean hasPriviledge(String priviledge) {
        return this.hasPriviledge(this.loggedInUsername(), priviledge);
    }

    public boolean hasPriviledge(String username, String priviledge) {

        // A null username gives "UserName like NULL", which evaluates to NULL for every row, so
        // nothing matches and the result is false. Otherwise the name binds as a LIKE pattern.
        String sql = "SELECT * FROM school_userpriviledges WHERE UserName like "+(username == null ? "NULL" : "?")+" AND Deleted NOT like 'YES'";

        Cursor cursor = null;

        List<String> priviledges = new ArrayList<>();

        try {
            cursor = db.rawQuery(sql, username == null ? null : new String[]{username});

            // Only the first matching row is parsed because of the break below; further rows for
            // the same user are ignored.
            while (cursor.moveToNext()) {
                // Stored as a bracketed, comma-separated list
                String priviledges_string = Functions.nullToString( cursor.getString(cursor.getColumnIndex("PriviledgeString")) ).replace("[", "").replace("]", "");

                System.out.println("PRIVILEDGES "+priviledges_string+" "+priviledge);
                // Example: '[Data_Entry, view_reports]' loses its brackets and splits on the
                // comma, and the loop below stores the two items as 'data_entry' and
                // 'view_reports'.
                String[] privileges_list = priviledges_string.split(",");

                for(String privilege_data : privileges_list){
                    priviledges.add(privilege_data.trim().toLowerCase());
                }

                break;
            }
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }

        // The requested name is trimmed and lowercased the same way, so ' VIEW_REPORTS' matches
        // 'view_reports'. A null priviledge throws NullPointerException here, and no matching row
        // leaves an empty list, giving false.
        return priviledges.contains(priviledge.trim().toLowerCase());
    }
}
