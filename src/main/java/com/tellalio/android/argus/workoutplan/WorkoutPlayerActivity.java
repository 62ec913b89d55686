/*
 * Plays one workout as a chain of steps, each started by the end of a sound, a video event or a
 * timer tick. Most steps go through playSound, which stores the next action in mAfterSound and
 * runs it when the chime finishes; a pause holds that action back and resuming runs it. Exercises
 * with reps play the video once per rep, counted by the completion listener, while timed ones loop
 * the video under an UpdateTask, and rests run under a RestTask. Both tasks share mTimer and the
 * single mTask slot, and each checks it is still mTask before acting, so a replaced task does
 * nothing.
 */
package com.tellalio.android.argus.workoutplan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.WorkoutExercises;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.workoutplan.data.Database;
import com.tellalio.android.argus.workoutplan.data.fitness.DataFitnessWorkoutLog;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;
import com.tellalio.android.argus.workoutplan.globals.ProgramEngine;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays WorkoutPlansManager's current workout: a ready countdown, then each exercise's sets with
 * its video and count-in sounds, rests with their countdown and the next exercise shown. The
 * fitness test plays each exercise for a minute with no rest. The played workout is logged at
 * the end and sent as a check-in.
 */
public class WorkoutPlayerActivity extends AppCompatActivity {

    private static final String TAG = WorkoutPlayerActivity.class.getSimpleName();
    /**
     * Loaded into mReadyCount at the start of each ready countdown.
     */
    private static final int READY_SECONDS = 3;
    /**
     * Used both in the fitness test intro text and as the length of each fitness test set timer.
     */
    private static final int FITNESS_TEST_SECONDS = 60;

    /**
     * Read on the timer thread by the rest and set tasks, which skip their ticks while it is true.
     * It also keeps a finished chime from running the next step.
     */
    boolean mIsPaused;
    int mReadyCount;
    Timer mCountTimer;
    TimerTask countDownReady;
    /**
     * Logged by finishWorkout as the workout's duration.
     */
    int mWorkoutTimerCount;
    TextView mRestLabel;
    TextView mLblTime;
    TextView mLblTime2;

    private final MediaPlayer.OnCompletionListener mSoundCompletion = SoundCompletionListener.lambdaFactory$(this);
    private final View.OnClickListener mPauseClick = PauseClickListener.lambdaFactory$(this);
    private final View.OnClickListener mCloseClick = CloseClickListener.lambdaFactory$(this);
    /**
     * Shared by the workout timer and every rest or set task. Once it is cancelled in
     * finishWorkout or onDestroy it cannot schedule anything more.
     */
    private final Timer mTimer = new Timer();
    private DataProgramWorkout mWorkout;
    private ArrayList<WorkoutExercises> mExercises;
    /**
     * Stays at -1 before any exercise, so a skip during the ready countdown loads exercise 0.
     */
    private int mIndex = -1;
    private int mSet;
    private int mRep;
    /**
     * True only while a set is running. It gates the Done button and the video restart on resume.
     */
    private boolean mSetActive;
    /**
     * Decided at the end of each set: true when that was the exercise's last set, so the rest
     * leads to the next exercise instead of another set.
     */
    private boolean mNextAfterRest;
    private MediaPlayer mVideo;
    private MediaPlayer mSound;
    /**
     * The single step waiting for the current chime. It is cleared before it runs, so each step
     * runs at most once.
     */
    private Runnable mAfterSound;
    private SurfaceHolder mHolder;
    /**
     * The single running rest or set task; starting a new one cancels the one before.
     */
    private TimerTask mTask;
    private TextView mLblExercise;
    private TextView mLblSet;
    private TextView mLblReps;
    private TextView mLblNext;
    private View mRestLayout;
    private View mPause;
    private View mResume;
    private View mDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_player);
        // The workout has to be in WorkoutPlansManager before this activity starts, as
        // WorkoutDetailFragment puts it there.
        mWorkout = WorkoutPlansManager.getInstance().getCurrentWorkout();
        // The player works on its own copy of the exercise list, which mIndex indexes.
        mExercises = new ArrayList<>(mWorkout.details.getWorkoutExercises());
        mRestLabel = findViewById(R.id.workout_rest_label);
        mLblTime = findViewById(R.id.workout_time);
        mLblTime2 = findViewById(R.id.workout_time2);
        mLblExercise = findViewById(R.id.workout_exercise);
        mLblSet = findViewById(R.id.workout_set);
        mLblReps = findViewById(R.id.workout_reps);
        mLblNext = findViewById(R.id.workout_next);
        mRestLayout = findViewById(R.id.workout_rest_layout);
        mPause = findViewById(R.id.workout_pause);
        mResume = findViewById(R.id.workout_resume);
        mDone = findViewById(R.id.workout_done);
        ((TextView) findViewById(R.id.workout_player_name)).setText(mWorkout.workoutName);
        findViewById(R.id.workout_start).setOnClickListener(StartClickListener.create(this));
        mResume.setOnClickListener(ResumeClickListener.create(this));
        findViewById(R.id.workout_skip).setOnClickListener(SkipClickListener.create(this));
        findViewById(R.id.workout_finish).setOnClickListener(FinishClickListener.create(this));
        mPause.setOnClickListener(mPauseClick);
        TextView close = findViewById(R.id.workout_player_close);
        close.setText(MaterialDesignIconMap.getInstance().get("close"));
        close.setOnClickListener(mCloseClick);
        findViewById(R.id.workout_music_play).setOnClickListener(MusicPlayClickListener.lambdaFactory$(this));
        findViewById(R.id.workout_music_next).setOnClickListener(MusicNextClickListener.lambdaFactory$(this));
        findViewById(R.id.workout_music_previous).setOnClickListener(MusicPreviousClickListener.lambdaFactory$(this));
        RelativeLayout video = findViewById(R.id.workout_video_layout);
        video.setOnClickListener(VideoClickListener.lambdaFactory$(this, video));
        mDone.setOnClickListener(DoneClickListener.lambdaFactory$(this));
        // A tap on the rest overlay ends the rest early, through onLayoutClicked.
        mRestLayout.setOnClickListener(LayoutClickListener.create(this, (RelativeLayout) mRestLayout));
        RelativeLayout time = findViewById(R.id.workout_time_layout);
        RelativeLayout time2 = findViewById(R.id.workout_time_layout2);
        time.setOnClickListener(SwapLayoutsClickListener.create(this, time, time2));
        time2.setOnClickListener(SwapLayoutsClickListener.create(this, time2, time));
        musicViewActionBar();
        ((SurfaceView) findViewById(R.id.workout_video)).getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Kept so that a video built later can be attached to the surface; a video that
                // already exists is attached straight away.
                mHolder = holder;
                if (mVideo != null) {
                    mVideo.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The display is detached so the player no longer draws on a destroyed surface.
                mHolder = null;
                if (mVideo != null) {
                    mVideo.setDisplay(null);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling both timers stops their tasks from posting back to the destroyed activity.
        mTimer.cancel();
        if (mCountTimer != null) {
            mCountTimer.cancel();
        }
        releaseVideo();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        showDialog();
    }

    void onSoundCompleted(MediaPlayer player) {
        // Each chime is a new MediaPlayer, released as soon as it is done.
        player.release();
        mSound = null;
        // While paused, the pending step stays in mAfterSound, and onResumeClicked runs it because
        // mSound is then null.
        if (!mIsPaused) {
            runAfterSound();
        }
    }

    void onPauseClicked(View view) {
        mIsPaused = true;
        // Only the video is paused here. A chime that is already playing finishes, and its step
        // waits for resume.
        if (mVideo != null && mVideo.isPlaying()) {
            mVideo.pause();
        }
        mPause.setVisibility(View.GONE);
        mResume.setVisibility(View.VISIBLE);
    }

    void onCloseClicked(View view) {
        showDialog();
    }

    void onStartClicked(View view) {
        view.setVisibility(View.GONE);
        findViewById(R.id.workout_controls).setVisibility(View.VISIBLE);
        // Both paths start the workout timer and post their intro to the UI queue.
        if (mWorkout.fitnessTest) {
            initializeFitnessTest();
        } else {
            initialize();
        }
    }

    void onResumeClicked(View view) {
        mIsPaused = false;
        // The video is restarted only during a set, not while a rest or the intro is waiting.
        if (mSetActive && mVideo != null) {
            mVideo.start();
        }
        // A null mSound means no chime is playing, so a step held back by the pause runs now. With
        // a chime still playing, its completion runs the step instead.
        if (mSound == null) {
            runAfterSound();
        }
        mResume.setVisibility(View.GONE);
        mPause.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the ready countdown or the exercise for the next exercise.
     */
    void onSkipClicked(View view) {
        // The countdown timer is cancelled and cleared so its ticks stop. With mIndex still at -1,
        // the skip then loads exercise 0.
        if (countDownReady != null) {
            mCountTimer.cancel();
            countDownReady = null;
            mCountTimer = null;
        }
        // Past the last exercise, startExercise finishes the workout.
        loadExerciseAtIndex(mIndex + 1);
    }

    void onFinishClicked(View view) {
        showDialog();
    }

    /**
     * A tap on the rest ends it.
     */
    void onLayoutClicked(RelativeLayout layout, View view) {
        // Only a rest ends on a tap; a set task in mTask keeps running. onRunComplete stops the
        // task and calls endRest.
        if (mTask instanceof RestTask) {
            ((RestTask) mTask).onRunComplete();
        }
    }

    void onLayoutPairClicked(RelativeLayout layout, RelativeLayout other, View view) {
        layout.setVisibility(View.GONE);
        other.setVisibility(View.VISIBLE);
    }

    void onMusicPlayClicked(View view) {
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }

    void onMusicNextClicked(View view) {
        mediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    void onMusicPreviousClicked(View view) {
        mediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    /**
     * A tap on the video shows or hides the controls over it.
     */
    void onVideoClicked(RelativeLayout layout, View view) {
        View controls = layout.findViewById(R.id.workout_controls);
        // INVISIBLE keeps the space the controls take up, unlike GONE.
        controls.setVisibility(controls.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The reps of the set are done.
     */
    void onDoneClicked(View view) {
        // A tap outside a set is ignored, so a set cannot end twice.
        if (mSetActive) {
            playSetEnd();
        }
    }

    /**
     * Hands the key to the music app that plays.
     */
    private void mediaKey(int code) {
        AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
        // A down event and then an up event make one full key press.
        audio.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        audio.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    void initialize() {
        // Starts the workout's task, which first runs after one second and then every second.
        mTimer.schedule(new WorkoutTimerTask(this), 1000, 1000);
        // Posted to the label's queue, so the intro runs on the UI thread after the start click
        // has been handled.
        mRestLabel.post(WorkoutIntroRunnable.lambdaFactory$(this));
    }

    void showWorkoutIntro() {
        mRestLayout.setVisibility(View.VISIBLE);
        mLblNext.setText(getString(R.string.workout_next, mExercises.get(0).name));
        playSound(ReadyCountdownStartRunnable.lambdaFactory$(this));
    }

    void onIntroSoundPlayed() {
        startReadyCountdown();
    }

    void initializeFitnessTest() {
        mTimer.schedule(new WorkoutTimerTask(this), 1000, 1000);
        mRestLabel.post(FitnessTestIntroRunnable.lambdaFactory$(this));
    }

    void showFitnessTestIntro() {
        mRestLayout.setVisibility(View.VISIBLE);
        mLblNext.setText(getString(R.string.workout_fitness_test_info, FITNESS_TEST_SECONDS));
        // Unlike the normal intro, no chime plays before this countdown.
        startReadyCountdown();
    }

    private void startReadyCountdown() {
        // Reset on every start so each countdown begins from the full three seconds.
        mReadyCount = READY_SECONDS;
        mCountTimer = new Timer();
        countDownReady = new ReadyCountdownTask(this);
        // A new Timer for each countdown, ticking at once and then every second; onSkipClicked
        // cancels it.
        mCountTimer.schedule(countDownReady, 0, 1000);
    }

    void loadExerciseAtIndex(int index) {
        if (mWorkout.fitnessTest) {
            loadFTExerciseAtIndex(index);
        } else if (startExercise(index)) {
            // The video prepares asynchronously, and the listener carries the chain on with the
            // exercise list once it is ready.
            mVideo.setOnPreparedListener(ExercisePreparedListener.lambdaFactory$(this, mExercises));
            mVideo.prepareAsync();
        }
    }

    void loadFTExerciseAtIndex(int index) {
        if (startExercise(index)) {
            mVideo.setOnPreparedListener(FitnessTestExercisePreparedListener.lambdaFactory$(this, mExercises));
            mVideo.prepareAsync();
        }
    }

    /**
     * Shows the exercise at the index and readies its video; past the last one the workout ends.
     */
    private boolean startExercise(int index) {
        // Any task and pending chime step left from the previous exercise are dropped, so they
        // cannot act on this one.
        stopTask();
        mAfterSound = null;
        mSetActive = false;
        mIndex = index;
        // mIndex is set before this check so finishWorkout sees how far the workout went; e.g.
        // with 5 exercises, index 5 ends the workout and logs 5.
        if (index >= mExercises.size()) {
            finishWorkout();
            return false;
        }
        mRestLayout.setVisibility(View.GONE);
        mDone.setVisibility(View.GONE);
        mLblExercise.setText(mExercises.get(index).name);
        mLblReps.setText("");
        // Every exercise starts at set 1, and afterSetEnd moves it on.
        mSet = 1;
        loadExerciseVideo(mExercises.get(index));
        return true;
    }

    void loadExerciseVideo(WorkoutExercises exercise) {
        // The previous player is released before a new one takes its place.
        releaseVideo();
        mVideo = new MediaPlayer();
        mVideo.setOnCompletionListener(RepCompletionListener.lambdaFactory$(this));
        if (mHolder != null) {
            mVideo.setDisplay(mHolder);
        }
        try {
            // The url comes from the exercise's video json. On IOException only a warning is
            // logged.
            mVideo.setDataSource(exercise.getExerciseVideoJson().get("url"));
        } catch (IOException e) {
            Log.w(TAG, "Could not load the video of " + exercise.name, e);
        }
    }

    private void releaseVideo() {
        if (mVideo != null) {
            mVideo.release();
            mVideo = null;
        }
    }

    void onExercisePrepared(ArrayList list, MediaPlayer player) {
        WorkoutExercises exercise = (WorkoutExercises) list.get(mIndex);
        // Timed exercises (zero reps) loop the video through the whole set. Rep exercises play it
        // once, so each completion counts one rep.
        player.setLooping(exercise.reps == 0);
        playInitalizeSet();
    }

    void onFitnessTestExercisePrepared(ArrayList list, MediaPlayer player) {
        mLblSet.setText(R.string.workout_fitness_test);
        player.setLooping(true);
        player.start();
        mSetActive = true;
        // The set timer starts straight away, with no chime before it.
        timeObserver(list);
    }

    /**
     * Each play of a rep's video is one rep.
     */
    void onRepPlayed(MediaPlayer player) {
        WorkoutExercises exercise = mExercises.get(mIndex);
        // With 10 reps, the tenth completion sets mRep to 10 and ends the set. Before that, every
        // rep waits for a chime.
        mRep++;
        mLblReps.setText(getString(R.string.workout_reps, mRep, exercise.reps));
        if (mRep >= exercise.reps) {
            playSetEnd();
        } else {
            playInitalizeRep();
        }
    }

    /**
     * Counts the seconds of a timed set down.
     */
    void timeObserver(ArrayList list) {
        runOnUiThread(SetTimerRunnable.lambdaFactory$(this, list));
    }

    void startSetTimer(ArrayList list) {
        // 90 seconds shows as 01:30. The fitness test always uses 60, shown as 01:00.
        int seconds = mWorkout.fitnessTest ? FITNESS_TEST_SECONDS : ((WorkoutExercises) list.get(mIndex)).duration;
        mLblReps.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
        // The first tick comes one second later, so the label next shows one second less, e.g.
        // 01:29.
        startTask(new UpdateTask(seconds));
    }

    void playInitalizeSet() {
        mLblSet.setText(getString(R.string.workout_set, mSet, mExercises.get(mIndex).sets));
        playSound(SetStartRunnable.lambdaFactory$(this));
    }

    void startSet() {
        // Set before the video starts, so Done and resume act on this set.
        mSetActive = true;
        if (mExercises.get(mIndex).reps == 0) {
            mVideo.start();
            timeObserver(mExercises);
        } else {
            // Reset for each set; onRepPlayed counts up from here.
            mRep = 0;
            mLblReps.setText(getString(R.string.workout_reps, 0, mExercises.get(mIndex).reps));
            mDone.setVisibility(View.VISIBLE);
            playInitalizeRep();
        }
    }

    void playInitalizeRep() {
        playSound(RepStartRunnable.lambdaFactory$(this));
    }

    void startRep() {
        mVideo.start();
    }

    void playSetEnd() {
        // The set timer is stopped so it cannot end this set a second time.
        stopTask();
        mSetActive = false;
        mDone.setVisibility(View.GONE);
        if (mVideo.isPlaying()) {
            mVideo.pause();
        }
        playSound(SetEndRunnable.lambdaFactory$(this));
    }

    /**
     * After a set comes the rest before the next set or the next exercise; the fitness test and
     * the last exercise go straight on.
     */
    void afterSetEnd() {
        WorkoutExercises exercise = mExercises.get(mIndex);
        // With 3 sets, the end of set 3 finishes the exercise, while the end of set 1 or 2 leads
        // to another set after the rest.
        mNextAfterRest = mSet >= exercise.sets;
        // && binds before ||. The fitness test always goes straight on; otherwise only the last
        // set of the last exercise skips the rest.
        if (mWorkout.fitnessTest || mNextAfterRest && mIndex + 1 >= mExercises.size()) {
            loadExerciseAtIndex(mIndex + 1);
            return;
        }
        if (!mNextAfterRest) {
            // Raised here so the rest screen shows the set that comes next.
            mSet++;
            mLblNext.setText(getString(R.string.workout_set, mSet, exercise.sets));
        }
        playRest();
    }

    void playRest() {
        mRestLayout.setVisibility(View.VISIBLE);
        int rest = mExercises.get(mIndex).rest;
        mRestLabel.setText(String.format("%02d:%02d", rest / 60, rest % 60));
        if (mNextAfterRest) {
            // Only the next exercise's name is shown during the rest. mIndex still points at the
            // current exercise until endRest loads the next one.
            loadExerciseDuringRest();
        }
        // The rest countdown starts only after its chime.
        playSound(RestStartRunnable.lambdaFactory$(this));
    }

    void startRestTask() {
        // A 30 second rest shows 00:29 after one second and ends when it reaches zero.
        startTask(new RestTask(mExercises.get(mIndex).rest));
    }

    void loadExerciseDuringRest() {
        mRestLayout.post(NextExerciseRunnable.lambdaFactory$(this));
    }

    void showNextExercise() {
        mLblNext.setText(getString(R.string.workout_next, mExercises.get(mIndex + 1).name));
    }

    /**
     * The last seconds of a rest show in the count colour, each with its sound.
     */
    void playRestNumber() {
        mRestLabel.post(RestNumberRunnable.lambdaFactory$(this));
    }

    void showRestNumber() {
        // Red marks one of the last three seconds. endRestNumber turns the label white again once
        // that second's chime ends.
        mRestLabel.setTextColor(Color.RED);
        playSound(RestNumberEndRunnable.lambdaFactory$(this));
    }

    void endRestNumber() {
        mRestLabel.setTextColor(Color.WHITE);
    }

    private void endRest() {
        mRestLayout.setVisibility(View.GONE);
        mRestLabel.setTextColor(Color.WHITE);
        // After an exercise's final set the next exercise loads; otherwise the same video rewinds
        // for the next set.
        if (mNextAfterRest) {
            loadExerciseAtIndex(mIndex + 1);
        } else {
            mVideo.seekTo(0);
            playInitalizeSet();
        }
    }

    /**
     * Plays the count-in sound, then the action.
     */
    private void playSound(Runnable after) {
        mAfterSound = after;
        // MediaPlayer.create returns null when the sound cannot be made. The step then runs at
        // once so the chain does not stall.
        mSound = MediaPlayer.create(this, R.raw.chimes);
        if (mSound == null) {
            runAfterSound();
        } else {
            mSound.setOnCompletionListener(mSoundCompletion);
            mSound.start();
        }
    }

    private void runAfterSound() {
        Runnable after = mAfterSound;
        mAfterSound = null;
        // Skipped once the activity is finishing, so no step starts after the workout has ended.
        if (after != null && !isFinishing()) {
            after.run();
        }
    }

    private void startTask(TimerTask task) {
        // Keeps to one running task at a time.
        stopTask();
        mTask = task;
        // The first tick comes one second after the start, then one every second.
        mTimer.schedule(task, 1000, 1000);
    }

    private void stopTask() {
        if (mTask != null) {
            // cancel stops future runs. A tick that is already running may still post, and the
            // tasks' mTask checks ignore what it posts.
            mTask.cancel();
            mTask = null;
        }
    }

    void musicViewActionBar() {
        RelativeLayout bar = findViewById(R.id.workout_music_bar);
        RelativeLayout controls = findViewById(R.id.workout_music_controls);
        findViewById(R.id.workout_music_open).setOnClickListener(MusicOpenClickListener.lambdaFactory$(this, bar, controls));
        findViewById(R.id.workout_music_close).setOnClickListener(MusicCloseClickListener.lambdaFactory$(this, controls, bar));
    }

    void onMusicOpenClicked(RelativeLayout layout, RelativeLayout otherLayout, View view) {
        onLayoutPairClicked(layout, otherLayout, view);
    }

    void onMusicCloseClicked(RelativeLayout layout, RelativeLayout otherLayout, View view) {
        onLayoutPairClicked(layout, otherLayout, view);
    }

    void showDialog() {
        // Back, close and finish all open this dialog; only the positive choice ends the workout.
        new AlertDialog.Builder(this).setMessage(R.string.workout_finish_question)
                .setPositiveButton(R.string.workout_finish, FinishConfirmListener.lambdaFactory$(this))
                .setNegativeButton(R.string.workout_go_on, FinishCancelListener.lambdaFactory$())
                .show();
    }

    void onFinishConfirmed(DialogInterface dialog, int which) {
        finishWorkout();
    }

    static void onFinishCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Logs the exercises reached, their time and share of the calories, sends the log on and ends.
     */
    private void finishWorkout() {
        stopTask();
        // The shared timer is cancelled too, which also stops the workout's once a second task.
        mTimer.cancel();
        releaseVideo();
        DataFitnessWorkoutLog log = new DataFitnessWorkoutLog();
        // The log id joins the workout's uuid and the schedule id with an underscore.
        log.uuid = String.format("%s_%s", mWorkout.uuid, WorkoutPlansManager.getInstance().getScheduleId());
        log.workoutName = mWorkout.workoutName;
        // After a full run mIndex is one past the last exercise, so the count is capped at the
        // list size. A stop during the ready countdown, with mIndex at -1, logs 0.
        log.exercises = Math.min(mIndex + 1, mExercises.size());
        log.duration = mWorkoutTimerCount;
        // Calories are shared out by exercises reached: 300 default calories with 2 of 5 exercises
        // gives 120.
        log.calories = mWorkout.details.getWorkoutCalDefault() * log.exercises / mExercises.size();
        log.timestamp = System.currentTimeMillis();
        log.save(new Database());
        // The saved log is handed on through ProgramEngine's workout queue before the activity
        // closes.
        ProgramEngine.getInstance().processWorkoutQueue(this);
        finish();
    }

    /**
     * Counts a rest down, its last three seconds counted in.
     */
    class RestTask extends TimerTask {
        /**
         * Changed only on the timer thread. The UI gets copies of it through the posted runnables.
         */
        private int mRemaining;

        RestTask(int seconds) {
            mRemaining = seconds;
        }

        @Override
        public void run() {
            // Paused ticks do not count, so a pause holds the rest at its current second.
            if (!mIsPaused) {
                mRemaining--;
                // Minutes and seconds are fixed now; 75 remaining gives 1 and 15.
                runOnUiThread(RestTaskTimeRunnable.create(this, mRemaining / 60, mRemaining % 60));
                if (mRemaining <= 0) {
                    // Cancelled before completion is posted, so no further tick follows.
                    cancel();
                    runOnUiThread(RestTaskCompleteRunnable.create(this));
                }
            }
        }

        void onRunComplete() {
            // A tap may already have ended this rest, or a new task may have replaced it. The
            // check keeps endRest from running twice.
            if (mTask == this) {
                stopTask();
                endRest();
            }
        }

        void showElapsed(int min, int sec) {
            if (mTask != this) {
                return;
            }
            mRestLabel.setText(String.format("%02d:%02d", min, sec));
            // Only seconds 3, 2 and 1 get the count colour and sound; at zero the rest ends
            // instead.
            if (min == 0 && sec > 0 && sec <= 3) {
                playRestNumber();
            }
        }
    }

    /**
     * Counts the seconds of a timed set down.
     */
    class UpdateTask extends TimerTask {
        private int mRemaining;

        UpdateTask(int seconds) {
            mRemaining = seconds;
        }

        @Override
        public void run() {
            // Paused ticks do not count, so a pause holds the set timer at its current second.
            if (!mIsPaused) {
                mRemaining--;
                runOnUiThread(UpdateTaskTimeRunnable.create(this, mRemaining / 60, mRemaining % 60));
                if (mRemaining <= 0) {
                    cancel();
                    runOnUiThread(UpdateTaskCompleteRunnable.create(this));
                }
            }
        }

        void onUpdateComplete() {
            // Skipped when Done has already ended the set or a newer task has replaced this one.
            if (mTask == this) {
                playSetEnd();
            }
        }

        void showUpdatedTime(int min, int sec) {
            // A replaced task cannot overwrite the label of the timer that is running now.
            if (mTask != this) {
                return;
            }
            mLblReps.setText(String.format("%02d:%02d", min, sec));
        }
    }
}
