/*
 * Frames arrive in onPreviewFrame once openCamera has opened the camera with the torch on and
 * registered this fragment as its preview callback, while surfaceCreated starts the preview
 * whenever both camera and surface exist, whichever comes second. Each frame's mean red is
 * appended to mSamples with its time since mStart, and at the end of the window countBeats turns
 * those samples into a rate and fills hb. onPause releases the camera and onResume reopens it
 * after the camera permission is obtained. restart clears samples, beats, start time and caption
 * whenever the finger leaves or the rate is out of range.
 */
package com.tellalio.android.instantheartrate;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.permissions.IfNotGrantedThen;
import com.tellalio.android.argus.permissions.Permission;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.utils.Log;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Measures the pulse from the camera, with the flash lit, through a fingertip on the lens: the
 * red brightness of each frame rises with each beat. Over the measuring window the beats are
 * counted where the brightness crosses its mean upwards; a frame that is not red enough means the
 * finger is off, and the measurement starts again. The result goes to the host activity, an
 * OnHeartMeasurementCompleteListener.
 */
public class InstantHeartRateFragment extends Fragment implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private static final String LOG_TAG = "InstantHeartRateFragment";
    private static final String ARG_SETUP = "setup";
    /**
     * Measuring span in ms; the caption counts down whole seconds from 10.
     */
    private static final long WINDOW = 10000L;
    /**
     * Threshold on averageRed's 0 to 255 scale; a frame whose mean red is below it is taken as no
     * finger on the lens.
     */
    private static final int FINGER_RED = 150;

    /**
     * The times of the beats found, in ms from the measurement's start.
     */
    public final ArrayList<Long> hb = new ArrayList<>();
    /**
     * Each entry is {ms since mStart, mean red}, in arrival order, which countBeats relies on.
     */
    private final ArrayList<float[]> mSamples = new ArrayList<>();
    private Camera mCamera;
    private SurfaceHolder mHolder;
    private TextView mCaption;
    /**
     * 0 means no measurement is running; otherwise the uptime of the first red-enough frame.
     */
    private long mStart;
    /**
     * Set once a result is delivered; from then on every frame is ignored.
     */
    private boolean mDone;

    /**
     * The setup flag is stored as an argument and read by restart to choose the caption.
     */
    public static InstantHeartRateFragment newInstance(boolean setup) {
        InstantHeartRateFragment fragment = new InstantHeartRateFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARG_SETUP, setup);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_instant_heart_rate, container, false);
        mCaption = view.findViewById(R.id.heart_rate_caption);
        mHolder = ((SurfaceView) view.findViewById(R.id.heart_rate_preview)).getHolder();
        mHolder.addCallback(this);
        // restart sets the caption text, so it must run after mCaption is found.
        restart();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // openCamera runs only if the permission is granted; otherwise the camera stays null and
        // no frame arrives.
        PermissionsHandler.withContextOf(this).tryToObtain(Permission.CAMERA, this::openCamera, IfNotGrantedThen.DO_NOTHING);
    }

    @Override
    public void onPause() {
        // The callback is cleared before stopping and releasing so no frame reaches a released
        // camera; nulling mCamera lets openCamera reopen it on the next resume.
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    private void openCamera() {
        // Skips a second open, and a permission result that lands after the fragment has left the
        // resumed state.
        if (mCamera != null || !isResumed()) {
            return;
        }
        try {
            mCamera = Camera.open();
            Camera.Parameters parameters = mCamera.getParameters();
            // The torch lights the fingertip so the frames show its red.
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(parameters);
            mCamera.setPreviewCallback(this);
            // If the surface already existed before the camera opened, its creation callback has
            // passed, so the preview is started here instead.
            if (mHolder.getSurface() != null && mHolder.getSurface().isValid()) {
                surfaceCreated(mHolder);
            }
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "No camera", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface may come before the camera; openCamera then starts the preview itself.
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (IOException e) {
                Log.e(LOG_TAG, "No preview", e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Puts the fragment back to waiting for a finger: the next red-enough frame starts a new
     * window.
     */
    private void restart() {
        mSamples.clear();
        hb.clear();
        mStart = 0;
        mCaption.setText(getArguments().getBoolean(ARG_SETUP) ? R.string.heart_rate_setup_caption : R.string.heart_rate_caption);
    }

    @Override
    public void onPreviewFrame(byte[] frame, Camera camera) {
        if (mDone) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        float red = averageRed(frame, size.width, size.height);
        long now = SystemClock.uptimeMillis();
        // Without a finger, a running measurement is discarded; before one has started, the frame
        // is just skipped.
        if (red < FINGER_RED) {
            if (mStart != 0) {
                restart();
            }
            return;
        }
        if (mStart == 0) {
            mStart = now;
        }
        mSamples.add(new float[]{now - mStart, red});
        // Seconds left, e.g. 3400 ms elapsed gives (10000 - 3400) / 1000 = 6.
        mCaption.setText(getString(R.string.heart_rate_measuring, (int) ((WINDOW - (now - mStart)) / 1000)));
        if (now - mStart >= WINDOW) {
            int bpm = countBeats();
            // countBeats returns 0 for fewer than two beats, so that case also restarts.
            if (bpm < 40 || bpm > 200) {
                restart();
            } else if (getActivity() instanceof OnHeartMeasurementCompleteListener) {
                mCaption.setText(getString(R.string.heart_rate_result, bpm));
                // mDone is set before the listener is called so frames arriving meanwhile are
                // ignored.
                mDone = true;
                ((OnHeartMeasurementCompleteListener) getActivity()).onMeasurementComplete(this, bpm);
            }
        }
    }

    /**
     * The beats per minute between the first and the last beat: a rise past half the standard
     * deviation above the mean after a fall as far below it, so that noise near the mean counts
     * no beat.
     */
    private int countBeats() {
        // Each value is divided by the count before adding, so the sum is the mean.
        float mean = 0;
        for (float[] sample : mSamples) {
            mean += sample[1] / mSamples.size();
        }
        float variance = 0;
        for (float[] sample : mSamples) {
            variance += (sample[1] - mean) * (sample[1] - mean) / mSamples.size();
        }
        // E.g. mean 180 and standard deviation 4 give margin 2: a frame below 178 arms a beat, and
        // the next frame at or above 182 records it.
        float margin = (float) Math.sqrt(variance) / 2;
        // Starts unarmed, so a first rise with no fall before it counts no beat.
        boolean fallen = false;
        for (float[] sample : mSamples) {
            if (sample[1] < mean - margin) {
                fallen = true;
            } else if (fallen && sample[1] >= mean + margin) {
                hb.add((long) sample[0]);
                fallen = false;
            }
        }
        // E.g. 11 beats, the first at 600 ms and the last at 9600 ms: 60000 * 10 / 9000 = 66.7,
        // rounded to 67.
        return hb.size() < 2 ? 0 : Math.round(60000f * (hb.size() - 1) / (hb.get(hb.size() - 1) - hb.get(0)));
    }

    /**
     * The mean red of an NV21 frame, 0 to 255.
     */
    private static float averageRed(byte[] frame, int width, int height) {
        long sum = 0;
        // NV21 holds width * height luma bytes, then interleaved V and U bytes at half resolution
        // both ways.
        int pixels = width * height;
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                // Luma offset by 16 and floored at 0, as the colour conversion expects.
                int y = Math.max(0, (frame[row * width + column] & 0xff) - 16);
                // One chroma row per two luma rows; clearing the low bit of the column picks the
                // pair's V byte, which comes first in NV21.
                int v = (frame[pixels + (row / 2) * width + (column & ~1)] & 0xff) - 128;
                // E.g. Y byte 120 and V byte 170: 1.164 * 104 + 1.596 * 42 = 188, clamped to 0 to
                // 255.
                sum += Math.max(0, Math.min(255, (int) (1.164f * y + 1.596f * v)));
            }
        }
        return (float) sum / pixels;
    }
}
