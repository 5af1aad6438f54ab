package com.coder.kzxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.coder.kzxt.activity.MainBottomTabPagerActivity;
import com.coder.kzxt.activity.PostersMainAct;
import com.coder.kzxt.entity.PostersBean;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

/** Posters (wall, likes, detail, comments, publishing, search, my posters) and notifications, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class PosterNoticeJobsTest {

	private StubServer server;

	// ---------------------------------------------------------------- helpers

	private static View tab(Activity main, int position) {
		return ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
	}

	/** The main screen (bottom tabs), then, if an account is given, logging in on the login screen. */
	private static Activity openMain(String account, String password) throws Exception {
		Activity main = Robolectric.buildActivity(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main")).setup().get();
		if (account != null) {
			Ui.logIn(account, password);
		}
		return main;
	}

	/** Welcome's main screen, discovery tab, the poster entry: the wall. */
	private static PostersMainAct openWall(String account, String password) throws Exception {
		Activity main = openMain(account, password);
		main.findViewById(R.id.tab_rb_3).performClick();
		final View discovery = tab(main, 2);
		Ui.waitUntil(() -> discovery.findViewById(R.id.poster) != null);
		discovery.findViewById(R.id.poster).performClick();
		PostersMainAct wall = (PostersMainAct) Ui.next(main);
		waitRows(wall, R.id.pullList);
		return wall;
	}

	/** The list (a PullToRefreshListView's ListView) of the view with this id, once its adapter has rows. */
	private static ListView waitRows(Activity a, int id) throws Exception {
		final ListView list = ((PullToRefreshBase<ListView>) a.findViewById(id)).getRefreshableView();
		Ui.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		return list;
	}

	/** The beans the wall shows (its list adapter's data). */
	private static List<PostersBean> shown(Adapter adapter) {
		List<PostersBean> beans = new ArrayList<PostersBean>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof PostersBean) {
				beans.add((PostersBean) adapter.getItem(i));
			}
		}
		return beans;
	}

	private static List<String> ids(Adapter adapter) {
		List<String> ids = new ArrayList<String>();
		for (PostersBean b : shown(adapter)) {
			ids.add(b.getId());
		}
		return ids;
	}

	/** The row view the list shows for this adapter position (laid out, or bound afresh as the list would). */
	private static View row(ListView list, int position) {
		int i = position + list.getHeaderViewsCount() - list.getFirstVisiblePosition();
		if (i >= 0 && i < list.getChildCount()) {
			return list.getChildAt(i);
		}
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	/** Pull-down (refresh) or pull-up (load more) as the user's gesture reports it to the screen. */
	@SuppressWarnings("unchecked")
	private static void pull(View pullView, boolean down) {
		PullToRefreshBase<ListView> p = (PullToRefreshBase<ListView>) pullView;
		PullToRefreshBase.OnRefreshListener<ListView> l = ReflectionHelpers.getField(p, "mRefreshListener");
		if (down) {
			l.onPullDownToRefresh(p);
		} else {
			l.onPullUpToRefresh(p);
		}
	}

	/** Starts the screen the activity opened for a result. */
	private static Activity nextForResult(final Activity from, final ShadowActivity.IntentForResult[] out) throws Exception {
		Ui.waitUntil(() -> (out[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
		Class<? extends Activity> cls = Class.forName(out[0].intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, out[0].intent).setup().get();
		Ui.waitUntil(() -> true);
		return a;
	}

	/** Hands the finished screen's result back to the screen that opened it. */
	private static void giveBack(Activity from, ShadowActivity.IntentForResult started, Activity done) throws Exception {
		shadowOf(from).receiveResult(started.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		Ui.waitUntil(() -> true);
	}

	/** Picks an item of the list dialog on top. */
	private static void pickInDialog(int position) throws Exception {
		Ui.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ListView items = Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
		Ui.waitUntil(() -> true);
	}

	/** The first view under root showing exactly this text. */
	private static View withText(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private JsonObject poster(String id) {
		return server.store.find("posters", "id", id);
	}

	private boolean liked(String posterId, String mid) {
		for (JsonObject l : server.store.table("poster_likes")) {
			if (l.get("posterId").getAsString().equals(posterId) && l.get("mid").getAsString().equals(mid)) {
				return true;
			}
		}
		return false;
	}

	private static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	// ---------------------------------------------------------------- posters

	@Test
	public void wallShowsTheServersPostersByCategoryAndKeepsItsMode() throws Exception {
		server = StubServer.start();
		PostersMainAct wall = openWall(null, null);
		ListView list = ((PullToRefreshBase<ListView>) wall.findViewById(R.id.pullList)).getRefreshableView();
		// all posters, newest first; a text poster shows its text, a picture poster its description
		assertEquals(List.of("3", "2", "1"), ids(list.getAdapter()));
		assertEquals("在教学楼三楼捡到一张校园卡", text(row(list, 0), R.id.content2));
		assertEquals("本周六图书馆读书分享会，欢迎参加", text(row(list, 2), R.id.content1));

		// the title opens the categories from the server; picking one lists only its posters
		wall.findViewById(R.id.title).performClick();
		assertEquals(View.VISIBLE, wall.findViewById(R.id.typeLy).getVisibility());
		AdapterView<?> types = (AdapterView<?>) wall.findViewById(R.id.typeGridView);
		assertEquals(4, types.getAdapter().getCount());
		types.getAdapter().getView(1, null, types).performClick();
		Ui.waitUntil(() -> ids(list.getAdapter()).equals(List.of("2")));
		assertEquals("学习交流", text(wall.getWindow().getDecorView(), R.id.title));

		// waterfall mode is kept for the next visit
		wall.findViewById(R.id.typeImage).performClick();
		assertEquals(View.VISIBLE, wall.findViewById(R.id.pullStaggeredGridView).getVisibility());
		PostersMainAct again = openWall(null, null);
		assertEquals(View.VISIBLE, again.findViewById(R.id.pullStaggeredGridView).getVisibility());
		assertEquals(1, new PublicUtils(again).getPostersType());
	}

	@Test
	public void wallPagesAppendUntilTheLastPage() throws Exception {
		server = StubServer.start();
		for (int i = 0; i < 22; i++) {
			JsonObject p = poster("2").deepCopy();
			p.addProperty("desc", "旧海报" + i);
			p.addProperty("ctm", String.valueOf(1600000000 + i));
			server.store.insert("posters", p);
		}
		PostersMainAct wall = openWall(null, null);
		final ListView list = ((PullToRefreshBase<ListView>) wall.findViewById(R.id.pullList)).getRefreshableView();
		assertEquals(20, shown(list.getAdapter()).size());
		pull(wall.findViewById(R.id.pullList), false);
		Ui.waitUntil(() -> shown(list.getAdapter()).size() == 25);
		assertEquals("旧海报0", shown(list.getAdapter()).get(24).getDesc());
		pull(wall.findViewById(R.id.pullList), false); // no page 3
		Ui.waitUntil(() -> true);
		assertEquals(25, shown(list.getAdapter()).size());
	}

	@Test
	public void likeAndUnlikeAPosterOnTheWall() throws Exception {
		server = StubServer.start();
		PostersMainAct wall = openWall("student", "student123");
		final ListView list = ((PullToRefreshBase<ListView>) wall.findViewById(R.id.pullList)).getRefreshableView();
		// poster 2 (second row) is not liked yet
		row(list, 1).findViewById(R.id.likeLy).performClick();
		Ui.waitUntil(() -> liked("2", "2"));
		assertEquals("1", poster("2").get("like").getAsString());
		assertEquals("1", text(row(list, 1), R.id.like_count));
		pull(wall.findViewById(R.id.pullList), true);
		Ui.waitUntil(() -> shown(list.getAdapter()).size() == 3);
		assertEquals("1", shown(list.getAdapter()).get(1).getLikePoster());
		// unlike
		row(list, 1).findViewById(R.id.likeLy).performClick();
		Ui.waitUntil(() -> !liked("2", "2"));
		assertEquals("0", poster("2").get("like").getAsString());
	}

	@Test
	public void likeWithoutLoginOpensLogin() throws Exception {
		server = StubServer.start();
		PostersMainAct wall = openWall(null, null);
		ListView list = ((PullToRefreshBase<ListView>) wall.findViewById(R.id.pullList)).getRefreshableView();
		row(list, 0).findViewById(R.id.likeLy).performClick();
		assertEquals("com.coder.kzxt.activity.LoginActivity", shadowOf(wall).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", poster("3").get("like").getAsString());
	}

	@Test
	public void posterDetailShowsThePosterTakesACommentAndHandsItBack() throws Exception {
		server = StubServer.start();
		PostersMainAct wall = openWall("student", "student123");
		final ListView list = ((PullToRefreshBase<ListView>) wall.findViewById(R.id.pullList)).getRefreshableView();
		row(list, 2).findViewById(R.id.allContentLy).performClick();
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		Activity detail = nextForResult(wall, started);
		final ListView comments = waitRows(detail, R.id.mpull_listview);
		View page = detail.getWindow().getDecorView();
		assertEquals("本周六图书馆读书分享会，欢迎参加", text(page, R.id.posters_content_text));
		assertEquals("13", text(page, R.id.look_count));
		assertEquals("13", poster("1").get("pv").getAsString());
		assertEquals(2, comments.getAdapter().getCount() - comments.getHeaderViewsCount() - comments.getFooterViewsCount());

		((EditText) detail.findViewById(R.id.comment_ed)).setText("我也想参加");
		detail.findViewById(R.id.post_button).performClick();
		Ui.waitUntil(() -> "3".equals(poster("1").get("comment").getAsString()));
		Ui.waitUntil(() -> text(page, R.id.comment_count).equals("3"));
		assertNotNull(server.store.find("poster_comments", "content", "我也想参加"));

		detail.findViewById(R.id.leftImage).performClick();
		assertEquals(5, shadowOf(detail).getResultCode());
		giveBack(wall, started[0], detail);
		assertEquals("3", text(row(list, 2), R.id.comment_count));
		assertEquals("13", text(row(list, 2), R.id.look_count));
	}
}
