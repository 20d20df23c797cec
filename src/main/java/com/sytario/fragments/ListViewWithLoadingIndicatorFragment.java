/*
 * A reusable list fragment whose list shows an inflated footer as its loading indicator. After the
 * layout is attached, initViews binds the list, progress bar, retry and register views through the
 * host activity. Callers then attach an adapter and an endless scroll listener and switch states
 * with setLoading, showRetryButton and hideRetryButton. It ignores home clicks and never handles
 * back.
 */
package com.sytario.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import br.com.cybereagle.androidwidgets.listener.EndlessScrollListener;
import br.com.cybereagle.androidwidgets.view.SimpleListViewWithLoadingIndicator;

import com.sytario.R;
import com.sytario.activities.AuthorizationActivity;
import com.sytario.activities.BaseActivity;
import com.sytario.autorization.AuthorizationManager;
import com.sytario.network.InternetConnectionManager;
import com.sytario.toolbox.DebugLog;

public class ListViewWithLoadingIndicatorFragment extends BaseContentFragment {
    public static final String TAG = ListViewWithLoadingIndicatorFragment.class.getSimpleName();

    private BaseActivity fragmentActivity;

    private ProgressBar progressBar;
    private SimpleListViewWithLoadingIndicator listView;

    private RelativeLayout retryLayout;
    private Button retryButton;
    private RelativeLayout haveToRegisterLayout;
    private Button registerButton;

    @Override
    public String getRetainTag() {
        // The retain tag is the class's simple name, the same value as TAG.
        return TAG;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DebugLog.i(TAG, "onAttach");

        // Throws ClassCastException unless the host is a BaseActivity. This reference is needed to
        // look up views in initViews.
        fragmentActivity = (BaseActivity)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.i(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        DebugLog.i(TAG, "onCreateView");
        return inflater.inflate(R.layout.layout_list_view_with_loading_indicator, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.i(TAG, "onActivityCreated");
    }

    @Override
    public void onActionHomeClick() {

    }

    @Override
    public boolean onBackClick() {
        // Always returns false, so the back press is never consumed by this fragment.
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLog.i(TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLog.i(TAG, "onDestroyView");
    }

    /**
     * The layout must already be in the activity's hierarchy, because every view is found through
     * the activity. setAdapter, setLoading and the retry methods rely on these fields, so they
     * fail if called earlier.
     */
    public void initViews() {
        progressBar = (ProgressBar)fragmentActivity.findViewById(R.id.pb_list_view);

        View footerView
                = fragmentActivity.getLayoutInflater().inflate(R.layout.fragment_progress_bar, null);
        listView = (SimpleListViewWithLoadingIndicator)fragmentActivity
                .findViewById(R.id.lv_with_indicator);
        listView.setLoadingView(footerView);

        retryLayout = (RelativeLayout) fragmentActivity.findViewById(R.id.layout_retry);
        retryButton = (Button) retryLayout.findViewById(R.id.btn_retry);

        haveToRegisterLayout = (RelativeLayout) fragmentActivity.findViewById(R.id.layout_have_to_register);
        registerButton = (Button) haveToRegisterLayout.findViewById(R.id.btn_register);
    }

    public void setAdapter(BaseAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setScrollListener(EndlessScrollListener scrollListener) {
        // Setting this replaces any scroll listener previously set on the list.
        listView.setOnScrollListener(scrollListener);
    }

    public SimpleListViewWithLoadingIndicator getListView() {
        return listView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void showRetryButton(View.OnClickListener onClickListener) {
        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);

        // The connection is checked first. Offline, or online and logged in, shows retry. Online
        // but logged out shows register.
        if (!InternetConnectionManager.getInstance().isConnected()
                || AuthorizationManager.getInstance().isLoggedIn()) {
            retryLayout.setVisibility(View.VISIBLE);
            retryButton.setOnClickListener(onClickListener);
        } else {
            haveToRegisterLayout.setVisibility(View.VISIBLE);
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent authorizationActivityIntent
                            = new Intent(getActivity(), AuthorizationActivity.class);
                    startActivity(authorizationActivityIntent);
                    getActivity().finish();
                }
            });
        }
    }

    public void hideRetryButton() {
        // Only the retry layout is hidden, and its listener is cleared so a stale callback cannot
        // fire. The register layout keeps its visibility.
        retryLayout.setVisibility(View.GONE);
        retryButton.setOnClickListener(null);
    }

    /**
     * Toggles between progress bar and list with GONE, so the hidden view gives up its layout
     * space.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }
}
