/*
 * Runs the menu screen: a set of text links that each start another screen, and a list of posts
 * fetched from the home issues feed once per creation. onCreate wires the links, binds a
 * PostAdapter to postModelArrayList and only then sends the Volley request, so the response
 * listener has an adapter to notify. The request, its listeners and onDestroy share the queue and
 * TAG, which lets onDestroy cancel whatever is still pending. Parsed posts go into the adapter's
 * list and, as the same object, into GlobalVariable.issuesList.
 */
package com.beltatra.beltatra;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.beltatra.beltatra.adapter.PostAdapter;
import com.beltatra.beltatra.base.GlobalVariable;
import com.beltatra.beltatra.base.WebServices;
import com.beltatra.beltatra.model.PostModel;
import com.beltatra.beltatra.utils.DialogView;
import com.beltatra.beltatra.utils.Preferences;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry per screen of the app, and below them the home issue posts, loaded from
 * URL_FETCH_HOME_ISSUES each time the screen is created. Tapping a post opens
 * HomePostDetailsActivity.
 */
public class MenuActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Every request of this screen carries this tag, and onDestroy cancels by the same value, so
     * the two uses must stay equal.
     */
    private String TAG = MenuActivity.class.getSimpleName();
    private Toolbar toolbar;
    private ImageButton btnImgBack;
    Preferences pref;
    /**
     * This screen's own instance, so a dismiss here closes only the spinner this screen opened.
     */
    DialogView dialogView;
    RequestQueue mQueue;
    private TextView tvHome, tvGoldenEra, tvPointBlank, tvMediaCoverage, tvGallery, tvIssues, tvJoinTeam, tvLanguage;
    private ListView post_list;
    PostAdapter postAdapter;
    /**
     * The PostAdapter shares this list instance. Parsed posts are appended directly, and the view
     * updates only after notifyDataSetChanged.
     */
    ArrayList<PostModel> postModelArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        pref = new Preferences(this);
        dialogView = new DialogView();
        // A new queue per creation starts its own worker threads, which is why onDestroy stops it.
        this.mQueue = Volley.newRequestQueue(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        btnImgBack = findViewById(R.id.btnImgBack);
        btnImgBack.setOnClickListener(this);

        tvHome = findViewById(R.id.tvHome);
        tvGoldenEra = findViewById(R.id.tvGoldenEra);
        tvPointBlank = findViewById(R.id.tvPointBlank);
        tvMediaCoverage = findViewById(R.id.tvMediaCoverage);
        tvGallery = findViewById(R.id.tvGallery);
        tvIssues = findViewById(R.id.tvIssues);
        tvJoinTeam = findViewById(R.id.tvJoinTeam);
        tvLanguage = findViewById(R.id.tvLanguage);
        tvHome.setOnClickListener(this);
        tvGoldenEra.setOnClickListener(this);
        tvPointBlank.setOnClickListener(this);
        tvMediaCoverage.setOnClickListener(this);
        tvGallery.setOnClickListener(this);
        tvIssues.setOnClickListener(this);
        tvJoinTeam.setOnClickListener(this);
        tvLanguage.setOnClickListener(this);

        post_list = findViewById(R.id.post_list);
        // The adapter holds the same list object that the response listener appends to, so
        // postModelArrayList must not be given a new list after this line.
        postAdapter = new PostAdapter(this, postModelArrayList);
        post_list.setAdapter(postAdapter);
        post_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // HomePostDetailsActivity reads its post from this static field, so it has to be
                // set before the detail screen is started.
                HomePostDetailsActivity.postModel = postModelArrayList.get(position);
                startActivity(new Intent(MenuActivity.this, HomePostDetailsActivity.class));
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
            }
        });
        // Sent after the adapter is bound, so the listener can append posts and notify the
        // adapter.
        VolleyFetchHomeIssuesTask();
    }

    @Override
    public void onClick(View v) {
        // Each link starts its screen on top of this one without finishing it; only the back
        // button finishes this screen.
        switch (v.getId())
        {
            case R.id.btnImgBack:
                onBackPressed();
                break;
            case R.id.tvHome:
                startActivity(new Intent(MenuActivity.this, HomeActivity.class));
                break;
            case R.id.tvGoldenEra:
                startActivity(new Intent(MenuActivity.this, GoldenEraActivity.class));
                break;
            case R.id.tvPointBlank:
                startActivity(new Intent(MenuActivity.this, PointBlankActivity.class));
                break;
            case R.id.tvMediaCoverage:
                startActivity(new Intent(MenuActivity.this, MediaCoverageActivity.class));
                break;
            case R.id.tvGallery:
                startActivity(new Intent(MenuActivity.this, GalleryActivity.class));
                break;
            case R.id.tvIssues:
                startActivity(new Intent(MenuActivity.this, IssueActivity.class));
                break;
            case R.id.tvJoinTeam:
                startActivity(new Intent(MenuActivity.this, JoinTeamActivity.class));
                break;
            case R.id.tvLanguage:
                startActivity(new Intent(MenuActivity.this, LaunguageChangeActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Opens HomeActivity and finishes, like the screens that lead here.
        startActivity(new Intent(MenuActivity.this, HomeActivity.class));
        // Without finish, this screen would stay below the new HomeActivity, and the next back
        // press would return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels the requests still running, so no answer reaches this closed screen, and
        // stops the queue's threads.
        mQueue.cancelAll(TAG);
        mQueue.stop();
        super.onDestroy();
    }

    /**
     * Shows a spinner and sends one GET with caching off. A response whose status is not "1"
     * closes the spinner and leaves the list unchanged, without telling the user.
     */
    private void VolleyFetchHomeIssuesTask() {
        // Shown before the request is queued and closed on every path: after any parsed response,
        // after a JSON failure and after a network error.
        dialogView.showCustomSpinProgress(MenuActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, WebServices.URL_FETCH_HOME_ISSUES,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // Logs the whole body at error level for every response, including bodies
                        // that then fail to parse.
                        Log.e("fetchHomeData", response);
                        try {
                            // Closed first, so a parse failure below still finds the spinner gone,
                            // and the second dismiss in the catch does nothing.
                            dialogView.dismissCustomSpinProgress();
                            JSONObject json = new JSONObject(response);
                            // A body that is not a JSON object fails on the line above, and a
                            // missing "status" key makes getString throw; both paths end in the
                            // maintenance dialog.
                            if (json.getString("status").equals("1")) {
                                JSONArray postArr = json.getJSONArray("posts");
                                if(postArr.length()>0)
                                {
                                    for(int i=0; i<postArr.length(); i++)
                                    {
                                        JSONObject postObj = postArr.getJSONObject(i);
                                        PostModel postModel = new PostModel();
                                        // Every field is read with getString, so a post missing
                                        // any of these keys throws JSONException and control moves
                                        // to the catch below.
                                        postModel.setId(postObj.getString("id"));
                                        postModel.setPost_title(postObj.getString("post_title"));
                                        postModel.setPost_date(postObj.getString("post_date"));
                                        postModel.setPost_img(postObj.getString("post_img"));
                                        postModel.setPost_content(postObj.getString("post_content"));
                                        postModel.setPost_name(postObj.getString("post_name"));
                                        // Appends without clearing: the list starts empty on each
                                        // creation of this screen, and the single request per
                                        // creation fills it once.
                                        postModelArrayList.add(postModel);
                                    }
                                }
                                // Publishes this same list object rather than a copy, so later
                                // appends here also show through GlobalVariable.issuesList.
                                GlobalVariable.issuesList = postModelArrayList;
                                // Needed because the list changed without the adapter knowing;
                                // without this call the ListView keeps the old count.
                                postAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // Any JSON failure ends here, such as an HTML maintenance page sent
                            // with status 200; ErrorPathsTest checks this exact message text.
                            dialogView.showSingleButtonDialog(MenuActivity.this, getResources().getString(R.string.app_name), "Server under maintenance");
                            dialogView.dismissCustomSpinProgress();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley calls this for timeouts, refused connections and status codes
                        // outside 2xx alike, and all of them show the same network_error message.
                        dialogView.dismissCustomSpinProgress();
                        dialogView.showSingleButtonDialog(MenuActivity.this, getResources().getString(R.string.app_name),
                                getResources().getString(R.string.network_error));
                        System.out.println("Something went wrong!");
                        error.printStackTrace();
                    }
                }
        );

        // Each attempt waits up to 60 000 ms, and the retry count of 0 means no retry is made, so
        // the backoff multiplier never applies.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Turns off Volley's response cache, so each creation of this screen goes to the server.
        stringRequest.setShouldCache(false);
        // This must match the tag in onDestroy's cancelAll, or a pending request would not be
        // cancelled when the screen closes.
        stringRequest.setTag(TAG);
        this.mQueue.add(stringRequest);
    }
}
