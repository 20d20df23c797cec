/*
 * Subclasses override onSaveFragmentState and onLoadFragmentState to keep screen state while the
 * fragment object outlives its view, as on the back stack. The bundle lives only in a field, never
 * in savedInstanceState.
 */
package com.sytario.fragments;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * A screen in content_frame. Its host hands it the action bar's home click and Back. The bundle
 * that onSaveFragmentState gives when the view goes is handed back to onLoadFragmentState once the
 * view has come again.
 */
public abstract class BaseContentFragment extends SherlockFragment {

    private Bundle fragmentState;
    private boolean isFragmentStateToLoad;

    public abstract String getRetainTag();

    public abstract void onActionHomeClick();

    /**
     * @return true when the fragment has handled Back
     */
    public abstract boolean onBackClick();

    protected Bundle onSaveFragmentState() {
        return null;
    }

    protected void onLoadFragmentState(Bundle loadedState) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Marks a reload as due, so the onStart after a new view loads the state once, while a
        // plain stop and start does not.
        isFragmentStateToLoad = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // After the subclass's onActivityCreated, which sets up the views that the state fills.
        if (isFragmentStateToLoad) {
            isFragmentStateToLoad = false;
            // Before any view has gone, fragmentState is null, so subclasses get null on the first
            // load.
            onLoadFragmentState(fragmentState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        fragmentState = onSaveFragmentState();
    }
}
