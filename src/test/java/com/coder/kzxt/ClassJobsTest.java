package com.coder.kzxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.coder.kzxt.activity.AllClassActivity;
import com.coder.kzxt.activity.MainBottomTabPagerActivity;
import com.coder.kzxt.activity.SelectClassActivity;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.wyzc_formal_c.activity.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import stub.StubServer;

/** The classes area's jobs, run through the app's screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ClassJobsTest {

	private StubServer server;

	// ------------------------------------------------------------ helpers

	private static View tab(Activity main, int position) {
		return ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
	}

	private static Activity start(Class<? extends Activity> cls, Intent i) {
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** The main screen, with the user logged in on the login screen (the main screen is always under it). */
	private static Activity mainAs(String account, String password) throws Exception {
		Activity main = start(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main"));
		Ui.logIn(account, password);
		return main;
	}

	/** Me tab -> "我的班级", logged in as the user. */
	private static Activity myClasses(String account, String password) throws Exception {
		Activity main = mainAs(account, password);
		main.findViewById(R.id.tab_rb_4).performClick();
		Ui.waitUntil(() -> true);
		tab(main, 3).findViewById(R.id.sliding_my_class_layout).performClick();
		return Ui.next(main);
	}

	/** Hands the result the child screen set back to the screen that opened it, as Android does when it finishes. */
	private static void back(Activity from, Activity child) throws Exception {
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		Ui.waitUntil(() -> true);
	}

	/** The rows a list's adapter holds, by one key. */
	private static java.util.List<String> rows(ListView list, String key) {
		java.util.List<String> out = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			out.add(item instanceof java.util.Map ? String.valueOf(((java.util.Map<?, ?>) item).get(key)) : String.valueOf(item));
		}
		return out;
	}

	/** Presses the "确定" of the dialog the screen shows. */
	private static void confirm() throws Exception {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		d.getWindow().getDecorView().findViewsWithText(found, "确定", View.FIND_VIEWS_WITH_TEXT);
		found.get(found.size() - 1).performClick(); // the button (the message may say 确定 too)
		Ui.waitUntil(() -> true);
	}

	/** Clicks the button of row i of a list (a fresh row view, as the list binds it). */
	private static void clickRow(ListView list, int i, int buttonId) {
		list.getAdapter().getView(i, null, list).findViewById(buttonId).performClick();
	}

	private String roleOf(String classId, String userId) {
		for (JsonObject m : server.store.table("class_members")) {
			if (m.get("classId").getAsString().equals(classId) && m.get("userId").getAsString().equals(userId)) {
				return m.get("role").getAsString();
			}
		}
		return "";
	}

	/** Logs in on the login screen the activity opened, as a user types it. */
	private static Activity logInOn(Activity from, String account, String password) throws Exception {
		final Activity login = Ui.next(from);
		((TextView) login.findViewById(R.id.et_login_email)).setText(account);
		((TextView) login.findViewById(R.id.et_login_password)).setText(password);
		login.findViewById(R.id.btn_login_submit).performClick();
		Ui.waitUntil(() -> login.isFinishing());
		return login;
	}

	/** Scrolls a pull-to-refresh list to its end and pulls up, as a user loads more. */
	private static void pullUp(PullToRefreshListView v) throws Exception {
		ListView list = v.getRefreshableView();
		list.setSelection(list.getCount() - 1);
		Ui.waitUntil(() -> true);
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 600, 0));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Adds n classes of a category to the server's store. */
	private void addClasses(String categoryId, String categoryName, int n) {
		for (int i = 1; i <= n; i++) {
			JsonObject c = new JsonObject();
			c.addProperty("className", categoryName + "辅修" + i + "班");
			c.addProperty("ownerId", "3");
			c.addProperty("categoryId", categoryId);
			c.addProperty("categoryName", categoryName);
			c.addProperty("status", "1");
			server.store.insert("classes", c);
		}
	}

	// ------------------------------------------------------------ jobs

	/** Home "学生" -> login -> all classes -> a major -> its classes, page 2 appended. */
	@Test
	public void browseClassesByMajor() throws Exception {
		server = StubServer.start();
		addClasses("21", "英语", 20);
		Activity main = start(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main"));
		tab(main, 0).findViewById(R.id.stu_tx).performClick();
		Activity login = logInOn(main, "student", "student123");
		final Activity all = Ui.next(login);
		final ExpandableListView tree = (ExpandableListView) all.findViewById(R.id.expandlist);
		Ui.waitUntil(() -> tree.getExpandableListAdapter() != null && tree.getExpandableListAdapter().getGroupCount() == 3);
		tree.expandGroup(1); // 外国语学院
		View english = tree.getExpandableListAdapter().getChildView(1, 0, false, null, tree);
		assertEquals("英语", text(english, R.id.child_tx));
		english.findViewById(R.id.child_ly).performClick();
		final SelectClassActivity select = (SelectClassActivity) Ui.next(all);
		final PullToRefreshListView rows = (PullToRefreshListView) select.findViewById(R.id.class_select_listview);
		final ListAdapter adapter = rows.getRefreshableView().getAdapter();
		Ui.waitUntil(() -> adapter.getCount() == 20);
		View first = adapter.getView(0, null, rows.getRefreshableView());
		assertEquals("英语1班", text(first, R.id.class_name_text));
		assertEquals("2人", text(first, R.id.class_numm_tx));
		pullUp(rows);
		Ui.waitUntil(() -> adapter.getCount() == 22);
		assertEquals("英语辅修20班", ((HashMap<?, ?>) adapter.getItem(21)).get("className"));
		Ui.assertOverHttps(server, "getClassListAction");
	}
	/** All classes -> search bar -> type a name -> the server's matching classes; history kept. */
	@Test
	public void searchClasses() throws Exception {
		server = StubServer.start();
		mainAs("student", "student123");
		Activity all = start(AllClassActivity.class, new Intent());
		all.findViewById(R.id.class_searchLy).performClick();
		Activity search = Ui.next(all);
		((TextView) search.findViewById(R.id.edit_search)).setText("英语");
		search.findViewById(R.id.searchText).performClick();
		final ListView rows = ((PullToRefreshListView) search.findViewById(R.id.pullRefresh)).getRefreshableView();
		Ui.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("英语1班", text(first, R.id.class_name_text));
		assertTrue(text(first, R.id.class_create_text).contains("赵老师"));
		// a new start of the screen shows the word in the history
		Activity again = start(com.coder.kzxt.activity.AllClassSearch_Activity.class, new Intent());
		ListView history = (ListView) again.findViewById(R.id.search_listview);
		assertEquals("英语", text(history.getAdapter().getView(0, null, history), R.id.searchhistory_text));
		Ui.assertOverHttps(server, "searchClassAction");
	}
	/** Me -> my classes: the classes the teacher is in, then (title menu) the ones he created. */
	@Test
	public void myClassesJoinedAndCreated() throws Exception {
		server = StubServer.start();
		Activity my = myClasses("teacher", "teacher123");
		final ListView list = ((PullToRefreshListView) my.findViewById(R.id.class_listview)).getRefreshableView();
		Ui.waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals(java.util.Arrays.asList("软件工程1班", "计算机网络兴趣班", "英语1班"), rows(list, "className"));
		Ui.assertOverHttps(server, "myClassAction");
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("英语1班", text(row, R.id.class_name_text));
		my.findViewById(R.id.title).performClick();
		ListView menu = (ListView) my.findViewById(R.id.listview);
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
		Ui.waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals(java.util.Arrays.asList("软件工程1班", "计算机网络兴趣班"), rows(list, "className"));
	}

	/** Created classes -> "+" -> the form, major picked on the all-classes tree -> saved on the server, listed. */
	@Test
	public void createClass() throws Exception {
		server = StubServer.start();
		Activity my = myClasses("teacher", "teacher123");
		final ListView list = ((PullToRefreshListView) my.findViewById(R.id.class_listview)).getRefreshableView();
		Ui.waitUntil(() -> list.getAdapter().getCount() == 3);
		my.findViewById(R.id.title).performClick();
		ListView menu = (ListView) my.findViewById(R.id.listview);
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
		Ui.waitUntil(() -> list.getAdapter().getCount() == 2);
		my.findViewById(R.id.rightImage).performClick();
		Activity form = Ui.next(my);
		// saving without a name shows the hint; the form can still be saved afterwards
		form.findViewById(R.id.rightText).performClick();
		assertEquals(form.getString(R.string.input_class_name_hit), ((TextView) form.findViewById(R.id.class_create_classnametext)).getError().toString());
		((TextView) form.findViewById(R.id.class_create_classnametext)).setText("日语入门班");
		((TextView) form.findViewById(R.id.class_create_classintroducetext)).setText("零基础学日语");
		((TextView) form.findViewById(R.id.class_create_blackboardedit)).setText("第一次课在周一");
		form.findViewById(R.id.joinlimitallow).performClick();
		form.findViewById(R.id.class_create_classprofessionaltext).performClick();
		Activity majors = Ui.next(form);
		final ExpandableListView tree = (ExpandableListView) majors.findViewById(R.id.expandlist);
		Ui.waitUntil(() -> tree.getExpandableListAdapter() != null && tree.getExpandableListAdapter().getGroupCount() == 3);
		tree.expandGroup(1);
		tree.getExpandableListAdapter().getChildView(1, 1, false, null, tree).findViewById(R.id.child_ly).performClick(); // 日语
		assertTrue(majors.isFinishing());
		back(form, majors);
		assertEquals("日语", text(form, R.id.class_create_classprofessionaltext));
		form.findViewById(R.id.rightText).performClick();
		Ui.waitUntil(() -> form.isFinishing());
		JsonObject c = server.store.find("classes", "className", "日语入门班");
		assertEquals("22", c.get("categoryId").getAsString());
		assertEquals("1", c.get("joinStatus").getAsString());
		assertEquals("1", c.get("ownerId").getAsString());
		assertEquals("第一次课在周一", c.get("announcement").getAsString());
		back(my, form);
		Ui.waitUntil(() -> list.getAdapter().getCount() == 3);
		assertTrue(rows(list, "className").contains("日语入门班"));
	}
	/** The class settings screen (started as Android starts it, with "classid") shows the class and saves changes. */
	@Test
	public void editClassSettings() throws Exception {
		server = StubServer.start();
		mainAs("teacher", "teacher123");
		final Activity set = start(com.coder.kzxt.activity.Class_Setting_Activity.class, new Intent().putExtra("classid", "1"));
		Ui.waitUntil(() -> text(set, R.id.class_setting_classnametext).length() > 0);
		assertEquals("软件工程1班", text(set, R.id.class_setting_classnametext));
		assertEquals("软件工程", text(set, R.id.class_setting_classprofessionaltext));
		assertEquals("本周五前提交实验二报告", text(set, R.id.class_setting_blackboardedit));
		assertEquals("2023", text(set, R.id.class_setting_classlentranceyeartext));
		Ui.assertOverHttps(server, "getClassInfoAction");
		((TextView) set.findViewById(R.id.class_setting_classnametext)).setText("软件工程2023级1班");
		((TextView) set.findViewById(R.id.class_setting_blackboardedit)).setText("实验二截止日期推迟到下周一");
		set.findViewById(R.id.topiclimitall).performClick();
		set.findViewById(R.id.rightText).performClick();
		JsonObject c = server.store.find("classes", "id", "1");
		Ui.waitUntil(() -> c.get("className").getAsString().equals("软件工程2023级1班"));
		assertEquals("实验二截止日期推迟到下周一", c.get("announcement").getAsString());
		assertEquals("1", c.get("topicStatus").getAsString());
		assertEquals("2023", c.get("year").getAsString());
		assertEquals("2023级软件工程专业1班", c.get("about").getAsString());
		Ui.waitUntil(() -> set.isFinishing());
		assertEquals(2, shadowOf(set).getResultCode());
	}
	/** The member list (started as Android starts it): appoint a committee member, revoke a director, remove a member. */
	@Test
	public void membersAppointRevokeRemove() throws Exception {
		server = StubServer.start();
		mainAs("teacher", "teacher123");
		final Activity members = start(com.coder.kzxt.activity.Class_MemberList_Activity.class,
				new Intent().putExtra("classId", "1").putExtra("identity", "owner"));
		final ListView admins = (ListView) members.findViewById(R.id.class_admin_listview);
		final ListView headers = (ListView) members.findViewById(R.id.class_header_listview);
		final ListView plain = (ListView) members.findViewById(R.id.class_member_listview);
		Ui.waitUntil(() -> plain.getAdapter().getCount() == 2);
		assertEquals(java.util.Arrays.asList("赵老师"), rows(admins, "userName"));
		assertEquals(java.util.Arrays.asList("李同学", "陈同学"), rows(plain, "userName"));
		// gear of the committee section -> appoint 李同学
		members.findViewById(R.id.class_header_control).performClick();
		final Activity manager = Ui.next(members);
		ListView all = (ListView) manager.findViewById(R.id.class_member_manager_listview);
		int li = rows(all, "userName").indexOf("李同学");
		assertEquals(manager.getString(R.string.appoint__committee), text(all.getAdapter().getView(li, null, all), R.id.member_control));
		clickRow(all, li, R.id.member_control);
		confirm();
		Ui.waitUntil(() -> manager.getString(R.string.set_success).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals("header", roleOf("1", "2"));
		manager.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		back(members, manager);
		Ui.waitUntil(() -> headers.getAdapter().getCount() == 1);
		assertEquals(java.util.Arrays.asList("李同学"), rows(headers, "userName"));
		// revoke the director
		clickRow(admins, 0, R.id.member_control);
		confirm();
		Ui.waitUntil(() -> roleOf("1", "3").equals("member"));
		// remove 陈同学
		Ui.waitUntil(() -> rows(plain, "userName").contains("陈同学"));
		clickRow(plain, rows(plain, "userName").indexOf("陈同学"), R.id.member_control);
		confirm();
		Ui.waitUntil(() -> roleOf("1", "4").isEmpty());
		assertEquals("3", server.store.find("classes", "id", "1").get("memberNum").getAsString());
		Ui.waitUntil(() -> !rows(plain, "userName").contains("陈同学"));
		Ui.assertOverHttps(server, "getClassMemberListAction");
	}
	/** Member list -> add member -> search a name -> the user's profile -> invite: the user joins the class. */
	@Test
	public void findUserAndInvite() throws Exception {
		server = StubServer.start();
		mainAs("teacher", "teacher123");
		Activity members = start(com.coder.kzxt.activity.Class_MemberList_Activity.class,
				new Intent().putExtra("classId", "2").putExtra("identity", "owner"));
		members.findViewById(R.id.rightText).performClick();
		Activity add = Ui.next(members);
		((TextView) add.findViewById(R.id.edit_search)).setText("李");
		add.findViewById(R.id.searchText).performClick();
		final ListView found = ((PullToRefreshListView) add.findViewById(R.id.addmember_pullRefresh)).getRefreshableView();
		Ui.waitUntil(() -> found.getAdapter().getCount() == 1);
		View row = found.getAdapter().getView(0, null, found);
		assertEquals("(20230101)", text(row, R.id.all_member_num));
		row.performClick();
		final Activity profile = Ui.next(add);
		final View invite = profile.findViewById(R.id.invite);
		Ui.waitUntil(() -> invite.getVisibility() == View.VISIBLE);
		assertEquals("李同学", text(profile, R.id.membersInfo_user_name));
		assertEquals("好好学习，天天向上", text(profile, R.id.membersInfo_signature_content));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.membersInfo_ask_img2).getVisibility()); // his latest topic has two pictures
		invite.performClick();
		Ui.waitUntil(() -> profile.isFinishing());
		assertEquals("member", roleOf("2", "2"));
		// the profile now shows no invite
		final Activity again = start(com.coder.kzxt.activity.Members_Of_ClassInfo_Activity.class, profile.getIntent());
		Ui.waitUntil(() -> text(again, R.id.membersInfo_user_name).equals("李同学"));
		assertEquals(View.GONE, again.findViewById(R.id.invite).getVisibility());
	}
	/** My classes -> a row's topics -> the "全部" tab: the class's topics, more pages appended, a like counted on the server. */
	@Test
	public void classTopicsPagingAndLike() throws Exception {
		server = StubServer.start();
		for (int i = 1; i <= 20; i++) {
			JsonObject t = new JsonObject();
			t.addProperty("classId", "1");
			t.addProperty("type", "2");
			t.addProperty("userId", "2");
			t.addProperty("title", "第" + i + "周讨论");
			t.addProperty("isTop", "0");
			t.addProperty("createdTime", "2024-04-01 10:00");
			server.store.insert("class_threads", t);
		}
		Activity my = myClasses("student", "student123");
		final ListView list = ((PullToRefreshListView) my.findViewById(R.id.class_listview)).getRefreshableView();
		Ui.waitUntil(() -> list.getAdapter().getCount() == 1);
		clickRow(list, 0, R.id.class_topic);
		final FragmentActivity topics = (FragmentActivity) Ui.next(my);
		Ui.waitUntil(() -> topics.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.gambit_pager + ":0") != null);
		View all = topics.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.gambit_pager + ":0").getView();
		final PullToRefreshListView pull = (PullToRefreshListView) all.findViewById(R.id.pullToRefreshView);
		final ListView rows = pull.getRefreshableView();
		Ui.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 20);
		View top = rows.getAdapter().getView(0, null, rows);
		assertEquals("欢迎大家加入软件工程1班", text(top, R.id.content_tx)); // the stuck topic first
		Ui.assertOverHttps(server, "getClassThreadAction");
		assertEquals("1", text(top, R.id.praise_status_tx));
		pullUp(pull);
		Ui.waitUntil(() -> rows.getAdapter().getCount() == 22);
		assertEquals("实验二的第三题怎么做？", ((com.coder.kzxt.entity.GambitEntity) rows.getAdapter().getItem(21)).getTitle());
		// like the second topic: the row counts it at once, the server keeps it
		View second = rows.getAdapter().getView(1, null, rows);
		second.findViewById(R.id.praise_status_tx).performClick();
		assertEquals("1", text(rows.getAdapter().getView(1, null, rows), R.id.praise_status_tx));
		final String id = ((com.coder.kzxt.entity.GambitEntity) rows.getAdapter().getItem(1)).getId();
		Ui.waitUntil(() -> server.store.find("class_thread_likes", "threadId", id) != null);
		assertEquals("2", server.store.find("class_thread_likes", "threadId", id).get("userId").getAsString());
	}
	/** A topic of the list -> its detail: the replies, a new reply kept by the server and listed, stuck by the class owner. */
	@Test
	public void topicDetailReplyAndStick() throws Exception {
		server = StubServer.start();
		Activity my = myClasses("teacher", "teacher123");
		final ListView list = ((PullToRefreshListView) my.findViewById(R.id.class_listview)).getRefreshableView();
		Ui.waitUntil(() -> list.getAdapter().getCount() == 3);
		clickRow(list, 0, R.id.class_topic);
		final FragmentActivity topics = (FragmentActivity) Ui.next(my);
		Ui.waitUntil(() -> topics.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.gambit_pager + ":0") != null);
		final ListView rows = ((PullToRefreshListView) topics.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.gambit_pager + ":0").getView().findViewById(R.id.pullToRefreshView)).getRefreshableView();
		Ui.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1); // 实验二的第三题怎么做？
		final Activity detail = Ui.next(topics);
		final ListView replies = (ListView) detail.findViewById(R.id.reply_listview);
		Ui.waitUntil(() -> replies.getAdapter().getCount() == 2); // header + one reply
		Ui.assertOverHttps(server, "getClassThreadInfoAction");
		((TextView) detail.findViewById(R.id.reply_edit)).setText("第三题用递归实现");
		detail.findViewById(R.id.reply_send).performClick();
		Ui.waitUntil(() -> server.store.find("class_thread_posts", "content", "第三题用递归实现") != null);
		assertEquals("2", server.store.find("class_thread_posts", "content", "第三题用递归实现").get("threadId").getAsString());
		Ui.waitUntil(() -> replies.getAdapter().getCount() == 3);
		detail.findViewById(R.id.top_tx).performClick();
		Ui.waitUntil(() -> server.store.find("class_threads", "id", "2").get("isTop").getAsString().equals("1"));
		Ui.waitUntil(() -> detail.findViewById(R.id.is_top_tx).getVisibility() == View.VISIBLE);
	}
	/** The old version's class list (started as Android starts it): join a class open to all, quit another. */
	@Test
	public void joinAndQuitClass() throws Exception {
		server = StubServer.start();
		mainAs("student", "student123");
		Activity select = start(com.coder.wyzc.activity.Select_Class_Activity.class, new Intent());
		final ListView list = (ListView) select.findViewById(R.id.select_class_listview);
		Ui.waitUntil(() -> list.getAdapter() != null && rows(list, "className").contains("英语1班"));
		Ui.assertOverHttps(server, "getTreeClassList");
		java.util.List<String> names = rows(list, "className");
		clickRow(list, names.indexOf("英语1班"), R.id.select_add_button);
		Ui.waitUntil(() -> roleOf("3", "2").equals("member"));
		clickRow(list, names.indexOf("软件工程1班"), R.id.select_exit_button);
		Ui.waitUntil(() -> roleOf("1", "2").isEmpty());
		assertEquals("3", server.store.find("classes", "id", "1").get("memberNum").getAsString());
		// a class that asks for approval keeps an application instead
		clickRow(list, names.indexOf("计算机网络兴趣班"), R.id.select_add_button);
		Ui.waitUntil(() -> server.store.table("class_applies").size() == 4);
		assertEquals("", roleOf("2", "2"));
	}
	/** The applications of a class (opened as the notice opens it): approving one adds the student, refusing one does not. */
	@Test
	public void answerApplications() throws Exception {
		server = StubServer.start();
		mainAs("teacher", "teacher123");
		final FragmentActivity apply = (FragmentActivity) start(com.coder.kzxt.activity.ApplyListActivity.class,
				new Intent().putExtra("classid", "2").putExtra("className", "计算机网络兴趣班"));
		Ui.waitUntil(() -> apply.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.apply_pager + ":0") != null);
		final ListView students = (ListView) apply.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.apply_pager + ":0").getView().findViewById(R.id.apply_listview);
		Ui.waitUntil(() -> students.getAdapter() != null && students.getAdapter().getCount() == 2);
		assertEquals("李同学", text(students.getAdapter().getView(0, null, students), R.id.user_name_tx));
		clickRow(students, 0, R.id.agree_bt);
		Ui.waitUntil(() -> roleOf("2", "2").equals("member"));
		Ui.waitUntil(() -> students.getAdapter().getCount() == 1);
		clickRow(students, 0, R.id.refuse_bt);
		Ui.waitUntil(() -> server.store.find("class_applies", "id", "2").get("status").getAsString().equals("2"));
		assertEquals("", roleOf("2", "4"));
		// each applicant gets a notice of the outcome, as the inbox shows it
		assertEquals("applyClassOk", lastNotice("2").get("method").getAsString());
		assertEquals("applyClassNo", lastNotice("4").get("method").getAsString());
		assertEquals("2", lastNotice("4").getAsJsonObject("data").get("classId").getAsString());
	}

	private JsonObject lastNotice(String mid) {
		JsonObject found = null;
		for (JsonObject n : server.store.table("notifications")) {
			if (mid.equals(n.get("mid").getAsString())) {
				found = n;
			}
		}
		return found;
	}
	/** Rules the jobs rest on: an empty search asks nothing; a member who is no manager cannot save the class settings. */
	@Test
	public void emptySearchAndRefusedSettings() throws Exception {
		server = StubServer.start();
		mainAs("student", "student123");
		Activity search = start(com.coder.kzxt.activity.AllClassSearch_Activity.class, new Intent());
		((TextView) search.findViewById(R.id.edit_search)).setText("   ");
		search.findViewById(R.id.searchText).performClick();
		Ui.waitUntil(() -> true);
		assertEquals(0, ((PullToRefreshListView) search.findViewById(R.id.pullRefresh)).getRefreshableView().getAdapter().getCount());
		ListView history = (ListView) search.findViewById(R.id.search_listview);
		assertTrue(history.getAdapter() == null || history.getAdapter().getCount() == 0); // nothing kept in the history

		final Activity set = start(com.coder.kzxt.activity.Class_Setting_Activity.class, new Intent().putExtra("classid", "1"));
		Ui.waitUntil(() -> text(set, R.id.class_setting_classnametext).length() > 0);
		((TextView) set.findViewById(R.id.class_setting_classnametext)).setText("我的班");
		set.findViewById(R.id.rightText).performClick();
		Ui.waitUntil(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null
				&& org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("没有权限"));
		assertEquals(set.getString(R.string.save_fail) + "没有权限", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals("软件工程1班", server.store.find("classes", "id", "1").get("className").getAsString());
	}

	/** A course's students (started as Android starts the declared screen, with courseId): rows from the server, "more" appends page 2, a row opens the profile. */
	@Test
	public void courseStudents() throws Exception {
		server = StubServer.start();
		for (int i = 1; i <= 10; i++) {
			JsonObject p = new JsonObject();
			p.addProperty("mid", String.valueOf(100 + i));
			p.addProperty("nickname", "旁听生" + i);
			p.addProperty("sex", "female");
			server.store.root.getAsJsonArray("class_users").add(p);
			JsonObject cs = new JsonObject();
			cs.addProperty("courseId", "1");
			cs.addProperty("mid", String.valueOf(100 + i));
			server.store.insert("course_students", cs);
		}
		mainAs("teacher", "teacher123");
		final Activity give = start(com.coder.kzxt.activity.GiveClassMemberActivity.class,
				new Intent().putExtra("courseId", "1").putExtra("publicCourse", "0"));
		final ListView list = (ListView) give.findViewById(R.id.member_listview);
		final ListAdapter a = list.getAdapter(); // with the list's header and footer
		Ui.waitUntil(() -> a.getCount() == 12);
		View first = a.getView(1, null, list);
		assertEquals("李同学", text(first, R.id.member_tx));
		assertEquals("软件工程1班", text(first, R.id.class_tx));
		a.getView(a.getCount() - 1, null, list).performClick(); // "点击加载更多"
		Ui.waitUntil(() -> a.getCount() == 14);
		assertEquals("旁听生10", text(a.getView(12, null, list), R.id.member_tx));
		list.performItemClick(first, 1, 1);
		Intent profile = shadowOf(give).getNextStartedActivity();
		assertEquals("2", profile.getStringExtra("userid"));
		Ui.assertOverHttps(server, "getCourseMemberListAction");
	}

	/** My classes -> a row's timetable: one tab per day, titled by the server's tip, each listing that day's courses. */
	@Test
	public void classTimetable() throws Exception {
		server = StubServer.start();
		Activity my = myClasses("student", "student123");
		final ListView list = ((PullToRefreshListView) my.findViewById(R.id.class_listview)).getRefreshableView();
		Ui.waitUntil(() -> list.getAdapter().getCount() == 1);
		clickRow(list, 0, R.id.class_table);
		final FragmentActivity table = (FragmentActivity) Ui.next(my);
		final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) table.findViewById(R.id.pager);
		Ui.waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 7);
		assertEquals("周一", pager.getAdapter().getPageTitle(0));
		assertEquals("周日", pager.getAdapter().getPageTitle(6));
		Ui.waitUntil(() -> day(table, 2) != null);
		ListView monday = (ListView) day(table, 0).findViewById(R.id.listview);
		assertEquals(2, monday.getAdapter().getCount());
		View row = monday.getAdapter().getView(1, null, monday);
		assertEquals("高等数学", text(row, R.id.courseName));
		assertEquals("教学楼B105", text(row, R.id.classroom));
		assertEquals("10:00—11:40", text(row, R.id.courseTime));
		assertEquals(View.VISIBLE, day(table, 1).findViewById(R.id.no_info_layout).getVisibility()); // no course on Tuesday
		ListView wednesday = (ListView) day(table, 2).findViewById(R.id.listview);
		assertEquals("软件测试", text(wednesday.getAdapter().getView(0, null, wednesday), R.id.courseName));
		Ui.assertOverHttps(server, "getClassSyllabusAction");
	}

	/** The class detail from my classes (notice, members, quit: my classes reload without it) and from a search (join a class open to all). */
	@Test
	public void classDetailQuitAndJoin() throws Exception {
		server = StubServer.start();
		Activity my = myClasses("student", "student123");
		final ListView list = ((PullToRefreshListView) my.findViewById(R.id.class_listview)).getRefreshableView();
		Ui.waitUntil(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		final Activity detail = Ui.next(my);
		final ListView members = (ListView) detail.findViewById(R.id.class_particulars_listview);
		Ui.waitUntil(() -> members.getAdapter().getCount() == 4 + 1); // header + 4 members
		assertEquals("本周五前提交实验二报告", text(detail, R.id.notice_particulars));
		assertEquals("班主任——王老师", text(members.getAdapter().getView(1, null, members), R.id.menumber_name));
		final TextView button = (TextView) detail.findViewById(R.id.class_join_button);
		assertEquals("退出班级", button.getText().toString());
		button.performClick();
		Ui.waitUntil(() -> "加入班级".equals(button.getText().toString()));
		assertEquals("", roleOf("1", "2"));
		back(my, detail);
		Ui.waitUntil(() -> my.findViewById(R.id.add_class_layouts).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getAdapter().getCount());

		Activity search = start(com.coder.kzxt.activity.AllClassSearch_Activity.class, new Intent());
		((TextView) search.findViewById(R.id.edit_search)).setText("口语");
		search.findViewById(R.id.searchText).performClick();
		final ListView rows = ((PullToRefreshListView) search.findViewById(R.id.pullRefresh)).getRefreshableView();
		Ui.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		rows.getAdapter().getView(0, null, rows).performClick();
		final Activity other = Ui.next(search);
		final TextView join = (TextView) other.findViewById(R.id.class_join_button);
		Ui.waitUntil(() -> "加入班级".equals(join.getText().toString()));
		join.performClick();
		Ui.waitUntil(() -> "退出班级".equals(join.getText().toString()));
		assertEquals("member", roleOf("4", "2"));
		assertEquals(1, shadowOf(other).getResultCode());
	}

	/** The old class chat: my chat classes (in the main screen) -> a class -> its history; a message sent shows in my bubble, one from the teacher arrives by the poll, the history keeps mine. */
	@Test
	public void oldClassChat() throws Exception {
		server = StubServer.start();
		FragmentActivity main = (FragmentActivity) mainAs("student", "student123");
		com.coder.wyzc.activity.MyClassFragment f = new com.coder.wyzc.activity.MyClassFragment();
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		final ListView classes = (ListView) f.getView().findViewById(R.id.class_listview);
		Ui.waitUntil(() -> classes.getAdapter().getCount() == 1);
		View row = classes.getAdapter().getView(0, null, classes);
		assertEquals("软件工程1班", text(row, R.id.class_name_text));
		assertEquals("2", text(row, R.id.class_member_number)); // the teacher and I are online
		assertEquals(View.VISIBLE, row.findViewById(R.id.unknown_msg_img).getVisibility()); // unread messages
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		classes.performItemClick(row, 0, 0);
		final Activity chat = Ui.next(main);
		Ui.waitUntil(() -> bubbles(chat).size() == 3);
		assertEquals("同学们好，实验二的报告本周五前交", bubbles(chat).get(0));
		((TextView) chat.findViewById(R.id.chat_write_edit)).setText("收到，谢谢老师");
		chat.findViewById(R.id.chat_post_button).performClick();
		Ui.waitUntil(() -> bubbles(chat).size() == 4);
		assertEquals("我:收到，谢谢老师", bubbles(chat).get(3));
		assertEquals("2", server.store.find("class_chat_msgs", "msg", "收到，谢谢老师").get("userId").getAsString());
		// the teacher writes from his phone: the poll brings it
		synchronized (server) {
			JsonObject m = new JsonObject();
			m.addProperty("classId", "1");
			m.addProperty("userId", "1");
			m.addProperty("msg", "好的");
			m.addProperty("img", "");
			m.addProperty("ctm", String.valueOf(System.currentTimeMillis() * 1000 + 999999));
			server.store.insert("class_chat_msgs", m);
			server.notifyAll();
		}
		Ui.waitUntil(() -> bubbles(chat).size() == 5);
		assertEquals("好的", bubbles(chat).get(4));
		Ui.assertOverHttps(server, "getChatClass", "poll", "getChatLastMsgList");
		// the new-message receiver takes the app's own broadcasts only
		assertEquals(java.util.List.of(android.content.Context.RECEIVER_NOT_EXPORTED), Ui.notExportedFlags("c.intent.action.CLASS_NEW_MSG_C"));
		// the history, opened again, holds my message in my own bubble
		final Activity again = start(com.coder.wyzc.activity.Class_Interaction_Activity.class, chat.getIntent());
		Ui.waitUntil(() -> bubbles(again).size() == 5);
		assertEquals("我:收到，谢谢老师", bubbles(again).get(3));
		// the main screen tells the class list it is left: the poll stops and I go offline
		f.onMainAction(false);
		Ui.waitUntil(() -> server.store.find("class_chat_online", "userId", "2").get("status").getAsString().equals("0"));
	}

	/** The chat's bubbles, top to bottom: the text of each, "我:" before my own. */
	private static java.util.List<String> bubbles(Activity chat) {
		android.view.ViewGroup inner = (android.view.ViewGroup) ((android.view.ViewGroup) chat.findViewById(R.id.chat_scrollview)).getChildAt(0);
		java.util.List<String> out = new java.util.ArrayList<String>();
		for (int i = 1; i < inner.getChildCount(); i++) {
			View b = inner.getChildAt(i);
			boolean mine = b.findViewById(R.id.chat_my_layout).getVisibility() == View.VISIBLE;
			android.view.ViewGroup content = (android.view.ViewGroup) b.findViewById(mine ? R.id.my_content_layout : R.id.other_content_layout);
			TextView t = content.getChildCount() == 0 ? null : (TextView) content.getChildAt(0).findViewById(R.id.add_text);
			out.add((mine ? "我:" : "") + (t == null ? "" : t.getText().toString()));
		}
		return out;
	}

	/** My classes -> a row's photos: like one, the owner deletes one; -> its files: the owner deletes one. */
	@Test
	public void classPhotosAndFiles() throws Exception {
		server = StubServer.start();
		Activity my = myClasses("teacher", "teacher123");
		final ListView list = ((PullToRefreshListView) my.findViewById(R.id.class_listview)).getRefreshableView();
		Ui.waitUntil(() -> list.getAdapter().getCount() == 3);
		clickRow(list, 0, R.id.class_photo);
		Activity album = Ui.next(my);
		final android.widget.GridView grid = ((com.coder.kzxt.pullrefresh.PullToRefreshGridView) album.findViewById(R.id.photo_grid)).getRefreshableView();
		Ui.waitUntil(() -> photoUrls(grid).size() == 2);
		int lab = photoUrls(grid).indexOf("http://classes.example/img/lab.jpg");
		View row = grid.getAdapter().getView(lab, null, grid);
		assertEquals("李同学", text(row, R.id.photo_user_tx));
		row.findViewById(R.id.praise_status_tx).performClick();
		Ui.waitUntil(() -> server.store.find("class_photo_likes", "photoId", "2") != null);
		assertEquals("1", server.store.find("class_photo_likes", "photoId", "2").get("userId").getAsString());
		grid.getAdapter().getView(lab, null, grid).findViewById(R.id.delete_tx).performClick(); // the owner may delete a member's photo
		confirm();
		Ui.waitUntil(() -> photoUrls(grid).size() == 1);
		assertEquals(null, server.store.find("class_photos", "id", "2"));

		clickRow(list, 0, R.id.class_file);
		Activity files = Ui.next(my);
		final ListView rows = ((PullToRefreshListView) files.findViewById(R.id.file_listview)).getRefreshableView();
		Ui.waitUntil(() -> rows.getAdapter().getCount() == 2);
		assertEquals("实验二指导书.pdf", text(rows.getAdapter().getView(0, null, rows), R.id.file_name_tx));
		clickRow(rows, 1, R.id.delete_tx);
		confirm();
		Ui.waitUntil(() -> rows.getAdapter().getCount() == 1);
		assertEquals(null, server.store.find("class_files", "name", "实验二报告模板.doc"));
		Ui.assertOverHttps(server, "getClassFileListAction", "deleteClassFileAction");
	}

	private static java.util.List<String> photoUrls(android.widget.GridView grid) {
		java.util.List<String> out = new java.util.ArrayList<String>();
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			if (item instanceof java.util.Map) {
				out.add(String.valueOf(((java.util.Map<?, ?>) item).get("url")));
			}
		}
		return out;
	}

	/** My classes -> topics -> "发布": a new topic typed in the dialog is kept by the server and shown at the top of the list. */
	@Test
	public void postTopic() throws Exception {
		server = StubServer.start();
		Activity my = myClasses("student", "student123");
		final ListView list = ((PullToRefreshListView) my.findViewById(R.id.class_listview)).getRefreshableView();
		Ui.waitUntil(() -> list.getAdapter().getCount() == 1);
		clickRow(list, 0, R.id.class_topic);
		final FragmentActivity topics = (FragmentActivity) Ui.next(my);
		Ui.waitUntil(() -> topics.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.gambit_pager + ":0") != null);
		final ListView rows = ((PullToRefreshListView) topics.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.gambit_pager + ":0").getView().findViewById(R.id.pullToRefreshView)).getRefreshableView();
		Ui.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, topics.findViewById(R.id.rightText).getVisibility()); // a member may post
		topics.findViewById(R.id.rightText).performClick();
		android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		Ui.find(d.getWindow().getDecorView(), android.widget.EditText.class).setText("实验三什么时候发布？");
		d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.waitUntil(() -> rows.getAdapter().getCount() == 3);
		assertEquals("实验三什么时候发布？", ((com.coder.kzxt.entity.GambitEntity) rows.getAdapter().getItem(1)).getTitle()); // under the stuck one
		JsonObject t = server.store.find("class_threads", "title", "实验三什么时候发布？");
		assertEquals("2", t.get("userId").getAsString());
		assertEquals("1", t.get("classId").getAsString());
		Ui.assertOverHttps(server, "addClassThreadAction");
	}

	/** Me -> "我的话题": only the teacher's own topics, newest first. */
	@Test
	public void myTopics() throws Exception {
		server = StubServer.start();
		Activity main = mainAs("teacher", "teacher123");
		main.findViewById(R.id.tab_rb_4).performClick();
		Ui.waitUntil(() -> true);
		tab(main, 3).findViewById(R.id.sliding_my_gambit_layout).performClick();
		Activity mine = Ui.next(main);
		final ListView rows = ((PullToRefreshListView) mine.findViewById(R.id.pullToRefreshView)).getRefreshableView();
		Ui.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		assertEquals("我的话题", text(mine, R.id.title));
		assertEquals("TCP 三次握手为什么不是两次？", text(rows.getAdapter().getView(0, null, rows), R.id.content_tx));
		assertEquals("欢迎大家加入软件工程1班", ((com.coder.kzxt.entity.GambitEntity) rows.getAdapter().getItem(1)).getTitle());
		Ui.assertOverHttps(server, "getMyClassThreadAction");
	}

	/** A reply's own screen (opened as the reply notice opens it): the reply and its comment; a new comment and a like are kept by the server. */
	@Test
	public void replyDetail() throws Exception {
		server = StubServer.start();
		mainAs("student", "student123");
		final Activity reply = start(com.coder.kzxt.activity.Gambit_Reply_Particulars_Activity.class, new Intent()
				.putExtra("reply_id", "1").putExtra("gambitId", "2").putExtra("topicTitle", "实验二的第三题怎么做？").putExtra("from", "notice"));
		final ListView comments = (ListView) reply.findViewById(R.id.comment_listview);
		Ui.waitUntil(() -> comments.getAdapter().getCount() == 2); // header + one comment
		View header = comments.getAdapter().getView(0, null, comments);
		assertEquals("看课本第五章的例题", text(header, R.id.content_tx));
		assertEquals("王老师", text(header, R.id.user_name_tx));
		assertEquals("谢谢老师", text(comments.getAdapter().getView(1, null, comments), R.id.content_tx));
		((TextView) reply.findViewById(R.id.reply_edit)).setText("第五章第三个例题最像");
		reply.findViewById(R.id.reply_send).performClick();
		Ui.waitUntil(() -> comments.getAdapter().getCount() == 3);
		assertEquals("第五章第三个例题最像", text(comments.getAdapter().getView(2, null, comments), R.id.content_tx));
		assertEquals("1", server.store.find("class_thread_posts", "content", "第五章第三个例题最像").get("cmtId").getAsString());
		header.findViewById(R.id.praise_status_tx).performClick();
		Ui.waitUntil(() -> server.store.find("class_thread_likes", "cmtId", "1") != null);
		assertEquals("2", server.store.find("class_thread_likes", "cmtId", "1").get("userId").getAsString());
	}

	/** Code 2001: the login expired (the account logged in elsewhere) while my classes were open: the album asks to log in again and opens the login screen. */
	@Test
	public void expiredLoginBackToLogin() throws Exception {
		server = StubServer.start();
		Activity my = myClasses("teacher", "teacher123");
		final ListView list = ((PullToRefreshListView) my.findViewById(R.id.class_listview)).getRefreshableView();
		Ui.waitUntil(() -> list.getAdapter().getCount() == 3);
		server.store.find("users", "mid", "1").addProperty("oauth_token", "another-device");
		clickRow(list, 0, R.id.class_photo);
		final Activity album = Ui.next(my);
		Ui.waitUntil(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(album.getString(R.string.repeat_login), shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		Intent next = shadowOf(album).getNextStartedActivity();
		assertEquals(com.coder.kzxt.activity.LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("", new com.coder.kzxt.utils.PublicUtils(album).getIsLogin());
	}

	/** Rules of the chat and the class detail: an empty message is not sent; the class owner cannot quit his class (the server's answer is shown). */
	@Test
	public void emptyMessageAndOwnerCannotQuit() throws Exception {
		server = StubServer.start();
		mainAs("teacher", "teacher123");
		final Activity chat = start(com.coder.wyzc.activity.Class_Interaction_Activity.class, new Intent().putExtra("id", "1").putExtra("name", "软件工程1班"));
		Ui.waitUntil(() -> bubbles(chat).size() == 3);
		assertFalse(chat.findViewById(R.id.photo_gridview).isShown()); // the photo grid opens on its button
		((TextView) chat.findViewById(R.id.chat_write_edit)).setText("  ");
		chat.findViewById(R.id.chat_post_button).performClick();
		assertEquals("发送内容不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(4, server.store.table("class_chat_msgs").size());

		final Activity detail = start(com.coder.kzxt.activity.Class_Particulars_Activity.class, new Intent().putExtra("classId", "1").putExtra("myClassState", "1"));
		final TextView button = (TextView) detail.findViewById(R.id.class_join_button);
		Ui.waitUntil(() -> "退出班级".equals(button.getText().toString()));
		button.performClick();
		Ui.waitUntil(() -> "班主任不能退出班级".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals("owner", roleOf("1", "1"));
		assertEquals(0, shadowOf(detail).getResultCode());
	}

	private static View day(FragmentActivity table, int i) {
		android.support.v4.app.Fragment f = table.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
		return f == null ? null : f.getView();
	}
}
