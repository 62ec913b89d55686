/*
 * Callbacks from the articles strip for user actions and its destruction, plus
 * onPremiumStatusDataChanged carrying a new premium status; onHideMenu returns a boolean.
 */
package com.tellalio.android.instantheartrate.blog;

import com.tellalio.android.argus.api.model.Article;
import com.tellalio.android.argus.api.model.PremiumStatus;

/**
 * What the articles strip hands to its presenter.
 */
public interface BlogPresenter {

    void onDestroy();

    void onArticleClicked(Article article, int position);

    void onShowMoreHealthArticles();

    boolean onHideMenu();

    void onMenuVisibilityChanged();

    void onPremiumStatusDataChanged(PremiumStatus data);
}
