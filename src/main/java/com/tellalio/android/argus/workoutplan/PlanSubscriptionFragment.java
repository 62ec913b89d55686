/*
 * Shows a subscribed workout plan: a sortable list of the plan's workouts under a header for the
 * next scheduled workout. Creating the view builds the header and asks ProgramEngine for the
 * workouts, which come back through setWorkoutList and are shown by refreshAdapter. Each onResume
 * first puts the header in its rest layout, then checkState loads the schedule and state; when a
 * state is saved it switches the header to the workout view and starts updateWorkoutImage and
 * getWorkoutDetail. Those fill the name, background, thumbnails and duration line, and
 * updateWorkoutSettings picks a rest, today or make-up display from the next workout timestamp.
 * Tapping the header or play runs checkState and downloadNextWorkout before pushing
 * WorkoutDetailFragment, and a missing active schedule switches to free-play mode and pops this
 * fragment.
 */
package com.tellalio.android.argus.workoutplan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.ActiveScheduleData;
import com.tellalio.android.argus.api.model.WorkoutExercises;
import com.tellalio.android.argus.api.model.WorkoutPlanCheckStateModel;
import com.tellalio.android.argus.api.model.WorkoutPlanDownloadNextWorkoutDetailModel;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanProgramWorkoutRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanWorkoutDetailRequest;
import com.tellalio.android.argus.calories.common.BaseFragment;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.utils.picasso.BitmapBorderTransformation;
import com.tellalio.android.argus.utils.picasso.PicassoHttps;
import com.tellalio.android.argus.utils.reachability.InternetReachabilityManager;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.ImageViewTarget;
import com.tellalio.android.argus.workoutplan.common.LazyImageLoadAdapter;
import com.tellalio.android.argus.workoutplan.data.Database;
import com.tellalio.android.argus.workoutplan.data.fitness.DataFitnessWorkoutLog;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;
import com.tellalio.android.argus.workoutplan.globals.IDataProgramWorkoutsHandler;
import com.tellalio.android.argus.workoutplan.globals.ProgramEngine;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlanCache;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansManager;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansPreferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Implements IDataProgramWorkoutsHandler so ProgramEngine can return the workout list and a
 * workout's details here, and can use this fragment's context and progress dialog.
 */
public class PlanSubscriptionFragment extends BaseFragment implements IDataProgramWorkoutsHandler {

    private static final String TAG = PlanSubscriptionFragment.class.getSimpleName();
    private Button mBtnPlay;
	private RadioButton mDurationRB, mCaloriesRB, mNameRB;
	private RadioGroup mRadioGroup;
    /**
     * view is kept across onCreateView calls so the same tree can be reused; mHeader is the list
     * header that holds the today-workout widgets and the sort buttons.
     */
    private View view, mHeader;
	private ListView mSubscribedlist;
	// Empty until the workouts arrive, so a sort tapped before them has a list to sort.
	private ArrayList<DataProgramWorkout> mDataProgramWorkouts = new ArrayList<>();
	private TintDrawableHelper mTintDrawableHelper;
	private LazyImageLoadAdapter  mLazyImageLoadAdapter;
	private ProgressDialog mProgressDialog;
    private ImageView mImgTodayCheck,mIvWorkout,mViewVideo1,mViewVideo2,mViewVideo3;
    private TextView mLblTodayWorkout,mLblTodayWorkoutCalorie,mLblTodayWorkouttext, mLblTodayWorkoutName;
    private RelativeLayout mRelaxLayout,mHeaderLayout;
    private ProgressBar mProgressBar;
    /**
     * True from DownloadHeaderImages.onPreExecute until its onPostExecute; playPressed ignores
     * taps while it is set.
     */
    private boolean mLoading;
    /**
     * File name of the cached header background under WorkoutPlanCache.getProgramPath();
     * DownloadHeaderImages writes it and updateWorkoutImage reads it on the next load.
     */
    private static final String WORKOUT_BACKGROUND = "workout_background.jpg";
	/**
	 * The image targets are held in fields because Picasso keeps only a weak reference to a
	 * Target, which could otherwise be collected before its bitmap arrives.
	 */
	private ImageViewTarget mImageViewTarget;
	private ImageViewTarget mImageViewTarget1;
	private ImageViewTarget mImageViewTarget2;
	private ImageViewTarget mImageViewTarget3;
    /**
     * Mode string passed to every LazyImageLoadAdapter that refreshAdapter builds.
     */
    private static final String SUB = "sub";

    /**
     * Only written and read through setValue and getValue; nothing else in this class reads it.
     */
    private String mTitle;
    public void setValue(String dic)
    {
        mTitle = dic;
    }
    public String getValue() {
        return mTitle;
    }

    public PlanSubscriptionFragment() {
        super();
        // This fragment has options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the header to the rest layout first; only the saved-state path in checkState's
        // callback shows the workout view again, so with no state the header stays in rest mode.
        updateUI(false);
        checkState();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
        // Reuses the existing tree: if it is still attached to an old parent it is detached and
        // returned without rebuilding. A cached view with no parent falls through and a new one is
        // inflated.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
                return view;
            }
        }
		
		// Inflated with no root, so the container passed in is not used here; the caller attaches
		// the returned view.
		view = inflater.inflate(R.layout.fragment_free_plan_overview, null);



        // The settings row opens ProgramSettingsFragment on the parent's fragment stack.
        RelativeLayout fragSettings = (RelativeLayout) view.findViewById(R.id.fragment_wp_settings);
        fragSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgramSettingsFragment frag = new ProgramSettingsFragment();
                getParent().push(frag, true);
            }
        });
        initBackArrow();
		
		mSubscribedlist = (ListView) view.findViewById(R.id.list);
		// The header is inflated separately and added to the list further down, so it scrolls with
		// the rows; every header widget below is looked up in mHeader, not in view.
		mHeader = getActivity().getLayoutInflater().inflate(R.layout.header_subsplan_overview, null);
        mLblTodayWorkout = (TextView) mHeader.findViewById(R.id.lblTodayWorkout);
        mLblTodayWorkouttext = (TextView) mHeader.findViewById(R.id.lblTodayWorkouttext);
        mImgTodayCheck = (ImageView) mHeader.findViewById(R.id.imgTodayCheck);
        mBtnPlay = (Button) mHeader.findViewById(R.id.btnPlay);
        mHeaderLayout = (RelativeLayout) mHeader.findViewById(R.id.headerLayout);
        mRelaxLayout = (RelativeLayout) mHeader.findViewById(R.id.relaxLayout);
        mLblTodayWorkoutName = (TextView) mHeader.findViewById(R.id.lblTodayWorkoutName);
        mLblTodayWorkoutCalorie = (TextView) mHeader.findViewById(R.id.lblTodayWorkoutCalorie);
		mIvWorkout = (ImageView) mHeader.findViewById(R.id.ivWorkout);
        mViewVideo1 = (ImageView) mHeader.findViewById(R.id.viewVideo1);
        mViewVideo2 = (ImageView) mHeader.findViewById(R.id.viewVideo2);
        mViewVideo3 = (ImageView) mHeader.findViewById(R.id.viewVideo3);
        mProgressBar = (ProgressBar) mHeader.findViewById(R.id.pb);

        // The whole header and the play button both start the same playPressed chain.
        mHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPressed();
            }
        });

        mBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPressed();
            }
        });

		mRadioGroup = (RadioGroup) mHeader.findViewById(R.id.radioGroup1);
		mDurationRB = (RadioButton) mHeader.findViewById(R.id.radioGroupButton0);
		mCaloriesRB = (RadioButton) mHeader.findViewById(R.id.radioGroupButton1);
		mNameRB = (RadioButton) mHeader.findViewById(R.id.radioGroupButton3);
		 
		 // Customized Radio button progarmically.
		mTintDrawableHelper = new TintDrawableHelper(getActivity());
		
		// Each button gets its own drawable instance, because one Drawable object keeps a single
		// set of bounds and state.
		Drawable drawable = mTintDrawableHelper.getControlDrawable(null, null, 
				ContextCompat.getColor(getParent(), R.color.radio_color), R.drawable.abc_btn_radio_material);
		Drawable drawable1 = mTintDrawableHelper.getControlDrawable(null, null, 
				ContextCompat.getColor(getParent(), R.color.radio_color), R.drawable.abc_btn_radio_material);
		Drawable drawable2 = mTintDrawableHelper.getControlDrawable(null, null, 
				ContextCompat.getColor(getParent(), R.color.radio_color), R.drawable.abc_btn_radio_material);

		// Removing the default button drawable leaves only the tinted left compound drawable as
		// the radio indicator.
		mDurationRB.setButtonDrawable(null);
		mCaloriesRB.setButtonDrawable(null);
		mNameRB.setButtonDrawable(null);

        mDurationRB.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		mCaloriesRB.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);
		mNameRB.setCompoundDrawablesWithIntrinsicBounds(drawable2, null, null, null);

		// Sorts mDataProgramWorkouts in place, ascending, by whichever button is now checked, then
		// builds a new adapter over the reordered list. If no button is checked, the list is left
		// as it is.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group,int  checkedId){
                if (mDurationRB.isChecked())
                {
						Collections.sort(mDataProgramWorkouts,
								new Comparator<DataProgramWorkout>() {
									@Override
									public int compare(DataProgramWorkout lhs,
											DataProgramWorkout rhs) {
										return   lhs.workoutDuration.compareTo(rhs.workoutDuration);
									}
								});
						// Logging only; the loop does not change the list.
						for (DataProgramWorkout work : mDataProgramWorkouts)
						{
							Log.i(TAG,""  + work.workoutDuration);  
						}
					 refreshAdapter();
                }
                else if (mCaloriesRB.isChecked())
                {
			            Collections.sort(mDataProgramWorkouts,
								new Comparator<DataProgramWorkout>() {
									@Override
									public int compare(DataProgramWorkout lhs,
											DataProgramWorkout rhs) {
										// Both sides are compared as Integer values, so the order
										// is numeric: 90 comes before 120.
										return   Integer.valueOf(lhs.calories).compareTo(Integer.valueOf(rhs.calories));
									}
								});
						for (DataProgramWorkout work : mDataProgramWorkouts)
						{
							Log.i(TAG,""  + work.calories);  
						}
			            
			            refreshAdapter();

                }
                else if (mNameRB.isChecked())
                {
					Collections.sort(mDataProgramWorkouts,
								new Comparator<DataProgramWorkout>() {
									@Override
									public int compare(DataProgramWorkout lhs,
											DataProgramWorkout rhs) {
										// String.compareTo is case-sensitive, so every name
										// starting with an uppercase letter sorts before any name
										// starting with a lowercase one.
										return   lhs.workoutName.compareTo(rhs.workoutName);
									}
								});
                    
					for (DataProgramWorkout work : mDataProgramWorkouts)
					{
						Log.i(TAG,""  + work.workoutName);  
					}

					refreshAdapter();

                }
            }
        });

		// The header is added before any adapter is set, which ListView required before API 19.
		// Passing false as isSelectable keeps the list from treating it as a selectable row, and
		// its own click listener handles taps.
		mSubscribedlist.addHeaderView(mHeader,null,false);

        // Results arrive asynchronously through setWorkoutList; until then the list shows only the
        // header.
        ProgramEngine.getInstance().fetchDataProgramWorkouts(this);

        return view;
	}

    /**
     * The toolbar arrow finishes the whole activity instead of popping this fragment.
     */
    private void initBackArrow() {
        CenteredCustomFontView arrow = (CenteredCustomFontView) view.findViewById(R.id.toolbar_back_arrow);
        arrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }



    @Override
    public void onDestroy() {
        // Detaching the adapter lets the list drop its reference to the adapter and the workout
        // data it wraps.
        if (mSubscribedlist != null) {
            mSubscribedlist.setAdapter(null);
        }
        super.onDestroy();
    }


    /**
     * Creates and shows a dialog only when none exists. A dialog that getDialog created but never
     * showed counts as existing, so this call then shows nothing.
     */
    private void showDialog() {
        if (mProgressDialog == null) {
        	mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.show();
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * Does nothing while the header background is downloading. When offline it shows an alert and
     * starts no requests.
     */
    void playPressed() {
        if (!mLoading) {
            if (!InternetReachabilityManager.isOnline()) {
                DialogUtils.showAlertDialog(getString(R.string.connection_required), getString(R.string.internet_connection), getActivity());
            } else {
                // Header and button stay disabled through the checkState and downloadNextWorkout
                // chain to block repeat taps. Both are enabled again when either call reports
                // failure, or when the download succeeds.
                mHeader.setEnabled(false);
                mBtnPlay.setEnabled(false);
                showDialog();
                // checkState must succeed before downloadNextWorkout runs, and the detail screen
                // opens only after the download succeeds.
                ProgramEngine.getInstance().checkState(new ProgramEngine.SubscriptionListener() {
                    @Override
                    public void success(boolean success) {
                        ProgramEngine.getInstance().downloadNextWorkout(new ProgramEngine.SubscriptionListener() {
                            @Override
                            public void success(boolean success) {
                                // Callbacks can arrive after the fragment is detached, so views
                                // and the parent are touched only while it is still attached to a
                                // running activity.
                                if (ContextUtils.isAttachedToNotFinishing(PlanSubscriptionFragment.this)) {
                                    clearDialog();
                                    // Connectivity is checked again after the download. When it
                                    // has been lost, failedConnection handles it and no detail
                                    // screen is pushed.
                                    if (InternetReachabilityManager.isOnline()) {
                                        WorkoutDetailFragment frag = new WorkoutDetailFragment();
                                        DataProgramWorkout dic = WorkoutPlansManager.getInstance().getCurrentWorkout();
                                        frag.setWorkoutJsonObject(dic);
                                        getParent().push(frag, true);
                                        mHeader.setEnabled(true);
                                        mBtnPlay.setEnabled(true);
                                    } else {
                                        WorkoutPlansManager.getInstance().failedConnection(getActivity());
                                        mHeader.setEnabled(true);
                                        mBtnPlay.setEnabled(true);
                                    }
                                }
                            }

                            @Override
                            public void failure(Exception error) {
                                // Exceptions raised while restoring the UI are logged and not
                                // passed back into ProgramEngine.
                                try {
                                    if (ContextUtils.isAttachedToNotFinishing(PlanSubscriptionFragment.this)) {
                                        Log.w(TAG, "Exception while checkState: ", error);
                                        clearDialog();
                                        mHeader.setEnabled(true);
                                        mBtnPlay.setEnabled(true);
                                    }
                                } catch (Exception e) {
                                    Log.w(TAG, "Exception inside failure: " + e);
                                }
                            }
                        }, getActivity());
                    }

                    @Override
                    public void failure(Exception error) {
                        // The failure is logged even when the fragment has gone; the UI is
                        // restored only while it is attached.
                        Log.e(TAG, "Exception while checkState: ", error);
                        if (ContextUtils.isAttachedToNotFinishing(PlanSubscriptionFragment.this)) {
                            clearDialog();
                            mHeader.setEnabled(true);
                            mBtnPlay.setEnabled(true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns the parent activity, which ProgramEngine receives through the handler interface.
     */
    @Override
    public Context getContext() {
        return getParent();
    }

    @Override
    public ProgressDialog getDialog() {
        if(mProgressDialog == null && getParent() != null) {
            mProgressDialog = new ProgressDialog(getParent());
        }
        return mProgressDialog;
    }

    @Override
    public void setWorkoutList(ArrayList<DataProgramWorkout> workouts)
    {
       // A non-null list is kept as given and not copied, so later sorts reorder the caller's
       // list. A null list empties the current one.
       if(workouts!= null)
       {
           mDataProgramWorkouts = workouts;
       }
       else
       {
           if (mDataProgramWorkouts!= null)
               mDataProgramWorkouts.clear();
           else
               mDataProgramWorkouts = new ArrayList<DataProgramWorkout>();

       }
        refreshAdapter();
    }

    @Override
    public void clearDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    /**
     * Builds a new adapter on each call instead of notifying the old one. When the fragment has no
     * activity the data is still updated but the list is not.
     */
    void refreshAdapter()
    {
        if (getActivity() != null) {
            mLazyImageLoadAdapter = new LazyImageLoadAdapter(getActivity(), mDataProgramWorkouts, SUB);
            mLazyImageLoadAdapter.setAdpaterListerner(new LazyImageLoadAdapter.AdpaterListerner() {
                @Override
                public void onItemClick(int position, DataProgramWorkout program) {
                    // The detail fetch answers through onFetchDataProgramWorkoutDetails.
                    ProgramEngine.getInstance().fetchDataProgramWorkoutDetail(PlanSubscriptionFragment.this,program);
                }
            });

            if (mSubscribedlist != null)
                mSubscribedlist.setAdapter(mLazyImageLoadAdapter);
        }

    }

    /**
     * When offline the tap does nothing and no message is shown.
     */
    @Override
    public void onFetchDataProgramWorkoutDetails(DataProgramWorkout result) {
        if (InternetReachabilityManager.isOnline()) {
            WorkoutDetailFragment frag = new WorkoutDetailFragment();
            frag.setWorkoutJsonObject(result);
            getParent().push(frag, true);
        }
    }

    /**
     * Shows the cached background at once if it exists. It then fetches the current workout named
     * in the saved state, stores it in the settings, updates the header labels through
     * updateWorkoutSettings, and downloads a fresh background.
     */
    void updateWorkoutImage() {

        String path = WorkoutPlanCache.getProgramPath() + WORKOUT_BACKGROUND;
        File file = new File(path);
        if(file.exists()) {
            mImageViewTarget3 = new ImageViewTarget(mIvWorkout) {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // as for the download: a rest-day background is not replaced
                    if (mBtnPlay.isShown()) {
                        super.onBitmapLoaded(bitmap, from);
                    }
                }
            };
            PicassoHttps.getInstance().load(file).into(mImageViewTarget3);
        }
        // The spinner is hidden by the request's success or failure callback, or by the catch
        // block below.
        mProgressBar.setVisibility(View.VISIBLE);
        try {
            final TPUserSettings settings = WorkoutPlansPreferences.getInstance().getTPUserSettings();
            Log.v(TAG,"setting data : " + settings.toString());
            // A state whose toString is empty is treated like having no state, and no request is
            // made.
            if(settings.getState() != null && settings.getState().toString().length() > 0) {
                final WorkoutPlanCheckStateModel dic = settings.getState();
                if(dic.getWorkout() != null && dic.getWorkout().length() > 0) {
                    API.getInstance().asyncCallRequest(new WorkoutPlanProgramWorkoutRequest(dic.getWorkout().toString()), new API.OnAPIAsyncResponse<DataProgramWorkout>() {
                        public static final String PROGRAM_BACKGROUNDS = "program-backgrounds";

                        @Override
                        public void onAPIRequestSuccess(APIRequest<DataProgramWorkout> request, DataProgramWorkout response) {
                            Log.v(TAG, "onAPIRequestSuccess - WorkoutPlanProgramWorkoutRequest " + response.toString());
                            try {
                                if(ContextUtils.isAttachedToNotFinishing(PlanSubscriptionFragment.this)) {
                                    mProgressBar.setVisibility(View.GONE);
                                    // The fetched workout is stored as the current workout; the
                                    // settings are saved back only while the fragment still has a
                                    // parent.
                                    settings.setCurrentWorkout(response);
                                    if (getParent() != null) {
                                        WorkoutPlansPreferences.getInstance().setTPUserSettings(settings);
                                    }
                                    // Called before the name label is set, and can switch the
                                    // header to the rest layout when the next workout is on a
                                    // later day.
                                    updateWorkoutSettings(dic, response.uuid);

                                    // Adds a line break after each hyphen, so "Full-Body" shows as
                                    // "Full-" above "Body".
                                    mLblTodayWorkoutName.setText(response.workoutName.replace("-", "-\n"));
                                    // The URL is built from response.workout plus ".jpg" under
                                    // PROGRAM_BACKGROUNDS at the images' address.
                                    String imageUrl = BuildConfig.WORKOUT_IMAGES_ADDRESS + PROGRAM_BACKGROUNDS + File.separator + response.workout + ".jpg";
                                    // Runs on the API's HTTP executor; the arguments are the image
                                    // URL and the cache file name used in doInBackground.
                                    new DownloadHeaderImages().executeOnExecutor(API.getInstance().mHTTPAsyncTasksExecutor,imageUrl,WORKOUT_BACKGROUND);
                                }
                            } catch (Exception e) {
                                Log.w(TAG, "JSONException while WorkoutPlanProgramWorkoutRequest ", e);
                            }
                        }

                        @Override
                        public void onAPIRequestFailure(APIRequest<DataProgramWorkout> request, APIException exception) {
                            Log.w(TAG, "onAPIRequestFailure - WorkoutPlanProgramWorkoutRequest ", exception);
                            if(ContextUtils.isAttachedToNotFinishing(PlanSubscriptionFragment.this)) {
                                mProgressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }

        }
        catch(Exception e) {
            Log.w(TAG, "JSONException while updateWorkoutImage ", e);
            if(ContextUtils.isAttachedToNotFinishing(this)) {
                mProgressBar.setVisibility(View.GONE);
            }
        }   
    }


    /**
     * Downloads one image off the main thread, caches it under the program path, and shows it only
     * while the play button is visible.
     */
    private class DownloadHeaderImages extends AsyncTask<String, Void, Bitmap> {



        public DownloadHeaderImages() {
        }

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute Called");
            mProgressBar.setVisibility(View.VISIBLE);
            // Set before the download begins so that playPressed ignores taps until onPostExecute
            // clears it.
            mLoading = true;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            Log.i(TAG, "onPostExecute Called");
            mProgressBar.setVisibility(View.GONE);
            mLoading = false;
            // A failed download returns null, and that null is also set on mIvWorkout when the
            // play button is shown.
            if (mBtnPlay.isShown()) {
                mIvWorkout.setImageBitmap(result);
            }
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                // Picasso's get() loads synchronously, which is why it runs here in
                // doInBackground.
                bitmap = PicassoHttps.getInstance().load(params[0]).get();

                if(bitmap != null) {
                    // params[1] is the file name, joined to the same program path that
                    // updateWorkoutImage checks.
                    String path = WorkoutPlanCache.getProgramPath() + params[1];
                    WorkoutPlanCache.saveToCache(bitmap, path);
                }
            } catch (IOException e) {
                Log.w(TAG, "Exception while load image: ", e);
            }
            return bitmap;
        }
    }

    /**
     * Requests "<workout>/details" for the workout in the saved state, then fills the three
     * exercise thumbnails and the duration and calorie line.
     */
    void getWorkoutDetail() {
        try {
            TPUserSettings settings = WorkoutPlansPreferences.getInstance().getTPUserSettings();
            if(settings.getState() != null && settings.getState().toString().length() > 0) {
                WorkoutPlanCheckStateModel dic = settings.getState();
                if(dic.getWorkout() != null && dic.getWorkout().length() > 0) {
                    API.getInstance().asyncCallRequest(new WorkoutPlanWorkoutDetailRequest(String.format("%s/details", dic.getWorkout())), new API.OnAPIAsyncResponse<WorkoutPlanDownloadNextWorkoutDetailModel>() {
                        public static final String ASSEST_FILE_PATH_SQUAT = "file:///android_asset/video_frames/girl-Bodyweight Squat (Cossack_Left) - Loop_0.jpg";
                        public static final String ASSEST_FILE_PATH_HIGH_KNEE = "file:///android_asset/video_frames/girl-Bodyweight High Knees - Loop_0.jpg";
                        public static final String ASSEST_FILE_PATH_PUSHUPS = "file:///android_asset/video_frames/boy-Bodyweight Pushup (Floor_Regular Grip_Crossed Leg_Left) - Loop_0.jpg";

                        @Override
                        public void onAPIRequestSuccess(APIRequest<WorkoutPlanDownloadNextWorkoutDetailModel> request, WorkoutPlanDownloadNextWorkoutDetailModel response) {
                            try {
                                if (ContextUtils.isAttachedToNotFinishing(PlanSubscriptionFragment.this)) {
                                    if (response.getWorkoutExercises() != null) {
                                        List<WorkoutExercises> arr = response.getWorkoutExercises();
                                        // j walks every exercise while i counts only those with
                                        // video JSON. The first three such exercises fill the
                                        // three thumbnails in order, each with a fixed bundled
                                        // asset image rather than one taken from the exercise, and
                                        // later ones are skipped.
                                        for (int j = 0, i = 0; j < arr.size(); j++) {
                                            WorkoutExercises dic = arr.get(j);
                                            if (dic.getExerciseVideoJson() != null) {
                                                if (i == 0) {
                                                    mImageViewTarget = new ImageViewTarget(mViewVideo1);
                                                    PicassoHttps.getInstance().load(ASSEST_FILE_PATH_HIGH_KNEE).transform(new BitmapBorderTransformation(15, 0)).into(mImageViewTarget);
                                                    i++;
                                                } else if (i == 1) {
                                                    mImageViewTarget1 = new ImageViewTarget(mViewVideo2);
                                                    PicassoHttps.getInstance().load(ASSEST_FILE_PATH_PUSHUPS).transform(new BitmapBorderTransformation(15, 0)).into(mImageViewTarget1);
                                                    i++;
                                                } else if (i == 2) {
                                                    mImageViewTarget2 = new ImageViewTarget(mViewVideo3);
                                                    PicassoHttps.getInstance().load(ASSEST_FILE_PATH_SQUAT).transform(new BitmapBorderTransformation(15, 0)).into(mImageViewTarget2);
                                                    i++;
                                                }
                                            }
                                        }
                                    }

                                    // The line is filled only when the response has a MET value;
                                    // otherwise it keeps the GONE state set in checkState.
                                    if (response.getWorkoutMet() != null) {
                                        double duration = response.getWorkoutDuration();
                                        double calorie = response.getWorkoutCalDefault();

                                        // Splits duration into whole units of 60 and a remainder.
                                        // 75 gives hours 1 and minutes 15, shown as "1 hour 15 mins".
                                        // When either part is zero, as with 60 or 45, the other
                                        // branch prints the raw duration, as "60 mins".
                                        int hours = (int) Math.floor(duration / 60);
                                        int minutes = (int) (duration - hours * 60);
                                        mLblTodayWorkoutCalorie.setVisibility(View.VISIBLE);
                                        if (hours > 0 && minutes > 0) {
                                            // %s prints the double calorie value as is, so
                                            // duration 75 with calorie 250 gives "1 hour 15 mins,
                                            // 250.0 cal".
                                            mLblTodayWorkoutCalorie.setText(String.format("%d hour %d mins, %s cal", hours, minutes, calorie));
                                        } else {
                                            // Both values are rounded to whole numbers here:
                                            // duration 45 with calorie 120.4 gives "45 mins, 120
                                            // cal".
                                            mLblTodayWorkoutCalorie.setText(String.format("%.0f mins, %.0f cal", duration, calorie));
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                Log.w(TAG, "Exception while getWorkoutDetail ", e);
                            }
                        }

                        @Override
                        public void onAPIRequestFailure(APIRequest<WorkoutPlanDownloadNextWorkoutDetailModel> request, APIException exception) {
                            Log.w(TAG, "onAPIRequestFailure - WorkoutPlanWorkoutDetailRequest ", exception);
                            if (ContextUtils.isAttachedToNotFinishing(PlanSubscriptionFragment.this)) {
                                // Only the text is cleared; the label's visibility is left
                                // unchanged.
                                mLblTodayWorkoutCalorie.setText("");
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Exception while getWorkoutDetail", e);
        }
    }

    /**
     * Both branches switch the header to the rest layout and disable header taps; the false branch
     * also hides the workout name label.
     */
    void updateUI(boolean value)
    {
      if(value)
      {
          mBtnPlay.setVisibility(View.GONE);
          mHeaderLayout.setVisibility(View.GONE);
          mRelaxLayout.setVisibility(View.VISIBLE);
          mHeader.setEnabled(false);
          mLblTodayWorkout.setVisibility(View.GONE);
          mImgTodayCheck.setVisibility(View.GONE);
      }
      else
      {
          mBtnPlay.setVisibility(View.GONE);
          mHeaderLayout.setVisibility(View.GONE);
          mRelaxLayout.setVisibility(View.VISIBLE);
          mHeader.setEnabled(false);
          mLblTodayWorkout.setVisibility(View.GONE);
          mImgTodayCheck.setVisibility(View.GONE);
          mLblTodayWorkoutName.setVisibility(View.GONE);
      }
    }
    void checkState() {
        // Taken before the async call; the no-schedule alert below is shown with this application
        // context.
        final Context appContext = getParent().getApplicationContext();

        ProgramEngine.getInstance().getSchedule(new ProgramEngine.ScheduleListener() {
            @Override
            public void success(ActiveScheduleData schedule) {
                try {
                    // A null schedule raises the alert, but the state check below still runs.
                    if (ContextUtils.isAttachedToNotFinishing(PlanSubscriptionFragment.this) && schedule == null) {
                        DialogUtils.showAlertDialog(getString(R.string.no_schedule), getString(R.string.no_subscribed_schedule),appContext);
                    }

                    // Free-play mode is turned off before the state check; showFreePlayMode turns
                    // it back on if no active schedule is reported.
                    WorkoutPlansPreferences.getInstance().setFreePlayMode(false);
                    ProgramEngine.getInstance().checkState(new ProgramEngine.SubscriptionListener() {
                        @Override
                        public void success(boolean success) {
                            try {
                                if (ContextUtils.isAttachedToNotFinishing(PlanSubscriptionFragment.this)) {
                                    TPUserSettings settings = WorkoutPlansPreferences.getInstance().getTPUserSettings();

                                    // With a saved state, the header switches to the workout view
                                    // with the calorie line hidden until the details fill it, and
                                    // the image and detail loads start side by side.
                                    if (settings.getState() != null && settings.getState().toString().length() > 0) {

                                        mLblTodayWorkout.setVisibility(View.VISIBLE);
                                        mLblTodayWorkoutName.setVisibility(View.VISIBLE);
                                        mLblTodayWorkoutCalorie.setVisibility(View.GONE);
                                        mViewVideo1.setVisibility(View.VISIBLE);
                                        mViewVideo2.setVisibility(View.VISIBLE);
                                        mViewVideo3.setVisibility(View.VISIBLE);
                                        mBtnPlay.setVisibility(View.VISIBLE);
                                        mHeaderLayout.setVisibility(View.VISIBLE);
                                        mRelaxLayout.setVisibility(View.GONE);
                                        mImgTodayCheck.setVisibility(View.VISIBLE);
                                        mHeader.setEnabled(true);
                                        updateWorkoutImage();
                                        getWorkoutDetail();
                                    }

                                }
                            } catch (Exception e) {
                                Log.w(TAG, "Exception while checkState: ", e);
                            }
                        }

                        @Override
                        public void failure(final Exception error) {

                            // Only a failure whose message matches EXCEPTION_NO_ACTIVE_SCHEDULE,
                            // ignoring case, switches to free play; any other failure leaves the
                            // header as it is.
                            if (error != null && ProgramEngine.EXCEPTION_NO_ACTIVE_SCHEDULE.equalsIgnoreCase(error.getMessage())) {
                                showFreePlayMode();
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.w(TAG, "Exception while checkState: ", e);
                }
            }

            @Override
            public void failure(final Exception error) {

                if (error != null && ProgramEngine.EXCEPTION_NO_ACTIVE_SCHEDULE.equalsIgnoreCase(error.getMessage())) {
                    showFreePlayMode();
                }
            }
        });
        // Starts as soon as getSchedule is issued, without waiting for the schedule callbacks.
        ProgramEngine.getInstance().processWorkoutQueue(getParent());
    }

    /**
     * Saves free-play mode, has the parent activity (cast to WorkoutPlanActivity) update its mode,
     * and pops this fragment. It does nothing once the fragment is detached.
     */
    void showFreePlayMode() {
        if (ContextUtils.isAttachedToNotFinishing(this)) {
            WorkoutPlansPreferences.getInstance().setFreePlayMode(true);
            ((WorkoutPlanActivity) getParent()).updateProgramMode();
            getParent().pop();
        }
    }

    /**
     * Chooses the header text and layout by comparing the next workout timestamp with today: later
     * means a rest day, equal means today's workout, earlier means a make-up workout. Nothing
     * changes when the timestamp is null.
     */
    void updateWorkoutSettings(WorkoutPlanCheckStateModel state, String workout_uuid) {

        try {

            if (ContextUtils.isAttachedToNotFinishing(PlanSubscriptionFragment.this)) {
                Resources.Theme theme = view.getContext().getTheme();
                if (state.getNextWorkoutTimestamp() != null) {
                    // The state's timestamp is in seconds; multiplying by 1000 gives milliseconds
                    // to match Date.getTime().
                    long ts = state.getNextWorkoutTimestamp() * 1000L;
                    long tstoday = DateUtils.resetFromDate(new Date()).getTime();

                    int wn = state.getWorkoutNumber();
                    int wc = state.getWorkoutCounts();
                    // The label is "First" for workout 1, "last" when the number equals the count,
                    // and "Next" otherwise. A one-workout plan gets "First", because that test
                    // comes first.
                    String wt = "Next";
                    if (wn == 1)
                        wt = "First";
                    else if (wn == wc)
                        wt = "last";

                    if (ts > tstoday) {
                        // Long division floors before Math.round sees the value, so 36 hours ahead
                        // gives 129600000 / 86400000 = 1 day, shown as tomorrow.
                        int days = Math.round((ts - tstoday) / 86400000L);

                        // A future workout means a rest day: the play button, workout header,
                        // name, check mark, calorie line and thumbnails are hidden and the relax
                        // layout is shown.
                        mBtnPlay.setVisibility(View.GONE);
                        mHeaderLayout.setVisibility(View.GONE);
                        mRelaxLayout.setVisibility(View.VISIBLE);
                        mHeader.setEnabled(false);
                        mLblTodayWorkoutName.setVisibility(View.GONE);
                        mImgTodayCheck.setVisibility(View.GONE);
                        mLblTodayWorkoutCalorie.setVisibility(View.GONE);

                        mViewVideo1.setVisibility(View.GONE);
                        mViewVideo2.setVisibility(View.GONE);
                        mViewVideo3.setVisibility(View.GONE);

                        if (days <= 1) {
                            // The relax label is used whenever the relax layout is on screen, and
                            // the workout label otherwise.
                            if (mRelaxLayout.isShown()) {
                                mLblTodayWorkouttext.setText(String.format(getString(R.string.workout_tomorrow), wt));
                            } else {
                                mLblTodayWorkout.setText(String.format(getString(R.string.workout_tomorrow), wt));
                            }
                        } else if (days > 1 && days <= 2) {
                            if (mRelaxLayout.isShown()) {
                                // days is 2 here. The weekday comes from the "EEE" pattern as a
                                // short day name.
                                mLblTodayWorkouttext.setText(String.format("%s Workout Day After Tomorrow (%s)", wt, DateUtils.getFormattedDateString(new Date(ts), "EEE")));
                            } else {
                                mLblTodayWorkout.setText(String.format("%s Workout Day After Tomorrow (%s)", wt, DateUtils.getFormattedDateString(new Date(ts), "EEE")));
                            }
                        } else {
                            if (mRelaxLayout.isShown()) {
                                mLblTodayWorkouttext.setText(String.format("%s Workout in %d days (%s)", wt, days, DateUtils.getFormattedDateString(new Date(ts), "EEE")));
                            } else {
                                mLblTodayWorkout.setText(String.format("%s Workout in %d days (%s)", wt, days, DateUtils.getFormattedDateString(new Date(ts), "EEE")));
                            }
                        }

                        Random random = new Random();
                        // nextInt(4) gives 0 to 3, so randomNumber is 1 to 4 and picks one of the
                        // four rest backgrounds on each call.
                        int randomNumber = random.nextInt(4) + 1;

                        switch (randomNumber) {
                            case 1: {
                                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.program_rest_bg_1, theme);
                                mIvWorkout.setImageDrawable(drawable);
                                break;
                            }
                            case 2: {
                                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.program_rest_bg_2, theme);
                                mIvWorkout.setImageDrawable(drawable);
                                break;
                            }
                            case 3: {
                                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.program_rest_bg_3, theme);
                                mIvWorkout.setImageDrawable(drawable);
                                break;
                            }
                            case 4: {
                                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.program_rest_bg_4, theme);
                                mIvWorkout.setImageDrawable(drawable);
                                break;
                            }
                        }
                    } else if (ts == tstoday) {

                        if (mRelaxLayout.isShown()) {
                            mLblTodayWorkouttext.setText(String.format(getString(R.string.scheduled_workout), wt));
                        } else {
                            mLblTodayWorkout.setText(String.format(getString(R.string.scheduled_workout), wt));
                        }

                        // The log key joins the workout uuid and the schedule id with an
                        // underscore. If a log with exercises exists under that key, the check
                        // mark is shown and the button switches to the do-again background.
                        String uuid = String.format("%s_%s", workout_uuid, WorkoutPlansManager.getInstance().getScheduleId());
                        Database database = new Database();
                        if (new DataFitnessWorkoutLog().logExistsWithExercises(uuid, database)) {
                            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.workout_complete, theme);
                            mImgTodayCheck.setImageDrawable(drawable);
                            mBtnPlay.setBackgroundResource(R.drawable.workout_do_again);
                        }
                        // Header taps are enabled so the workout can be started from the header as
                        // well as the play button.
                        mHeader.setEnabled(true);
                    } else {

                        if (mRelaxLayout.isShown()) {
                            // Reached when the timestamp is before today, so the workout is shown
                            // as a make-up one, with the same completion check as for today.
                            mLblTodayWorkouttext.setText(String.format(getString(R.string.make_up_your_workout), wt));
                        } else {
                            mLblTodayWorkout.setText(String.format(getString(R.string.make_up_your_workout), wt));
                        }
                        String uuid = String.format("%s_%s", workout_uuid, WorkoutPlansManager.getInstance().getScheduleId());

                        Database database = new Database();
                        if (new DataFitnessWorkoutLog().logExistsWithExercises(uuid, database)) {
                            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.workout_complete, theme);
                            mImgTodayCheck.setImageDrawable(drawable);
                            mBtnPlay.setBackgroundResource(R.drawable.workout_do_again);
                        }
                        mHeader.setEnabled(true);
                    }
                }
            }
        }
        catch (Exception e) {
            // Any exception is logged and leaves the header in whatever state it had reached.
            Log.e(TAG, "JSONException while updateWorkoutSettings: ", e);
        }
    }
}
