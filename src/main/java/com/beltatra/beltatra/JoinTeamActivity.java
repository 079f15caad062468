package com.beltatra.beltatra;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.beltatra.beltatra.utils.DialogView;
import com.beltatra.beltatra.utils.Preferences;

/**
 * Form for joining the team: name, email, phone, constituency and an optional message.
 */
public class JoinTeamActivity extends AppCompatActivity implements View.OnClickListener
{
    private String TAG = JoinTeamActivity.class.getSimpleName();
    private Toolbar toolbar;
    private ImageButton btnImgBack;
    Preferences pref;
    DialogView dialogView;
    RequestQueue mQueue;
    private EditText name,email,phone,constituency,message;
    private Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_team);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        btnImgBack = (ImageButton) findViewById(R.id.btnImgBack);
        btnImgBack.setOnClickListener(this);

        pref = new Preferences(this);
        dialogView = new DialogView();
        mQueue = Volley.newRequestQueue(this);

        name = (EditText) findViewById(R.id.name);
        email = (EditText) findViewById(R.id.email);
        phone = (EditText) findViewById(R.id.phone);
        constituency = (EditText) findViewById(R.id.constituency);
        message = (EditText) findViewById(R.id.message);
        btn_submit = (Button) findViewById(R.id.btn_submit);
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
                if (Validation())
                {

                }
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Starts MenuActivity instead of calling super, so this screen is not finished by the back
        // key.
        Intent i = new Intent(this, MenuActivity.class);
        startActivity(i);
    }

    /**
     * Reports only the first blank field, in the order name, email, phone, constituency. Message
     * is never checked. Whitespace-only input counts as blank.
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
}
