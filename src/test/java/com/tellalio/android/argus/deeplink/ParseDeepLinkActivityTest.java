/*
 * Opens links through ParseDeepLinkActivity exactly as a tap would and checks which screen each
 * one reaches. The water link opens the resolver titled Water with 250 already filled in. A
 * checkin link carrying a remote id and type=sleepreport opens the details of a check-in that was
 * first stored locally. An unknown host falls back to MainActivity. The sign-out link comes last
 * because it ends the session the earlier links run under, leaves no default session, and lands on
 * AuthenticationActivity.
 */
package com.tellalio.android.argus.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.sql.CheckInsDatabase;
import com.tellalio.android.argus.check_ins.details.UserActivityResolverActivity;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.main_menu.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ParseDeepLinkActivityTest {

    /**
     * Opens the link as a tap on it would, and follows the screens it opens.
     */
    private static Activity open(Uri uri) throws Exception {
        return AppHost.show(new Intent(Intent.ACTION_VIEW, uri).setClass(RuntimeEnvironment.getApplication(), ParseDeepLinkActivity.class));
    }

    @Test
    public void routesWaterCheckInSignOutAndUnknownLinks() throws Exception {
        // The test begins signed in, so the sign-out link at the end has a session to clear.
        AppHost.signUp();
        Activity water = open(DeepLinkUtils.WATER_URI);
        assertEquals(UserActivityResolverActivity.class, water.getClass());
        assertEquals("Water", water.getTitle().toString());
        assertEquals("250", ((EditText) water.findViewById(R.id.resolver_value)).getText().toString());

        CheckIn night = MainActivityTest.night(System.currentTimeMillis(), 8, 90);
        // The check-in is written to the local database before its link is opened, so the details
        // screen has a row to find by its remote id.
        new CheckInsDatabase().insertOrReplace(Collections.singletonList(night));
        Activity details = open(Uri.parse(DeepLinkUtils.SCHEME + "://checkin/" + night.getRemoteId() + "?type=sleepreport"));
        assertEquals(CheckinDetailActivity.class, details.getClass());
        // isFinishing is checked so the details screen is shown to stay open, not just to have
        // been started.
        assertFalse(details.isFinishing());

        assertEquals(MainActivity.class, open(Uri.parse(DeepLinkUtils.SCHEME + "://nowhere")).getClass());

        assertEquals(AuthenticationActivity.class, open(DeepLinkUtils.URI_SIGN_OUT).getClass());
        assertNull(SessionController.getDefaultSession());
    }
}
