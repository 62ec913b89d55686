/*
 * Runs the app's HTTP requests against BuildConfig.API_ADDRESS through one shared instance.
 * callRequest does the blocking work on the calling thread: it opens the connection, adds the
 * default session's bearer token, writes the JSON body, reads the answer and maps errors to
 * APIException. asyncCallRequest runs that on the shared executor and posts the outcome to the
 * main thread. ApiFactory hands the same executor to OkHttp, so both clients share its threads.
 */
package com.tellalio.android.argus.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.utils.FileUtils;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The backend's client. Requests go as JSON to the API's address, signed with the default
 * session's token when there is one.
 */
public class API {

    private static final API INSTANCE = new API();

    /**
     * Runs the HTTP work of the app, the asynchronous requests and the tasks that download.
     */
    public final ThreadPoolExecutor mHTTPAsyncTasksExecutor =
            new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public interface OnAPIAsyncResponse<T> {
        void onAPIRequestSuccess(APIRequest<T> request, T response);

        void onAPIRequestFailure(APIRequest<T> request, APIException exception);
    }

    private API() {
        // With four core threads, four at most and an unbounded queue, at most four requests run
        // at once and the rest wait. Letting core threads time out ends each one after 30 idle
        // seconds.
        mHTTPAsyncTasksExecutor.allowCoreThreadTimeOut(true);
    }

    public static API getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the request in the background and answers the listener on the main thread.
     */
    public <T> void asyncCallRequest(final APIRequest<T> request, final OnAPIAsyncResponse<T> listener) {
        // The handler is bound to the main looper, not the caller's, so this method may be called
        // from any thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mHTTPAsyncTasksExecutor.execute(() -> {
            try {
                final T response = callRequest(request);
                mainHandler.post(() -> listener.onAPIRequestSuccess(request, response));
            } catch (final APIException e) {
                // Only APIException becomes a failure callback; callRequest turns every
                // IOException into one.
                mainHandler.post(() -> listener.onAPIRequestFailure(request, e));
            }
        });
    }

    /**
     * The address of the user's picture at the given width.
     */
    public static Uri getUserProfilePictureUrl(String userId, int widthPx) {
        // For example, user "u1" at 200 px gives API_ADDRESS followed by
        // users/u1/picture?width=200.
        return Uri.parse(BuildConfig.API_ADDRESS + "users/" + userId + "/picture").buildUpon()
                .appendQueryParameter("width", String.valueOf(widthPx)).build();
    }

    /**
     * Runs the request on the calling thread.
     */
    public <T> T callRequest(APIRequest<T> request) throws APIException {
        ObjectMapper mapper = ObjectMapperProvider.getSharedJsonInstance();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(BuildConfig.API_ADDRESS + request.getPath()).openConnection();
            connection.setRequestMethod(request.getMethod());
            connection.setRequestProperty("Accept", "application/json");
            Session session = SessionController.getDefaultSession();
            if (session != null) {
                connection.setRequestProperty("Authorization", "Bearer " + session.getToken());
            }
            if (request.getBody() != null) {
                // Output must be enabled before getOutputStream, and the body is complete before
                // getResponseCode waits for the answer.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                try {
                    mapper.writeValue(out, request.getBody());
                } finally {
                    FileUtils.quietCloseStream(out);
                }
            }
            int status = connection.getResponseCode();
            // From status 400 on, the body is in the error stream, which may be null; readAll then
            // gives an empty array.
            byte[] answer = readAll(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (status >= 400) {
                JsonNode error = answer.length > 0 ? mapper.readTree(answer) : null;
                // For example, 401 with {"error":"expired"} gives APIException(401, "expired"). An
                // empty error body, or one without an error field, gives the message "HTTP 401".
                throw new APIException(status, error != null && error.has("error")
                        ? error.get("error").asText() : "HTTP " + status, null);
            }
            // An empty success body, as with 204, yields null instead of a parse.
            return answer.length == 0 ? null : mapper.readValue(answer, request.getResponseType());
        } catch (IOException e) {
            // Network failures and Jackson parse errors, which extend IOException, end here with
            // status 0. The APIException thrown above is not an IOException, so it passes through.
            throw new APIException(0, e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads the stream to its end in 8 KB chunks and closes it; a null stream gives an empty
     * array.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, read);
                }
            } finally {
                FileUtils.quietCloseStream(in);
            }
        }
        return bytes.toByteArray();
    }
}
