/*
 * Lets the user add members to a course class by typing an identifier and, optionally, picking
 * groups, then sends both to a server. Picked groups are reloaded from PublicUtils after
 * SelectReceiveActivity returns. They are kept in receiveList and shown by the inner adapter,
 * which can limit the visible rows to three through the expand toggle. On submit, the click
 * handler checks the input, joins the group ids into groupIds and starts AddStudentAsyncTask. That
 * task reads groupIds, the Intent's course and class ids and the publicCourse flag in the
 * background, then either closes the screen with a result or shows the server's message.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.MyListView;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * setResult 成功时传1004，证明添加了成员
 * 
 */
public class AddStudentActivity extends Activity {
	private ImageView leftImage;
	private TextView title;
	private TextView rightText;
	private EditText first_edit;
	private RelativeLayout select_ry;
	private TextView select_number;
	private LinearLayout receive_ly;
	private MyListView list;
	private PublishAdapter adapter;
	/**
	 * Selected groups as maps; the code reads the "classId" and "title" keys. The adapter, the
	 * submit handler and the delete dialog all share this one list.
	 */
	private ArrayList<HashMap<String, String>> receiveList;
	private LinearLayout down_load;
	/**
	 * Comma-joined class ids, rebuilt on every submit just before the task starts, so the
	 * background thread sees the current selection.
	 */
	private String groupIds = "";
	private PublicUtils pu;
	private TextView methodTitle;
	private TextView methods_third;
	private int courseId;
	private int classId;
	private Dialog asyDialog;
	/**
	 * Holds the "publicCourse" extra. It controls the layout here and is also sent with the
	 * request.
	 */
	private String isCenter = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_student);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		rightText = (TextView) findViewById(R.id.rightText);
		first_edit = (EditText) findViewById(R.id.first_edit);
		select_ry = (RelativeLayout) findViewById(R.id.select_ry);
		select_number = (TextView) findViewById(R.id.select_number);
		methodTitle = (TextView) findViewById(R.id.methodTitle);
		methods_third = (TextView) findViewById(R.id.methods_third);
		list = (MyListView) findViewById(R.id.hint_list);
		receive_ly = (LinearLayout) findViewById(R.id.receive_ly);
		down_load = (LinearLayout) findViewById(R.id.down_load);
		courseId = getIntent().getIntExtra("courseId", 0);
		classId = getIntent().getIntExtra("classId", 0);
		isCenter = getIntent().getStringExtra("publicCourse");
		
		title.setText(R.string.add_stus);
		rightText.setText(R.string.submit);
		// When the flag is "1", the group-selection section is hidden and the method title
		// changes, so only the typed identifier is submitted.
		if(isCenter.equals("1")){
			methodTitle.setText(getResources().getString(R.string.method_two));
			receive_ly.setVisibility(View.GONE);
		}else{
			receive_ly.setVisibility(View.VISIBLE);
		}
		
		
		receiveList = new ArrayList<HashMap<String,String>>();
		pu = new PublicUtils(this);
		methods_third.setText(pu.getCourseClassImportMemberTip());
		
		list.setVisibility(View.VISIBLE);
		adapter = new PublishAdapter();
		list.setAdapter(adapter);
		
		onClick();
	}
	
	private void onClick() {
		leftImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddStudentActivity.this.finish();
			}
		});
		rightText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//判断当前添加是否为自己
				if((first_edit.getText().toString().equals("")) && (receiveList.size() == 0)){
					Toast.makeText(AddStudentActivity.this, getResources().getString(R.string.not_add_any_stu), Toast.LENGTH_SHORT).show();
				}else if((first_edit.getText().toString().contains(pu.getPhone())) && (!TextUtils.isEmpty(pu.getPhone()))){
					Toast.makeText(AddStudentActivity.this, getResources().getString(R.string.canot_add_self), Toast.LENGTH_SHORT).show();
				}else if((first_edit.getText().toString().contains(pu.getEmail())) && (!TextUtils.isEmpty(pu.getEmail()))){
					Toast.makeText(AddStudentActivity.this, getResources().getString(R.string.canot_add_self), Toast.LENGTH_SHORT).show();
				}else{
					if(receiveList.size() != 0){
						//将已选班级id用逗号拼接为groupIds
						StringBuffer groups = new StringBuffer();
						for(HashMap<String, String> hasp : receiveList){
							groups.append(hasp.get("classId") + ",");
						}
						// Drops the trailing comma: class ids 5 and 8 build "5,8," and become
						// "5,8".
						groupIds = groups.substring(0, groups.length()-1);
					}else{
						groupIds = "";
					}
					// The trimmed text becomes params[0] of the task. The untrimmed text was used
					// for the empty and self checks above.
					new AddStudentAsyncTask().executeOnExecutor(Constants.exec, first_edit.getText().toString().trim());
				}
				
			}
		});
		
		select_ry.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddStudentActivity.this, SelectReceiveActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		
		down_load.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles between showing three rows and showing all of them. With five groups
				// showing three, the count differs from the size, so it is raised to 5. On the
				// next tap the count equals 5, so it drops back to 3.
				if(receiveList == null){
					adapter.setCount(0);
					down_load.setVisibility(View.GONE);
				}else if(adapter.getCount() == receiveList.size()){
					adapter.setCount(3);
				}else{
					adapter.setCount(receiveList.size());
				}
				
			}
		});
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs only for request code 1, which the select button uses, and result code 1. The new
		// selection comes from PublicUtils, not from the returned Intent.
		if(requestCode == 1 && resultCode == 1){
			receiveList.clear();
			receiveList.addAll(pu.getReceiveList());
			if(receiveList.size() != 0){
				list.setVisibility(View.VISIBLE);
				select_number.setText(receiveList.size() + "个已选");
				if(receiveList.size() > 3){
					down_load.setVisibility(View.VISIBLE);
					// Collapses a list of more than three groups to three rows and shows the
					// toggle to expand it.
					adapter.setCount(3);
				}else{
					down_load.setVisibility(View.GONE);
				}
			}else{
				list.setVisibility(View.GONE);
				down_load.setVisibility(View.GONE);
				select_number.setText(getResources().getString(R.string.no_num) + getResources().getString(R.string.choosed_num));
			}
			adapter.notifyDataSetChanged();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	class PublishAdapter extends BaseAdapter{
		/**
		 * -1 means no cap; any other value limits getCount.
		 */
		private int count = -1; //默认处理正常业务
		public void setCount(int i) {
			count = i;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			int getCount = 0;
			if(receiveList == null){
				getCount = 0;
			}else{
				getCount = receiveList.size();
				if(count != -1){
					// Example: with 5 groups and count 3, the adapter reports 3 rows.
					getCount = Math.min(getCount, count); 
				}
			}
			return getCount;
		}
        @Override
        public Object getItem(int position) {
            return receiveList.get(position);
        }
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null){
				convertView = LayoutInflater.from(AddStudentActivity.this).inflate(R.layout.publish_notification_item, null);
			}
			TextView receive_tx = (TextView)convertView.findViewById(R.id.receive_tx);
			// The map is captured so the delete dialog removes this exact entry even if positions
			// shift later.
			final HashMap<String, String> hashMap = receiveList.get(position);
			receive_tx.setText(hashMap.get("title"));
			//删除已选班级
			receive_tx.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					final CustomNewDialog customDialog = new CustomNewDialog(AddStudentActivity.this);
					customDialog.setMessage(getResources().getString(R.string.sure_to_delete));
					customDialog.show();
					customDialog.setRightClick(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							customDialog.cancel();
							receiveList.remove(hashMap);
							select_number.setText(receiveList.size() + getResources().getString(R.string.choosed_num));
							// With three or fewer groups left, the toggle is hidden, because
							// collapsing to three would change nothing.
							if(receiveList.size() < 4){
								down_load.setVisibility(View.GONE);
							}
							adapter.notifyDataSetChanged();
						}
					});
					// Returning false leaves the long press unconsumed, so the view's other click
					// handling can still run.
					return false;
				}
			});
			return convertView;
		}
	 }
	

	/**
	 * 添加一个学生
	 *
	 */
	private class AddStudentAsyncTask extends AsyncTask<String, Integer, Boolean>{
		/**
		 * Kept as a field so onPostExecute can show the server's message when the request fails.
		 */
		BaseResult beanResult;
		@Override
		protected Boolean doInBackground(String... params) {
			// Publishing progress moves the loading dialog onto the UI thread, since views cannot
			// be touched from doInBackground.
			publishProgress(1);
			String jsonStrDes = new CCM_File_down_up().AddStudentClass("http://school.example/Mobile/Index/addClassMemberAction?", pu.getImeiNum(),
					pu.getUid() + "", pu.getOauth_token(), pu.getOauth_token_secret(), courseId+"", classId+"", params[0], groupIds, isCenter);
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			// Only code 1000 counts as success; any other code goes to the failure branch.
			return beanResult.getCode() == 1000? true:false;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(values[0] == 1){
				asyDialog = MyPublicDialog.createLoadingDialog(AddStudentActivity.this);
				asyDialog.show();
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
            // The dialog is closed on both success and failure before the outcome is handled.
            if(asyDialog != null && asyDialog.isShowing()){
            	asyDialog.cancel();
			}
            if(result){
            	// The result is set before finish() so that it reaches the activity that started
            	// this screen.
            	AddStudentActivity.this.setResult(1004);
            	AddStudentActivity.this.finish();
            	Toast.makeText(AddStudentActivity.this, getResources().getString(R.string.add_success), Toast.LENGTH_SHORT).show();
            }else{
            	Toast.makeText(AddStudentActivity.this, beanResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
		}
		
	}
	
}
