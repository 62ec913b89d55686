/*
 * Completes a check-in passed in as JSON: on first creation it adds a CompletionFragment fed with
 * an empty social data bundle and the check-in's type and subtype. When the fragment reports
 * success, the bundle's privacy, note, tags, tagged users, place and image become properties of
 * that same check-in, which is then inserted through the bound sync service before the screen
 * closes.
 */
package com.tellalio.android.argus.check_ins.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserPointer;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.utils.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The last step of adding a check-in: {@link CompletionFragment} adds a photo, privacy, tags,
 * friends, a place and a note; accept stores the check-in through the sync service and closes.
 */
public class CompletionActivity extends AppCompatActivity implements CompletionFragment.CompletionFragmentResultListener {

    private static final String EXTRA_CHECK_IN = "checkIn";

    private CheckIn mCheckIn;
    private CheckinsSyncServiceConnectionHelper mSyncServiceHelper;

    public static void start(Context context, CheckIn checkIn) {
        context.startActivity(new Intent(context, CompletionActivity.class)
                .putExtra(EXTRA_CHECK_IN, ObjectMapperProvider.toJson(checkIn)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check-in is rebuilt from the intent on every creation, restores included. The
        // fragment is added only when there is no saved state, because the fragment manager
        // restores an existing one.
        mCheckIn = ObjectMapperProvider.fromJson(getIntent().getStringExtra(EXTRA_CHECK_IN), CheckIn.class);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, CompletionFragment.newInstance(
                    new CheckInSocialDataBundle(), mCheckIn.getType(), mCheckIn.getSubtype()), CompletionFragment.TAG).commit();
        }
    }

    public ICheckIn getCheckIn() {
        return mCheckIn;
    }

    @Override
    public void onCompletionFragmentSuccess(CheckInSocialDataBundle bundle) {
        // A non-null helper means a save has already started, so a repeated success does nothing
        // and the check-in is inserted only once.
        if (mSyncServiceHelper != null) {
            return;
        }
        mCheckIn.setProperty("privacy", bundle.getPrivacy());
        // A note that TextUtils.isEmpty treats as empty is stored as null, not as text.
        mCheckIn.setProperty("note", TextUtils.isEmpty(bundle.getNote()) ? null : bundle.getNote());
        // Tags, tagged users, place and image are set only when they are present.
        if (!bundle.getServerTags().isEmpty()) {
            mCheckIn.setProperty("tags", bundle.getServerTags());
        }
        if (!bundle.getTaggedUsers().isEmpty()) {
            List<Map<String, Object>> users = new ArrayList<>();
            for (UserPointer user : bundle.getTaggedUsers()) {
                // The shared JSON mapper converts each user pointer into a plain map.
                users.add(ObjectMapperProvider.getSharedJsonInstance().convertValue(user, Map.class));
            }
            mCheckIn.setProperty("tagged_users", users);
        }
        if (bundle.getPlace() != null) {
            Map<String, Object> place = new HashMap<>();
            place.put("name", bundle.getPlace().getName());
            place.put("latitude", bundle.getPlace().getLocation().latitude);
            place.put("longitude", bundle.getPlace().getLocation().longitude);
            mCheckIn.setProperty("place", place);
        }
        if (bundle.getImageUri() != null) {
            mCheckIn.setProperty("image", bundle.getImageUri().toString());
        }
        mSyncServiceHelper = new CheckinsSyncServiceConnectionHelper(this);
        // Runs once the service is bound: it inserts the single check-in, unbinds and then
        // finishes. The helper stays in the field, which keeps the guard above closed.
        mSyncServiceHelper.setOnServiceReadyListener(service -> {
            service.insertCheckIns(Collections.singletonList(mCheckIn));
            mSyncServiceHelper.unbindService();
            finish();
        });
        mSyncServiceHelper.bindService();
    }
}
