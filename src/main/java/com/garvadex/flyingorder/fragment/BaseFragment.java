/*
 * A base fragment that stores the host activity as context in onCreate, so subclasses can use it
 * when inflating views and showing dialogs.
 */
package com.garvadex.flyingorder.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

	protected Context	context;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		context = getActivity();
		super.onCreate(savedInstanceState);
	}
}
