/*
 * Shows a user-name and password form, checks the pair against the school server off the main
 * thread, and on success saves the returned staff details and opens MainActivity. onCreate wires
 * the button to attemptLogin. attemptLogin checks the fields locally, shows the progress bar and
 * starts an AsyncTask. Its doInBackground checks connectivity and calls login, whose returned
 * string is also the error message. onPostExecute brings the button back and either moves on or
 * shows that message. The server address is read from the same preferences file that login writes
 * the user's details to.
 */
package apps.snowbit.samis;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import apps.snowbit.samis.utils.Functions;
import apps.snowbit.samis.utils.GetJsonFromUrl;
import apps.snowbit.samis.utils.Vars;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private EditText txtUserName, txtPassword;
    private Button cmdLogin;
    private View mProgressView;
    /**
     * Preferences file that supplies the server address to login and receives the signed-in user's
     * details.
     */
    private SharedPreferences mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        txtUserName = findViewById(R.id.txtUserName);
        txtPassword = findViewById(R.id.txtPassword);
        cmdLogin = findViewById(R.id.cmdLogin);
        mProgressView = findViewById(R.id.prgBar);
        // Opened in onCreate, before the button can be tapped, because login both reads from it
        // and writes to it.
        mPreferences = getSharedPreferences(Vars.PREFERENCE_FILE_NAME_PROP, MODE_PRIVATE);
        cmdLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
        // Starts with the bar hidden and the login button visible.
        showProgress(false);
    }

    private void attemptLogin() {
        // Only the user name is trimmed; the password is sent exactly as typed, so leading or
        // trailing spaces are part of it.
        final String userName = txtUserName.getText().toString().trim();
        final String password = txtPassword.getText().toString();

        // The user name is checked first, so when both fields are empty only the user-name error
        // shows, and no request is sent.
        if (userName.equals("")) {
            txtUserName.setError("Enter your user name");
            txtUserName.requestFocus();
            return;
        } else if (password.equals("")) {
            txtPassword.setError("Enter your password");
            txtPassword.requestFocus();
            return;
        }

        // Hiding the button here stops a second tap from starting another request until
        // onPostExecute shows it again.
        showProgress(true);
        new AsyncTask<Void, Void, Boolean>() {
            // Carries the failure reason from the background thread to onPostExecute; an empty
            // string means success.
            String error = "";

            @Override
            protected Boolean doInBackground(Void... voids) {
                if (!Functions.isInternetWorking()) {
                    error = "Please check your internet connection";
                    return false;
                }
                error = login(userName, password);
                // Success means login returned an empty string; any other text, for example "Wrong
                // user name or password", becomes the message shown.
                return error.equals("");
            }

            @Override
            protected void onPostExecute(Boolean success) {
                showProgress(false);
                if (success) {
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // Finishing removes the login screen, so going back from MainActivity does not
                    // return here.
                    finish();
                } else {
                    // Every failure, including user-name problems reported by the server, is shown
                    // on the password field.
                    txtPassword.setError(error);
                    txtPassword.requestFocus();
                }
            }
        }.execute();
    }

    // Checks the user with the school's server and stores the user's details; returns "" on success, else the reason
    public String login(String userName, String password) {
        String error = "";
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("item", "login");
            params.put("userName", userName);
            params.put("password", password);
            // Posts item=login with both fields to the URL stored under Vars.DATA_URL; the reply
            // is either JSON text or an "err:"-prefixed message.
            String str = new GetJsonFromUrl(mPreferences.getString(Vars.DATA_URL, "")).postdata(params);
            // The text after the prefix is returned trimmed; for example "err: timeout" gives
            // "timeout".
            if (str.startsWith("err:")) {
                return str.substring(4).trim();
            }
            JSONArray jArray = new JSONArray(str);
            // An empty array means the server matched no account.
            if (jArray.length() == 0) {
                return "Wrong user name or password";
            }
            // Only the first row is read. If any of the seven getString calls throws, commit is
            // never reached and the stored details stay as they were.
            JSONObject jObject = jArray.getJSONObject(0);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(Vars.L_USERNAME, jObject.getString("UserName"));
            editor.putString(Vars.L_STAFF_NAME, jObject.getString("StaffName"));
            editor.putString(Vars.L_INITIALS, jObject.getString("Initials"));
            editor.putString(Vars.L_STAFF_ID, jObject.getString("StaffID"));
            editor.putString(Vars.L_USERTYPE, jObject.getString("UserType"));
            editor.putString(Vars.L_EMAIL, jObject.getString("Email"));
            editor.putString(Vars.L_PHONE_NO, jObject.getString("PhoneNo"));
            // commit writes synchronously, which runs on the background thread here, so the
            // details are stored before onPostExecute starts MainActivity.
            editor.commit();
        } catch (JSONException e) {
            // Reached when the reply is not a JSON array or the first row lacks one of the
            // expected fields.
            e.printStackTrace();
            error = "Could not read the server's answer. Please try again.";
        }
        return error;
    }

    private void showProgress(boolean show) {
        // The bar and the button are always in opposite visibility states.
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        cmdLogin.setVisibility(show ? View.GONE : View.VISIBLE);
    }
}
