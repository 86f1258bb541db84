/*
 * A dialog fragment that cannot be cancelled, with its layout built in code: a progress spinner
 * above one line of text. The text is kept in the fragment's arguments, so it survives the view
 * being recreated. setLoadingTv updates both the arguments and, when a view exists, the label.
 */
package com.jaltatia.vmsopensdkdemo.common;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a line of text, shown while a request runs. DIALOG_SHOW tells whether one is up.
 */
public class LoadingDialog extends DialogFragment {

    public static final String TAG = "LoadingDialog";
    private static final String ARG_TEXT = "loading_text";
    public static volatile boolean DIALOG_SHOW = false;

    private TextView mLoadingTv;

    public static LoadingDialog newInstance(String content) {
        LoadingDialog dialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, content);
        dialog.setArguments(args);
        // Back presses and outside touches do not dismiss it; the caller must dismiss it when the
        // work ends.
        dialog.setCancelable(false);
        return dialog;
    }

    public void setLoadingTv(String content) {
        // Writing to the arguments first means a later onCreateView shows the latest text, even if
        // no view existed when this was called.
        getArguments().putString(ARG_TEXT, content);
        if (mLoadingTv != null) {
            mLoadingTv.setText(content);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = TPUtils.dp2px(16, getActivity());
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(getActivity()));
        mLoadingTv = new TextView(getActivity());
        mLoadingTv.setText(getArguments().getString(ARG_TEXT));
        layout.addView(mLoadingTv);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the label reference means a setLoadingTv call made while no view exists only
        // updates the arguments.
        mLoadingTv = null;
    }
}
