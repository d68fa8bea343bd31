/*
 * Keeps a local SQLite copy of school data in step with a web service and pushes local rows back
 * to it. Each public method returns at once and does its work in an AsyncTask: it posts a form
 * with an "item" key (plus the user name where given) through the one shared GetJsonFromUrl,
 * parses the reply and writes rows into a local table, while sendTable goes the other way, reading
 * a local table and posting it in batches. The current term is handed between calls through the
 * "samis_file" shared preferences: fetchCurrentTerm stores it and fetchMarks sends it, so the
 * first must have run before the second. Each task's result is always true and no caller here
 * reads it.
 */
package apps.snowbit.samis.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchData1
{
    //for getting the data from json string
    GetJsonFromUrl getFromUrl;
    /**
     * Endpoint for the form posts; sendTable posts to its own fixed upload address instead.
     */
    String URL;

    /**
     * One GetJsonFromUrl is built here and shared by every task this instance starts, so all their
     * form posts go to the same endpoint.
     */
    public FetchData1(String url){
        URL = url;

        getFromUrl = new GetJsonFromUrl(URL);
    }

    public void fetchCurrentTerm(final Context context) {

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
           @Override
           protected Boolean doInBackground(Void... params)
           {
               HashMap<String, String> post_data = new HashMap<String, String>();
               post_data.put("item", "fetch_current_term" );
               String jsonData = getFromUrl.postdata(post_data);

               System.out.println("CURRENT TERM : " + jsonData);

               String[] termsList = jsonData.split(":");

               // The reply must split into more than two colon-separated parts; "T1:x:y" gives
               // ["T1","x","y"] and stores "T1", while "T1:x" gives two parts and leaves the
               // stored term unchanged.
               if (termsList.length > 2) {

                   String currentTerm = termsList[0];

                   // commit() writes synchronously, so the term is saved before this task ends.
                   SharedPreferences preferences = context.getSharedPreferences("samis_file", Context.MODE_PRIVATE);
                   SharedPreferences.Editor editor = preferences.edit();
                   editor.putString("currentTerm", currentTerm);
                   editor.commit();
               }

               return true;
           }
       };
        // Tasks started with execute() run one after another on AsyncTask's serial executor, so a
        // fetchMarks called after this sees the stored term.
        task.execute();
    }

    public void fetchExams(final Context context) {

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params)
            {
                try
                {
                    HashMap<String, String> post_data = new HashMap<String, String>();
                    post_data.put("item", "get_exams" );
                    String jsonData = getFromUrl.postdata(post_data);

                    System.out.println(jsonData);

                    // The reply must be a JSON array of exam records; anything else throws
                    // JSONException, which is printed and ends the task with nothing written.
                    JSONArray data = new JSONArray(jsonData);

                    for(int i = 0; i < data.length(); i++)
                    {
                        JSONObject rec = data.getJSONObject(i);



                        // getString throws when a key is missing, so one incomplete record stops
                        // the loop and leaves the rows already written in place.
                        String examID = rec.getString("ExamID");
                        String examName = rec.getString("ExamName");
                        String startDate = rec.getString("StartDate");
                        String endDate = rec.getString("EndDate");
                        String examType = rec.getString("ExamType");
                        String termName = rec.getString("TermName");
                        String totalMarks = rec.getString("TotalMarks");
                        String form1 = rec.getString("Form1");
                        String form2 = rec.getString("Form2");
                        String form3 = rec.getString("Form3");
                        String form4 = rec.getString("Form4");

                        //save in database
                        SQLiteDB sqLiteDB = new SQLiteDB(context);
                        // REPLACE lets a repeated fetch overwrite a row that clashes on a unique
                        // key of the table instead of failing; the value array must stay in the
                        // same order as the column list.
                        sqLiteDB.getWritableDatabase().execSQL("REPLACE INTO academics_termexams (ExamID, ExamName, StartDate, EndDate, ExamType, TermName, TotalMarks, Form1, Form2, Form3, Form4)" +
                                " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                                new Object[]{examID, examName, startDate, endDate, examType, termName, totalMarks, form1, form2, form3, form4});

                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println(e.getLocalizedMessage());
                }

                return true;
            }
        };

        task.execute();
    }

    public void fetchStaffSubjects(final Context context, final String user_name) {

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params)
            {
                try
                {
                    HashMap<String, String> post_data = new HashMap<String, String>();
                    // The reply must be a JSON array of records holding UserName, TermName,
                    // SubjectName, SubjectAlias and StreamName; a missing key ends the loop with
                    // earlier rows kept.
                    post_data.put("item", "get_staff_subjects" );
                    post_data.put("userName", user_name );
                    String jsonData = getFromUrl.postdata(post_data);

                    System.out.println(jsonData);

                    JSONArray data = new JSONArray(jsonData);

                    for(int i = 0; i < data.length(); i++)
                    {
                        JSONObject rec = data.getJSONObject(i);



                        String UserName = rec.getString("UserName");
                        String TermName = rec.getString("TermName");
                        String SubjectName = rec.getString("SubjectName");
                        String SubjectAlias = rec.getString("SubjectAlias");
                        String StreamName = rec.getString("StreamName");

                        //save in database
                        SQLiteDB sqLiteDB = new SQLiteDB(context);
                        SQLiteDatabase db = sqLiteDB.getWritableDatabase();

                        String q = "REPLACE INTO academics_staffsubjects (UserName, TermName, SubjectName, SubjectAlias, StreamName)" +
                                " VALUES (?, ?, ?, ?, ?)";
                        // an empty or "null" user name is stored as NULL
                        db.execSQL(q, new Object[]{Functions.stringToNull(UserName), TermName, SubjectName, SubjectAlias, StreamName});
                        System.out.println(q);

                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println(e.getLocalizedMessage());
                }

                return true;
            }
        };

        task.execute();
    }

    public void fetchStudents(final Context context, final String user_name) {

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params)
            {
                try
                {
                    HashMap<String, String> post_data = new HashMap<String, String>();
                    post_data.put("item", "get_students" );
                    post_data.put("userName", user_name );
                    String jsonData = getFromUrl.postdata(post_data);

                    System.out.println(jsonData);

                    JSONArray data = new JSONArray(jsonData);

                    for(int i = 0; i < data.length(); i++)
                    {
                        JSONObject rec = data.getJSONObject(i);



                        String AdmNo = rec.getString("AdmNo");
                        String StudentName = rec.getString("StudentName");
                        String AdmDate = rec.getString("AdmDate");
                        String Gender = rec.getString("Gender");
                        String PhoneNo = rec.getString("PhoneNo");
                        String Stream = rec.getString("StreamName");
                        String TermAdmitted = rec.getString("TermAdmitted");

                        String KCPEMarks = rec.getString("KCPEMarks");
                        String KCPEMeanMarks = rec.getString("KCPEMeanMarks");
                        String KCPEGrade = rec.getString("KCPEGrade");
                        String KCPEPosition = rec.getString("KCPEPosition");
                        String Email = rec.getString("Email");
                        String House = rec.getString("House");
                        String ClassOf = rec.getString("ClassOf");
                        String ParentName = rec.getString("ParentName");


                        //save in database
                        SQLiteDB sqLiteDB = new SQLiteDB(context);
                        SQLiteDatabase db = sqLiteDB.getWritableDatabase();

                        // Password is filled with a literal empty string rather than a
                        // placeholder, so 16 columns take 15 bound values; a column change must
                        // keep the placeholders and the array below in step.
                        String q = "REPLACE INTO school_students (AdmNo, StudentName, AdmDate, Gender, PhoneNo, StreamName, TermAdmitted, " +
                                "KCPEMarks, KCPEMeanMarks, KCPEGrade, KCPEPosition, Password, Email, House, ClassOf, ParentName)" +
                                " VALUES (?, ?, ?, ?, ?, ?, " +
                                "? , " +
                                "?, ?, ?, ?, " +
                                "'', ?, ?, ?, ?)";
                        db.execSQL(q, new Object[]{AdmNo, StudentName, AdmDate, Gender, PhoneNo, Stream, TermAdmitted,
                                KCPEMarks, KCPEMeanMarks, KCPEGrade, KCPEPosition, Email, House, ClassOf, ParentName});
                        System.out.println(q);

                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println(e.getLocalizedMessage());
                }

                return true;
            }
        };

        task.execute();
    }

    public void fetchMarks(final Context context, final String user_name) {

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params)
            {
                try
                {
                    HashMap<String, String> post_data = new HashMap<String, String>();
                    post_data.put("item", "get_marks" );
                    post_data.put("userName", user_name );
                    // The term stored by fetchCurrentTerm is sent as termName; if none was stored
                    // yet, the default "" is sent.
                    SharedPreferences sharedPreferences = context.getSharedPreferences("samis_file", Context.MODE_PRIVATE);
                    String currentTerm = sharedPreferences.getString("currentTerm", "");
                    post_data.put("termName", currentTerm);
                    String jsonData = getFromUrl.postdata(post_data);

                    JSONArray data = new JSONArray(jsonData);

                    for(int i = 0; i < data.length(); i++)
                    {
                        JSONObject rec = data.getJSONObject(i);



                        String TermName = rec.getString("TermName");
                        String ExamName = rec.getString("ExamName");
                        String AdmNo = rec.getString("AdmNo");
                        String StudentName = rec.getString("StudentName");
                        String StreamName = rec.getString("StreamName");
                        String SubjectAlias = rec.getString("SubjectAlias");
                        String SubjectName = rec.getString("SubjectName");
                        String Mark = rec.getString("Mark");
                        String OutOf = rec.getString("OutOf");

                        //save in database
                        SQLiteDB sqLiteDB = new SQLiteDB(context);
                        SQLiteDatabase db = sqLiteDB.getWritableDatabase();

                        //never replace a record whose value is 0
                        if (Functions.StringToInt(Mark) == 0) {

                            // StringToInt rounds the mark, so "0", "0.4" or a non-numeric mark
                            // such as "abs" all give 0 and take this plain INSERT, which, unlike
                            // REPLACE, does not overwrite a row that clashes on a unique key.
                            db.execSQL("INSERT INTO mobile_marks (TermName, ExamName, AdmNo, StudentName, StreamName, SubjectAlias,SubjectName, Mark, OutOf)" +
                                    " VALUES (?, ?, ?, ?, ?, " +
                                    "?, ?, ?, ?)",
                                    new Object[]{TermName, ExamName, AdmNo, StudentName, StreamName, SubjectAlias, SubjectName, Mark, OutOf});

                        }else{

                            // Any other mark, e.g. "45" or "0.6" (which rounds to 1), replaces a
                            // clashing row so the newer mark wins.
                            db.execSQL("REPLACE INTO mobile_marks (TermName, ExamName, AdmNo, StudentName, StreamName, SubjectAlias,SubjectName, Mark, OutOf)" +
                                    " VALUES (?, ?, ?, ?, ?, " +
                                    "?, ?, ?, ?)",
                                    new Object[]{TermName, ExamName, AdmNo, StudentName, StreamName, SubjectAlias, SubjectName, Mark, OutOf});
                        }



                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println(e.getLocalizedMessage());
                }

                return true;
            }
        };

        task.execute();
    }

    public void sendTable(final Context context, final String table, final String onlineTable,
                          final boolean onlyNotSynced, final String pk) {

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params)
            {
                try
                {
                    String query;
                    // At most 300 rows go in one post; 650 rows, for example, are sent as batches
                    // of 300, 300 and 50.
                    int rows = 300;

                    // With onlyNotSynced, only rows whose Synced column matches 'NO' are read, and
                    // they are marked 'YES' once a batch is answered; otherwise the whole table is
                    // sent and nothing is marked. The table name is pasted into the SQL, so it
                    // must be a plain table name.
                    if (onlyNotSynced == false) {
                        query = "SELECT * FROM " + table +" ";
                    }else{
                        query = "SELECT * FROM " + table + " WHERE Synced like 'NO'";
                    }


                    SQLiteDB sqLiteDB = new SQLiteDB(context);
                    SQLiteDatabase db = sqLiteDB.getReadableDatabase();

                    System.out.println(table+" " + Functions.currentTimeStamp());
                    System.out.println(query);

                    Cursor rs = db.rawQuery(query, null);

                    // The row count drives the outer loop: each pass builds and posts one batch
                    // until Sent reaches this count.
                    int NoOfPackets = rs.getCount();

                    System.out.println(NoOfPackets +" Rows");

                    JSONArray array = new JSONArray();

                    int Sent = 0;
                    // Column names are read once and reused for the "fields" header and for each
                    // row object, so every batch lists the same columns in the same order.
                    int indx = rs.getColumnCount();
                    String[] colNames = new String[indx];
                    for( int d=0; d<indx; d++){
                        colNames[d]=rs.getColumnName(d);
                    }

                    while(Sent < NoOfPackets) {
                        // Each batch is built as JSON text that starts with fixed header fields
                        // for the target database and account, then the remote table name and the
                        // column names joined by "|", e.g. "AdmNo|StudentName".
                        String json = "{\t\"database\":\"school_database\",\n" +
                                "\t\"address\":\"https://www.school.example/upload.php\",\n" +
                                "\t\"school_code\":\"12345678\",\n" +
                                "\t\"username\":\"YOUR_USERNAME\",\n" +
                                "\t\"password\":\"YOUR_PASSWORD\",\n"+
                                "\t\"table\":\""+onlineTable +"\",\n" +
                                "\t\"fields\":\"";

                        int loop;
                        for (loop = 0; loop < indx; loop++) {
                            if (loop > 0) json = json + "|";
                            json = json + colNames[loop];
                        }

                        json = json + "\",\n" + "\t\"table_data\":[\n";

                        int j = 0;
                        // pks collects this batch's key values as quoted SQL literals, e.g.
                        // "'7','8'", for the later Synced update.
                        String pks = "";
                        // The cursor is not reset between batches: the break at 300 rows leaves it
                        // on the batch's last row, so the next pass's moveToNext continues with
                        // the following row.
                        while (rs.moveToNext()) {
                            if (j < rows) {
                                if (j >= 1) {
                                    pks = pks + ",";
                                    json = json + ",\n";
                                }
                                // String.valueOf turns a null key into the text "null", and
                                // doubling single quotes keeps a key such as O'Neil a valid
                                // literal ('O''Neil').
                                String netID = rs.getString(rs.getColumnIndex(pk));
                                pks = pks + "'" + String.valueOf(netID).replace("'", "''") + "'";

                                json = json + "\t{\n";

                                for (loop = 0; loop < indx; loop++) {
                                    if (loop > 0) json = json + ",\n";
                                    String val = rs.getString(rs.getColumnIndex(colNames[loop]));
                                    // Each value is sent as a JSON string holding an SQL literal:
                                    // a ModifiedOn column (any case) becomes CURRENT_TIMESTAMP, an
                                    // SQL NULL becomes NULL, and other text is single-quoted with
                                    // quotes doubled, so O'Neil goes as "'O''Neil'"; stored "" or
                                    // "null" text becomes ''.
                                    json = json + "\t\t\"" + colNames[loop] + "\":" +
                                            JSONObject.quote((colNames[loop].equalsIgnoreCase("modifiedon")) ? "CURRENT_TIMESTAMP" : val == null ? "NULL" : "'" + Functions.nullToString(val).replace("'", "''") + "'");
                                }
                                json = json + "\t}\n";
                                j++;
                                Sent = Sent + 1;
                                // Each row adds a 50 ms pause, so building a 300-row batch takes
                                // at least 15 seconds.
                                Thread.sleep(50);
                                if (j == rows) break;
                            }
                        }

                        json = json + "]}";


                        // Parsing the assembled text checks that it is well-formed JSON; a bad
                        // batch throws JSONException, which ends the whole upload and leaves later
                        // batches unsent.
                        JSONObject postObj = new JSONObject(json);

                        // The batch goes to the fixed upload address, not to the URL given to the
                        // constructor, and the reply is read as a JSON array.
                        JSONArray data = getFromUrl.postHTTPData(postObj, "https://www.school.example/upload.php");

                        for (int i = 0; i < data.length(); i++) {
                            data.getJSONObject(i);


                            //save in database
                            SQLiteDB sqLiteStaticDB = new SQLiteDB(context);
                            // The Synced update runs once for each element of the reply, each time
                            // with the same key list, so an empty reply leaves the batch marked
                            // 'NO' and it is sent again on the next call.
                            SQLiteDatabase db_ = sqLiteStaticDB.getWritableDatabase();

                            //set synced
                            if (onlyNotSynced == true) db_.execSQL("UPDATE "+table+" SET Synced = 'YES' WHERE "+pk+" in ("+pks+")");


                        }
                        Thread.sleep(50);
                    }
                    // The cursor is closed only after every batch has been sent.
                    rs.close();
                    Thread.sleep(50);
                }
                catch (JSONException | InterruptedException e) {
                    e.printStackTrace();

                }

                return true;
            }
        };

        task.execute();
    }

    public void finishUploadMarks(final Context context) {

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params)
            {
                try
                {
                    HashMap<String, String> post_data = new HashMap<String, String>();
                    post_data.put("item", "finish_upload_marks" );
                    String jsonData = getFromUrl.postdata(post_data);

                    // The reply only has to parse as a JSON array; a parse failure is printed and
                    // the task still returns true.
                    JSONArray data = new JSONArray(jsonData);

                    for(int i = 0; i < data.length(); i++)
                    {
                        JSONObject rec = data.getJSONObject(i);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println(e.getLocalizedMessage());
                }

                return true;
            }
        };

        task.execute();
    }




}
