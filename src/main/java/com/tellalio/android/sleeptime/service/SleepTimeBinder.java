package com.tellalio.android.sleeptime.service;

import android.os.Handler;
import android.os.Looper;

/**
 * The sleep time service's state, shared by the service, its handler and the bound night
 * screen. A night goes IDLE, LAUNCHING, LAUNCHED, STOPPING and back to IDLE; other steps are
 * refused, but any state may fall back to IDLE. Its listener hears each change on the main
 * thread.
 */
public class SleepTimeBinder extends ISleepTimeService.Stub {

    private volatile SleepTimeService.State mState = SleepTimeService.State.IDLE;
    private volatile SleepTimeParameters mParameters;
    private volatile boolean mRinging;
    private volatile Runnable mOnChangeListener;

    @Override
    public SleepTimeService.State getStateEnum() {
        return mState;
    }

    /**
     * Moves to the state, unless the step makes no sense; answers whether it moved.
     */
    public synchronized boolean setState(SleepTimeService.State state) {
        boolean allowed;
        switch (state) {
            case LAUNCHING:
                allowed = mState == SleepTimeService.State.IDLE;
                break;
            case LAUNCHED:
                allowed = mState == SleepTimeService.State.LAUNCHING;
                break;
            case STOPPING:
                allowed = mState == SleepTimeService.State.LAUNCHING || mState == SleepTimeService.State.LAUNCHED;
                break;
            default:
                allowed = true;
        }
        if (allowed) {
            mState = state;
            changed();
        }
        return allowed;
    }

    @Override
    public SleepTimeParameters getParameters() {
        return mParameters;
    }

    void setParameters(SleepTimeParameters parameters) {
        mParameters = parameters;
        changed();
    }

    @Override
    public boolean isRinging() {
        return mRinging;
    }

    void setRinging(boolean ringing) {
        mRinging = ringing;
        changed();
    }

    @Override
    public void setOnChangeListener(Runnable listener) {
        mOnChangeListener = listener;
    }

    private void changed() {
        Runnable listener = mOnChangeListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener);
        }
    }
}
