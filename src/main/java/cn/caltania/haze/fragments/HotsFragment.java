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

public class HotsFragment extends Fragment {
	private static final String TAG = HotsFragment.class.getSimpleName();
	private WebView webview;
	private ProgressBar hot_loadbar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hots, container, false);
		webview = (WebView) view.findViewById(R.id.webview);
		hot_loadbar = (ProgressBar) view.findViewById(R.id.hot_loadbar);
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
				hot_loadbar.setVisibility(View.GONE);
			}
		});
		hot_loadbar.setVisibility(View.VISIBLE);
		webview.loadUrl(getString(R.string.server_url) + "/hots");
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsFactory.getAnalyser().onFragmentResume(TAG);
	}
}
