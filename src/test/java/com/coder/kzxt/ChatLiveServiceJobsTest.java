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

	// ---------------------------------------------------------------- helpers

	/** Logs in on the login screen and waits until the app has logged in to IM as that user. */
	private static void logInIm(String account, String password, final String mid, boolean fresh) throws Exception {
		if (com.coder.kzxt.utils.UILApplication.getInstance().getHandler() == null) {
			start(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main")); // the app is open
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

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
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

	private static String text(View row, int id) {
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
				&& text.equals(text(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), R.id.my_content_tx)));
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

	/** Jobs 1 and 3: the student writes to the teacher; the teacher's home badge, chat list and chat screen show it. */
	@Test
	public void privateMessageShowsInTheConversationListWithItsUnreadCount() throws Exception {
		server = StubServer.start();
		logInIm("teacher", "teacher123", "1", true);
		logInIm("student", "student123", "2", true);
		sendPrivate("1", "王老师", "王老师好，作业什么时候交？");

		logInIm("teacher", "teacher123", "1", false);
		Activity main = start(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main"));
		final View home = ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":0").getView();
		Ui.waitUntil(() -> {
			return withText(home, "1") instanceof BadgeView && withText(home, "1").getVisibility() == View.VISIBLE;
		});

		final ChatListHistoryActivity list = openChatListFromHome(main);
		final ListView lv = (ListView) list.findViewById(R.id.listView);
		Ui.waitUntil(() -> lv.getAdapter().getCount() == 1 && "李同学".equals(((UserInfo) lv.getAdapter().getItem(0)).getNick()));
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("李同学", text(row, R.id.recent_name));
		assertEquals("王老师好，作业什么时候交？", text(row, R.id.recent_msg));
		assertEquals("1", text(row, R.id.recent_unread_num));
		assertFalse(text(row, R.id.recent_time).isEmpty());
		assertEquals("消息( 1 )", ((TextView) list.findViewById(R.id.title)).getText().toString());

		// the row opens the chat with the student, which shows the message and marks it read
		lv.performItemClick(row, 0, 0);
		Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals("2", open.getStringExtra("userId"));
		ChatNewActivity chat = start(ChatNewActivity.class, open);
		final ListView msgs = (ListView) chat.findViewById(R.id.chat_listview);
		Ui.waitUntil(() -> msgs.getAdapter().getCount() == 1);
		assertEquals("王老师好，作业什么时候交？", text(msgs.getAdapter().getView(0, null, msgs), R.id.other_content_tx));
		// and the teacher's answer reaches the student's list
		sendPrivate("2", "李同学", "明天上课前交");
		logInIm("student", "student123", "2", false);
		ChatListHistoryActivity studentList = openChatListFromHome(start(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main")));
		final ListView slv = (ListView) studentList.findViewById(R.id.listView);
		Ui.waitUntil(() -> slv.getAdapter().getCount() == 1);
		assertEquals("明天上课前交", text(slv.getAdapter().getView(0, null, slv), R.id.recent_msg));
	}
}
