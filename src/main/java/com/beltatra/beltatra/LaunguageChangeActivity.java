/*
 * Lets the user pick one of three language codes, "1", "2" or "3", stored under Preferences.LANG.
 * onCreate reads the stored code and shows only the matching check image among img1 to img3.
 * Tapping a row stores its code and leaves through onBackPressed, which starts HomeActivity.
 */
package com.beltatra.beltatra;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beltatra.beltatra.utils.Preferences;

public class LaunguageChangeActivity extends AppCompatActivity implements View.OnClickListener
{
    Preferences pref;
    private Toolbar toolbar;
    private ImageButton btnImgBack;
    private ImageView img1,img2,img3;
    private RelativeLayout rel1,rel2,rel3;
    /**
     * Starts as "0" and is replaced in onCreate by the stored value.
     */
    String lang="0";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launguage_change);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        pref = new Preferences(this);

        btnImgBack = findViewById(R.id.btnImgBack);
        btnImgBack.setOnClickListener(this);

        rel1 = findViewById(R.id.rel1);
        rel2 = findViewById(R.id.rel2);
        rel3 = findViewById(R.id.rel3);

        img1 = findViewById(R.id.img1);
        img2 = findViewById(R.id.img2);
        img3 = findViewById(R.id.img3);

        rel1.setOnClickListener(this);
        rel2.setOnClickListener(this);
        rel3.setOnClickListener(this);

        // Read before the images are set, so the check mark reflects the code saved earlier.
        lang = pref.getStringPreference(this, Preferences.LANG);

        // Codes "1" to "3" show exactly one image. Any other value, such as "0", hides all three.
        if (lang.equals("1"))
        {
            img1.setVisibility(View.VISIBLE);
            img2.setVisibility(View.GONE);
            img3.setVisibility(View.GONE);
        }
        else if (lang.equals("2"))
        {
            img1.setVisibility(View.GONE);
            img2.setVisibility(View.VISIBLE);
            img3.setVisibility(View.GONE);
        }
        else if (lang.equals("3"))
        {
            img1.setVisibility(View.GONE);
            img2.setVisibility(View.GONE);
            img3.setVisibility(View.VISIBLE);
        }
        else
        {
            img1.setVisibility(View.GONE);
            img2.setVisibility(View.GONE);
            img3.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View b)
    {
        switch (b.getId())
        {
            case R.id.btnImgBack:
                onBackPressed();
                break;
            case R.id.rel1:
                // The code is stored before onBackPressed starts HomeActivity. rel2 and rel3 do
                // the same with "2" and "3".
                pref.storeStringPreference(this, Preferences.LANG, "1");
                onBackPressed();
                break;
            case R.id.rel2:
                pref.storeStringPreference(this, Preferences.LANG, "2");
                onBackPressed();
                break;
            case R.id.rel3:
                pref.storeStringPreference(this, Preferences.LANG, "3");
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Every exit from this screen, including the back key, starts HomeActivity and finishes
        // this screen.
        Intent i = new Intent(this, HomeActivity.class);
        startActivity(i);
        finish();
    }
}
