/*
 * Shows one web address full screen in a WebView, with a toolbar that holds a close or back icon,
 * the page title, an optional share icon and a progress indicator, plus optional pull-to-refresh.
 * newInstance packs the address and three flags into the arguments. onCreate reads them back,
 * preferring a URL saved in instance state. onCreateView binds the views, and onViewCreated wires
 * the listeners, the JavaScript bridges and the first load. CustomWebViewClient then updates the
 * toolbar on each page start, finish and error, and sends non-web links to deep-link handling.
 * When finish-on-JSON is enabled, each finished page is probed by injected script, and JSON it
 * finds is returned to the hosting activity as its result before that activity finishes.
 */
package com.tellalio.android.argus.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.utils.ShareIntentBuilder;
import com.tellalio.android.argus.utils.picasso.TellalioDownloader;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class FullScreenWebViewFragment extends Fragment {
	public static final String ARGUMENT_URI_KEY = "ADDRESS_KEY";
    public static final String ARGUMENT_FINISH_ON_JSON_KEY = "FINISH_ON_JSON_KEY";
	public static final String ARGUMENT_SHARABLE_KEY = "ARGUMENT_SHARABLE_KEY";
    public static final String ARGUMENT_ALLOW_PULL_TO_REFRESH = "ARGUMENT_ALLOW_PULL_TO_REFRESH";
    public static final String RESPONSE_RAW_JSON = "RAW_JSON";

    private static final String LOG_TAG = FullScreenWebViewFragment.class.getSimpleName();
    private static final String WEBVIEW_URL = "webviewUrl";
    /**
     * Script run on swipe-to-refresh inside the current page; the refresh spinner is only cleared
     * when the page calls NativeBridge.onLoadingFinished.
     */
    private static final String REFRESH_FROM_JS = "javascript:window.reloader.refreshSoundscapes()";

    private Uri uri;
    private boolean mFinishOnJson;
	private boolean mSharable;
    private boolean mAllowPullToRefresh;
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs it; the
     * JSON interface uses it to move results off the WebView's JavaScript thread.
     */
    private Handler mMainThreadHandler = new Handler();

    /**
     * Everything is passed through the arguments bundle, which survives recreation, so onCreate
     * reads all settings back from there.
     */
    public static FullScreenWebViewFragment newInstance(Uri address, boolean isSharable, boolean finishOnJson, boolean allowPullToRefresh) {
        FullScreenWebViewFragment fullScreenWebViewFragment = new FullScreenWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARGUMENT_URI_KEY, address);
        bundle.putBoolean(ARGUMENT_FINISH_ON_JSON_KEY, finishOnJson);
		bundle.putBoolean(ARGUMENT_SHARABLE_KEY, isSharable);
        bundle.putBoolean(ARGUMENT_ALLOW_PULL_TO_REFRESH, allowPullToRefresh);
        fullScreenWebViewFragment.setArguments(bundle);
        return fullScreenWebViewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each flag defaults to false when its key is absent.
        mFinishOnJson = getArguments().getBoolean(ARGUMENT_FINISH_ON_JSON_KEY, false);
		mSharable = getArguments().getBoolean(ARGUMENT_SHARABLE_KEY, false);
        mAllowPullToRefresh = getArguments().getBoolean(ARGUMENT_ALLOW_PULL_TO_REFRESH, false);
        //Go back to the last viewed page if one was saved
        if (savedInstanceState != null && savedInstanceState.getParcelable(WEBVIEW_URL) != null) {
            this.uri = savedInstanceState.getParcelable(WEBVIEW_URL);
        } else {
            this.uri = getArguments().getParcelable(ARGUMENT_URI_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentRootView = inflater.inflate(R.layout.fragment_full_screen_web_view, container, false);
        mWebView = (WebView) fragmentRootView.findViewById(R.id.fragment_full_screen_webview);
        mActionIcon = (CenteredCustomFontView) fragmentRootView.findViewById(R.id.fragment_full_screen_webview_arrow);
        mProgressbar = fragmentRootView.findViewById(R.id.activity_with_fragment_progressbar);
		mTextView = (TextView) fragmentRootView.findViewById(R.id.activity_with_fragment_toolbar_textview);
		mShareIcon = (CenteredCustomFontView)fragmentRootView.findViewById(R.id.fragment_full_screen_webview_share);
        refreshLayout = (SwipeRefreshLayout) fragmentRootView.findViewById(R.id.fragment_full_screen_swipe_layout);

        return fragmentRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Skipped while the WebView has no URL yet, so a restore then falls back to the address in
        // the arguments.
        if (!TextUtils.isEmpty(mWebView.getUrl())) {
            outState.putParcelable(WEBVIEW_URL, Uri.parse(mWebView.getUrl()));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null){
            this.uri = savedInstanceState.getParcelable(WEBVIEW_URL);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

	    final MaterialDesignIconMap materialDesignIconMap = MaterialDesignIconMap.getInstance();
	    final ArgusIconMap argusIconMap = ArgusIconMap.getInstance();
		// One color is shared by the close and share icons.
		final @ColorInt int toolbarIconColor = ContextCompat.getColor(getActivity(), R.color.settings_activity_toolbar_text_color);
	    this.mActionIcon.setText(materialDesignIconMap.get("close"));
	    this.mActionIcon.setTextColor(toolbarIconColor);
	    this.mShareIcon.setText(argusIconMap.get("SHARE_FROM_WEBVIEW"));
	    this.mShareIcon.setTextColor(toolbarIconColor);
		//Do not show the share button if the sharing is not allowed.
		if(!mSharable) {
			mShareIcon.setVisibility(View.GONE);
		}
	    // Delegates to the activity's back handling, but only while ContextUtils reports the
	    // fragment attached and its activity not finishing.
	    this.mActionIcon.setOnClickListener((View icon) -> {
			if (ContextUtils.isAttachedToNotFinishing(this)) {
			    this.getActivity().onBackPressed();
			}
	    });

		mShareIcon.setOnClickListener((View icon) -> {
			if(ContextUtils.isAttachedToNotFinishing(this)) {
				// The shared text is the page title, a blank line, then the current URL; the
				// subject is left empty.
				Intent intent = new ShareIntentBuilder().setSubject("")
						.setMessage(mWebView.getTitle() + "\n\n" + mWebView.getUrl()).build();
				startActivity(Intent.createChooser(intent,
						getString(R.string.sharing_share_via_caption)));
			}
		});
		// Starts blank; setTitle fills it in after each finished page, and the end ellipsis cuts
		// long titles.
		this.mTextView.setText("");
		this.mTextView.setEllipsize(TextUtils.TruncateAt.END);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

	    // Registered only in finish-on-JSON mode, so the script injected after each page load
	    // reaches Java only then.
	    if (mFinishOnJson) {
		    mWebView.addJavascriptInterface(new InterceptJSONContentJavaScriptInterface(), "InterceptJSON");
	    }

	    customWebClient = new CustomWebViewClient();
        mWebView.setWebViewClient(customWebClient);
        // A null address loads nothing and is only logged; the toolbar and listeners are still set
        // up.
        if (this.uri != null) {
            String rawURL = this.uri.toString();
            // Extra headers from TellalioDownloader are attached only to https and only to this
            // first load. Links followed inside the WebView are loaded without them.
            if ("https".equalsIgnoreCase(this.uri.getScheme())) {
                mWebView.loadUrl(rawURL, TellalioDownloader.getHeaders(rawURL));
            } else {
                mWebView.loadUrl(rawURL);
            }
        } else {
            Log.e(LOG_TAG, "Trying to open null uri! Arguments: " + getArguments());
        }

        // Swiping runs REFRESH_FROM_JS in the loaded page; when mAllowPullToRefresh is false, the
        // gesture is disabled entirely.
        refreshLayout.setOnRefreshListener(this::loadWebviewReloader);
        refreshLayout.setEnabled(mAllowPullToRefresh);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        mWebView.addJavascriptInterface(new JavascriptLoadingBridge(), "NativeBridge");

    }

    private void loadWebviewReloader() {
        mWebView.loadUrl(REFRESH_FROM_JS);
    }

    protected WebViewClient customWebClient;
    protected SwipeRefreshLayout refreshLayout;
    protected CenteredCustomFontView mActionIcon;
    protected View mProgressbar;
	private CenteredCustomFontView mShareIcon;
    protected TextView mTextView;
    private WebView mWebView;

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Shows a back arrow when the WebView has history to go back to, and a close cross otherwise;
     * it is called on every page start, finish and error, so the icon follows navigation.
     */
    public void updateActionIcon() {
        if (this.mActionIcon != null) {
            String icon = "close";
            if (mWebView.canGoBack()) {
                icon = "arrow_left";
            }
            this.mActionIcon.setText(MaterialDesignIconMap.getInstance().get(icon));
        }
    }

    /**
     * Null or empty titles clear the text rather than leaving the previous page's title in place.
     */
    public void setTitle(String title) {
        if (this.mTextView != null) {
            String text = "";
            if (!TextUtils.isEmpty(title)) {
                text = title;
            }
            this.mTextView.setText(text);
        }
    }

    /**
     * The share icon reappears only for sharable fragments; together with showProgress, this keeps
     * sharing unavailable while a page loads.
     */
    public void hideProgress() {
        if (mProgressbar != null) {
            mProgressbar.setVisibility(View.GONE);
        }
		if(mShareIcon!= null && mSharable) {
			mShareIcon.setVisibility(View.VISIBLE);
		}
    }

    public void showProgress() {
        if (mProgressbar != null) {
            mProgressbar.setVisibility(View.VISIBLE);
        }
		if(mShareIcon!= null) {
			mShareIcon.setVisibility(View.GONE);
		}
    }

	/**
	 * Links page-loading events to the toolbar and progress state, and decides which links leave
	 * the WebView.
	 */
	protected class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showProgress();
            updateActionIcon();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
			// Title, progress and icon are updated first; the content probe below then sends the
			// body text to interceptJSON for application/json, to interceptRawContent when
			// contentType is absent or the string 'undefined', and to neither for other types such
			// as text/html.
			FullScreenWebViewFragment.this.setTitle(view.getTitle());
            FullScreenWebViewFragment.this.hideProgress();
            updateActionIcon();
            Log.d(LOG_TAG, url);
			//Inject JS code to get content-type, and decide to call the interface.
			FullScreenWebViewFragment.this.mWebView.loadUrl(
			  "javascript:"
			+ "if('contentType' in document){"
			+   "if(document.contentType=='application/json'){"
			+     "window.InterceptJSON.interceptJSON(document.documentElement.textContent);"
			+   "}else if(document.contentType=='undefined'){"
            +      "window.InterceptJSON.interceptRawContent(document.documentElement.textContent);"
			+   "}"
			+ "}else{"
            +   "window.InterceptJSON.interceptRawContent(document.documentElement.textContent);"
			+ "}"
			);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            FullScreenWebViewFragment.this.hideProgress();
            updateActionIcon();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Non-web schemes are offered to ParseDeepLinkActivity, including a URL with no
            // scheme, since getScheme() then returns null and fails both comparisons. For example,
            // a tel: link returns true when a deep-link activity was launched, which stops the
            // WebView load. http and https links, and any link while detached, fall through to the
            // default handling.
            boolean urlOverridden = false;

            Uri uri = Uri.parse(url);
            Activity activity = getActivity();
            if (!"https".equalsIgnoreCase(uri.getScheme()) && !"http".equalsIgnoreCase(uri.getScheme()) &&
                    activity != null) {
                try {
                    urlOverridden = ParseDeepLinkActivity.launchDeepLinkActivity(activity, uri);
                } catch (Throwable ex) {
                    Log.e(LOG_TAG, "Could not handle url \"" + url + "\"!", ex);
                }
            }
            return urlOverridden || super.shouldOverrideUrlLoading(view, url);
        }
	}

    /**
     * JavaScript interface methods run on a WebView background thread, so the spinner is stopped
     * by posting to the layout's UI thread.
     */
    private class JavascriptLoadingBridge {
        @JavascriptInterface
        public void onLoadingFinished() {
            refreshLayout.post(() -> {
                refreshLayout.setRefreshing(false);
            });
        }
    }


	private class InterceptJSONContentJavaScriptInterface {

        @JavascriptInterface
		public void interceptJSON(String rawJson) {
            Log.d(LOG_TAG, "WebView intercepted json: " + rawJson);
            passRawJsonToAppOnMainThread(rawJson);
		}

        @JavascriptInterface
		public void interceptRawContent(String rawContent) {
			// Null content is ignored; otherwise the trimmed text must be bracketed as an object
			// or an array, and must then parse with the shared Jackson mapper.
			if(rawContent!=null) {
				String json = rawContent.trim();
				if((json.startsWith("{") && json.endsWith("}"))
						|| (json.startsWith("[") && json.endsWith("]"))) {
					//Validate again: there is a possibility that the content is in form of:
					//{login:ok}
					// OR
					// [arg1 arg2 arg3]
					JsonNode rootNode = null;
                    ObjectMapper mObjectMapper = ObjectMapperProvider.getSharedJsonInstance();
					try {
						rootNode = mObjectMapper.readTree(json);
					} catch (Throwable t) {

					}
					if(rootNode!=null) {
                        Log.d(LOG_TAG, "WebView intercepted json through raw content: " + json);
                        // The trimmed text, without its surrounding whitespace, is what reaches
                        // the activity.
                        passRawJsonToAppOnMainThread(json);
					}
				}
			}
		}

        /**
         * Posts to the main thread so that setResult and finish run there and not on the
         * JavaScript thread. mFinishOnJson is checked again at that point, and the activity gets
         * RESULT_OK with the JSON under RESPONSE_RAW_JSON before finishing.
         */
        private void passRawJsonToAppOnMainThread(String rawJson) {
            mMainThreadHandler.post(() -> {
                final Activity activity = FullScreenWebViewFragment.this.getActivity();
                if (mFinishOnJson && ContextUtils.isNotFinishing(activity)) {
                    Intent responseIntent = new Intent();
                    if (rawJson != null) {
                        responseIntent.putExtra(FullScreenWebViewFragment.RESPONSE_RAW_JSON, rawJson);
                    }
                    activity.setResult(Activity.RESULT_OK, responseIntent);
                    activity.finish();
                }
            });
        }
	}
}
