/*
 * Supplies a ViewPager with list pages taken from a list the caller builds. Before the first four
 * are handed out, it gives each an argument Bundle whose "url" names the page's data source.
 * FragmentPagerAdapter calls getItem only when it needs a new page, so this is where those
 * arguments are set. The page count is simply the list size.
 */
package com.ds.adapter.Tongpao;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ds.fragment.Tongpao.TongpaoAllFragment;
import com.ds.fragment.Tongpao.TongpaoFriendFragment;
import com.ds.utils.MainHttpUrls;

import java.util.List;

public class TongpaoFragmentViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> list;

    public TongpaoFragmentViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int index) {
        // Each case casts its entry, so list position 0 must hold a TongpaoFriendFragment and
        // positions 1 to 3 must hold a TongpaoAllFragment. An index above 3 is returned without
        // arguments.
        switch (index){
            case 0:
                TongpaoFriendFragment f0=(TongpaoFriendFragment)list.get(0);
                // The friend page reads Tongpao_GetAllFriends, and pages 1 to 3 read
                // Tongpao_MyFan, Tongpao_BeFan and Tongpao_GetAllTongpao in that order.
                String friendUrl= MainHttpUrls.Tongpao_GetAllFriends;
                Bundle bundle0=new Bundle();
                bundle0.putString("url",friendUrl);
                f0.setArguments(bundle0);
                break;
            case 1:
                TongpaoAllFragment f1=(TongpaoAllFragment)list.get(1);
                String fanUrl= MainHttpUrls.Tongpao_MyFan;
                Bundle bundle1=new Bundle();
                bundle1.putString("url",fanUrl);
                f1.setArguments(bundle1);
                break;
            case 2:
                TongpaoAllFragment f2=(TongpaoAllFragment)list.get(2);
                String befanUrl= MainHttpUrls.Tongpao_BeFan;
                Bundle bundle2=new Bundle();
                bundle2.putString("url",befanUrl);
                f2.setArguments(bundle2);
                break;
            case 3:
                TongpaoAllFragment f3=(TongpaoAllFragment)list.get(3);
                String tpUrl= MainHttpUrls.Tongpao_GetAllTongpao;
                Bundle bundle3=new Bundle();
                bundle3.putString("url",tpUrl);
                f3.setArguments(bundle3);
                break;
        }
        return list.get(index);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
