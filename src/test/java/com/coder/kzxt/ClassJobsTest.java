package com.coder.kzxt;

import static org.junit.Assert.assertEquals;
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

	/** Job 1: home "学生" -> login -> all classes -> a major -> its classes, page 2 appended. */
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
		assertEquals("1人", text(first, R.id.class_numm_tx));
		pullUp(rows);
		Ui.waitUntil(() -> adapter.getCount() == 22);
		assertEquals("英语辅修20班", ((HashMap<?, ?>) adapter.getItem(21)).get("className"));
	}
	/** Job 2: all classes -> search bar -> type a name -> the server's matching classes; history kept. */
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
	}
}
