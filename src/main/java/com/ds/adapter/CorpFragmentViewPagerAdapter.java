/*
 * Hands a caller-built list of fragments to a ViewPager, one page per entry, and attaches request
 * arguments to a page's fragment when the pager asks for it, so the order of the list decides
 * which arguments each fragment receives.
 */
package com.ds.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ds.fragment.CorpAllFragment;
import com.ds.fragment.DumFragmentA;
import com.ds.utils.MainHttpUrls;

import java.util.List;

public class CorpFragmentViewPagerAdapter extends FragmentPagerAdapter {

	public CorpFragmentViewPagerAdapter(FragmentManager fm,
			List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	/**
	 * Held as given, not copied; getCount and getItem both read this same list.
	 */
	private List<Fragment> list;

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Pass the topic URL and type to the page's fragment before handing it out
		switch (position) {
		case 0:
			// Positions 0 to 2 must hold a DumFragmentA and position 3 a CorpAllFragment, or the
			// cast throws ClassCastException; the first three pages share one URL and differ only
			// by topicType.
			DumFragmentA fragment1 = (DumFragmentA) list.get(0);
			Bundle bundle = new Bundle();
			bundle.putString("topicType", "all");
			bundle.putString("url", MainHttpUrls.Crop_allTopic);
			fragment1.setArguments(bundle);
			break;
		case 1:
			DumFragmentA fragment2 = (DumFragmentA) list.get(1);
			Bundle bundle1 = new Bundle();
			bundle1.putString("url", MainHttpUrls.Crop_allTopic);
			bundle1.putString("topicType", "zhaoji");
			fragment2.setArguments(bundle1);
			break;
		case 2:
			DumFragmentA fragment3 = (DumFragmentA) list.get(2);
			Bundle bundle2 = new Bundle();
			bundle2.putString("url", MainHttpUrls.Crop_allTopic);
			bundle2.putString("topicType", "baodao");
			fragment3.setArguments(bundle2);
			break;
		case 3:
			CorpAllFragment fragment4 = (CorpAllFragment) list.get(3);
			Bundle bundle3 = new Bundle();
			bundle3.putString("url", MainHttpUrls.Corp_all);
			fragment4.setArguments(bundle3);
			break;
		// Pages past position 3 are returned without any arguments.
		default:
			break;
		}
		return list.get(position);
	}
}
