/*
 * Hosts a row of radio-button tabs above a ViewPager and keeps the two in step. Checking a tab
 * moves the pager, and paging checks the matching tab and scrolls the tab strip to it. init builds
 * one page fragment per radio child: the first is a TongpaoFriendFragment and the rest are
 * TongpaoAllFragment. It hands them to a pager adapter on the child fragment manager.
 */
package com.ds.fragment.Tongpao;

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

import com.ds.adapter.Tongpao.TongpaoFragmentViewPagerAdapter;
import com.ds.hanfuqing.R;

import java.util.ArrayList;
import java.util.List;

public class TongpaoFragment extends Fragment  implements RadioGroup.OnCheckedChangeListener,ViewPager.OnPageChangeListener {

    private HorizontalScrollView scrollView;
    private ViewPager viewPager;
    private RadioGroup group;
    List<Fragment> fragments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here so init, run from onCreateView, can fill it; init clears it first, as the view
        // is made again (e.g. back from the back stack) without onCreate.
        fragments=new ArrayList<Fragment>();
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_tongpao, container,false);
        init(v);
        return v;
    }

    public void init(View view){
        group= (RadioGroup) view.findViewById(R.id.tongpao_rg_top);
        ((RadioButton)group.getChildAt(0)).setChecked(true);
        scrollView= (HorizontalScrollView) view.findViewById(R.id.scrol_tongpao);
        int length= group.getChildCount();
        fragments.clear();
        // One page per radio child, so the pager's page count follows the number of tabs in the
        // layout.
        for (int i=0;i<length;i++){
            if(i==0){
                fragments.add(new TongpaoFriendFragment());
            }else if(i==1){
                fragments.add(new TongpaoAllFragment());
            }else if(i==2){
                fragments.add(new TongpaoAllFragment());
            }else if(i==3){
                fragments.add(new TongpaoAllFragment());
            }else{
                fragments.add(new TongpaoAllFragment());
            }
        }
        viewPager= (ViewPager) view.findViewById(R.id.viewpager_tongpao_detail);
        // The child fragment manager ties the pages' lifecycle to this fragment.
        viewPager.setAdapter(new TongpaoFragmentViewPagerAdapter(getChildFragmentManager(),fragments));
        group.setOnCheckedChangeListener(this);
        viewPager.setOnPageChangeListener(this);

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int id) {
        // Maps tab ids rb_1 to rb_4 to pages 0 to 3; any other id leaves the pager where it is.
        switch (id) {
            case R.id.tongpao_rb_1:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tongpao_rb_2:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tongpao_rb_3:
                viewPager.setCurrentItem(2);
                break;
            case R.id.tongpao_rb_4:
                viewPager.setCurrentItem(3);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        RadioButton rb = (RadioButton) group.getChildAt(position);
        int left = rb.getLeft();
        // Scrolls the tab strip so the tab's left edge, less one pixel, sits at the start of the
        // view; a tab at x 240 scrolls to 239.
        scrollView.smoothScrollTo(left - 1, 0);
        rb.setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
