/*
 * Lets the user enter a school code and authorisation key, fetches that school's details over the
 * network and, on success, copies them from the local school_details table into the "samis_file"
 * preferences before opening MainActivity. Pressing save shows the progress bar and starts
 * getSchoolDetails. Its background step checks connectivity and calls FetchData. Its UI-thread
 * step reads the database, writes the preferences and hides the progress bar again. showProgress
 * swaps the save button and the progress bar, so mProgressView and mSubmitView must be assigned
 * before its first call.
 */
package apps.snowbit.samis;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import apps.snowbit.samis.utils.FetchData;
import apps.snowbit.samis.utils.Functions;
import apps.snowbit.samis.utils.SQLiteDB;

public class Settings extends AppCompatActivity {
    private ImageView logoImage;
    private EditText txtSchoolCode, txtAuthKey;
    private Button cmdSave;
    /**
     * The same instance is handed to FetchData in getSchoolDetails and is filled with the school
     * row on success.
     */
    private SharedPreferences mPreferences;
    /**
     * mSubmitView is the same cmdSave button; it is hidden while a request runs.
     */
    private View mProgressView, mSubmitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        logoImage = findViewById(R.id.logoImage);
        txtSchoolCode = findViewById(R.id.txtSchoolCode);
        txtAuthKey = findViewById(R.id.txtAuthKey);
        cmdSave = findViewById(R.id.cmdSave);
        mPreferences = getSharedPreferences("samis_file", MODE_PRIVATE);
        cmdSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress bar shown here is hidden again in onPostExecute on both the success
                // and failure paths.
                showProgress(true);
                getSchoolDetails(txtSchoolCode.getText().toString(), txtAuthKey.getText().toString());
            }
        });
        // These assignments must come before showProgress(false) below, which uses both views; the
        // click listener only reads them later.
        mProgressView = findViewById(R.id.prgBar);
        mSubmitView = findViewById(R.id.cmdSave);
        showProgress(false);
    }

    /**
     * Runs the lookup off the UI thread. doInBackground yields true only when the connection check
     * passes and fetchSchoolDetails returns an empty string; any other returned text becomes the
     * toast message.
     */
    public void getSchoolDetails(final String schoolCode, final String authKey) {
        new AsyncTask<Void, Void, Boolean>() {
            String error = "";

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean internetWorking = Functions.isInternetWorking();
                boolean connected = false;
                // The network fetch runs only after the connectivity check passes; otherwise a
                // fixed message is set and false is returned without any request.
                if (internetWorking)
                    error = new FetchData(getApplicationContext(), mPreferences).fetchSchoolDetails(getApplicationContext(), schoolCode, authKey);
                else {
                    error = "Please check your internet connection";
                    return connected; //not connected
                }

                // Any non-empty result is treated as an error message and shown as-is.
                if (!error.equals(""))
                    return connected;

                connected = true;
                return connected;
            }

            @Override
            protected void onPostExecute(final Boolean success) {
                // Runs on the UI thread, so the database read happens here rather than in the
                // background step.
                if (success) {
                    SharedPreferences.Editor editor;
                    SQLiteDB sqLiteDB = new SQLiteDB(getApplicationContext());
                    SQLiteDatabase database = sqLiteDB.getReadableDatabase();
                    Cursor cursor = database.rawQuery("SELECT * FROM school_details", null);
                    // Only the first row is read. Some preference keys differ from the column
                    // names, e.g. PortalUserName is stored as portalUsername and Telephone as
                    // schoolTel.
                    if (cursor.moveToNext()) {
                        editor = mPreferences.edit();
                        editor.putString("processAddress", cursor.getString(cursor.getColumnIndex("ProcessAddress")));
                        editor.putString("downloadAddress", cursor.getString(cursor.getColumnIndex("DownloadAddress")));
                        editor.putString("uploadAddress", cursor.getString(cursor.getColumnIndex("UploadAddress")));
                        editor.putString("schoolCode", cursor.getString(cursor.getColumnIndex("SchoolCode")));
                        editor.putString("schoolName", cursor.getString(cursor.getColumnIndex("SchoolName")));
                        editor.putString("portalDatabase", cursor.getString(cursor.getColumnIndex("PortalDatabase")));
                        editor.putString("portalUsername", cursor.getString(cursor.getColumnIndex("PortalUserName")));
                        editor.putString("portalPassword", cursor.getString(cursor.getColumnIndex("PortalPassword")));
                        editor.putString("schoolAddress", cursor.getString(cursor.getColumnIndex("SchoolAddress")));
                        editor.putString("schoolTel", cursor.getString(cursor.getColumnIndex("Telephone")));
                        editor.putString("authKey", cursor.getString(cursor.getColumnIndex("AuthKey")));
                        editor.putString("schoolEmail", cursor.getString(cursor.getColumnIndex("Email")));
                        editor.putString("schoolLogoAddress", cursor.getString(cursor.getColumnIndex("SchoolLogoAddress")));
                        // commit writes synchronously, so the values are stored before
                        // MainActivity starts; finish then drops this screen from the back stack.
                        editor.commit();

                        Intent intent = new Intent(Settings.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "School not found. contact @ 0700 000 000", Toast.LENGTH_LONG).show();
                    }

                    // Reached on both the found and not-found paths, so the cursor and database
                    // are closed either way.
                    cursor.close();
                    database.close();
                } else {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }

                showProgress(false);
            }
        }.execute();
    }

    /**
     * show=true hides the button and shows the bar; false does the reverse. On API 13 and above,
     * visibility is set at once, then alpha fades over the platform's short animation time, with
     * visibility re-applied when each animation ends. Older versions only toggle visibility.
     */
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mSubmitView.setVisibility(show ? View.GONE : View.VISIBLE);
            mSubmitView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mSubmitView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mSubmitView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
}
