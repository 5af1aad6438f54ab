/*
 * Shows up to three service descriptions read from the "setting_info" preferences, plus a line
 * telling the user whether they have joined the service. The descriptions are set once, when the
 * view is first built. The join line is recomputed in onCreateView, lazyLoad and refresh, each of
 * which only reads the login value and the bean's joined flag.
 */
package com.coder.kzxt.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.activity.BaseFragment;
import com.coder.kzxt.activity.TextView_Link_Activity;
import com.coder.kzxt.entity.ServiceListBean;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

/**
 * 服务详情"服务"页：本服务提供的学历、认证、就业服务说明（启动时从服务器配置取得，见 WelcomeActivity），
 * 以及当前用户是否已加入、可以享受这些服务。refresh() 在加入后更新
 */
public class ServiceResultFragment extends BaseFragment {

	/** WelcomeActivity 通过 PublicUtils 存下的服务说明 */
	private static final String SETTING_PREFS = "setting_info";

	private View v;
	private PublicUtils pu;
	private ServiceListBean serviceListBean;
	private TextView joinStateText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pu = new PublicUtils(getActivity());
		Bundle args = getArguments();
		if (args != null) {
			serviceListBean = (ServiceListBean) args.getSerializable("Bean");
		}
		if (serviceListBean == null) {
			serviceListBean = new ServiceListBean();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_service_result, container, false);
			joinStateText = (TextView) v.findViewById(R.id.joinStateText);
			TextView serviceIntroduce = (TextView) v.findViewById(R.id.serviceIntroduce);
			TextView serviceAuth = (TextView) v.findViewById(R.id.serviceAuth);
			TextView serviceJob = (TextView) v.findViewById(R.id.serviceJob);
			// The three keys are read with "" as the default, so a missing description hides its
			// row.
			SharedPreferences sp = getActivity().getSharedPreferences(SETTING_PREFS, Context.MODE_PRIVATE);
			showItem(serviceIntroduce, "学历服务", sp.getString("ServiceIntroduce", ""));
			showItem(serviceAuth, "认证服务", sp.getString("ServiceAuth", ""));
			showItem(serviceJob, "就业服务", sp.getString("ServiceJob", ""));
		}
		// The cached view is detached from its old container before being returned, because a view
		// with a parent cannot be added again.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		showJoinState();
		return v;
	}

	/**
	 * 一项服务：说明是网址时点击打开网页，否则直接显示文字；没有说明时不显示
	 */
	private void showItem(TextView textView, final String name, final String content) {
		if (TextUtils.isEmpty(content)) {
			textView.setVisibility(View.GONE);
			return;
		}
		textView.setVisibility(View.VISIBLE);
		if (content.startsWith("http://") || content.startsWith("https://")) {
			textView.setText(name + " >");
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(), TextView_Link_Activity.class);
					intent.putExtra("web_url", content);
					intent.putExtra("title", name);
					startActivity(intent);
				}
			});
		} else {
			textView.setText(name + "：" + content);
		}
	}

	private void showJoinState() {
		// Before onCreateView runs there is no text view, so calls from refresh or lazyLoad do
		// nothing; onCreateView calls this again once the view exists.
		if (joinStateText == null) {
			return;
		}
		// The joined text appears only when a login value is present and the bean's joined flag is
		// exactly "1"; a user without a login value always sees the invitation text.
		if (!TextUtils.isEmpty(pu.getIsLogin()) && "1".equals(serviceListBean.getJoined())) {
			joinStateText.setText("您已加入该服务，可享受以下服务");
		} else {
			joinStateText.setText("加入该服务后可享受以下服务");
		}
	}

	/**
	 * 加入服务后更新（视图还没建好时什么都不做，建好时会按最新状态显示）
	 */
	public void refresh() {
		showJoinState();
	}

	@Override
	protected void lazyLoad() {
		showJoinState();
	}

	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
