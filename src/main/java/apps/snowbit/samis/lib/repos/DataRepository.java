/*
 * Syncs the local SQLite store with a remote portal. refreshStats runs in an AsyncTask that may
 * first wipe local tables, then uploads pending local rows, refreshes the current term, and
 * downloads reference and mark tables filtered by the term, user name and staff name held in
 * preferences. fetchTable creates missing local tables from CREATE TABLE statements the server
 * returns, and resendMarks flags the current term's marks unsynced before starting a refresh. The
 * refreshing flag is shared between calls, so a second refresh is not started while one is marked
 * as running.
 */
package apps.snowbit.samis.lib.repos;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import apps.snowbit.samis.utils.FetchData;
import apps.snowbit.samis.utils.Functions;
import apps.snowbit.samis.utils.GetJsonFromUrl;
import apps.snowbit.samis.utils.Vars;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataRepository {
    private SQLiteDatabase db;
    private SharedPreferences preferences;

    /**
     * Set in onPreExecute and cleared in onPostExecute, so it stays true for the whole life of a
     * refresh task.
     */
    private boolean refreshing = false;

    public DataRepository(SQLiteDatabase db, SharedPreferences preferences) {
        this.db = db;
        this.preferences = preferences;
    }

    public void refreshStats(Context context) {
        refreshStats(context, false);
    }

    public void refreshStats(final Context context, final boolean reset) {
        // skip when a refresh is already running
        if (refreshing) return;

        AsyncTask<Void, Void, Boolean> t = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                // Without internet the task ends at once; returning still runs onPostExecute,
                // which clears the flag.
                if (!Functions.isInternetWorking()) return true;

                refreshing = true;

                // The two dropped tables are recreated from the server's schema by fetchTable,
                // which starts its own task instead of running inline; the other tables keep their
                // schema and only lose their rows.
                if (reset) {
                    db.execSQL("DROP TABLE IF EXISTS academics_reportforms");
                    fetchTable(context, "academics_reportforms");

                    db.execSQL("DROP TABLE IF EXISTS academics_exammarks");
                    fetchTable(context, "academics_exammarks");

                    db.execSQL("DELETE FROM academics_subjects");
                    db.execSQL("DELETE FROM academics_staff");
                    db.execSQL("DELETE FROM school_streams");
                    db.execSQL("DELETE FROM academics_termexams");
                    db.execSQL("DELETE FROM academics_staffsubjects");
                    db.execSQL("DELETE FROM school_students");
                }

                final FetchData data = new FetchData(context, DataRepository.this.preferences);

                // Local mark rows are sent before the term is fetched and before both mark tables
                // are downloaded again at the end of this task.
                data.sendTable(context, "mobile_marks", "mobile_marks", true, "MarkID");

                String database = DataRepository.this.preferences.getString("portalDatabase", "");

                data.sendTable(context, "mobile_standard_marks", "mobile_standard_marks", true, "MarkID");
                data.fetchCurrentTerm(context);

                // read after fetching, the current term may have just been updated
                String currentTerm = DataRepository.this.preferences.getString("currentTerm", "");

                // An empty filter array fetches the whole table; each inner pair names a column
                // and a value, such as TermName with currentTerm.
                data.fetchTable(context, database, "academics_subjects", "SubjectCode", true, new String[][]{});
                data.fetchTable(context, database, "academics_staff", "StaffID", true, new String[][]{});
                data.fetchTable(context, database, "school_streams", "StreamName", true, new String[][]{});
                data.fetchTable(context, database, "school_userpriviledges", "UserName", true, new String[][]{});
                data.fetchTable(context, database, "academics_grades", "GradeID", true, new String[][]{});
                data.fetchTable(context, database, "academics_termexams", "ExamID", true, new String[][]{
                        {"TermName", currentTerm}
                });
                data.fetchTable(context, database, "academics_standardsettings", "RecordID", true, new String[][]{
                        {"TermName", currentTerm}
                });

                String userName = DataRepository.this.preferences.getString("userName", "");

                data.fetchTable(context, database, "academics_staffsubjects", "RecordID", true, new String[][]{
                        {"TermName", currentTerm},
                        {"UserName", userName}
                });
                data.fetchTable(context, database, "school_students", "AdmNo", true, new String[][]{});

                data.fetchTable(context, database, "academics_subjectselection", "RecordID", true, new String[][]{
                        {"TermName", currentTerm},
                        {"UserName", userName}
                });

                data.sendTable(context, "academics_subjectselection", "academics_subjectselection", true, "RecordID");

                // Teacher subjects are fetched only while a user is logged in, filtered by that
                // user name.
                if (Vars.userRepository.loggedInUsername() != null) {
                    data.fetchTable(context, database, "academics_teachersubjects", "RecordID", true, new String[][]{
                        {"UserName", Vars.userRepository.loggedInUsername()}
                    });
                }

                data.sendTable(context, "academics_staffsubjects", "academics_staffsubjects", true, "RecordID");

                // fetch total exams and their marks where teacher is staff
                String staffName = DataRepository.this.preferences.getString("staffName", "");

                // Marks are downloaded only for the staffName preference and the current term.
                data.fetchTable(context, database, "mobile_marks", "MarkID", true, new String[][]{
                        {"Teacher", staffName},
                        {"TermName", currentTerm}
                });

                data.fetchTable(context, database, "mobile_standard_marks", "MarkID", true, new String[][]{
                        {"Teacher", staffName},
                        {"TermName", currentTerm}
                });
                return true;
            }

            @Override
            protected void onPreExecute() {
                // execute calls this on the calling thread before the background work starts, so
                // isRefreshing is already true when execute returns.
                refreshing = true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                refreshing = false;
            }
        };
        t.execute();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void fetchTable(final Context context, final String tableName) {
        AsyncTask<Void, Void, Boolean> fetchData = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                if (!Functions.isInternetWorking()) return true;

                HashMap<String, String> postData = new HashMap<>();
                // The request asks the server for the create statement of the named table in the
                // portal database.
                postData.put("item", "create_table_query");
                postData.put("database", preferences.getString("portalDatabase", ""));
                postData.put("table", tableName);

                String dataURL = preferences.getString("dataURL", "");
                GetJsonFromUrl jsonFromUrl = new GetJsonFromUrl(dataURL);
                String jsonString = jsonFromUrl.postdata(postData);

                System.out.println(jsonString);

                try {
                    JSONArray jsonArray = new JSONArray(jsonString);
                    for (int p = 0; p < jsonArray.length(); p++) {
                        JSONObject row = jsonArray.getJSONObject(p);
                        // Each array element carries its statement under the key "1".
                        String query = row.getString("1");
                        // These removals and the IF NOT EXISTS rewrite adapt a MySQL statement for
                        // SQLite and let an existing table stay as it is.
                        query = query.replace("AUTO_INCREMENT", "");
                        query = query.replace("ON UPDATE CURRENT_TIMESTAMP", "");
                        query = query.replace("ENGINE=InnoDB", "");
                        query = query.replace("CREATE TABLE", "CREATE TABLE IF NOT EXISTS");
                        // Everything after the last "NULL" is cut and the list closed: "CREATE
                        // TABLE IF NOT EXISTS t (a int NOT NULL, b text DEFAULT NULL, PRIMARY KEY
                        // (a))" becomes "CREATE TABLE IF NOT EXISTS t (a int NOT NULL, b text
                        // DEFAULT NULL)".
                        int contentIndex = query.lastIndexOf("NULL") + 4;
                        String newQu = query.substring(0, contentIndex) + ")";
                        db.execSQL(newQu);
                    }
                } catch (JSONException ignored) { }
                return true;
            }
        };
        fetchData.execute();
    }

    public void resendMarks(Context context) {
        String currentTerm = String.valueOf(Vars.userRepository.getCurrentTerm());
        // Every mark row of the current term is flagged Synced = 'NO', then a refresh starts, and
        // that refresh begins by sending both mark tables.
        String sql = "UPDATE mobile_marks SET Synced = 'NO' WHERE TermName like ? ";
        db.execSQL(sql, new Object[]{currentTerm});
        sql = "UPDATE mobile_standard_marks SET Synced = 'NO' WHERE TermName like ? ";
        db.execSQL(sql, new Object[]{currentTerm});

        refreshStats(context);
    }

    public void printTable(Context context, String TableName) {
        // A table name cannot be bound as a parameter, so it is concatenated into the query text.
        String querry = "SELECT * FROM " +TableName +" ";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(querry, null);
            String [] columnNames = cursor.getColumnNames();
            // Each row prints a header line, then its columns with print, so all of a row's
            // columns share one line.
            while (cursor.moveToNext()){
                System.out.println(TableName + " ==> ");
                for (String column : columnNames) {
                    System.out.print(column + ": " + (cursor.getString(cursor.getColumnIndex(column))));
                }
            }
        } finally {
            if (cursor !=null){
                cursor.close();
            }
        }
    }
}
