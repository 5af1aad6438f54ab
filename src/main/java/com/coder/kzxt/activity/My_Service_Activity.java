/*
 * Shows the services the user has bought in a pull-to-refresh list, and opens a detail screen for
 * the row that is tapped. load() starts a ListAsyncTask on the shared executor. Its onPostExecute
 * switches between the loading, failure, empty and list views. It also refills two lists that
 * share one index: services, the beans the adapter draws, and publicCourses, the raw publicCourse
 * value from each JSON row. Coming back from the detail screen with request code 1 reloads the
 * list. Leaving through the back arrow or a first Back press sets result 1 before finishing.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.ServicePublicCourseAdapter;
import com.coder.kzxt.entity.ServiceListBean;
import com.coder.kzxt.entity.ServiceListResult;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的增值服务：已购买的服务，点一行打开服务详情。返回 setResult(1)。
 */
public class My_Service_Activity extends Activity {

	private PullToRefreshListView pullListView;
	private LinearLayout jiazai_layout, load_fail_layout, no_info_layout;
	private PublicUtils pu;
	private ServicePublicCourseAdapter adapter;
	/**
	 * Backing list of the adapter. It is cleared and refilled in place, so the adapter keeps the
	 * same reference and only needs notifyDataSetChanged.
	 */
	private List<ServiceListBean> services = new ArrayList<ServiceListBean>();
	/**
	 * One publicCourse string per service, in the same order and of the same size as services, so
	 * one click position indexes both. A row without the field gets "0".
	 */
	private List<String> publicCourses = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pull_refresh_list);
		pu = new PublicUtils(this);

		ImageView leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		pullListView = (PullToRefreshListView) findViewById(R.id.pullListView);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		Button load_fail_button = (Button) findViewById(R.id.load_fail_button);
		RelativeLayout network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		TextView no_info_text = (TextView) findViewById(R.id.no_info_text);
		ListView listView = pullListView.getRefreshableView();
		title.setText(getResources().getString(R.string.my_service));
		no_info_text.setText(getResources().getString(R.string.no_service));

		adapter = new ServicePublicCourseAdapter(this, services);
		listView.setAdapter(adapter);
		pullListView.setPullRefreshEnabled(true);
		// Scroll loading is off because one request returns every service. onPullUpToRefresh
		// therefore only ends the pull animation.
		pullListView.setScrollLoadEnabled(false);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				load();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullListView.onPullUpRefreshComplete();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Skips any position that does not index a loaded service, so both list lookups
				// below stay in range.
				if (position < 0 || position >= services.size()) {
					return;
				}
				Intent intent = new Intent(My_Service_Activity.this, ServiceDetailActivity.class);
				intent.putExtra("publicCourse", publicCourses.get(position));
				intent.putExtra("Bean", services.get(position));
				// Request code 1 makes onActivityResult reload the list, whatever result code the
				// detail screen returns.
				startActivityForResult(intent, 1);
			}
		});

		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result 1 is set on every exit through this arrow.
				setResult(1);
				finish();
			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry swaps the failure layout for the loading layout before reloading.
				load_fail_layout.setVisibility(View.GONE);
				jiazai_layout.setVisibility(View.VISIBLE);
				load();
			}
		});
		network_set_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
			}
		});

		// Only the first load shows the full loading layout. Pull-to-refresh reloads rely on the
		// list's own header instead.
		jiazai_layout.setVisibility(View.VISIBLE);
		load();
	}

	private void load() {
		new ListAsyncTask().executeOnExecutor(Constants.exec);
	}

	private class ListAsyncTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			return AccountHelper.get("myServicesAction", AccountHelper.auth(pu));
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// The task can finish after the activity has started closing. In that case no views
			// are touched.
			if (isFinishing()) {
				return;
			}
			jiazai_layout.setVisibility(View.GONE);
			// Ends the pull spinner on every result, so it stops even when the load did not start
			// from a pull.
			pullListView.onPullDownRefreshComplete();
			// Success requires the code string "1000". A null result shows the network-unavailable
			// text, and any other code shows the server's msg.
			if (result == null || !"1000".equals(result.optString("code"))) {
				load_fail_layout.setVisibility(View.VISIBLE);
				pullListView.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), result == null ? getResources().getString(R.string.net_inAvailable)
						: result.optString("msg"), Toast.LENGTH_SHORT).show();
				return;
			}
			// If the whole response fails to parse into ServiceListResult or has no data, both
			// lists end up empty and the empty view is shown.
			ServiceListResult bean = PublicUtils.JsonToBean(result.toString(), ServiceListResult.class);
			services.clear();
			publicCourses.clear();
			if (bean != null && bean.getData() != null) {
				services.addAll(bean.getData());
			}
			// Reads the raw data array a second time to pick up publicCourse by index. Example:
			// three beans, with row 1 lacking the field, give publicCourses = [row0 value, "0",
			// row2 value].
			JSONArray rows = result.optJSONArray("data");
			for (int i = 0; i < services.size(); i++) {
				JSONObject row = rows == null ? null : rows.optJSONObject(i);
				publicCourses.add(row == null ? "0" : row.optString("publicCourse", "0"));
			}
			adapter.notifyDataSetChanged();
			load_fail_layout.setVisibility(View.GONE);
			// Exactly one of the empty view and the list is visible after a successful load.
			no_info_layout.setVisibility(services.isEmpty() ? View.VISIBLE : View.GONE);
			pullListView.setVisibility(services.isEmpty() ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			load();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press is taken here. Repeats from a held key fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(1);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
