/*
 * Fetches the issue categories and their posts from the server once, when the screen is created,
 * and shows one tab per category. VolleyFetchIssueCategoriesTask sends a single GET; its success
 * listener parses the JSON into IssueModel and PostModel lists. Only then does it call
 * setupViewPager and bind the TabLayout, so the pager has no adapter until a reply with status "1"
 * arrives. The parsed list is also put in GlobalVariable.issueModelArrayList, and the selected
 * page index goes to GlobalVariable.pos, so other code can reach both. Requests carry TAG so that
 * onDestroy can cancel them before stopping the queue.
 */
package com.beltatra.beltatra;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.beltatra.beltatra.base.GlobalVariable;
import com.beltatra.beltatra.base.WebServices;
import com.beltatra.beltatra.fragments.OneFragment;
import com.beltatra.beltatra.model.IssueModel;
import com.beltatra.beltatra.model.PostModel;
import com.beltatra.beltatra.utils.DialogView;
import com.beltatra.beltatra.utils.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IssueActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Used as the Volley request tag, so that onDestroy cancels only the requests this screen
     * added.
     */
    private String TAG = IssueActivity.class.getSimpleName();
    private Toolbar toolbar;
    private ImageButton btnImgBack;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    Preferences pref;
    /**
     * Filled only by the fetch's success listener, in server order, and then handed to
     * GlobalVariable as the same list object.
     */
    ArrayList<IssueModel> issueModelArrayList=new ArrayList<>();
    DialogView dialogView;
    /**
     * This screen's own queue: created in onCreate, used by the fetch and stopped in onDestroy.
     */
    RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        btnImgBack = findViewById(R.id.btnImgBack);
        btnImgBack.setOnClickListener(this);

        pref = new Preferences(this);
        dialogView = new DialogView();
        mQueue = Volley.newRequestQueue(this);

        viewPager = findViewById(R.id.viewpager);
        // The listener is attached before any adapter exists, so it already reports the selected
        // page once the tabs are built.
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        tabLayout = findViewById(R.id.tabs);

        // Starts the only network call of this screen. Until it succeeds, the pager and tabs stay
        // empty.
        VolleyFetchIssueCategoriesTask();
    }

    @Override
    public void onClick(View b)
    {
        switch (b.getId())
        {
            case R.id.btnImgBack:
                onBackPressed();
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
     * Builds one page per category, in list order, titled with the category's getName. For
     * example, three parsed categories give three tabs, indexed 0 to 2; an empty list gives a
     * pager with no pages.
     */
    private void setupViewPager(ViewPager viewPager)
    {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        for (int i=0;i<issueModelArrayList.size();i++)
        {
            adapter.addFragment(new OneFragment(),issueModelArrayList.get(i).getName());
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * Page count and titles come from two parallel lists filled by addFragment. The fragments it
     * stores are used only for counting, because getItem creates its own.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter
    {
        private List<Fragment> mFragmentList;
        private List<String> mFragmentTitleList;

        public ViewPagerAdapter(FragmentManager manager)
        {
            super(manager);
            this.mFragmentList = new ArrayList<>();
            this.mFragmentTitleList = new ArrayList<>();
        }

        /**
         * The pager calls this when it needs a page; a new OneFragment is built from the position
         * alone.
         */
        @Override
        public Fragment getItem(int position) {
            return OneFragment.newInstance(position);
        }

        @Override
        public int getCount()
        {
            // Equals the number of addFragment calls, which is the number of categories.
            return mFragmentList.size();
        }

        /**
         * Adds to both lists together, so they stay the same length and getPageTitle is valid for
         * every position below getCount.
         */
        public void addFragment(Fragment fragment, String title)
        {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Only onPageSelected acts; the scroll callbacks are left empty.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrollStateChanged(int state)
        {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        @Override
        public void onPageSelected(int position)
        {
            // Records the index of the page the user chose; for example, choosing the third tab
            // sets pos to 2.
            GlobalVariable.pos = position;
        }
    };

    /**
     * Shows the spinner and queues one GET. Either listener dismisses the spinner: success parses
     * the reply and builds the tabs, failure shows the network error dialog.
     */
    private void VolleyFetchIssueCategoriesTask()
    {
        dialogView.showCustomSpinProgress(IssueActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, WebServices.URL_FETCH_ISSUES_SUB_CATEGORIES,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        Log.e("fetchHomeData", response);
                        try
                        {
                            // The spinner is dismissed before parsing, so it closes even when the
                            // reply is not valid JSON.
                            dialogView.dismissCustomSpinProgress();

                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // Any other status dismisses the spinner and shows nothing: no dialog
                            // and no tabs.
                            if (status.equals("1"))
                            {
                                JSONArray issuesArray = jsonObject.getJSONArray("issues");
                                // An empty "issues" array skips the loop, but an empty list is
                                // still published and an empty pager is set up.
                                if (issuesArray.length() > 0)
                                {
                                    for (int i = 0; i < issuesArray.length(); i++)
                                    {
                                        IssueModel issueModel = new IssueModel();
                                        JSONObject obj = issuesArray.getJSONObject(i);
                                        // getString throws JSONException when a key is missing.
                                        // The catch then runs, categories already added stay in
                                        // the list, and no tabs are built.
                                        issueModel.setId(obj.getString("category_id"));
                                        issueModel.setName(obj.getString("category_name"));

                                        // Posts of this category
                                        ArrayList<PostModel> postModelArrayList = new ArrayList<>();

                                        // Every category must carry a "post" array, even an empty
                                        // one; without it the whole reply ends in the catch block.
                                        JSONArray itemsArray = obj.getJSONArray("post");
                                        if (itemsArray.length() > 0)
                                        {
                                            for (int itm = 0; itm < itemsArray.length(); itm++)
                                            {
                                                JSONObject objm = itemsArray.getJSONObject(itm);

                                                PostModel postModel=new PostModel();
                                                postModel.setId(objm.getString("id"));
                                                postModel.setPost_title(objm.getString("post_title"));
                                                postModel.setPost_date(objm.getString("post_date"));
                                                postModel.setPost_img(objm.getString("post_img"));
                                                postModel.setPost_content(objm.getString("post_content"));
                                                postModel.setPost_name(objm.getString("post_name"));

                                                // Posts keep the order of the "post" array.
                                                postModelArrayList.add(postModel);
                                            }
                                        }

                                        issueModel.setPostModelArrayList(postModelArrayList);
                                        issueModelArrayList.add(issueModel);
                                    }
                                }

                                // Assigns the same list object, so later changes to
                                // issueModelArrayList are seen through GlobalVariable too.
                                GlobalVariable.issueModelArrayList=issueModelArrayList;

                                // The adapter is set before setupWithViewPager, so the TabLayout
                                // can take its tab titles from getPageTitle.
                                setupViewPager(viewPager);
                                tabLayout.setupWithViewPager(viewPager);
                            }

                        }
                        catch (JSONException e)
                        {
                            // Reached on malformed JSON or a missing key. The maintenance dialog
                            // is shown instead of any tabs.
                            dialogView.showSingleButtonDialog(IssueActivity.this, getResources().getString(R.string.app_name), "Server under maintenance");
                            dialogView.dismissCustomSpinProgress();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Called on network failure, timeout or an HTTP error status.
                        dialogView.dismissCustomSpinProgress();
                        dialogView.showSingleButtonDialog(IssueActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.network_error));
                        System.out.println("Something went wrong!");
                        error.printStackTrace();
                    }
                }
        )
        {
            // Returns an empty map, so no form parameters are added to the request.
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        // 60 seconds is 60000 ms, with a retry count of 0. The GET is sent once, and a reply
        // slower than 60 s ends in onErrorResponse.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // No response caching, so each opening of the screen gets fresh data from the server.
        stringRequest.setShouldCache(false);
        // The tag that onDestroy's cancelAll matches.
        stringRequest.setTag(TAG);
        mQueue.add(stringRequest);
    }
}
