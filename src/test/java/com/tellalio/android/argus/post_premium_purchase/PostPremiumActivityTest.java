/*
 * A Robolectric test opens PostPremiumActivity for a logged-in user whose profile picture is a
 * small PNG in the cache directory. The screen must show the profile view with that avatar decoded
 * into a bitmap, and its unlock control must start UnlockPremiumActivity. NATIVE graphics mode
 * makes Robolectric encode and decode real pixels, so the written PNG loads as an actual bitmap.
 */
package com.tellalio.android.argus.post_premium_purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.UserProfileManager;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostPremiumActivityTest {

    @Test
    public void celebratesWithTheUsersAvatarAndOpensTheUnlockedFeatures() throws Exception {
        File avatar = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            // A 16 by 16 ARGB bitmap compressed to PNG at quality 100 gives the avatar a real
            // image file to load.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Session session = new Session();
        session.setUserId("user-1");
        session.setToken("token");
        SessionController.setDefaultSession(session);
        // The profile JSON points picture at the file URI of that PNG and uses the same id as the
        // session.
        UserProfileManager.setLoggedUserProfile(ObjectMapperProvider.fromJson(
                "{\"id\":\"user-1\",\"picture\":\"" + android.net.Uri.fromFile(avatar) + "\"}", UserProfile.class));

        PostPremiumActivity screen = Robolectric.buildActivity(PostPremiumActivity.class).setup().visible().get();
        // The avatar arrives asynchronously, so the loop polls for up to 50 rounds. Each round
        // advances the main looper by 100 ms, settles, and sleeps 20 ms of real time, and the loop
        // stops as soon as a drawable is set.
        for (int i = 0; i < 50 && ((ImageView) screen.findViewById(R.id.image_view_user_details_avatar)).getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AppHost.settle();
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.profileView).getVisibility());
        assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.image_view_user_details_avatar)).getDrawable()).getBitmap());

        screen.findViewById(R.id.unlockFeature).performClick();
        assertEquals(UnlockPremiumActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
