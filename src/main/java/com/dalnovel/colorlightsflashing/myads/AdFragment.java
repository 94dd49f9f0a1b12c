/*
 * Shows one promoted app's text on a pager page. create stores the text in the fragment's
 * arguments and returns the same fragment. onCreateView inflates the page layout and puts that
 * text into its content view. The arguments bundle is kept by the fragment framework, so the text
 * comes back when the fragment is re-created.
 */
package com.dalnovel.colorlightsflashing.myads;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnovel.colorlightsflashing.R;

/**
 * One pager page: the app's content and a button whose onClick is the activity's openGooglePlay.
 */
public class AdFragment extends Fragment
{
    private static final String CONTENT = "CONTENT";

    /**
     * Must run before the fragment is shown, since onCreateView reads its text only from these
     * arguments.
     */
    public AdFragment create(String content)
    {
        Bundle args = new Bundle();
        args.putString(CONTENT, content);
        setArguments(args);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the pager adds the page view itself.
        View view = inflater.inflate(R.layout.fragment_ad, container, false);
        ((TextView) view.findViewById(R.id.ad_content)).setText(getArguments().getString(CONTENT));
        return view;
    }
}
