/*
 * Acts as the app's single host screen. On start it asks Google Play for an immediate update,
 * seeds default preferences, and sends the user to Settings or Login when the school or user is
 * missing. Otherwise it shows the dashboard and pushes unsent marks in the background. Drawer
 * items and the list fragments' callbacks all end in a fragment transaction that replaces
 * R.id.fragmentHolder and adds a back-stack entry. An "endPage" string rides along each step and
 * decides which screen comes next. Shared state is mPreferences, the global Vars repositories and
 * current term, fetchData and the syncing flag.
 */
package apps.snowbit.samis;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import apps.snowbit.samis.dto.Exam;
import apps.snowbit.samis.dto.SchoolClass;
import apps.snowbit.samis.dto.StdPaper;
import apps.snowbit.samis.dto.StdSetting;
import apps.snowbit.samis.dto.Student;
import apps.snowbit.samis.dto.StudentMark;
import apps.snowbit.samis.dto.Subject;
import apps.snowbit.samis.dto.Term;
import apps.snowbit.samis.fragments.ChangePassword;
import apps.snowbit.samis.fragments.Dashboard;
import apps.snowbit.samis.fragments.EnterMarks;
import apps.snowbit.samis.fragments.EnterStdMarks;
import apps.snowbit.samis.fragments.ExamsOutof;
import apps.snowbit.samis.fragments.HomeFragment;
import apps.snowbit.samis.fragments.lists.ExamsFragment;
import apps.snowbit.samis.fragments.lists.StdPapersFragment;
import apps.snowbit.samis.fragments.lists.StreamFragment;
import apps.snowbit.samis.fragments.lists.StudentsListFragment;
import apps.snowbit.samis.fragments.lists.SubjectAssignments;
import apps.snowbit.samis.fragments.lists.SubjectFragment;
import apps.snowbit.samis.fragments.lists.SubjectSelectionListFragment;
import apps.snowbit.samis.fragments.lists.ViewMarksFragment;
import apps.snowbit.samis.fragments.lists.ViewStdMarksFragment;
import apps.snowbit.samis.utils.FetchData;
import apps.snowbit.samis.utils.Functions;
import apps.snowbit.samis.utils.SQLiteDB;
import apps.snowbit.samis.utils.Vars;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        HomeFragment.OnFragmentInteractionListener,
        ChangePassword.OnFragmentInteractionListener,
        ExamsFragment.OnListFragmentInteractionListener,
        StreamFragment.OnListFragmentInteractionListener,
        SubjectFragment.OnListFragmentInteractionListener,
        EnterMarks.OnFragmentInteractionListener,
        EnterStdMarks.OnFragmentInteractionListener,
        ViewMarksFragment.OnListFragmentInteractionListener,
        StdPapersFragment.OnListFragmentInteractionListener,
        ExamsOutof.OnFragmentInteractionListener,
        StudentsListFragment.OnListFragmentInteractionListener,
        Dashboard.OnFragmentInteractionListener, SubjectSelectionListFragment.OnListFragmentInteractionListener, SubjectAssignments.OnListFragmentInteractionListener
{
    /**
     * Guards the delayed mark push so a second one is not started while one is in flight; it is
     * set on the background thread and cleared in onPostExecute on the main thread.
     */
    boolean syncing = false;
    /**
     * Created in onCreate only after the school is known to be configured; used for the
     * current-term fetch and for both mark-push tasks.
     */
    FetchData fetchData;
    // Shared Preferences
    SharedPreferences mPreferences;
    /**
     * Header views of the navigation drawer, bound in onCreate and filled by the logo and address
     * task once it finishes.
     */
    TextView txtAppBarSchoolAddress;
    ImageView imgAppBarLogo;

    /**
     * Request code handed to the Play update flow so its result can be told apart from other
     * activity results.
     */
    static final int MY_REQUEST_CODE = 0;

    /**
     * Startup order matters: theme, layout and toolbar come first, then preferences and Vars. A
     * missing school configuration or user ends the method with a redirect before any fragment is
     * shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The no-action-bar theme must be applied before super.onCreate and setContentView so the
        // window has no built-in action bar; setSupportActionBar below would otherwise fail.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

// creates instance of the manager.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);

// returns an intent object that you use to check for an update.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

// checks that the platform will allow the specified type of update
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                // An update is requested only when Play reports one available and the immediate
                // (blocking, full-screen) type is allowed; if the flow cannot be launched the
                // exception is just logged and the app carries on.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    // Request the update.
                    try{
                        appUpdateManager.startUpdateFlowForResult(
                                // Pass the intent that is returned by 'getAppUpdateInfo()'.
                                appUpdateInfo,
                                AppUpdateType.IMMEDIATE,
                                // The current activity making the update request.
                                MainActivity.this,
                                // Include a request code to later monitor this update request.
                                MY_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Private preferences file holding every setting this class reads, such as dataURL,
        // compName, processAddress, schoolName, schoolCode, authKey, userName and currentTerm.
        mPreferences = this.getSharedPreferences("samis_file", Context.MODE_PRIVATE);

        // Initialize global variables
        Vars.initialize(new SQLiteDB(MainActivity.this).getWritableDatabase(), mPreferences);

        // Get editor
        SharedPreferences.Editor editor = mPreferences.edit();

        // URL to push sync data to
        String pushURL = mPreferences.getString("dataURL", null);
        // Defaults for the push URL and the random device identifier are written only when the key
        // is absent, so stored values survive restarts. Both go through one editor and are saved
        // by a single synchronous commit.
        if(pushURL == null) editor.putString("dataURL", "http://data-host.example/transfers/process.php");

        // Get compName
        String compName = mPreferences.getString("compName", null);
        // Generate a device identifier if none is stored
        if(compName == null) editor.putString("compName", UUID.randomUUID().toString());

        // Commit changes
        editor.commit();

        // Fetch school details if the school is configured, otherwise open settings
        if(mPreferences.getString("processAddress", null) != null && mPreferences.getString("schoolName", null) != null){
            // Runs only when both processAddress and schoolName are stored. The school-details
            // fetch goes to a worker thread with schoolCode and authKey, each falling back to an
            // empty string, and its result is not used.
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    FetchData fetchDataSchool = new FetchData(getApplicationContext(), mPreferences);
                    fetchDataSchool.fetchSchoolDetails(getApplicationContext(), mPreferences.getString("schoolCode", ""), mPreferences.getString("authKey", ""));
                    return true;
                }
            }.execute();
        }
        else{
            // Without a configured school the activity hands over to Settings and finishes. The
            // return skips ads, the drawer and the login check entirely.
            startActivity(new Intent(MainActivity.this, Settings.class));
            finish();
            return;
        }
        // Fetch report form data
        Vars.dataRepository.fetchTable(this, "academics_reportforms");

        // The school-details task above builds its own FetchData; this instance is kept in the
        // field for later calls.
        fetchData = new FetchData(getApplicationContext(), mPreferences);

        // The ads SDK is initialised with the app id from resources before the banner request is
        // built and loaded.
        MobileAds.initialize(this, getString(R.string.admob_appid));

        // Initialize and load ads
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Initialize drawer layout
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's menu icon; syncState makes the icon match whether the
        // drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Initialize navigation view
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Drawer item taps are routed to onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);

        // Get current user
        String currentUser = mPreferences.getString("userName", null);

        // Get current term
        Vars.currentTerm = new Term(mPreferences.getString("currentTerm", "2020/1"));

        // The header at index 0 holds the logo image and school address text. The current term
        // above was already built from the stored "currentTerm" value or a built-in default name,
        // and every later lookup uses it.
        View headerLayout = navigationView.getHeaderView(0); // 0-index header

        txtAppBarSchoolAddress = headerLayout.findViewById(R.id.txtAppBarSchoolAddress);
        imgAppBarLogo = headerLayout.findViewById(R.id.imgAppBarLogo);

        // With no stored userName the login screen replaces this one. The current term and header
        // views are still set up before that happens.
        if(currentUser == null){
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
        }
        else{
            // The term fetch is started only for a logged-in user; Vars.currentTerm keeps the
            // stored value until that fetch does its work.
            fetchData.fetchCurrentTerm(getApplicationContext());

            // The dashboard is opened with the nav_home id as its tag, which is the tag
            // onBackPressed looks for to offer the exit prompt.
            openFragmentById(R.id.nav_home);

            // On a worker thread it pushes mobile_marks and then mobile_standard_marks when the
            // internet check passes, and decodes the saved logo. onPostExecute then applies the
            // bitmap and address on the main thread. The myBitmap field carries the decoded image
            // between the two threads.
            AsyncTask<Void, Void, Boolean> pushMark = new AsyncTask<Void, Void, Boolean>() {
                Bitmap myBitmap = null;

                @Override
                protected Boolean doInBackground(Void... voids) {
                    if(Functions.isInternetWorking()){
                        // Push data
                        fetchData.sendTable(MainActivity.this, "mobile_marks", "mobile_marks", true, "MarkID");
                        fetchData.sendTable(MainActivity.this, "mobile_standard_marks", "mobile_standard_marks", true, "MarkID");
                    }

                    // Load the stored school logo
                    if (getApplicationContext() == null) return false;
                    // The logo is read from logo.jpg inside the app-private "profile" directory.
                    ContextWrapper cw = new ContextWrapper(getApplicationContext());
                    File directory = cw.getDir("profile", Context.MODE_PRIVATE);
                    if (!directory.exists()) {
                        directory.mkdir();
                    }
                    File mypath = new File(directory,"logo.jpg");

                    // With no saved logo the bitmap stays null and the header keeps the image from
                    // its layout.
                    if (mypath.exists()) {
                        myBitmap = BitmapFactory.decodeFile(mypath.getAbsolutePath());
                    }

                    return true;
                }

                @Override
                protected void onPostExecute(Boolean status){
                    // False means no context was available, so nothing is touched.
                    if(!status) return;

                    // Null checks keep a missing logo or a header without the image view from
                    // crashing the UI thread.
                    if(myBitmap != null  && imgAppBarLogo != null){
                        imgAppBarLogo.setImageBitmap(myBitmap);
                    }

                    // The address shown is the stored processAddress with "process.php" stripped,
                    // so a value ending in "school/process.php" displays as ending in "school/".
                    txtAppBarSchoolAddress.setText(mPreferences.getString("processAddress", "").replace("process.php", ""));
                }
            };

            pushMark.execute();

            // schedule(task, 5000) runs the task once, five seconds after start, on the timer's
            // own thread. runOnUiThread is needed because an AsyncTask must be created and
            // executed from the main thread.
            Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips this push if a previous syncMarks has not yet reached
                            // onPostExecute.
                            if(syncing){
                                return;
                            }
                            AsyncTask<Void, Void, Boolean> syncMarks = new AsyncTask<Void, Void, Boolean>() {
                                @Override
                                protected Boolean doInBackground(Void... voids) {
                                    // The flag is raised inside doInBackground. It is lowered in
                                    // onPostExecute whether or not the internet check passed.
                                    syncing = true;
                                    if(Functions.isInternetWorking()){
                                        // Push data
                                        fetchData.sendTable(MainActivity.this, "mobile_marks", "mobile_marks", true, "MarkID");
                                        fetchData.sendTable(MainActivity.this, "mobile_standard_marks", "mobile_standard_marks", true, "MarkID");
                                    }
                                    return true;
                                }

                                @Override
                                protected void onPostExecute(Boolean status){
                                    // Clearing the flag here lets a later push proceed.
                                    syncing = false;
                                }
                            };
                            syncMarks.execute();
                        }
                    });
                }
            };
            timer.schedule(timerTask, 5000);
        }
    }

    /**
     * Back handling runs in order: close an open drawer; otherwise ask to exit if the dashboard is
     * showing. Otherwise it uses the activity's framework FragmentManager back stack, deferring to
     * default handling when it is empty and popping one entry when it is not.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The tag is the nav_home id as a string, matching what openFragmentById gives the
            // dashboard. isVisible keeps the prompt to when the dashboard is actually on screen.
            Fragment fragmentToRemove = fm.findFragmentByTag("" + R.id.nav_home);
            if ((fragmentToRemove instanceof Dashboard) && fragmentToRemove.isVisible()) {
                // Only "Yes" finishes the activity; "No" just dismisses the dialog.
                new AlertDialog.Builder(this)
                        .setTitle("SAMIS")
                        .setMessage("Do you want to exit?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(MainActivity.this, "Exiting...", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
            else if (getFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            }
            else{
                getFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated options menu visible.
        return true;
    }

    /**
     * Each matched item runs its action and then falls through to the superclass, whose result is
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        mPreferences.getString("userName", null);
        //Take action based on which menu item was clicked.
        if (id == R.id.action_settings) {
            // The action_settings item triggers a stats refresh in the data repository rather than
            // opening a settings screen.
            Vars.dataRepository.refreshStats(MainActivity.this);
        }
        else if(id == R.id.action_resend_marks) {
            Vars.dataRepository.resendMarks(MainActivity.this);
        }
        else if(id == R.id.delete_marks) {
            // After confirmation both mark tables are emptied with no WHERE clause, so every row
            // goes whether synced or not. A fresh database connection is opened and closed for
            // this.
            new AlertDialog.Builder(this)
                    .setTitle("SAMIS")
                    .setMessage("Are you sure you want to delete all marks?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Toast.makeText(MainActivity.this, "Deleting...", Toast.LENGTH_SHORT).show();
                            // Get database reference
                            SQLiteDatabase db = new SQLiteDB(getApplicationContext()).getWritableDatabase();
                            // Update Marks table to purge data
                            db.execSQL("DELETE FROM mobile_marks");
                            db.execSQL("DELETE FROM mobile_standard_marks");
                            // Close database
                            db.close();
                            Toast.makeText(MainActivity.this, "all marks deleted successfully", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        }
        else if(id == R.id.action_logout) {
            logout();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning true marks the tapped drawer item as selected. The drawer is closed after the
     * fragment transaction is queued.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Open fragment by ID
        openFragmentById(item.getItemId());

        // Close drawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Maps a drawer item id to a fragment class plus a Bundle whose "endPage" tells later screens
     * which flow they belong to. The same ExamsFragment serves enter_marks, view_marks and
     * view_exam, and StreamFragment serves view_students and subject_selection. Reset-school and
     * logout leave through their own branches without a transaction. Because it overrides, one of
     * the listener interfaces also lets fragments call it directly.
     */
    @Override
    public void openFragmentById(int id){
        // Bundle args
        Bundle args = new Bundle();

        // Initialize fragment
        Fragment fragment = null;
        Class fragmentClass = null;

        //Take action based on which menu item was clicked.
        if (id == R.id.nav_home) {
            // Assign fragment
            fragmentClass = Dashboard.class;
        } else if(id == R.id.nav_entermarks) {
            // Assign fragment
            fragmentClass = ExamsFragment.class;
            // Add parameters
            args.putString("endPage","enter_marks");
        } else if(id == R.id.nav_viewmarks) {
            // Assign fragment
            fragmentClass = ExamsFragment.class;

            // Add parameters
            args.putString("endPage","view_marks");
        } else if(id == R.id.nav_subject_assignments) {
            // Assign fragment
            fragmentClass = SubjectAssignments.class;

            // Add parameters
            args.putString("endPage","subject_assignments");
        } else if(id == R.id.nav_view_exams) {
            // Assign fragment
            fragmentClass = ExamsFragment.class;

            // Add parameters
            args.putString("endPage","view_exam");
        } else if(id == R.id.nav_view_students) {
            // Assign fragment
            fragmentClass = StreamFragment.class;

            // Add parameters
            args.putString("endPage","view_students");
            // The student list flow also receives empty outOf and examName arguments.
            args.putString("outOf","");
            args.putString("examName","");
        } else if(id == R.id.nav_subject_selection) {
            // Assign fragment
            fragmentClass = StreamFragment.class;

            // Add parameters
            args.putString("endPage","subject_selection");
        } else if(id == R.id.nav_change_password){
            // Open Change Password
            fragmentClass = ChangePassword.class;
        } else if(id == R.id.nav_exam_settings) {
            // Open Exams Out Ofs
            fragmentClass = ExamsOutof.class;
        } else if (id == R.id.nav_reset_school) {
            // Get editor
            SharedPreferences.Editor editor = mPreferences.edit();

            // Remove samisURL
            editor.remove("samisURL");

            // Remove portalDatabase
            editor.remove("portalDatabase");

            // Commit the editor
            editor.commit();

            // Go to settings
            startActivity(new Intent(MainActivity.this, Settings.class));
            // Only samisURL and portalDatabase are removed before Settings opens. The return skips
            // building a fragment.
            finish();

            return;
        }
        else if(id == R.id.nav_logout) {
            logout();
            // logout either shows a blocking dialog or leaves for the login screen; neither needs
            // a fragment here.
            return;
        }

        // Instantiate fragment class and bundle the arguments
        try {
            // Instantiate class into option object
            //noinspection ConstantConditions
            fragment = (Fragment) fragmentClass.newInstance();
            //noinspection ConstantConditions
            fragment.setArguments(args);
        } catch (Exception e) {
            // A failure to create the fragment is only logged; the transaction below still runs.
            e.printStackTrace();
        }


        // Show the fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The id string is both the back-stack name and the fragment tag, so onBackPressed can
        // find the dashboard by its nav_home tag. commit is asynchronous, so the swap happens
        // after this method returns.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Set items in the container to add to backstack instead of finishing the activity
        ft.addToBackStack(""+id);
        ft.replace(R.id.fragmentHolder, fragment, ""+id).commit();
    }

    // Function to log out of the account
    private void logout(){
        // Logout is refused while any row in four sync tables has Synced not like 'YES'. The UNION
        // ALL query only needs one row: a single mark saved with Synced 'NO' blocks it. LIKE is
        // case-insensitive here, so 'yes' counts as sent. A NULL Synced makes the comparison NULL,
        // so such a row is not counted.
        SQLiteDB sqLiteDB = new SQLiteDB(MainActivity.this);
        // Load database
        SQLiteDatabase db = sqLiteDB.getReadableDatabase();
        String query = " SELECT MarkID FROM mobile_marks WHERE Synced NOT LIKE 'YES' " +
                " UNION ALL " +
                " SELECT RecordID FROM academics_subjectselection WHERE Synced NOT LIKE 'YES' " +
                " UNION ALL " +
                " SELECT RecordID FROM academics_staffsubjects WHERE Synced NOT LIKE 'YES' " +
                " UNION ALL " +
                " SELECT MarkID FROM mobile_standard_marks WHERE Synced NOT LIKE 'YES' ";
        // Execute query
        Cursor cursor = db.rawQuery(query, null);
        // moveToNext on a fresh cursor is true only if the union returned at least one row; the
        // cursor is closed before either branch.
        boolean pending = cursor.moveToNext();
        cursor.close();
        // Check if there are pending marks
        if (pending) {
            // Alert there are pending marks
            new AlertDialog.Builder(this)
                    .setTitle("SAMIS MOBILE")
                    .setMessage("You can't logout at this moment. There is still unsent records on the phone. Please turn on internet connection first.")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setNegativeButton("OK", null)
                    .show();
        } else {
            // Only user-specific keys are removed, leaving the school configuration in place. The
            // next launch therefore goes to Login rather than Settings.
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.remove("userName");
            editor.remove("userType");
            editor.remove("email");
            editor.remove("phone");
            editor.remove("staffName");
            editor.remove("currentTerm");
            editor.commit();
            // Reset database
            sqLiteDB.resetDatabase(db);
            // Redirect to login
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            // The database is reset through the same connection opened for the pending check,
            // before moving to the login screen.
            finish();
        }
    }

    /**
     * For any endPage other than view_students, it resolves the exam by name within
     * Vars.currentTerm, the class via findByID on the given className and the subject by name. It
     * then opens mark entry with the chosen out-of value under the tag "enter_marks". Lookup
     * failures are only logged.
     */
    @Override
    public void onSubmitOutOf(String examName, String className, String subjectName, int outOf, String endPage) {
        // Initialize fragment
        Fragment fragment = null;
        String endName = "subjects";

        try {
            if (!endPage.equalsIgnoreCase("view_students")){
                // Get exam
                Exam exam = Vars.examRepository.findByExamName(examName, Vars.currentTerm);
                // Get class
                SchoolClass stream = Vars.schoolClassRepository.findByID(className);
                // Get subject
                Subject subject = Vars.subjectRepository.findBySubjectName(subjectName);
                // Instantiate class into option object
                fragment = EnterMarks.newInstance(exam, stream, subject, outOf, endPage);
                // Assign end name
                endName = "enter_marks";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Set items in the container to add to backstack instead of finishing the activity
        ft.addToBackStack(endName);
        ft.replace(R.id.fragmentHolder, fragment, endName).commit();
    }

    /**
     * Picking an exam in the view_exam flow ends here with no navigation. Every other flow opens
     * the stream list for that exam id, keeping the same endPage, tagged "streams".
     */
    @Override
    public void onListFragmentInteraction(Exam item, String endPage) {
        // Initialize fragment
        Fragment fragment = null;

        try {
            if("view_exam".equals(endPage)) return;
            // Instantiate class into option object
            fragment = StreamFragment.newInstance(item.getId(), endPage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Show the fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Set items in the container to add to backstack instead of finishing the activity
        ft.addToBackStack("streams");
        ft.replace(R.id.fragmentHolder, fragment, "streams").commit();
    }

    /**
     * In the view_students flow the class name opens a student list. Any other flow opens the
     * subject list for the exam and stream, tagged "subjects".
     */
    @Override
    public void onListFragmentInteraction(Exam item, SchoolClass stream, String endPage) {
        // Initialize fragment
        Fragment fragment = null;
        String endName = "subjects";

        try {
            if(endPage.equalsIgnoreCase("view_students")){
                // Instantiate class into option object
                fragment = StudentsListFragment.newInstance(stream.getClassName(), endPage);
                // Assign end name
                endName = "view_students";
            }
            else{
                // Instantiate class into option object
                fragment = SubjectFragment.newInstance(item, stream, endPage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Show the fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Set items in the container to add to backstack instead of finishing the activity
        ft.addToBackStack(endName);
        ft.replace(R.id.fragmentHolder, fragment, endName).commit();
    }

    /**
     * The last step of the exam, stream and subject chain. enter_marks goes to paper selection
     * when standard settings exist for that combination, otherwise to entering an out-of value.
     * subject_selection opens the selection list, and anything else shows marks. The transaction
     * sits inside the try, so any exception here means no navigation at all.
     */
    @Override
    public void onListFragmentInteraction(Exam item, SchoolClass stream, Subject subject, String endPage) {
        // Initialize fragment
        Fragment fragment = null;

        try {
            // The filter string begins with AND so the repository can append it to its own WHERE
            // clause. sqlEscapeString quotes each value and doubles inner quotes, turning O'Neil
            // into 'O''Neil'. With LIKE, the match ignores case and a % or _ inside a name acts as
            // a wildcard.
            if(endPage.equalsIgnoreCase("enter_marks")){
                // Filter query
                String query = " AND ExamName like "+DatabaseUtils.sqlEscapeString(item.getExamName())+" AND StreamName like "+DatabaseUtils.sqlEscapeString(stream.getClassName())+" AND SubjectName like "+DatabaseUtils.sqlEscapeString(subject.getSubjectName())+" AND TermName like "+DatabaseUtils.sqlEscapeString(mPreferences.getString("currentTerm", ""))+" AND Deleted NOT like 'YES'";
                // Get standard papers
                List<StdSetting> standardSettings = Vars.standardSettingRepository.findAll(query);
                Log.i("QUERY", query);
                // Check if there are standard papers
                if(standardSettings.size() > 0){
                    // Instantiate class into option object
                    fragment = StdPapersFragment.newInstance(item, stream, subject, endPage);
                }
                else{
                    // Instantiate class into option object
                    fragment = ExamsOutof.newInstance(item, stream, subject, endPage);
                }
            }
            else if(endPage.equalsIgnoreCase("subject_selection")){
                // Instantiate class into option object
                fragment = SubjectSelectionListFragment.newInstance(stream, subject);
            }
            else{
                // Instantiate class into option object
                fragment = ViewMarksFragment.newInstance(item, stream, subject, endPage);
            }

            // Show the fragment
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Set items in the container to add to backstack instead of finishing the activity
            ft.addToBackStack(endPage);
            ft.replace(R.id.fragmentHolder, fragment, endPage).commit();

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * After confirmation the row is kept but its mark fields are set to NULL and Synced is set to
     * 'NO' with a new ModifiedOn. That makes the cleared mark count as unsent again, which the
     * logout check sees. Values are bound through ? placeholders, so no escaping is needed.
     */
    @Override
    public void onMarksDeleted(StudentMark mark, String endPage) {
        new AlertDialog.Builder(this)
                .setTitle("SAMIS")
                .setMessage("Are you sure you want to delete marks for "+mark.getStudent().getStudentName()+" "+mark.getMark().getSubject().getSubjectName()+" ?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Toast.makeText(MainActivity.this, "Deleting...", Toast.LENGTH_SHORT).show();
                        String query = "UPDATE mobile_marks SET Mark = NULL, OutOf = NULL, Overall = NULL, TermWeight = NULL, Percentage = NULL, Comment = NULL, ModifiedOn = CURRENT_TIMESTAMP, Synced = 'NO' " +
                                " WHERE AdmNo like ? AND TermName like ? AND SubjectName like ? AND ExamName like ? ";

                        SQLiteDatabase db = new SQLiteDB(getApplicationContext()).getWritableDatabase();
                        db.execSQL(query, new Object[]{
                                mark.getStudent().getAdmNo(),
                                mark.getTerm().getTermName(),
                                mark.getMark().getSubject().getSubjectName(),
                                mark.getExam().getExamName()});
                        db.close();
                        // Reload the marks list
                        Fragment frg;
                        // Instantiate class into option object
                        frg = ViewMarksFragment.newInstance(mark.getExam(), mark.getSchoolClass(), mark.getMark().getSubject(), endPage);
                        // Show the fragment
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        // Set items in the container to add to backstack instead of finishing the activity
                        ft.addToBackStack(endPage);
                        ft.replace(R.id.fragmentHolder, frg, endPage).commit();
                        Toast.makeText(MainActivity.this, "Mark deleted successfully", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("No", null)
                .show();

    }

    /**
     * A chosen standard paper leads to per-paper entry in the enter_marks flow. Any other flow
     * shows the standard marks for the whole subject, and the chosen paper is not passed on.
     */
    @Override
    public void onListFragmentInteraction(Exam exam, SchoolClass schoolClass, Subject subject, StdPaper mDItem, String endPage) {
        // Initialize fragment
        Fragment fragment = null;

        try {
            if(endPage.equalsIgnoreCase("enter_marks")){

                // Instantiate class into option object
                fragment = EnterStdMarks.newInstance(exam, schoolClass, subject, endPage, mDItem.getPaper());

            }
            else{
                // Instantiate class into option object
                fragment = ViewStdMarksFragment.newInstance(exam, schoolClass, subject, endPage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Show the fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Set items in the container to add to backstack instead of finishing the activity
        ft.addToBackStack(endPage);
        // As in the other callbacks, endPage is both the back-stack name and the fragment tag.
        ft.replace(R.id.fragmentHolder, fragment, endPage).commit();
    }

    /**
     * Tapping a student does nothing here.
     */
    @Override
    public void onListFragmentInteraction(Student item) {

    }

    /**
     * Subject assignment toggles from the list fragment are accepted and ignored here.
     */
    @Override
    public void onSubjectAssignmentListFragmentInteraction(SchoolClass stream, Subject subject, boolean isEnable) {
    }

    /**
     * The URI-based interaction shared by several fragments is accepted and ignored here.
     */
    @Override
    public void onFragmentInteraction(Uri uri){
    }

    /**
     * Tapping a student's mark row does nothing here; deletion arrives through onMarksDeleted
     * instead.
     */
    @Override
    public void onListFragmentInteraction(StudentMark mDItem) {

    }
}
