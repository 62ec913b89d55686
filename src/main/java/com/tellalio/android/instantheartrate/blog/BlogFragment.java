/*
 * Shows a horizontal strip of blog articles on a screen and hands every user action to a
 * BlogPresenterImpl, which is created once the view exists. The presenter decides what to show and
 * calls back showArticles, hide or showPremiumWindow; the fragment only draws. A settings popup
 * lets the user hide the strip. A local broadcast with the action "heartArticlesVisibilty" makes
 * the presenter check again whether the strip should show. Premium updates that reach update are
 * forwarded too, so locked articles can be marked again. The receiver is registered in
 * onViewCreated and unregistered in onDestroyView, which matches the presenter's lifetime.
 */
package com.tellalio.android.instantheartrate.blog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.Article;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.Observer;
import com.tellalio.android.argus.utils.picasso.PicassoHttps;

import java.util.List;

public class BlogFragment extends Fragment implements BlogView, Observer<PremiumStatus> {

	private static final String TAG = BlogFragment.class.getSimpleName();
	/**
	 * Parsed and passed to ParseDeepLinkActivity when a non-premium user taps a locked article.
	 */
	private static final String PREMIUM_DEEP_LINK = "com.tellalio.android.sleeptime.paid://asset/purchase";

	@BindView(R.id.fragment_blog_rv_panel)
	protected RecyclerView recyclerView;

	@BindView(R.id.fragment_blog_root)
	protected View root;

	@BindView(R.id.fragment_blog_setting)
	protected View settings;

	@BindView(R.id.fragment_blog_show_more)
	protected View showMoreButton;


	/**
	 * Null until onViewCreated; the receiver and update check for null before using it.
	 */
	private BlogPresenter presenter;


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_blog_articles, container, false);
		// Binding must happen here, before onViewCreated attaches listeners to the bound
		// showMoreButton and settings views.
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The presenter's constructor already checks visibility and may call hide on this fragment
		// straight away, so the bound views must exist by this point.
		presenter = new BlogPresenterImpl(this, getActivity());
		showMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				presenter.onShowMoreHealthArticles();
			}
		});
		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showMenu();
			}
		});
		// Lets other parts of the app ask the strip to check its visibility again without holding
		// a reference to this fragment.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("heartArticlesVisibilty"));
	}

	private void showMenu() {
		PopupMenu menu = new PopupMenu(getActivity(), settings);
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				// Any item in the menu hides the strip; the presenter returns true to mark the
				// click as handled.
				return presenter.onHideMenu();
			}
		});
		menu.inflate(R.menu.blog_menu);
		menu.show();
	}



	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (presenter != null) {
			// Presenter cleanup disposes its pending request and removes its session observer, so
			// no later callback reaches the destroyed views.
			presenter.onDestroy();
		}
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
	}

	@Override
	public void showArticles(List<Article> articles, boolean isPremium) {
		root.setVisibility(View.VISIBLE);
		// A new adapter is built on every call, so rendering again with a changed premium flag
		// redraws every crown.
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
		recyclerView.setAdapter(new BlogItemAdapter(getActivity(), articles, isPremium));
		recyclerView.setNestedScrollingEnabled(true);
		recyclerView.setHasFixedSize(true);
		recyclerView.requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public void showPremiumWindow() {
		ParseDeepLinkActivity.launchDeepLinkActivity(getActivity(), Uri.parse(PREMIUM_DEEP_LINK));
	}

	@Override
	public void hide() {
		root.setVisibility(View.GONE);
	}


	protected class BlogItemAdapter extends RecyclerView.Adapter<BlogItemViewHolder> {
		private final FragmentActivity activity;
		private final List<Article> articles;
		private final boolean isPremium;

		public BlogItemAdapter(FragmentActivity activity, List<Article> articles, boolean isPremium) {
			this.activity = activity;
			this.articles = articles;
			this.isPremium = isPremium;
		}


		@Override
		public BlogItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new BlogItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_blog_cell, parent, false));
		}

		@Override
		public void onBindViewHolder(BlogItemViewHolder holder, final int position) {
			final Article article = articles.get(position);
			holder.articleTitle.setText(article.title);
			holder.root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// position is captured at each bind; the presenter treats position 0 as the
					// free article.
					presenter.onArticleClicked(article, position);
				}
			});
			holder.premium.setVisibility(showArticleCrown(position)? View.VISIBLE : View.GONE );
			PicassoHttps.loadBlogImage(article.thumbnailImage, holder.articleImage, getActivity());

		}

		/**
		 * The crown marks a locked article: it is hidden for premium users and for the first item.
		 * With isPremium false, position 0 gives false and position 3 gives true; with isPremium
		 * true, every position gives false.
		 */
		private boolean showArticleCrown(int position) {
			return !isPremium && position != 0;
		}

		@Override
		public int getItemCount() {
			return articles.size();
		}
	}
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again here, even though the filter passed at registration
			// already admits only this action.
			if ("heartArticlesVisibilty".equals(intent.getAction())) {
				if(presenter != null) {
					presenter.onMenuVisibilityChanged();
				}
			}
		}
	};




	/**
	 * The arguments bundle is empty; nothing in the fragment reads arguments.
	 */
	public static BlogFragment newInstance(){
		Bundle args = new Bundle();
		BlogFragment fragment = new BlogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void update(LooperAwareObservable<PremiumStatus> observable, PremiumStatus data) {
		// Premium updates that arrive before onViewCreated has created the presenter are dropped.
		if(presenter != null) {
			presenter.onPremiumStatusDataChanged(data);
		}
	}

}
