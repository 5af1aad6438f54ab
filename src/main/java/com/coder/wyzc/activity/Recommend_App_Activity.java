/*
 * Shows a list of recommended apps fetched over the network for this device. onCreate builds the
 * image options and the adapter, then starts GetRecommnedAppAsyncTask, which downloads and decodes
 * the response and parses each entry into a map with the keys icon, url, appName and description.
 * Back on the UI thread, the task puts its list into arrayList, which RecommendAdapter reads,
 * refreshes the ListView, and chooses between showing rows and a no-info message. Each row's
 * button opens its url through a VIEW intent.
 */
package com.coder.wyzc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Recommend_App_Activity extends Activity {
	private Button back_recommned_title_button;
	private ListView recommned_listview;
	private ArrayList<HashMap<String, String>> arrayList;
	private DisplayImageOptions options;
	private RecommendAdapter adapter;
	private ImageLoader imageLoader;
	private PublicUtils pu;
	private LinearLayout recommned_jiazai_layout, recommned_no_info_layouts;
	private TextView no_info_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_app);
		pu = new PublicUtils(Recommend_App_Activity.this);
		// Icons show the default head drawable while loading, for an empty URI and on failure, and
		// get rounded corners of radius 10. RGB_565 uses two bytes per pixel instead of the four
		// of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.note_def_head)
				.showImageForEmptyUri(R.drawable.note_def_head)
				.showImageOnFail(R.drawable.note_def_head)
				.displayer(new RoundedBitmapDisplayer(10))
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisc().cacheInMemory().bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();
		arrayList = new ArrayList<HashMap<String, String>>();
		back_recommned_title_button = (Button) findViewById(R.id.back_recommned_title_button);
		back_recommned_title_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		recommned_listview = (ListView) findViewById(R.id.recommned_listview);
		adapter = new RecommendAdapter();
		recommned_jiazai_layout = (LinearLayout) findViewById(R.id.recommned_jiazai_layout);
		recommned_no_info_layouts = (LinearLayout) findViewById(R.id.recommned_no_info_layouts);
		no_info_text = (TextView) findViewById(R.id.no_info_text);
		// The adapter is attached while arrayList is still empty, so no rows appear until
		// onPostExecute replaces arrayList and notifies the adapter.
		recommned_listview.setAdapter(adapter);
		// When Constants.API_LEVEL_11 is set, the task runs on Constants.exec. Otherwise execute()
		// uses the AsyncTask default executor.
		if (Constants.API_LEVEL_11) {
			new GetRecommnedAppAsyncTask().executeOnExecutor(Constants.exec);
		} else {
			new GetRecommnedAppAsyncTask().execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// This call pairs with StatService.onPause below, so the statistics service sees both the
		// resume and the pause of this page.
		StatService.onResume(this);
	}
	
    @Override
	public void onPause() {
    	super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Reads the activity's arrayList field directly on every call, so replacing that field must be
	 * followed by notifyDataSetChanged before the ListView shows the new data.
	 */
	class RecommendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is passed in. Its child views are
			// looked up again on each call because no holder is cached.
			if (convertView == null) {
				convertView = LayoutInflater.from(Recommend_App_Activity.this)
						.inflate(R.layout.recommend_list_item, null);
			}
			ImageView recommend_img = (ImageView) convertView.findViewById(R.id.recommend_img);
			TextView recommend_text = (TextView) convertView.findViewById(R.id.recommend_text);
			TextView description_text = (TextView) convertView.findViewById(R.id.description_text);
			Button recommend_button = (Button) convertView.findViewById(R.id.recommend_button);
			HashMap<String, String> hashMap = arrayList.get(position);
			String icon = hashMap.get("icon");
			final String url = hashMap.get("url");
			String appName = hashMap.get("appName");
			String description = hashMap.get("description");
			imageLoader.displayImage(icon, recommend_img, options);
			recommend_text.setText(appName);
			description_text.setText(description);
			// A new listener is set on every bind, so a recycled row's button always opens the url
			// of its current position rather than the one it showed before.
			recommend_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	/**
	 * Fills its own list off the UI thread and hands it to the activity only in onPostExecute, so
	 * the adapter never reads a list that is still being filled.
	 */
	private class GetRecommnedAppAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Progress value 1 makes onProgressUpdate show the loading layout before the network
			// call starts.
			publishProgress(1);
			try {
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread("https://www.courseapp.example/index.php?a=game&m=Mobile4&m3u8=1&courseType=c&c=getOtherCourseApp&type=4&deviceId="
								+ pu.getImeiNum());
				// An empty or null response skips parsing and leaves flag false, which leads to
				// the failure message.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					Log.v("tangcy", "\ufffd\ufffd\u0221\ufffd\u01bc\ufffd\u04e6\ufffd\ufffd" + jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// Success needs code "1000" and a data field. The data value is read as a
					// string and then parsed as a JSON array.
					if (code.equals("1000") && jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
						JSONArray jsonArray = new JSONArray(jsonDec);
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							JSONObject object = jsonArray.getJSONObject(i);
							// getString throws if any of these keys is missing, which ends the
							// loop through the catch block. Entries parsed before that point stay
							// in list. The description comes from the key "wyzcdesc".
							String icon = object.getString("icon");
							String url = object.getString("url");
							String appName = object.getString("appName");
							String description = object.getString("wyzcdesc");
							hashMap.put("icon", icon);
							hashMap.put("url", url);
							hashMap.put("appName", appName);
							hashMap.put("description", description);
							list.add(hashMap);
						}
						// An empty data array still returns true, so onPostExecute shows the
						// empty-list message instead of the failure one.
						flag = true;
					} else {
						flag = false;
					}
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				recommned_jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips every view update when the activity is already finishing, for example after
			// the back button was pressed.
			if (!Recommend_App_Activity.this.isFinishing()) {
				recommned_jiazai_layout.setVisibility(View.GONE);
				// list is assigned even when result is false, so any rows parsed before an
				// exception are still shown alongside the message.
				arrayList = list;
				adapter.notifyDataSetChanged();
				if (result) {// 只有成功以后才去判断数组
					if (arrayList.size() != 0) {
						recommned_no_info_layouts.setVisibility(View.GONE);
					} else {
						recommned_no_info_layouts.setVisibility(View.VISIBLE);
						no_info_text.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\u01bc\ufffd\u04e6\ufffd\ufffd");
					}
				} else {
					recommned_no_info_layouts.setVisibility(View.VISIBLE);
					no_info_text.setText("\ufffd\ufffd\ufffd\u04f7\ufffd\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
				}
			}
		}
	}

}
