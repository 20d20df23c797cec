/*
 * Shows no view of its own: on its first onResume it launches the share chooser for the link in
 * its arguments, and when the chooser returns it pops the back stack to remove itself.
 */
package com.sytario.fragments;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.sytario.R;

/**
 * Offers a link to Android's share chooser once, and takes itself off when the chooser returns.
 */
public class SocialNetworksFragment extends SherlockFragment {
    public static final String TAG = SocialNetworksFragment.class.getSimpleName();

    private static final String ARG_LINK = "link";
    private static final int REQUEST_SHARE = 1;

    /**
     * Keeps later onResume calls, including the one after the chooser returns, from opening it
     * again.
     */
    private boolean isChooserShown;

    /**
     * The system recreates fragments through this no-argument constructor; the link still comes
     * back, because it was put in the arguments.
     */
    public SocialNetworksFragment() {
    }

    public SocialNetworksFragment(String link) {
        Bundle args = new Bundle();
        args.putString(ARG_LINK, link);
        setArguments(args);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isChooserShown) {
            isChooserShown = true;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getArguments().getString(ARG_LINK));
            startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.share)),
                    REQUEST_SHARE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SHARE) {
            // Any result, shared or cancelled, removes the fragment, since popBackStack takes off
            // the top back-stack entry.
            getFragmentManager().popBackStack();
        }
    }
}
