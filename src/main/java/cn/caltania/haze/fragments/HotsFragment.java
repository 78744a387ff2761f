/*
 * Reuses RankFragment with its own layout, load bar and the /hots page path.
 */
package cn.caltania.haze.fragments;

import cn.caltania.haze.R;

/**
 * 热点页
 */
public class HotsFragment extends RankFragment {

	public HotsFragment() {
		layout = R.layout.fragment_hots;
		loadBar = R.id.hot_loadbar;
		page = "/hots";
	}
}
