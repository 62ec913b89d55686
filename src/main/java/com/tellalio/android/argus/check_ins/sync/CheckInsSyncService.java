/*
 * Runs a bound and started service around a CheckInsDatabase. Writes, syncs and asynchronous
 * queries are posted to one HandlerThread, so they run one at a time in posting order, and results
 * and listener calls are posted back to the main looper. Stored check-ins get a null id and their
 * remote ids join mPendingRemoteIds; a MESSAGE_SYNC then uploads the rows with a null id and
 * downloads the user's check-ins while a session exists. The pending list drives the sync
 * notification and the pending-count listeners.
 */
package com.tellalio.android.argus.check_ins.sync;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.CheckInUploadRequest;
import com.tellalio.android.argus.api.request.CheckInsDownloadRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.ActivityPriority;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.sql.CheckInsDatabase;
import com.tellalio.android.argus.check_ins.sync.helpers.ObservableList;
import com.tellalio.android.argus.db.ObjectDatabase;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.utils.Observer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the user's check-ins: stores them on the device, answers queries over them, and while
 * a user is signed in uploads the ones the backend lacks and downloads the user's own. Store
 * and sync work runs on one worker thread; answers and notifications come on the main thread.
 */
public class CheckInsSyncService extends Service {

    private static final String LOG_TAG = "CheckInsSyncService";
    /**
     * The only message handleWorkerMessage acts on; sending it while one already waits queues
     * another sync pass.
     */
    private static final int MESSAGE_SYNC = 1;

    public interface OnQueryResultsListener<T> {
        void onQueryResults(T result);
    }

    public interface OnPendingSyncCheckInsCountListener {
        void onPendingSyncCheckInsCountChanged(int count);
    }

    private final Handler.Callback mWorkerCallback = CheckInsSyncWorkerCallback.lambdaFactory$(this);
    private final Observer mSessionObserver = CheckInsSyncSessionObserver.lambdaFactory$(this);
    private final CheckInsSyncServiceBinder mBinder = new CheckInsSyncServiceBinder(this);
    /** The remote ids of the check-ins that wait for upload. */
    private final ObservableList<String> mPendingRemoteIds = new ObservableList<>();
    /**
     * Copy-on-write lists: dispatch loops iterate over a snapshot, so a listener added or removed
     * on another thread during a dispatch does not disturb the loop.
     */
    private final List<ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn>> mChangeListeners = new CopyOnWriteArrayList<>();
    private final List<OnPendingSyncCheckInsCountListener> mPendingCountListeners = new CopyOnWriteArrayList<>();
    /**
     * Set in onCreate; methods that post to mWorkerHandler need onCreate to have run.
     */
    private Handler mMainHandler;
    private HandlerThread mWorkerThread;
    private Handler mWorkerHandler;
    private CheckInsDatabase mDatabase;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate() {
        super.onCreate();
        mMainHandler = new Handler(Looper.getMainLooper());
        mDatabase = new CheckInsDatabase();
        // The notification callback is attached before any remote id is added, so the first
        // insertion already shows the sync notification.
        mPendingRemoteIds.addOnListChangedCallback(new CheckInsSyncNotificationCallback(this));
        mWorkerThread = new HandlerThread("CheckInsSyncThread");
        // The thread is started first because getLooper gives a looper only once the thread runs.
        mWorkerThread.start();
        mWorkerHandler = new Handler(mWorkerThread.getLooper(), mWorkerCallback);
        SessionController.addDefaultSessionChangeObserver(mSessionObserver);
        // Posted first, so stored check-ins that were never uploaded are queued before any file
        // action from onStartCommand runs.
        mWorkerHandler.post(CheckInsSyncPendingQueue.lambdaFactory$(this));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onDestroy() {
        SessionController.deleteDefaultSessionChangeObserver(mSessionObserver);
        // quitSafely lets messages already due run and drops later ones; the observer is removed
        // first so a session change no longer posts to the quitting thread.
        mWorkerThread.quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Takes a file of check-ins to insert, update or delete ("ACTION TYPE" with "CHECK INS FILE
     * URI KEY").
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent does nothing.
        if (intent != null) {
            Runnable action = getCheckInsAction(intent.getStringExtra("ACTION TYPE"),
                    (Uri) intent.getParcelableExtra("CHECK INS FILE URI KEY"));
            if (action != null) {
                mWorkerHandler.post(action);
            }
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service to
        // redeliver this command.
        return START_NOT_STICKY;
    }

    private Runnable getCheckInsAction(String actionType, Uri uri) {
        // The list starts empty; the chosen action fills it from the file on the worker thread.
        List<CheckIn> checkIns = new ArrayList<>();
        if ("INSERT".equals(actionType)) {
            return CheckInsSyncInsert.lambdaFactory$(this, checkIns, uri);
        } else if ("UPDATE".equals(actionType)) {
            return CheckInsSyncUpdate.lambdaFactory$(this, checkIns, uri);
        } else if ("DELETE".equals(actionType)) {
            return CheckInsSyncDelete.lambdaFactory$(this, checkIns, uri);
        }
        // Unknown or missing action types are logged and nothing is posted.
        Log.w(LOG_TAG, "Unknown action " + actionType);
        return null;
    }

    void insertFromFile(List<CheckIn> checkIns, Uri uri) {
        if (readCheckIns(uri, checkIns)) {
            store(SyncAction.INSERT, checkIns);
        }
    }

    void updateFromFile(List<CheckIn> checkIns, Uri uri) {
        if (readCheckIns(uri, checkIns)) {
            store(SyncAction.UPDATE, checkIns);
        }
    }

    void deleteFromFile(List<CheckIn> checkIns, Uri uri) {
        if (readCheckIns(uri, checkIns)) {
            for (CheckIn checkIn : checkIns) {
                // Deletion only marks the rows: store keeps them so the next sync uploads the
                // deletion, while CheckInsDatabase's queries hide them.
                checkIn.setProperty("deleted", true);
            }
            store(SyncAction.DELETE, checkIns);
        }
    }

    /**
     * Reads the Smile file of check-ins into the list and deletes the file.
     */
    private boolean readCheckIns(Uri uri, List<CheckIn> into) {
        // The uri's path is used as a local file path.
        File file = new File(uri.getPath());
        try {
            into.addAll(ObjectMapperProvider.getSharedSmileInstance().readValue(file, new TypeReference<List<CheckIn>>() { }));
            return true;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Could not read check-ins from " + uri, e);
            return false;
        } finally {
            // The file is deleted whether or not it could be read.
            file.delete();
        }
    }

    /**
     * Stores the check-ins, changed as they are, and queues them for upload. Runs on the worker.
     */
    private void store(SyncAction action, List<CheckIn> checkIns) {
        for (CheckIn checkIn : checkIns) {
            // A null id marks each check-in as not uploaded, which is what queryNotUploaded
            // selects on the next sync.
            checkIn.setProperty("id", null);
        }
        mDatabase.insertOrReplace(checkIns);
        for (CheckIn checkIn : checkIns) {
            // The contains check keeps each remote id in the pending list once, however often its
            // check-in is stored before upload.
            if (!mPendingRemoteIds.contains(checkIn.getRemoteId())) {
                mPendingRemoteIds.add(checkIn.getRemoteId());
            }
        }
        // Listeners get a copy, so later changes to the caller's list do not reach them.
        dispatchNotification(action, new ArrayList<ICheckIn>(checkIns));
        dispatchPendingObjectsCountChangedNotification(mPendingRemoteIds.size());
        // The sync message goes on the same worker queue, so it runs after this store has
        // finished.
        mWorkerHandler.sendEmptyMessage(MESSAGE_SYNC);
    }

    /**
     * Stores new check-ins and queues them for upload.
     */
    public void insertCheckIns(List<CheckIn> checkIns) {
        // Copied on the caller's thread so the caller may change its list after the call without
        // affecting what is stored.
        final List<CheckIn> copy = new ArrayList<>(checkIns);
        mWorkerHandler.post(() -> store(SyncAction.INSERT, copy));
    }

    /**
     * The worker's messages: a sync uploads what waits and downloads the user's check-ins.
     */
    boolean handleWorkerMessage(Message message) {
        // Returning false for other messages lets the Handler pass them on to its own
        // handleMessage.
        if (message.what != MESSAGE_SYNC) {
            return false;
        }
        // Without a session the message is consumed and nothing syncs; pending check-ins stay
        // queued for a later pass.
        if (SessionController.getDefaultSession() == null) {
            return true;
        }
        try {
            for (ICheckIn checkIn : mDatabase.queryNotUploaded()) {
                // Uploads one at a time, oldest first. The returned check-in is written back with
                // insertOrReplace, and its remote id leaves the pending list only after that
                // write; an APIException ends the whole pass and leaves this check-in and later
                // ones pending.
                CheckIn uploaded = API.getInstance().callRequest(new CheckInUploadRequest(checkIn));
                mDatabase.insertOrReplace(Collections.singletonList(uploaded));
                mPendingRemoteIds.remove(checkIn.getRemoteId());
            }
            List<CheckIn> own = API.getInstance().callRequest(new CheckInsDownloadRequest());
            // Downloaded check-ins whose remote id is still pending are dropped, so a local change
            // that has not reached the backend is not overwritten by the server's copy.
            own.removeIf(checkIn -> mPendingRemoteIds.contains(checkIn.getRemoteId()));
            mDatabase.insertOrReplace(own);
            dispatchNotification(SyncAction.UPDATE, new ArrayList<ICheckIn>(own));
        } catch (APIException e) {
            Log.w(LOG_TAG, "Sync failed; it is tried again on the next change", e);
        }
        // Sent whether or not the sync succeeded, since uploads before a failure have already
        // shrunk the list.
        dispatchPendingObjectsCountChangedNotification(mPendingRemoteIds.size());
        return true;
    }

    /**
     * Signing in syncs; signing out forgets the check-ins of the user who left.
     */
    void onSessionChanged(LooperAwareObservable observable, Session session) {
        if (session != null) {
            mWorkerHandler.sendEmptyMessage(MESSAGE_SYNC);
        } else {
            // Posted rather than run here so the wipe happens on the worker after work already
            // queued; listeners then hear a DELETE with an empty list.
            mWorkerHandler.post(() -> {
                mDatabase.deleteAll();
                mPendingRemoteIds.clear();
                dispatchNotification(SyncAction.DELETE, new ArrayList<ICheckIn>());
                dispatchPendingObjectsCountChangedNotification(0);
            });
        }
    }

    /**
     * Queues the stored check-ins that the backend lacks, and syncs.
     */
    void queueNotUploaded() {
        // Adds the remote ids of rows with a null id, deleted ones included, then starts a sync.
        for (ICheckIn checkIn : mDatabase.queryNotUploaded()) {
            mPendingRemoteIds.add(checkIn.getRemoteId());
        }
        dispatchPendingObjectsCountChangedNotification(mPendingRemoteIds.size());
        mWorkerHandler.sendEmptyMessage(MESSAGE_SYNC);
    }

    public void addOnObjectDatabaseChangeListener(ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> listener) {
        mChangeListeners.add(listener);
    }

    public void removeOnObjectDatabaseChangeListener(ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> listener) {
        mChangeListeners.remove(listener);
    }

    /**
     * The listener hears the number of check-ins waiting for upload now, and each time it
     * changes.
     */
    public void addOnPendingSyncCheckInsCountListener(OnPendingSyncCheckInsCountListener listener) {
        mPendingCountListeners.add(listener);
        // The count is read on the worker, where the pending list changes, and is sent to every
        // registered listener, not only the new one.
        mWorkerHandler.post(() -> dispatchPendingObjectsCountChangedNotification(mPendingRemoteIds.size()));
    }

    public void removeOnPendingSyncCheckInsCountListener(OnPendingSyncCheckInsCountListener listener) {
        mPendingCountListeners.remove(listener);
    }

    private void dispatchNotification(SyncAction action, List<ICheckIn> checkIns) {
        for (ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> listener : mChangeListeners) {
            // Each listener gets its own runnable on the main thread, but all share the same list.
            mMainHandler.post(CheckInsSyncChangeNotification.lambdaFactory$(action, listener, checkIns));
        }
    }

    @SuppressWarnings("unchecked")
    static void notifyChangeListener(SyncAction action, ObjectDatabase.OnObjectDatabaseChangeListener listener, List checkIns) {
        // The raw listener and list are passed through unchecked to the typed callback.
        listener.onObjectDatabaseChanged(action, checkIns);
    }

    private void dispatchPendingObjectsCountChangedNotification(int count) {
        for (OnPendingSyncCheckInsCountListener listener : mPendingCountListeners) {
            mMainHandler.post(CheckInsSyncPendingCountNotification.lambdaFactory$(listener, count));
        }
    }

    static void notifyPendingCountListener(OnPendingSyncCheckInsCountListener listener, int count) {
        listener.onPendingSyncCheckInsCountChanged(count);
    }

    /**
     * Runs the query on the worker after any writes already queued and posts the result to the
     * main thread. A failing query is logged and the listener gets null, so listeners must accept
     * null.
     */
    private <T> void queryAsynchronously(final Callable<T> query, final OnQueryResultsListener<T> listener) {
        mWorkerHandler.post(() -> {
            T result;
            try {
                result = query.call();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Query failed", e);
                result = null;
            }
            final T answer = result;
            mMainHandler.post(() -> listener.onQueryResults(answer));
        });
    }

    /**
     * Runs on the calling thread, not the worker, so it is not ordered after queued writes.
     */
    public CheckInsCursor queryCheckInsByType(String type, String subtype, Long fromTimestamp) {
        return mDatabase.queryByType(type, subtype, fromTimestamp);
    }

    public CheckInsCursor queryCheckInsByProperty(String propertyName, Object propertyValue) {
        return mDatabase.queryByProperty(propertyName, propertyValue);
    }

    public void queryCheckInsByTypeAsynchronously(String type, String subtype, Long fromTimestamp,
                                                  OnQueryResultsListener<CheckInsCursor> listener) {
        queryCheckInsByTypeAsynchronously(type, subtype, fromTimestamp, null, listener);
    }

    public void queryCheckInsByTypeAsynchronously(String type, String subtype, Long fromTimestamp, Long toTimestamp,
                                                  OnQueryResultsListener<CheckInsCursor> listener) {
        queryAsynchronously(() -> mDatabase.queryByType(type, subtype, fromTimestamp, toTimestamp), listener);
    }

    public void queryCheckInsByPropertyAsynchronously(String propertyName, Object propertyValue,
                                                      OnQueryResultsListener<CheckInsCursor> listener) {
        queryAsynchronously(() -> mDatabase.queryByProperty(propertyName, propertyValue), listener);
    }

    public void queryForLatestActivityPrioritiesAsynchronously(OnQueryResultsListener<SortedSet<ActivityPriority>> listener) {
        queryAsynchronously(() -> mDatabase.queryForLatestActivityPriorities(), listener);
    }
}
