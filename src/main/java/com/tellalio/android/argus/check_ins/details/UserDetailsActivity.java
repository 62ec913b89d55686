/*
 * Requests a user's profile by the id in the intent as soon as the screen is created and fills in
 * the picture, name and about text when the answer arrives. A failure goes to the shared API
 * failure handler.
 */
package com.tellalio.android.argus.check_ins.details;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.UserRequest;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver;
import com.tellalio.android.argus.utils.picasso.PicassoHttps;

/**
 * A user's page: their picture, name and about text, as the backend has them.
 */
public class UserDetailsActivity extends AppCompatActivity implements API.OnAPIAsyncResponse<UserProfile> {

    public static final String EXTRA_USER_ID = "user id";

    /**
     * Opens the user's page; the shared view, if any, moves into its picture.
     */
    public static void start(AppCompatActivity activity, View sharedView, String userId) {
        Intent intent = new Intent(activity, UserDetailsActivity.class).putExtra(EXTRA_USER_ID, userId);
        // With a shared view, the start uses a scene transition named "avatar"; with none, the
        // options are null and the screen opens normally.
        ActivityCompat.startActivity(activity, intent, sharedView == null ? null
                : ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, "avatar").toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);
        // The request runs asynchronously with this activity as its callback, so either result may
        // arrive after the user has left.
        API.getInstance().asyncCallRequest(new UserRequest(getIntent().getStringExtra(EXTRA_USER_ID)), this);
    }

    @Override
    public void onAPIRequestSuccess(APIRequest<UserProfile> request, UserProfile user) {
        // Views are touched only while the activity is not finishing, because the response can
        // arrive after it has closed.
        if (ContextUtils.isNotFinishing(this)) {
            ImageView avatar = findViewById(R.id.user_details_avatar);
            // The picture URI is requested at the avatar_size_notification dimension in pixels.
            // The name on the next line falls back to the first name when the full name is null.
            PicassoHttps.buildAvatarRequest(user.getPictureUri(getResources().getDimensionPixelSize(R.dimen.avatar_size_notification)), avatar);
            ((TextView) findViewById(R.id.user_details_name)).setText(user.getName() == null ? user.getFirstName() : user.getName());
            ((TextView) findViewById(R.id.user_details_about)).setText(user.getAbout());
        }
    }

    @Override
    public void onAPIRequestFailure(APIRequest<UserProfile> request, APIException exception) {
        if (ContextUtils.isNotFinishing(this)) {
            // Uses the same guard as on success. The shared resolver gets the request and the
            // exception, with null as its last argument.
            ExceptionHandlerResolver.resolveApiFailure(this, request, exception, null);
        }
    }
}
