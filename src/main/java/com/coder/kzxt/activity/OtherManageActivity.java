/*
 * Edits the name and status of one course class, passed in as the serializable "bean" extra. The
 * status radio group keeps the type field in step with the checked button ("0", "1" or "2").
 * Submit sends the name and type only when one of them differs from the bean.
 * UpdateCourseAsyncTask posts them and decodes the reply; on success it sets result 1000 and
 * closes the screen, and on failure it shows the server's message.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;

import org.json.JSONObject;

public class OtherManageActivity extends Activity {
	private PublicUtils pu;

	private ImageView leftImage;
	private TextView title; // 标题
	private TextView commit_tx; // 确认提交
	private EditText et_suggest_content;
	private TextView person_num_tx;// 人数展示
	private RadioGroup radioGroup;
	private RadioButton radioStart;
	private RadioButton radioImg;
	private RadioButton radioFinish;
	private CourseClassBean bean;
	/**
	 * Status code to send, set in onCreate from the bean and afterwards by the radio group.
	 */
	private String type;
	/**
	 * Name to send, chosen when submit is pressed.
	 */
	private String className;
	/**
	 * Loading dialog created by the task and kept here so both onPostExecute and onDestroy can
	 * dismiss it.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_manage);
		pu = new PublicUtils(this);

		bean = (CourseClassBean) getIntent().getSerializableExtra("bean");

		leftImage = (ImageView) findViewById(R.id.leftImage);
		title = (TextView) findViewById(R.id.title);
		et_suggest_content = (EditText) findViewById(R.id.et_suggest_content);
		person_num_tx = (TextView) findViewById(R.id.person_num_tx);
		commit_tx = (TextView) findViewById(R.id.rightText);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioStart = (RadioButton) findViewById(R.id.radioStart);
		radioImg = (RadioButton) findViewById(R.id.radioImg);
		radioFinish = (RadioButton) findViewById(R.id.radioFinish);
		title.setText(getResources().getString(R.string.edit_teaclass_info));
		commit_tx.setText(getResources().getString(R.string.submit));
		et_suggest_content.setText(bean.getClassName());
		person_num_tx.setText(getResources().getString(R.string.teaing_peo_num)
				+ bean.getClassNum() + "人");
		// The radio listener is registered later in initOnclick, so type has to be set here along
		// with the checked button; status values 0, 1 and 2 map to the three buttons.
		switch (Integer.valueOf(bean.getStatus().trim())) {
		case 0:
			type = "0";
			radioStart.setChecked(true);
			break;
		case 1:
			type = "1";
			radioImg.setChecked(true);
			break;
		case 2:
			type = "2";
			radioFinish.setChecked(true);
			break;
		}
		initOnclick();
	}

	private void initOnclick() {
		leftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commit_tx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A blank field keeps the current name, so the name cannot be cleared; e.g. input
				// of only spaces trims to "" and the bean's name is sent.
				if (et_suggest_content.getText().toString().trim().equals("")) {
					className = bean.getClassName();
				} else {
					className = et_suggest_content.getText().toString().trim();
				}
				// Nothing is sent when neither the name nor the status changed; a toast says so
				// instead.
				if (!className.equals(bean.getClassName())
						|| !type.equals(bean.getStatus())) {
					new UpdateCourseAsyncTask().executeOnExecutor(
							Constants.exec, new String[] {});
				} else {
					Toast.makeText(
							OtherManageActivity.this,
							getResources().getString(
									R.string.has_no_changed),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (radioStart.getId() == checkedId) {
					type = "0";
				} else if (radioImg.getId() == checkedId) {
					type = "1";
				} else if (radioFinish.getId() == checkedId) {
					type = "2";
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(OtherManageActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(OtherManageActivity.this);
	}

	@Override
	protected void onDestroy() {
		// Closes a loading dialog that is still showing when the screen is destroyed, so it is not
		// left on a window that no longer exists.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		super.onDestroy();
	}

	/**
	 * 
	 * 更新课程的信息
	 * 
	 */
	private class UpdateCourseAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * The server's msg from the reply, shown on failure; it stays empty if the request fails
		 * before the reply is parsed.
		 */
		private String msg = "";

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuccess = false;
			publishProgress(1);
			try {
				CCM_File_down_up cFile_down_up = new CCM_File_down_up();
				// Sends the course id, class id, new name and type, user id, tokens and the bean's
				// public-course value to the update endpoint, which returns an encoded body.
				String jsonStrDes = cFile_down_up
						.updateCourseInfo(
								"http://app.example/Mobile/Index/updateCourseClassAction?deviceId="
										+ pu.getImeiNum(),
								bean.getCourseId() + "", bean.getId() + "",
								className, type, pu.getUid() + "",
								pu.getOauth_token(), pu.getOauth_token_secret(),
								bean.getPublicCourse());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The body is decoded with Decrypt_Utils before it is read as JSON.
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx",
							jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					// Success needs code "1000" and a data key; an empty body, any other code or
					// any exception gives false.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							isSuccess = true;
						}
					}
				}
			} catch (Exception e) {
				isSuccess = false;
				e.printStackTrace();
			}
			return isSuccess;
		}

		@Override
		protected void onProgressUpdate(final Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				dialog = MyPublicDialog.createLoadingDialog(OtherManageActivity.this);
				dialog.show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the finishing check so it closes even when the screen
			// is already going away.
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			if (isFinishing()) {
				return;
			}
			if (result) {
				// Result 1000 tells the caller the class changed; the toast uses the application
				// context because this activity is finishing.
				setResult(1000);
				finish();
				Toast.makeText(
						OtherManageActivity.this.getApplicationContext(),
						getResources().getString(R.string.edit_change_success),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(
						OtherManageActivity.this.getApplicationContext(), msg,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
