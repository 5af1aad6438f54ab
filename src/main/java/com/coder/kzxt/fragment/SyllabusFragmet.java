/*
 * Shows one day of a class timetable. The day's courses come from the "syllabusList" argument, and
 * the view shows either a list of them or an empty-state layout. The list is read once in onCreate
 * and never changed afterwards, so the adapter reads the field directly.
 */
package com.coder.kzxt.fragment;

import java.util.ArrayList;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.coder.kzxt.entity.SyllabusCourseBean;
import com.coder.wyzc_formal_c.activity.R;

/**
 * 班级课程表中的一天：列出当天的课（课程名、教室、开始—结束时间）。
 * 参数 "syllabusList" 为当天的课（ArrayList<SyllabusCourseBean>），当天没有课时不传
 */
public class SyllabusFragmet extends Fragment {

	private ArrayList<SyllabusCourseBean> syllabusList = new ArrayList<SyllabusCourseBean>();

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// A missing argument or a null value keeps the empty list from the field initializer,
		// which leads to the empty-state layout.
		if (args != null && args.getSerializable("syllabusList") != null) {
			syllabusList = (ArrayList<SyllabusCourseBean>) args.getSerializable("syllabusList");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new view is inflated on every call, and the list or the empty layout is chosen again
		// each time from the same stored list.
		View v = inflater.inflate(R.layout.fragment_syllabus, container, false);
		ListView listView = (ListView) v.findViewById(R.id.listview);
		LinearLayout no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);
		if (syllabusList.size() == 0) {
			listView.setVisibility(View.GONE);
			no_info_layout.setVisibility(View.VISIBLE);
		} else {
			no_info_layout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(new SyllabusAdapter());
		}
		return v;
	}

	private class SyllabusAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return syllabusList.size();
		}

		@Override
		public Object getItem(int position) {
			return syllabusList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Recycled rows are reused, and all three texts are overwritten for each position, so
			// no stale values remain.
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_syllabus, parent, false);
			}
			TextView courseName = (TextView) view.findViewById(R.id.courseName);
			TextView classroom = (TextView) view.findViewById(R.id.classroom);
			TextView courseTime = (TextView) view.findViewById(R.id.courseTime);
			SyllabusCourseBean bean = syllabusList.get(position);
			courseName.setText(bean.getCourseName());
			classroom.setText(bean.getClassroom());
			// The start and end are joined with a dash, so "08:00" and "09:40" give "08:00—09:40".
			courseTime.setText(bean.getStartTime() + "—" + bean.getEndTime());
			return view;
		}
	}
}
