package com.tellalio.android.argus.utils.picasso;

import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;

import java.util.HashMap;
import java.util.Map;

/**
 * The headers that the app's own web addresses get: the signed-in user's session.
 */
public final class TellalioDownloader {

    private TellalioDownloader() {
    }

    /**
     * The session's authorization for an address of the app's home, else none.
     */
    public static Map<String, String> getHeaders(String url) {
        Map<String, String> headers = new HashMap<>();
        Session session = SessionController.getDefaultSession();
        if (session != null && url.startsWith(BuildConfig.TELLALIO_HOME)) {
            headers.put("Authorization", "Bearer " + session.getToken());
        }
        return headers;
    }
}
