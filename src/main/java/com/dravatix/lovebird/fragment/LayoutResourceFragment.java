/*
 * Renders a single layout resource chosen by the caller. newInstance stores the layout id in the
 * fragment's argument bundle, onCreate copies it into layoutResId, and onCreateView inflates it.
 * Because the id travels in the arguments rather than through a constructor, it is still there
 * when the framework recreates the fragment.
 */
package com.dravatix.lovebird.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class LayoutResourceFragment extends Fragment {
    private static final String BUNDLE_KEY_LAYOUT_RESOURCE_ID = "BUNDLE_KEY_LAYOUT_RESOURCE_ID";
    private int layoutResId;

    public static LayoutResourceFragment newInstance(Context context, int layoutResId) {
        final LayoutResourceFragment f = (LayoutResourceFragment) Fragment.instantiate(context, LayoutResourceFragment.class.getName());

        Bundle args = new Bundle();
        args.putInt(BUNDLE_KEY_LAYOUT_RESOURCE_ID, layoutResId);
        f.setArguments(args);
        return f;
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // getInt returns 0 for a missing key, and 0 is not a layout id, so the fragment relies
            // on being built through newInstance.
            layoutResId = args.getInt(BUNDLE_KEY_LAYOUT_RESOURCE_ID);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(layoutResId, container, false);
        return v;
    }
}
