/*
 * Binds each NoticeBean in a notification list to a row of item_notifi_list, and turns taps on
 * that row into server calls and screen launches. getViewHolder fills the row in fixed steps:
 * avatar and time, read-state background, sender-name visibility and action text colour, a summary
 * line chosen first by notice type and then by method, an optional content image, and placeholder
 * avatars for some methods. A tap marks the notice read locally, lowers the stored unread count,
 * posts the read state, and starts an activity chosen by a switch on type and then method. A
 * confirmed long press posts a delete request. The list held in data is shared by all these paths:
 * deleteItem removes from it only when the server reports success, and onChangeed rewrites the
 * read flag of every entry.
 */
package com.coder.kzxt.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coder.kzxt.activity.ApplyListActivity;
import com.coder.kzxt.activity.ChatListHistoryActivity;
import com.coder.kzxt.activity.ClassGambitParticularsActivity;
import com.coder.kzxt.activity.ClassPhotoActivity;
import com.coder.kzxt.activity.Class_Particulars_Activity;
import com.coder.kzxt.activity.CourseDetailTeacherActivity;
import com.coder.kzxt.activity.Course_Examination_Activity;
import com.coder.kzxt.activity.Gambit_Reply_Particulars_Activity;
import com.coder.kzxt.activity.LiveLesson_SeeMore_Activity;
import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.activity.My_ShakeSignRecord_Activity;
import com.coder.kzxt.activity.Posters_Comment_Particulars_Activity;
import com.coder.kzxt.activity.Posters_Particulars_Activity;
import com.coder.kzxt.activity.QuestionAskDetaiActivity;
import com.coder.kzxt.activity.QuestionDetaiActivity;
import com.coder.kzxt.activity.Sign_Student_Activity_New;
import com.coder.kzxt.entity.MyCourseBean;
import com.coder.kzxt.entity.NoticeBean;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.wyzc_formal_c.activity.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Row adapter for notices. The click handlers are rebuilt on every getViewHolder call, so each
 * handler captures the bean and position of its row as it was bound.
 */
public class NotifiAdapter extends HolderBaseAdapter<NoticeBean> {
	/**
	 * Session store that supplies the login marker, uid, OAuth token pair, device id and the saved
	 * unread-notice count used by the click and delete requests.
	 */
	private PublicUtils pu;
	/**
	 * Overwritten by every getViewHolder call, so it holds only the holder of the row bound most
	 * recently.
	 */
	private ViewHolder mViewHolder;
	private ImageLoader imageLoader;
	/**
	 * Kept as an Activity because the login redirect calls startActivityForResult on it.
	 */
	private Activity mContext;

	/**
	 * The list is stored by reference. Removals in deleteItem and read-flag changes also appear in
	 * the caller's list, and a null list makes getCount throw.
	 */
	public NotifiAdapter(Activity mContext, List<NoticeBean> list) {
		this.pu = new PublicUtils(mContext);
		this.mContext = mContext;
		this.data = list;
		imageLoader = ImageLoader.getInstance();

	}

	/**
	 * Sets the same read flag on every notice, then redraws. Passing 1 turns all rows white; any
	 * other value turns them gray, because the background test in getViewHolder compares only
	 * against 1.
	 */
	public void onChangeed(int flag) {
		for (NoticeBean bean : data) {
			bean.setIsReaded(flag);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so later rows get new ids after a delete.
		return position;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public ViewHolder getViewHolder(View convertView, ViewGroup parent,
			final int position) {

		// Obtains the holder for item_notifi_list from ViewHolder.get, passing the recycled
		// convertView. Each view below is then set for this position, because a reused row can
		// still show another notice's state.
		mViewHolder = ViewHolder.get(mContext, convertView, parent,
				R.layout.item_notifi_list);

		LinearLayout notifi_content_ry = mViewHolder
				.findViewById(R.id.notifi_content_ry);
		ImageView notifi_work_img = mViewHolder
				.findViewById(R.id.notifi_work_img);
		TextView notifi_work_name = mViewHolder
				.findViewById(R.id.notifi_work_name);
		TextView notifi_action = mViewHolder.findViewById(R.id.notifi_action);
		TextView notifi_title = mViewHolder.findViewById(R.id.notifi_title);
		TextView notifi_tm_tx = mViewHolder.findViewById(R.id.notifi_tm_tx);
		ImageView notifi_detail_img = mViewHolder
				.findViewById(R.id.notifi_detail_img);
		final NoticeBean bean = data.get(position);

		imageLoader.displayImage(bean.getUserface(), notifi_work_img,
				ImageLoaderOptions.headerOptions);

		// ctime must parse as a long. A non-numeric value makes Long.parseLong throw
		// NumberFormatException while the row is being bound.
		notifi_tm_tx.setText(DateUtil.getDateString(Long.parseLong(bean
				.getCtime())));

		// 设置是否显示背景颜色
		if (bean.getIsReaded() == 1) {
			// A read flag of exactly 1 gives a white background; 0 or any other value is drawn as
			// unread in gray.
			notifi_content_ry.setBackgroundResource(R.color.bg_white);
		} else {
			notifi_content_ry.setBackgroundResource(R.color.bg_gray);
		}
		// Membership is tested with String.contains on the comma-joined list, so any type whose
		// text occurs inside it counts, not only whole entries.
		String workNameStrings = "noticeclass,poster,course,sign";
		// 设置工作名字
		notifi_work_name.setText(bean.getUserName());
		// The name shows only when the type is listed and a user name exists. The action block
		// below sets the same visibility again in both of its branches, and that later setting is
		// the one the row keeps.
		if (workNameStrings.contains(bean.getType())
				&& !TextUtils.isEmpty(bean.getUserName())) {
			notifi_work_name.setVisibility(View.VISIBLE);
		} else {
			notifi_work_name.setVisibility(View.GONE);
		}

		String actionStrings = "beginHomework,beginTest,publicToPrivateOk,privateToPublicNo,"
				+ "privateToPublicOk,identity,offLineSign,liveJust2Begin";
		// 设置内容
		notifi_action.setText(bean.getTitle());
		// A match on either the method or the type makes the text blue and hides the sender name.
		// For example, method offLineSign matches and gives blue text with no name, while
		// commentTopic falls to the gray branch.
		if (actionStrings.contains(bean.getMethod())
				|| actionStrings.contains(bean.getType())) {
			notifi_action.setTextColor(mContext.getResources().getColor(
					R.color.font_blue));
			notifi_work_name.setVisibility(View.GONE);
		} else {
			notifi_work_name.setVisibility(View.VISIBLE);
			notifi_action.setVisibility(View.VISIBLE);
			notifi_action.setTextColor(mContext.getResources().getColor(
					R.color.font_gray));
		}

		// 设置 附加信息

		if (bean.getType().equals("poster")) {
			// The summary text is set in two passes: this chain keys on type, or on method for
			// live lessons, and the method chain below runs afterwards. Where both match, the
			// method chain's text is shown; a poster notice with method commentPoster, for
			// instance, gets the poster title from both.
			if (TextUtils.isEmpty(bean.getData().getPosterTitle())) {
				notifi_title.setText("[海报]");
			} else {
				notifi_title.setText(bean.getData().getPosterTitle());
			}

		} else if (bean.getType().equals("identity")) {

			notifi_title.setText(bean.getData().getRole());
		} else if (bean.getType().equals("sign")) {

			notifi_title.setText(bean.getData().getCourseTitle());
		} else if (bean.getMethod().equals("liveJust2Begin")) {
			// An empty URI makes the loader show the live-lesson placeholder configured in those
			// options, replacing the sender avatar loaded above.
			imageLoader.displayImage("", notifi_work_img,
					ImageLoaderOptions.default_liveLessonOptions);
			// Live notices read as [开始时间 <begin time>]-<course title>. beginTime must parse as a
			// long, or Long.valueOf throws.
			notifi_title.setText("[开始时间 "
					+ DateUtil.getDateTime(Long.valueOf(bean.getData()
							.getBeginTime())) + "]-"
					+ bean.getData().getCourseTitle());

		}

		// Chooses the summary from the method alone. A method with no branch here keeps whatever
		// the type chain set.
		if (bean.getMethod().equals("stickTopic")
				|| bean.getMethod().equals("eliteTopic")
				|| bean.getMethod().equals("appriseTopic")
				|| bean.getMethod().equals("commentTopic")
				|| bean.getMethod().equals("replyTopic")) {

			notifi_title.setText(bean.getData().getTopicTitle());

		} else if (bean.getMethod().equals("replyTopicComment")) {

			// An empty reply falls back to the literal [回复] so the line is not blank; posters use
			// [海报] the same way.
			if (TextUtils.isEmpty(bean.getData().getReplyContent())) {
				notifi_title.setText("[回复]");
			} else {
				notifi_title.setText(bean.getData().getReplyContent());
			}
		} else if (bean.getMethod().equals("appriseImage")
				|| bean.getMethod().equals("deleteImage")) {

			notifi_title.setText(bean.getData().getImageName());

		} else if (bean.getMethod().equals("deleteFile")) {

			notifi_title.setText(bean.getData().getFileName());

		} else if (bean.getMethod().equals("addMember")
				|| bean.getMethod().equals("removeMember")
				|| bean.getMethod().equals("applyClass")
				|| bean.getMethod().equals("beCST")
				|| bean.getMethod().equals("revokeCST")
				|| bean.getMethod().equals("beMaster")
				|| bean.getMethod().equals("revokeMaster")
				|| bean.getMethod().equals("leaveClass")
				|| bean.getMethod().equals("inviteMember")) {

			notifi_title.setText(bean.getData().getClassName());

		} else if (bean.getMethod().equals("applyClassOk")) {

			// Approval outcomes prefix the class name with [已通过] and rejections with [未通过]. The
			// student-number outcomes show only the tag.
			notifi_title.setText("[已通过]-" + bean.getData().getClassName());

		} else if (bean.getMethod().equals("applyClassNo")) {

			notifi_title.setText("[未通过]-" + bean.getData().getClassName());

		} else if (bean.getMethod().equals("applyStudentNum")) {

			notifi_title.setText(bean.getData().getStudentNum());

		} else if (bean.getMethod().equals("applyStudentNumOk")) {

			notifi_title.setText("[已通过]");

		} else if (bean.getMethod().equals("applyStudentNumNo")) {

			notifi_title.setText("[未通过]");

		} else if (bean.getMethod().equals("apprisePoster")
				|| bean.getMethod().equals("commentPoster")
				|| bean.getMethod().equals("replyPoster")) {

			if (TextUtils.isEmpty(bean.getData().getPosterTitle())) {
				notifi_title.setText("[海报]");
			} else {
				notifi_title.setText(bean.getData().getPosterTitle());
			}

		} else if (bean.getMethod().equals("replyPosterComment")) {

			notifi_title.setText(bean.getData().getCmtTitle());

		} else if (bean.getMethod().equals("beginHomework")) {
			// Homework and test start notices follow the same [开始时间 ...]- pattern, with the
			// homework or test name after the dash.
			notifi_title.setText("[开始时间 "
					+ DateUtil.getDateTime(Long.valueOf(bean.getData()
							.getBeginTime())) + "]-"
					+ bean.getData().getHomeworkName());

		} else if (bean.getMethod().equals("markHomework")
				|| bean.getMethod().equals("submitHomework")) {

			notifi_title.setText(bean.getData().getHomeworkName());

		} else if (bean.getMethod().equals("beginTest")) {

			notifi_title.setText("[开始时间 "
					+ DateUtil.getDateTime(Long.valueOf(bean.getData()
							.getBeginTime())) + "]-"
					+ bean.getData().getTestName());

		} else if (bean.getMethod().equals("markTest")
				|| bean.getMethod().equals("submitTest")) {

			notifi_title.setText(bean.getData().getTestName());
		} else if (bean.getMethod().equals("submitThread")
				|| bean.getMethod().equals("answerThread")
				|| bean.getMethod().equals("appendAnswer")
				|| bean.getMethod().equals("answerAppend")
				|| bean.getMethod().equals("eliteThread")
				|| bean.getMethod().equals("adoptedThread")) {

			notifi_title.setText(bean.getData().getThreadTitle());
		} else if (bean.getMethod().equals("privateToPublicOk")
				|| bean.getMethod().equals("publicToPrivateOk")) {

			notifi_title.setText("[已通过]-" + bean.getData().getCourseTitle());

		} else if (bean.getMethod().equals("privateToPublicNo")) {

			notifi_title.setText("[未通过]-" + bean.getData().getCourseTitle());

		} else if (bean.getMethod().equals("closeCourse")
				|| bean.getMethod().equals("offLineSign")
				|| bean.getMethod().equals("onLineSign")
				|| bean.getMethod().equals("revertSignStatus")

		) {

			notifi_title.setText(bean.getData().getCourseTitle());
		} else if (bean.getMethod().equals("edit")) {

			notifi_title.setText(bean.getData().getRole());
		} else if (bean.getMethod().equals("liveJust2Begin")) {
			imageLoader.displayImage("", notifi_work_img,
					ImageLoaderOptions.default_liveLessonOptions);
			notifi_title.setText("[开始时间 "
					+ DateUtil.getDateTime(Long.valueOf(bean.getData()
							.getBeginTime())) + "]-"
					+ bean.getData().getCourseTitle());
		}

		// The content image appears only for these methods and only when data.image is non-empty.
		// Otherwise the view is hidden, so a recycled row drops its old picture.
		String detailImageStrings = "stickTopic,eliteTopic,appriseTopic,commentTopic,replyTopic,replyTopicComment,"
				+ "appriseImage,apprisePoster,commentPoster,replyPosterComment,submitThread,answerThread,"
				+ "appendAnswer,eliteThread,adoptedThread";

		// 内容图片显示
		if (detailImageStrings.contains(bean.getMethod())
				&& !(bean.getData().getImage().equals(""))) {
			notifi_detail_img.setVisibility(View.VISIBLE);
			imageLoader.displayImage(bean.getData().getImage(),
					notifi_detail_img, ImageLoaderOptions.defaultNoticeOptions);
		} else {
			notifi_detail_img.setVisibility(View.GONE);
		}

		// Runs after the avatar load at the top and replaces it with a placeholder.
		// Course-visibility outcomes and offline sign-ins get the course placeholder; identity
		// notices get the noJumpHeaderOptions placeholder.
		if (bean.getMethod().equals("privateToPublicOk")
				|| bean.getMethod().equals("privateToPublicNo")
				|| bean.getMethod().equals("publicToPrivateOk")
				|| bean.getMethod().equals("offLineSign")) {

			imageLoader.displayImage("", notifi_work_img,
					ImageLoaderOptions.default_courseOptions);

		} else if (bean.getType().equals("identity")) {

			imageLoader.displayImage("", notifi_work_img,
					ImageLoaderOptions.noJumpHeaderOptions);
		}

		// 删除item监听
		notifi_content_ry.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				// A long press asks for confirmation first, and only the button wired through
				// setRightClick deletes. Returning true consumes the press, so the click handler
				// does not also fire.
				final CustomNewDialog listDialog = new CustomNewDialog(mContext);
				listDialog.setMessage(mContext.getResources().getString(
						R.string.dele_message));
				listDialog.show();
				listDialog.setRightClick(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						PublicUtils.makeToast(
								mContext,
								mContext.getResources().getString(
										R.string.delemessage_refush));
						// The toast appears before the request finishes. The row leaves the list
						// only in deleteItem's success callback, so this immediate redraw still
						// shows it.
						deleteItem(bean.getNoticeId(), position);
						notifyDataSetChanged();
						listDialog.cancel();
					}
				});

				return true;
			}
		});

		// item监听
		notifi_content_ry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty login marker sends the user to LoginActivity with request code 1
				// instead of opening the notice. In that case the notice stays unread.
				if (TextUtils.isEmpty(pu.getIsLogin())) {

					Intent intent = new Intent(mContext, LoginActivity.class);
					intent.putExtra("from", "mainfragment_noti");
					mContext.startActivityForResult(intent, 1);

				} else {
					// Credentials and the device id travel in the query string; the notice id
					// travels in the POST body.
					String URL = "https://c.example/Mobile"
							+ "/Index/reportNoticeficationStatusAction?mid="
							+ pu.getUid() + "&oauth_token="
							+ pu.getOauth_token() + "&oauth_token_secret="
							+ pu.getOauth_token_secret() + "&deviceId="
							+ pu.getImeiNum() + "&platform=android";
					// 计算通知数目
					if (bean.getIsReaded() != 1) {
						// The stored count drops only for a notice not yet read, so tapping the
						// same row twice lowers it once; for example "3" becomes "2". The stored
						// value must parse as an int.
						pu.setNoticeNum(String.valueOf(Integer.parseInt(pu
								.getNoticeNum()) - 1));
					}
					// The read flag and count change before the request is sent. Both callbacks
					// only delegate to super, so the row stays white whatever the server answers.
					bean.setIsReaded(1);
					notifyDataSetChanged();
					// 网络请求 已读状态
					AsyncHttpClient client = new AsyncHttpClient();
					RequestParams param = new RequestParams();
					param.put("noticeId", bean.getNoticeId());
					client.post(URL, param, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, String arg1) {

							super.onSuccess(arg0, arg1);
						}

						@Override
						public void onFailure(Throwable arg0, String arg1) {

							super.onFailure(arg0, arg1);
						}
					});

					// Every destination gets from=MainFragment and FLAG_ACTIVITY_CLEAR_TOP, which
					// closes activities above an existing instance of the target in the task.
					Intent intent = new Intent();
					intent.putExtra("from", "MainFragment");
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// 设置点击item跳转
					switch (bean.getType()) {
					// 消息类型 1
					case "noticeclass":
						// Routing is a switch on type, then on method. A type or method with no
						// case, such as identity, starts nothing, although the read report above
						// has already been sent.
						switch (bean.getMethod()) {
						// 图片被赞
						case "appriseImage":
							intent.setClass(mContext,
									ClassPhotoActivity.class);
							intent.putExtra("classId", bean.getData()
									.getClassId());
							// Opens the photo page with identity fixed to member.
							intent.putExtra("identity", "member");
							mContext.startActivity(intent);

							break;
						// 话题相关
						case "stickTopic":
						case "commentTopic":
						case "eliteTopic":
						case "appriseTopic":

							intent.setClass(mContext,
									ClassGambitParticularsActivity.class);
							intent.putExtra("gambitId", bean.getData()
									.getTopicId());
							// publicCourse is turned into a String by appending an empty string.
							// Depending on the case, the receiving screens read it under isCenter,
							// myClassState or publicCourse.
							intent.putExtra("isCenter", bean.getData()
									.getPublicCourse() + "");
							mContext.startActivity(intent);
							break;
						// 回复话题
						case "replyTopic":
						case "replyTopicComment":
							intent.setClass(mContext,
									Gambit_Reply_Particulars_Activity.class);
							intent.putExtra("reply_id", bean.getData()
									.getReplyId());
							intent.putExtra("gambitId", bean.getData()
									.getTopicId());
							intent.putExtra("topicTitle", bean.getData()
									.getTopicTitle());

							mContext.startActivity(intent);
							break;
						// 添加班级成员
						case "addMember":
						case "applyClassOk":
						case "applyClassNo":
						case "removeMember":
						case "inviteMember":

							intent.setClass(mContext,
									Class_Particulars_Activity.class);
							intent.putExtra("classId", bean.getData()
									.getClassId());
							intent.putExtra("myClassState", bean.getData()
									.getPublicCourse() + "");
							mContext.startActivity(intent);

							break;
						// 有人申请加入班级
						case "applyClass":

							intent.setClass(mContext, ApplyListActivity.class);
							// This screen receives the class id under the lowercase key classid,
							// unlike the classId key used by the other class screens.
							intent.putExtra("classid", bean.getData()
									.getClassId());
							intent.putExtra("className", bean.getData()
									.getClassName());
							mContext.startActivity(intent);

							break;

						}
						break;
					// 消息类型 2
					case "poster":
						switch (bean.getMethod()) {
						// 被赞
						case "apprisePoster":
						// 被回复
						case "commentPoster":

							intent.setClass(mContext,
									Posters_Particulars_Activity.class);
							intent.putExtra("postersId", bean.getData()
									.getPosterId());
							mContext.startActivity(intent);
							break;
						// 新评论
						case "replyPoster":
						// 回复评论
						case "replyPosterComment":
							intent.setClass(mContext,
									Posters_Comment_Particulars_Activity.class);
							intent.putExtra("postersId", bean.getData()
									.getPosterId());
							intent.putExtra("comment_id", bean.getData()
									.getReplyId());
							intent.putExtra("cmtStatId", bean.getData()
									.getCmtStatId());
							mContext.startActivity(intent);
							break;
						}

						break;

					// 消息类型 3
					case "course":
						switch (bean.getMethod()) {

						// 课下作业开始了
						case "beginHomework":
						// 判定作业
						case "markHomework":

							intent.setClass(mContext,
									Course_Examination_Activity.class);
							intent.putExtra("type", "homework");
							intent.putExtra("courseId", bean.getData()
									.getCourseId());
							intent.putExtra("publicCourse", bean.getData()
									.getPublicCourse() + "");
							mContext.startActivity(intent);

							break;

						// 课下测验开始了
						case "beginTest":
						// 判定测验
						case "markTest":

							intent.setClass(mContext,
									Course_Examination_Activity.class);
							intent.putExtra("type", "testpaper");
							intent.putExtra("courseId", bean.getData()
									.getCourseId());
							intent.putExtra("publicCourse", bean.getData()
									.getPublicCourse() + "");
							mContext.startActivity(intent);

							break;
						case "liveJust2Begin":

							// Live start notices open the live lesson list with no id extras.
							intent.setClass(mContext,
									LiveLesson_SeeMore_Activity.class);
							mContext.startActivity(intent);

							break;
						// 新的问题
						case "submitThread":
						// 问题被标记为精华
						case "eliteThread":
						// 最佳答案
						case "adoptedThread":
							intent.setClass(mContext,
									QuestionDetaiActivity.class);
							intent.putExtra("courseId", bean.getData()
									.getCourseId());
							intent.putExtra("questionId", bean.getData()
									.getThreadId());
							intent.putExtra("isCenter", bean.getData()
									.getPublicCourse() + "");
							intent.putExtra("username", bean.getData()
									.getSendUserName());
							mContext.startActivity(intent);
							break;
						// 新的回复
						case "answerThread":
						// 新的追问
						case "appendAnswer":
						// 新的回复
						case "answerAppend":

							intent.setClass(mContext,
									QuestionAskDetaiActivity.class);
							intent.putExtra("isCenter", bean.getData()
									.getPublicCourse() + "");
							intent.putExtra("courseId", bean.getData()
									.getCourseId());
							intent.putExtra("questionId", bean.getData()
									.getThreadId());
							intent.putExtra("answerId", bean.getData()
									.getAnswerId());
							intent.putExtra("username", bean.getData()
									.getSendUserName());
							mContext.startActivity(intent);
							break;
						// 课程从公开到私有
						case "publicToPrivateOk":
							intent.setClass(mContext,
									CourseDetailTeacherActivity.class);
							// The teacher course screen takes a whole MyCourseBean under Bean, so
							// one is built from the notice with zero classes and status
							// unpublished. Putting it as an extra requires MyCourseBean to be
							// Serializable or Parcelable.
							MyCourseBean courseBean = new MyCourseBean();
							courseBean.setCourseId(bean.getData().getCourseId());
							courseBean.setCourseName(bean.getData()
									.getCourseTitle());
							courseBean.setClassNum("0");
							courseBean.setPublicCourse(bean.getData()
									.getPublicCourse() + "");
							courseBean.setPic(bean.getData().getImage());
							courseBean.setStatus("unpublished");
							intent.putExtra("Bean", courseBean);

							mContext.startActivity(intent);
							break;
						}
						break;

					case "sign":
						switch (bean.getMethod()) {
						// 线下开始签到
						case "offLineSign":
						// 撤销签到
						case "revertSignStatus":

							intent.setClass(mContext,
									My_ShakeSignRecord_Activity.class);

							intent.putExtra("number", bean.getData()
									.getSignId());

							intent.putExtra("courseId", bean.getData()
									.getCourseId());
							intent.putExtra("classId", bean.getData()
									.getCourseClassId());

							// Here publicCourse is put as getPublicCourse returns it, without the
							// string conversion used in the other cases, so the extra's type is
							// whatever that getter returns.
							intent.putExtra("publicCourse",
									bean.getData().getPublicCourse());
							mContext.startActivity(intent);

							break;
						// 线上课程 签到
						case "onLineSign":

							// Online sign-in opens the student sign screen in signIn mode, with
							// the sign id under number.
							intent.setClass(mContext,
									Sign_Student_Activity_New.class);
							intent.putExtra("courseId", bean.getData()
									.getCourseId());
							intent.putExtra("classId", bean.getData()
									.getCourseClassId());
							intent.putExtra("number", bean.getData().getSignId());
							intent.putExtra("status", "signIn");
							intent.putExtra("publicCourse", bean.getData()
									.getPublicCourse() + "");
							mContext.startActivity(intent);
							break;

						}
						break;

					// 通讯消息
					case "chat":
						// Chat notices open the chat history without extras, whatever their
						// method.
						intent.setClass(mContext, ChatListHistoryActivity.class);
						mContext.startActivity(intent);

						break;

					}
				}
			}
		});

		return mViewHolder;
	}

	/**
	 * Posts the delete for one notice. The row is removed only inside onSuccess, by scanning for
	 * the first entry whose noticeId equals noticeId2, so a position that shifted in the meantime
	 * does not matter.
	 */
	private void deleteItem(final String noticeId2, final int position) {
		// 网络请求 删除
		String URL = "https://c.example/Mobile"
				+ "/Index/deleteNotificationAction?mid=" + pu.getUid()
				+ "&noticeId=" + noticeId2 + "&oauth_token=" + pu.getOauth_token()
				+ "&oauth_token_secret=" + pu.getOauth_token_secret()
				+ "&deviceId=" + pu.getImeiNum() + "&platform=android";
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("noticeId", noticeId2);
		client.post(URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, String arg1) {
				for (int i = 0; i < data.size(); i++) {
					// TextUtils.equals treats two nulls as equal. The loop stops after the first
					// match, so duplicate ids lose one entry per request.
					if (TextUtils.equals(noticeId2, data.get(i).getNoticeId())) {
						data.remove(i);
						break;
					}
				}
				notifyDataSetChanged();
				super.onSuccess(arg0, arg1);
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				// On failure the notice stays in the list, and only a log line records it.
				Log.v("NotifiAdapter", "shibai");
				super.onFailure(arg0, arg1);
			}

		});

	}
}
