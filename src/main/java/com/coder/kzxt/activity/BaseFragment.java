/*
 * Abstract fragment base that makes each subclass implement lazyLoad to load its own data.
 */
package com.coder.kzxt.activity;

import android.support.v4.app.Fragment;

/**
 * 碎片的基类：子类在 lazyLoad 里加载自己的数据
 */
public abstract class BaseFragment extends Fragment {

	protected abstract void lazyLoad();
}
