package com.coder.kzxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.coder.kzxt.activity.ChatListHistoryActivity;
import com.coder.kzxt.activity.ChatNewActivity;
import com.coder.kzxt.activity.ChatReportActivity;
import com.coder.kzxt.activity.ChatSetActivity;
import com.coder.kzxt.activity.ChatShowImageBigActivity;
import com.coder.kzxt.activity.MainBottomTabPagerActivity;
import com.coder.kzxt.im.UserInfo;
import com.coder.kzxt.im.UserInfoManagerNew;
import com.coder.wyzc_formal_c.activity.R;
import com.google.gson.JsonObject;
import com.jauker.widget.BadgeView;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.StubServer;

/** Jobs of the chat, live lessons and services area, run through the app's screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ChatLiveServiceJobsTest {

	private StubServer server;
	/** The app's main screen, opened once per test. */
	private static Activity main;

	// ---------------------------------------------------------------- helpers

	/** Logs in on the login screen and waits until the app has logged in to IM as that user. */
	private static void logInIm(String account, String password, final String mid, boolean fresh) throws Exception {
		if (com.coder.kzxt.utils.UILApplication.getInstance().getHandler() == null) {
			main = start(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main")); // the app is open
		}
		Ui.logIn(account, password);
		Ui.waitUntil(() -> mid.equals(TIMManager.getInstance().getLoginUser())
				&& new com.coder.kzxt.utils.PublicUtils(org.robolectric.RuntimeEnvironment.getApplication()).getIsImLogin());
		// a fresh conversation list for this user (IM keeps chats in memory for the whole test run)
		for (long i = fresh ? TIMManager.getInstance().getConversationCount() - 1 : -1; i >= 0; i--) {
			TIMManager.getInstance().deleteConversation(TIMManager.getInstance().getConversationByIndex(i).getType(),
					TIMManager.getInstance().getConversationByIndex(i).getPeer());
		}
	}

	/** Screens a test opened: closed after it, as a user leaves them (their IM listeners go with them). */
	private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened =
			new java.util.ArrayList<org.robolectric.android.controller.ActivityController<?>>();

	@org.junit.After
	public void closeScreens() throws Exception {
		// first the app's background tasks end and hand their results to the screens (not to the next test's)
		Ui.waitForTasks();
		for (int i = opened.size() - 1; i >= 0; i--) {
			try {
				opened.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already closed
			}
		}
		opened.clear();
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(c);
		T a = c.get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Clicks the view of the latest dialog that shows this text. */
	private static void clickInDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		View v = withText(d.getWindow().getDecorView(), text);
		assertNotNull("no \"" + text + "\" in the dialog", v);
		v.performClick();
	}

	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = withText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The n-th TextView's text under v (depth first). */
	private static String nthText(View v, int n) {
		java.util.List<TextView> all = new java.util.ArrayList<TextView>();
		collect(v, all);
		return all.get(n).getText().toString();
	}

	private static void collect(View v, java.util.List<TextView> out) {
		if (v instanceof TextView) {
			out.add((TextView) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static String textOf(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String str(JsonObject o, String k) {
		return o.get(k).getAsString();
	}

	/** The student writes to the teacher on the private chat screen. */
	private static ChatNewActivity sendPrivate(String toId, String toName, final String text) throws Exception {
		final ChatNewActivity chat = start(ChatNewActivity.class, new Intent().putExtra("chatType", ChatNewActivity.CHATTYPE_C2C)
				.putExtra("userName", toName).putExtra("userId", toId));
		((EditText) chat.findViewById(R.id.chat_edit)).setText(text);
		chat.findViewById(R.id.chat_send).performClick();
		final ListView list = (ListView) chat.findViewById(R.id.chat_listview);
		Ui.waitUntil(() -> list.getAdapter().getCount() > 0
				&& text.equals(textOf(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), R.id.my_content_tx)));
		return chat;
	}

	private static ChatListHistoryActivity openChatListFromHome(Activity main) throws Exception {
		View home = ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":0").getView();
		home.findViewById(R.id.chat_ly).performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ChatListHistoryActivity.class.getName(), intent.getComponent().getClassName());
		return start(ChatListHistoryActivity.class, intent);
	}

	// ---------------------------------------------------------------- chat

	/** The student writes to the teacher; the teacher's chat list (opened from home) and chat screen show it. */
	@Test
	public void privateMessageShowsInTheConversationListWithItsUnreadCount() throws Exception {
		server = StubServer.start();
		logInIm("teacher", "teacher123", "1", true);
		logInIm("student", "student123", "2", true);
		sendPrivate("1", "王老师", "王老师好，作业什么时候交？");

		logInIm("teacher", "teacher123", "1", false);
		final ChatListHistoryActivity list = openChatListFromHome(main);
		final ListView lv = (ListView) list.findViewById(R.id.listView);
		Ui.waitUntil(() -> lv.getAdapter().getCount() == 1 && "李同学".equals(((UserInfo) lv.getAdapter().getItem(0)).getNick()));
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("李同学", textOf(row, R.id.recent_name));
		assertEquals("王老师好，作业什么时候交？", textOf(row, R.id.recent_msg));
		assertEquals("1", textOf(row, R.id.recent_unread_num));
		assertFalse(textOf(row, R.id.recent_time).isEmpty());
		assertEquals("消息( 1 )", ((TextView) list.findViewById(R.id.title)).getText().toString());

		// the row opens the chat with the student, which shows the message and marks it read
		lv.performItemClick(row, 0, 0);
		Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals("2", open.getStringExtra("userId"));
		ChatNewActivity chat = start(ChatNewActivity.class, open);
		final ListView msgs = (ListView) chat.findViewById(R.id.chat_listview);
		Ui.waitUntil(() -> msgs.getAdapter().getCount() == 1);
		assertEquals("王老师好，作业什么时候交？", textOf(msgs.getAdapter().getView(0, null, msgs), R.id.other_content_tx));
		// and the teacher's answer reaches the student's list
		sendPrivate("2", "李同学", "明天上课前交");
		logInIm("student", "student123", "2", false);
		ChatListHistoryActivity studentList = openChatListFromHome(main);
		final ListView slv = (ListView) studentList.findViewById(R.id.listView);
		Ui.waitUntil(() -> slv.getAdapter().getCount() == 1);
		assertEquals("明天上课前交", textOf(slv.getAdapter().getView(0, null, slv), R.id.recent_msg));
	}

	/** A long-pressed conversation is deleted and stays gone when the list is opened again. */
	@Test
	public void deletingAConversationRemovesItForGood() throws Exception {
		server = StubServer.start();
		logInIm("teacher", "teacher123", "1", true);
		logInIm("student", "student123", "2", true);
		sendPrivate("1", "王老师", "请问明天上课吗？");
		logInIm("teacher", "teacher123", "1", false);
		ChatListHistoryActivity list = openChatListFromHome(main);
		final ListView lv = (ListView) list.findViewById(R.id.listView);
		Ui.waitUntil(() -> lv.getAdapter().getCount() == 1);
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(0, null, lv), 0, 0);
		assertEquals("确定删除该聊天记录吗？", nthText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0));
		clickInDialog("确定");
		Ui.waitUntil(() -> lv.getAdapter().getCount() == 0);
		ChatListHistoryActivity again = openChatListFromHome(main);
		final View empty = again.findViewById(R.id.no_info_layout);
		Ui.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) again.findViewById(R.id.listView)).getAdapter().getCount());
	}

	/** From the chat screen's settings the teacher blocks the student (who can then no longer write) and reports him. */
	@Test
	public void blockingAPartnerStopsHisMessagesAndReportingThanks() throws Exception {
		server = StubServer.start();
		logInIm("teacher", "teacher123", "1", true);
		ChatNewActivity chat = start(ChatNewActivity.class, new Intent().putExtra("chatType", ChatNewActivity.CHATTYPE_C2C)
				.putExtra("userName", "李同学").putExtra("userId", "2"));
		chat.findViewById(R.id.rightText).performClick();
		Intent setIntent = shadowOf(chat).getNextStartedActivity();
		assertEquals("2", setIntent.getStringExtra("userID"));
		final ChatSetActivity set = start(ChatSetActivity.class, setIntent);
		set.findViewById(R.id.blackCheck).performClick();
		clickInDialog(set.getString(R.string.move_to_blacklist));
		Ui.waitUntil(() -> UserInfoManagerNew.getInstance().getBlackList().contains("2"));
		ChatSetActivity reopened = start(ChatSetActivity.class, setIntent);
		assertEquals(R.drawable.notificaion_set_check_down,
				shadowOf(((ImageView) reopened.findViewById(R.id.blackCheck)).getDrawable()).getCreatedFromResId());

		// unblocking needs no dialog; blocking again asks again
		final ImageView check = (ImageView) reopened.findViewById(R.id.blackCheck);
		check.performClick();
		Ui.waitUntil(() -> !UserInfoManagerNew.getInstance().getBlackList().contains("2"));
		assertEquals(R.drawable.notificaion_set_check_up, shadowOf(check.getDrawable()).getCreatedFromResId());
		check.performClick();
		clickInDialog(set.getString(R.string.move_to_blacklist));
		Ui.waitUntil(() -> UserInfoManagerNew.getInstance().getBlackList().contains("2"));

		// report: choose a reason and submit
		reopened.findViewById(R.id.report).performClick();
		ChatReportActivity report = start(ChatReportActivity.class, shadowOf(reopened).getNextStartedActivity());
		ListView reasons = (ListView) report.findViewById(R.id.listView);
		assertEquals(4, reasons.getAdapter().getCount());
		reasons.performItemClick(reasons.getAdapter().getView(1, null, reasons), 1, 1);
		report.findViewById(R.id.rightText).performClick();
		assertEquals(report.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
		assertTrue(report.isFinishing());

		// the blocked student's message is refused
		logInIm("student", "student123", "2", false);
		final ChatNewActivity studentChat = start(ChatNewActivity.class, new Intent().putExtra("chatType", ChatNewActivity.CHATTYPE_C2C)
				.putExtra("userName", "王老师").putExtra("userId", "1"));
		((EditText) studentChat.findViewById(R.id.chat_edit)).setText("老师您好");
		studentChat.findViewById(R.id.chat_send).performClick();
		Ui.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("black"));
		assertEquals(0, ((ListView) studentChat.findViewById(R.id.chat_listview)).getAdapter().getCount());

		// the teacher logs in again: the settings still show the student blocked, as IM keeps him
		logInIm("teacher", "teacher123", "1", false);
		Ui.waitUntil(() -> UserInfoManagerNew.getInstance().getBlackList().contains("2"));
		assertEquals(R.drawable.notificaion_set_check_down,
				shadowOf(((ImageView) start(ChatSetActivity.class, setIntent).findViewById(R.id.blackCheck)).getDrawable()).getCreatedFromResId());

		// clean-up for the other tests: the teacher's IM black list is kept for the whole run
		com.tencent.TIMFriendshipManager.getInstance().delBlackList(java.util.Collections.singletonList("2"), null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A picture from the chat partner shows in the chat; tapped, it is shown full size and "save" has it scanned into the gallery. */
	@Test
	public void chatPictureIsShownAndSaved() throws Exception {
		server = StubServer.start();
		// the student's phone (the host's part) sends the teacher a picture
		logInIm("student", "student123", "2", false);
		com.tencent.TIMMessage picture = new com.tencent.TIMMessage();
		com.tencent.TIMImageElem elem = new com.tencent.TIMImageElem();
		elem.setPath("/sdcard/kzxt/chat/photo1.jpg");
		picture.addElement(elem);
		TIMManager.getInstance().getConversation(TIMConversationType.C2C, "1").sendMessage(picture, null);
		// the teacher's chat shows it as a picture; a tap opens it full size
		logInIm("teacher", "teacher123", "1", false);
		ChatNewActivity chat = start(ChatNewActivity.class, new Intent().putExtra("chatType", ChatNewActivity.CHATTYPE_C2C)
				.putExtra("userName", "李同学").putExtra("userId", "2"));
		final ListView msgs = (ListView) chat.findViewById(R.id.chat_listview);
		Ui.waitUntil(() -> msgs.getAdapter().getCount() > 0
				&& ((com.tencent.TIMMessage) msgs.getAdapter().getItem(msgs.getAdapter().getCount() - 1)).getElement(0) instanceof com.tencent.TIMImageElem);
		View row = msgs.getAdapter().getView(msgs.getAdapter().getCount() - 1, null, msgs);
		assertEquals(View.VISIBLE, row.findViewById(R.id.other_content_img).getVisibility());
		row.findViewById(R.id.other_content_img).performClick();
		Intent open = shadowOf(chat).getNextStartedActivity();
		assertEquals("/sdcard/kzxt/chat/photo1.jpg", open.getStringExtra("filePath"));
		ChatShowImageBigActivity big = start(ChatShowImageBigActivity.class, open);
		TextView save = (TextView) big.findViewById(R.id.rightText);
		assertEquals(big.getString(R.string.save), save.getText().toString());
		save.performClick();
		assertEquals(big.getString(R.string.saveed_photo), ShadowToast.getTextOfLatestToast());
		assertTrue(org.robolectric.shadows.ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/kzxt/chat/photo1.jpg"));
		big.findViewById(R.id.img).performClick();
		assertTrue(big.isFinishing());
	}

	// ---------------------------------------------------------------- live lessons

	private static View tab(Activity main, int position) {
		return ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
	}

	/** Opens the all-live-lessons list from the discovery tab and waits for the server's lessons. */
	private static Activity openLiveList(Activity main) throws Exception {
		main.findViewById(R.id.tab_rb_3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final View discovery = tab(main, 2);
		Ui.waitUntil(() -> discovery.findViewById(R.id.liveCourse) != null);
		discovery.findViewById(R.id.liveCourse).performClick();
		Intent intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	private static ListView pullList(Activity a) {
		return ((com.coder.kzxt.pullrefresh.PullToRefreshListView) a.findViewById(R.id.pullListView)).getRefreshableView();
	}

	/** The live list shows the server's lessons; a live one opens the live screen, whose chat room and details load. */
	@Test
	public void liveListShowsTheLessonsAndALiveOneOpensTheRoomWithChat() throws Exception {
		server = StubServer.start();
		logInIm("student", "student123", "2", true);
		final Activity list = openLiveList(main);
		final ListView lv = pullList(list);
		Ui.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == server.store.table("live_lessons").size());
		Adapter ad = lv.getAdapter();
		View first = ad.getView(0, null, lv);   // the earliest: the ended review lesson
		assertEquals("Java第一章回顾", textOf(first, R.id.liveLessonDetails_title));
		assertEquals(list.getString(R.string.has_over), textOf(first, R.id.liveLessonDetails_videoType));
		int live = -1;
		for (int i = 0; i < ad.getCount(); i++) {
			if ("TCP三次握手详解".equals(textOf(ad.getView(i, null, lv), R.id.liveLessonDetails_title))) {
				live = i;
			}
		}
		View row = ad.getView(live, null, lv);
		assertEquals(list.getString(R.string.liveing), textOf(row, R.id.liveLessonDetails_videoType));
		assertTrue(textOf(row, R.id.liveLessonDetails_time).contains("—"));
		row.performClick();
		Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals("1", open.getStringExtra("liveLessonId"));
		assertEquals("rtmp://c.school.example/live/net-1", open.getStringExtra("liveUrl"));

		// the live screen: stream, chat room (joined, heartbeat on the server), details of the host teacher
		final Activity room = start(com.coder.kzxt.activity.VideoLiveActivity.class, open);
		assertEquals("rtmp://c.school.example/live/net-1",
				shadowOf((android.widget.VideoView) room.findViewById(R.id.video_view)).getVideoURIString());
		Ui.waitUntil(() -> "20001".equals(findRow(server, "chat_room_members", "mid", "2", "chatRoomId")));
		final ListView msgs = sendInChat(room.getWindow().getDecorView(), "老师好，我是李同学");
		assertTrue(textOf(msgs.getAdapter().getView(0, null, msgs), R.id.content).contains("老师好，我是李同学"));
		final TextView teacher = (TextView) room.findViewById(R.id.liveLessonDetails_teacherName);
		Ui.waitUntil(() -> "王老师".equals(teacher.getText().toString()));

		// the teacher in the same room sees it with the student's name
		logInIm("teacher", "teacher123", "1", false);
		Activity teacherRoom = start(com.coder.kzxt.activity.VideoLiveActivity.class, open);
		final ListView tmsgs = (ListView) teacherRoom.findViewById(R.id.lv_msg_items);
		Ui.waitUntil(() -> tmsgs.getAdapter().getCount() == 1
				&& textOf(tmsgs.getAdapter().getView(0, null, tmsgs), R.id.content).contains("李同学"));
		assertTrue(textOf(tmsgs.getAdapter().getView(0, null, tmsgs), R.id.content).contains("老师好，我是李同学"));
		Ui.assertOverHttps(server, "getAllLiveListAction");
	}

	/** Types words into a chat room's input once it is open, sends them, and waits until the one message shows. */
	private static ListView sendInChat(View chat, String words) throws Exception {
		final EditText input = (EditText) chat.findViewById(R.id.et_msg_input);
		Ui.waitUntil(() -> input.isEnabled());
		input.setText(words);
		chat.findViewById(R.id.btn_send_msg).performClick();
		final ListView msgs = (ListView) chat.findViewById(R.id.lv_msg_items);
		Ui.waitUntil(() -> msgs.getAdapter().getCount() == 1 && input.getText().length() == 0);
		return msgs;
	}

	/** The value of column in the first row of table whose key equals value, or null. */
	private static String findRow(StubServer server, String table, String key, String value, String column) {
		String found = null; // the last such row: the newest
		for (JsonObject row : server.store.table(table)) {
			if (row.has(key) && value.equals(row.get(key).getAsString())) {
				found = row.has(column) ? row.get(column).getAsString() : null;
			}
		}
		return found;
	}

	/** The course player's chat tab: a course whose room is open joins it (getChatRoomAction) and sends to it. */
	@Test
	public void courseChatTabJoinsTheCoursesOpenRoom() throws Exception {
		server = StubServer.start();
		logInIm("student", "student123", "2", true);
		final FragmentActivity player = (FragmentActivity) start(com.coder.kzxt.activity.VideoViewPlayingActivity.class,
				new Intent().putExtra("flag", "online").putExtra("treeid", "5").putExtra("publicCourse", "1"));
		final View chat = player.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView();
		Ui.waitUntil(() -> "course-5".equals(findRow(server, "chat_rooms", "courseId", "5", "chatRoomId")));
		Ui.waitUntil(() -> findRow(server, "chat_room_members", "chatRoomId", "course-5", "lastSeen") != null); // the room's heartbeat
		Ui.assertOverHttps(server, "chatRoomHeartBeatAction");
		sendInChat(chat, "同学们好");
		// no unread prompt with nothing unread, and the emoji pager opens only on its button
		assertFalse(Ui.describe(chat, "").contains("未读私信") || Ui.describe(chat, "").contains("有新消息"));
		assertFalse(chat.findViewById(R.id.ll_emojis).isShown());
		chat.findViewById(R.id.btn_emoji).performClick();
		assertTrue(chat.findViewById(R.id.vPagerEmoji).isShown());
		// the delete key after a "]" that no "[" opens takes just that character
		EditText input = (EditText) chat.findViewById(R.id.et_msg_input);
		input.setText("a]");
		input.setSelection(2);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) chat.findViewById(R.id.vPagerEmoji);
		((GridView) pager.getAdapter().instantiateItem(pager, 1)).performItemClick(null, 20, 20);
		assertEquals("a", input.getText().toString());
	}

	/** All live sessions of a course, as the server has them. */
	@Test
	public void courseSessionsListShowsTheServersSessions() throws Exception {
		server = StubServer.start();
		Activity sessions = start(com.coder.kzxt.activity.VideoPlayClassActivity.class,
				new Intent().putExtra("treeid", "1").putExtra("iscenter", "0"));
		final ListView lv = ((com.coder.kzxt.pullrefresh.PullToRefreshListView) sessions.findViewById(R.id.listview_class)).getRefreshableView();
		Ui.waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		java.util.Set<String> shown = new java.util.HashSet<String>();
		for (int i = 0; i < 3; i++) {
			shown.add(textOf(lv.getAdapter().getView(i, null, lv), R.id.classname));
		}
		assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("Java期中答疑", "Java第二章直播：面向对象", "Java第一章回顾")), shown);
		Ui.assertOverHttps(server, "getCourseLiveListAction");

		// an upcoming session opens the live room (no login asked here), which plays its stream and joins its chat as a visitor
		int pos = 0;
		while (!"Java期中答疑".equals(textOf(lv.getAdapter().getView(pos, null, lv), R.id.classname))) {
			pos++;
		}
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		confirmIfAsked();
		Intent open = shadowOf(sessions).getNextStartedActivityForResult().intent;
		assertEquals("2", open.getStringExtra("liveLessonId"));
		Activity room = start(com.coder.kzxt.activity.VideoLiveActivity.class, open);
		assertEquals("rtmp://c.school.example/live/java-1", videoUri(room));
		final EditText input = (EditText) room.findViewById(R.id.et_msg_input);
		Ui.waitUntil(() -> input.isEnabled());
	}

	// ---------------------------------------------------------------- services

	private static Activity openServiceList(Activity main) throws Exception {
		main.findViewById(R.id.tab_rb_3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final View discovery = tab(main, 2);
		Ui.waitUntil(() -> discovery.findViewById(R.id.service) != null);
		discovery.findViewById(R.id.service).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return start(com.coder.kzxt.activity.ServiceListActivity.class, intent);
	}

	private static ListView serviceRows(Activity list) {
		return ((com.coder.kzxt.pullrefresh.PullToRefreshListView) list.findViewById(R.id.pullRefresh)).getRefreshableView();
	}

	/** Scrolls a list to its end, as a user does to load the next page. */
	private static void scrollToEnd(ListView lv) throws Exception {
		lv.setSelection(lv.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		java.lang.reflect.Field f = android.widget.AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		((android.widget.AbsListView.OnScrollListener) f.get(lv)).onScrollStateChanged(lv,
				android.widget.AbsListView.OnScrollListener.SCROLL_STATE_FLING);
	}

	/** All services, 20 a page (scrolling appends the rest), and the campus's own. */
	@Test
	public void serviceListPagesAndFiltersByCampus() throws Exception {
		server = StubServer.start();
		main = start(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main"));
		final Activity list = openServiceList(main);
		final ListView lv = serviceRows(list);
		final int all = server.store.table("services").size();
		Ui.waitUntil(() -> lv.getAdapter().getCount() == 20);
		assertEquals("学历提升服务", textOf(lv.getAdapter().getView(0, null, lv), R.id.serviceName));
		Ui.assertOverHttps(server, "getServiceListAction");
		scrollToEnd(lv);
		Ui.waitUntil(() -> lv.getAdapter().getCount() == all);
		assertEquals("数学建模服务", textOf(lv.getAdapter().getView(all - 1, null, lv), R.id.serviceName));

		int local = 0;
		for (JsonObject svc : server.store.table("services")) {
			local += "0".equals(str(svc, "publicCourse")) ? 1 : 0;
		}
		final int localCount = local;
		ListView choose = (ListView) list.findViewById(R.id.listview);
		choose.performItemClick(choose.getAdapter().getView(0, null, choose), 0, 0);
		Ui.waitUntil(() -> lv.getAdapter().getCount() == localCount);
		assertEquals(list.getString(R.string.self_service), ((TextView) list.findViewById(R.id.title)).getText().toString());
		assertTrue(textOf(lv.getAdapter().getView(0, null, lv), R.id.servicePublisher).contains("本校继续教育学院"));
	}

	private static Activity openService(Activity list, String title) throws Exception {
		final ListView lv = serviceRows(list);
		Ui.waitUntil(() -> lv.getAdapter().getCount() > 0);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (title.equals(textOf(lv.getAdapter().getView(i, null, lv), R.id.serviceName))) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				return start(com.coder.kzxt.activity.ServiceDetailActivity.class, shadowOf(list).getNextStartedActivity());
			}
		}
		throw new AssertionError("no service " + title);
	}

	/** The student joins a free service; the server keeps it and the join bar stays hidden on reopening. */
	@Test
	public void joiningAFreeServiceIsKept() throws Exception {
		server = StubServer.start();
		main = start(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main"));
		Ui.logIn("student", "student123");
		Activity list = openServiceList(main);
		Activity detail = openService(list, "学历提升服务");
		final View bar = detail.findViewById(R.id.joinLayout);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.freeBuy).getVisibility());
		bar.performClick();
		Ui.waitUntil(() -> bar.getVisibility() == View.GONE);
		assertEquals(detail.getString(R.string.opera_success), ShadowToast.getTextOfLatestToast());
		assertEquals("2_1", findRow(server, "orders", "mid", "2", "items"));
		assertEquals("paid", findRow(server, "orders", "mid", "2", "status"));

		Activity again = openService(openServiceList(main), "学历提升服务");
		assertEquals(View.GONE, again.findViewById(R.id.joinLayout).getVisibility());
	}

	/** A paid service opens the order screen; its rows can be (un)checked; submitting pays from the balance. */
	@Test
	public void buyingAPaidServiceSubmitsAnOrder() throws Exception {
		server = StubServer.start();
		main = start(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main"));
		Ui.logIn("teacher", "teacher123");
		Activity detail = openService(openServiceList(main), "就业指导服务");
		assertEquals("¥99.00 元", ((TextView) detail.findViewById(R.id.payMoney)).getText().toString());
		detail.findViewById(R.id.joinLayout).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult order = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals("2", order.intent.getStringExtra("targetId"));
		final Activity submit = start(com.coder.kzxt.activity.SubmitOrderActivity.class, order.intent);
		final ListView rows = (ListView) submit.findViewById(R.id.listView);
		Ui.waitUntil(() -> rows.getAdapter().getCount() == 1);
		final TextView num = (TextView) submit.findViewById(R.id.order_num);
		final TextView price = (TextView) submit.findViewById(R.id.order_price);
		View row = rows.getAdapter().getView(0, null, rows);
		android.widget.CheckBox box = (android.widget.CheckBox) row.findViewById(R.id.public_check);
		if (box.isChecked()) {
			box.performClick();
			assertTrue(num.getText().toString().endsWith("0"));
			row = rows.getAdapter().getView(0, null, rows);
			((android.widget.CheckBox) row.findViewById(R.id.public_check)).performClick();
		} else {
			box.performClick();
		}
		assertTrue(num.getText().toString().endsWith("1"));
		assertEquals("¥99.00", price.getText().toString());
		submit.findViewById(R.id.submit_order).performClick();
		Ui.waitUntil(() -> submit.isFinishing());
		assertEquals(2, shadowOf(submit).getResultCode());
		assertEquals("paid", findRow(server, "orders", "mid", "1", "status"));
		assertEquals("1.00", findRow(server, "wallets", "mid", "1", "cash"));
	}

	/** The test tab lists the student's service tests by state, with the certificate header; a row opens its test. */
	@Test
	public void serviceTestsFollowTheServersStates() throws Exception {
		server = StubServer.start();
		main = start(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main"));
		Ui.logIn("student", "student123");
		Activity detail = openService(openServiceList(main), "学历提升服务");
		final View tests = ((FragmentActivity) detail).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView();
		final ListView common = (ListView) tests.findViewById(R.id.commontListView);
		Ui.waitUntil(() -> common.getAdapter() != null && common.getAdapter().getCount() == 2);
		ListView checking = (ListView) tests.findViewById(R.id.checkIngListView);
		ListView passed = (ListView) tests.findViewById(R.id.passListView);
		assertEquals(1, checking.getAdapter().getCount());
		assertEquals(1, passed.getAdapter().getCount());
		assertEquals("结业证书审核中,请耐心等待...", ((TextView) tests.findViewById(R.id.resultTextView)).getText().toString());
		assertFalse(Ui.describe(tests, "").contains("点击重新加载")); // the loaded tab shows no retry
		assertEquals(detail.getString(R.string.throughno), textOf(common.getAdapter().getView(1, null, common), R.id.testStatus));
		assertEquals(detail.getString(R.string.examineing), textOf(checking.getAdapter().getView(0, null, checking), R.id.testStatus));
		checking.performItemClick(checking.getAdapter().getView(0, null, checking), 0, 0);
		Intent test = shadowOf(detail).getNextStartedActivity();
		assertEquals("政策理解考核", test.getStringExtra("name"));
		assertEquals("1", test.getStringExtra("testId"));
		Ui.assertOverHttps(server, "getServiceBriefAction", "getServiceIntroductionAction", "getServiceCheckAction");
	}

	// ---------------------------------------------------------------- round two: home live block, course live tab, service tabs, badge

	/** Confirms the "no Wi-Fi, use mobile data?" question when it comes up. */
	private static void confirmIfAsked() {
		android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		if (d != null && d.isShowing()) {
			d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The home tab's live block (its list of live lessons), once the server's home data is shown. */
	private static ListView homeLiveBlock(Activity main) throws Exception {
		final ListView home = Ui.find(tab(main, 0), ListView.class);
		final ListView[] block = new ListView[1];
		Ui.waitUntil(() -> {
			for (int i = 0; home.getAdapter() != null && i < home.getAdapter().getCount(); i++) {
				View row = home.getAdapter().getView(i, null, home);
				if (row != null && row.findViewById(R.id.mylistview_livelesson) != null) {
					block[0] = (ListView) row.findViewById(R.id.mylistview_livelesson);
					return block[0].getAdapter() != null && block[0].getAdapter().getCount() > 0;
				}
			}
			return false;
		});
		return block[0];
	}

	private static View rowWithTitle(ListView list, int titleId, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (title.equals(textOf(row, titleId))) {
				return row;
			}
		}
		throw new AssertionError("no row " + title);
	}

	private static String videoUri(Activity a) {
		return shadowOf((android.widget.VideoView) a.findViewById(R.id.video_view)).getVideoURIString();
	}

	/** The home tab's live block shows the server's live lessons; an upcoming one opens at once, a live one after the data question. */
	@Test
	public void homeLiveBlockShowsTheServersLessonsAndOpensThem() throws Exception {
		server = StubServer.start();
		main = start(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main"));
		Ui.logIn("student", "student123");
		ListView block = homeLiveBlock(main);
		assertEquals(4, block.getAdapter().getCount()); // stopped and closed lessons are not on the home page
		assertEquals(main.getString(R.string.liveing), textOf(rowWithTitle(block, R.id.livelesson_title, "TCP三次握手详解"), R.id.livelesson_type));
		assertEquals(main.getString(R.string.not_begin), textOf(rowWithTitle(block, R.id.livelesson_title, "Java第一章回顾"), R.id.livelesson_type));
		View upcoming = rowWithTitle(block, R.id.livelesson_title, "Java期中答疑");
		assertEquals(main.getString(R.string.will_begin), textOf(upcoming, R.id.livelesson_type));

		upcoming.performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult soon = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(10, soon.requestCode);
		assertEquals("2", soon.intent.getStringExtra("liveLessonId"));
		assertEquals("1", soon.intent.getStringExtra("aboutBegin"));

		rowWithTitle(block, R.id.livelesson_title, "TCP三次握手详解").performClick();
		confirmIfAsked();
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("1", open.getStringExtra("liveLessonId"));
		Activity room = start(com.coder.kzxt.activity.VideoLiveActivity.class, open);
		assertEquals("rtmp://c.school.example/live/net-1", videoUri(room));
		assertEquals("房间号：10001", ((TextView) room.findViewById(R.id.room_text)).getText().toString());
		assertEquals("TCP三次握手详解", ((TextView) room.findViewById(R.id.title)).getText().toString());

		// the details tab's "more lessons": the teacher's lessons, loaded over https
		final android.support.v4.app.Fragment details = ((FragmentActivity) room).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		Ui.waitUntil(() -> org.robolectric.util.ReflectionHelpers.<TextView>getField(details, "liveLessonDetails_teacherName").length() > 0);
		Ui.assertOverHttps(server, "getLiveDetailtAction");
		org.robolectric.util.ReflectionHelpers.<TextView>getField(details, "moreLesson").performClick();
		final Activity lessons = Ui.next(room);
		final ListView lessonRows = ((com.coder.kzxt.pullrefresh.PullToRefreshListView) lessons.findViewById(R.id.listview_class)).getRefreshableView();
		Ui.waitUntil(() -> lessonRows.getAdapter() != null && lessonRows.getAdapter().getCount() > 0);
		Ui.assertOverHttps(server, "getLiveDetailtAction");
	}

	/** The course player's live tab lists the course's sessions and replays; a replay plays in the player, a session opens the live room, a class choice filters. */
	@Test
	public void courseLiveTabShowsSessionsAndReplaysAndPlaysThem() throws Exception {
		server = StubServer.start();
		main = start(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main"));
		Ui.logIn("student", "student123");
		final FragmentActivity player = (FragmentActivity) start(com.coder.kzxt.activity.VideoViewPlayingActivity.class,
				new Intent().putExtra("flag", "online").putExtra("treeid", "1").putExtra("publicCourse", "0"));
		final com.coder.kzxt.fragment.LiveLesson_Fragment tab = (com.coder.kzxt.fragment.LiveLesson_Fragment)
				player.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":3");
		final android.widget.ExpandableListView replays = ((com.coder.kzxt.pullrefresh.PullToRefreshExpandableListView)
				tab.getView().findViewById(R.id.expandlist)).getRefreshableView();
		Ui.waitUntil(() -> replays.getExpandableListAdapter() != null && replays.getExpandableListAdapter().getGroupCount() == 2);
		final ListView sessions = (ListView) replays.getAdapter().getView(0, null, replays).findViewById(R.id.list_head);
		assertEquals(3, sessions.getAdapter().getCount());
		Ui.assertOverHttps(server, "getCourseLiveListAction");
		View live = rowWithTitle(sessions, R.id.liveLessonDetails_title1, "Java第二章直播：面向对象");
		assertEquals("正在直播", textOf(live, R.id.liveLessonDetails_videoType1));
		assertEquals(View.VISIBLE, live.findViewById(R.id.viewRange1).getVisibility());
		assertEquals("即将开始", textOf(rowWithTitle(sessions, R.id.liveLessonDetails_title1, "Java期中答疑"), R.id.liveLessonDetails_videoType1));
		assertEquals("未开始", textOf(rowWithTitle(sessions, R.id.liveLessonDetails_title1, "Java第一章回顾"), R.id.liveLessonDetails_videoType1));

		// a replay plays in the course player
		com.coder.kzxt.entity.ChildItem first = (com.coder.kzxt.entity.ChildItem) replays.getExpandableListAdapter().getChild(0, 0);
		tab.onChildClick(replays, replays.getExpandableListAdapter().getChildView(0, 0, false, null, replays), 0, 0, 0);
		confirmIfAsked();
		assertEquals(first.getMediaUri(), videoUri(player));

		// the live session opens the live room
		int pos = 0;
		while (!"Java第二章直播：面向对象".equals(textOf(sessions.getAdapter().getView(pos, null, sessions), R.id.liveLessonDetails_title1))) {
			pos++;
		}
		sessions.performItemClick(live, pos, pos);
		confirmIfAsked();
		Intent open = shadowOf(player).getNextStartedActivityForResult().intent;
		assertEquals("4", open.getStringExtra("liveLessonId"));
		assertEquals("rtmp://c.school.example/live/java-2", videoUri(start(com.coder.kzxt.activity.VideoLiveActivity.class, open)));

		// choosing class 2 in the catalogue shows that class's sessions only, with the replays once
		View catalogue = player.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
		catalogue.findViewById(R.id.choose_class).performClick();
		ListView classes = (ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listview);
		int cls = 0;
		while (!"Java程序设计2班".equals(Ui.find(classes.getAdapter().getView(cls, null, classes), TextView.class).getText().toString())) {
			cls++;
		}
		classes.performItemClick(classes.getAdapter().getView(cls, null, classes), cls, cls);
		Ui.waitUntil(() -> sessions.getAdapter().getCount() == 2);
		assertEquals(2, replays.getExpandableListAdapter().getGroupCount());
		rowWithTitle(sessions, R.id.liveLessonDetails_title1, "Java第一章回顾");
	}

	/** The app started as a user starts it (a later start: no guide): WelcomeActivity fetches the configuration and opens the main screen. */
	private static Activity startFromWelcome() throws Exception {
		new com.coder.kzxt.utils.PublicUtils(org.robolectric.RuntimeEnvironment.getApplication()).setShowLauncher(true);
		final Activity welcome = start(com.coder.kzxt.activity.WelcomeActivity.class, new Intent());
		final Intent[] next = new Intent[1];
		Ui.waitUntil(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
		return start(MainBottomTabPagerActivity.class, next[0]);
	}

	private static View page(Activity a, int position) {
		return ((FragmentActivity) a).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	/** A service's introduction pages through its courses (a tap opens one); its videos play only once joined; its service tab says what joining gives. */
	@Test
	public void serviceTabsShowCoursesVideosAndWhatJoiningGives() throws Exception {
		server = StubServer.start();
		main = startFromWelcome();
		Ui.logIn("student", "student123");
		Activity paid = openService(openServiceList(main), "就业指导服务");
		final android.support.v4.view.ViewPager courses = (android.support.v4.view.ViewPager) page(paid, 0).findViewById(R.id.coursePager);
		Ui.waitUntil(() -> courses.getAdapter() != null && courses.getAdapter().getCount() == 2);
		assertEquals("1/2", textOf(page(paid, 0), R.id.course_position_text));
		View course = ((com.coder.kzxt.adapter.RecyclingPagerAdapter) courses.getAdapter()).getView(0, null, courses);
		assertEquals(str(server.store.find("courses", "id", "1"), "title"), textOf(course, R.id.course_name_text));
		course.performClick();
		Intent play = shadowOf(paid).getNextStartedActivity();
		assertEquals(com.coder.kzxt.activity.VideoViewPlayingActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("1", play.getStringExtra("treeid"));

		// the videos of a free service: listed, but played only after joining
		final Activity free = openService(openServiceList(main), "学历提升服务");
		android.support.v4.view.ViewPager tabs = (android.support.v4.view.ViewPager) free.findViewById(R.id.pager);
		tabs.setCurrentItem(1);
		final ListView videos = (ListView) page(free, 1).findViewById(R.id.listview);
		Ui.waitUntil(() -> videos.getAdapter().getCount() == 2);
		View video = videos.getAdapter().getView(0, null, videos);
		assertEquals("学历提升政策解读", textOf(video, R.id.title));
		assertEquals("12:30", textOf(video, R.id.time));
		videos.performItemClick(video, 0, 0);
		assertEquals("加入服务后才能观看", ShadowToast.getTextOfLatestToast());
		free.findViewById(R.id.joinLayout).performClick();
		Ui.waitUntil(() -> free.findViewById(R.id.joinLayout).getVisibility() == View.GONE);
		final Intent[] watch = new Intent[1];
		Ui.waitUntil(() -> {
			videos.performItemClick(videos.getAdapter().getView(0, null, videos), 0, 0);
			return (watch[0] = shadowOf(free).getNextStartedActivity()) != null;
		});
		assertEquals("offline", watch[0].getStringExtra("flag"));
		assertEquals("http://service.example/video/degree-1.mp4",
				((java.util.HashMap<?, ?>) watch[0].getSerializableExtra("video_map")).get("url_content"));
		tabs.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您已加入该服务，可享受以下服务", textOf(page(free, 3), R.id.joinStateText));
		assertEquals("学历服务：" + server.store.config().get("SERVICE_BRIEF").getAsString(), textOf(page(free, 3), R.id.serviceIntroduce));
	}

	/** The home tab's chat badge. */
	private static BadgeView chatBadge(Activity main) {
		return Ui.find((View) tab(main, 0).findViewById(R.id.chat_tx).getParent(), BadgeView.class);
	}

	/** Home chat badge: it counts the private messages not yet read, also after the user has been in a live room (whose chat shows its own unread count while it is open). */
	@Test
	public void homeChatBadgeCountsPrivateMessagesAlsoAfterALiveRoom() throws Exception {
		server = StubServer.start();
		logInIm("student", "student123", "2", true);
		logInIm("teacher", "teacher123", "1", true);
		sendPrivate("2", "李同学", "今晚八点直播答疑");
		logInIm("student", "student123", "2", false);
		final BadgeView badge = chatBadge(main);
		Ui.waitUntil(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));

		// the student watches a live lesson, its chat room open, and comes back to the home tab
		org.robolectric.android.controller.ActivityController<?> home = null;
		for (org.robolectric.android.controller.ActivityController<?> c : opened) {
			home = c.get() == main ? c : home;
		}
		rowWithTitle(homeLiveBlock(main), R.id.livelesson_title, "TCP三次握手详解").performClick();
		confirmIfAsked();
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		home.pause().stop();
		org.robolectric.android.controller.ActivityController<com.coder.kzxt.activity.VideoLiveActivity> room =
				Robolectric.buildActivity(com.coder.kzxt.activity.VideoLiveActivity.class, open).setup();
		final EditText input = (EditText) room.get().findViewById(R.id.et_msg_input);
		Ui.waitUntil(() -> input.isEnabled());
		room.pause().stop().destroy();
		home.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();

		// a second message: the home badge counts both
		logInIm("teacher", "teacher123", "1", false);
		sendPrivate("2", "李同学", "记得带上作业");
		logInIm("student", "student123", "2", false);
		Ui.waitUntil(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()));
	}
}
