/*
 * Both calls forward to the host activity's progress dialog; instanceof is false for a null
 * activity, so they do nothing when the fragment is detached or its host is not a QDActivity.
 */
package com.lorvelix.ui.fragment;

import android.support.v4.app.Fragment;

import com.lorvelix.ui.activity.QDActivity;

/**
 * A fragment whose loading indicator is its activity's progress dialog.
 */
public class QDFragment extends Fragment {

    public void showLoading(String text) {
        if (getActivity() instanceof QDActivity) {
            ((QDActivity) getActivity()).showProgressDialog(text);
        }
    }

    public void hideLoading() {
        if (getActivity() instanceof QDActivity) {
            ((QDActivity) getActivity()).dismissProgressDialog();
        }
    }
}
