/*
 * Binds a two-level list in which groupData entry i gives a group row with a title and a start—end
 * range, and childData.get(i) holds that group's child rows with a title and a duration text.
 * ExpandableListView reads the count and getter methods to size the list, then builds rows through
 * getGroupView and getChildView. Both row builders recycle convertView through a holder stored as
 * the view's tag. The lists are kept by reference, so callers change them and then ask the adapter
 * to refresh.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.coder.kzxt.entity.ChildItem;
import com.coder.kzxt.entity.GroupItem;
import com.coder.kzxt.utils.DateUtil;
import com.coder.wyzc_formal_c.activity.R;

import java.util.List;

/**
 * 直播回放列表：组 = 一次直播（标题、起止时间），子项 = 该次直播的回放视频（标题、时长）。
 * 正在播放的子项（click == 1）高亮显示。
 */
public class MyBaseExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * For every group index i, childData.get(i) must exist; getChildrenCount and getChildView read
	 * it without a bounds check.
	 */
	private List<GroupItem> groupData;
	private List<List<ChildItem>> childData;

	public MyBaseExpandableListAdapter(Context context, List<GroupItem> groupData,
			List<List<ChildItem>> childData) {
		this.context = context;
		this.groupData = groupData;
		this.childData = childData;
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart at 0 in each group, so the same id appears in several groups.
		return childPosition;
	}

	/**
	 * Ids are plain positions and shift when the lists change, so they are reported as not stable.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder;
		// The layout is inflated and the two TextViews are looked up only for a new row; a
		// recycled row brings its holder back through getTag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_live_record_group, parent, false);
			holder = new GroupHolder();
			holder.group_title = (TextView) convertView.findViewById(R.id.group_title);
			holder.group_time = (TextView) convertView.findViewById(R.id.group_time);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		GroupItem item = groupData.get(groupPosition);
		holder.group_title.setText(item.getTitle());
		// Both ends go through formatTime, so an unset end still gives text: start "1466000000"
		// with end null shows the formatted start, then "—", then nothing.
		holder.group_time.setText(formatTime(item.getStart()) + "—" + formatTime(item.getEnd()));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_live_record_child, parent, false);
			holder = new ChildHolder();
			holder.child_title = (TextView) convertView.findViewById(R.id.child_title);
			holder.child_time = (TextView) convertView.findViewById(R.id.child_time);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		ChildItem item = childData.get(groupPosition).get(childPosition);
		holder.child_title.setText(item.getTitle());
		holder.child_time.setText(item.getFriendTm());
		// The colour is set on both branches because a recycled row would otherwise keep the
		// highlight of the child it showed before.
		int color = item.getClick() == 1 ? R.color.first_theme : R.color.font_black;
		holder.child_title.setTextColor(context.getResources().getColor(color));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child rows receive clicks.
		return true;
	}

	/**
	 * 秒数时间戳 -> 日期时间文字；不是数字时原样显示
	 */
	private String formatTime(String seconds) {
		// null gives "". A numeric string, with spaces trimmed, goes to DateUtil.getDateTime as a
		// long. Anything else, including "", makes Long.valueOf throw, and the text is shown
		// unchanged.
		if (seconds == null) {
			return "";
		}
		try {
			return DateUtil.getDateTime(Long.valueOf(seconds.trim()));
		} catch (NumberFormatException e) {
			return seconds;
		}
	}

	static class GroupHolder {
		TextView group_title;
		TextView group_time;
	}

	static class ChildHolder {
		TextView child_title;
		TextView child_time;
	}
}
