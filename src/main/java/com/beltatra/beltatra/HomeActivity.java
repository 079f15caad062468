/*
 * Builds the home screen as a ViewPager of feed fragments with a TabLayout strip above it,
 * choosing the set of pages from the language stored in Preferences. onCreate reads the language
 * into the lang field before calling setupViewPager, because that method branches on the field.
 * The tabs then take their titles from the adapter's getPageTitle through setupWithViewPager. The
 * inner adapter keeps two parallel lists, one of fragments and one of titles, both filled in tab
 * order. The pager creates and reuses pages through the support fragment manager.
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
import android.view.View;
import android.widget.ImageButton;

import com.beltatra.beltatra.fragments.GalleryFragment;
import com.beltatra.beltatra.fragments.GoldenEraFragment;
import com.beltatra.beltatra.fragments.LatestUpdateFragment;
import com.beltatra.beltatra.fragments.MediaCoverageFragment;
import com.beltatra.beltatra.fragments.PressReleaseFragment;
import com.beltatra.beltatra.fragments.Telegu1Fragment;
import com.beltatra.beltatra.fragments.Telegu3Fragment;
import com.beltatra.beltatra.fragments.Telegu4Fragment;
import com.beltatra.beltatra.fragments.Telegu5Fragment;
import com.beltatra.beltatra.fragments.Telegu6Fragment;
import com.beltatra.beltatra.fragments.Urdu1Fragment;
import com.beltatra.beltatra.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher screen: one tab per home feed of the language stored under Preferences.LANG ("2"
 * Telugu, "3" Urdu, anything else English). The toolbar button opens MenuActivity.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener
{
    private Toolbar toolbar;
    private ImageButton btnImgMenu;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    Preferences pref;
    /**
     * Holds "0" only until onCreate replaces it with the stored value; both "0" and the "" of a
     * never-stored key fall through to the English tabs.
     */
    String lang = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        btnImgMenu = findViewById(R.id.btnImgMenu);
        btnImgMenu.setOnClickListener(this);

        pref = new Preferences(this);
        // Read on every creation, so a language chosen in LaunguageChangeActivity shows when it
        // starts this screen again.
        lang = pref.getStringPreference(this, Preferences.LANG);

        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tabs);
        // Builds one tab per adapter page, each titled by getPageTitle, so the strip and the pager
        // always show the same count.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View b)
    {
        // Only the menu button is registered with this listener, so any other id passes through
        // without effect.
        switch (b.getId())
        {
            case R.id.btnImgMenu:
                startActivity(new Intent(this, MenuActivity.class));
                break;
        }
    }

    private void setupViewPager(ViewPager viewPager)
    {
        // Tab order is the order of the addFragment calls below; for example, under "2" the pager
        // has five pages, with position 0 showing Telegu1Fragment and position 4 showing
        // Telegu6Fragment.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        if (lang.equals("2"))
        {
            adapter.addFragment(new Telegu1Fragment(), getString(R.string.tab_telegu1));
            adapter.addFragment(new Telegu3Fragment(), getString(R.string.tab_telegu3));
            adapter.addFragment(new Telegu4Fragment(), getString(R.string.tab_telegu4));
            adapter.addFragment(new Telegu5Fragment(), getString(R.string.tab_telegu5));
            adapter.addFragment(new Telegu6Fragment(), getString(R.string.tab_telegu6));
        }
        else if (lang.equals("3"))
        {
            adapter.addFragment(new Urdu1Fragment(), getString(R.string.tab_urdu1));
        }
        else
        {
            adapter.addFragment(new LatestUpdateFragment(), getString(R.string.tab_latest_update));
            adapter.addFragment(new PressReleaseFragment(), getString(R.string.tab_press_release));
            adapter.addFragment(new MediaCoverageFragment(), getString(R.string.tab_media_coverage));
            adapter.addFragment(new GoldenEraFragment(), getString(R.string.tab_golden_era));
            adapter.addFragment(new GalleryFragment(), getString(R.string.tab_gallery));
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * Serves pages by index from two parallel lists that addFragment keeps the same length, so
     * getItem(i) and getPageTitle(i) describe the same tab; pages are only added, never removed.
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

        @Override
        public Fragment getItem(int position)
        {
            // FragmentPagerAdapter calls this only for a position that has no attached fragment
            // yet, and later finds that fragment again through the tag "android:switcher:<pager
            // id>:<position>", which the tests rely on.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount()
        {
            // The page count, and so the tab count, is the number of fragments added: five for
            // "2", one for "3" and five otherwise.
            return mFragmentList.size();
        }

        /**
         * All pages are added before setAdapter, and nothing here calls notifyDataSetChanged, so a
         * page added after that point would not be announced to the pager.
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
}
