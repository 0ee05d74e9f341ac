/*
 * Support-library Fragment that adds nothing to its base class.
 */
package com.ds.fragment;

import android.support.v4.app.Fragment;

public class CollectionFragment extends Fragment {

}
