/*
 * Loads the user's pending friend requests with one asynchronous API request started in onCreate,
 * then fills the list with a FriendRequestResponseAdapter. The empty view shows until then, and
 * also when there are no requests. The activity is itself the request's callback. Both results
 * first pass ContextUtils.isNotFinishing before any views or dialogs are touched.
 */
package com.tellalio.android.argus.community;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.UserPointer;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.FriendRequestsRequest;
import com.tellalio.android.argus.community.friendrequestresponse.FriendRequestResponseAdapter;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend requests the user has not answered, to accept or ignore.
 */
public class FriendRequestsActivity extends AppCompatActivity implements API.OnAPIAsyncResponse<List<UserPointer>> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_requests);
        ListView list = findViewById(R.id.friend_requests_list);
        list.setEmptyView(findViewById(R.id.friend_requests_empty));
        // Sent again on every onCreate, so recreating the activity fetches the list again.
        API.getInstance().asyncCallRequest(new FriendRequestsRequest(), this);
    }

    @Override
    public void onAPIRequestSuccess(APIRequest<List<UserPointer>> request, List<UserPointer> requests) {
        // The results are copied into a new ArrayList of AbstractUserPointer because the adapter
        // takes that element type. The copy also keeps the adapter's list apart from the one the
        // API handed back.
        if (ContextUtils.isNotFinishing(this)) {
            ((ListView) findViewById(R.id.friend_requests_list)).setAdapter(
                    new FriendRequestResponseAdapter(this, new ArrayList<AbstractUserPointer>(requests), new TintDrawableHelper(this)));
        }
    }

    @Override
    public void onAPIRequestFailure(APIRequest<List<UserPointer>> request, APIException exception) {
        if (ContextUtils.isNotFinishing(this)) {
            // On failure the list gets no adapter and keeps showing its empty view.
            ExceptionHandlerResolver.resolveApiFailure(this, request, exception, null);
        }
    }
}
