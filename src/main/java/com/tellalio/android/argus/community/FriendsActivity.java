/*
 * Lets the user pick friends to tag. start launches this screen for a result from a fragment,
 * passing the users already tagged. onCreate loads the friends asynchronously, showFriends fills a
 * multiple-choice list and checks those already tagged, and done returns the checked ones and
 * closes. The tagged users travel as a parcelable list extra under TAGGED_USERS_KEY in both
 * directions.
 */
package com.tellalio.android.argus.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.UserPointer;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.FriendsRequest;
import com.tellalio.android.argus.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's friends, to tag in a check-in: the ones already tagged start checked, and done
 * hands back those checked under TAGGED_USERS_KEY.
 */
public class FriendsActivity extends AppCompatActivity {

    public static final String TAGGED_USERS_KEY = "TAGGED_USERS_KEY";
    private static final int REQUEST_CODE = 1234;
    private static final String LOG_TAG = "FriendsActivity";

    private ListView mList;

    public static void start(Fragment fragment, ArrayList<UserPointer> taggedUsers) {
        // Started through the fragment so that the result, with REQUEST_CODE, comes back to that
        // fragment's onActivityResult.
        fragment.startActivityForResult(new Intent(fragment.getActivity(), FriendsActivity.class)
                .putParcelableArrayListExtra(TAGGED_USERS_KEY, taggedUsers), REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);
        mList = findViewById(R.id.friends_list);
        mList.setEmptyView(findViewById(R.id.friends_empty));
        // Done works even before the friends arrive. In that case it finds no adapter and returns
        // an empty list.
        findViewById(R.id.friends_done).setOnClickListener(v -> done());
        API.getInstance().asyncCallRequest(new FriendsRequest(), new API.OnAPIAsyncResponse<List<UserPointer>>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<List<UserPointer>> request, List<UserPointer> friends) {
                showFriends(friends);
            }

            @Override
            public void onAPIRequestFailure(APIRequest<List<UserPointer>> request, APIException exception) {
                // On failure only a warning is logged. The list stays empty, and done still
                // returns RESULT_OK with no users.
                Log.w(LOG_TAG, "Could not read the friends", exception);
            }
        });
    }

    private void showFriends(List<UserPointer> friends) {
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, friends));
        // Read from the launch intent; a launch without the extra gives null, and then every row
        // is left unchecked.
        ArrayList<UserPointer> tagged = getIntent().getParcelableArrayListExtra(TAGGED_USERS_KEY);
        for (int i = 0; i < friends.size(); i++) {
            // Row positions match the friends' order because ArrayAdapter keeps the given list.
            // Every row is set, and matching relies on UserPointer equality. Example: friends [A,
            // B, C] with tagged [B] checks only row 1.
            mList.setItemChecked(i, tagged != null && tagged.contains(friends.get(i)));
        }
    }

    private void done() {
        ArrayList<UserPointer> tagged = new ArrayList<>();
        // The adapter test ends the loop at once when there is no adapter yet.
        for (int i = 0; mList.getAdapter() != null && i < mList.getAdapter().getCount(); i++) {
            if (mList.isItemChecked(i)) {
                // The cast holds because the adapter was built from UserPointer items.
                tagged.add((UserPointer) mList.getAdapter().getItem(i));
            }
        }
        // RESULT_OK is returned even when nothing is checked, so the caller gets an empty list
        // rather than a cancellation.
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(TAGGED_USERS_KEY, tagged));
        finish();
    }
}
