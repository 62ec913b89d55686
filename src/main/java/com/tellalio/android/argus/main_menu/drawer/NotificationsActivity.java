/*
 * Fetches the user's notifications asynchronously when created, then shows them in a list. It
 * counts those newer than the stored last-seen timestamp and sends that count to the drawer
 * listener singleton. While counting, it keeps the newest timestamp in mNewest, and onStop stores
 * that value, so the next visit treats everything loaded now as seen. Both API callbacks do
 * nothing once the activity is finishing.
 */
package com.tellalio.android.argus.main_menu.drawer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Notification;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.NotificationsRequest;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver;

import java.util.List;

/**
 * The user's notifications, those since the last visit highlighted; leaving marks them seen.
 */
public class NotificationsActivity extends AppCompatActivity implements API.OnAPIAsyncResponse<List<Notification>> {

    private final NotificationDatabase mDatabase = new NotificationDatabase();
    /**
     * Largest notification timestamp loaded so far; it stays 0 until a response arrives, so
     * leaving early stores nothing.
     */
    private long mNewest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        ListView list = findViewById(R.id.notifications_list);
        // A ListView also shows its empty view while it has no adapter, which is the case until
        // the request succeeds.
        list.setEmptyView(findViewById(R.id.notifications_empty));
        API.getInstance().asyncCallRequest(new NotificationsRequest(), this);
    }

    @Override
    public void onAPIRequestSuccess(APIRequest<List<Notification>> request, List<Notification> notifications) {
        if (ContextUtils.isNotFinishing(this)) {
            int unseen = 0;
            for (Notification notification : notifications) {
                // Example: stored 100 and timestamps 90, 120, 150 give unseen 2 and mNewest 150.
                unseen += notification.getTimestamp() > mDatabase.getTimestamp() ? 1 : 0;
                mNewest = Math.max(mNewest, notification.getTimestamp());
            }
            // The stored timestamp is not changed here, only in onStop, so the count and the list
            // both compare against the value from before this visit.
            NotificationDrawerListenerImpl.getInstance().setNotificationAmount(unseen);
            ((ListView) findViewById(R.id.notifications_list)).setAdapter(new NotificationAdapter(this, notifications, mDatabase));
        }
    }

    @Override
    public void onAPIRequestFailure(APIRequest<List<Notification>> request, APIException exception) {
        if (ContextUtils.isNotFinishing(this)) {
            ExceptionHandlerResolver.resolveApiFailure(this, request, exception, null);
        }
    }

    @Override
    protected void onStop() {
        // The timestamp only moves forward; an older or equal mNewest leaves it as it is.
        if (mNewest > mDatabase.getTimestamp()) {
            mDatabase.setTimestamp(mNewest);
        }
        super.onStop();
    }
}
