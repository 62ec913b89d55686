package com.tellalio.android.instantheartrate.blog;

import com.tellalio.android.argus.api.model.Article;

import java.util.List;

/**
 * The articles strip as its presenter drives it.
 */
public interface BlogView {

    void showArticles(List<Article> articles, boolean isPremium);

    void showPremiumWindow();

    void hide();
}
