package com.tellalio.android.argus.api;

import com.tellalio.android.argus.api.model.BlogResponse;

import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The blog's newest articles of a tag.
 */
public interface BlogApi {

    @GET("articles")
    Single<BlogResponse> getArticles(@Query("tag") String tag, @Query("limit") int limit);
}
