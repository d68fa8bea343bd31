/*
 * Shows a staff dashboard with profile details from shared preferences, the number of subject
 * lessons assigned for the current term, the number of local records not yet synced, a connection
 * and refresh status line, and tiles that ask the host activity to open other screens. refresh()
 * reads preferences on the UI thread, queries the local SQLite database in the background, and
 * writes the counts back in onPostExecute. A Timer built in onCreateView posts a status update
 * every 5 seconds and a full refresh every 15 seconds to the UI thread, and onDestroyView cancels
 * it. The host activity must implement OnFragmentInteractionListener, which onAttach enforces.
 */
package apps.snowbit.samis.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import apps.snowbit.samis.R;
import apps.snowbit.samis.dto.Term;
import apps.snowbit.samis.lib.repos.UserRepository;
import apps.snowbit.samis.utils.Functions;
import apps.snowbit.samis.utils.SQLiteDB;
import apps.snowbit.samis.utils.Vars;

import java.util.Timer;
import java.util.TimerTask;

public class Dashboard extends Fragment {
    /**
     * Keys under which newInstance stores its two strings in the argument bundle, read back by
     * onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    /**
     * Dashboard tiles; onCreateView makes each one ask the listener to open a screen by its
     * navigation id.
     */
    private View viewStudents, viewSubjectAssignment, viewMarksEntry, viewMarksView, viewExamSettings, viewSubjectSelection;
    private TextView txtStaffName,txtPhoneNo,txtCurrentTerm,txtUnsentRecords,txtStatus,txtAssignedLessons, lblSchoolName;
    private Button cmdRefresh;
    /**
     * A new Timer is created on each onCreateView. Its tasks run on the Timer's own thread, so
     * each task hands its work to the UI thread.
     */
    private Timer timer;
    /**
     * Opened in onCreate, which runs before onCreateView, so it is set before the first refresh
     * reads it from both the UI thread and the background thread.
     */
    SharedPreferences mPreferences;

    /**
     * Set in onAttach and cleared in onDetach; the tile click handlers call it without a null
     * check, so they rely on the fragment being attached.
     */
    private OnFragmentInteractionListener mListener;

    public Dashboard() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment dashboard.
     */
    public static Dashboard newInstance(String param1, String param2) {
        Dashboard fragment = new Dashboard();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the empty constructor instead of
        // newInstance; the two fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        mPreferences = getActivity().getSharedPreferences("samis_file", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View mainLayout = inflater.inflate(R.layout.fragment_dashboard, container, false);


        viewStudents = mainLayout.findViewById(R.id.viewStudents);
        viewSubjectAssignment = mainLayout.findViewById(R.id.viewSubjectAssignment);
        viewMarksEntry = mainLayout.findViewById(R.id.viewEnterMarks);
        viewMarksView = mainLayout.findViewById(R.id.viewMarksView);
        viewExamSettings = mainLayout.findViewById(R.id.viewExamSettings);
        viewSubjectSelection = mainLayout.findViewById(R.id.viewSubjectSeletion);

        txtStaffName = mainLayout.findViewById(R.id.txtStaffName);
        txtCurrentTerm = mainLayout.findViewById(R.id.txtCurrentTerm);
        txtPhoneNo = mainLayout.findViewById(R.id.txtPhoneNo);
        txtUnsentRecords = mainLayout.findViewById(R.id.txtUnsentRecords);
        txtStatus = mainLayout.findViewById(R.id.txtStatus);
        txtAssignedLessons = mainLayout.findViewById(R.id.txtAssignedLessons);
        lblSchoolName = mainLayout.findViewById(R.id.lblSchoolName);

        cmdRefresh = mainLayout.findViewById(R.id.cmdRefresh);

        // Manual refresh; showProgress disables this button while a refresh is running so repeated
        // taps are blocked.
        cmdRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        viewStudents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.openFragmentById(R.id.nav_view_students);
            }
        });

        viewMarksEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.openFragmentById(R.id.nav_entermarks);
            }
        });

        viewMarksView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.openFragmentById(R.id.nav_viewmarks);
            }
        });
        viewSubjectAssignment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.openFragmentById(R.id.nav_subject_assignments);
            }
        });

        viewExamSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.openFragmentById(R.id.nav_exam_settings);
            }
        });

        viewSubjectSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.openFragmentById(R.id.nav_subject_selection);
            }
        });


        // Initial load; refreshTask below also fires at once with zero delay, so two refreshes
        // start when the view is created.
        refresh();

        // Periodically update the status line and the statistics while the fragment's view is shown
        timer = new Timer();
        TimerTask statusTask = new TimerTask() {
            @Override
            public void run() {
                // getActivity() returns null once the fragment is detached, so the tick is skipped
                // instead of posting to a missing activity.
                Activity activity = getActivity();
                if(activity == null) {return;}
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(Vars.dataRepository.isRefreshing());
                    }
                });
            }
        };
        // Zero delay, then every 5000 ms, keeping the status line close to the repository's
        // refreshing flag between full refreshes.
        timer.schedule(statusTask, 0l, 5000);

        TimerTask refreshTask = new TimerTask() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if(activity == null) {return;}
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        };
        // A full refresh every 15000 ms, which is every third status tick.
        timer.schedule(refreshTask, 0l, 15000);

        return mainLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops both scheduled tasks; without this, a fragment whose view is rebuilt would keep
        // one running Timer per onCreateView call.
        timer.cancel();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time, so the click handlers can always cast-free call mListener.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with a URI supplied by the fragment.
         */
        void onFragmentInteraction(Uri uri);

        /**
         * Receives a navigation id such as R.id.nav_entermarks; the activity decides which screen
         * that opens.
         */
        void openFragmentById(int fragmentId);
    }

    /**
     * Runs one refresh cycle: onPreExecute shows the cached profile and marks it busy,
     * doInBackground computes the two counts, and onPostExecute shows them together with the
     * current status.
     */
    public void refresh(){
        new AsyncTask<Void, Void, Boolean>() {
            // Both counts start empty, so if the background work fails or returns early, the two
            // counters are shown as blank text.
            String assignedSubs = "", pendingUps="";

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Stores the connection check in the shared field that showProgress reads to
                    // build the status text.
                    internetConnected = Functions.isInternetWorking();

                    String currentTerm = mPreferences.getString("currentTerm", "");
                    String userName = mPreferences.getString("userName", "");

                    // The task can outlive the fragment's attachment; returning early avoids
                    // opening the database without a context.
                    if(getActivity() == null || getActivity().getApplicationContext()==null) {return false;}
                    Vars.dataRepository.refreshStats(getContext());

                    SQLiteDB mConnection = new SQLiteDB(getActivity().getApplicationContext());
                    SQLiteDatabase db = mConnection.getReadableDatabase();
                    Cursor mCursor = null;
                    // "WHERE 1" lets every later condition start with AND, whichever branch below
                    // is taken.
                    String sql = "SELECT count(*) as cnt FROM academics_staffsubjects WHERE 1 ";
                    // Users without the all-data-entry privilege only count their own assignments;
                    // privileged users count every user's rows.
                    if (!Vars.userRepository.hasPriviledge(UserRepository.all_data_entry)) {
                        sql += " AND UserName like " + Functions.nullOrQuote(userName) + " ";
                    } else {
                        sql += " ";
                    }
                    // Counts only rows with real subject and stream names, not marked deleted,
                    // whose stream still exists in school_streams, for the term bound to the ?
                    // parameter.
                    sql += " AND SubjectName NOT NULL AND SubjectName NOT like 'null' AND SubjectName not like ''" +
                            " AND  StreamName NOT NULL AND Deleted NOT like 'YES'  AND StreamName NOT like 'null' AND StreamName not like '' " +
                            "AND TermName like ? AND StreamName in (SELECT StreamName FROM school_streams)";
                    System.out.println(sql);
                    try {
                        // count(*) always returns exactly one row, so moveToNext succeeds whenever
                        // the query itself runs.
                        mCursor = db.rawQuery(sql, new String[]{currentTerm});
                        if (mCursor.moveToNext()) {
                            assignedSubs = mCursor.getString(mCursor.getColumnIndex("cnt"));
                        }
                    } finally {
                        if (mCursor != null) mCursor.close();
                    }
                    // UNION ALL keeps every row across the four tables. For example, 3 unsynced
                    // marks and 2 unsynced subject selections give 5.
                    sql = "SELECT COUNT(*) AS cnt FROM (SELECT MarkID FROM mobile_marks WHERE Synced NOT LIKE 'YES' UNION ALL SELECT RecordID FROM academics_subjectselection WHERE Synced NOT LIKE 'YES' UNION ALL SELECT RecordID FROM academics_staffsubjects WHERE Synced NOT LIKE 'YES' UNION ALL SELECT MarkID FROM mobile_standard_marks WHERE Synced NOT LIKE 'YES') as a";
                    try {
                        mCursor = db.rawQuery(sql, null);
                        if (mCursor.moveToNext()) {
                            pendingUps = mCursor.getString(mCursor.getColumnIndex("cnt"));
                        }
                    } finally {
                        if (mCursor != null) mCursor.close();
                    }

                    db.close();
                } catch (Exception e) {
                    e.printStackTrace(System.err);
                    return false;
                }

                return true;
            }
            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the background work; when no term is stored,
                // Vars.currentTerm gets a fixed default while the label shows an empty string.
                Vars.currentTerm = new Term(mPreferences.getString("currentTerm", "2020/1"));
                txtPhoneNo.setText(mPreferences.getString("phone", ""));
                txtCurrentTerm.setText(mPreferences.getString("currentTerm", ""));
                txtStaffName.setText(mPreferences.getString("staffName", ""));
                // Disables the refresh button until onPostExecute reports the repository's own
                // refreshing state.
                showProgress(true);
            }
            @Override
            protected void onPostExecute(Boolean result) {
                txtPhoneNo.setText(mPreferences.getString("phone", ""));
                txtCurrentTerm.setText(mPreferences.getString("currentTerm", ""));
                txtStaffName.setText(mPreferences.getString("staffName", ""));

                lblSchoolName.setText(mPreferences.getString("schoolName", ""));

                // Reflects whether the data repository is still refreshing, not whether this task
                // finished, so the button can stay disabled after the counts appear.
                showProgress(Vars.dataRepository.isRefreshing());
                txtAssignedLessons.setText(assignedSubs);
                txtUnsentRecords.setText(pendingUps);
            }
        }.execute();
    }

    /**
     * Written by refresh on a background thread and read by showProgress on the UI thread; it
     * stays false, showing "No connection", until the first check completes.
     */
    boolean internetConnected = false;
    private void showProgress(final boolean show) {
        // The background step does nothing; onPostExecute is used only to apply the status on the
        // UI thread, after any tasks queued before it.
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return true;
            }
            @Override
            protected void onPostExecute(Boolean result) {
                String connectedStat = "No connection";
                if(internetConnected){
                    connectedStat = "Connected";
                }
                // For example, a connected device with show true displays "Connected: Refreshing
                // ..." and disables the button, while show false displays "Connected" and enables
                // it.
                if (show) {
                    txtStatus.setText(connectedStat + ": Refreshing ...");
                    cmdRefresh.setEnabled(false);
                } else {
                    txtStatus.setText(connectedStat);
                    cmdRefresh.setEnabled(true);
                }
            }
        }.execute();
    }
}
