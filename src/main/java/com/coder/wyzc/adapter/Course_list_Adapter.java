/*
 * Supplies an ExpandableListView with category groups and their course rows. Both are given as
 * lists of string maps: a group shows "name", and a child shows "tree_name", "teacherName",
 * "studyNum" and an image loaded from "pic". childList must hold one inner list per group, in the
 * same order as groupList. Images are loaded through the shared ImageLoader with the options built
 * in the constructor.
 */
package com.coder.wyzc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 课程分类列表（旧版）：组 = 分类（name），子项 = 课程（tree_name、pic、studyNum、teacherName）
 */
public class Course_list_Adapter extends BaseExpandableListAdapter {

	private Context context;
	private ArrayList<HashMap<String, String>> groupList;
	private ArrayList<ArrayList<HashMap<String, String>>> childList;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public Course_list_Adapter(Context context, ArrayList<HashMap<String, String>> groupList,
			ArrayList<ArrayList<HashMap<String, String>>> childList) {
		this.context = context;
		this.groupList = groupList;
		this.childList = childList;
		imageLoader = ImageLoader.getInstance();
		// One default drawable is used while loading, for empty URIs and on failure. RGB_565 uses
		// 2 bytes per pixel instead of 4, and images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.my_course_def)
				.showImageForEmptyUri(R.drawable.my_course_def)
				.showImageOnFail(R.drawable.my_course_def)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Relies on childList having an entry at every group index.
		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// IDs are plain positions, and hasStableIds reports false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated only when there is no recycled view, and the text is rebound on
			// every call.
			convertView = LayoutInflater.from(context).inflate(R.layout.course_list_group_item, null);
		}
		TextView course_list_group_text = (TextView) convertView.findViewById(R.id.course_list_group_text);
		course_list_group_text.setText(groupList.get(groupPosition).get("name"));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.course_list_child_item, null);
		}
		ImageView course_img = (ImageView) convertView.findViewById(R.id.course_img);// 课程图片
		TextView course_name = (TextView) convertView.findViewById(R.id.course_name);// 课程名称
		TextView teacher_name = (TextView) convertView.findViewById(R.id.teacher_name);// 老师
		TextView boutique_course_study_text = (TextView) convertView.findViewById(R.id.boutique_course_study_text);// 学习人数

		HashMap<String, String> map = childList.get(groupPosition).get(childPosition);
		String name = map.get("tree_name");
		// Names longer than 20 characters are cut to 20 and followed by "...". A 25-character name
		// is shown as 23 characters.
		if (name != null && name.length() > 20) {
			course_name.setText(name.substring(0, 20) + "...");
		} else {
			course_name.setText(name);
		}
		teacher_name.setText(map.get("teacherName"));
		boutique_course_study_text.setText(map.get("studyNum"));
		String pic = map.get("pic");
		// Relative picture paths are prefixed with a fixed site root. A null path is passed on
		// as-is and gets the empty-URI image.
		if (pic != null && !pic.startsWith("http")) {
			pic = "http://www.learning-site.example/" + pic;
		}
		// The image is rebound on every call because convertView may still hold a previous row's
		// image.
		imageLoader.displayImage(pic, course_img, options);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
