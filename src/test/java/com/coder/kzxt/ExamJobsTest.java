/*
 * Robolectric tests drive the app's exam, homework, collection and question-and-answer screens the
 * way a user would, against a StubServer started at the top of each test. They check both what the
 * screens show and the rows the stub's store holds afterwards. Most tests log in through the main
 * screen, then open a screen from the me tab or from a hand-built intent, and start every next
 * screen from the intent its predecessor recorded. Loads finish asynchronously, so the tests poll
 * views with Ui.waitUntil. Results travel back by hand through receiveResult, and many tests end
 * by checking that the named server actions went over HTTPS.
 */
package com.coder.kzxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.coder.kzxt.activity.Course_Examination_Activity;
import com.coder.kzxt.activity.MainBottomTabPagerActivity;
import com.coder.kzxt.activity.TestPageActivity;
import com.coder.kzxt.activity.TestResultActivity;
import com.coder.kzxt.activity.TestpaperFirstActivity;
import com.coder.wyzc_formal_c.activity.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stub.StubServer;

/** Exams, homework, test papers and results, collections, course questions and answers: each job as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class ExamJobsTest {

	/**
	 * Reassigned by each test; favourites, examFavourite and question read its store, so they work
	 * only after StubServer.start() in the same test.
	 */
	private StubServer server;

	// ---- helpers ----

	/** Logs in, opens the main screen's me tab and taps one of its entries; returns the screen it opens. */
	private Activity fromMeTab(String account, String password, int entry) throws Exception {
		// After logIn the main screen is showing; the me tab is its fourth radio button.
		Activity main = logIn(account, password);
		main.findViewById(R.id.tab_rb_4).performClick();
		// Idling lets the pager switch pages and attach the me fragment before its view is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		// The tag follows FragmentPagerAdapter's "android:switcher:<pager id>:<position>" form, so
		// position 3 is the page behind the fourth tab.
		View me = ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":3").getView();
		me.findViewById(entry).performClick();
		// The entry must start its screen for result; otherwise getNextStartedActivityForResult
		// returns null and reading its intent throws a NullPointerException.
		return start(shadowOf(main).getNextStartedActivityForResult().intent);
	}

	/** Starts the app's main screen (as WelcomeActivity does) and logs in on the login screen. */
	private static Activity logIn(String account, String password) throws Exception {
		// setup() runs create, start and resume, so the tabs and pager exist before the login
		// runs.
		Activity main = Robolectric.buildActivity(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main")).setup().get();
		Ui.logIn(account, password);
		return main;
	}

	private static Activity start(Intent intent) throws Exception {
		// The target class comes from the intent's explicit component, so an implicit intent fails
		// here; asSubclass throws if the class is not an Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		// Runs the work the new screen posted to the main looper during setup, such as its first
		// load's callbacks.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static String text(Activity a, int id) {
		// Throws a ClassCastException if the view is not a TextView, and a NullPointerException if
		// the id is absent from the screen.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** My exams/homework: course title -> its papers' "title|status label". */
	private static Map<String, String> papers(Activity a) {
		// Builds every group and child view through the adapter instead of reading on-screen rows,
		// so collapsed or off-screen groups are still seen. Groups are keyed by their title, so
		// two groups with the same title would leave only the last one.
		ExpandableListView list = Ui.find(a.findViewById(R.id.my_listview), ExpandableListView.class);
		ExpandableListAdapter ad = list.getExpandableListAdapter();
		Map<String, String> shown = new HashMap<String, String>();
		for (int g = 0; g < ad.getGroupCount(); g++) {
			View group = ad.getGroupView(g, false, null, list);
			StringBuilder sb = new StringBuilder();
			for (int c = 0; c < ad.getChildrenCount(g); c++) {
				View child = ad.getChildView(g, c, false, null, list);
				// Each child adds "title|status;", so a group with papers A and B yields
				// "A|status;B|status;" and a group with no children maps to an empty string.
				sb.append(((TextView) child.findViewById(R.id.item_myListview_item_content)).getText()).append('|')
						.append(((TextView) child.findViewById(R.id.item_myListview_item_type)).getText()).append(';');
			}
			shown.put(((TextView) group.findViewById(R.id.item_myListview_item_text)).getText().toString(), sb.toString());
		}
		return shown;
	}

	private static ExpandableListAdapter loadedPapers(final Activity a) throws Exception {
		final ExpandableListView list = Ui.find(a.findViewById(R.id.my_listview), ExpandableListView.class);
		// Ends on either outcome: an adapter is set, or the empty-state layout is showing; in the
		// empty case the returned adapter is null.
		Ui.waitUntil(() -> list.getExpandableListAdapter() != null || a.findViewById(R.id.no_info_layout).getVisibility() == View.VISIBLE);
		return list.getExpandableListAdapter();
	}

	/** Taps child c of group g of my exams/homework. */
	private static void tapPaper(Activity a, int g, int c) {
		ExpandableListView list = Ui.find(a.findViewById(R.id.my_listview), ExpandableListView.class);
		// Clicks the item layout inside a freshly built child view, so the tap reaches the
		// listener the adapter puts on that view, not an ExpandableListView child-click callback.
		list.getExpandableListAdapter().getChildView(g, c, false, null, list).findViewById(R.id.item_myListview_item_layout).performClick();
	}

	private static void waitShown(final Activity a, final int id) throws Exception {
		// Used where a screen's content starts hidden and shows once its load has ended.
		Ui.waitUntil(() -> a.findViewById(id).getVisibility() == View.VISIBLE);
	}

	private static void clickDialogButton(int which) {
		// which is one of the DialogInterface.BUTTON_* constants; the latest dialog must be an
		// AlertDialog, or the cast throws.
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		((android.app.AlertDialog) d).getButton(which).performClick();
	}

	// ---- jobs ----

	@Test
	public void myExamsListTheStudentsPapersWithTheirStatusAndTheRangeSwitchSwapsThem() throws Exception {
		server = StubServer.start();
		final Activity exams = fromMeTab("student", "student123", R.id.sliding_my_exam_layout);
		loadedPapers(exams);
		Map<String, String> shown = papers(exams);
		// One group per course in the school range.
		assertEquals(2, shown.size()); // the student's school courses: Java程序设计 and 财务会计实务
		String java = shown.get("Java程序设计");
		// Long titles show shortened with "...", so "Java基础..." is how the paper "Java基础测验"
		// appears in the list.
		assertTrue(java, java.contains("Java基础...|开始答题;"));
		assertTrue(java, java.contains("Java期中...|查看结果;"));
		// A not-yet-started paper shows the not_begin label; this check has no trailing ';'.
		assertTrue(java, java.contains("Java期末...|" + exams.getString(R.string.not_begin)));
		// The exam list holds no homework titles.
		assertFalse(java, java.contains("作业"));

		// the title drop-down: all (public) exams
		exams.findViewById(R.id.title).performClick();
		// Tapping the title opens the range drop-down; its item 1 switches to the all (public)
		// range.
		ListView ranges = (ListView) exams.findViewById(R.id.listview);
		shadowOf(ranges).performItemClick(1);
		// Waits on a key only the public range has, because the group count is 2 in both ranges
		// and so cannot show that the reload ended.
		Ui.waitUntil(() -> papers(exams).containsKey("人工智能导论"));
		assertEquals(2, papers(exams).size()); // public courses: 人工智能导论 and 计算机网络
		assertEquals(exams.getString(R.string.all_text), text(exams, R.id.title));
		Ui.assertOverHttps(server, "getMyTestpaterAction");
	}

	@Test
	public void myHomeworkListsOnlyHomeworkWithItsStatus() throws Exception {
		server = StubServer.start();
		Activity works = fromMeTab("student", "student123", R.id.sliding_my_practice_layout);
		loadedPapers(works);
		String java = papers(works).get("Java程序设计");
		assertTrue(java, java.contains("第一章课后作...|" + works.getString(R.string.goon_test)));
		assertTrue(java, java.contains("第二章课后作...|" + works.getString(R.string.not_publish_result)));
		assertFalse(java, java.contains("考试"));
		Ui.assertOverHttps(server, "getMyTestpaterAction");
	}

	@Test
	public void studentTakesAPaperAndSeesTheResultTheServerGraded() throws Exception {
		server = StubServer.start();
		Activity exams = fromMeTab("student", "student123", R.id.sliding_my_exam_layout);
		loadedPapers(exams);
		// Group 0, child 0 is Java基础测验 because that is the adapter's order for this student.
		tapPaper(exams, 0, 0); // Java基础测验, startable
		// The IntentForResult is kept so the cover's result can later be fed back to the exam list
		// with the same intent.
		ShadowActivity.IntentForResult toCover = shadowOf(exams).getNextStartedActivityForResult();
		final Activity cover = start(toCover.intent);
		waitShown(cover, R.id.start_pager_bt);
		assertEquals("Java基础测验", text(cover, R.id.paper_name));
		assertEquals("开始考试", text(cover, R.id.start_pager_bt));
		// The cover lists the paper's four questions before the test starts.
		assertEquals(4, ((ListView) cover.findViewById(R.id.pager_list)).getAdapter().getCount());

		// start: one question a page; answer two right, one wrong, leave the fill blank
		cover.findViewById(R.id.start_pager_bt).performClick();
		ShadowActivity.IntentForResult toPage = shadowOf(cover).getNextStartedActivityForResult();
		final Activity page = start(toPage.intent);
		waitShown(page, R.id.question_scroll);
		// Shows the question index "n/total".
		assertEquals("1/4", text(page, R.id.question_index_tx));
		// The page reuses one choices container for every question, so each child index picks an
		// option of the question currently shown.
		LinearLayout choices = (LinearLayout) page.findViewById(R.id.choices_ly);
		((CheckBox) choices.getChildAt(1)).setChecked(true); // single choice: B main() (right)
		page.findViewById(R.id.next_tx).performClick();
		((CheckBox) choices.getChildAt(0)).setChecked(true); // multiple choice: A only (wrong)
		page.findViewById(R.id.next_tx).performClick();
		((CheckBox) choices.getChildAt(0)).setChecked(true); // judge: 对 (right)
		// rightText submits the paper; the fourth, fill-in question stays blank.
		page.findViewById(R.id.rightText).performClick();
		clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
		Ui.waitUntil(() -> page.isFinishing());
		// The page finishes with result code 2 once the submit has gone through.
		assertEquals(2, shadowOf(page).getResultCode());

		JsonObject result = server.store.find("test_results", "id", "1");
		assertEquals("finished", result.get("status").getAsString());
		// The stub grades the submission: two right answers score 10.0, and the result rows below
		// show the single choice counting 5.0 of it.
		assertEquals("10.0", result.get("score").getAsString());

		// the cover closes with 2 and the list reloads: the paper now offers its result
		shadowOf(cover).receiveResult(toPage.intent, 2, null);
		assertTrue(cover.isFinishing());
		shadowOf(exams).receiveResult(toCover.intent, shadowOf(cover).getResultCode(), null);
		final Activity examsNow = exams;
		// String.valueOf turns a missing group into "null" while the list reloads, so the check
		// fails quietly and keeps polling instead of throwing.
		Ui.waitUntil(() -> String.valueOf(papers(examsNow).get("Java程序设计")).contains("Java基础...|查看结果"));

		// the result screen: per-type counts and scores from the server's grading
		tapPaper(exams, 0, 0);
		// Once a paper has a result, the same position opens the result screen with a plain
		// startActivity, hence getNextStartedActivity.
		final Activity result1 = start(shadowOf(exams).getNextStartedActivity());
		waitShown(result1, R.id.resultLy);
		assertEquals("10.0", text(result1, R.id.score_tx));
		assertEquals(result1.getString(R.string.read_over), text(result1, R.id.result_tx));
		ListAdapter rows = ((ListView) result1.findViewById(R.id.mainList)).getAdapter();
		// One row per question type, four in all.
		assertEquals(4, rows.getCount());
		View single = rows.getView(0, null, null);
		// The right count and the "/total" part sit in separate views.
		assertEquals("1", ((TextView) single.findViewById(R.id.right_num_tx)).getText().toString());
		assertEquals("/1", ((TextView) single.findViewById(R.id.all_num_tx)).getText().toString());
		assertEquals("5.0", ((TextView) single.findViewById(R.id.right_score_tx)).getText().toString());
		View multi = rows.getView(1, null, null);
		assertEquals("0", ((TextView) multi.findViewById(R.id.right_num_tx)).getText().toString());

		// the analysis: my answer beside the right one
		result1.findViewById(R.id.rightText).performClick();
		Activity analysis = start(shadowOf(result1).getNextStartedActivity());
		waitShown(analysis, R.id.question_scroll);
		assertEquals("我的答案：B", text(analysis, R.id.my_answer_tx));
		assertEquals("正确答案：B", text(analysis, R.id.right_answer_tx));
		analysis.findViewById(R.id.next_tx).performClick();
		assertEquals("我的答案：A", text(analysis, R.id.my_answer_tx));
		// A multiple-choice key lists its letters joined by "；".
		assertEquals("正确答案：A；C", text(analysis, R.id.right_answer_tx));
		Ui.assertOverHttps(server, "getTestpaperInfoAction", "testResultAction");
	}

	@Test
	public void homeworkWithAnEssayWaitsForGradingAndTheCoverContinuesASavedOne() throws Exception {
		server = StubServer.start();
		logIn("student", "student123");
		// 第一章课后作业 is in progress: the cover continues it with the answer saved before
		final Activity cover = start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TestpaperFirstActivity.class)
				.putExtra("name", "第一章课后作业").putExtra("testId", "2").putExtra("publicCourse", "0"));
		waitShown(cover, R.id.continue_pager_bt);
		assertEquals("继续作业", text(cover, R.id.continue_pager_bt));
		assertEquals(cover.getString(R.string.no_time_limit), text(cover, R.id.synopsis_time_tx));
		cover.findViewById(R.id.continue_pager_bt).performClick();
		final Activity page = start(shadowOf(cover).getNextStartedActivityForResult().intent);
		waitShown(page, R.id.question_scroll);
		assertEquals("作业", text(page, R.id.title));
		LinearLayout choices = (LinearLayout) page.findViewById(R.id.choices_ly);
		// Option B comes back checked from the answer saved earlier.
		assertTrue(((CheckBox) choices.getChildAt(1)).isChecked());
		page.findViewById(R.id.next_tx).performClick();
		((android.widget.EditText) page.findViewById(R.id.answer_et)).setText("JDK 包含 JRE 和开发工具");
		page.findViewById(R.id.next_tx).performClick(); // the last question: submit
		clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
		Ui.waitUntil(() -> page.isFinishing());

		JsonObject result = server.store.find("test_results", "id", "2");
		// An essay answer leaves the result reviewing rather than finished, and the typed text is
		// stored with the answers.
		assertEquals("reviewing", result.get("status").getAsString());
		assertTrue(result.get("answers").getAsString().contains("JDK 包含 JRE 和开发工具"));

		// the result screen says it is being graded, without a score or analysis
		final Activity res = start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TestResultActivity.class)
				.putExtra("resultId", "2").putExtra("publicCourse", "0"));
		waitShown(res, R.id.resultLy);
		assertEquals(res.getString(R.string.checking), text(res, R.id.result_tx));
		assertEquals(View.VISIBLE, res.findViewById(R.id.noExamines).getVisibility());
		// No analysis entry is offered while the result is being graded.
		assertFalse(res.findViewById(R.id.rightText).getVisibility() == View.VISIBLE);
	}

	@Test
	public void courseExamsFromANotificationListThatCoursesPapersOfThatType() throws Exception {
		server = StubServer.start();
		logIn("student", "student123");
		final Activity list = start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Course_Examination_Activity.class)
				.putExtra("type", "homework").putExtra("courseId", "1").putExtra("publicCourse", "0"));
		final ListView rows = Ui.find(list.findViewById(R.id.mpull_listview), ListView.class);
		// The list fills asynchronously; an adapter count above zero means the first load has
		// arrived.
		Ui.waitUntil(() -> rows.getAdapter().getCount() > 0);
		assertEquals(list.getString(R.string.work), text(list, R.id.title));
		assertEquals(2, rows.getAdapter().getCount());
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("第一章课后作业", ((TextView) first.findViewById(R.id.test_name_tx)).getText().toString());
		// The in-progress paper shows the continue marker.
		assertEquals(View.VISIBLE, first.findViewById(R.id.test_continue_tx).getVisibility());

		// status 4 (waiting for grading) only says so
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.child_ly).performClick();
		// The status 4 row starts no screen; it only raises this toast.
		assertEquals(list.getString(R.string.test_wrong1), ShadowToast.getTextOfLatestToast());
		// status 3 opens the cover
		first.findViewById(R.id.child_ly).performClick();
		Intent cover = shadowOf(list).getNextStartedActivityForResult().intent;
		// The cover intent carries the paper's id as testId.
		assertEquals("2", cover.getStringExtra("testId"));
	}

	// ---- favourites and collections ----

	private static View tab(Activity a, int position) {
		// Uses the same FragmentPagerAdapter tag form on the pager id; the fragment exists only
		// after its page was shown and the looper idled, otherwise getView is called on null.
		return ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	private static ListView listOf(View tab) {
		// The pull-to-refresh wrapper holds a plain ListView, found inside it.
		return Ui.find(tab.findViewById(R.id.pullToRefreshView), ListView.class);
	}

	private static int rows(ListView list) {
		// Counts only data rows: an adapter of 23 with one header and no footer gives 22. It is 0
		// before any adapter is set, so wait conditions can poll it from the start.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private int favourites() {
		// Reads the stub's favourites table directly, across all users and ranges.
		return server.store.table("question_favorites").size();
	}

	@Test
	public void favouriteAQuestionFromTheAnalysisAndTakeItBack() throws Exception {
		server = StubServer.start();
		logIn("student", "student123");
		final Activity res = start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TestResultActivity.class)
				.putExtra("resultId", "3").putExtra("publicCourse", "0"));
		waitShown(res, R.id.resultLy); // the result has loaded (its layout starts hidden)
		// Waits for rightText as well, since the analysis entry may become visible separately from
		// the layout.
		waitShown(res, R.id.rightText);
		res.findViewById(R.id.rightText).performClick();
		Activity analysis = start(shadowOf(res).getNextStartedActivity());
		final TextView favorite = (TextView) analysis.findViewById(R.id.favorite_tx);
		// Counts are taken relative to this value, so the test does not depend on how many
		// favourites are seeded.
		final int before = favourites();
		favorite.performClick(); // question 7 is not a favourite yet
		Ui.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, favourites());
		// A second click on the same view takes the favourite back.
		favorite.performClick();
		Ui.waitUntil(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, favourites());
		Ui.assertOverHttps(server, "favoriteQuestionAction", "unFavoriteQuestionAction");
	}

	@Test
	public void myCollectionsListTheFavouriteTestQuestionsAndALongPressCancelsOne() throws Exception {
		server = StubServer.start();
		final Activity col = fromMeTab("student", "student123", R.id.sliding_my_collection_layout);
		((android.support.v4.view.ViewPager) col.findViewById(R.id.pager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		final ListView exams = listOf(tab(col, 1));
		Ui.waitUntil(() -> rows(exams) == 2);
		View first = exams.getAdapter().getView(0, null, exams);
		// A row joins the question number, its score and its stem.
		assertEquals("1.（50.0分）接口中可以定义构造方法。", ((TextView) first.findViewById(R.id.mycollection_content)).getText().toString());
		// The second line ends with the title of the paper the question came from.
		assertTrue(((TextView) first.findViewById(R.id.mycollection_root)).getText().toString().endsWith("Java期中考试"));
		Ui.assertOverHttps(server, "showFavoriteQuestionAction");

		// tap: the question with its answer
		first.findViewById(R.id.mycollection_layout).performClick();
		Activity info = start(shadowOf(col).getNextStartedActivity());
		assertTrue(text(info, R.id.right_answer_tx), text(info, R.id.right_answer_tx).contains("错"));

		// long-press: cancel the favourite
		first.findViewById(R.id.mycollection_layout).performLongClick();
		// In this dialog the negative button confirms cancelling the favourite.
		clickDialogButton(android.content.DialogInterface.BUTTON_NEGATIVE);
		Ui.waitUntil(() -> rows(exams) == 1);
		// The store's favourites table, across all users and ranges, now holds two rows.
		assertEquals(2, favourites());

		// the range switch: the public course's favourite
		col.findViewById(R.id.title).performClick();
		// Item 1 of the drop-down switches to the public range, which holds one favourite.
		shadowOf((ListView) col.findViewById(R.id.listview)).performItemClick(1);
		Ui.waitUntil(() -> rows(exams) == 1 && exams.getAdapter().getView(0, null, exams).findViewById(R.id.mycollection_content)
				.toString() != null && ((TextView) exams.getAdapter().getView(0, null, exams).findViewById(R.id.mycollection_content))
				.getText().toString().contains("机器学习"));
	}

	@Test
	public void myCollectionsListTheCollectedQuestionsAndCollectingInTheDetailAddsOne() throws Exception {
		server = StubServer.start();
		final Activity col = fromMeTab("student", "student123", R.id.sliding_my_collection_layout);
		// Page 0 of the pager lists the collected course questions and needs no page switch.
		final ListView questions = listOf(tab(col, 0));
		Ui.waitUntil(() -> rows(questions) == 2);
		assertEquals("课堂讨论：你最喜欢 Java 的哪个特性？", ((com.coder.kzxt.entity.QuestionEntity) questions.getAdapter().getItem(0)).getTitle());

		// open question 1 from its course list and collect it through the menu
		Activity detail = question("1", "0");
		// item_one_ly is the collect entry of the detail's menu.
		menu(detail, R.id.item_one_ly);
		// The store's collections table reaching four rows shows the collect request landed.
		Ui.waitUntil(() -> server.store.table("question_collections").size() == 4);
		assertEquals(detail.getString(R.string.opera_success), ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.leftImage).performClick();
		// Leaving the detail reports code 2, the result that makes the list refresh.
		assertEquals(2, shadowOf(detail).getResultCode());

		// back in collections a refresh lists it
		shadowOf(questions).performItemClick(0);
		// Row 0 is question 4, the question whose title the list showed first.
		Intent open = shadowOf(col).getNextStartedActivityForResult().intent;
		assertEquals("4", open.getStringExtra("questionId"));
		// Handing code 2 back makes the list reload and include question 1.
		shadowOf(col).receiveResult(open, 2, null);
		Ui.waitUntil(() -> rows(questions) == 3);
	}

	@Test
	public void aCollectedTestQuestionIsUnfavouritedFromItsPageAndCanBeFavouritedAgain() throws Exception {
		server = StubServer.start();
		final Activity col = fromMeTab("student", "student123", R.id.sliding_my_collection_layout);
		((android.support.v4.view.ViewPager) col.findViewById(R.id.pager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		final ListView exams = listOf(tab(col, 1));
		Ui.waitUntil(() -> rows(exams) == 2);
		exams.getAdapter().getView(0, null, exams).findViewById(R.id.mycollection_layout).performClick();
		Activity info = start(shadowOf(col).getNextStartedActivity());
		// The page shows the favourite question's stem.
		assertTrue(text(info, R.id.stem_tx).contains("接口中可以定义构造方法"));

		info.findViewById(R.id.favorite_tx).performClick();
		Ui.waitUntil(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		// No favourite of question 8 is left for member 2.
		assertEquals(null, examFavourite("8"));
		assertEquals(2, favourites());
		info.findViewById(R.id.favorite_tx).performClick(); // the page now offers to favourite it again
		Ui.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Favouriting again from the question page records the paper it belongs to, testId "3".
		assertEquals("3", examFavourite("8").get("testId").getAsString());
	}

	private JsonObject examFavourite(String questionId) {
		// A linear scan that returns the first match, or null; member "2" is the logged-in student
		// in the stub data, since the teacher locks questions as "1".
		for (JsonObject f : server.store.table("question_favorites")) {
			if (f.get("questionId").getAsString().equals(questionId) && f.get("mid").getAsString().equals("2")) {
				return f;
			}
		}
		return null;
	}

	// ---- questions and answers ----

	/** The question detail as the lists open it. */
	private Activity question(String id, String pc) throws Exception {
		// The detail needs the question's course id, taken from the store; an unknown id makes q
		// null and the next line throws.
		JsonObject q = server.store.find("course_questions", "id", id);
		// The latest dialog is remembered so that a newly shown one, such as a login prompt, also
		// ends the wait below.
		final android.app.Dialog shown = ShadowDialog.getLatestDialog();
		final Activity d = start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.coder.kzxt.activity.QuestionDetaiActivity.class)
				.putExtra("courseId", q.get("courseId").getAsString()).putExtra("questionId", id).putExtra("isCenter", pc)
				.putExtra("username", "李同学"));
		// The wait ends on success (the menu icon shows), on the failure layout, or on a new
		// dialog.
		Ui.waitUntil(() -> d.findViewById(R.id.rightImage).getVisibility() == View.VISIBLE
				|| d.findViewById(R.id.load_fail_layout).getVisibility() == View.VISIBLE || ShadowDialog.getLatestDialog() != shown);
		return d;
	}

	/** Opens the detail's menu and taps one of its items. */
	private static void menu(Activity detail, int item) {
		detail.findViewById(R.id.rightImage).performClick();
		// The menu is a PopupWindow, found as the application's latest popup.
		android.widget.PopupWindow pop = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(item).performClick();
	}

	private static ListView answers(Activity detail) {
		return Ui.find(detail.findViewById(R.id.pullToRefreshView), ListView.class);
	}

	@Test
	public void questionDetailShowsTheQuestionAndItsAnswersAndScrollingLoadsMore() throws Exception {
		server = StubServer.start();
		logIn("student", "student123");
		// Question 4 has 22 answers; the first page shows 20 of them.
		Activity detail = question("4", "0");
		final ListView list = answers(detail);
		View header = list.getAdapter().getView(0, null, list);
		assertEquals("课堂讨论：你最喜欢 Java 的哪个特性？", ((TextView) header.findViewById(R.id.question_title_tx)).getText().toString());
		assertEquals("Java程序设计", ((TextView) header.findViewById(R.id.course_name_tx)).getText().toString());
		assertEquals("22", ((TextView) header.findViewById(R.id.question_reply_num_tx)).getText().toString());
		assertEquals(20, rows(list));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.answer_ly).getVisibility());

		// scroll to the end: the second page is added under the first
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Ui.waitUntil(() -> rows(list) == 22);
		// Position 0 is the question header, so answer n sits at position n.
		assertEquals("第1条：我喜欢泛型。", ((com.coder.kzxt.entity.AnswerInfo) list.getAdapter().getItem(1)).getContent());
		assertEquals("第22条：我喜欢static 导入。", ((com.coder.kzxt.entity.AnswerInfo) list.getAdapter().getItem(22)).getContent());
		Ui.assertOverHttps(server, "getQuestionDetailAction");
	}

	@Test
	public void teacherGrabsAQuestionAndAnswersIt() throws Exception {
		server = StubServer.start();
		logIn("teacher", "teacher123");
		Activity detail = question("3", "0");
		// Tapping the answer bar first locks the question for the teacher, then opens the answer
		// screen.
		detail.findViewById(R.id.answer_ly).performClick();
		Ui.waitUntil(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
		// The lock records the teacher's id, "1".
		assertEquals("1", server.store.find("course_questions", "id", "3").get("lockedUid").getAsString());

		final Activity ask = start(shadowOf(detail).getNextStartedActivityForResult().intent);
		((android.widget.EditText) ask.findViewById(R.id.answer_ed)).setText("查询多用 ArrayList，频繁插入删除用 LinkedList。");
		ask.findViewById(R.id.send_tx).performClick();
		// The answer screen finishes with code 1 once the answer is sent.
		Ui.waitUntil(() -> shadowOf(ask).getResultCode() == 1);
		JsonObject q = server.store.find("course_questions", "id", "3");
		// postNum counts the new answer.
		assertEquals("1", q.get("postNum").getAsString());
		assertEquals("查询多用 ArrayList，频繁插入删除用 LinkedList。", server.store.find("question_answers", "questionId", "3").get("content").getAsString());
	}

	@Test
	public void aQuestionLockedByAnotherUserCannotBeAnswered() throws Exception {
		server = StubServer.start();
		// Locking the question for member 2 before the detail loads makes the detail report it as
		// not grabbable.
		server.store.find("course_questions", "id", "3").addProperty("lockedUid", "2");
		logIn("teacher", "teacher123");
		Activity detail = question("3", "0");
		// the detail says locked (canGrab 0) by someone else
		detail.findViewById(R.id.answer_ly).performClick();
		assertEquals(detail.getString(R.string.question_has_answered), ShadowToast.getTextOfLatestToast());
		// Nothing is started for a locked question.
		assertEquals(null, shadowOf(detail).getNextStartedActivityForResult());
	}

	@Test
	public void askerAdoptsTheTeachersAnswerWithARating() throws Exception {
		server = StubServer.start();
		logIn("student", "student123");
		final Activity detail = question("1", "0");
		final ListView list = answers(detail);
		// The asker sees no answer bar on their own question.
		assertEquals(View.GONE, detail.findViewById(R.id.answer_ly).getVisibility()); // own question
		Ui.waitUntil(() -> list.getAdapter().getCount() > 1);
		View row = list.getAdapter().getView(1, null, list);
		// Ui.describe of the row has no RatingBar before adoption.
		assertFalse(Ui.describe(row, "").contains("RatingBar")); // not the best answer yet: no stars
		row.findViewById(R.id.adopt_tx).performClick();
		android.app.Dialog rate = ShadowDialog.getLatestDialog();
		// Confirming without a rating only raises a toast asking for a score first.
		rate.findViewById(R.id.confirm_bt).performClick();
		assertEquals(detail.getString(R.string.ensure_after_score), ShadowToast.getTextOfLatestToast());
		((android.widget.RatingBar) rate.findViewById(R.id.ratingbar)).setRating(4);
		rate.findViewById(R.id.confirm_bt).performClick();
		// Adopting marks the answer best, stores the 4-star score and sets the question's status
		// to 1.
		Ui.waitUntil(() -> "1".equals(server.store.find("question_answers", "id", "1").get("isBest").getAsString()));
		assertEquals("4", server.store.find("question_answers", "id", "1").get("score").getAsString());
		assertEquals("1", server.store.find("course_questions", "id", "1").get("questionStatus").getAsString());
		Ui.waitUntil(() -> detail.getString(R.string.adopt_success).equals(ShadowToast.getTextOfLatestToast()));
		View header = list.getAdapter().getView(0, null, list);
		// After the adoption the header shows the question as resolved.
		assertEquals(detail.getString(R.string.resolved), ((TextView) header.findViewById(R.id.question_status_tx)).getText().toString());
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.best_answer_ly).getVisibility());
		assertTrue(Ui.describe(list.getAdapter().getView(1, null, list), "").contains("RatingBar"));
	}

	@Test
	public void questionMenuReportsAndTheTeacherClosesAQuestion() throws Exception {
		server = StubServer.start();
		logIn("teacher", "teacher123");
		final Activity detail = question("1", "0");
		// item_two_ly opens the report reasons; item 1 of that list files a report of type
		// "question".
		menu(detail, R.id.item_two_ly);
		android.app.Dialog reasons = ShadowDialog.getLatestDialog();
		ListView items = Ui.find(reasons.getWindow().getDecorView(), ListView.class);
		shadowOf(items).performItemClick(1);
		Ui.waitUntil(() -> server.store.table("reports").size() == 1);
		assertEquals("question", server.store.table("reports").get(0).get("type").getAsString());

		// item_tr_ly closes the question: the store marks it deleted, and the detail finishes with
		// code 1.
		menu(detail, R.id.item_tr_ly);
		Ui.waitUntil(() -> detail.isFinishing());
		assertEquals("1", server.store.find("course_questions", "id", "1").get("isDelete").getAsString());
		assertEquals(1, shadowOf(detail).getResultCode());
	}

	@Test
	public void myQuestionsShowOneTabPerTypeWithThatTypesQuestions() throws Exception {
		server = StubServer.start();
		final Activity mine = fromMeTab("student", "student123", R.id.sliding_my_questions_layout);
		// The pager gets its adapter only after the types load, so both the adapter and its two
		// pages are awaited.
		Ui.waitUntil(() -> ((android.support.v4.view.ViewPager) mine.findViewById(R.id.pager)).getAdapter() != null
				&& ((android.support.v4.view.ViewPager) mine.findViewById(R.id.pager)).getAdapter().getCount() == 2);
		shadowOf(Looper.getMainLooper()).idle();
		final ListView asked = listOf(tab(mine, 0));
		Ui.waitUntil(() -> rows(asked) == 3);
		assertEquals("语音提问：接口和抽象类有什么区别？", ((com.coder.kzxt.entity.QuestionEntity) asked.getAdapter().getItem(0)).getTitle());
		assertEquals("抢答：ArrayList 和 LinkedList 怎么选？", ((com.coder.kzxt.entity.QuestionEntity) asked.getAdapter().getItem(1)).getTitle());
		((android.support.v4.view.ViewPager) mine.findViewById(R.id.pager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		final ListView answered = listOf(tab(mine, 1));
		Ui.waitUntil(() -> rows(answered) == 1);
		// The answered tab lists question 4.
		assertEquals("4", ((com.coder.kzxt.entity.QuestionEntity) answered.getAdapter().getItem(0)).getQuestionId());
	}


	@Test
	public void theCoursePlayersQuestionTabListsThatCoursesQuestions() throws Exception {
		server = StubServer.start();
		logIn("student", "student123");
		final Activity player = start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.coder.kzxt.activity.VideoViewPlayingActivity.class)
				.putExtra("treeid", "1").putExtra("tree_name", "Java程序设计").putExtra("publicCourse", "0"));
		((android.support.v4.view.ViewPager) player.findViewById(R.id.pager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		final ListView questions = listOf(tab(player, 1));
		Ui.waitUntil(() -> rows(questions) == 5);
		// Row 1 is question 4, which belongs to this course.
		assertEquals("课堂讨论：你最喜欢 Java 的哪个特性？", ((com.coder.kzxt.entity.QuestionEntity) questions.getAdapter().getItem(1)).getTitle());
	}

	// ---- the old version's Q&A screens (index.php c=...), each in a plain FragmentActivity ----

	/** Shows an old-version fragment in a plain FragmentActivity and returns its list once the first load has ended. */
	private static com.coder.kzxt.views.CustomListView hosted(android.support.v4.app.Fragment f) throws Exception {
		// A bare FragmentActivity hosts the fragment; executePendingTransactions makes its view
		// exist at once instead of on a later looper pass.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		final View v = f.getView();
		// The loading layout goes away when the first load ends, whether it succeeded or failed.
		Ui.waitUntil(() -> v.findViewById(R.id.jiazai_layout).getVisibility() == View.GONE);
		return (com.coder.kzxt.views.CustomListView) v.findViewById(R.id.my_listview);
	}

	private static View oldRow(ListView list, int i) {
		// Adds the header count, so i counts data rows from 0.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	private static String oldTitle(ListView list, int i) {
		return ((TextView) oldRow(list, i).findViewById(R.id.my_question_content_text)).getText().toString();
	}

	@Test
	public void oldMyAnswersListWhatTheTeacherAnsweredAndARowOpensTheQuestionDetail() throws Exception {
		server = StubServer.start();
		logIn("teacher", "teacher123");
		com.coder.wyzc.activity.My_Question_Reply_Fragment f = new com.coder.wyzc.activity.My_Question_Reply_Fragment();
		ListView list = hosted(f);
		assertEquals(2, rows(list));
		assertEquals("课堂讨论：你最喜欢 Java 的哪个特性？", oldTitle(list, 0));
		// The answer count shows in the form "回答(n)".
		assertEquals("回答(22)", ((TextView) oldRow(list, 0).findViewById(R.id.question_number_text)).getText().toString());
		assertEquals("main 方法为什么必须是 static 的？", oldTitle(list, 1));
		assertEquals("李同学", ((TextView) oldRow(list, 1).findViewById(R.id.user_name)).getText().toString());
		Ui.assertOverHttps(server, "myAnswer");

		// a row opens the question detail with the old extras (id, ctime, ans_count), which shows that question
		list.performItemClick(null, 1 + list.getHeaderViewsCount(), 0);
		Intent open = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals("1", open.getStringExtra("id"));
		final Activity detail = start(open);
		final ListView answers = answers(detail);
		Ui.waitUntil(() -> answers.getAdapter().getCount() > 1);
		View header = answers.getAdapter().getView(0, null, answers);
		assertEquals("main 方法为什么必须是 static 的？", ((TextView) header.findViewById(R.id.question_title_tx)).getText().toString());
		assertEquals("因为 JVM 启动时还没有创建任何对象，只能调用静态方法。", ((com.coder.kzxt.entity.AnswerInfo) answers.getAdapter().getItem(1)).getContent());
	}

	@Test
	public void oldAwaitingQuestionsAreTheOpenOnesOfTheTeachersCoursesAndAPictureOpensLarge() throws Exception {
		server = StubServer.start();
		logIn("teacher", "teacher123");
		com.coder.wyzc.activity.Await_Qnswer_Question_Fragment f = new com.coder.wyzc.activity.Await_Qnswer_Question_Fragment();
		ListView list = hosted(f);
		assertEquals(3, rows(list)); // questions 6, 5 and 3: asked by the student in the teacher's courses, not answered yet
		assertEquals("语音提问：接口和抽象类有什么区别？", oldTitle(list, 0));
		assertEquals("神经网络为什么需要激活函数？", oldTitle(list, 1));
		View row = oldRow(list, 2);
		assertEquals("抢答：ArrayList 和 LinkedList 怎么选？", oldTitle(list, 2));
		// The row shows its picture strip, with the third slot hidden.
		assertEquals(View.VISIBLE, row.findViewById(R.id.pic_ly).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.img3).getVisibility());
		Ui.assertOverHttps(server, "waitMeAsk");

		// the first picture, large: Show_Image_Activity loads imgurl + ".w400.jpg" from the server
		row.findViewById(R.id.img1).performClick();
		Intent zoom = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals("http://c.school.example/img/question/list1.jpg", zoom.getStringExtra("imgurl"));
		final Activity big = start(zoom);
		final android.widget.ImageView img = (android.widget.ImageView) big.findViewById(R.id.show_img);
		// The load is done once the ImageView holds a decoded BitmapDrawable.
		Ui.waitUntil(() -> img.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		assertEquals(400, ((android.graphics.drawable.BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
		big.findViewById(R.id.back_bt).performClick();
		assertTrue(big.isFinishing());

		// once the teacher has answered question 6 it is no longer waiting
		JsonObject a = new JsonObject();
		a.addProperty("questionId", "6");
		a.addProperty("mid", "1");
		a.addProperty("content", "接口只定义行为，抽象类可以带状态和实现。");
		server.store.insert("question_answers", a);
		ListView again = hosted(new com.coder.wyzc.activity.Await_Qnswer_Question_Fragment());
		assertEquals(2, rows(again));
	}

	@Test
	public void oldCourseQuestionsListThatCourseAndScrollingLoadsTheNextPageBelow() throws Exception {
		server = StubServer.start();
		// Twelve questions for course 2 with rising ctime, so the list shows the newest, question
		// 12, first.
		for (int i = 1; i <= 12; i++) {
			JsonObject q = new JsonObject();
			q.addProperty("courseId", "2");
			q.addProperty("mid", "2");
			q.addProperty("title", "数据结构第" + i + "问");
			q.addProperty("ctime", String.valueOf(1709800000 + i));
			q.addProperty("postNum", "0");
			server.store.insert("course_questions", q);
		}
		com.coder.wyzc.activity.Course_Questions_Frament f = new com.coder.wyzc.activity.Course_Questions_Frament();
		Bundle args = new Bundle();
		args.putString("treeid", "2");
		f.setArguments(args);
		final ListView list = hosted(f); // no login needed
		// The first page holds ten questions.
		assertEquals(10, rows(list));
		assertEquals("数据结构第12问", oldTitle(list, 0));
		// the list's foot loads page 2, added below page 1
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		Ui.waitUntil(() -> rows(list) == 12);
		assertEquals("数据结构第12问", oldTitle(list, 0));
		// The oldest question, question 1, ends up last, after page 2 has been appended.
		assertEquals("数据结构第1问", oldTitle(list, 11));
	}

	/** Frames of the voice icon: play_voice has 3, play_voice_false 1 (both animation-lists the code casts). */
	private static int frames(android.widget.ImageView voice) {
		// Throws a ClassCastException if the icon's drawable is not an AnimationDrawable.
		return ((android.graphics.drawable.AnimationDrawable) voice.getDrawable()).getNumberOfFrames();
	}

	@Test
	public void aVoiceQuestionPlaysInTheOldListAndInTheDetail() throws Exception {
		server = StubServer.start();
		// Registers the question's audio with an 8000 ms duration so ShadowMediaPlayer can prepare
		// and play it; the row shows that duration as 8".
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource("http://c.school.example/audio/question-6.mp3"),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(8000, 0));
		com.coder.wyzc.activity.Course_Questions_Frament f = new com.coder.wyzc.activity.Course_Questions_Frament();
		Bundle args = new Bundle();
		args.putString("treeid", "1");
		f.setArguments(args);
		ListView list = hosted(f);
		assertEquals(5, rows(list));
		View row = oldRow(list, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.voice_ly).getVisibility());
		assertEquals("8\"", ((TextView) row.findViewById(R.id.video_time_text)).getText().toString());
		android.widget.ImageView voice = (android.widget.ImageView) row.findViewById(R.id.video_question_img);
		// Tapping the voice bubble starts playback and the icon's animation.
		row.findViewById(R.id.video_question_bj_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((android.graphics.drawable.AnimationDrawable) voice.getDrawable()).isRunning());
		assertEquals(3, frames(voice)); // play_voice
		// oldRow builds the row anew, so it reflects the adapter's playing state rather than the
		// view captured before the tap.
		assertEquals(View.VISIBLE, oldRow(list, 0).findViewById(R.id.voice_progress_header).getVisibility()); // the row redrawn as playing
		// Advancing nine seconds, past the eight-second duration, lets the completion callback
		// fire and reset the icon.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(9)); // played to the end
		assertEquals(1, frames(voice)); // play_voice_false
		assertEquals(View.GONE, oldRow(list, 0).findViewById(R.id.voice_progress_header).getVisibility());

		// the same question's detail plays it from its header
		logIn("student", "student123");
		Activity detail = question("6", "0");
		View header = answers(detail).getAdapter().getView(0, null, answers(detail));
		assertEquals(View.VISIBLE, header.findViewById(R.id.voice_ly).getVisibility());
		android.widget.ImageView headVoice = (android.widget.ImageView) header.findViewById(R.id.video_question_img);
		header.findViewById(R.id.video_question_bj_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, frames(headVoice)); // play_voice
		// In the detail header the progress view stays hidden while the voice plays.
		assertEquals(View.GONE, header.findViewById(R.id.voice_progress_header).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(9));
		assertEquals(1, frames(headVoice)); // play_voice_false again
	}

	@Test
	public void oldPicturePreviewDeletesAPickedPhotoAndClosesAfterTheLast() throws Exception {
		server = StubServer.start();
		// Bimp holds static lists shared across tests, so they are cleared before the two picked
		// photos are added.
		java.util.List<String> picked = com.coder.kzxt.utils.Bimp.drr;
		picked.clear();
		com.coder.kzxt.utils.Bimp.bmp.clear();
		for (String name : new String[] { "/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg" }) {
			picked.add(name);
			com.coder.kzxt.utils.Bimp.bmp.add(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.RGB_565));
		}
		// max counts the picked photos and drops with each deletion.
		com.coder.kzxt.utils.Bimp.max = 2;
		// as the class chat's photo grid opens it (a device hands the list over as a copy)
		Activity pics = start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.coder.wyzc.activity.ViewPagePicsActivity.class)
				.putStringArrayListExtra("sd_urls", new java.util.ArrayList<String>(picked)).putExtra("isShowDel", "0"));
		assertEquals("2", text(pics, R.id.all_position));
		assertEquals(View.VISIBLE, pics.findViewById(R.id.del_pic_button).getVisibility());
		pics.findViewById(R.id.del_pic_button).performClick();
		// Deleting the first photo removes a.jpg from Bimp's list and lowers max from 2 to 1.
		assertEquals(java.util.Arrays.asList("/sdcard/DCIM/b.jpg"), picked);
		assertEquals(1, com.coder.kzxt.utils.Bimp.max);
		assertEquals("1", text(pics, R.id.all_position));
		pics.findViewById(R.id.del_pic_button).performClick();
		// Deleting the last photo empties the list and closes the screen with code 2.
		assertTrue(picked.isEmpty());
		assertTrue(pics.isFinishing());
		assertEquals(2, shadowOf(pics).getResultCode());

		// a sent picture ("1") is only shown
		Activity sent = start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.coder.wyzc.activity.ViewPagePicsActivity.class)
				.putStringArrayListExtra("sd_urls", new java.util.ArrayList<String>(java.util.Arrays.asList("http://c.school.example/img/question/list1.jpg"))).putExtra("isShowDel", "1"));
		// With isShowDel "1" the delete button is hidden.
		assertEquals(View.GONE, sent.findViewById(R.id.del_pic_button).getVisibility());
	}

	// ---- rules and error paths ----

	@Test
	public void oldMyAnswersWithoutLoginShowTheLoadFailure() throws Exception {
		server = StubServer.start();
		// No login here, so the fragment's load fails.
		com.coder.wyzc.activity.My_Question_Reply_Fragment f = new com.coder.wyzc.activity.My_Question_Reply_Fragment();
		ListView list = hosted(f);
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.load_fail_layout).getVisibility());
		// On failure the list is hidden and the failure layout shown.
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void withoutLoginTheDetailAsksToLogInAgainAndAnEmptyCourseShowsNoExams() throws Exception {
		server = StubServer.start();
		// The main screen is built without logging in, so the detail cannot load as a member.
		Robolectric.buildActivity(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main")).setup();
		// question() returns once the login prompt appears as a new dialog.
		question("1", "0");
		com.coder.kzxt.views.CustomNewDialog relogin = (com.coder.kzxt.views.CustomNewDialog) ShadowDialog.getLatestDialog();
		assertTrue(relogin.isShowing());

		logIn("student", "student123");
		final Activity list = start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Course_Examination_Activity.class)
				.putExtra("type", "testpaper").putExtra("courseId", "2").putExtra("publicCourse", "0"));
		waitShown(list, R.id.no_info_layout);
	}
}
