/*
 * Empty BaseFragment subclass that adds no members of its own.
 */
package com.aldetia.personal.fragment;

import com.bsj.main.BaseFragment;

public class CloudHomePageFragment extends BaseFragment {
}
