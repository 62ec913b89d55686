package com.tellalio.android.argus.calories.common;

import android.support.v4.app.Fragment;

/**
 * A fragment of a BaseFragmentActivity's stack.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The activity whose stack this fragment is on.
     */
    public BaseFragmentActivity getParent() {
        return (BaseFragmentActivity) getActivity();
    }
}
