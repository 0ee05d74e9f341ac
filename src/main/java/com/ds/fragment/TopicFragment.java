/*
 * Adds no members, so it keeps Fragment's default behaviour, including no view.
 */
package com.ds.fragment;

import android.support.v4.app.Fragment;

public class TopicFragment extends Fragment {}
