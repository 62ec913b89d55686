package com.tellalio.android.argus.api.model;

import java.util.List;

/**
 * A blog article: its title, its picture and the addresses of its page below the app's web
 * address.
 */
public class Article {

    public String title;
    public String thumbnailImage;
    public List<String> permalinks;
}
