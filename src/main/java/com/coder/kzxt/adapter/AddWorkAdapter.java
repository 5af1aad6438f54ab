/*
 * Lists a teacher's test papers and lets each be added to a class as homework or an exam through a
 * background request. getViewHolder binds one row and starts AddClassTestAsyncTask on tap. The
 * task shows a loading dialog and calls the server. On success it records the paper id, sets the
 * refresh flag and redraws the list, so that row becomes a disabled "already added" label.
 */
package com.coder.kzxt.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.TestPageBean;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 添加作业 / 考试：列出老师的试卷，点“添加”把试卷加入班级（未发布状态），
 * 回到作业 / 考试管理页时据 getIsRefresh() 决定是否刷新列表。
 */
public class AddWorkAdapter extends HolderBaseAdapter<TestPageBean> {
	private Context mContext;
	private int classId;
	private int courseId;
	private int type;// 1 作业，0 考试
	private String publicCourse;
	private PublicUtils pu;
	private boolean isRefresh = false;// 是否添加过试卷
	private Set<String> addedIds = new HashSet<String>();// 本次已添加的试卷

	public AddWorkAdapter(Context context, List<TestPageBean> testPageBeanList, int classId, int courseId,
			int type, String publicCourse) {
		this.mContext = context;
		// The caller's list is kept by reference, so changes made to it appear after
		// notifyDataSetChanged.
		this.data = testPageBeanList;
		this.classId = classId;
		this.courseId = courseId;
		this.type = type;
		this.publicCourse = publicCourse;
		this.pu = new PublicUtils(context);
	}

	/**
	 * 是否有试卷被加入了班级（需要刷新管理页）
	 */
	public boolean getIsRefresh() {
		return isRefresh;
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
		ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_add_work);
		TextView work_name = (TextView) mViewHolder.findViewById(R.id.work_name);
		TextView work_score = (TextView) mViewHolder.findViewById(R.id.work_score);
		TextView add_work = (TextView) mViewHolder.findViewById(R.id.add_work);

		final TestPageBean bean = data.get(position);
		work_name.setText(bean.getTitle());
		// For example, 10 questions worth 100 points show as "10 题目 100 分".
		work_score.setText(bean.getItemCount() + " 题目 " + bean.getScore() + " 分");
		// The added state comes from addedIds, not from the row's view, so a recycled row is reset
		// on every bind; clearing the listener keeps an added paper from being sent again from its
		// row.
		if (addedIds.contains(bean.getId())) {
			add_work.setText(mContext.getResources().getString(R.string.already_add));
			add_work.setEnabled(false);
			add_work.setOnClickListener(null);
		} else {
			add_work.setText(mContext.getResources().getString(R.string.add_to_class));
			add_work.setEnabled(true);
			add_work.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AddClassTestAsyncTask(bean.getId()).executeOnExecutor(Constants.exec);
				}
			});
		}
		return mViewHolder;
	}

	/**
	 * 把试卷加入班级
	 */
	private class AddClassTestAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private Dialog asydialog;
		private BaseResult beanResult;
		private String testId;

		public AddClassTestAsyncTask(String testId) {
			this.testId = testId;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// publishProgress hands control to onProgressUpdate on the main thread, where the
			// loading dialog can be created.
			publishProgress(1);
			String jsonOut = new CCM_File_down_up()
					.read_Json_NoThread("http://c.school.example/Mobile/Index/addClassTestAction"
							+ "?&mid=" + pu.getUid()
							+ "&oauth_token=" + pu.getOauth_token()
							+ "&oauth_token_secret=" + pu.getOauth_token_secret()
							+ "&classId=" + classId
							+ "&courseId=" + courseId
							+ "&testId=" + testId
							+ "&type=" + type
							+ "&deviceId=" + pu.getImeiNum()
							+ "&publicCourse=" + publicCourse);
			beanResult = PublicUtils.getJsonString(jsonOut);
			// Only code 1000 counts as added; any other code shows the server's message.
			return beanResult.getCode() == 1000;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			asydialog = MyPublicDialog.createLoadingDialog(mContext);
			asydialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (asydialog != null && asydialog.isShowing()) {
				asydialog.cancel();
			}
			if (result) {
				// Once any paper is added, isRefresh stays true for this adapter's life, even if
				// later requests fail.
				isRefresh = true;
				addedIds.add(testId);
				notifyDataSetChanged();
				PublicUtils.makeToast(mContext, mContext.getResources().getString(R.string.add_success));
			} else {
				PublicUtils.makeToast(mContext, beanResult.getMsg());
			}
		}
	}
}
