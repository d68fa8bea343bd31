/*
 * Shows a form for changing a password. It pre-fills the username saved in the app's private
 * preferences, checks the four fields in order when the button is tapped, then calls
 * FetchData.changePassword off the UI thread. While the request runs, the button is hidden and a
 * progress view is shown. On success a toast appears; otherwise the reply text is set as an error
 * on the old-password field. The host activity must implement OnFragmentInteractionListener or
 * attaching throws, and the listener reference is held only between attach and detach.
 */
package apps.snowbit.samis.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import apps.snowbit.samis.R;
import apps.snowbit.samis.utils.FetchData;
import apps.snowbit.samis.utils.Functions;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ChangePassword#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChangePassword extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is not
     * attached.
     */
    private OnFragmentInteractionListener mListener;
    private EditText pwdOldPassword, pwdNewPassword, pwdConfirmPassword, txtUserName;
    private Button cmdChangePassword;

    private View mProgressView;
    /**
     * Opened in onCreateView from the "samis_file" store and also handed to FetchData for the
     * request.
     */
    private SharedPreferences mPreferences;

    public ChangePassword() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ChangePassword.
     */
    public static ChangePassword newInstance(String param1, String param2) {
        ChangePassword fragment = new ChangePassword();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is made with the bare constructor instead of
        // newInstance, which leaves both params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        cmdChangePassword = view.findViewById(R.id.cmdChangePassword);
        txtUserName = view.findViewById(R.id.txtUserName);
        pwdOldPassword = view.findViewById(R.id.pwdOldPassword);
        pwdNewPassword = view.findViewById(R.id.pwdNewPassword);
        mProgressView = view.findViewById(R.id.prgProgress);
        // The progress view starts hidden, so only the form shows until a request begins.
        mProgressView.setVisibility(View.GONE);
        pwdConfirmPassword = view.findViewById(R.id.pwdConfirmPassword);

        // getActivity() must be non-null here, which holds while the view is being created; with
        // no saved name, the username field starts empty.
        mPreferences = getActivity().getSharedPreferences("samis_file", Context.MODE_PRIVATE);
        final String userName = mPreferences.getString("userName", "");
        txtUserName.setText(userName);
        cmdChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress is shown before validation, so each failing check below hides it again
                // before returning.
                showProgress(true);
                // Reads the username field rather than the saved value, so an edited name is the
                // one that gets sent.
                final String userName = txtUserName.getText().toString();
                final String oldPwd = pwdOldPassword.getText().toString();
                final String newPwd = pwdNewPassword.getText().toString();
                final String confirmPwd = pwdConfirmPassword.getText().toString();

                // Checks run in field order and stop at the first failure, which gets its own
                // error message; equalsIgnoreCase("") matches only the empty string.
                if (userName == null || userName.equalsIgnoreCase("")) {
                    txtUserName.setError("Enter your valid username");
                    showProgress(false);
                    return;
                } else if (oldPwd == null || oldPwd.equalsIgnoreCase("")) {
                    pwdOldPassword.setError("Enter you current password");
                    showProgress(false);
                    return;
                } else if (newPwd == null || newPwd.equalsIgnoreCase("")) {
                    pwdNewPassword.setError("Enter your preferred password");
                    showProgress(false);
                    return;
                } else if (confirmPwd == null || confirmPwd.equalsIgnoreCase("") || !confirmPwd.equals(newPwd)) {
                    showProgress(false);
                    pwdConfirmPassword.setError("Passwords do not match");
                    return;
                } else {
                    // doInBackground runs the network call off the UI thread, and onPostExecute
                    // runs back on the UI thread so it can touch views.
                    new AsyncTask<Void, Void, Boolean>() {
                        // This default message stays in place when the connectivity check fails,
                        // so it becomes the error the user sees.
                        String response = "Please check your internet connection";

                        @Override
                        protected Boolean doInBackground(Void... voids) {
                            if (Functions.isInternetWorking()) {
                                FetchData fetchData = new FetchData(getContext(), mPreferences);
                                response = fetchData.changePassword(ChangePassword.this.getActivity().getApplicationContext(),
                                        userName, oldPwd, newPwd);
                                // Any reply starting with "success:" in any case counts as
                                // success, for example "Success: password updated"; any other
                                // reply is a failure and is shown as it is.
                                boolean success = response.toLowerCase().startsWith("success:");
                                return success;
                            } else return false;
                        }

                        @Override
                        protected void onPostExecute(Boolean success) {
                            if (success) {
                                Toast.makeText(getActivity().getApplicationContext(), "Password changed successfully", Toast.LENGTH_SHORT).show();
                            } else {
                                // The failure text, whether from the reply or the default, is
                                // placed on the old-password field.
                                pwdOldPassword.setError(response);
                            }
                            // Runs on both outcomes, so the button comes back after success or
                            // failure.
                            showProgress(false);
                        }
                    }.execute();
                }
            }
        });
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Attaching to a host that lacks the listener interface fails at once with this
            // exception.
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
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Swaps the button and the progress view: show=true hides the button and shows progress, and
     * false does the reverse.
     */
    private void showProgress(final boolean show) {
        // On API 13 and later both views fade over the system short animation time, and each end
        // listener sets visibility again so the final state holds after the fade; older versions
        // just switch visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int mShortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            cmdChangePassword.setVisibility(show ? View.GONE : View.VISIBLE);
            cmdChangePassword.animate().setDuration(mShortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    cmdChangePassword.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(mShortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            cmdChangePassword.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
}
