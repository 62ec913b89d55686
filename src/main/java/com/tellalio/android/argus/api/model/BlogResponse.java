package com.tellalio.android.argus.api.model;

import java.util.List;

/**
 * A page of blog articles.
 */
public class BlogResponse {

    public List<Article> pages;
}
