package com.coder.kzxt.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment 基类：懒加载。
 * 放在 ViewPager 里时，只有当前可见的那一页才去加载数据（lazyLoad），
 * 不在 ViewPager 里（没有人调用 setUserVisibleHint）时，视图建好后即视为可见并加载一次。
 * 子类在 lazyLoad() 里自己用 isPrepared / mHasLoadedOnce 判断是否真的需要加载。
 */
public abstract class BaseFragment extends Fragment {

	/** Fragment 当前状态是否可见 */
	protected boolean isVisible;

	/** 视图（及所属 Activity）是否已经建好，建好之前不调用 lazyLoad */
	private boolean viewReady;

	/**
	 * 当用户对当前Fragment的可见状态发生变化时就会被调用。
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			isVisible = true;
			onVisible();
		} else {
			isVisible = false;
			onInvisible();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		viewReady = true;
		// setUserVisibleHint(true) 可能在视图建好之前就到了（ViewPager 的第一页），
		// 或者根本不会到（直接 add 到布局里的 Fragment）：此时补一次加载
		if (getUserVisibleHint()) {
			isVisible = true;
			lazyLoad();
		}
	}

	@Override
	public void onDestroyView() {
		viewReady = false;
		super.onDestroyView();
	}

	/**
	 * 可见时：视图已建好就加载
	 */
	protected void onVisible() {
		if (viewReady) {
			lazyLoad();
		}
	}

	/**
	 * 延迟加载，子类必须重写此方法
	 */
	protected abstract void lazyLoad();

	/**
	 * 不可见时
	 */
	protected void onInvisible() {
	}
}
