/*
 * Collects name, email, phone, constituency and an optional message, and posts them as form fields
 * to WebServices.URL_JOIN_TEAM. A submit click runs Validation and, only if it passes,
 * VolleyJoinTeamTask. The task's listeners dismiss the spinner, show the server's message or an
 * error, and clear the form only on status "1". Requests carry TAG so that onDestroy can cancel
 * them before stopping the queue; back leads to MenuActivity.
 */
package com.beltatra.beltatra;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.beltatra.beltatra.base.WebServices;
import com.beltatra.beltatra.utils.DialogView;
import com.beltatra.beltatra.utils.Preferences;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinTeamActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * The request tag, so that onDestroy cancels only this screen's requests.
     */
    private String TAG = JoinTeamActivity.class.getSimpleName();
    private Toolbar toolbar;
    private ImageButton btnImgBack;
    Preferences pref;
    DialogView dialogView;
    /**
     * Created in onCreate before the submit listener is set, so VolleyJoinTeamTask always finds
     * it.
     */
    RequestQueue mQueue;
    /**
     * message is the only field Validation does not check, so it may be sent empty.
     */
    private EditText name,email,phone,constituency,message;
    private Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_team);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        btnImgBack = findViewById(R.id.btnImgBack);
        btnImgBack.setOnClickListener(this);

        pref = new Preferences(this);
        dialogView = new DialogView();
        mQueue = Volley.newRequestQueue(this);

        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        phone = findViewById(R.id.phone);
        constituency = findViewById(R.id.constituency);
        message = findViewById(R.id.message);
        btn_submit = findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View b)
    {
        switch (b.getId())
        {
            case R.id.btnImgBack:
                onBackPressed();
                break;
            case R.id.btn_submit:
                // Validation shows its own dialog on failure, so the request is queued only when
                // it returns true.
                if (Validation())
                {
                    VolleyJoinTeamTask();
                }
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Starts MenuActivity instead of calling super, and finishes this screen.
        Intent i = new Intent(this, MenuActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onDestroy()
    {
        // Cancels the requests still running, so no answer reaches this closed screen, and
        // stops the queue's threads.
        mQueue.cancelAll(TAG);
        mQueue.stop();
        super.onDestroy();
    }

    /**
     * Checks name, email, phone and constituency in that order, after trimming, and stops at the
     * first blank one. For example, if everything is filled but phone holds only spaces, "Please
     * enter your phone no" is shown and false is returned. message is never checked, and only
     * emptiness is tested, not the format of the email or phone.
     */
    public boolean Validation()
    {
        boolean isValid = false;
        if (name.getText().toString().trim().equals(""))
        {
            dialogView.showSingleButtonDialog(JoinTeamActivity.this, getResources().getString(R.string.app_name), "Please enter your name");
        }
        else if (email.getText().toString().trim().equals(""))
        {
            dialogView.showSingleButtonDialog(JoinTeamActivity.this, getResources().getString(R.string.app_name), "Please enter your email id");
        }
        else if (phone.getText().toString().trim().equals(""))
        {
            dialogView.showSingleButtonDialog(JoinTeamActivity.this, getResources().getString(R.string.app_name), "Please enter your phone no");
        }
        else if (constituency.getText().toString().trim().equals(""))
        {
            dialogView.showSingleButtonDialog(JoinTeamActivity.this, getResources().getString(R.string.app_name), "Please enter your constituency details");
        }
        else
        {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Sends the form as one uncached POST behind the spinner. The server's message is shown
     * either way; the fields are cleared only when the status is "1".
     */
    private void VolleyJoinTeamTask() {
        // Read on the main thread, since Volley builds the request body on its own thread.
        final String nameText = name.getText().toString().trim();
        final String emailText = email.getText().toString().trim();
        final String phoneText = phone.getText().toString().trim();
        final String constituencyText = constituency.getText().toString().trim();
        final String messageText = message.getText().toString().trim();
        // The spinner stays up until one of the two listeners dismisses it.
        dialogView.showCustomSpinProgress(JoinTeamActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServices.URL_JOIN_TEAM,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.e("joinTeam", response);
                        try {
                            // Dismissed before parsing, so the spinner closes even when the reply
                            // is not valid JSON.
                            dialogView.dismissCustomSpinProgress();
                            JSONObject json = new JSONObject(response);
                            // The server's "message" is shown before the status is read. If
                            // "status" is then missing, the catch adds the maintenance dialog.
                            dialogView.showSingleButtonDialog(JoinTeamActivity.this, getResources().getString(R.string.app_name), json.getString("message"));
                            // On any other status the form keeps its text, so it can be sent
                            // again.
                            if (json.getString("status").equals("1")) {
                                name.setText("");
                                email.setText("");
                                phone.setText("");
                                constituency.setText("");
                                message.setText("");
                            }
                        } catch (JSONException e) {
                            // Reached when the reply is not JSON, or lacks "message" or "status".
                            dialogView.showSingleButtonDialog(JoinTeamActivity.this, getResources().getString(R.string.app_name), "Server under maintenance");
                            dialogView.dismissCustomSpinProgress();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Called on network failure, timeout or an HTTP error status. The form
                        // keeps its text.
                        dialogView.dismissCustomSpinProgress();
                        dialogView.showSingleButtonDialog(JoinTeamActivity.this, getResources().getString(R.string.app_name),
                                getResources().getString(R.string.network_error));
                        System.out.println("Something went wrong!");
                        error.printStackTrace();
                    }
                }
        ) {

            // Five form fields; "message" may be an empty string, since it is not validated.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", nameText);
                params.put("email", emailText);
                params.put("phone", phoneText);
                params.put("constituency", constituencyText);
                params.put("message", messageText);
                return params;
            }
        };

        // 60000 ms timeout with a retry count of 0, so the form is sent once and is not re-sent on
        // timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // POST replies are not cached, so each submit reaches the server.
        stringRequest.setShouldCache(false);
        stringRequest.setTag(TAG);
        this.mQueue.add(stringRequest);
    }
}
