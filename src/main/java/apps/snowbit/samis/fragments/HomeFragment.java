/*
 * Home screen that shows the signed-in staff member's details, the school details and two counts
 * read from the local SQLite database: the assigned subject/stream rows for the current term, and
 * the marks rows not yet flagged as synced. onCreateView fills the views from the "samis_file"
 * preferences and runs both counts at once on the main thread. An AsyncTask then reloads the
 * counts and the stored logo and background bitmaps. One Timer drives two tasks: every second it
 * shows or hides the progress view from the repository's refreshing flag, and every 15 seconds it
 * asks the repository to refresh and re-runs the counts. The timer is cancelled in onDestroyView,
 * and the host activity must implement OnFragmentInteractionListener or onAttach throws.
 */
package apps.snowbit.samis.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import apps.snowbit.samis.R;
import apps.snowbit.samis.utils.Functions;
import apps.snowbit.samis.utils.SQLiteDB;
import apps.snowbit.samis.utils.Vars;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed forwards only while the fragment
     * is attached.
     */
    private OnFragmentInteractionListener mListener;

    TextView txtPhoneNo, txtStaffName, txtUserName, txtAssignedSubjects, txtPendingUpload, txtCurrentTerm;
    TextView txtSchoolName, txtAddress, txtPhone;
    Button cmdFetchOnline, cmdRefresh;

    /**
     * Bundle keys written by newInstance and read back in onCreate into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Opened in onCreate; onCreateView and every refresh path read the staff, school and
     * "currentTerm" values from it.
     */
    SharedPreferences mPreferences;
    private View mProgressView;
    private View mRelativeView;

    /**
     * Set to true when the initial populate task starts its background work, and back to false in
     * its onPostExecute whether or not it succeeded.
     */
    boolean syncing = false;

    ImageView imgLogo;
    /**
     * Created in each onCreateView; its single thread runs both periodic tasks, so a slow run of
     * one delays the other.
     */
    Timer timer;
    FrameLayout homeFrameLayout;

    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public HomeFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // getActivity() is non-null here because onCreate runs after onAttach.
        mPreferences = getActivity().getSharedPreferences("samis_file", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_home, container, false);

        txtPhoneNo = view.findViewById(R.id.txtPhoneNo);
        txtStaffName = view.findViewById(R.id.txtStaffName);
        txtUserName = view.findViewById(R.id.txtUserName);
        txtAssignedSubjects = view.findViewById(R.id.txtAssignedSubjects);
        txtPendingUpload = view.findViewById(R.id.txtPendingUpload); cmdFetchOnline = view.findViewById(R.id.cmdResendData);
        cmdRefresh = view.findViewById(R.id.cmdRefresh); mProgressView = view.findViewById(R.id.progressBar); mRelativeView = view.findViewById(R.id.relativeLayout);
        txtCurrentTerm = view.findViewById(R.id.txtCurrentTerm); txtSchoolName = view.findViewById(R.id.txtSchoolName);
        txtAddress = view.findViewById(R.id.txtAddress); txtPhone = view.findViewById(R.id.txtPhone); homeFrameLayout = view.findViewById(R.id.homeFrameLayout);

        // Missing preference keys fall back to empty strings. userName is captured once here and
        // reused by the click handler and both tasks, while the term is re-read on every refresh.
        txtStaffName.setText(mPreferences.getString("staffName", "")); String userName = mPreferences.getString("userName", "");
        txtUserName.setText(userName); txtPhoneNo.setText(mPreferences.getString("phone", "")); String thisTerm = mPreferences.getString("currentTerm", "");
        imgLogo = view.findViewById(R.id.imgLogo);

        txtCurrentTerm.setText(thisTerm);
        // These synchronous counts give the screen its numbers at once; the AsyncTask below loads
        // the same values again off the main thread.
        SQLiteDB sqLiteDB = new SQLiteDB(getActivity().getApplicationContext()); SQLiteDatabase sqdb = sqLiteDB.getReadableDatabase(); Cursor cursorAssigned;
        try {
            // Counts this user's rows whose subject and stream are non-null, not the text 'null'
            // and not empty, for the current term and not deleted. LIKE with no wildcards acts as
            // an ASCII case-insensitive equality in SQLite, so a stored "term 1" matches a
            // currentTerm of "Term 1". The term is bound as a parameter.
            String sql = "SELECT count(*) as cnt FROM academics_staffsubjects WHERE UserName like " + Functions.nullOrQuote(userName) + " AND SubjectName NOT NULL AND SubjectName NOT like 'null' AND SubjectName not like '' AND  StreamName NOT NULL AND StreamName NOT like 'null' AND StreamName not like '' AND TermName like ? AND Deleted NOT like 'YES' ";
            cursorAssigned = sqdb.rawQuery(sql, new String[]{thisTerm});
        } catch (SQLiteException e) { return view; }
        // count(*) always returns exactly one row, so the loop sets the text once, for example
        // "3".
        while(cursorAssigned.moveToNext()) {
            txtAssignedSubjects.setText(cursorAssigned.getString(cursorAssigned.getColumnIndex("cnt")));
        }

        // A row whose Synced is NULL makes "NULL not like 'YES'" evaluate to NULL, so such rows
        // are left out of the pending count; 'yes' in any case is also treated as synced.
        Cursor cursorPending = sqdb.rawQuery("SELECT count(*) as cnt FROM mobile_marks WHERE Synced not like 'YES'", null);
        while(cursorPending.moveToNext()) {
            txtPendingUpload.setText(cursorPending.getString(cursorPending.getColumnIndex("cnt")));
        }

        // Both cursors and the database are closed only after both counts have been read.
        txtSchoolName.setText(mPreferences.getString("schoolName", "")); txtAddress.setText(mPreferences.getString("schoolAddress", "")); txtPhone.setText(mPreferences.getString("schoolTel", "")); cursorAssigned.close(); cursorPending.close(); sqdb.close();

        cmdRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The repository decides whether a refresh is in progress, and showProgress swaps
                // the content for the progress bar according to that flag.
                Vars.dataRepository.refreshStats(getContext());
                showProgress(Vars.dataRepository.isRefreshing());
                // The term is read again on each click, so a term changed since the view was
                // created is used. The user name is still the one captured at creation.
                String thisTerm = mPreferences.getString("currentTerm", "");
                SQLiteDB sqLiteDB = new SQLiteDB(getActivity().getApplicationContext()); SQLiteDatabase sqdb = sqLiteDB.getReadableDatabase(); Cursor cursorAssigned;
                String sql = "SELECT count(*) as cnt FROM academics_staffsubjects WHERE UserName like " + Functions.nullOrQuote(userName) + " AND SubjectName NOT NULL AND SubjectName NOT like 'null' AND SubjectName not like '' AND  StreamName NOT NULL AND StreamName NOT like 'null' AND StreamName not like '' AND TermName like ? AND Deleted NOT like 'YES' ";
                cursorAssigned = sqdb.rawQuery(sql, new String[]{thisTerm});
                while(cursorAssigned.moveToNext()) {
                    txtAssignedSubjects.setText(cursorAssigned.getString(cursorAssigned.getColumnIndex("cnt")));
                }

                Cursor cursorPending = sqdb.rawQuery("SELECT count(*) as cnt FROM mobile_marks WHERE Synced not like 'YES'", null);
                while(cursorPending.moveToNext()) {
                    txtPendingUpload.setText(cursorPending.getString(cursorPending.getColumnIndex("cnt")));
                }
                cursorAssigned.close(); cursorPending.close(); sqdb.close();
            }
        });

        // Loads the counts and the stored school logo/background off the UI thread
        AsyncTask<Void, Void, Boolean> populate = new AsyncTask<Void, Void, Boolean>() {
            // These fields carry the results from the background thread to onPostExecute. If the
            // fragment has no activity, they keep their initial empty or null values.
            String assignedSubs = ""; String pendingUps = ""; Bitmap myBitmap = null, bgBitmap = null;
            @Override
            protected Boolean doInBackground(Void... voids) {

                syncing = true; String thisTerm = mPreferences.getString("currentTerm", "");
                // getActivity() returns null once the fragment is detached. The task then returns
                // false, and onPostExecute only resets syncing without touching the views.
                if(getActivity() != null && getActivity().getApplicationContext() != null) {
                    SQLiteDB sqLiteDB = new SQLiteDB(getActivity().getApplicationContext()); SQLiteDatabase sqdb = sqLiteDB.getReadableDatabase(); Cursor cursorAssigned;
                    String sql = "SELECT count(*) as cnt FROM academics_staffsubjects WHERE UserName like " + Functions.nullOrQuote(userName) + " AND SubjectName NOT NULL AND SubjectName NOT like 'null' AND SubjectName not like '' AND  StreamName NOT NULL AND StreamName NOT like 'null' AND StreamName not like '' AND TermName like ? AND Deleted NOT like 'YES' ";
                    cursorAssigned = sqdb.rawQuery(sql, new String[]{thisTerm});
                    while(cursorAssigned.moveToNext()) { assignedSubs = cursorAssigned.getString(cursorAssigned.getColumnIndex("cnt")); }

                    Cursor cursorPending = sqdb.rawQuery("SELECT count(*) as cnt FROM mobile_marks WHERE Synced not like 'YES'", null);
                    while(cursorPending.moveToNext()) { pendingUps = cursorPending.getString(cursorPending.getColumnIndex("cnt")); }
                    cursorAssigned.close(); cursorPending.close(); sqdb.close();

                    // getDir gives an app-private directory (created by the system if absent).
                    // logo.jpg fills the logo view and logo_lg.jpg becomes the frame background.
                    ContextWrapper cw = new ContextWrapper(getActivity().getApplicationContext());
                    File directory = cw.getDir("profile", Context.MODE_PRIVATE);
                    if (!directory.exists()) { directory.mkdir(); }

                    try {
                        // Bitmaps are decoded only on API 16 and above. decodeFile returns null
                        // for a file it cannot decode, and any exception is swallowed, so the
                        // counts are still applied.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            File myPath = new File(directory, "logo.jpg"); File bgPath = new File(directory, "logo_lg.jpg");
                            if(myPath.exists()) { myBitmap = BitmapFactory.decodeFile(myPath.getAbsolutePath()); }
                            if(bgPath.exists()) { bgBitmap = BitmapFactory.decodeFile(bgPath.getAbsolutePath()); }
                        }
                    } catch (Exception e1) {}

                    return true;
                }
                return false;
            }

            @Override protected void onPostExecute(Boolean success) {
                if(success) {
                    txtAssignedSubjects.setText(assignedSubs); txtPendingUpload.setText(pendingUps);

                    if(myBitmap != null) {
                        imgLogo.setImageBitmap(myBitmap);
                    }

                    if(bgBitmap != null) {
                        BitmapDrawable background = new BitmapDrawable(bgBitmap);
                        // setBackground exists only from API 16, so older devices use
                        // setBackgroundDrawable.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            homeFrameLayout.setBackground(background);
                        } else {
                            homeFrameLayout.setBackgroundDrawable(background);
                        }
                    }
                }
                // Reset on both the success and the failure paths.
                syncing = false;
            }

        }; populate.execute();

        timer = new Timer();
        // Reflects the repository's refresh state every second
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so views are touched only through
                // runOnUiThread, and the run is skipped once the fragment has no activity.
                Activity activity = getActivity();
                if (activity == null) return;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With an initial delay of 0, this first run also decides whether the
                        // content hidden below is revealed.
                        showProgress(Vars.dataRepository.isRefreshing());
                    }
                });
            }
        }, 0, 1000);

        // Reloads the counts every 15 seconds
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) return;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The task is created and executed inside the UI runnable because
                        // AsyncTask must be started from the main thread.
                        AsyncTask<Void, Void, Boolean> refreshStats = new AsyncTask<Void, Void, Boolean>() {
                            String assignedSubs = ""; String pendingUps = "";
                            @Override
                            protected Boolean doInBackground(Void... voids) {
                                try {
                                    String thisTerm = mPreferences.getString("currentTerm", "");
                                    if(getActivity() != null && getActivity().getApplicationContext() != null) {
                                        // Here refreshStats runs on the AsyncTask's background
                                        // thread, whereas the refresh button calls it on the main
                                        // thread.
                                        Vars.dataRepository.refreshStats(getContext());
                                        SQLiteDB sqLiteDB = new SQLiteDB(getActivity().getApplicationContext()); SQLiteDatabase sqdb = sqLiteDB.getReadableDatabase(); Cursor cursorAssigned;
                                        String sql = "SELECT count(*) as cnt FROM academics_staffsubjects WHERE UserName like " + Functions.nullOrQuote(userName) + " AND SubjectName NOT NULL AND SubjectName NOT like 'null' AND SubjectName not like '' AND  StreamName NOT NULL AND StreamName NOT like 'null' AND StreamName not like '' AND TermName like ? AND Deleted NOT like 'YES' ";
                                        cursorAssigned = sqdb.rawQuery(sql, new String[]{thisTerm});
                                        while(cursorAssigned.moveToNext()) { assignedSubs = cursorAssigned.getString(cursorAssigned.getColumnIndex("cnt")); }

                                        Cursor cursorPending = sqdb.rawQuery("SELECT count(*) as cnt FROM mobile_marks WHERE Synced not like 'YES'", null);
                                        while(cursorPending.moveToNext()) { pendingUps = cursorPending.getString(cursorPending.getColumnIndex("cnt")); }
                                        cursorAssigned.close(); cursorPending.close(); sqdb.close();
                                        return true;
                                    }
                                    return false;
                                } catch (Exception e1) { e1.printStackTrace(); return false; }
                            }

                            @Override protected void onPostExecute(Boolean success) {
                                showProgress(Vars.dataRepository.isRefreshing());
                                if(success) {
                                    txtAssignedSubjects.setText(assignedSubs); txtPendingUpload.setText(pendingUps);
                                }
                            }
                        }; refreshStats.execute();
                    }
                });
            }
        }, 0, 15000);

        // The content stays hidden until showProgress(false) runs, which happens only when the
        // repository reports that it is not refreshing.
        mRelativeView.setVisibility(View.GONE);

        cmdFetchOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resending is left entirely to the repository; the button's layout id is
                // cmdResendData.
                Vars.dataRepository.resendMarks(getContext());
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel stops future runs, but a run already in progress can still post to the UI thread;
        // the null-activity checks guard that case.
        if (timer != null) timer.cancel();
    }

    /**
     * Downloads an image from url on a background thread and applies it to imgLogo in
     * onPostExecute. The bitmap reaches the view only through that callback, and the method itself
     * returns null.
     */
    private Bitmap getLogoImage(final String url) {
        AsyncTask<Void, Void, Boolean> get = new AsyncTask<Void, Void, Boolean>() {
            Bitmap icon = null;
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    // decodeStream returns null when the stream is not a decodable image. The task
                    // still reports true in that case, so setImageBitmap(null) clears the logo.
                    icon = BitmapFactory.decodeStream(new URL(url).openConnection().getInputStream());
                    return true;
                } catch (MalformedURLException e) { e.printStackTrace(); } catch (IOException e) { e.printStackTrace(); }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if(aBoolean) {
                    imgLogo.setImageBitmap(icon);
                }
            }
        }; get.execute();
        return null;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener; anything else fails fast with a
        // RuntimeException when the fragment attaches.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Called every second by the timer and after refreshes. On API 13+ each call sets visibility
     * at once, fades alpha over the system short animation time, and sets visibility again when
     * the animation ends. A view being hidden therefore disappears immediately, while a view being
     * shown fades in from its current alpha.
     */
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mRelativeView.setVisibility(show ? View.GONE : View.VISIBLE);
            mRelativeView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) { mRelativeView.setVisibility(show ? View.GONE : View.VISIBLE); }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) { mProgressView.setVisibility(show ? View.VISIBLE : View.GONE); }
            });
        } else {
            // Below API 13 there is no ViewPropertyAnimator, so the two views are simply swapped.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mRelativeView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
}
