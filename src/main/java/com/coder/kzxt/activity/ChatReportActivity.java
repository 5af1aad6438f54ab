/*
 * Lets the user pick one of four report reasons from a single-choice list and submit it. onCreate
 * builds the reason list from string resources and hands it to CustomSelectAdapter, which keeps
 * the highlighted row. click() then wires the back, submit and row listeners. Submitting shows a
 * success toast and closes the screen.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.CustomSelectAdapter;
import com.coder.kzxt.entity.BaseString;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.List;

public class ChatReportActivity extends Activity{

	private String TAG = ChatReportActivity.class.getSimpleName();
	private ImageView leftImage;
	private TextView right;
	private ListView listView;
	private CustomSelectAdapter adapter;
	private PublicUtils pu ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_list);
		pu=new PublicUtils(this);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		TextView title = (TextView) findViewById(R.id.title);
		right=(TextView) findViewById(R.id.rightText);
		title.setText(getResources().getString(R.string.report));
		right.setText(getResources().getString(R.string.submit));
		listView = (ListView) findViewById(R.id.listView);
		// The divider is drawn from a color resource and forced to one pixel high, so rows are
		// split by a thin gray line.
		listView.setDivider(getResources().getDrawable(R.color.gray_line));
		listView.setDividerHeight(1);
		// The order of the adds sets the row positions the adapter selects by: the
		// ad_harass_report text is row 0 and illegal_report is row 3.
		List<BaseString> data = new ArrayList<BaseString>();
		BaseString rang1 = new BaseString(getResources().getString(R.string.ad_harass_report));
		BaseString rang2 = new BaseString(getResources().getString(R.string.spread_yellow_report));
		BaseString rang3 = new BaseString(getResources().getString(R.string.no_discuss_government_report));
		BaseString rang4 = new BaseString(getResources().getString(R.string.illegal_report));
		data.add(rang1);
		data.add(rang2);
		data.add(rang3);
		data.add(rang4);
		adapter = new CustomSelectAdapter(this, data);
		listView.setAdapter(adapter);
		// Listeners are attached only after the adapter field is assigned, because the row
		// listener calls into it.
		click();
	}
	
	private void click() {
		leftImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PublicUtils.makeToast(ChatReportActivity.this, getResources().getString(R.string.report_success));
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					// Tapping a row stores its position in the adapter, then refreshes the list so
					// every row is redrawn against the new selection.
					adapter.setSelectPosition(position);
					adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Baidu Mobile Statistics page tracking; the onResume and onPause calls must stay paired
		// so time on this screen is recorded.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
