package com.ds.fragment;

/**
 * 与DumFragmentB相同的文章列表（参数 "url"、"topicType"）。首页第一页和社团前三页用它。
 */
public class DumFragmentA extends DumFragmentB {
}
