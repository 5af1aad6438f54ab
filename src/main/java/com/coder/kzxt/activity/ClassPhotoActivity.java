/*
 * Shows a class's photo album as a three-column, paged grid where each photo can be liked or
 * unliked and, for the "owner" or "admin" identity or the uploader, deleted. PhotoListTask fetches
 * one page of 20 records off the main thread into its own list, then merges it into the shared
 * photos list on the main thread. A page-1 result replaces the list and later pages are appended,
 * while page remembers the last page merged so scroll loading can ask for the next one.
 * PhotoAdapter draws photos directly and starts PhotoOpTask for like toggles and confirmed
 * deletes. Server code 1000 means success, and codes 2001 and 2004 send the user to log in again.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.pullrefresh.GridViewWithHeaderAndFooter;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshGridView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级相册: 照片可以点赞; 班主任/督导和上传者可以删除
 */
public class ClassPhotoActivity extends Activity {

	private ImageView leftImage;
	private TextView title;
	private LinearLayout jiazai_layout, load_fail_layout, no_info_layout;
	private Button load_fail_button;
	private PullToRefreshGridView photo_grid;
	private PublicUtils pu;
	private ImageLoader imageLoader;
	/**
	 * Both come from intent extras; identity "owner" or "admin" shows the delete button on every
	 * photo in getView.
	 */
	private String classId, identity;
	/**
	 * Changes only when a PhotoListTask succeeds, so a failed scroll load asks for the same page +
	 * 1 again next time.
	 */
	private int page = 1;
	/**
	 * Shared by both tasks and the adapter and only changed on the main thread, in onPostExecute
	 * and click handlers; each map holds the six string fields parsed in PhotoListTask.
	 */
	private ArrayList<HashMap<String, String>> photos = new ArrayList<HashMap<String, String>>();
	private PhotoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_photo);
		pu = new PublicUtils(this);
		imageLoader = ImageLoader.getInstance();
		classId = getIntent().getStringExtra("classId");
		identity = getIntent().getStringExtra("identity");
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		photo_grid = (PullToRefreshGridView) findViewById(R.id.photo_grid);
		title.setText("班级相册");
		// Pull-up is off and scroll loading is on, so reaching the end of the grid calls
		// onPullUpToRefresh, which requests page + 1.
		photo_grid.setPullLoadEnabled(false);
		photo_grid.setScrollLoadEnabled(true);
		GridView grid = photo_grid.getRefreshableView();
		grid.setNumColumns(3);
		adapter = new PhotoAdapter();
		grid.setAdapter(adapter);

		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retrying from the failure view starts again from page 1.
				new PhotoListTask(1).executeOnExecutor(Constants.exec);
			}
		});
		photo_grid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridViewWithHeaderAndFooter>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
				new PhotoListTask(1).executeOnExecutor(Constants.exec);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
				// For example, after pages 1 and 2 are loaded, page is 2 and this asks for page 3;
				// setHasMoreData in onPostExecute stops these calls once page reaches totalPages.
				new PhotoListTask(page + 1).executeOnExecutor(Constants.exec);
			}
		});
		new PhotoListTask(1).executeOnExecutor(Constants.exec);
	}

	/**
	 * Builds a GET URL from the action and the caller's query, then appends the user id, both
	 * OAuth tokens and the device id from PublicUtils, so every request carries the same
	 * credentials; query is placed as-is, so callers pass values that are already URL-ready.
	 */
	private String url(String action, String query) {
		return "http://c.school.example/Mobile/Index/" + action + "?" + query + "&mid=" + pu.getUid()
				+ "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret=" + pu.getOauth_token_secret()
				+ "&deviceId=" + pu.getImeiNum();
	}

	/** 取相册第 p 页 getClassPhotoListAction(classId, p) */
	private class PhotoListTask extends AsyncTask<String, Integer, BaseResult> {
		private int p;
		/**
		 * totalPages and list are filled in doInBackground and read only in onPostExecute, which
		 * runs after the background work has finished.
		 */
		private int totalPages;
		private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		PhotoListTask(int p) {
			this.p = p;
		}

		@Override
		protected void onPreExecute() {
			load_fail_layout.setVisibility(View.GONE);
			// The full-screen loading view appears only on a first load into an empty album;
			// refreshes and scroll loads use the grid's own indicators.
			if (p == 1 && photos.isEmpty()) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected BaseResult doInBackground(String... params) {
			BaseResult result = PublicUtils.getJsonString(new CCM_File_down_up().read_Json_NoThread(
					url("getClassPhotoListAction", "classId=" + classId + "&p=" + p + "&preNum=20")));
			if (result.getCode() == 1000) {
				try {
					JSONObject data = new JSONObject(result.getAllMsg()).getJSONObject("data");
					totalPages = data.getInt("totalPages");
					JSONArray array = data.getJSONArray("list");
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						// Every one of these keys is required: getString throws if one is missing,
						// which reaches the catch and fails the whole page.
						for (String key : new String[] { "id", "url", "userId", "userName", "likeNum", "isLiked" }) {
							map.put(key, o.getString(key));
						}
						list.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Setting the code to 0 makes onPostExecute treat a parse error as a load
					// failure instead of merging a partial page.
					result.setCode(0);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			if (isFinishing()) {
				return;
			}
			jiazai_layout.setVisibility(View.GONE);
			// Both indicators are reset whichever gesture started the task.
			photo_grid.onPullDownRefreshComplete();
			photo_grid.onPullUpRefreshComplete();
			if (result.getCode() == 1000) {
				// A page-1 result replaces the album, so pull-down refresh and retry drop stale
				// entries.
				if (p == 1) {
					photos.clear();
				}
				page = p;
				photos.addAll(list);
				adapter.notifyDataSetChanged();
				// For example, page 2 of 3 keeps scroll loading on, and page 3 of 3 turns it off.
				photo_grid.setHasMoreData(page < totalPages);
				no_info_layout.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
			} else if (result.getCode() == 2001 || result.getCode() == 2004) {
				DialogUtil.restartLogin(ClassPhotoActivity.this);
			} else if (photos.isEmpty()) {
				load_fail_layout.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(ClassPhotoActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 赞 / 取消赞 (classPhotoAppraiseAction) 或删除 (deleteClassPhotoAction) 一张照片 */
	private class PhotoOpTask extends AsyncTask<String, Integer, BaseResult> {
		private HashMap<String, String> photo;
		/**
		 * When true the task calls deleteClassPhotoAction; when false it calls
		 * classPhotoAppraiseAction with opType taken from params[0].
		 */
		private boolean delete;

		PhotoOpTask(HashMap<String, String> photo, boolean delete) {
			this.photo = photo;
			this.delete = delete;
		}

		@Override
		protected BaseResult doInBackground(String... params) {
			return PublicUtils.getJsonString(new CCM_File_down_up().read_Json_NoThread(delete
					? url("deleteClassPhotoAction", "photoId=" + photo.get("id"))
					: url("classPhotoAppraiseAction", "photoId=" + photo.get("id") + "&opType=" + params[0])));
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			if (isFinishing()) {
				return;
			}
			// A like toggle needs no work on success, because the click handler already changed
			// and redrew the map before sending.
			if (result.getCode() == 1000) {
				if (delete) {
					// ArrayList.remove compares maps with equals, so this removes the first entry
					// whose fields all match this photo.
					photos.remove(photo);
					adapter.notifyDataSetChanged();
					no_info_layout.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
					Toast.makeText(ClassPhotoActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
				}
			} else if (result.getCode() == 2001 || result.getCode() == 2004) {
				DialogUtil.restartLogin(ClassPhotoActivity.this);
			} else {
				Toast.makeText(ClassPhotoActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
				// Reloading page 1 replaces the local like state with the server's and drops any
				// later pages.
				new PhotoListTask(1).executeOnExecutor(Constants.exec);
			}
		}
	}

	private class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(ClassPhotoActivity.this).inflate(R.layout.item_class_photo, null);
			ImageView photo_img = (ImageView) convertView.findViewById(R.id.photo_img);
			TextView photo_user_tx = (TextView) convertView.findViewById(R.id.photo_user_tx);
			final TextView praise_status_tx = (TextView) convertView.findViewById(R.id.praise_status_tx);
			TextView delete_tx = (TextView) convertView.findViewById(R.id.delete_tx);
			final HashMap<String, String> photo = photos.get(position);
			imageLoader.displayImage(photo.get("url"), photo_img, ImageLoaderOptions.topicSquare);
			photo_user_tx.setText(photo.get("userName"));
			// The like view is drawn and toggled by static helpers of
			// ClassGambitParticularsActivity that work on this same map.
			ClassGambitParticularsActivity.showPraise(ClassPhotoActivity.this, praise_status_tx, photo);
			praise_status_tx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The map is changed and redrawn before the request is sent, and the opType
					// returned here becomes the task's parameter.
					String opType = ClassGambitParticularsActivity.togglePraise(photo);
					ClassGambitParticularsActivity.showPraise(ClassPhotoActivity.this, praise_status_tx, photo);
					new PhotoOpTask(photo, false).executeOnExecutor(Constants.exec, opType);
				}
			});
			// The uploader check compares the row's userId string with the current uid turned into
			// a string.
			boolean canDelete = "owner".equals(identity) || "admin".equals(identity)
					|| photo.get("userId").equals(String.valueOf(pu.getUid()));
			delete_tx.setVisibility(canDelete ? View.VISIBLE : View.GONE);
			delete_tx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final CustomNewDialog dialog = new CustomNewDialog(ClassPhotoActivity.this);
					dialog.setMessage(getResources().getString(R.string.sure_to_delete));
					dialog.setRightClick(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog closes before the delete request starts; the grid updates
							// only after the server confirms.
							dialog.cancel();
							new PhotoOpTask(photo, true).executeOnExecutor(Constants.exec);
						}
					});
					dialog.show();
				}
			});
			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking starts here and is paired with StatService.onPause in onPause.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
