/*
 * Drives the app's course screens end to end under Robolectric against a StubServer, then checks
 * both what the screens show and what the server's store holds afterwards. Each test starts its
 * own stub and opens screens with the intents the app itself builds. Most taps only queue an
 * intent. The test reads that intent back with nextIntent or getNextStartedActivityForResult and
 * starts the activity itself with start, so the order is always tap, read the intent, then start.
 * Lists are read by building rows through their adapters (row, lesson), and private widgets are
 * reached by reflection through field. Server answers are awaited with Ui.waitUntil and
 * Ui.waitForTasks, and Ui.assertOverHttps names the actions the server must have been asked for.
 */
package com.coder.kzxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.coder.kzxt.activity.MainBottomTabPagerActivity;
import com.coder.kzxt.activity.VideoViewPlayingActivity;
import com.coder.wyzc_formal_c.activity.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** The courses area's jobs, each run as a user runs it against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {

	/**
	 * The stub server of the running test, set at the start of each test (or by conversionForm).
	 * Tests read and seed its store to check what the screens sent.
	 */
	private StubServer server;

	/**
	 * The view of a main-screen tab, found by the "android:switcher:<pager id>:<position>" tag
	 * that FragmentPagerAdapter gives the fragments it creates. Position 0 is the home tab, 1 the
	 * categories and 2 discovery, as the tests use them.
	 */
	private static View tab(Activity main, int position) {
		return ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
	}

	/** The view of a screen's ViewPager page (R.id.pager). */
	private static View page(FragmentActivity a, int position) {
		// Uses the same tag scheme as tab, but for screens whose pager is R.id.pager. If that
		// page's fragment has not been created yet, findFragmentByTag returns null and this throws
		// NullPointerException.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	/** Starts the app's main screen (as the app does) and logs in on the login screen. */
	private static Activity logIn(String account, String password) throws Exception {
		// The main screen is built before Ui.logIn runs, and it is returned so callers can read
		// the intents it queues.
		Activity main = main();
		Ui.logIn(account, password);
		return main;
	}

	private static Activity main() {
		// setup() runs create, start and resume, so the screen is showing when this returns. The
		// "from" extra is "main", the value the app's own launch uses.
		return Robolectric.buildActivity(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main")).setup().get();
	}

	/** Builds the row a list shows at a position (the user scrolls to it), as the list's adapter makes it. */
	private static View row(ListView list, int position) {
		// When a ListView has header or footer views, getAdapter returns the wrapping adapter, so
		// positions here count those headers. That is why callers add getHeaderViewsCount() to the
		// data index. A null convertView makes the adapter build a new row each time, which is not
		// attached to the list.
		ListAdapter a = list.getAdapter();
		return a.getView(position, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Activity start(Class<? extends Activity> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static Intent nextIntent(Activity from) throws Exception {
		// A one-element array lets the lambda store the intent, because a captured local must be
		// effectively final. Each getNextStartedActivity call takes the intent off the shadow's
		// queue, so a later call sees the next start, not this one.
		final Intent[] next = new Intent[1];
		Ui.waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}


	/** A private field of a screen (a view or list the user sees but the code keeps to itself). */
	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		// Starts at the object's runtime class and climbs superclasses, because getDeclaredField
		// only sees fields declared on that exact class. A field kept in a base class is found one
		// or more steps up.
		Class<?> c = o.getClass();
		while (c != null) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				// The cast to T is unchecked. If the caller's variable type does not match the
				// field's value, the ClassCastException appears at the caller's assignment, not
				// here.
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			}
		}
		// Reached only after Object's superclass (null) has been passed, meaning no class in the
		// chain declares the name.
		throw new NoSuchFieldException(name);
	}

	/** The first view under root showing this text, or null. */
	private static TextView withText(View root, String text) {
		// Matches the exact whole text, not a substring. "课程简介" does not match a TextView showing
		// "课程简介 >".
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return (TextView) root;
		}
		if (root instanceof android.view.ViewGroup) {
			// Depth-first, children in their order, so the first match in that walk wins.
			// Duplicate texts further on are never reached.
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				TextView t = withText(((android.view.ViewGroup) root).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Confirms the "no wifi, play anyway?" question when it comes up. */
	private static void confirmIfAsked() {
		// The latest alert dialog can be one from an earlier step that is already closed, so it is
		// clicked only while showing. When no question came up, nothing is clicked.
		android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		if (d != null && d.isShowing()) {
			d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// Runs whatever the click or the screen posted to the main looper, so the playback that
		// follows the answer has started when this returns.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	/** Scrolls a list to its end as a user's fling does: last row shown, then the scroll comes to rest. */
	private static void scrollToEnd(android.widget.AbsListView list) throws Exception {
		// Selecting the last row stands in for the fling. The measure and layout at a fixed 480 by
		// 800 give the list real child positions, so its first and last visible positions reflect
		// the selection.
		list.setSelection(list.getAdapter().getCount() - 1);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// The list's own private scroll listener is called directly with SCROLL_STATE_IDLE, as
		// when a real scroll comes to rest. A load-more listener that checks position on idle then
		// asks for the next page.
		android.widget.AbsListView.OnScrollListener l = field(list, "mOnScrollListener");
		l.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static Activity player(String treeid, String publicCourse) {
		// "online" plays from the server. treeid is the course id in the store, and publicCourse
		// is "0" or "1" as the tests pass it.
		return start(VideoViewPlayingActivity.class, new Intent().putExtra("flag", "online").putExtra("treeid", treeid)
				.putExtra("publicCourse", publicCourse));
	}

	/** The player's catalogue, once the server's chapters are in it. */
	private static ExpandableListView catalogue(Activity player, int chapters) throws Exception {
		// The catalogue is the screen's ScrollHeaderListView; its assignment here shows it is an
		// ExpandableListView. It is awaited until its adapter exists and has exactly the given
		// number of chapters (groups), so a partly loaded catalogue is not read.
		final ExpandableListView list = Ui.find(player.getWindow().getDecorView(), com.coder.kzxt.views.ScrollHeaderListView.class);
		Ui.waitUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == chapters);
		return list;
	}

	private static View lesson(ExpandableListView list, int chapter, int lesson) {
		// Builds the lesson row as the adapter makes it, as a last-child row (false), without
		// touching the list's own child views. Callers click views inside this built row.
		return list.getExpandableListAdapter().getChildView(chapter, lesson, false, null, list);
	}

	// ---- home ----

	@Test
	public void homeListsTheServersSectionsAndACourseTapOpensItsPlayer() throws Exception {
		// Every test begins with a fresh StubServer, and its store is what later assertions read
		// and what seeding loops insert into.
		server = StubServer.start();
		Activity main = main();
		final ListView home = Ui.find(tab(main, 0), ListView.class);
		// At least five rows must be there, because the fourth row after the headers is read next.
		Ui.waitUntil(() -> home.getAdapter() != null && home.getAdapter().getCount() >= 5);
		// the quality section (4th row) is a grid of the server's quality courses
		View quality = row(home, home.getHeaderViewsCount() + 3);
		// The quality row holds a GridView of courses, and its first cell is compared with course
		// id 1 in the store.
		final android.widget.GridView grid = Ui.find(quality, android.widget.GridView.class);
		assertEquals("精品课程", text(quality, R.id.type_text));
		JsonObject first = server.store.find("courses", "id", "1");
		View cell = grid.getAdapter().getView(0, null, grid);
		assertTrue(Ui.describe(cell, "").contains(first.get("title").getAsString()));
		// An item click at position 0 on the grid is what opens the player. The queued intent must
		// name VideoViewPlayingActivity, the course id "1" and the "online" flag.
		grid.performItemClick(cell, 0, 0);
		Intent play = nextIntent(main);
		assertEquals(VideoViewPlayingActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("1", play.getStringExtra("treeid"));
		assertEquals("online", play.getStringExtra("flag"));
		// the chosen section's "more" lists the server's free courses
		row(home, home.getHeaderViewsCount() + 1).findViewById(R.id.more_boutique_ly).performClick();
		// The free-course list sits inside a pull-to-refresh wrapper on the screen that the "more"
		// tap opened. getRefreshableView gives the inner ListView.
		final ListView all = ((com.coder.kzxt.pullrefresh.PullToRefreshListView) Ui.next(main).findViewById(R.id.pullToRefreshView)).getRefreshableView();
		Ui.waitUntil(() -> all.getAdapter() != null && all.getAdapter().getCount() > 0);
		// Passes only if the free courses were fetched with getMyCourseListAction over HTTPS.
		Ui.assertOverHttps(server, "getMyCourseListAction");
	}

	@Test
	public void aCategoryLeafShowsOnlyItsCoursesAndClassesAndAnEmptyOneRecommends() throws Exception {
		server = StubServer.start();
		Activity main = main();
		// The second bottom radio button shows tab position 1, the categories tree.
		main.findViewById(R.id.tab_rb_2).performClick();
		final ExpandableListView directions = Ui.find(tab(main, 1), ExpandableListView.class);
		// Three colleges (groups) come from the stub's categories.
		Ui.waitUntil(() -> directions.getExpandableListAdapter().getGroupCount() == 3);
		// 计算机学院 > 软件工程 > 程序设计
		View major = directions.getExpandableListAdapter().getChildView(0, 0, false, null, directions);
		android.widget.GridView leaves = (android.widget.GridView) major.findViewById(R.id.child_gridview);
		View leaf = leaves.getAdapter().getView(0, null, leaves);
		assertEquals("程序设计", text(leaf, R.id.child_title_tx));
		leaf.findViewById(R.id.child_title_tx).performClick();
		// The leaf opens its list for a result, so the intent is read from the for-result queue.
		// Its major_id "111" is the leaf's category id.
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("111", open.getStringExtra("major_id"));
		FragmentActivity list = (FragmentActivity) start(com.coder.kzxt.activity.Course_List_Activity.class, open);
		final ListView courses = (ListView) page(list, 0).findViewById(R.id.listview);
		// Exactly two courses under category 111, data rows only, with headers subtracted.
		Ui.waitUntil(() -> courses.getAdapter().getCount() - courses.getHeaderViewsCount() == 2);
		assertEquals("Java程序设计", text(row(courses, courses.getHeaderViewsCount()), R.id.course_name_text));
		assertEquals("数据结构", text(row(courses, courses.getHeaderViewsCount() + 1), R.id.course_name_text));
		// Page 1 of the same pager lists classes. This list sits in a pull-to-refresh wrapper,
		// unlike page 0.
		final ListView classes = ((com.coder.kzxt.pullrefresh.PullToRefreshListView) page(list, 1).findViewById(R.id.listview)).getRefreshableView();
		Ui.waitUntil(() -> classes.getAdapter() != null && classes.getAdapter().getCount() - classes.getHeaderViewsCount() == 1);
		assertEquals("软件工程1班", text(row(classes, classes.getHeaderViewsCount()), R.id.class_name));
		Ui.assertOverHttps(server, "getClassListAction");
		// the classes tab's view made anew, its fragment and list kept (as back from the back stack): the classes show once
		android.support.v4.app.Fragment second = list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		// Detach and attach keep the fragment instance but destroy and rebuild its view, as a
		// return from the back stack does. executePendingTransactions after each commit makes the
		// detach really happen before the attach; otherwise both could run together and the view
		// would not be rebuilt.
		list.getSupportFragmentManager().beginTransaction().detach(second).commit();
		list.getSupportFragmentManager().executePendingTransactions();
		list.getSupportFragmentManager().beginTransaction().attach(second).commit();
		list.getSupportFragmentManager().executePendingTransactions();
		// Lets any reload the rebuilt view started finish. Exactly one class must still show: a
		// reload that appends to the kept list would make it two.
		Ui.waitForTasks();
		assertEquals(1, classes.getAdapter().getCount() - classes.getHeaderViewsCount());

		// 软件测试 has no course: "you may like" lists the server's recommendations
		FragmentActivity empty = (FragmentActivity) start(com.coder.kzxt.activity.Course_List_Activity.class,
				new Intent().putExtra("major_id", "112").putExtra("major_name", "软件测试"));
		// Category 112 holds no course, so page 0 is expected to show the "you may like" label
		// (you_like_tx) and fill its list with recommendations instead.
		final View first = page(empty, 0);
		final ListView liked = (ListView) first.findViewById(R.id.listview);
		Ui.waitUntil(() -> liked.getAdapter().getCount() - liked.getHeaderViewsCount() > 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.you_like_tx).getVisibility());
		assertEquals("Java程序设计", text(row(liked, liked.getHeaderViewsCount()), R.id.course_name_text));
	}

	@Test
	public void discoveryOpensTheNewsPageAndTheQualityCourses() throws Exception {
		server = StubServer.start();
		Activity main = main();
		// The third bottom radio button shows tab position 2, discovery.
		main.findViewById(R.id.tab_rb_3).performClick();
		final ListView discovery = Ui.find(tab(main, 2), ListView.class);
		Ui.waitUntil(() -> discovery.getAdapter() != null && discovery.getAdapter().getCount() > discovery.getHeaderViewsCount());
		// The first data row after the headers holds the discovery buttons: news, quality courses
		// and public courses.
		View buttons = row(discovery, discovery.getHeaderViewsCount());
		buttons.findViewById(R.id.news).performClick();
		Intent news = nextIntent(main);
		assertEquals("http://c.school.example/news/index.html", news.getStringExtra("web_url"));
		// The news screen is started with the intent the tap queued. Its WebView must have loaded
		// exactly the web_url the intent carries.
		Activity page = start(com.coder.kzxt.activity.TextView_Link_Activity.class, news);
		android.webkit.WebView web = Ui.find(page.getWindow().getDecorView(), android.webkit.WebView.class);
		assertEquals("http://c.school.example/news/index.html", shadowOf(web).getLastLoadedUrl());

		// The same built row is clicked again. Its click listeners still queue intents on main,
		// which nextIntent reads next.
		buttons.findViewById(R.id.goodCourse).performClick();
		Activity good = start(com.coder.kzxt.activity.GoodCourseAct.class, nextIntent(main));
		final ListView list = (ListView) good.findViewById(R.id.listview);
		// GoodCourseAct's list has no headers here, so its count is compared directly: four
		// quality courses.
		Ui.waitUntil(() -> list.getAdapter().getCount() == 4);
		assertEquals("Java程序设计", text(row(list, 0), R.id.course_name_text));
		Ui.assertOverHttps(server, "getGoodCourseAction");
		list.performItemClick(row(list, 0), 0, 0);
		// Tapping the first row must open the player for course "1", the treeid of Java程序设计.
		assertEquals("1", nextIntent(good).getStringExtra("treeid"));
	}

	@Test
	public void publicCoursesFilterByTheChosenCategory() throws Exception {
		server = StubServer.start();
		Activity main = main();
		main.findViewById(R.id.tab_rb_3).performClick();
		final ListView discovery = Ui.find(tab(main, 2), ListView.class);
		Ui.waitUntil(() -> discovery.getAdapter() != null && discovery.getAdapter().getCount() > discovery.getHeaderViewsCount());
		// The view id is spelled pulicCourse in the layout, and the code uses it as it stands.
		row(discovery, discovery.getHeaderViewsCount()).findViewById(R.id.pulicCourse).performClick();
		Activity lessons = start(com.coder.kzxt.activity.CommonLesson_Activity.class, nextIntent(main));
		final android.widget.GridView grid = ((com.coder.kzxt.pullrefresh.PullToRefreshGridView) lessons.findViewById(R.id.my_gridView)).getRefreshableView();
		// Four public courses before any category filter is chosen.
		Ui.waitUntil(() -> grid.getAdapter().getCount() == 4);
		final TextView elect = (TextView) lessons.findViewById(R.id.rightText);
		// The rightText button is awaited until it is visible; the test then requires that
		// categories were fetched with getCategorySelectAction.
		Ui.waitUntil(() -> elect.getVisibility() == View.VISIBLE);
		Ui.assertOverHttps(server, "getPublicCourserAction", "getCategorySelectAction");
		elect.performClick();
		// The category tree the button opens is kept in the screen's private field expandlist.
		ExpandableListView tree = field(lessons, "expandlist");
		// 计算机学院 > 计算机科学与技术 > 计算机网络
		View major = tree.getExpandableListAdapter().getChildView(0, 1, false, null, tree);
		android.widget.GridView leaves = (android.widget.GridView) major.findViewById(R.id.child_gridview);
		View leaf = leaves.getAdapter().getView(0, null, leaves);
		assertEquals("计算机网络", text(leaf, R.id.child_title_tx));
		leaf.findViewById(R.id.child_title_tx).performClick();
		// Picking the leaf must narrow the same grid to its one course.
		Ui.waitUntil(() -> grid.getAdapter().getCount() == 1);
		assertEquals("计算机网络", text(grid.getAdapter().getView(0, null, grid), R.id.boutique_course_name));
	}

	// ---- catalogue and playing ----

	@Test
	public void theCatalogueListsTheServersLessonsAndATappedLessonPlays() throws Exception {
		server = StubServer.start();
		logIn("student", "student123");
		// Course 1 is a school course ("0"), opened after a student login.
		Activity player = player("1", "0");
		ExpandableListView list = catalogue(player, 2);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// Chapter 0 holds exactly two lessons, and the second of them (index 1) is the one played.
		assertEquals(2, a.getChildrenCount(0));
		View second = lesson(list, 0, 1);
		assertEquals("变量与数据类型", text(second, R.id.catalogue_content_title));
		assertEquals("15:20", text(second, R.id.video_all_time));
		second.findViewById(R.id.catalogue_content_layout).performClick();
		// Any "play without wifi?" question is confirmed before the playing title is checked.
		confirmIfAsked();
		final TextView playing = (TextView) player.findViewById(R.id.video_name);
		Ui.waitUntil(() -> playing.getText().toString().equals("变量与数据类型"));
		// The key is the course id "1" followed by "last_id". After the tap it holds the played
		// lesson's id "2".
		assertEquals("2", ((VideoViewPlayingActivity) player).getSp().getString("1last_id", ""));
		// The VideoView is given the lesson's media URL from the stub, read back through its
		// shadow.
		assertEquals("http://c.school.example/media/java-2.mp4",
				shadowOf((android.widget.VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
		// the course's intro from the server above the lessons
		Ui.waitUntil(() -> "Java程序设计".equals(text(player.getWindow().getDecorView(), R.id.courseName)));
		Ui.waitUntil(() -> "王老师".equals(text(player.getWindow().getDecorView(), R.id.teacherName)));
		View intro = player.findViewById(R.id.courseIntroduce); // folded until its switch is tapped
		// The intro view exists but isShown is false while its section is folded, and true after
		// the 课程简介 label is tapped.
		assertFalse(intro.isShown());
		withText(player.getWindow().getDecorView(), "课程简介").performClick();
		assertTrue(intro.isShown());

		// a text lesson opens as a page
		lesson(list, 1, 0).findViewById(R.id.catalogue_content_layout).performClick();
		confirmIfAsked();
		// A text lesson queues a web page screen instead of playing, with the lesson's document
		// URL as web_url.
		Intent page = nextIntent(player);
		assertEquals("http://c.school.example/doc/java-oop.html", page.getStringExtra("web_url"));
		// The intro and the lessons must both have come over HTTPS, through the two named actions.
		Ui.assertOverHttps(server, "getCourserIntroAction", "getTreeVideoAction");
	}

	/** A user leaves the course while it reloads: the answers that come after the screen closed change nothing. */
	@Test
	public void leavingTheCourseWhileItLoadsIsQuiet() throws Exception {
		server = StubServer.start();
		logIn("student", "student123");
		// A controller is kept, not just the activity, so the test can later drive pause, stop and
		// destroy itself.
		org.robolectric.android.controller.ActivityController<VideoViewPlayingActivity> c = Robolectric.buildActivity(
				VideoViewPlayingActivity.class, new Intent().putExtra("flag", "online").putExtra("treeid", "1")).setup();
		// Waits for the first load of two chapters, so the refresh below is a second, overlapping
		// request.
		catalogue(c.get(), 2);
		((com.coder.kzxt.activity.Course_Catalogue_Fragment) c.get().getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":0")).refresh();
		// The screen is torn down while the refresh is in flight. waitForTasks then lets the late
		// answers arrive; the test fails only if handling them throws.
		c.pause().stop().destroy();
		Ui.waitForTasks();
	}

	@Test
	public void aLessonUnlockedWithGoldTakesTheGoldAndStaysBought() throws Exception {
		server = StubServer.start();
		logIn("student", "student123");
		// Course 3 is a public course ("1") whose second lesson costs gold.
		Activity player = player("3", "1");
		ExpandableListView list = catalogue(player, 1);
		View lesson = lesson(list, 0, 1);
		// The price label shows the gold cost with a leading space, " 8", before the lesson is
		// bought.
		assertEquals(" 8", text(lesson, R.id.isCoinExchange));
		lesson.findViewById(R.id.catalogue_content_layout).performClick();
		final android.app.Dialog[] dialog = new android.app.Dialog[1];
		// The dialog is captured through an array so the wait's lambda can store it. It is re-read
		// on each check until the exchange dialog is showing.
		Ui.waitUntil(() -> (dialog[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing());
		assertTrue(Ui.describe(dialog[0].getWindow().getDecorView(), "").contains("8金币兑换该课程"));
		withText(dialog[0].getWindow().getDecorView(), "立即兑换").performClick();
		Ui.waitUntil(() -> "兑换成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// The student's wallet (mid 2) must show the 8-gold price taken off, leaving "2".
		assertEquals("2", server.store.find("wallets", "mid", "2").get("gold").getAsString());
		// it plays now, and is still bought when the catalogue comes again
		lesson(list, 0, 1).findViewById(R.id.catalogue_content_layout).performClick();
		confirmIfAsked();
		final TextView playing = (TextView) player.findViewById(R.id.video_name);
		Ui.waitUntil(() -> playing.getText().toString().equals("线性回归"));
		// Finishing and opening a new player reloads the catalogue from the server. The lesson
		// must come back as 已兑换, so the purchase was stored, not just shown.
		player.finish();
		ExpandableListView again = catalogue(player("3", "1"), 1);
		assertEquals("已兑换", text(lesson(again, 0, 1), R.id.isCoinExchange));
	}

	@Test
	public void goldShortOfTheLessonsPriceIsRefused() throws Exception {
		server = StubServer.start();
		// Three gold is less than the lesson's 8, so the exchange must be refused.
		server.store.find("wallets", "mid", "2").addProperty("gold", "3");
		logIn("student", "student123");
		Activity player = player("3", "1");
		ExpandableListView list = catalogue(player, 1);
		lesson(list, 0, 1).findViewById(R.id.catalogue_content_layout).performClick();
		final android.app.Dialog[] dialog = new android.app.Dialog[1];
		Ui.waitUntil(() -> (dialog[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing());
		assertTrue(Ui.describe(dialog[0].getWindow().getDecorView(), "").contains("无法兑换"));
		// No gold_lessons row may exist for lesson 9 and member 2: the refusal must not record a
		// purchase.
		assertEquals(0, server.store.table("gold_lessons").stream().filter(g -> g.get("lessonId").getAsString().equals("9")
				&& g.get("mid").getAsString().equals("2")).count());
	}

	@Test
	public void joiningACourseIsStoredOnTheServer() throws Exception {
		server = StubServer.start();
		logIn("student", "student123");
		// Course 4 is public and not yet joined by the student, so the study_text join button
		// appears.
		Activity player = player("4", "1");
		catalogue(player, 1);
		final View join = player.findViewById(R.id.study_text);
		Ui.waitUntil(() -> join.getVisibility() == View.VISIBLE);
		join.performClick();
		// The button hides once the join succeeds. The store must then hold one course_students
		// row for member 2 and course 4.
		Ui.waitUntil(() -> join.getVisibility() == View.GONE);
		assertEquals(1, server.store.table("course_students").stream().filter(m -> m.get("mid").getAsString().equals("2")
				&& m.get("courseId").getAsString().equals("4")).count());
		// Joining adds one to the course's studyNum, to "26".
		assertEquals("26", server.store.find("courses", "id", "4").get("studyNum").getAsString());
	}

	@Test
	public void aVrLessonOpensTheVrPlayerWithItsVideo() throws Exception {
		server = StubServer.start();
		logIn("student", "student123");
		Activity player = player("2", "0");
		ExpandableListView list = catalogue(player, 2);
		View vr = lesson(list, 1, 1);
		assertEquals("二叉树VR演示", text(vr, R.id.catalogue_content_title));
		// The img6 icon marks the lesson as VR, and is visible on this row.
		assertEquals(View.VISIBLE, vr.findViewById(R.id.catalogue_content_img6).getVisibility());
		vr.findViewById(R.id.catalogue_content_layout).performClick();
		confirmIfAsked();
		// A VR lesson queues VrVideoActivity instead of playing in place; that screen, started
		// with the queued intent, must show the same lesson name and URL.
		Intent open = nextIntent(player);
		assertEquals(com.coder.kzxt.activity.VrVideoActivity.class.getName(), open.getComponent().getClassName());
		Activity vrPlayer = start(com.coder.kzxt.activity.VrVideoActivity.class, open);
		assertEquals("二叉树VR演示", text(vrPlayer.getWindow().getDecorView(), R.id.video_name));
		assertEquals("http://c.school.example/media/ds-vr.mp4",
				shadowOf((android.widget.VideoView) vrPlayer.findViewById(R.id.video_view)).getVideoURIString());
	}

	// ---- my courses, teaching and course management ----

	@Test
	public void myCoursesListsExactlyTheJoinedCourses() throws Exception {
		server = StubServer.start();
		logIn("student", "student123");
		Activity mine = start(com.coder.kzxt.activity.My_Course_Activity.class, new Intent());
		final ExpandableListView list = ((com.coder.kzxt.pullrefresh.PullToRefreshExpandableListView) mine.findViewById(R.id.my_listview)).getRefreshableView();
		// Two groups come back for the student. Course names are collected across every group and
		// sorted, so the check holds whatever the grouping or order.
		Ui.waitUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2);
		java.util.List<String> names = new java.util.ArrayList<String>();
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				names.add(text(a.getChildView(g, c, false, null, list), R.id.course_name_text));
			}
		}
		java.util.Collections.sort(names);
		assertEquals("[Java程序设计, 财务会计实务]", names.toString());
		Ui.assertOverHttps(server, "myCourseListAction");
	}

	@Test
	public void switchingTheTeachingRangeStartsItsListAtPageOne() throws Exception {
		server = StubServer.start();
		// Fifty courses are added for the teacher (createUid "1"): numbers 1–25 are school courses
		// and 26–50 public ones, all published.
		for (int i = 1; i <= 50; i++) {
			JsonObject c = new JsonObject();
			c.addProperty("title", (i <= 25 ? "本校课" : "公开课") + i);
			c.addProperty("publicCourse", i <= 25 ? "0" : "1");
			c.addProperty("status", "published");
			c.addProperty("createUid", "1");
			server.store.insert("courses", c);
		}
		logIn("teacher", "teacher123");
		FragmentActivity teaching = (FragmentActivity) start(com.coder.kzxt.activity.My_Teaching_Activity.class, new Intent());
		final ListView published = ((com.coder.kzxt.pullrefresh.PullToRefreshListView) page(teaching, 0).findViewById(R.id.pullListView)).getRefreshableView();
		// Header and footer rows are subtracted from each count, so only course rows are compared.
		final int extra = published.getHeaderViewsCount() + published.getFooterViewsCount();
		// The first page holds 20 rows.
		Ui.waitUntil(() -> published.getAdapter() != null && published.getAdapter().getCount() - extra == 20);
		scrollToEnd(published);
		// The scroll loads the rest: 25 added school courses plus the teacher's 3 stored ones
		// makes 28.
		Ui.waitUntil(() -> published.getAdapter().getCount() - extra == 28); // 25 + the teacher's 3 school courses
		// the title menu: public courses, from their first page, then their second
		ListView ranges = field(teaching, "listview");
		// Item 1 of the private title menu switches to public courses. The list must restart at 20
		// rows with 人工智能导论 first, not append to the 28 already shown.
		ranges.performItemClick(ranges.getAdapter().getView(1, null, ranges), 1, 1);
		Ui.waitUntil(() -> published.getAdapter().getCount() - extra == 20 && text(row(published, published.getHeaderViewsCount()), R.id.course_name_text).startsWith("人工智能导论"));
		scrollToEnd(published);
		// 27 after the next page: the 25 added public courses and two more that the store already
		// holds for this teacher.
		Ui.waitUntil(() -> published.getAdapter().getCount() - extra == 27);
		Ui.assertOverHttps(server, "getMyTeachingCourseAction");
	}

	/** The teacher's course detail screen for a course of the store, as the teaching lists open it. */
	private Activity courseDetail(String courseId) throws Exception {
		// Only the title comes from the store; the range, class count and status are fixed
		// whatever the stored course says. An unknown courseId makes find return null and the
		// title read throw.
		JsonObject c = server.store.find("courses", "id", courseId);
		com.coder.kzxt.entity.MyCourseBean bean = new com.coder.kzxt.entity.MyCourseBean();
		bean.setCourseId(courseId);
		bean.setCourseName(c.get("title").getAsString());
		bean.setPublicCourse("0");
		bean.setClassNum("1");
		bean.setStatus("published");
		return start(com.coder.kzxt.activity.CourseDetailTeacherActivity.class, new Intent().putExtra("Bean", bean));
	}

	private static ListView classes(Activity detail, int count) throws Exception {
		final ListView list = (ListView) detail.findViewById(R.id.myList);
		// Waits for exactly count rows. The detail list's rows are compared without subtracting
		// headers.
		Ui.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	@Test
	public void aTeacherPublishesAnUnpublishedCourseAndAddsAClass() throws Exception {
		server = StubServer.start();
		logIn("teacher", "teacher123");
		FragmentActivity teaching = (FragmentActivity) start(com.coder.kzxt.activity.My_Teaching_Activity.class, new Intent());
		((android.support.v4.view.ViewPager) teaching.findViewById(R.id.pager)).setCurrentItem(1);
		// Runs the main looper so the pager creates page 1's fragment before page() looks it up.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		final ListView unpublished = ((com.coder.kzxt.pullrefresh.PullToRefreshListView) page(teaching, 1).findViewById(R.id.pullListView)).getRefreshableView();
		// One unpublished course for this teacher, Python数据分析, which the store keeps as id 8.
		Ui.waitUntil(() -> unpublished.getAdapter() != null && unpublished.getAdapter().getCount() - unpublished.getHeaderViewsCount() == 1);
		View row = row(unpublished, unpublished.getHeaderViewsCount());
		assertEquals("Python数据分析", text(row, R.id.course_name_text));
		// The click goes to the built row itself, whose listener queues the detail screen.
		row.performClick();
		Activity detail = start(com.coder.kzxt.activity.CourseDetailTeacherActivity.class, nextIntent(teaching));
		assertEquals("Python数据分析", text(detail.getWindow().getDecorView(), R.id.course_name_text));
		classes(detail, 1); // the whole course's students
		detail.findViewById(R.id.publish).performClick();
		// Publishing must set course 8's status to published in the store, and the toast must show
		// the server's message.
		Ui.waitUntil(() -> server.store.find("courses", "id", "8").get("status").getAsString().equals("published"));
		Ui.waitUntil(() -> ShadowToast.showedToast("发布成功")); // the server's words, not "ok"

		// add a class: an empty name is refused (after picking 未开课), the next dialog's 开课中 class is listed as such
		detail.findViewById(R.id.teaching_add_class).performClick();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.RadioButton) dialog.findViewById(R.id.notStart)).setChecked(true);
		// 未开课 is picked but the name is left empty: commit must be refused with the name prompt
		// and no class stored.
		dialog.findViewById(R.id.commit).performClick();
		assertEquals("请输入课程名称", String.valueOf(ShadowToast.getTextOfLatestToast()));
		dialog.findViewById(R.id.cancle).performClick();
		// A new dialog is opened after cancel, so the latest dialog read next is that one.
		detail.findViewById(R.id.teaching_add_class).performClick();
		dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.class_name_edit)).setText("数据分析1班");
		dialog.findViewById(R.id.commit).performClick();
		// The class list now has two rows, the new one last. 开课中 is shown for it, stored as status
		// "1" under course 8.
		ListView list = classes(detail, 2);
		assertEquals("数据分析1班", text(row(list, 1), R.id.class_name));
		assertEquals("开课中", text(row(list, 1), R.id.class_status));
		assertEquals("1", server.store.find("course_classes", "className", "数据分析1班").get("status").getAsString());
		assertEquals("8", server.store.find("course_classes", "className", "数据分析1班").get("courseId").getAsString());

		// the published list shows it now
		FragmentActivity again = (FragmentActivity) start(com.coder.kzxt.activity.My_Teaching_Activity.class, new Intent());
		final ListView published = ((com.coder.kzxt.pullrefresh.PullToRefreshListView) page(again, 0).findViewById(R.id.pullListView)).getRefreshableView();
		// The published course's position is not fixed, so every row after the headers is searched
		// on each check. The adapter null check sits in the loop condition because the list may
		// not be filled yet.
		Ui.waitUntil(() -> {
			for (int i = published.getHeaderViewsCount(); published.getAdapter() != null && i < published.getAdapter().getCount(); i++) {
				if (text(row(published, i), R.id.course_name_text).equals("Python数据分析")) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void aTeacherRenamesAClassAndChangesItsState() throws Exception {
		server = StubServer.start();
		logIn("teacher", "teacher123");
		// Course 1 has three class rows. Row 1 opens its own management screen for a result.
		Activity detail = courseDetail("1");
		ListView list = classes(detail, 3);
		row(list, 1).findViewById(R.id.other_management).performClick();
		Intent open = shadowOf(detail).getNextStartedActivityForResult().intent;
		Activity other = start(com.coder.kzxt.activity.OtherManageActivity.class, open);
		// Saving before any change is refused with 信息未修改.
		other.findViewById(R.id.rightText).performClick();
		assertEquals("信息未修改", String.valueOf(ShadowToast.getTextOfLatestToast()));
		((EditText) other.findViewById(R.id.et_suggest_content)).setText("Java程序设计提高班");
		((android.widget.RadioButton) other.findViewById(R.id.radioFinish)).setChecked(true);
		// A new name plus the finished radio button are saved; the screen finishing marks the save
		// as done. The stored class then has the new name and status "2".
		other.findViewById(R.id.rightText).performClick();
		Ui.waitUntil(() -> other.isFinishing());
		JsonObject k = server.store.find("course_classes", "id", "1");
		assertEquals("Java程序设计提高班", k.get("className").getAsString());
		assertEquals("2", k.get("status").getAsString());
	}

	@Test
	public void aClassesTestsAreListedFromItsRow() throws Exception {
		server = StubServer.start();
		logIn("teacher", "teacher123");
		Activity detail = courseDetail("1");
		row(classes(detail, 3), 1).findViewById(R.id.test_page_management).performClick();
		final ListView tests = (ListView) start(com.coder.kzxt.activity.TestManageActivity.class, nextIntent(detail)).findViewById(R.id.course_listview);
		// Exactly two rows: the class's tests only.
		Ui.waitUntil(() -> tests.getAdapter() != null && tests.getAdapter().getCount() == 2); // the class's two tests, not its homework
		Ui.assertOverHttps(server, "getCourseClassAction", "getCourseTestListAction");
	}

	@Test
	public void aTeacherKicksAndAddsStudentsOfAClass() throws Exception {
		server = StubServer.start();
		logIn("teacher", "teacher123");
		Activity detail = courseDetail("1");
		ListView list = classes(detail, 3);
		row(list, 1).findViewById(R.id.student_management).performClick();
		Activity students = start(com.coder.kzxt.activity.StudentManageActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent);
		final ListView members = (ListView) students.findViewById(R.id.customListView);
		// Course 1's class lists two members, header and footer rows not counted.
		Ui.waitUntil(() -> members.getAdapter() != null && members.getAdapter().getCount() - members.getHeaderViewsCount() - members.getFooterViewsCount() == 2);
		View second = row(members, members.getHeaderViewsCount() + 1);
		assertEquals("陈同学", text(second, R.id.student_name));
		// The member in the second data row (陈同学) is removed through a confirm dialog, whose
		// private rightButton holds the confirm action.
		second.findViewById(R.id.fired_student).performClick();
		android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((View) field(confirm, "rightButton")).performClick();
		// The store's course_students row linking member 4 to course 1 must be gone.
		Ui.waitUntil(() -> server.store.table("course_students").stream().noneMatch(m -> m.get("mid").getAsString().equals("4")
				&& m.get("courseId").getAsString().equals("1")));

		// add: nobody given is refused; the teacher's own phone is refused; a student's phone adds them
		Activity stats = courseDetail("2");
		ListView list2 = classes(stats, 2);
		row(list2, 1).findViewById(R.id.student_management).performClick();
		Activity students2 = start(com.coder.kzxt.activity.StudentManageActivity.class, shadowOf(stats).getNextStartedActivityForResult().intent);
		students2.findViewById(R.id.rightText).performClick();
		Intent add = shadowOf(students2).getNextStartedActivityForResult().intent;
		Activity adding = start(com.coder.kzxt.activity.AddStudentActivity.class, add);
		assertFalse(Ui.describe(adding.getWindow().getDecorView(), "").contains("查看更多"));
		// The three refusals come in order: nothing entered, then the teacher's own phone number,
		// then a student's phone is accepted.
		adding.findViewById(R.id.rightText).performClick();
		assertEquals("请先添加学生", String.valueOf(ShadowToast.getTextOfLatestToast()));
		((EditText) adding.findViewById(R.id.first_edit)).setText("13800000001");
		adding.findViewById(R.id.rightText).performClick();
		assertEquals("不能添加自己", String.valueOf(ShadowToast.getTextOfLatestToast()));
		((EditText) adding.findViewById(R.id.first_edit)).setText("13800000002");
		adding.findViewById(R.id.rightText).performClick();
		Ui.waitUntil(() -> adding.isFinishing());
		// On success the add screen finishes with result code 1004. That result is handed back to
		// the member screen with the same request intent so it reloads.
		assertEquals(1004, shadowOf(adding).getResultCode());
		shadowOf(students2).receiveResult(add, 1004, null);
		final ListView members2 = (ListView) students2.findViewById(R.id.customListView);
		// After the reload, the member list shows two data rows.
		Ui.waitUntil(() -> members2.getAdapter() != null && members2.getAdapter().getCount() - members2.getHeaderViewsCount() - members2.getFooterViewsCount() == 2);
	}

	// ---- search ----

	@Test
	public void globalSearchFindsOnlyMatchingCoursesAndAppendsTheNextPage() throws Exception {
		server = StubServer.start();
		// Twenty-five published free school courses titled 测试课程1 to 测试课程25 are added to the store,
		// so the search result has a second page.
		for (int i = 1; i <= 25; i++) {
			JsonObject c = new JsonObject();
			c.addProperty("title", "测试课程" + i);
			c.addProperty("publicCourse", "0");
			c.addProperty("status", "published");
			c.addProperty("price", "0");
			server.store.insert("courses", c);
		}
		logIn("student", "student123");
		Activity search = start(com.coder.kzxt.activity.AllCourseSearch_Activity.class, new Intent());
		assertFalse(search.findViewById(R.id.typeLay).isShown()); // the type list opens on its button
		search.findViewById(R.id.selectType).performClick();
		// The type list opens on its button; choosing its course entry makes the search look for
		// courses.
		search.findViewById(R.id.typeLay_course).performClick();
		final ListView list = ((com.coder.kzxt.pullrefresh.PullToRefreshListView) search.findViewById(R.id.pullRefresh)).getRefreshableView();
		// an empty search is not sent
		((EditText) search.findViewById(R.id.edit_search)).setText("   ");
		search.findViewById(R.id.searchText).performClick();
		// A search of only spaces must leave the list with no data rows. An adapter that is still
		// null counts as zero.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals(0, list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		((EditText) search.findViewById(R.id.edit_search)).setText("程序");
		search.findViewById(R.id.searchText).performClick();
		// "程序" matches one course, Java程序设计.
		Ui.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
		assertEquals("Java程序设计", text(row(list, list.getHeaderViewsCount()), R.id.course_name_text));

		((EditText) search.findViewById(R.id.edit_search)).setText("测试课程");
		search.findViewById(R.id.searchText).performClick();
		// The first page of 25 matches shows 20.
		Ui.waitUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 20);
		scrollToEnd(list);
		// The scroll appends the other 5, making 25. The first row stays 测试课程1, so the new page
		// was appended, not swapped in.
		Ui.waitUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 25);
		assertEquals("测试课程1", text(row(list, list.getHeaderViewsCount()), R.id.course_name_text));
		Ui.assertOverHttps(server, "searchClassAction", "searchCourserAction");
	}

	// ---- create a course ----

	@Test
	public void aTeacherCreatesACourseWithAnUploadedCover() throws Exception {
		server = StubServer.start();
		logIn("teacher", "teacher123");
		// step 2 of the form, with what step 1 hands on (name, range, price type, price, days, categories)
		final Activity two = start(com.coder.kzxt.activity.CreateCourseTwoAct.class, new Intent().putExtra("courseName", "机器学习实践")
				.putExtra("courseRange", "0").putExtra("courseFree", "0").putExtra("coursePrice", "").putExtra("courseSyudyDay", "30")
				.putExtra("courseClassify", "122"));
		final android.widget.ImageView cover = (android.widget.ImageView) two.findViewById(R.id.backgroundImg);
		// The default cover id "bg1" is set once the background images have loaded;
		// getCourseBgImageAction is checked at the end.
		Ui.waitUntil(() -> "bg1".equals(field(two, "imageIdString")));
		// the teacher picks a photo of their own as the cover
		java.io.File photo = java.io.File.createTempFile("cover", ".jpg");
		// Seven bytes are written, so the stored coverBytes of "7" shows the whole file was
		// uploaded.
		java.nio.file.Files.write(photo.toPath(), new byte[] { 1, 2, 3, 4, 5, 6, 7 });
		two.findViewById(R.id.changeBackgroundLy).performClick();
		Intent pick = shadowOf(two).getNextStartedActivity();
		// The picker's answer is fed back as result code 10001, with imageType "1" and the local
		// file's path, as a photo pick returns it.
		shadowOf(two).receiveResult(pick, 10001, new Intent().putExtra("imageType", "1").putExtra("imageId", "local")
				.putExtra("path", photo.getPath()));
		((EditText) two.findViewById(R.id.introduction)).setText("用Python做机器学习项目");
		two.findViewById(R.id.finish).performClick();
		Intent detail = nextIntent(two);
		// The new course is stored unpublished, owned by the teacher (createUid "1"), with the
		// category from step 1 and the typed intro as subtitle.
		JsonObject created = server.store.find("courses", "title", "机器学习实践");
		assertEquals("unpublished", created.get("status").getAsString());
		assertEquals("1", created.get("createUid").getAsString());
		assertEquals("122", created.get("categoryId").getAsString());
		assertEquals("7", created.get("coverBytes").getAsString());
		assertEquals("用Python做机器学习项目", created.get("subtitle").getAsString());
		// The detail screen it opens carries the new course's store id in its Bean.
		assertEquals(created.get("id").getAsString(),
				((com.coder.kzxt.entity.MyCourseBean) detail.getSerializableExtra("Bean")).getCourseId());
		// Step 2 also sets result code 1001 for the screen that started it.
		assertEquals(1001, shadowOf(two).getResultCode());
		Ui.assertOverHttps(server, "getCourseBgImageAction");
	}

	// ---- home: role choice and the teacher's courses ----

	private static com.coder.kzxt.activity.RoleFragment home(Activity main) {
		// The home tab's fragment is a RoleFragment. Role choice, course groups and dialogs are
		// read from its private fields.
		return (com.coder.kzxt.activity.RoleFragment) ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
	}

	/** Logs in on a login screen the app opened (its "from" says where the user goes next). */
	private static Activity logInOn(Intent login, String account, String password) throws Exception {
		// The login screen is started from the intent the app queued. The wait ends when the
		// screen starts finishing, which is when the queued next screen (if any) can be read.
		final Activity screen = start(com.coder.kzxt.activity.LoginActivity.class, login);
		((EditText) screen.findViewById(R.id.et_login_email)).setText(account);
		((EditText) screen.findViewById(R.id.et_login_password)).setText(password);
		screen.findViewById(R.id.btn_login_submit).performClick();
		Ui.waitUntil(() -> screen.isFinishing());
		return screen;
	}

	@Test
	public void theHomeRoleChoiceLogsInAndOpensTheCreateFormOrTheClassCategories() throws Exception {
		server = StubServer.start();
		Activity main = main();
		com.coder.kzxt.activity.RoleFragment home = home(main);
		// Before any login, the role choice block is shown.
		View roles = field(home, "role_ly");
		assertEquals(View.VISIBLE, roles.getVisibility());
		// "I teach" as a student: only teachers create courses
		((View) field(home, "tea_tx")).performClick();
		// Logging in first: the tap queues the login screen with "from" saying where to go after.
		Intent login = nextIntent(main);
		assertEquals("mainfragment_tea", login.getStringExtra("from"));
		Activity screen = logInOn(login, "student", "student123");
		assertEquals("只有教师才能创建课程", String.valueOf(ShadowToast.getTextOfLatestToast()));
		// A student login ends with the refusal toast, and nothing is started from the login
		// screen.
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		// "I teach" as a teacher opens the create form
		new com.coder.kzxt.utils.PublicUtils(main).setIsLogin(""); // logged out again
		((View) field(home, "tea_tx")).performClick();
		screen = logInOn(nextIntent(main), "teacher", "teacher123");
		assertEquals(com.coder.kzxt.activity.CreateCourseAct.class.getName(), nextIntent(screen).getComponent().getClassName());
		// "I study" logs in and opens the class categories, whose leaf lists its classes
		((View) field(home, "stu_tx")).performClick();
		// The study tap queues a login with its own "from". After that login, the queued screen is
		// started as the class categories.
		Intent study = nextIntent(main);
		assertEquals("mainfragment_stu", study.getStringExtra("from"));
		Activity all = start(com.coder.kzxt.activity.AllClassActivity.class, nextIntent(logInOn(study, "student", "student123")));
		final ExpandableListView tree = (ExpandableListView) all.findViewById(R.id.expandlist);
		Ui.waitUntil(() -> tree.getExpandableListAdapter() != null && tree.getExpandableListAdapter().getGroupCount() == 3);
		android.widget.GridView leaves = (android.widget.GridView) tree.getExpandableListAdapter().getChildView(0, 0, false, null, tree).findViewById(R.id.child_gridview);
		leaves.getAdapter().getView(0, null, leaves).findViewById(R.id.child_title_tx).performClick();
		// The first leaf of the first major opens its classes for a result, keyed by categoryId
		// "111".
		assertEquals("111", shadowOf(all).getNextStartedActivityForResult().intent.getStringExtra("categoryId"));
	}

	@Test
	public void aTeachersHomeGroupsTheirCoursesWithTheirClasses() throws Exception {
		server = StubServer.start();
		logIn("teacher", "teacher123");
		Activity main = main();
		com.coder.kzxt.activity.RoleFragment home = home(main);
		final ExpandableListView groups = ((com.coder.kzxt.pullrefresh.PullToRefreshExpandableListView) field(home, "pull_expandable_rfreshview")).getRefreshableView();
		// Six groups, one per teacher course. The first is Java程序设计 with its two classes,
		// expanded.
		Ui.waitUntil(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 6);
		ExpandableListAdapter a = groups.getExpandableListAdapter();
		View java = a.getGroupView(0, true, null, groups);
		assertEquals("Java程序设计", text(java, R.id.course_name_text));
		assertEquals("授课班级：2个", text(java, R.id.study_money));
		assertTrue(groups.isGroupExpanded(0));
		assertEquals(2, a.getChildrenCount(0));
		View second = a.getChildView(0, 1, true, null, groups);
		assertEquals("Java程序设计2班", text(second, R.id.class_tx));
		assertEquals("数据结构", text(a.getGroupView(1, false, null, groups), R.id.course_name_text));
		// long press a class: its students
		second.findViewById(R.id.child_zong_ly).performLongClick();
		// A long press opens a choice list kept in rangDialogList. Item 2 opens the class's
		// students, passing classId 4 and courseId 1 as ints.
		ListView choices = field(home, "rangDialogList");
		choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);
		Intent students = nextIntent(main);
		assertEquals(com.coder.kzxt.activity.StudentManageActivity.class.getName(), students.getComponent().getClassName());
		assertEquals(4, students.getIntExtra("classId", 0));
		assertEquals(1, students.getIntExtra("courseId", 0));
		// the course opens its detail
		java.findViewById(R.id.course_ly).performClick();
		Intent detail = nextIntent(main);
		// A tap on the course part of the group row opens its detail, with course id "1" in the
		// Bean.
		assertEquals("1", ((com.coder.kzxt.entity.MyCourseBean) detail.getSerializableExtra("Bean")).getCourseId());
	}

	// ---- create a course, step 1 ----

	@Test
	public void theCourseFormChecksEachFieldAndHandsThemToStepTwo() throws Exception {
		server = StubServer.start();
		logIn("teacher", "teacher123");
		Activity form = start(com.coder.kzxt.activity.CreateCourseAct.class, new Intent());
		View next = form.findViewById(R.id.next);
		// Each tap of next with a field missing shows that field's prompt, in form order: name,
		// range, price type, price, category.
		next.performClick();
		assertEquals("请输入课程名称", String.valueOf(ShadowToast.getTextOfLatestToast()));
		((EditText) form.findViewById(R.id.courseName)).setText("软件测试基础");
		next.performClick();
		assertEquals("请选择开放范围", String.valueOf(ShadowToast.getTextOfLatestToast()));
		form.findViewById(R.id.courseRangeLy).performClick();
		ListView ranges = field(form, "rangDialogList");
		// A null view is enough: the item click handler reads the position. Range 1 is selected
		// students only.
		ranges.performItemClick(null, 1, 1); // selected students only: "no price" is not offered
		ListView prices = field(form, "departmentDialogList");
		// After that range the price list offers 2 choices; "no price" is not among them.
		assertEquals(2, prices.getAdapter().getCount());
		next.performClick();
		assertEquals("请选择收费方式", String.valueOf(ShadowToast.getTextOfLatestToast()));
		form.findViewById(R.id.coursePriceTypeLy).performClick();
		prices.performItemClick(null, 1, 1); // charged
		next.performClick();
		assertEquals("请输入课程价格", String.valueOf(ShadowToast.getTextOfLatestToast()));
		((EditText) form.findViewById(R.id.coursePrice)).setText(".");
		((EditText) form.findViewById(R.id.coursePrice)).setText("50");
		((EditText) form.findViewById(R.id.courseStudyDay)).setText("3000");
		// Typing 3000 days leaves 2000 in the field, the form's ceiling.
		assertEquals("2000", ((EditText) form.findViewById(R.id.courseStudyDay)).getText().toString());
		next.performClick();
		assertEquals("请选择课程分类", String.valueOf(ShadowToast.getTextOfLatestToast()));
		// the category comes from the categories screen
		form.findViewById(R.id.courseTypeLy).performClick();
		// The category is picked on the categories screen opened for a result. That screen's
		// result code and data are handed back unchanged.
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		Activity all = start(com.coder.kzxt.activity.AllClassActivity.class, pick);
		final ExpandableListView tree = (ExpandableListView) all.findViewById(R.id.expandlist);
		Ui.waitUntil(() -> tree.getExpandableListAdapter() != null && tree.getExpandableListAdapter().getGroupCount() == 3);
		android.widget.GridView leaves = (android.widget.GridView) tree.getExpandableListAdapter().getChildView(0, 0, false, null, tree).findViewById(R.id.child_gridview);
		// Leaf 1 of the first major is category 112, the courseClassify step 2 receives.
		leaves.getAdapter().getView(1, null, leaves).findViewById(R.id.child_title_tx).performClick();
		shadowOf(form).receiveResult(pick, shadowOf(all).getResultCode(), shadowOf(all).getResultIntent());
		// Once a category is set, the type field reads 继续添加.
		assertEquals("继续添加", text(form.getWindow().getDecorView(), R.id.courseType));
		next.performClick();
		// Step 2 is opened for a result, and every field the form checked is handed on as a string
		// extra.
		Intent two = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(com.coder.kzxt.activity.CreateCourseTwoAct.class.getName(), two.getComponent().getClassName());
		assertEquals("软件测试基础", two.getStringExtra("courseName"));
		assertEquals("1", two.getStringExtra("courseRange"));
		assertEquals("1", two.getStringExtra("courseFree"));
		assertEquals("50", two.getStringExtra("coursePrice"));
		assertEquals("2000", two.getStringExtra("courseSyudyDay"));
		assertEquals("112", two.getStringExtra("courseClassify"));
	}

	// ---- turn a public course into my teaching ----

	/** A teacher opens a public course in the player and taps "转为我的教学": the conversion form. */
	private Activity conversionForm() throws Exception {
		// Starts its own server and logs in a teacher, so callers must not start one first. Course
		// 4 is public, which shows the turn_private_text button to a teacher.
		server = StubServer.start();
		logIn("teacher", "teacher123");
		Activity player = player("4", "1");
		catalogue(player, 1);
		final View turn = player.findViewById(R.id.turn_private_text);
		Ui.waitUntil(() -> turn.getVisibility() == View.VISIBLE);
		turn.performClick();
		return start(com.coder.kzxt.activity.ConversionCourse_Activity.class, nextIntent(player));
	}

	@Test
	public void aTeacherAppliesToTurnAPublicCourseIntoTheirTeaching() throws Exception {
		Activity form = conversionForm();
		// The form starts with the public course's name.
		assertEquals("高等数学", ((EditText) form.findViewById(R.id.courseName)).getText().toString());
		form.findViewById(R.id.courseTypeLy).performClick();
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		Activity all = start(com.coder.kzxt.activity.AllClassActivity.class, pick);
		final ExpandableListView tree = (ExpandableListView) all.findViewById(R.id.expandlist);
		Ui.waitUntil(() -> tree.getExpandableListAdapter() != null && tree.getExpandableListAdapter().getGroupCount() == 3);
		android.widget.GridView leaves = (android.widget.GridView) tree.getExpandableListAdapter().getChildView(0, 0, false, null, tree).findViewById(R.id.child_gridview);
		// Category 112 is picked the same way as on the create form.
		leaves.getAdapter().getView(1, null, leaves).findViewById(R.id.child_title_tx).performClick();
		shadowOf(form).receiveResult(pick, shadowOf(all).getResultCode(), shadowOf(all).getResultIntent());
		form.findViewById(R.id.submit).performClick();
		// The submit answer is a dialog; its 查看 button opens the teacher's teaching screen for a
		// result with from set to true.
		Ui.waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(withText(dialog, "申请已提交，请等待审核") != null);
		withText(dialog, "查看").performClick();
		Intent mine = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(com.coder.kzxt.activity.My_Teaching_Activity.class.getName(), mine.getComponent().getClassName());
		assertTrue(mine.getBooleanExtra("from", false));
		// The stored application for course 4 must be pending, from member 1, with the form's
		// values. The get() throws if no such row was stored.
		JsonObject a = server.store.table("course_applications").stream().filter(r -> r.get("treeid").getAsString().equals("4")).findFirst().get();
		assertEquals("pending", a.get("status").getAsString());
		assertEquals("1", a.get("mid").getAsString());
		assertEquals("高等数学", a.get("courseName").getAsString());
		assertEquals("0", a.get("courseRange").getAsString());
		assertEquals("0", a.get("courseFree").getAsString());
		assertEquals("112", a.get("courseClassify").getAsString());
	}

	@Test
	public void theConversionFormWantsANameAndACategory() throws Exception {
		Activity form = conversionForm();
		int before = server.store.table("course_applications").size();
		// The name is filled but no category is picked, so the category prompt shows first. After
		// the name is emptied, the name prompt shows.
		form.findViewById(R.id.submit).performClick();
		assertEquals("请选择课程分类", String.valueOf(ShadowToast.getTextOfLatestToast()));
		((EditText) form.findViewById(R.id.courseName)).setText("");
		form.findViewById(R.id.submit).performClick();
		assertEquals("请输入课程名称", String.valueOf(ShadowToast.getTextOfLatestToast()));
		// Neither refused submit may add an application.
		assertEquals(before, server.store.table("course_applications").size());
	}

	// ---- public course search and its history ----

	private static Activity publicSearch(String words) throws Exception {
		// With null words the screen opens without searching, showing its history.
		Activity search = start(com.coder.kzxt.activity.CommonLessonSearch_Activity.class, new Intent());
		if (words != null) {
			searchFor(search, words, -1);
		}
		return search;
	}

	/** Types words and searches; waits for count results (-1: any answer). */
	private static android.widget.GridView searchFor(Activity search, String words, int count) throws Exception {
		final android.widget.GridView grid = ((com.coder.kzxt.pullrefresh.PullToRefreshGridView) search.findViewById(R.id.pullRefresh)).getRefreshableView();
		((EditText) search.findViewById(R.id.edit_search)).setText(words);
		search.findViewById(R.id.searchText).performClick();
		final View loading = search.findViewById(R.id.jiazai_layout);
		// The search counts as answered when the loading view is no longer visible. With count -1
		// any result size is accepted; otherwise the grid must hold exactly count cells.
		Ui.waitUntil(() -> loading.getVisibility() != View.VISIBLE && (count < 0 || grid.getAdapter().getCount() == count));
		return grid;
	}

	private static java.util.List<String> history(Activity search) throws Exception {
		java.util.List<String> shown = new java.util.ArrayList<String>();
		ListView list = (ListView) search.findViewById(R.id.search_listview);
		// One entry per history row, in list order. A screen with no history adapter gives an
		// empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			shown.add(text(row(list, i), R.id.searchhistory_text));
		}
		return shown;
	}

	@Test
	public void publicCourseSearchFindsOnlyMatchingPublicCoursesAndKeepsTheHistory() throws Exception {
		server = StubServer.start();
		Activity search = publicSearch(null);
		// "计算机网络" finds exactly its one public course.
		android.widget.GridView grid = searchFor(search, "计算机网络", 1);
		assertEquals("计算机网络", text(grid.getAdapter().getView(0, null, grid), R.id.boutique_course_name));
		Ui.assertOverHttps(server, "searchCourserAction");
		grid.getAdapter().getView(0, null, grid).performClick();
		Intent play = nextIntent(search);
		// The built cell's own click opens the player for public course 5.
		assertEquals("5", play.getStringExtra("treeid"));
		assertEquals("1", play.getStringExtra("publicCourse"));
		// "数据" is only in a school course: none found among the public ones
		searchFor(search, "数据", 0);
		final View none = search.findViewById(R.id.searchhistory_note_noinfo);
		Ui.waitUntil(() -> none.getVisibility() == View.VISIBLE); // the empty answer is shown before the next search
		assertEquals("未找到相关内容", text(search.getWindow().getDecorView(), R.id.searchhistory_note_noinfo));
		searchFor(search, "网络", 1);
		// an empty search is not sent and leaves the list as it is
		((EditText) search.findViewById(R.id.edit_search)).setText("  ");
		search.findViewById(R.id.searchText).performClick();
		// An all-space search sends nothing, and the earlier single result stays.
		assertEquals(1, grid.getAdapter().getCount());

		// the next visit shows the words searched, newest first; one can be deleted, then all
		Activity again = publicSearch(null);
		// The history has no duplicates here, newest first: 网络, 数据, 计算机网络.
		assertEquals("[网络, 数据, 计算机网络]", history(again).toString());
		ListView list = (ListView) again.findViewById(R.id.search_listview);
		// Row 1 (数据) is deleted by its own icon; clearing all then shows the empty note.
		row(list, 1).findViewById(R.id.searchhistory_img).performClick();
		assertEquals("[网络, 计算机网络]", history(again).toString());
		again.findViewById(R.id.searchhistory_delete).performClick();
		assertEquals("清除成功", String.valueOf(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, again.findViewById(R.id.searchhistory_note_noinfo).getVisibility());
	}

	@Test
	public void publicCourseSearchAppendsTheNextPageWhenScrolledToTheEnd() throws Exception {
		server = StubServer.start();
		// Twenty-five public test courses make a second page for the public search.
		for (int i = 1; i <= 25; i++) {
			JsonObject c = new JsonObject();
			c.addProperty("title", "公开测试课" + i);
			c.addProperty("publicCourse", "1");
			c.addProperty("status", "published");
			c.addProperty("price", "0");
			c.addProperty("source", "某大学");
			server.store.insert("courses", c);
		}
		Activity search = publicSearch(null);
		final android.widget.GridView grid = searchFor(search, "公开测试课", 20);
		scrollToEnd(grid);
		// The scroll appends 5 to the first 20. The first cell is number 1 and the 25th is number
		// 25, so the order is kept.
		Ui.waitUntil(() -> grid.getAdapter().getCount() == 25);
		assertEquals("公开测试课1", text(grid.getAdapter().getView(0, null, grid), R.id.boutique_course_name));
		assertEquals("公开测试课25", text(grid.getAdapter().getView(24, null, grid), R.id.boutique_course_name));
	}

	// ---- the old version's course screens (wyzc; nothing in the app opens them) ----

	/** Puts a fragment on a started screen, as a host screen adds it. */
	private static <F extends android.support.v4.app.Fragment> F host(FragmentActivity a, F fragment) {
		// Adds to android.R.id.content and runs the transaction at once, so getView() is ready
		// when this returns.
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		return fragment;
	}

	/** A child row of an expandable list as the list shows it, clicked by the user. */
	private static void clickChild(ExpandableListView list, int group, int child) {
		// performItemClick on an ExpandableListView takes a flat list position, so the child's
		// group/child pair is packed and turned into that position first.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(list.getExpandableListAdapter().getChildView(group, child, false, null, list), flat, 0);
	}

	@Test
	public void theOldHomeListsEachCollegesCoursesAndOpensTheTappedOne() throws Exception {
		server = StubServer.start();
		FragmentActivity main = (FragmentActivity) main();
		// The fragment is put on a running main screen instead of being reached through any tab.
		com.coder.wyzc.activity.MainFragment home = host(main, new com.coder.wyzc.activity.MainFragment());
		final ExpandableListView list = (ExpandableListView) home.getView().findViewById(R.id.my_listview);
		Ui.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 3);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		assertEquals("计算机学院", text(a.getGroupView(0, true, null, list), R.id.course_list_group_text));
		// Four of the college's courses are shown; the unpublished one is left out.
		assertEquals(4, a.getChildrenCount(0)); // Java, 数据结构, 人工智能导论, 计算机网络 (not the unpublished Python course)
		View java = a.getChildView(0, 0, false, null, list);
		assertEquals("Java程序设计", text(java, R.id.boutique_course_name));
		assertEquals("程序设计", text(java, R.id.boutique_course_type_text));
		assertEquals("12", text(java, R.id.boutique_course_study_text));
		// The banner dots (children of viewGroup) must number the stored banners whose status is
		// not "0".
		assertEquals(server.store.table("discover_banners").stream().filter(b -> !b.get("status").getAsString().equals("0")).count(), ((android.widget.LinearLayout) home.getView().findViewById(R.id.viewGroup)).getChildCount());
		clickChild(list, 0, 1);
		// The click opens the player for a result, with course 2's id, name and level "3".
		Intent play = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(VideoViewPlayingActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("2", play.getStringExtra("treeid"));
		assertEquals("数据结构", play.getStringExtra("tree_name"));
		assertEquals("3", play.getStringExtra("level"));
	}

	@Test
	public void theOldCourseListShowsAChannelsMajorsAsTabsAndTheirCourses() throws Exception {
		server = StubServer.start();
		FragmentActivity list = (FragmentActivity) start(com.coder.wyzc.activity.Courses_List_Activity.class, new Intent().putExtra("channel_id", "1"));
		final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) list.findViewById(R.id.pager);
		// Channel 1 has two majors, shown as two pager titles.
		Ui.waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		assertEquals("软件工程", pager.getAdapter().getPageTitle(0));
		assertEquals("计算机科学与技术", pager.getAdapter().getPageTitle(1));
		// Runs the main looper so the pager creates its first page's fragment.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		final ExpandableListView kinds = (ExpandableListView) page(list, 0).findViewById(R.id.classify_list);
		Ui.waitUntil(() -> kinds.getExpandableListAdapter().getGroupCount() == 2);
		ExpandableListAdapter a = kinds.getExpandableListAdapter();
		assertEquals("程序设计", text(a.getGroupView(0, true, null, kinds), R.id.course_list_group_text));
		assertEquals(2, a.getChildrenCount(0));
		assertEquals("数据结构", text(a.getChildView(0, 1, false, null, kinds), R.id.course_name));
		assertEquals("王老师", text(a.getChildView(0, 1, false, null, kinds), R.id.teacher_name));
		// A category with no course is still listed as a group, with no children.
		assertEquals(0, a.getChildrenCount(1)); // 软件测试 has no course
		clickChild(kinds, 0, 0);
		assertEquals("1", shadowOf(list).getNextStartedActivityForResult().intent.getStringExtra("treeid"));

		// an unknown channel has no majors: the screen says so
		start(com.coder.wyzc.activity.Courses_List_Activity.class, new Intent().putExtra("channel_id", "99"));
		// A channel with no majors ends with the server-failure toast.
		Ui.waitUntil(() -> "连接服务器失败。".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void theOldCourseDetailsShowTheServersIntroduction() throws Exception {
		server = StubServer.start();
		// A plain FragmentActivity is enough as a host: the fragment takes all it shows from its
		// arguments and the server.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		com.coder.wyzc.activity.Course_Particulars_Fragment details = new com.coder.wyzc.activity.Course_Particulars_Fragment();
		android.os.Bundle args = new android.os.Bundle();
		args.putString("treeid", "1");
		args.putString("tree_name", "Java程序设计");
		args.putString("level", "2");
		args.putString("studyNum", "12");
		args.putString("teacherName", "王老师");
		details.setArguments(args);
		final View v = host(host, details).getView();
		// The intro text comes from the server, so it is awaited. The audience and position texts
		// below are shown with six leading spaces.
		Ui.waitUntil(() -> text(v, R.id.course_introduce_content_text).contains("从零开始学Java"));
		assertEquals("课程介绍", text(v, R.id.course_introduce_text));
		assertEquals("      零基础的计算机专业学生", text(v, R.id.face_person_content_text));
		assertEquals("      Java开发工程师", text(v, R.id.face_position_content_text));
		// The study count comes from the studyNum argument, "12". Two comments are loaded.
		assertEquals("学习人数 :12", text(v, R.id.study_text));
		assertEquals(2, details.getArrayList_comment().size());
	}

	@Test
	public void theOldSearchListsTheMatchingCoursesOrSaysThereIsNone() throws Exception {
		server = StubServer.start();
		Activity found = start(com.coder.wyzc.activity.Search_Result_Activity.class, new Intent().putExtra("search_text", "数"));
		final ListView list = (ListView) found.findViewById(R.id.search_result_listview);
		// "数" matches two courses: 数据结构 first, then 高等数学.
		Ui.waitUntil(() -> list.getAdapter().getCount() == 2);
		View first = row(list, 0);
		assertEquals("数据结构", text(first, R.id.course_name_text));
		assertEquals("学习人数 :8", text(first, R.id.study_text));
		// The rating bar shows 5, compared within 0.01.
		assertEquals(5f, ((android.widget.RatingBar) first.findViewById(R.id.ratingBar1)).getRating(), 0.01);
		assertEquals("高等数学", text(row(list, 1), R.id.course_name_text));
		list.performItemClick(first, 0, 0);
		// A row click opens the player for a result with course id "2".
		assertEquals("2", shadowOf(found).getNextStartedActivityForResult().intent.getStringExtra("treeid"));

		Activity none = start(com.coder.wyzc.activity.Search_Result_Activity.class, new Intent().putExtra("search_text", "没有这门课"));
		// A search with no match hides the list and shows the no-info layout.
		Ui.waitUntil(() -> none.findViewById(R.id.search_result_listview).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, none.findViewById(R.id.no_info_layout).getVisibility());
	}
}
