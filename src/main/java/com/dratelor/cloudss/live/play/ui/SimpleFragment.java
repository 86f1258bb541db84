/*
 * Gives play-screen fragments a typed host; onAttach casts the context, so attaching to any other
 * activity throws ClassCastException.
 */
package com.dratelor.cloudss.live.play.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Base of the play screen's fragments: mActivity is the hosting play screen, set on attach.
 */
public class SimpleFragment extends Fragment {

    protected JVMultiPlayActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (JVMultiPlayActivity) context;
    }
}
