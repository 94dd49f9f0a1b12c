/*
 * A page change listener that adds nothing to SimpleOnPageChangeListener, so every page event
 * falls to its empty defaults.
 */
package com.dalnovel.colorlightsflashing.myads;

import android.support.v4.view.ViewPager;

/**
 * The pager's page change listener; the arrows do the paging, so no page change needs more, and
 * the pager it is made for needs no keeping.
 */
public class AdPageChangeListener extends ViewPager.SimpleOnPageChangeListener
{
    public AdPageChangeListener(ViewPager viewPager)
    {
    }
}
