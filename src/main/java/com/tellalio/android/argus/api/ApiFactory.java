/*
 * Builds Retrofit services on top of OkHttp. Each getter makes a fresh client and Retrofit for its
 * base address, so the services share no client, only API's executor and the shared Jackson
 * mapper.
 */
package com.tellalio.android.argus.api;

import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Makes the backend's typed APIs, whose calls run on the API's executor signed with the default
 * session.
 */
public final class ApiFactory {

    private ApiFactory() {
    }

    private static Retrofit retrofit(String address) {
        OkHttpClient client = new OkHttpClient.Builder()
                .dispatcher(new Dispatcher(API.getInstance().mHTTPAsyncTasksExecutor))
                .addInterceptor(chain -> {
                    // The session is read for each request, so a session signed in after the
                    // service was made is used; with none, the request goes unsigned.
                    Session session = SessionController.getDefaultSession();
                    return chain.proceed(session == null ? chain.request() : chain.request().newBuilder()
                            .header("Authorization", "Bearer " + session.getToken()).build());
                })
                .build();
        return new Retrofit.Builder().baseUrl(address).client(client)
                .addConverterFactory(JacksonConverterFactory.create(ObjectMapperProvider.getSharedJsonInstance()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .build();
    }

    public static ReferralsApi getReferralsAPI() {
        return retrofit(BuildConfig.API_ADDRESS).create(ReferralsApi.class);
    }

    public static BlogApi getBlogApi() {
        return retrofit(BuildConfig.BLOG_ADDRESS).create(BlogApi.class);
    }
}
