/*
 * Shows the sign-in screen's middle animation, a WhewView and a rotating image, plus a
 * RandomTextView for keywords. It must be attached to a SignManageActivityNew, and a tap reads
 * that activity's static selectPosition and isSigning to choose between starting and stopping.
 * After a tap that is not refused, it calls the registered IOnClickCallback. The animation starts
 * at once when the arguments hold a non-empty signNumber, and it is stopped in onStop.
 */
package com.coder.kzxt.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.coder.kzxt.activity.SignManageActivityNew;
import com.coder.kzxt.interfaces.IOnClickCallback;
import com.coder.kzxt.utils.DensityUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.RandomTextView;
import com.coder.kzxt.views.WhewView;
import com.coder.wyzc_formal_c.activity.R;

import java.util.List;

public class NormalSignFragment extends Fragment{
	private WhewView wv;
	private ImageView sign;
	private ObjectAnimator animator;// 声明一个ObjectAnimator对象
	private ImageView rotateImage;
	private RandomTextView randomTextView;
	private RelativeLayout qrcodeSign;
	private SignManageActivityNew mActivity;
	
	/**
	 * Set through setOnClickCallback; it may stay null, so it is checked before each call.
	 */
	public IOnClickCallback mListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Sizes the WhewView by screen size m: m = 5.5 gives max width 1100 and setIasd(2), and m =
	 * 4.3 gives 510 and 1. Exactly 4.0, 5.0 or 6.0 matches no branch, so wv keeps its own values.
	 */
	private void initData() {
		double m = DensityUtil.getScreenSizeOfDevice(mActivity);
		if (m > 4.0 && m < 5.0) {
			wv.setMaxWidth(510);
			wv.setIasd(1);
			} else if (m > 5.0 && m < 6.0) {
				wv.setMaxWidth(1100);
				wv.setIasd(2);
			} else if (m > 6.0) {
				wv.setMaxWidth(1100);
				wv.setIasd(2);
			} else if (m < 4.0) {
				wv.setMaxWidth(510);
				wv.setIasd(1);
			}
		// 构造一个ObjectAnimator类
		animator = ObjectAnimator.ofFloat(rotateImage, "rotation", 0f, 360f);

		animator.setDuration(2000); // 设置动画时长为2秒
		animator.setInterpolator(new LinearInterpolator()); // 设置动画的加速曲线为线性，即如何根据动画进度计算属性值，这里我们设置为线性曲线
		animator.setRepeatCount(ValueAnimator.INFINITE); // 设置动画重复次数，这里-1代表无限
		animator.setRepeatMode(ValueAnimator.RESTART); // 设置动画的重复模式：从头开始播放

		// getArguments() must not be null, so the fragment has to be created with an arguments
		// Bundle.
		if (!getArguments().getString("signNumber", "").equals("")) {
			startAnimal();
		}

	}

	/**
	 * Each part starts only if it is not already running, so repeated calls do not restart it; the
	 * null checks let it run before the views exist.
	 */
	public void startAnimal() {
		if (wv != null  && !wv.isStarting()) {
			wv.start();
		}
		if (animator != null && !animator.isRunning()) {
			rotateImage.setVisibility(View.VISIBLE);
			animator.start(); // 启动动画
		}
	}

	/**
	 * end() jumps the rotation to its final value, and the image is hidden along with it.
	 */
	public void stopAnimal() {
		if (wv != null && wv.isStarting()) {
			wv.stop();
		}
		if (animator != null && animator.isRunning()) {
			rotateImage.setVisibility(View.GONE);
			animator.end();
		}
	}

	/**
	 * Needs onCreateView to have run first, because randomTextView is assigned there; every
	 * keyword is added before show().
	 */
	public void startRandomTextView(List<String> mKeyWords) {

		for (int i = 0; i < mKeyWords.size(); i++) {
			randomTextView.addKeyWord(mKeyWords.get(i));
		}
		randomTextView.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.sign_middle_animation_layout,
				container, false);
		randomTextView = (RandomTextView) v
				.findViewById(R.id.random_textview);
		qrcodeSign = (RelativeLayout) v.findViewById(R.id.rl_sign);
		rotateImage = (ImageView) v.findViewById(R.id.rotateImage);
		wv = (WhewView) v.findViewById(R.id.whewView);
		sign = (ImageView) v.findViewById(R.id.sign);
		rotateImage = (ImageView) v.findViewById(R.id.rotateImage);
		// Hidden until startAnimal makes it visible.
		rotateImage.setVisibility(View.GONE);
		// Runs after the lookups because it uses wv and rotateImage, and after onAttach because it
		// reads mActivity.
		initData();
		initListener();

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host is any other activity.
		mActivity = (SignManageActivityNew) activity;
	}

	private void initListener() {
		qrcodeSign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With selectPosition 1 and signing under way, the tap only shows a toast and the
				// callback is not called.
				if ((SignManageActivityNew.selectPosition == 1 && SignManageActivityNew.isSigning)){
					PublicUtils.makeToast(getActivity(), "声纹签到中,请勿重复开启");
				}else{
					// The action follows the activity's isSigning flag: stop when it is true,
					// start when it is false; this fragment never changes that flag itself.
					if (SignManageActivityNew.isSigning) {
						// 在处理中
						stopAnimal();
					} else {// 初始化
						startAnimal();
					}
					if (mListener != null){
						mListener.onClickCallback();
					}
				}
			}
		});
	}
	public void setOnClickCallback(IOnClickCallback listener){
		mListener = listener;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops both animations whenever the fragment stops, so they do not keep running while it
		// is not visible.
		stopAnimal();
	}
}
