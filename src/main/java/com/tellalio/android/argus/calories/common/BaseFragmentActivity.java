/*
 * Gives activities one fragment container, managed as a stack through push and pop, and remembers
 * the last BaseFragment pushed so callers can ask for the active one. Every back-stack entry push
 * adds carries the same tag, which lets the one-argument push clear them all before it shows a new
 * root.
 */
package com.tellalio.android.argus.calories.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.tellalio.android.argus.R;

import java.util.List;

public class BaseFragmentActivity extends AppCompatActivity {


    private static final String TAG = BaseFragmentActivity.class.getSimpleName();

    private BaseFragment currentFragment;

    /*
    MARK: Lifecycle
    */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*
    MARK: Stack
    */


    public void push(Fragment newFragment, boolean addToBackStack) {
        // Does nothing once the activity is finishing. commitAllowingStateLoss lets the replace go
        // through even after state is saved, but the change can then be lost if the activity is
        // recreated.
        if (!isFinishing()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.activity_with_fragment_container, newFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            if (addToBackStack) {
                ft.addToBackStack(TAG);
            }
            ft.commitAllowingStateLoss();

            // The fragment is recorded as active right away, even though the commit has not yet
            // executed.
            if (newFragment instanceof BaseFragment) {
                this.setActiveFragment((BaseFragment) newFragment);
            }

        }
    }

    public void push(Fragment newFragment) {
        FragmentManager fm = getSupportFragmentManager();
        // The inclusive pop by tag removes every entry pushed through this class. The replace that
        // follows does not add to the back stack.
        fm.popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        this.push(newFragment, false);
    }

    public void pop() {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack();
    }

    public BaseFragment getActiveFragment() {
        // Falls back to scanning the fragment manager when nothing was recorded, or when the
        // recorded fragment is detached or being removed. In that case the result may be null.
        if (currentFragment != null && !currentFragment.isDetached() && !currentFragment.isRemoving()) {
            return currentFragment;
        } else {
            return getVisibleFragment();
        }
    }

    public synchronized void setActiveFragment(BaseFragment fragment) {
        currentFragment = fragment;
    }


    /**
     * Returns the first visible BaseFragment in the manager's list, or null when the list is null
     * or no fragment qualifies.
     */
    private BaseFragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> allFragments = fragmentManager.getFragments();
        if (allFragments == null) {
            return null;
        }

        for (Fragment fragment : allFragments) {
            if (fragment instanceof BaseFragment && fragment.isVisible()) {
                return (BaseFragment) fragment;
            }
        }
        return null;
    }

}
