/*
 * Backs a location-picking list with the center address in row 0 and the nearby points after it.
 * getCount, getItem and getView shift positions by one to index the points, and nothing shows
 * until an address is set.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;

/**
 * 地图选点列表：第 0 行是地图中心的当前地址，其后是附近的兴趣点（名称 + 地址）
 */
public class MapLocationAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<PoiItem> pois;
	private String currentPosition;

	public MapLocationAdapter(Context context, ArrayList<PoiItem> pois) {
		this.context = context;
		this.pois = pois;
	}

	/**
	 * 设置当前位置（逆地理编码得到的完整地址），显示在第 0 行
	 */
	public void setCurrentPosition(String currentPosition) {
		// Does not refresh the list itself; rows change only after the caller calls
		// notifyDataSetChanged.
		this.currentPosition = currentPosition;
	}

	@Override
	public int getCount() {
		// No rows, not even the points, until an address is set; after that, 4 points give 5 rows.
		if (currentPosition == null) {
			return 0;
		}
		return pois.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Row 0 returns the address string and every other row a PoiItem, so the returned type
		// depends on the position.
		return position == 0 ? currentPosition : pois.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_map_location, parent, false);
			holder = new ViewHolder();
			holder.location_img = (ImageView) convertView.findViewById(R.id.location_img);
			holder.location_name = (TextView) convertView.findViewById(R.id.location_name);
			holder.location_address = (TextView) convertView.findViewById(R.id.location_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Visibility is set in both branches because a recycled row may come from the other kind;
		// INVISIBLE keeps the icon's space so the point names line up with the address row.
		if (position == 0) {
			holder.location_img.setVisibility(View.VISIBLE);
			holder.location_name.setText(context.getResources().getString(R.string.current_location));
			holder.location_address.setText(currentPosition);
		} else {
			PoiItem item = pois.get(position - 1);
			holder.location_img.setVisibility(View.INVISIBLE);
			holder.location_name.setText(item.getTitle());
			holder.location_address.setText(item.getSnippet());
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView location_img;
		TextView location_name;
		TextView location_address;
	}
}
