package com.coder.kzxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

	private StubServer server;

	// ---- helpers ----

	/** Logs in, opens the main screen's me tab and taps one of its entries; returns the screen it opens. */
	private Activity fromMeTab(String account, String password, int entry) throws Exception {
		Activity main = logIn(account, password);
		main.findViewById(R.id.tab_rb_4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View me = ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":3").getView();
		me.findViewById(entry).performClick();
		return start(shadowOf(main).getNextStartedActivityForResult().intent);
	}

	/** Starts the app's main screen (as WelcomeActivity does) and logs in on the login screen. */
	private static Activity logIn(String account, String password) throws Exception {
		Activity main = Robolectric.buildActivity(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main")).setup().get();
		Ui.logIn(account, password);
		return main;
	}

	private static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** My exams/homework: course title -> its papers' "title|status label". */
	private static Map<String, String> papers(Activity a) {
		ExpandableListView list = (ExpandableListView) Ui.find(a.findViewById(R.id.my_listview), ExpandableListView.class);
		ExpandableListAdapter ad = list.getExpandableListAdapter();
		Map<String, String> shown = new HashMap<String, String>();
		for (int g = 0; g < ad.getGroupCount(); g++) {
			View group = ad.getGroupView(g, false, null, list);
			StringBuilder sb = new StringBuilder();
			for (int c = 0; c < ad.getChildrenCount(g); c++) {
				View child = ad.getChildView(g, c, false, null, list);
				sb.append(((TextView) child.findViewById(R.id.item_myListview_item_content)).getText()).append('|')
						.append(((TextView) child.findViewById(R.id.item_myListview_item_type)).getText()).append(';');
			}
			shown.put(((TextView) group.findViewById(R.id.item_myListview_item_text)).getText().toString(), sb.toString());
		}
		return shown;
	}

	private static ExpandableListAdapter loadedPapers(final Activity a) throws Exception {
		final ExpandableListView list = (ExpandableListView) Ui.find(a.findViewById(R.id.my_listview), ExpandableListView.class);
		Ui.waitUntil(() -> list.getExpandableListAdapter() != null || a.findViewById(R.id.no_info_layout).getVisibility() == View.VISIBLE);
		return list.getExpandableListAdapter();
	}

	/** Taps child c of group g of my exams/homework. */
	private static void tapPaper(Activity a, int g, int c) {
		ExpandableListView list = (ExpandableListView) Ui.find(a.findViewById(R.id.my_listview), ExpandableListView.class);
		list.getExpandableListAdapter().getChildView(g, c, false, null, list).findViewById(R.id.item_myListview_item_layout).performClick();
	}

	private static void waitShown(final Activity a, final int id) throws Exception {
		Ui.waitUntil(() -> a.findViewById(id).getVisibility() == View.VISIBLE);
	}

	private static void clickDialogButton(int which) {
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
		assertEquals(1, shown.size());
		String java = shown.get("Java程序设计");
		assertTrue(java, java.contains("Java基础...|开始答题;"));
		assertTrue(java, java.contains("Java期中...|查看结果;"));
		assertTrue(java, java.contains("Java期末...|" + exams.getString(R.string.not_begin)));
		assertFalse(java, java.contains("作业"));

		// the title drop-down: all (public) exams
		exams.findViewById(R.id.title).performClick();
		ListView ranges = (ListView) exams.findViewById(R.id.listview);
		shadowOf(ranges).performItemClick(1);
		Ui.waitUntil(() -> papers(exams).containsKey("人工智能导论"));
		assertEquals(1, papers(exams).size());
		assertEquals(exams.getString(R.string.all_text), text(exams, R.id.title));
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
	}

	@Test
	public void studentTakesAPaperAndSeesTheResultTheServerGraded() throws Exception {
		server = StubServer.start();
		Activity exams = fromMeTab("student", "student123", R.id.sliding_my_exam_layout);
		loadedPapers(exams);
		tapPaper(exams, 0, 0); // Java基础测验, startable
		ShadowActivity.IntentForResult toCover = shadowOf(exams).getNextStartedActivityForResult();
		final Activity cover = start(toCover.intent);
		waitShown(cover, R.id.start_pager_bt);
		assertEquals("Java基础测验", text(cover, R.id.paper_name));
		assertEquals("开始考试", text(cover, R.id.start_pager_bt));
		assertEquals(4, ((ListView) cover.findViewById(R.id.pager_list)).getAdapter().getCount());

		// start: one question a page; answer two right, one wrong, leave the fill blank
		cover.findViewById(R.id.start_pager_bt).performClick();
		ShadowActivity.IntentForResult toPage = shadowOf(cover).getNextStartedActivityForResult();
		final Activity page = start(toPage.intent);
		waitShown(page, R.id.question_scroll);
		assertEquals("1/4", text(page, R.id.question_index_tx));
		LinearLayout choices = (LinearLayout) page.findViewById(R.id.choices_ly);
		((CheckBox) choices.getChildAt(1)).setChecked(true); // single choice: B main() (right)
		page.findViewById(R.id.next_tx).performClick();
		((CheckBox) choices.getChildAt(0)).setChecked(true); // multiple choice: A only (wrong)
		page.findViewById(R.id.next_tx).performClick();
		((CheckBox) choices.getChildAt(0)).setChecked(true); // judge: 对 (right)
		page.findViewById(R.id.rightText).performClick();
		clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
		Ui.waitUntil(() -> page.isFinishing());
		assertEquals(2, shadowOf(page).getResultCode());

		JsonObject result = server.store.find("test_results", "id", "1");
		assertEquals("finished", result.get("status").getAsString());
		assertEquals("10.0", result.get("score").getAsString());

		// the cover closes with 2 and the list reloads: the paper now offers its result
		shadowOf(cover).receiveResult(toPage.intent, 2, null);
		assertTrue(cover.isFinishing());
		shadowOf(exams).receiveResult(toCover.intent, shadowOf(cover).getResultCode(), null);
		final Activity examsNow = exams;
		Ui.waitUntil(() -> String.valueOf(papers(examsNow).get("Java程序设计")).contains("Java基础...|查看结果"));

		// the result screen: per-type counts and scores from the server's grading
		tapPaper(exams, 0, 0);
		final Activity result1 = start(shadowOf(exams).getNextStartedActivity());
		waitShown(result1, R.id.resultLy);
		assertEquals("10.0", text(result1, R.id.score_tx));
		assertEquals(result1.getString(R.string.read_over), text(result1, R.id.result_tx));
		ListAdapter rows = ((ListView) result1.findViewById(R.id.mainList)).getAdapter();
		assertEquals(4, rows.getCount());
		View single = rows.getView(0, null, null);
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
		assertEquals("正确答案：A；C", text(analysis, R.id.right_answer_tx));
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
		assertTrue(((CheckBox) choices.getChildAt(1)).isChecked());
		page.findViewById(R.id.next_tx).performClick();
		((android.widget.EditText) page.findViewById(R.id.answer_et)).setText("JDK 包含 JRE 和开发工具");
		page.findViewById(R.id.next_tx).performClick(); // the last question: submit
		clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
		Ui.waitUntil(() -> page.isFinishing());

		JsonObject result = server.store.find("test_results", "id", "2");
		assertEquals("reviewing", result.get("status").getAsString());
		assertTrue(result.get("answers").getAsString().contains("JDK 包含 JRE 和开发工具"));

		// the result screen says it is being graded, without a score or analysis
		final Activity res = start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TestResultActivity.class)
				.putExtra("resultId", "2").putExtra("publicCourse", "0"));
		waitShown(res, R.id.resultLy);
		assertEquals(res.getString(R.string.checking), text(res, R.id.result_tx));
		assertEquals(View.VISIBLE, res.findViewById(R.id.noExamines).getVisibility());
		assertFalse(res.findViewById(R.id.rightText).getVisibility() == View.VISIBLE);
	}

	@Test
	public void courseExamsFromANotificationListThatCoursesPapersOfThatType() throws Exception {
		server = StubServer.start();
		logIn("student", "student123");
		final Activity list = start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Course_Examination_Activity.class)
				.putExtra("type", "homework").putExtra("courseId", "1").putExtra("isCenter", "0"));
		final ListView rows = Ui.find(list.findViewById(R.id.mpull_listview), ListView.class);
		Ui.waitUntil(() -> rows.getAdapter().getCount() > 0);
		assertEquals(list.getString(R.string.work), text(list, R.id.title));
		assertEquals(2, rows.getAdapter().getCount());
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("第一章课后作业", ((TextView) first.findViewById(R.id.test_name_tx)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.test_continue_tx).getVisibility());

		// status 4 (waiting for grading) only says so
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.child_ly).performClick();
		assertEquals(list.getString(R.string.test_wrong1), ShadowToast.getTextOfLatestToast());
		// status 3 opens the cover
		first.findViewById(R.id.child_ly).performClick();
		Intent cover = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals("2", cover.getStringExtra("testId"));
	}
}
