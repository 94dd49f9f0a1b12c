/*
 * Lists the apps the pager promotes, as global mutable state. apps has one entry per page, and
 * count is its size, taken once when the class loads. Each App pairs a package suffix with the
 * text for its page.
 */
package com.dalnovel.colorlightsflashing.myads;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The promoted apps, one pager page each.
 */
public class AdsData
{
    public static class App
    {
        private final String appSuffix;
        /** The page's own text; null when the app has none, and the fallback shows instead. */
        public final String primary;
        public final String fallback;

        public App(String appSuffix, String primary, String fallback)
        {
            this.appSuffix = appSuffix;
            this.primary = primary;
            this.fallback = fallback;
        }

        public boolean hasPrimary()
        {
            return primary != null;
        }

        /** The package name after "com.dalnovel.". */
        public String getAppSuffix()
        {
            return appSuffix;
        }
    }

    /**
     * Wrapped in an ArrayList, so entries can be added or removed, which the fixed-size
     * Arrays.asList view alone would refuse.
     */
    public static List<App> apps = new ArrayList<>(Arrays.asList(
            new App("colorlightsflashing", "Color lights, a flashlight and a screen light for your music", "Color Lights Flashing"),
            new App("flashlight", null, "Flashlight")));

    /**
     * Set once at class load and not tied to apps; whoever replaces apps must set count too, as
     * the pager tests do.
     */
    public static int count = apps.size();
}
