/*
 * Shows a full-screen, full-brightness pager with one ad page per non-null entry of the shared
 * static AdsData.apps, plus a tab strip, wrapping left and right arrows and a close button.
 * loadPages fills a FragmentListAdapter from AdsData and keeps each app's suffix as that page's
 * title. openGooglePlay later reads the title to build the store package name for the page on
 * screen. onCreate attaches the adapter before it wires the tab strip and picks the starting page
 * from the "PAGE" extra, so both of them see the pages.
 */
package com.dalnovel.colorlightsflashing.myads;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalnovel.colorlightsflashing.R;
import com.dalnovel.colorlightsflashing.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerActivity extends AppCompatActivity
{
    public    String         TAG = ViewPagerActivity.class.getSimpleName();
    ViewPager                viewPager;
    ImageView                leftNav;
    ImageView                rightNav;
    ImageView                closeNav;

    /**
     * Holds pages in two parallel lists that addFragment keeps the same length, so index i in
     * fragments and in titles always describes the same page.
     */
    static class FragmentListAdapter extends FragmentPagerAdapter
    {
        private final List <Fragment>      fragments = new ArrayList <>();
        private final List <String>        titles    = new ArrayList <>();

        public FragmentListAdapter(FragmentManager fm)
        {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title)
        {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Returning null leaves the tabs without text; the stored suffixes are read only
            // through the titles list itself.
            return null;
        }
    }

    private void loadPages()
    {
        try
        {
            FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager());

            // Walks AdsData.count positions of AdsData.apps; if apps is null no page is added and
            // the pager gets an empty adapter. Null entries are skipped, so page and app indexes
            // can differ: with apps [A, null, C], C becomes page 1.
            for (int i = 0; i < AdsData.count; i++ )
            {
                if (AdsData.apps != null && AdsData.apps.get(i) != null)
                {
                    // An app with primary content shows it; otherwise its fallback content is
                    // shown instead.
                    if (AdsData.apps.get(i).hasPrimary())
                    {
                        adapter.addFragment(new AdFragment().create(AdsData.apps.get(i).primary), AdsData.apps.get(i).getAppSuffix());
                    }
                    else
                    {
                        adapter.addFragment(new AdFragment().create(AdsData.apps.get(i).fallback), AdsData.apps.get(i).getAppSuffix());
                    }
                }
            }

            // ViewPager raises limits below 1 to 1, so one neighbour on each side is still kept
            // alive.
            viewPager.setOffscreenPageLimit(0);
            viewPager.setAdapter(adapter);

        }
        catch (Exception e)
        {
            // A failure is only logged; if it happens before setAdapter, the pager is left with no
            // adapter.
            e.printStackTrace();
        }
    }

    /**
     * Changes brightness for this window only, as a fraction from 0 to 1, and leaves the system
     * setting alone.
     */
    public void setScreenBrightness(float brightness)
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness;// set screen brightness
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            setContentView(R.layout.activity_myads);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setScreenBrightness(1.0f);

            // Index of the page to open first; it defaults to 0 when the extra is absent.
            int pageNum = getIntent().getIntExtra("PAGE", 0);

            viewPager = findViewById(R.id.viewpager);
            loadPages();
            viewPager.addOnPageChangeListener(new AdPageChangeListener(viewPager));
            TabLayout tabLayout = findViewById(R.id.tab_layout);
            tabLayout.setupWithViewPager(viewPager);
            // ViewPager clamps an out-of-range index into the range of its pages.
            viewPager.setCurrentItem(pageNum);

            leftNav = findViewById(R.id.left_nav);
            leftNav.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int tab = viewPager.getCurrentItem();
                    // Any page after the first steps back one page with the normal animation.
                    if (tab > 0)
                    {
                        tab-- ;
                        viewPager.setCurrentItem(tab);
                    }
                    else if (tab == 0)
                    {
                        // wrap around to the last page
                        viewPager.setCurrentItem(AdsData.count - 1,false);
                    }

                }
            });

            rightNav = findViewById(R.id.right_nav);
            rightNav.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Stepping past the last page jumps to page 0 without animation. With
                    // three pages, page 2 goes to 0.
                    int tab = viewPager.getCurrentItem();
                    tab++;
                    if(tab == viewPager.getAdapter().getCount())
                    {
                        viewPager.setCurrentItem(0,false);
                    }

                    else {
                        viewPager.setCurrentItem(tab);
                    }
                }
            });

            closeNav = findViewById(R.id.close_nav);
            closeNav.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });

            // With one page, wrapping would land on the same page, so both arrows are hidden;
            // INVISIBLE keeps their space in the layout.
            if (viewPager.getAdapter().getCount() == 1)
            {
                leftNav.setVisibility(View.INVISIBLE);
                rightNav.setVisibility(View.INVISIBLE);
            }
        }
        catch (Exception e)
        {
            // Setup failures are only logged, and the activity stays open with whatever views were
            // already wired.
            e.printStackTrace();
        }
    }

    /**
     * The page's title holds its app's suffix, since pages skip null entries of AdsData.apps.
     */
    public void openGooglePlay(View v)
    {
        // Prefixes the current page's stored suffix, so a title of "flash" opens the store entry
        // for com.dalnovel.flash.
        DeviceUtils.openPlayStore(this, "com.dalnovel." + ((FragmentListAdapter) viewPager.getAdapter()).titles.get(viewPager.getCurrentItem()));
    }

}
