/*
 * Forwards the clock fragment's start click to a DefaultOnFragmentClockStartClickHandler, adding
 * the Context and user profile captured at construction. onDestroy drops the handler, and any
 * click after that does nothing.
 */
package com.tellalio.android.argus.main_menu;

import android.content.Context;

import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.sleeptime.DefaultOnFragmentClockStartClickHandler;
import com.tellalio.android.sleeptime.FragmentClock;

public class MainActivityOnFragmentClockStartClickListener implements FragmentClock.OnFragmentClockStartClickListener
{
	private DefaultOnFragmentClockStartClickHandler mDefaultOnFragmentClockStartClickHandler;
	private UserProfile mUserProfile;
	private Context context;

	public MainActivityOnFragmentClockStartClickListener(Context context, UserProfile userProfile)
	{
		mUserProfile = userProfile;
		this.context = context;
		mDefaultOnFragmentClockStartClickHandler = new DefaultOnFragmentClockStartClickHandler();
		
	}

	@Override
	public void onFragmentClockStartClick(FragmentClock clock, long wakeUpTime)
	{
		// Null only after onDestroy, so a late click on a torn-down screen is ignored rather than
		// handled.
		if (mDefaultOnFragmentClockStartClickHandler != null)
		{
			mDefaultOnFragmentClockStartClickHandler.onFragmentClockStartClick(context, clock, wakeUpTime, mUserProfile);
		}
	}
	
	public void onDestroy()
	{
		mDefaultOnFragmentClockStartClickHandler = null;
	}

}
