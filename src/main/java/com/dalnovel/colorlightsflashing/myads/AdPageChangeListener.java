package com.dalnovel.colorlightsflashing.myads;

import android.support.v4.view.ViewPager;

/**
 * The pager's page change listener; the arrows do the paging, so no page change needs more.
 */
public class AdPageChangeListener extends ViewPager.SimpleOnPageChangeListener
{
    private final ViewPager viewPager;

    public AdPageChangeListener(ViewPager viewPager)
    {
        this.viewPager = viewPager;
    }
}
