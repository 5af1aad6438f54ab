/*
 * Shows a class's files in a pull-to-refresh list, opens a tapped file's url with any app that
 * handles ACTION_VIEW, and lets permitted users delete a file after they confirm. FileListTask
 * fetches one page in the background with preNum=20. On success it either replaces (page 1) or
 * appends to the shared files list that FileAdapter draws, and it records that page in page so a
 * pull-up asks for page + 1. DeleteFileTask removes the row's map from the same list once the
 * server accepts. Both tasks run on Constants.exec and skip all view work once the activity is
 * finishing.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级文件: 点一行用系统打开(下载)文件; 班主任/督导和上传者可以删除
 */
public class ClassFileActivity extends Activity {

	private ImageView leftImage;
	private TextView title;
	/**
	 * jiazai_layout is the first-load spinner, load_fail_layout the retry screen shown when a load
	 * fails with no rows, and no_info_layout the empty-state screen shown when a successful load
	 * or delete leaves files empty.
	 */
	private LinearLayout jiazai_layout, load_fail_layout, no_info_layout;
	private Button load_fail_button;
	private PullToRefreshListView file_listview;
	private PublicUtils pu;
	/**
	 * Compared against "owner" and "admin" in FileAdapter.getView; either value shows the delete
	 * action on every row.
	 */
	private String classId, identity;
	/**
	 * Last page loaded successfully. It changes only in FileListTask.onPostExecute on success, so
	 * a failed pull-up asks for the same next page again.
	 */
	private int page = 1;
	/**
	 * Backing list for FileAdapter. It is changed only in onPostExecute, on the UI thread, so the
	 * adapter never sees a half-filled page.
	 */
	private ArrayList<HashMap<String, String>> files = new ArrayList<HashMap<String, String>>();
	private FileAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_file);
		pu = new PublicUtils(this);
		classId = getIntent().getStringExtra("classId");
		identity = getIntent().getStringExtra("identity");
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		file_listview = (PullToRefreshListView) findViewById(R.id.file_listview);
		title.setText("班级文件");
		file_listview.setPullLoadEnabled(false);
		file_listview.setScrollLoadEnabled(true);
		ListView list = file_listview.getRefreshableView();
		adapter = new FileAdapter();
		list.setAdapter(adapter);

		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry always restarts from page 1, the same request as the first load.
				new FileListTask(1).executeOnExecutor(Constants.exec);
			}
		});
		file_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				new FileListTask(1).executeOnExecutor(Constants.exec);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Asks for the page after the last one loaded, e.g. page 2 loaded means p = 3.
				new FileListTask(page + 1).executeOnExecutor(Constants.exec);
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes files directly, and the file's url string becomes the data Uri
				// handed to other apps.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(files.get(position).get("url")));
				// startActivity would throw ActivityNotFoundException if no app matched, so the
				// match is checked first and a toast is shown instead.
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				} else {
					Toast.makeText(ClassFileActivity.this, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
				}
			}
		});
		new FileListTask(1).executeOnExecutor(Constants.exec);
	}

	/**
	 * Adds the user id, both oauth tokens and the device id to the given query. query must not
	 * start with '?', and none of these values are URL-encoded here.
	 */
	private String url(String action, String query) {
		return "https://c.school.example/Mobile/Index/" + action + "?" + query + "&mid=" + pu.getUid()
				+ "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret=" + pu.getOauth_token_secret()
				+ "&deviceId=" + pu.getImeiNum();
	}

	/** 取文件第 p 页 getClassFileListAction(classId, p) */
	private class FileListTask extends AsyncTask<String, Integer, BaseResult> {
		/**
		 * p is the page this task asks for. totalPages comes from the response and decides whether
		 * more pages remain.
		 */
		private int p;
		private int totalPages;
		/**
		 * Parsed rows wait here and are merged into files only in onPostExecute.
		 */
		private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		FileListTask(int p) {
			this.p = p;
		}

		@Override
		protected void onPreExecute() {
			load_fail_layout.setVisibility(View.GONE);
			// The spinner shows only when the list is empty and page 1 is requested, so a refresh
			// over existing rows keeps them visible.
			if (p == 1 && files.isEmpty()) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected BaseResult doInBackground(String... params) {
			BaseResult result = PublicUtils.getJsonString(new CCM_File_down_up().read_Json_NoThread(
					url("getClassFileListAction", "classId=" + classId + "&p=" + p + "&preNum=20")));
			// Any missing key makes getString throw. Setting the code to 0 then sends the whole
			// page down the failure path, and no partial page is kept.
			if (result.getCode() == 1000) {
				try {
					JSONObject data = new JSONObject(result.getAllMsg()).getJSONObject("data");
					totalPages = data.getInt("totalPages");
					JSONArray array = data.getJSONArray("list");
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						for (String key : new String[] { "id", "name", "url", "size", "userId", "userName", "createdTime" }) {
							map.put(key, o.getString(key));
						}
						list.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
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
			// The same task serves both pull directions, so both completion calls are made
			// whichever one started it.
			file_listview.onPullDownRefreshComplete();
			file_listview.onPullUpRefreshComplete();
			if (result.getCode() == 1000) {
				// Page 1 replaces the list, which makes pull-down a full reload. Any other page
				// appends.
				if (p == 1) {
					files.clear();
				}
				page = p;
				files.addAll(list);
				adapter.notifyDataSetChanged();
				// With totalPages 3, loading page 2 leaves more data, while loading page 3 stops
				// further pull-up loads.
				file_listview.setHasMoreData(page < totalPages);
				no_info_layout.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
			} else if (result.getCode() == 2001 || result.getCode() == 2004) {
				DialogUtil.restartLogin(ClassFileActivity.this);
			} else if (files.isEmpty()) {
				load_fail_layout.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(ClassFileActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 删除文件 deleteClassFileAction(fileId) */
	private class DeleteFileTask extends AsyncTask<String, Integer, BaseResult> {
		/**
		 * Holds the same map that is in files, so remove below finds it. HashMap equality compares
		 * contents, so the first row with identical fields is removed.
		 */
		private HashMap<String, String> file;

		DeleteFileTask(HashMap<String, String> file) {
			this.file = file;
		}

		@Override
		protected BaseResult doInBackground(String... params) {
			return PublicUtils.getJsonString(new CCM_File_down_up().read_Json_NoThread(
					url("deleteClassFileAction", "fileId=" + file.get("id"))));
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			if (isFinishing()) {
				return;
			}
			if (result.getCode() == 1000) {
				files.remove(file);
				adapter.notifyDataSetChanged();
				no_info_layout.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
				Toast.makeText(ClassFileActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
			} else if (result.getCode() == 2001 || result.getCode() == 2004) {
				DialogUtil.restartLogin(ClassFileActivity.this);
			} else {
				Toast.makeText(ClassFileActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class FileAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(ClassFileActivity.this).inflate(R.layout.item_class_file, null);
			TextView file_name_tx = (TextView) convertView.findViewById(R.id.file_name_tx);
			TextView file_info_tx = (TextView) convertView.findViewById(R.id.file_info_tx);
			TextView delete_tx = (TextView) convertView.findViewById(R.id.delete_tx);
			final HashMap<String, String> file = files.get(position);
			file_name_tx.setText(file.get("name"));
			file_info_tx.setText(file.get("size") + "  " + file.get("userName") + "  " + file.get("createdTime"));
			// Delete shows when identity is "owner" or "admin", or when the file's userId equals
			// the current user's uid as a string.
			boolean canDelete = "owner".equals(identity) || "admin".equals(identity)
					|| file.get("userId").equals(String.valueOf(pu.getUid()));
			delete_tx.setVisibility(canDelete ? View.VISIBLE : View.GONE);
			delete_tx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final CustomNewDialog dialog = new CustomNewDialog(ClassFileActivity.this);
					dialog.setMessage(getResources().getString(R.string.sure_to_delete));
					dialog.setRightClick(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog is closed before the delete starts. The row disappears
							// only after the server replies with success.
							dialog.cancel();
							new DeleteFileTask(file).executeOnExecutor(Constants.exec);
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
		// Paired with StatService.onPause in onPause so the analytics library records time spent
		// on this screen.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
