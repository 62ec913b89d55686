/*
 * Signs up a user, has two new accounts send that user friend requests through the backend server,
 * then reaches the requests screen through a friendRequest deep link and answers one row with
 * accept and the other with remove. Row names are read by building each row view from the list
 * adapter, and accepted friends are read from a newly built friends screen. Accepting moves a name
 * from the rows into the friends list, while removing only drops the row. A newly built requests
 * screen must then show no rows. askedBy switches the default session to the new account to edit
 * its profile, and must switch back before the request is sent, because the rest of the test acts
 * as the signed-in user.
 */
package com.tellalio.android.argus.community;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.SignUpRequest;
import com.tellalio.android.argus.api.request.UserProfileRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestsActivityTest {

    /**
     * Another user of the name, with a picture 8 pixels wide, who asks the signed-in one to be
     * friends; their name.
     */
    public static String askedBy(Session me, String name) throws Exception {
        // A random UUID goes into the address, so each call creates a separate account even when
        // two calls pass the same name.
        Session other = API.getInstance().callRequest(new SignUpRequest(name + "-" + UUID.randomUUID() + "@mail.example", "secret", null));
        // The picture file is named after the new account's user id in the app cache directory, so
        // each account gets its own file.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), other.getUserId() + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The profile requests below are made under the default session, so it points at the new
        // account until it is restored to me two steps later.
        SessionController.setDefaultSession(other);
        // The stored profile is fetched and sent back with only the name and picture changed, so
        // the request carries the profile's other fetched values unchanged.
        UserProfile profile = API.getInstance().callRequest(new UserProfileRequest());
        profile.setName(name);
        profile.setPictureUri(Uri.fromFile(picture));
        API.getInstance().callRequest(new UserProfileRequest(profile));
        SessionController.setDefaultSession(me);
        // The argument order makes the new account the sender and the signed-in user the receiver
        // of the request.
        BackendServer.start(BuildConfig.API_ADDRESS).requestFriendship(other.getUserId(), me.getUserId());
        // The name is returned as given, so a caller can keep it in a variable and compare it with
        // the rows later.
        return name;
    }

    /**
     * getView is passed a null convertView, so a new row view is built for each adapter position,
     * and names come back in adapter order.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.friend_request_name)).getText().toString());
        }
        return names;
    }

    /**
     * Each call builds and sets up a new friends screen, so the list reflects the current stored
     * state; the null check on the adapter returns an empty list when no adapter has been set.
     */
    private static List<String> friends() {
        Activity picker = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        AppHost.settle();
        ListView list = picker.findViewById(R.id.friends_list);
        List<String> friends = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            friends.add(list.getAdapter().getItem(i).toString());
        }
        return friends;
    }

    /**
     * The name must be one of the current rows; its position comes from names, and the settle lets
     * the answer finish before the caller reads the list again.
     */
    private static void answer(ListView list, String name, int button) {
        list.getAdapter().getView(names(list).indexOf(name), null, list).findViewById(button).performClick();
        AppHost.settle();
    }

    @Test
    public void acceptMakesAFriendIgnoreDoesNotAndBothHideTheRow() throws Exception {
        Session me = AppHost.signUp();
        String ann = askedBy(me, "ann");
        String bob = askedBy(me, "bob");
        // The intent is made explicit to the parser activity with the link as its data, and
        // AppHost.show follows it to whichever screen the parser opens, checked on the next line.
        Activity requests = AppHost.show(new Intent(Intent.ACTION_VIEW, Uri.parse(DeepLinkUtils.SCHEME + "://friendRequest"))
                .setClass(RuntimeEnvironment.getApplication(), ParseDeepLinkActivity.class));
        assertEquals(FriendRequestsActivity.class, requests.getClass());
        ListView list = requests.findViewById(R.id.friend_requests_list);
        // Both sides are compared as sets because the test does not fix the order in which the two
        // requests are listed.
        assertEquals(new java.util.HashSet<>(Arrays.asList(ann, bob)), new java.util.HashSet<>(names(list)));

        answer(list, ann, R.id.friend_request_accept);
        assertEquals(Arrays.asList(bob), names(list));
        assertEquals(Arrays.asList(ann), friends());

        answer(list, bob, R.id.friend_request_remove);
        assertEquals(Arrays.asList(), names(list));
        assertEquals(Arrays.asList(ann), friends());
        // A new screen instance loads the requests again, so this checks that both answered
        // requests stay gone and were not only removed from the old adapter.
        Activity again = Robolectric.buildActivity(FriendRequestsActivity.class).setup().get();
        AppHost.settle();
        assertEquals(0, ((ListView) again.findViewById(R.id.friend_requests_list)).getAdapter().getCount());
    }
}
