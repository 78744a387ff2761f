/*
 * Loads server_url plus the page path into a WebView with JavaScript on, and hides the progress
 * bar once a page finishes. onCreateView reads layout, loadBar and page, so a subclass sets them
 * in its constructor, which runs first. Resume and pause go to the analyser under the runtime
 * class name, so each subclass is reported as its own page.
 */
package cn.caltania.haze.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.caltania.haze.R;
import cn.caltania.haze.analytics.AnalyticsFactory;

/**
 * 排行页：显示服务器上的页面。HotsFragment 换用自己的布局、进度条和页面
 */
public class RankFragment extends Fragment {
	protected int layout = R.layout.fragment_rank;
	protected int loadBar = R.id.progressBar;
	protected String page = "/rank";
	private WebView webview;
	private ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(layout, container, false);
		webview = (WebView) view.findViewById(R.id.webview);
		progressBar = (ProgressBar) view.findViewById(loadBar);
		initWebView();
		return view;
	}

	/**
	 * 加载服务器上的页面，链接在当前 WebView 内打开
	 */
	public void initWebView() {
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides the bar after any page finishes, including pages reached through links.
				progressBar.setVisibility(View.GONE);
			}
		});
		progressBar.setVisibility(View.VISIBLE);
		webview.loadUrl(getString(R.string.server_url) + page);
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsFactory.getAnalyser().onFragmentResume(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onFragmentPause(getClass().getSimpleName());
	}
}
