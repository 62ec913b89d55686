package com.tellalio.android.sleeptime.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.SoundscapeMusicData;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.events.FBLogEventsHelper;
import com.tellalio.android.argus.permissions.IfNotGrantedThen;
import com.tellalio.android.argus.permissions.PermissionRequestBehavior;
import com.tellalio.android.argus.permissions.Permissions;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.instantheartrate.viewwrapper.SoundscapeDataItemWrapper;
import com.tellalio.android.sleeptime.service.SoundscapeDataService;
import com.tellalio.android.sleeptime.service.SoundscapeMediaPlayer;
import com.tellalio.android.sleeptime.settings.SoundscapesSettings;
import com.tellalio.android.sleeptime.util.DownloadAudioTask;
import com.tellalio.android.sleeptime.view.SoundscapesView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Allows to choose a {@link com.tellalio.android.instantheartrate.viewwrapper.SoundscapeDataItemWrapper} from the collection.
 * If a sounscape isn't downloaded it is put in download queue.
 * Also allows to preview (play once file is downloaded) Soundscape and set it as a selected one.
 * Keeps track for currently playing soundscape.
 */

public class SoundscapesPresenterImpl implements SoundscapesPresenter, PremiumStatusHandler.PremiumWatcher {

    /**
     * All our Soundscapes
     */
    public List<SoundscapeDataItemWrapper> soundscapeMusicModel;

    /**
     * Used to control all subscriptions in this class
     */
    private CompositeDisposable subscriptionList = new CompositeDisposable();
    /**
     * Download queue
     */
    private List<SoundscapeDataItemWrapper> downloadQueue = new ArrayList<>();

    /**
     * Used to limit UI updates
     */
    private long lastScreenUpdate = 0;

    /**
     * Service used to get list of Soundscapes from API
     */
    private SoundscapeDataService soundscapeService = SoundscapeDataService.newInstance();

    /**
     * Media service used to play
     */
    private final SoundscapeMediaPlayer soundscapeMediaService = new SoundscapeMediaPlayer();

    /**
     * User selected Soundscape
     */
    private SoundscapeDataItemWrapper selectedSoundscape;

    /**
     * Used to track current url playing
     */
    private SoundscapeDataItemWrapper currentlyPlayingItem;

    /**
     * Current user settings
     */
    private final SoundscapesSettings settings;

    /**
     * Notify about events in premium package
     */
    private FBLogEventsHelper logger;

    /**
     * Allows to open Premium purchase screen
     */
    private Activity activity;

    /**
     * Used to update UI
     */
    private SoundscapesView view;

    /**
     * Premium state of user. Determines Soundscapes available to choose.
     */
    private boolean isPremium;

    public SoundscapesPresenterImpl(Activity context, SoundscapesView view) {
        logger = new FBLogEventsHelper(context);
        this.activity = context;
        this.view = view;
        this.settings = new SoundscapesSettings();
        // Loads asynchronously, so soundscapeMusicModel stays null until the request succeeds; the
        // settings below are applied to the view right away.
        parseJsonSoundscapes();
        view.setDuration(settings.getSoundscapeDuration());
        view.setVolume(settings.getSoundscapeVolume());
        view.setStartWhenAlarmSet(settings.getStartWhenAlarmSet());
    }

    @Override
    public void onDestroy() {
        // The view is nulled first so progress callbacks from a download that outlives the screen
        // stop touching it.
        view = null;
        soundscapeMediaService.release();
        activity = null;
        subscriptionList.dispose();
    }

    @Override
    public void onPause() {
        // This is paired with addPremiumObserver in onResume, so premium updates only reach the
        // view while it is in the foreground.
        PremiumStatusHandler.removePremiumObserver(this);
        // Clear disposes the running subscriptions but keeps the container usable. Dispose in
        // onDestroy would make later additions disposed at once.
        subscriptionList.clear();
        // Stops playback and drops the active flag, so nothing shows as playing when the screen
        // comes back.
        soundscapeMediaService.stop();
        clearUi();
    }

    /**
     * stops actually playing view for presenter item if needed
     */
    private void clearUi() {
        if (currentlyPlayingItem != null) {
            currentlyPlayingItem.setActive(false);
            currentlyPlayingItem = null;
        }
    }

    @Override
    public void onResume() {
        PremiumStatusHandler.addPremiumObserver(this);
        // A load that onPause disposed before it ended is started again.
        if (soundscapeMusicModel == null && subscriptionList.size() == 0) {
            parseJsonSoundscapes();
        }
    }

    /**
     * this method will refresh UI if we get premium status
     *
     * @param observable object being updated
     * @param data       status
     */
    @Override
    public void update(LooperAwareObservable<PremiumStatus> observable, PremiumStatus data) {
        if (data != null) {
            isPremium = data.isPremium();
            // A premium change refreshes the list so premium soundscapes lock or unlock
            // immediately.
            view.refreshSoundscapes(isPremium);
        }
    }

    @Override
    public void onVolumeChanged(int progress) {
        // Converts the slider value to a fraction; a progress of 45 becomes a volume of 0.45.
        float volume = progress / 100.0F;
        soundscapeMediaService.setVolume(volume);
        settings.setSoundScapeVolume(volume);
    }

    @Override
    public void onStartWhenAlarmSetChanged(boolean checked) {
        settings.setStartWhenAlarmSet(checked);
    }

    @Override
    public void onItemPreviewRequested(SoundscapeDataItemWrapper item) {

        if (!item.item.fileExists()) {
            //download item, it is played once downloaded
            addItemToDownload(item);
        } else {
            // Compared by identity, so tapping the playing item again toggles it off.
            if (item == currentlyPlayingItem) {
                //stop
                onPauseSound();
            } else {
                //change selection
                onPlaySound(item);
            }
        }
    }

    @Override
    public void onItemSelected(SoundscapeDataItemWrapper item) {
        // A non-premium user tapping a premium soundscape is ignored; the selection and settings
        // stay unchanged.
        if (!isPremium && isPremiumSound(item)) {
            return;
        }

        //mark current selection
        if (selectedSoundscape != null) {
            selectedSoundscape.setChecked(false);
        }
        // The selection is stored before any download. If permission is denied or the download
        // fails, clearCurrentSelectionOnError reverts it.
        selectedSoundscape = item;


        //try to download it
        if (!item.fileExists()) {
            addItemToDownload(item);
        }
        //and mark needed item new currently selected
        item.setChecked(true);

        //save it to settings
        settings.setSoundscapeFilePath(item);

        view.refreshSoundscapes(isPremium);
    }

    @Override
    public void onPremiumSelected() {
        PremiumPurchaseActivity.start(activity);

        logger.logPremiumOpenedFromSoundscapes();
    }

    @Override
    public void onDurationChanged(int durationCount) {
        settings.setSoundScapeDuration(durationCount);
    }

    /**
     * checks if current Soundscape is not initial, so premium.
     *
     * @param item Soundscape item
     * @return true - premium, false - initial
     */
    private boolean isPremiumSound(SoundscapeDataItemWrapper item) {
        // Only the first soundscape (index 0) is free; every later index counts as premium. An
        // item not found in the list gives -1 and is treated as free.
        return soundscapeMusicModel.indexOf(item) > 0;
    }

    private void addItemToDownload(final SoundscapeDataItemWrapper item) {
        //check if permissions are granted, if no - ask for it
        PermissionsHandler.withContextOf(activity).tryToObtain(Permissions.Preset.EXTERNAL_STORAGE, PermissionRequestBehavior.getDefault(), () -> {
            //if this one is not in queue already
            if (!downloadQueue.contains(item)) {
                //add to que and start download
                downloadQueue.add(item);
                downloadItem(item);
            }
        }, unselectItemIfCurrent(item));
    }

    private IfNotGrantedThen unselectItemIfCurrent(SoundscapeDataItemWrapper item) {
        return () -> clearCurrentSelectionOnError(item);
    }

    /**
     * since the item could not be obtained, the selection of it gets cancelled
     *
     * @param item needs to be unselected
     */
    private void clearCurrentSelectionOnError(final SoundscapeDataItemWrapper item) {
        // Only the soundscape whose local path matches the saved path is unchecked; other items
        // are left alone.
        if (item.getLocalUrl().equals(settings.getSoundscapeFilePath())) {
            item.setChecked(false);
            settings.clearSoundscapeFilePath();
            view.refreshSoundscapes(isPremium);
        }
    }

    private void downloadItem(final SoundscapeDataItemWrapper item) {
        DownloadAudioTask downloadTask = new DownloadAudioTask(item.item.getAudio(), item.getRemoteUrl()) {

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);

                // The task can finish after onDestroy, so progress is only applied while a view is
                // still attached.
                if (SoundscapesPresenterImpl.this.view != null) {
                    item.progress = values[0];
                    requestViewRefresh();
                }
            }

            @Override
            protected void onPostExecute(Exception result) {
                //go back to previous state
                item.progress = -1;
                // Removing the item lets a later request retry the download, since the queue acts
                // as the duplicate guard.
                downloadQueue.remove(item);
                // The screen may be gone by the time the download ends.
                if (view == null) {
                    return;
                }
                view.refreshSoundscapes(isPremium);

                //everything is fine - play Soundscape
                if (result == null) {
                    // Playback starts only if the activity is still alive when the download ends.
                    if (ContextUtils.isNotFinishing(activity)) {
                        onPlaySound(item);
                    }
                } else {
                    view.showOfflineMessage();
                    clearCurrentSelectionOnError(item);
                }
            }
        };

        // Runs on the shared HTTP executor from API instead of the default AsyncTask executor.
        downloadTask.executeOnExecutor(API.getInstance().mHTTPAsyncTasksExecutor);
    }

    private void parseJsonSoundscapes() {

        // Results are delivered on the main thread, and wrapping happens there too, because
        // observeOn comes before flatMap.
        DisposableSingleObserver<List<SoundscapeDataItemWrapper>> subscription = new DisposableSingleObserver<List<SoundscapeDataItemWrapper>>() {
            @Override
            public void onSuccess(List<SoundscapeDataItemWrapper> soundscapes) {
                //cache results and show
                soundscapeMusicModel = soundscapes;
                //check where previously selscted URL belongs
                markCurrentlySelectedSoundscape(soundscapeMusicModel);
                //show to user
                view.showSoundscapes(soundscapeMusicModel, isPremium);

                SoundscapesPresenterImpl.this.soundscapeMusicModel = soundscapeMusicModel;
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                view.showOfflineMessage();
            }
        };

        // get items, put into item wrapper and add to list, subscribe on background thread
        subscriptionList.add(soundscapeService.getSoundscapes().subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                flatMap(it -> Observable.fromIterable(it.getSoundscapesList())).
                map((SoundscapeMusicData it) -> new SoundscapeDataItemWrapper(it)).
                toList().subscribeWith(subscription));
    }

    /**
     * loads from settings and marks as currently selected one from settings
     *
     * @param items list of all wrappers
     */
    private void markCurrentlySelectedSoundscape(List<SoundscapeDataItemWrapper> items) {
        String url = settings.getSoundscapeFilePath();
        // A null or empty saved path leaves everything unchecked. If several items share the path,
        // all are checked and the last one becomes selectedSoundscape.
        if (!TextUtils.isEmpty(url)) {
            Observable.fromIterable(items).
                    filter(soundscapeDataItemWrapper -> url.equals(soundscapeDataItemWrapper.getLocalUrl())).
                    subscribe(soundscapeDataItemWrapper -> {
                        soundscapeDataItemWrapper.setChecked(true);
                        selectedSoundscape = soundscapeDataItemWrapper;
                    });
        }
    }

    private void onPauseSound() {
        currentlyPlayingItem.setActive(false);
        currentlyPlayingItem = null;
        soundscapeMediaService.stop();
        view.refreshSoundscapes(isPremium);
    }

    private void onPlaySound(SoundscapeDataItemWrapper item) {
        // Only one item is shown as active at a time.
        if (currentlyPlayingItem != null) currentlyPlayingItem.setActive(false);

        currentlyPlayingItem = item;
        currentlyPlayingItem.setActive(true);
        soundscapeMediaService.startAndPlayTrack(item.getLocalUrl(), () -> onPlaybackEnded(item));
        view.refreshSoundscapes(isPremium);
    }

    /**
     * A preview that ended by itself, or could not play, shows its row stopped.
     */
    private void onPlaybackEnded(SoundscapeDataItemWrapper item) {
        item.setActive(false);
        if (item == currentlyPlayingItem) {
            currentlyPlayingItem = null;
        }
        if (view != null) {
            view.refreshSoundscapes(isPremium);
        }
    }

    private void requestViewRefresh() {
        long currentTime = System.currentTimeMillis();
        // Progress updates are throttled to one refresh per 600 ms. After a refresh at 1000 ms
        // with updates every 100 ms, 1600 is skipped (exactly 600) and the next refresh happens at
        // 1700.
        if (currentTime - lastScreenUpdate > 0.6 * 1000) {
            view.refreshSoundscapes(isPremium);
            lastScreenUpdate = currentTime;
        }
    }

}
