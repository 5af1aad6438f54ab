/*
 * Each test starts a fresh stub server, drives the screens through Robolectric as a user would,
 * and then checks both the views and the rows the server's store now holds. Screens are chained by
 * hand: a click records the started intent, nextForResult builds the activity started for a
 * result, and giveBack delivers a finished screen's result code and data to its opener, so an
 * opener sees no result before giveBack. The server field is set first in every test and is read
 * by the store helpers poster, liked, find and readFlag. Pull-to-refresh listeners, staggered grid
 * rows and the home badge are reached through private fields by reflection.
 */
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

	/**
	 * Stub server of the running test. The store helpers read it, so it must be assigned before
	 * any of them is called.
	 */
	private StubServer server;

	// ---------------------------------------------------------------- helpers

	private static View tab(Activity main, int position) {
		// A page not yet created gives null from findFragmentByTag and this call throws, so click
		// the page's tab first.
		return ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
	}

	/** The main screen (bottom tabs), then, if an account is given, logging in on the login screen. */
	private static Activity openMain(String account, String password) throws Exception {
		Activity main = Robolectric.buildActivity(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main")).setup().get();
		// A null account leaves the app logged out, which the login-gate tests rely on.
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
		// The discovery page needs its poster entry before the click below can find it.
		Ui.waitUntil(() -> discovery.findViewById(R.id.poster) != null);
		discovery.findViewById(R.id.poster).performClick();
		PostersMainAct wall = (PostersMainAct) Ui.next(main);
		// Returning only once the wall's list has rows lets callers read positions right away.
		waitRows(wall, R.id.pullList);
		return wall;
	}

	/** The list (a PullToRefreshListView's ListView) of the view with this id, once its adapter has rows. */
	private static ListView waitRows(Activity a, int id) throws Exception {
		// The id names the pull-to-refresh wrapper, and the rows live in the ListView it wraps.
		final ListView list = ((PullToRefreshBase<ListView>) a.findViewById(id)).getRefreshableView();
		// The count must exceed headers plus footers, so at least one data row is present. With
		// one header and one footer, a count of 2 fails and a count of 3 passes.
		Ui.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		return list;
	}

	/** The beans the wall shows (its list adapter's data). */
	private static List<PostersBean> shown(Adapter adapter) {
		List<PostersBean> beans = new ArrayList<PostersBean>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Items that are not PostersBean, such as header or footer entries of a wrapped
			// adapter, are skipped, so indexes in the result are data positions, not list
			// positions.
			if (adapter.getItem(i) instanceof PostersBean) {
				beans.add((PostersBean) adapter.getItem(i));
			}
		}
		return beans;
	}

	/**
	 * Poster ids in the order shown, for example [3, 2, 1] on the seeded wall.
	 */
	private static List<String> ids(Adapter adapter) {
		List<String> ids = new ArrayList<String>();
		for (PostersBean b : shown(adapter)) {
			ids.add(b.getId());
		}
		return ids;
	}

	/** The row view the list shows for this adapter position (laid out, or bound afresh as the list would). */
	private static View row(ListView list, int position) {
		// Maps a data position to a child index: headers push it down and scrolling pulls it up.
		// With one header and first visible position 0, data position 2 is child 3.
		int i = position + list.getHeaderViewsCount() - list.getFirstVisiblePosition();
		if (i >= 0 && i < list.getChildCount()) {
			return list.getChildAt(i);
		}
		// A row that is not laid out is bound into a new view. The header count is added because
		// the list's adapter counts header entries as well.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	/** Pull-down (refresh) or pull-up (load more) as the user's gesture reports it to the screen. */
	@SuppressWarnings("unchecked")
	private static void pull(View pullView, boolean down) {
		// The touch gesture is skipped: the listener the screen registered in the private field
		// mRefreshListener is read by reflection and called directly.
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
		// The one-slot array carries the started intent out of the lambda, which cannot assign a
		// local variable, and callers later pass it to giveBack.
		Ui.waitUntil(() -> (out[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
		// The class comes from the intent's explicit component, so any screen started by class
		// name can be built this way.
		Class<? extends Activity> cls = Class.forName(out[0].intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, out[0].intent).setup().get();
		Ui.waitUntil(() -> true);
		return a;
	}

	/** Hands the finished screen's result back to the screen that opened it. */
	private static void giveBack(Activity from, ShadowActivity.IntentForResult started, Activity done) throws Exception {
		// Delivers the finished screen's result code and data to the opener's onActivityResult,
		// matched to the intent the opener started.
		shadowOf(from).receiveResult(started.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		Ui.waitUntil(() -> true);
	}

	/** Picks an item of the list dialog on top. */
	private static void pickInDialog(int position) throws Exception {
		// ShadowDialog reports the most recent dialog, and the condition also requires it to be
		// showing, so a dismissed earlier dialog does not count.
		Ui.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ListView items = Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		// The position is passed as both position and id, together with a freshly bound row view
		// for that position.
		items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
		Ui.waitUntil(() -> true);
	}

	/** The first view under root showing exactly this text. */
	private static View withText(View root, String text) {
		// Depth-first, with children in order, so the first match in layout order wins. The text
		// must be equal, not just contained, and null means no view matched.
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

	/**
	 * Fails with ClassCastException if the id is not a TextView, and with NullPointerException if
	 * the root has no such view.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * The poster's current server row, used to read counters such as like, pv and comment after
	 * the app acts.
	 */
	private JsonObject poster(String id) {
		return server.store.find("posters", "id", id);
	}

	/**
	 * A like is a poster_likes row that pairs posterId and mid. Both are compared as strings, and
	 * the whole table is scanned.
	 */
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

	/** The items a staggered grid shows (the adapter it lays out in columns). */
	private static List<String> gridIds(View root) {
		// The grid's data sits two private fields deep, mRowAdapter and then its mItems, and is
		// read by reflection.
		com.coder.kzxt.pullrefresh.stag.StaggeredGridView g = Ui.find(root, com.coder.kzxt.pullrefresh.stag.StaggeredGridView.class);
		Object rows = ReflectionHelpers.getField(g, "mRowAdapter");
		// Before the grid has a row adapter this gives an empty list instead of failing, so
		// callers can keep checking its size.
		return rows == null ? new ArrayList<String>() : ids((Adapter) ReflectionHelpers.getField(rows, "mItems"));
	}

	/** From the wall: tap a poster and open its detail page (for a result, as the wall asks). */
	private static Activity openDetail(PostersMainAct wall, int position, ShadowActivity.IntentForResult[] started) throws Exception {
		ListView list = ((PullToRefreshBase<ListView>) wall.findViewById(R.id.pullList)).getRefreshableView();
		// The tap goes to the row's content area, the part that opens the detail page.
		row(list, position).findViewById(R.id.allContentLy).performClick();
		Activity detail = nextForResult(wall, started);
		// The detail page's comment list must have rows before callers use it.
		waitRows(detail, R.id.mpull_listview);
		return detail;
	}

	private static List<String> userNames(Activity a) throws Exception {
		ListView l = waitRows(a, R.id.mpullListView);
		List<String> names = new ArrayList<String>();
		// Reads each data row between the headers and the footers and binds it afresh, so rows off
		// screen are included.
		for (int i = l.getHeaderViewsCount(); i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++) {
			names.add(text(l.getAdapter().getView(i, null, l), R.id.member_tx));
		}
		return names;
	}

	/**
	 * Arguments alternate column and value; for example, "type", "comment", "targetId", "1"
	 * matches rows with both values. An odd count reads past the end of the array. The first
	 * matching row in table order is returned, or null.
	 */
	private JsonObject find(String table, String... keyValues) {
		for (JsonObject row : server.store.table(table)) {
			boolean all = true;
			for (int i = 0; i < keyValues.length; i += 2) {
				// A row without the column fails that pair. Every pair is still evaluated, and
				// values are compared as strings.
				all &= row.has(keyValues[i]) && row.get(keyValues[i]).getAsString().equals(keyValues[i + 1]);
			}
			if (all) {
				return row;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- posters

	@Test
	public void wallShowsTheServersPostersByCategoryAndKeepsItsMode() throws Exception {
		server = StubServer.start();
		// No account, so the wall is read while logged out.
		PostersMainAct wall = openWall(null, null);
		ListView list = ((PullToRefreshBase<ListView>) wall.findViewById(R.id.pullList)).getRefreshableView();
		// all posters, newest first; a text poster shows its text, a picture poster its description
		assertEquals(List.of("3", "2", "1"), ids(list.getAdapter()));
		// Poster 3 is a text poster whose text sits in content2, and poster 1 in row 2 is a
		// picture poster whose description sits in content1.
		assertEquals("在教学楼三楼捡到一张校园卡", text(row(list, 0), R.id.content2));
		assertEquals("本周六图书馆读书分享会，欢迎参加", text(row(list, 2), R.id.content1));

		// the title opens the categories from the server; picking one lists only its posters
		wall.findViewById(R.id.title).performClick();
		assertEquals(View.VISIBLE, wall.findViewById(R.id.typeLy).getVisibility());
		AdapterView<?> types = (AdapterView<?>) wall.findViewById(R.id.typeGridView);
		// The server's four categories. Index 1, 学习交流, holds only poster 2.
		assertEquals(4, types.getAdapter().getCount());
		types.getAdapter().getView(1, null, types).performClick();
		// The condition passes only once the reloaded list holds poster 2 alone.
		Ui.waitUntil(() -> ids(list.getAdapter()).equals(List.of("2")));
		assertEquals("学习交流", text(wall.getWindow().getDecorView(), R.id.title));

		// waterfall mode is kept for the next visit
		wall.findViewById(R.id.typeImage).performClick();
		// typeImage switches the wall from the list to the staggered grid.
		assertEquals(View.VISIBLE, wall.findViewById(R.id.pullStaggeredGridView).getVisibility());
		// A second wall, opened from a new main screen, still starts in grid mode, and the stored
		// poster type reads 1.
		PostersMainAct again = openWall(null, null);
		assertEquals(View.VISIBLE, again.findViewById(R.id.pullStaggeredGridView).getVisibility());
		assertEquals(1, new PublicUtils(again).getPostersType());
		Ui.assertOverHttps(server, "getPosterListAction");
	}

	@Test
	public void wallPagesAppendUntilTheLastPage() throws Exception {
		server = StubServer.start();
		// 22 copies of poster 2 join the three seeded posters, 25 in all. Their ctm grows with i,
		// so copy 0 is the oldest and comes last when the newest come first.
		for (int i = 0; i < 22; i++) {
			JsonObject p = poster("2").deepCopy();
			p.addProperty("desc", "旧海报" + i);
			p.addProperty("ctm", String.valueOf(1600000000 + i));
			server.store.insert("posters", p);
		}
		PostersMainAct wall = openWall(null, null);
		final ListView list = ((PullToRefreshBase<ListView>) wall.findViewById(R.id.pullList)).getRefreshableView();
		// The first page shows 20 of the 25.
		assertEquals(20, shown(list.getAdapter()).size());
		pull(wall.findViewById(R.id.pullList), false);
		// Pulling up fetches page 2 and appends the remaining 5, so 20 + 5 = 25 with copy 0 at
		// index 24.
		Ui.waitUntil(() -> shown(list.getAdapter()).size() == 25);
		assertEquals("旧海报0", shown(list.getAdapter()).get(24).getDesc());
		pull(wall.findViewById(R.id.pullList), false); // no page 3
		Ui.waitUntil(() -> true);
		// A pull past the last page must leave the 25 rows as they were, neither cleared nor
		// doubled.
		assertEquals(25, shown(list.getAdapter()).size());
	}

	@Test
	public void likeAndUnlikeAPosterOnTheWall() throws Exception {
		server = StubServer.start();
		PostersMainAct wall = openWall("student", "student123");
		final ListView list = ((PullToRefreshBase<ListView>) wall.findViewById(R.id.pullList)).getRefreshableView();
		// poster 2 (second row) is not liked yet
		row(list, 1).findViewById(R.id.likeLy).performClick();
		// Member id 2 is the logged-in student in the stub data.
		Ui.waitUntil(() -> liked("2", "2"));
		assertEquals("1", poster("2").get("like").getAsString());
		// Both the server's counter and the row's label now read 1.
		assertEquals("1", text(row(list, 1), R.id.like_count));
		pull(wall.findViewById(R.id.pullList), true);
		// A pull-down refresh reloads all three posters, and the reloaded bean's likePoster of 1
		// shows the server now reports this user's like.
		Ui.waitUntil(() -> shown(list.getAdapter()).size() == 3);
		assertEquals("1", shown(list.getAdapter()).get(1).getLikePoster());
		// unlike
		row(list, 1).findViewById(R.id.likeLy).performClick();
		Ui.waitUntil(() -> !liked("2", "2"));
		// Unliking removes the poster_likes row and brings the counter back to 0.
		assertEquals("0", poster("2").get("like").getAsString());
	}

	@Test
	public void likeWithoutLoginOpensLogin() throws Exception {
		server = StubServer.start();
		PostersMainAct wall = openWall(null, null);
		ListView list = ((PullToRefreshBase<ListView>) wall.findViewById(R.id.pullList)).getRefreshableView();
		row(list, 0).findViewById(R.id.likeLy).performClick();
		// The tap only starts LoginActivity, and poster 3's like count on the server stays at 1.
		assertEquals("com.coder.kzxt.activity.LoginActivity", shadowOf(wall).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", poster("3").get("like").getAsString());
	}

	@Test
	public void posterDetailShowsThePosterTakesACommentAndHandsItBack() throws Exception {
		server = StubServer.start();
		PostersMainAct wall = openWall("student", "student123");
		final ListView list = ((PullToRefreshBase<ListView>) wall.findViewById(R.id.pullList)).getRefreshableView();
		// Row 2 is poster 1.
		row(list, 2).findViewById(R.id.allContentLy).performClick();
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		Activity detail = nextForResult(wall, started);
		final ListView comments = waitRows(detail, R.id.mpull_listview);
		View page = detail.getWindow().getDecorView();
		assertEquals("本周六图书馆读书分享会，欢迎参加", text(page, R.id.posters_content_text));
		// The page shows the same view count the server holds, 13.
		assertEquals("13", text(page, R.id.look_count));
		assertEquals("13", poster("1").get("pv").getAsString());
		// Two comments, counted as the data rows between the header and the footer.
		assertEquals(2, comments.getAdapter().getCount() - comments.getHeaderViewsCount() - comments.getFooterViewsCount());

		((EditText) detail.findViewById(R.id.comment_ed)).setText("我也想参加");
		detail.findViewById(R.id.post_button).performClick();
		// Posting raises the server's comment count to 3, and the page's counter then follows it.
		Ui.waitUntil(() -> "3".equals(poster("1").get("comment").getAsString()));
		Ui.waitUntil(() -> text(page, R.id.comment_count).equals("3"));
		assertNotNull(server.store.find("poster_comments", "content", "我也想参加"));

		detail.findViewById(R.id.leftImage).performClick();
		// Leaving by the back arrow sets result code 5, which the wall receives only through
		// giveBack.
		assertEquals(5, shadowOf(detail).getResultCode());
		giveBack(wall, started[0], detail);
		// The wall's row 2 now shows the counts handed back: 3 comments and 13 views.
		assertEquals("3", text(row(list, 2), R.id.comment_count));
		assertEquals("13", text(row(list, 2), R.id.look_count));
	}

	@Test
	public void likersOfAPosterAndPraisersOfAComment() throws Exception {
		server = StubServer.start();
		PostersMainAct wall = openWall("student", "student123");
		// Poster 1 in wall row 2. The one-slot array is not used afterwards.
		Activity detail = openDetail(wall, 2, new ShadowActivity.IntentForResult[1]);
		detail.findViewById(R.id.like_users_ly).performClick();
		Activity likers = Ui.next(detail);
		// Poster 1 has a single liker.
		assertEquals(List.of("李同学"), userNames(likers));

		// the comment thread's praisers (comment 1 was praised by the teacher)
		ListView comments = ((PullToRefreshBase<ListView>) detail.findViewById(R.id.mpull_listview)).getRefreshableView();
		// The click position counts the headers, so plus 1 selects the second comment, and a null
		// view is passed.
		comments.performItemClick(null, comments.getHeaderViewsCount() + 1, 0);
		Activity thread = Ui.next(detail);
		waitRows(thread, R.id.mpull_listview);
		thread.findViewById(R.id.like_pe_num_ly).performClick();
		Activity praisers = Ui.next(thread);
		assertEquals(List.of("王老师"), userNames(praisers));
		Ui.assertOverHttps(server, "getUsersOfLikePosterAction", "getAppraiseInfoAction");
	}

	@Test
	public void commentThreadShowsRepliesTakesPraiseAndReplies() throws Exception {
		server = StubServer.start();
		PostersMainAct wall = openWall("student", "student123");
		Activity detail = openDetail(wall, 2, new ShadowActivity.IntentForResult[1]);
		ListView comments = ((PullToRefreshBase<ListView>) detail.findViewById(R.id.mpull_listview)).getRefreshableView();
		// comments newest first: the student's own "几点开始？" is the second
		comments.performItemClick(null, comments.getHeaderViewsCount() + 1, 0);
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		final Activity thread = nextForResult(detail, started);
		final ListView replies = waitRows(thread, R.id.mpull_listview);
		View page = thread.getWindow().getDecorView();
		assertEquals("几点开始？", text(page, R.id.posters_content_text));
		// The first reply's text holds both the reply and its author's name.
		View first = row(replies, 0);
		assertTrue(text(first, R.id.posters_content_text).contains("好的，谢谢老师"));
		assertTrue(text(first, R.id.posters_content_text).contains("王老师"));
		Ui.assertOverHttps(server, "getReplyByCmtIdAction");

		// praise the comment: after the animation the count is 2, and the server has it
		page.findViewById(R.id.praise_num_tx).performClick();
		// A poster_goods row of type comment, with target 1 and member 2, records the student's
		// praise on the server.
		Ui.waitUntil(() -> find("poster_goods", "type", "comment", "targetId", "1", "mid", "2") != null);
		// Moves the main looper's clock 900 ms ahead so that the praise animation has ended before
		// the count is read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(900));
		assertEquals("2", text(page, R.id.praise_num_tx));
		// Comment 1's good count on the server is now 2, matching the label.
		assertEquals("2", server.store.find("poster_comments", "id", "1").get("good").getAsString());

		// reply to the teacher's reply (second row): it goes to the teacher, and tops the list
		row(replies, 1).findViewById(R.id.posters_zong_layout).performClick();
		((EditText) thread.findViewById(R.id.comment_ed)).setText("好的，两点见");
		thread.findViewById(R.id.post_button).performClick();
		Ui.waitUntil(() -> find("poster_replies", "content", "好的，两点见") != null);
		// beReplyMid 1 means the reply is addressed to the teacher, not to the student who wrote
		// the comment.
		assertEquals("1", find("poster_replies", "content", "好的，两点见").get("beReplyMid").getAsString());
		// Comment 1's reply count on the server is now 3.
		assertEquals("3", server.store.find("poster_comments", "id", "1").get("replyCnt").getAsString());
		Ui.waitUntil(() -> text(row(replies, 0), R.id.posters_content_text).contains("好的，两点见"));

		// back: the poster page shows the new counts
		thread.findViewById(R.id.leftImage).performClick();
		// Hands the thread's result back so the detail page can update comment row 1.
		giveBack(detail, started[0], thread);
		View commentRow = row(comments, 1);
		assertEquals("3", text(commentRow, R.id.replay_num_tx));
		assertEquals("2", text(commentRow, R.id.praise_num_tx));
	}

	@Test
	public void searchListsOnlyMatchingPosters() throws Exception {
		server = StubServer.start();
		PostersMainAct wall = openWall(null, null);
		wall.findViewById(R.id.searchLy).performClick();
		Activity search = Ui.next(wall);
		((EditText) search.findViewById(R.id.search_et)).setText("校园卡");
		search.findViewById(R.id.search_tx).performClick();
		Activity result = Ui.next(search);
		ListView list = waitRows(result, R.id.pullList);
		// Only poster 3 matches 校园卡, and the result screen uses the keyword as its title.
		assertEquals(List.of("3"), ids(list.getAdapter()));
		assertEquals("校园卡", text(result.getWindow().getDecorView(), R.id.title));
		Ui.assertOverHttps(server, "getPosterListAction");

		((EditText) search.findViewById(R.id.search_et)).setText("没有这样的海报");
		search.findViewById(R.id.search_tx).performClick();
		// Each press on search starts a new result screen.
		final Activity none = Ui.next(search);
		final ListView empty = ((PullToRefreshBase<ListView>) none.findViewById(R.id.pullList)).getRefreshableView();
		// Nothing here has rows to wait for, so the condition is that the loading layout is hidden
		// and an adapter is set. The list must then hold no posters.
		Ui.waitUntil(() -> none.findViewById(R.id.jiazai_layout).getVisibility() != View.VISIBLE && empty.getAdapter() != null);
		assertEquals(0, shown(empty.getAdapter()).size());
	}

	@Test
	public void myPostersListsPublishedAndLiked() throws Exception {
		server = StubServer.start();
		final Activity main = openMain("student", "student123");
		main.findViewById(R.id.tab_rb_4).performClick();
		// The my-posters entry on the me tab opens a two-page screen for a result.
		tab(main, 3).findViewById(R.id.sliding_my_posters_layout).performClick();
		final FragmentActivity mine = (FragmentActivity) nextForResult(main, new ShadowActivity.IntentForResult[1]);
		final View published = mine.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
		// Page 0 lists what the student published: posters 3 and 2, newest first.
		Ui.waitUntil(() -> gridIds(published).size() == 2);
		assertEquals(List.of("3", "2"), gridIds(published));

		((android.support.v4.view.ViewPager) mine.findViewById(R.id.pager)).setCurrentItem(1);
		// Page 1's fragment must exist before its view is read.
		Ui.waitUntil(() -> mine.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1") != null);
		final View likedTab = mine.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
		Ui.waitUntil(() -> gridIds(likedTab).size() == 1);
		// The student has liked only poster 1.
		assertEquals(List.of("1"), gridIds(likedTab));

		// unlike it there and pull to refresh: the grid's rows stay drawable until the answer is shown, then none is left
		com.coder.kzxt.pullrefresh.stag.StaggeredGridView grid = Ui.find(likedTab, com.coder.kzxt.pullrefresh.stag.StaggeredGridView.class);
		// Held across the refresh, so the same adapter object, still holding its old item, is
		// drawn from below.
		final Adapter rows = (Adapter) ReflectionHelpers.getField(ReflectionHelpers.getField(grid, "mRowAdapter"), "mItems");
		// Clicking the like toggle on the drawn row unlikes poster 1.
		rows.getView(0, null, grid).findViewById(R.id.likeLy).performClick();
		Ui.waitUntil(() -> !liked("1", "2"));
		com.coder.kzxt.pullrefresh.stag.PullToRefreshStaggeredBase<?> pullGrid = Ui.find(likedTab, com.coder.kzxt.pullrefresh.stag.PullToRefreshStaggeredBase.class);
		((com.coder.kzxt.pullrefresh.stag.PullToRefreshStaggeredBase.OnRefreshListener) ReflectionHelpers.getField(pullGrid, "mOnRefreshListener")).onRefresh(pullGrid);
		// Constants.exec is cast to ThreadPoolExecutor so that its running and queued tasks can be
		// checked.
		final java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) com.coder.kzxt.utils.Constants.exec;
		// Sleeps 20 ms at a time until no task is running or queued, and fails after 30 s.
		for (long end = System.currentTimeMillis() + 30000; tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty(); Thread.sleep(20)) {
			assertTrue("background work timed out", System.currentTimeMillis() < end);
		}
		rows.getView(0, null, grid); // the grid draws before the answer reaches the screen
		// Once the answer is shown, the liked grid has no items left.
		Ui.waitUntil(() -> gridIds(likedTab).isEmpty());
	}

	/** A camera app on the device (Robolectric has none): the camera intent resolves. */
	private static void installCamera() {
		// A ResolveInfo registered for ACTION_IMAGE_CAPTURE makes the capture intent resolve to an
		// activity.
		android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
		camera.activityInfo = new android.content.pm.ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "Camera";
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
		// External storage is reported as mounted.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
	}

	/** The camera takes a picture: a real JPEG of this size at the place the app asked for. */
	private static void takePicture(Activity from, ShadowActivity.IntentForResult camera, int w, int h) throws Exception {
		// The app names the target file through EXTRA_OUTPUT, and the picture is written to that
		// Uri's path with its parent folders created first.
		android.net.Uri out = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		java.io.File file = new java.io.File(out.getPath());
		file.getParentFile().mkdirs();
		// A black RGB image of w by h, written as a real JPEG so that decoding it yields those
		// dimensions.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file);
		// RESULT_OK with null data, so the picture is only in the file.
		shadowOf(from).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	@Test
	public void publishAPicturePosterFromTheCamera() throws Exception {
		server = StubServer.start();
		installCamera();
		PostersMainAct wall = openWall("student", "student123");
		// rightImage opens a list dialog of ways to publish, and item 0 starts the camera.
		wall.findViewById(R.id.rightImage).performClick();
		pickInDialog(0);
		takePicture(wall, shadowOf(wall).getNextStartedActivityForResult(), 300, 200);
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		final Activity publish = nextForResult(wall, started);
		final View pager = publish.findViewById(R.id.viewpager);
		// The category chips are a GridView inside the publish screen's pager.
		Ui.waitUntil(() -> Ui.find(pager, android.widget.GridView.class) != null);
		Ui.assertOverHttps(server, "createPosterAction");

		// no category chosen yet
		((EditText) publish.findViewById(R.id.posters_text)).setText("运动会海报");
		publish.findViewById(R.id.rightText).performClick();
		// Without a category, publishing only shows the choice_poster_type toast and the screen
		// stays open.
		assertEquals(publish.getString(R.string.choice_poster_type), latestToast());

		android.widget.GridView chips = Ui.find(pager, android.widget.GridView.class);
		// Chip 0 is category 1.
		chips.performItemClick(chips.getAdapter().getView(0, null, chips), 0, 0);
		publish.findViewById(R.id.rightText).performClick();
		Ui.waitUntil(() -> publish.isFinishing());
		// A successful publish finishes the screen with result code 4.
		assertEquals(4, shadowOf(publish).getResultCode());
		JsonObject p = find("posters", "desc", "运动会海报");
		assertEquals("1", p.get("cid").getAsString());
		assertEquals("image", p.get("type").getAsString());
		assertEquals("2", p.get("mid").getAsString());
		assertFalse(p.get("picture").getAsString().isEmpty());
		// The stored size is half of the 300 by 200 picture: 150x100.
		assertEquals("150x100", p.get("picWidth").getAsString() + "x" + p.get("picHeight").getAsString());

		giveBack(wall, started[0], publish);
		final ListView list = ((PullToRefreshBase<ListView>) wall.findViewById(R.id.pullList)).getRefreshableView();
		// After the result is handed back, the wall reloads: 3 seeded posters plus the new one
		// make 4, with the new one first.
		Ui.waitUntil(() -> ids(list.getAdapter()).size() == 4);
		assertEquals(p.get("id").getAsString(), ids(list.getAdapter()).get(0));
		assertEquals("运动会海报", text(row(list, 0), R.id.content1));
	}

	@Test
	public void publishATextPoster() throws Exception {
		server = StubServer.start();
		PostersMainAct wall = openWall("student", "student123");
		wall.findViewById(R.id.rightImage).performClick();
		// Item 2 of the same dialog opens the text poster form without using the camera.
		pickInDialog(2);
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		final Activity publish = nextForResult(wall, started);
		final ViewGroup types = (ViewGroup) publish.findViewById(R.id.type_ly);
		// Four category buttons, and child 1 is category 2.
		Ui.waitUntil(() -> types.getChildCount() == 4);
		types.getChildAt(1).performClick();
		((ViewGroup) publish.findViewById(R.id.color_ly)).getChildAt(2).performClick();
		((EditText) publish.findViewById(R.id.posters_text)).setText("周末一起去爬山吗");
		publish.findViewById(R.id.rightText).performClick();
		Ui.waitUntil(() -> publish.isFinishing());
		JsonObject p = find("posters", "desc", "周末一起去爬山吗");
		assertEquals("text", p.get("type").getAsString());
		assertEquals("2", p.get("cid").getAsString());
		// Color child at index 2 is stored as bgColorId 3, together with its hex value.
		assertEquals("3", p.get("bgColorId").getAsString());
		assertEquals("#E94B3C", p.get("bgColor").getAsString());

		giveBack(wall, started[0], publish);
		final ListView list = ((PullToRefreshBase<ListView>) wall.findViewById(R.id.pullList)).getRefreshableView();
		Ui.waitUntil(() -> ids(list.getAdapter()).size() == 4);
		assertEquals("周末一起去爬山吗", text(row(list, 0), R.id.content2));
		// it shows under its category
		AdapterView<?> cats = (AdapterView<?>) wall.findViewById(R.id.typeGridView);
		cats.getAdapter().getView(1, null, cats).performClick();
		// Under category 2, the new poster sits above the seeded poster 2.
		Ui.waitUntil(() -> ids(list.getAdapter()).equals(List.of(p.get("id").getAsString(), "2")));
	}

	// ---------------------------------------------------------------- notifications

	/** Home tab, the notification entry: the inbox (once its list has come). */
	private static Activity openInbox(Activity main) throws Exception {
		final View home = tab(main, 0);
		// The home tab needs its notification entry before the click below can find it.
		Ui.waitUntil(() -> home.findViewById(R.id.notification_ly) != null);
		home.findViewById(R.id.notification_ly).performClick();
		Activity inbox = Ui.next(main);
		// The inbox is returned only once its list has rows.
		waitRows(inbox, R.id.notifi_pulltoRefreshView);
		return inbox;
	}

	private static List<String> noticeIds(Activity inbox) {
		ListView l = ((PullToRefreshBase<ListView>) inbox.findViewById(R.id.notifi_pulltoRefreshView)).getRefreshableView();
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// Items that are not NoticeBean, such as header entries, are skipped, so the ids
			// follow data order.
			if (l.getAdapter().getItem(i) instanceof com.coder.kzxt.entity.NoticeBean) {
				ids.add(((com.coder.kzxt.entity.NoticeBean) l.getAdapter().getItem(i)).getNoticeId());
			}
		}
		return ids;
	}

	/**
	 * The content area of a notice row, which takes both clicks and long presses.
	 */
	private static View noticeRow(Activity inbox, int position) {
		return row(((PullToRefreshBase<ListView>) inbox.findViewById(R.id.notifi_pulltoRefreshView)).getRefreshableView(), position)
				.findViewById(R.id.notifi_content_ry);
	}

	private String readFlag(String noticeId) {
		// The isReaded column as a string; it reads 0 or 1 in these tests.
		return server.store.find("notifications", "id", noticeId).get("isReaded").getAsString();
	}

	@Test
	public void inboxListsTheUsersNoticesAndOpensWhatEachIsAbout() throws Exception {
		server = StubServer.start();
		Activity main = openMain("student", "student123");
		Activity inbox = openInbox(main);
		// The student's notices, in the order 1, 6, 2.
		assertEquals(List.of("1", "6", "2"), noticeIds(inbox));
		assertEquals("王老师回复了你的评论", text(noticeRow(inbox, 1), R.id.notifi_action));
		assertEquals("本周六图书馆读书分享会，欢迎参加", text(noticeRow(inbox, 1), R.id.notifi_title));

		// a reply to my comment: marked read on the server, and the comment thread opens
		noticeRow(inbox, 1).performClick();
		Activity thread = Ui.next(inbox);
		// Opening notice 6 sets its isReaded to 1 on the server.
		Ui.waitUntil(() -> "1".equals(readFlag("6")));
		Ui.assertOverHttps(server, "getNotificationListAction", "reportNoticeficationStatusAction");
		waitRows(thread, R.id.mpull_listview);
		assertEquals("几点开始？", text(thread.getWindow().getDecorView(), R.id.posters_content_text));

		// joined a class: the class page with its id
		noticeRow(inbox, 2).performClick();
		// Notice 2 is about joining a class, and its page is started with classId 1.
		Intent classPage = shadowOf(inbox).getNextStartedActivity();
		assertEquals("com.coder.kzxt.activity.Class_Particulars_Activity", classPage.getComponent().getClassName());
		assertEquals("1", classPage.getStringExtra("classId"));

		// the teacher: a like on the poster opens the poster page from its id only
		Activity teacherMain = openMain("teacher", "teacher123");
		Activity teacherInbox = openInbox(teacherMain);
		assertEquals(List.of("3", "5", "4"), noticeIds(teacherInbox));
		// Row 2 is notice 4, a like on poster 1.
		noticeRow(teacherInbox, 2).performClick();
		Activity poster = Ui.next(teacherInbox);
		waitRows(poster, R.id.mpull_listview);
		assertEquals("本周六图书馆读书分享会，欢迎参加", text(poster.getWindow().getDecorView(), R.id.posters_content_text));
	}

	@Test
	public void markingAllReadClearsTheHomeBadge() throws Exception {
		server = StubServer.start();
		// The controller is kept so the main screen can be cycled after the login.
		ActivityController<MainBottomTabPagerActivity> controller = Robolectric.buildActivity(MainBottomTabPagerActivity.class,
				new Intent().putExtra("from", "main")).setup();
		Ui.logIn("student", "student123");
		// Runs the screen through pause, stop, restart, start and resume, back to resumed with the
		// session in place, before the badge is read.
		controller.pause().stop().restart().start().resume();
		// badgeView is a static field of RoleFragment, read by reflection once and checked again
		// after the second cycle.
		final TextView badge = ReflectionHelpers.getStaticField(com.coder.kzxt.activity.RoleFragment.class, "badgeView");
		// 3 unread notices: the student's 1, 2 and 6.
		Ui.waitUntil(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("3"));
		Ui.assertOverHttps(server, "getHomeAction", "getUnreadedPushNumAction");

		Activity inbox = openInbox(controller.get());
		inbox.findViewById(R.id.rightText).performClick();
		// Item 0 of the inbox menu marks all notices read.
		pickInDialog(0);
		Ui.waitUntil(() -> readFlag("1").equals("1") && readFlag("2").equals("1") && readFlag("6").equals("1"));
		// Marking all read affects only the student's own notices.
		assertEquals("0", readFlag("4")); // the teacher's stay unread
		// The first row's bean now also reads 1 in the list itself.
		assertEquals(1, ((com.coder.kzxt.entity.NoticeBean) ((PullToRefreshBase<ListView>) inbox.findViewById(R.id.notifi_pulltoRefreshView))
				.getRefreshableView().getAdapter().getItem(0)).getIsReaded());

		controller.pause().stop().restart().start().resume();
		// After another cycle, with no unread notices left, the badge is hidden.
		Ui.waitUntil(() -> badge.getVisibility() == View.GONE);
	}

	@Test
	public void deleteANoticeByLongPress() throws Exception {
		server = StubServer.start();
		Activity main = openMain("teacher", "teacher123");
		final Activity inbox = openInbox(main);
		// A long press on the teacher's first notice, 3, opens a confirm dialog whose 确定 button is
		// found by its text.
		noticeRow(inbox, 0).performLongClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		withText(confirm.getWindow().getDecorView(), "确定").performClick();
		// Notice 3 leaves both the list and the server's table.
		Ui.waitUntil(() -> noticeIds(inbox).equals(List.of("5", "4")));
		assertNull(server.store.find("notifications", "id", "3"));
		Ui.assertOverHttps(server, "deleteNotificationAction");
	}

	@Test
	public void settingsAreKeptOnTheServerAndFilterTheInbox() throws Exception {
		server = StubServer.start();
		Activity main = openMain("student", "student123");
		final Activity inbox = openInbox(main);
		inbox.findViewById(R.id.rightText).performClick();
		// Item 1 of the same menu opens the notification settings.
		pickInDialog(1);
		Activity settings = Ui.next(inbox);
		final android.widget.CheckBox poster = (android.widget.CheckBox) settings.findViewById(R.id.post_notifi_check);
		final android.widget.CheckBox night = (android.widget.CheckBox) settings.findViewById(R.id.night_notifi_check);
		// The student's server settings start with poster notices on and night notices off.
		Ui.waitUntil(() -> poster.isChecked() && !night.isChecked());
		poster.performClick();
		settings.findViewById(R.id.leftImage).performClick();
		// Unchecking poster and leaving by back saves to the server: poster becomes 0 while course
		// stays 1.
		Ui.waitUntil(() -> "0".equals(server.store.find("notification_settings", "mid", "2").get("poster").getAsString()));
		assertEquals("1", server.store.find("notification_settings", "mid", "2").get("course").getAsString());

		// the inbox no longer lists poster notices
		pull(inbox.findViewById(R.id.notifi_pulltoRefreshView), true);
		// Notice 6, a poster reply, drops out, and 1 and 2 remain.
		Ui.waitUntil(() -> noticeIds(inbox).equals(List.of("1", "2")));

		// with the app's own copy cleared, the screen shows what the server keeps
		new PublicUtils(inbox).setPosterNotifi("1");
		// With the local flag set back to 1, an unchecked box can come only from the server's 0.
		Activity again = Robolectric.buildActivity(com.coder.kzxt.activity.NotificatSettingActivity.class).setup().get();
		final android.widget.CheckBox posterAgain = (android.widget.CheckBox) again.findViewById(R.id.post_notifi_check);
		Ui.waitUntil(() -> !posterAgain.isChecked());
	}

	/**
	 * Titles of MyNotification items in list order, skipping any other items.
	 */
	private static List<String> sentTitles(ListView l) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			if (l.getAdapter().getItem(i) instanceof com.coder.kzxt.entity.MyNotification) {
				titles.add(((com.coder.kzxt.entity.MyNotification) l.getAdapter().getItem(i)).getTitle());
			}
		}
		return titles;
	}

	@Test
	public void teacherPublishesANoticeToAClassAndSeesItSent() throws Exception {
		server = StubServer.start();
		// Only the teacher's login matters here, and the main screen is not used.
		openMain("teacher", "teacher123");
		// the sent list (no first-commit screen opens it: started as Android starts a declared activity)
		final Activity sent = Robolectric.buildActivity(com.coder.kzxt.activity.AlreadySendNotificationActivity.class).setup().get();
		final ListView sentList = (ListView) sent.findViewById(R.id.noti_listview);
		Ui.waitUntil(() -> sentList.getAdapter() != null && sentTitles(sentList).size() == 2);
		// Two notices have been sent at the start.
		assertEquals(List.of("期中考试安排", "实验二报告提交提醒"), sentTitles(sentList));
		Ui.assertOverHttps(server, "getPushMsgListAction");
		// The add button is shown to a teacher.
		assertEquals(View.VISIBLE, sent.findViewById(R.id.rightImage).getVisibility());

		sent.findViewById(R.id.rightImage).performClick();
		ShadowActivity.IntentForResult[] toPublish = new ShadowActivity.IntentForResult[1];
		Activity publish = nextForResult(sent, toPublish);
		((EditText) publish.findViewById(R.id.title_et)).setText("停课通知");
		((EditText) publish.findViewById(R.id.content_et)).setText("明天上午的课改到周五");
		publish.findViewById(R.id.rightText).performClick();
		// With no receivers chosen, publishing only shows the choose_receive_people toast.
		assertEquals(publish.getString(R.string.choose_receive_people), latestToast());

		// choose the class 软件工程1班
		publish.findViewById(R.id.receive_ly).performClick();
		ShadowActivity.IntentForResult[] toSelect = new ShadowActivity.IntentForResult[1];
		final Activity select = nextForResult(publish, toSelect);
		final android.widget.ExpandableListView tree = (android.widget.ExpandableListView) select.findViewById(R.id.re_list);
		// Two groups of classes. Group 0 is 软件工程, and its child 0 is the class chosen.
		Ui.waitUntil(() -> tree.getExpandableListAdapter().getGroupCount() == 2);
		android.widget.ExpandableListAdapter a = tree.getExpandableListAdapter();
		assertEquals("软件工程", text(a.getGroupView(0, true, null, tree), R.id.group_tx));
		a.getChildView(0, 0, true, null, tree).findViewById(R.id.child_ly).performClick();
		// selection_download confirms the choice, and the screen finishes with the selection as
		// its result.
		select.findViewById(R.id.selection_download).performClick();
		Ui.waitUntil(() -> select.isFinishing());
		giveBack(publish, toSelect[0], select);
		// One class is chosen.
		assertEquals("1", text(publish.getWindow().getDecorView(), R.id.class_number));

		publish.findViewById(R.id.rightText).performClick();
		// Sending goes through a confirm dialog and its verify button.
		Dialog verify = ShadowDialog.getLatestDialog();
		verify.findViewById(R.id.verify_bt_ly).performClick();
		Ui.waitUntil(() -> find("push_msgs", "title", "停课通知") != null);
		// classIds is stored as a JSON array of class id strings.
		assertEquals("[\"1\"]", find("push_msgs", "title", "停课通知").get("classIds").toString());
		// the class's student gets it in the inbox
		assertNotNull(find("notifications", "mid", "2", "method", "pushMsg"));
		Ui.waitUntil(() -> publish.getString(R.string.send_success).equals(latestToast()));

		publish.findViewById(R.id.leftImage).performClick();
		giveBack(sent, toPublish[0], publish);
		// The sent list grows from 2 to 3, with the new notice first.
		Ui.waitUntil(() -> sentTitles(sentList).size() == 3 && "停课通知".equals(text(row(sentList, 0), R.id.already_ti_tx)));
		View first = row(sentList, 0);
		assertTrue(text(first, R.id.all_class_tx).startsWith("已选择1个班级"));
		first.findViewById(R.id.send_obj_ly).performClick();
		Activity info = Ui.next(sent);
		ListView range = (ListView) info.findViewById(R.id.already_send_notifi_info_listview);
		// Receivers are listed as the group name and the class name joined by a hyphen.
		assertEquals("软件工程-软件工程1班", text(range.getAdapter().getView(0, null, range), R.id.already_co_info_tx));
	}

	@Test
	public void inboxNeedsLoginAndSendsBackToLoginWhenTheServerSays2001() throws Exception {
		server = StubServer.start();
		Activity main = openMain(null, null);
		final View home = tab(main, 0);
		Ui.waitUntil(() -> home.findViewById(R.id.notification_ly) != null);
		home.findViewById(R.id.notification_ly).performClick();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals("com.coder.kzxt.activity.LoginActivity", login.getComponent().getClassName());
		assertEquals("mainfragment_noti", login.getStringExtra("from"));

		// logged in elsewhere: the server no longer knows this token
		Ui.logIn("student", "student123");
		// Changing the user's token on the server leaves the token the app holds unknown to the
		// server.
		server.store.find("users", "mid", "2").addProperty("oauth_token", "tok-other-device");
		home.findViewById(R.id.notification_ly).performClick();
		Activity inbox = Ui.next(main);
		Ui.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// The dialog comes with the app's login flag reset to 0.
		assertEquals("0", new PublicUtils(inbox).getIsLogin());
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.waitUntil(() -> true);
		// The dialog's positive button starts LoginActivity.
		assertEquals("com.coder.kzxt.activity.LoginActivity", shadowOf(inbox).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void studentMayNotChooseReceivers() throws Exception {
		server = StubServer.start();
		openMain("student", "student123");
		Activity select = Robolectric.buildActivity(com.coder.kzxt.activity.SelectReceiveActivity.class).setup().get();
		// A student opening receiver selection gets only the no_power toast.
		Ui.waitUntil(() -> select.getString(R.string.no_power).equals(latestToast()));
	}
}
