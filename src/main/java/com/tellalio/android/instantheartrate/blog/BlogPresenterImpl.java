/*
 * Decides whether the blog strip shows, loads up to five "Heart Health" articles a single time,
 * and decides which article taps open directly and which lead to the premium offer. On
 * construction it reads the premium flag, then checks the stored visibility preference, which
 * either fetches the articles or hides the view. Session changes, local broadcasts and premium
 * updates all pass through onMenuVisibilityChanged, which renders from the cache once the first
 * load has succeeded. onDestroy must be called to dispose the pending request, drop the view and
 * context, and remove the session observer.
 */
package com.tellalio.android.instantheartrate.blog;

import android.content.Context;
import android.net.Uri;

import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.FullScreenWebViewActivity;
import com.tellalio.android.argus.api.ApiFactory;
import com.tellalio.android.argus.api.BlogApi;
import com.tellalio.android.argus.api.model.Article;
import com.tellalio.android.argus.api.model.BlogResponse;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.events.FBLogEventsHelper;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.Observer;
import com.tellalio.android.instantheartrate.IhrSharedPreferencesHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class BlogPresenterImpl implements BlogPresenter {

	private static final int ARTICLES_LIMIT = 5;
	private static final String BLOG_TAG = "Heart Health";
	private CompositeDisposable subscriptions = new CompositeDisposable();
	private final FBLogEventsHelper eventLogger;
	private BlogView view;
	private boolean isPremium;
	private Context context;
	/**
	 * Set by the first successful fetch and never cleared, so later renders skip the network.
	 */
	private List<Article> cachedArticles;
	private Observer<Session> sessionObserver;


	public BlogPresenterImpl(BlogView view, Context context) {
		this.view = view;
		this.context = context;
		eventLogger = new FBLogEventsHelper(context);
		// Runs before the visibility check, so the first render already knows which articles are
		// locked.
		setupPremiumStatus();
		onMenuVisibilityChanged();

		sessionObserver = new Observer<Session>() {
			@Override
			public void update(LooperAwareObservable<Session> observable, Session data) {
				onMenuVisibilityChanged();
			}
		};

		// Removed in onDestroy; until then, every session change re-renders the articles unless hidden.
		SessionController.addDefaultSessionChangeObserver(sessionObserver);
	}

	private void setupPremiumStatus() {
		isPremium = userIsPremium();
	}

	/**
	 * After a failed fetch the cache stays null, so the next visibility check tries the request
	 * again.
	 */
	private void getArticles() {
		if (cachedArticles != null) {
			view.showArticles(cachedArticles, isPremium);
		} else {
			DisposableSingleObserver<BlogResponse> subscription = new DisposableSingleObserver<BlogResponse>() {
				@Override
				public void onSuccess(BlogResponse blogResponse) {
					cachedArticles = blogResponse.pages;
					view.showArticles(cachedArticles, isPremium);
				}


				@Override
				public void onError(Throwable e) {
					// Without articles the strip hides; the screen goes on.
					e.printStackTrace();
					if (view != null) {
						view.hide();
					}
				}
			};

			BlogApi api = ApiFactory.getBlogApi();
			// The request runs on a new thread and delivers its result on the main thread, where
			// the view may be touched; clear in onDestroy disposes it.
			subscriptions.add(
					api.getArticles(BLOG_TAG, ARTICLES_LIMIT).subscribeOn(Schedulers.newThread())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribeWith(subscription));
		}


	}


	@Override
	public void onDestroy() {
		subscriptions.clear();
		view = null;
		context = null;
		SessionController.deleteDefaultSessionChangeObserver(sessionObserver);
	}

	@Override
	public void onArticleClicked(Article article, int position) {
		// The first article is free and opens directly without logging; a tap on any other article
		// is logged first and then opens only for premium users.
		if (position == 0) {
			showArticleArticle(article);
		} else {
			eventLogger.logBlogArticleOpened(article);
			// Reads the profile's status again here instead of using the isPremium field.
			if(userIsPremium()) {
				 showArticleArticle(article);
			} else {
				view.showPremiumWindow();
			}
		}
	}

	public boolean userIsPremium() {
		return PremiumStatus.isPremium(UserProfile.getPremiumStatus());
	}

	private void showArticleArticle(Article article) {
		// Only the first permalink is used, appended to the home address; tapping an article with
		// no permalinks does nothing.
		if (!article.permalinks.isEmpty()) {
			String articleUrl = article.permalinks.get(0);
			FullScreenWebViewActivity.start(Uri.parse(BuildConfig.TELLALIO_HOME + articleUrl), true);
		}
	}

	@Override
	public void onShowMoreHealthArticles() {
		FullScreenWebViewActivity.start(BuildConfig.BLOG_ADDRESS, true);
	}

	@Override
	public boolean onHideMenu() {
		// The stored preference makes hiding last: later visibility checks read false and keep the
		// strip hidden.
		IhrSharedPreferencesHelper.setBlogSectionVisible(false, context);
		view.hide();
		return true;
	}

	@Override
	public void onMenuVisibilityChanged() {
	    if(IhrSharedPreferencesHelper.isBlogSectionVisible(context)){
        	    getArticles();
		} else {
          		view.hide();
        	}
	}
	
	@Override
	public void onPremiumStatusDataChanged(PremiumStatus data){
		// The flag is updated before rendering again, so cached articles are redrawn with the new
		// crown state.
		isPremium = data.isPremium();
		onMenuVisibilityChanged();
	}
}
