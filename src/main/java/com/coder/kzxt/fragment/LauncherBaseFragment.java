/*
 * Support-library fragment base that makes subclasses supply methods to start and stop their
 * animation.
 */
package com.coder.kzxt.fragment;

import android.support.v4.app.Fragment;

/** 功能:带动画的基类
 */
public abstract class LauncherBaseFragment extends Fragment{
 public abstract void startAnimation();
 public abstract void stopAnimation();
}
