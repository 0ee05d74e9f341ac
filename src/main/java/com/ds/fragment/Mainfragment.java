/*
 * Shows the home screen as three article-list pages in a ViewPager, paired with a top RadioGroup
 * of tabs. onCreateView inflates the layout and hands it to init, which checks the first tab,
 * fills the pager with one DumFragmentA and two DumFragmentB, and then registers this fragment as
 * listener on both views. Tapping a tab moves the pager through onCheckedChanged, and swiping a
 * page checks the matching tab through onPageSelected.
 */
package com.ds.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ds.adapter.MainFragmentViewPagerAdapter;
import com.ds.hanfuqing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页Fragment：最新、头条、公告三个文章列表
 */
public class Mainfragment extends Fragment implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    /**
     * init sets group and viewPager, and both callbacks read them, so those callbacks assume init
     * has run.
     */
    private RadioGroup group;
    List<Fragment> fragments;
    private ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        init(v);
        return v;
    }

    public void init(View view) {
        group = (RadioGroup) view.findViewById(R.id.main_rg_top);
        RadioButton rb = (RadioButton) group.getChildAt(0);
        rb.setChecked(true);
        // MainFragmentViewPagerAdapter casts page 0 to DumFragmentA and pages 1 and 2 to
        // DumFragmentB, so the order matters. The list is made anew with each view.
        fragments = new ArrayList<Fragment>();
        fragments.add(new DumFragmentA());
        fragments.add(new DumFragmentB());
        fragments.add(new DumFragmentB());

        viewPager = (ViewPager) view.findViewById(R.id.viewpager_main_detail);
        // The child fragment manager makes the three pages nested fragments of this one.
        viewPager.setAdapter(new MainFragmentViewPagerAdapter(getChildFragmentManager(), fragments));
        group.setOnCheckedChangeListener(this);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Only the three tab ids move the pager. Any other id is ignored, such as -1 when the
        // group is cleared.
        switch (checkedId) {
            case R.id.main_rb_1:
                viewPager.setCurrentItem(0);
                break;
            case R.id.main_rb_2:
                viewPager.setCurrentItem(1);
                break;
            case R.id.main_rb_3:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Page position is used as the RadioGroup child index, so child i must be the RadioButton for
     * page i or the cast fails.
     */
    @Override
    public void onPageSelected(int position) {
        // Checking the tab fires onCheckedChanged, which selects the same page again, so there is
        // no loop.
        ((RadioButton) group.getChildAt(position)).setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
