/*
 * Shows a strip of radio buttons above a ViewPager of child pages and keeps the two in step. The
 * page list is made once in onCreate and refilled by init each time the view is built, so page i
 * always lines up with button i. Checking a button moves the pager to the matching page. Selecting
 * a page, by swipe or otherwise, checks its button and scrolls the strip so the button is in view.
 * Each path calls back into the other, but the second call only asks for the state that is already
 * shown.
 */
package com.ds.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ds.adapter.CorpFragmentViewPagerAdapter;
import com.ds.hanfuqing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 商社Fragment
 */
public class CorpFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    private RadioGroup group;
    private HorizontalScrollView scrollView;
    /**
     * Shared with the pager adapter. Its order must match the order of the children in the
     * RadioGroup.
     */
    List<Fragment> fragments;
    private ViewPager viewPager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments = new ArrayList<Fragment>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_corp, container, false);
        init(v);
        return v;
    }

    public void init(View view) {
        group = (RadioGroup) view.findViewById(R.id.corp_rg_top);
        // This runs before the change listener is attached further down, so the initial check does
        // not move the pager. The pager starts on page 0 anyway.
        RadioButton rb=(RadioButton)group.getChildAt(0);
        rb.setChecked(true);
        scrollView = (HorizontalScrollView) view.findViewById(R.id.scrol_corp);
        int childNum = group.getChildCount();
        // One fragment per radio button, so page i always matches button i. Position 3 gets
        // CorpAllFragment and every other position gets DumFragmentA. A view made again starts
        // from an empty list, so the pages are not added a second time.
        fragments.clear();
        for (int i = 0; i < childNum; i++) {
            if (i == 0) {
                fragments.add(new DumFragmentA());
            } else if (i == 1) {
                fragments.add(new DumFragmentA());
            } else if (i == 2) {
                fragments.add(new DumFragmentA());
            } else if (i == 3) {
                fragments.add(new CorpAllFragment());
            } else {
                fragments.add(new DumFragmentA());
            }
        }

        viewPager = (ViewPager) view.findViewById(R.id.viewpager_corp_detail);
        // The child fragment manager keeps the pages nested under this fragment rather than the
        // activity.
        viewPager.setAdapter(new CorpFragmentViewPagerAdapter(getChildFragmentManager(), fragments));
        group.setOnCheckedChangeListener(this);
        viewPager.setOnPageChangeListener(this);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Only these four IDs are mapped; any other checked ID leaves the pager where it is.
        switch (checkedId) {
            case R.id.corp_rb_1:
                viewPager.setCurrentItem(0);
                break;
            case R.id.corp_rb_2:
                viewPager.setCurrentItem(1);
                break;
            case R.id.corp_rb_3:
                viewPager.setCurrentItem(2);
                break;
            case R.id.corp_rb_4:
                viewPager.setCurrentItem(3);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // getChildAt(position) relies on there being one button per page, which the loop in init
        // guarantees.
        RadioButton radioButton = (RadioButton) group.getChildAt(position);
        int left = radioButton.getLeft();
        // Scrolling to one pixel left of the button puts its left edge at the start of the visible
        // strip.
        scrollView.smoothScrollTo(left - 1, 0);
        // Checking the button fires onCheckedChanged, which asks the pager for the page it already
        // shows.
        radioButton.setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
