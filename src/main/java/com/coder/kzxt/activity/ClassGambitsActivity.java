/*
 * Builds a tabbed pager with one ClassGambitFragment per topic type returned for the class, and
 * offers a publish action when the server allows posting. ClassGambitsTask supplies the type list
 * and the posting flag through the ClassGambitsInfoInterface callbacks. requestSuccess then
 * rebuilds the parallel types, titles and fragments lists and a new pager adapter. Publishing
 * posts under the type of the selected tab through PostGambitTask, then asks that tab's fragment
 * to refresh.
 */
package com.coder.kzxt.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.PagerSlidingTabStripAdapter;
import com.coder.kzxt.asyntask.utils.ClassGambitsTask;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.GambitEntity;
import com.coder.kzxt.entity.MyClass;
import com.coder.kzxt.interfaces.ClassGambitsInfoInterface;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.PagerSlidingTabStrip;
import com.coder.wyzc_formal_c.activity.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 班级话题: 每种话题类型一个 ClassGambitFragment 选项卡; 允许发言时可以发话题
 */
public class ClassGambitsActivity extends FragmentActivity implements ClassGambitsInfoInterface {

	private ImageView leftImage;
	private TextView title, rightText;
	private LinearLayout load_fail_layout;
	private Button load_fail_button;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private PublicUtils pu;
	private String classId;
	/** 每个选项卡的话题类型 */
	private ArrayList<String> types = new ArrayList<String>();
	private ArrayList<String> titles = new ArrayList<String>();
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_gambits);
		pu = new PublicUtils(this);
		classId = getIntent().getStringExtra("classId");
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		rightText = (TextView) findViewById(R.id.rightText);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.gambit_tabs);
		pager = (ViewPager) findViewById(R.id.gambit_pager);
		title.setText("班级话题");
		rightText.setText(R.string.publish);
		// Stays hidden until requestSuccess reports canSubmitTopic "1".
		rightText.setVisibility(View.GONE);
		tabs.setTextSize((int) getResources().getDimension(R.dimen.woying_12_dip));
		tabs.setTextColor(getResources().getColor(R.color.font_gray));

		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadTypes();
			}
		});
		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPostDialog();
			}
		});
		loadTypes();
	}

	/** 取话题类型和发言权限 */
	private void loadTypes() {
		load_fail_layout.setVisibility(View.GONE);
		// The result arrives in requestSuccess or requestError below.
		new ClassGambitsTask("class_gambit_act", "0", classId, this, this).executeOnExecutor(Constants.exec, "1");
	}

	@Override
	public void requestSuccess(ArrayList<GambitEntity> gambitEntities, int totalpage, int isload_more,
			boolean hasLoadedOnce, ArrayList<HashMap<String, String>> typeList, String canSubmitTopic,
			ArrayList<MyClass> myClasses) {
		// All three lists are cleared before the rebuild, so a retry does not duplicate tabs.
		types.clear();
		titles.clear();
		fragments.clear();
		// An empty type list still yields one tab, labelled "all" with type "0".
		if (typeList.isEmpty()) {
			HashMap<String, String> all = new HashMap<String, String>();
			all.put("type", "0");
			all.put("name", getResources().getString(R.string.all));
			typeList.add(all);
		}
		for (HashMap<String, String> type : typeList) {
			ClassGambitFragment fragment = new ClassGambitFragment();
			Bundle b = new Bundle();
			b.putString("type", type.get("type"));
			b.putString("classId", classId);
			fragment.setArguments(b);
			types.add(type.get("type"));
			titles.add(type.get("name"));
			fragments.add(fragment);
		}
		// A new adapter is set on each success, replacing any earlier fragments.
		pager.setAdapter(new PagerSlidingTabStripAdapter(getSupportFragmentManager(), titles, fragments));
		tabs.setViewPager(pager);
		rightText.setVisibility("1".equals(canSubmitTopic) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void requestError(String msg, String code) {
		// Codes 2001 and 2004 lead to login again, and any other error shows the retry screen.
		if ("2001".equals(code) || "2004".equals(code)) {
			DialogUtil.restartLogin(this);
		} else {
			load_fail_layout.setVisibility(View.VISIBLE);
		}
	}

	/** 输入话题内容并发布到当前选项卡的类型下 */
	private void showPostDialog() {
		final EditText edit = new EditText(this);
		edit.setHint("说点什么吧");
		new AlertDialog.Builder(this).setTitle(R.string.publish).setView(edit)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.publish, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String content = edit.getText().toString().trim();
						if (TextUtils.isEmpty(content)) {
							Toast.makeText(ClassGambitsActivity.this, R.string.input_comment_content_hint,
									Toast.LENGTH_SHORT).show();
						} else {
							// The selected pager item indexes types, so the topic is posted under
							// the visible tab's type.
							new PostGambitTask().executeOnExecutor(Constants.exec, types.get(pager.getCurrentItem()),
									content);
						}
					}
				}).show();
	}

	/** 发话题 addClassThreadAction(classId, type, title) */
	private class PostGambitTask extends AsyncTask<String, Integer, BaseResult> {
		@Override
		protected BaseResult doInBackground(String... params) {
			String json = null;
			try {
				// Only the free-text title is URL-encoded as UTF-8; classId, type and the
				// credential values are added as they are.
				json = new CCM_File_down_up().read_Json_NoThread("https://c.school.example/Mobile/Index/addClassThreadAction?classId="
						+ classId + "&type=" + params[0] + "&title=" + URLEncoder.encode(params[1], "UTF-8")
						+ "&mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token()
						+ "&oauth_token_secret=" + pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return PublicUtils.getJsonString(json);
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			if (isFinishing()) {
				return;
			}
			if (result.getCode() == 1000) {
				// fragments holds only ClassGambitFragment instances, so the cast holds, and only
				// the visible tab is refreshed.
				Toast.makeText(ClassGambitsActivity.this, R.string.publish_success, Toast.LENGTH_SHORT).show();
				((ClassGambitFragment) fragments.get(pager.getCurrentItem())).refreshView();
			} else if (result.getCode() == 2001 || result.getCode() == 2004) {
				DialogUtil.restartLogin(ClassGambitsActivity.this);
			} else {
				Toast.makeText(ClassGambitsActivity.this,
						getResources().getString(R.string.publish_fail) + result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
