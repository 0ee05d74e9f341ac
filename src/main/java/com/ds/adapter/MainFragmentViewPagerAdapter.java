/*
 * Supplies ViewPager pages from a fixed list of fragments and attaches arguments to the first
 * three before returning them: the same topic-list URL with topicType "1", "4" and "9". Position 0
 * must hold a DumFragmentA and positions 1 and 2 a DumFragmentB, or the casts throw
 * ClassCastException. Later positions are returned without arguments.
 */
package com.ds.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ds.fragment.DumFragmentA;
import com.ds.fragment.DumFragmentB;
import com.ds.utils.MainHttpUrls;

import java.util.List;

public class MainFragmentViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> list;

    public MainFragmentViewPagerAdapter(FragmentManager fm, List<Fragment> list){
        super(fm);
        this.list = list;
    }
    /**
     * A fresh Bundle is built on every call. For example, position 2 always gets topicType "9".
     */
    public Fragment getItem(int i){

        switch (i)
        {
            case 0:
                DumFragmentA fragment1 =(DumFragmentA) list.get(0);
                Bundle bundle1=new Bundle();
                bundle1.putString("url",MainHttpUrls.TopicListByType_URL);
                bundle1.putString("topicType","1");
                fragment1.setArguments(bundle1);
                break;
            case 1:
                DumFragmentB fragment2 =(DumFragmentB) list.get(1);
                Bundle bundle2=new Bundle();
                bundle2.putString("url",MainHttpUrls.TopicListByType_URL);
                bundle2.putString("topicType","4");
                fragment2.setArguments(bundle2);
                break;
            case 2:
                DumFragmentB fragment3 =(DumFragmentB) list.get(2);
                Bundle bundle3=new Bundle();
                bundle3.putString("url",MainHttpUrls.TopicListByType_URL);
                bundle3.putString("topicType","9");

                fragment3.setArguments(bundle3);
                break;
            default:
                break;
        }
        return list.get(i);
    }


    public int getCount(){
        return  list.size();
    }
}
