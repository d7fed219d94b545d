/*
 * Signs a user in against the login endpoint and remembers them. On create it reads the stored
 * email and, if one is present, skips straight to the search screen. Otherwise a tap on the button
 * runs validation() and, when both fields hold text, login() posts the credentials through a
 * lazily created Volley queue. A response with STATUS "true" stores the returned email in shared
 * preferences and opens the search screen, and later launches check that stored email.
 */
package com.welmevik.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login_Activity extends AppCompatActivity {
    SharedPreferences sharedPreferences;
    ProgressBar progressBar;
    private boolean loggedIn = false;
    EditText Email,Password;
    Button LogIn;
    JSONArray arrayList = new JSONArray();
    RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_);
        Email = findViewById(R.id.email_login);
        Password = findViewById(R.id.pasword_login);
        LogIn = findViewById(R.id.login_btn);
        // This is the same preference file that the logout action in the search screen clears.
        sharedPreferences = getSharedPreferences(Config.SHARED_PREF_NAME,MODE_PRIVATE);

        // Any non-empty stored email counts as signed in; logout writes an empty string, so that
        // case falls through to the form.
        if(!sharedPreferences.getString(Config.EMAIL_SHARED_PREF,"").equalsIgnoreCase("")){
            Intent intent = new Intent(getApplicationContext(),Search_data_Activity.class);
            startActivity(intent);
            // Finishing keeps the login screen off the back stack; onCreate still runs on to wire
            // the button, but the screen is already closing.
            finish();
        }
        progressBar = findViewById(R.id.progressBar);
        LogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validation()){
                    login();
                }
            }
        });

    }
    /**
     * Checks email first, then password, so only the first empty field gets an error mark, and
     * returns true only when both hold text. A field of only spaces passes here, since trimming
     * happens later in login().
     */
    public boolean validation(){
        if (Email.getText().toString().length() == 0) {
            Email.setError("Please enter email");
        } else if (Password.getText().toString().length() == 0) {
            Password.setError("Please enter password");
        } else {
            return true;
        }
        return false;
    }
    private void login(){
    // The values are final so the anonymous getParams() below can read them.
    final String email = Email.getText().toString().trim();
    final String password = Password.getText().toString().trim();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.LOGIN_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String statusvalue, msgvalue;
                            JSONObject jsonObject = new JSONObject(response);
                            statusvalue = jsonObject.getString("STATUS");
                             msgvalue = jsonObject.getString("MESSAGE");
                            // The response field holds the user list as a JSON string, so it is
                            // parsed a second time as an array.
                            String response1 = jsonObject.getString("response");
                            JSONArray arr = new JSONArray(response1);
                              // Only the first user is used; an empty array, or any missing key
                              // below, throws JSONException and shows the invalid-credentials
                              // toast.
                              JSONObject jsonProductObject = arr.getJSONObject(0);
                                String user_id = jsonProductObject.getString("user_id");
                                String name = jsonProductObject.getString("name");
                                final String emailFromserver = jsonProductObject.getString("email");
                                String password = jsonProductObject.getString("password");
                                String mobile = jsonProductObject.getString("mobile");
                                String user_blck = jsonProductObject.getString("user_blck");
                                // STATUS is compared as the string "true"; any other value leaves
                                // the user on this screen with no message.
                                if (statusvalue.equals("true")){
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString(Config.EMAIL_SHARED_PREF, emailFromserver);
                                    // commit() writes synchronously, so the email is stored before
                                    // the search screen or a later launch reads it.
                                    editor.commit();
                                    Login_Activity.this.finish();
                                    Intent intent = new Intent(Login_Activity.this,Search_data_Activity.class);
                                    Toast.makeText(Login_Activity.this, "Login Successfully...", Toast.LENGTH_LONG).show();
                                    startActivity(intent);
                                }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Login_Activity.this, "Invalid username or password", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(Login_Activity.this, "Login failed, please try again", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(Config.KEY_EMAIL, email);
                params.put(Config.KEY_PASSWORD, password);
                return params;
            }
        };

        // The queue is created on the first attempt and reused for later taps.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Halts the queue's dispatcher threads; the null check covers a screen closed before any
        // login attempt.
        if (requestQueue != null) requestQueue.stop();
    }
}
