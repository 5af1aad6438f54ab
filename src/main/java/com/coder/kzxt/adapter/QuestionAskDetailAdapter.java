/*
 * Shows a list of answers as chat-style rows, picking each row's layout from two facts: whether
 * the entry has images, and whether its uid matches the uid given through setQuestionUid.
 * getItemViewType turns those facts into one of four type codes. dynamicCreateView inflates the
 * layout for that code, and getView fills in the avatar and then either the text or the first
 * image. getView inflates a new view on every call and never reuses convertView. addData appends
 * to or inserts into the backing list and then refreshes the list.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.entity.AnswerInfo;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class QuestionAskDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<AnswerInfo> data = null;

	/**
	 * Type codes 0 to 3 returned by getItemViewType and switched on in dynamicCreateView; QUESTION
	 * means the entry's uid equals questionUid, ASK means it does not.
	 */
	private static final int TYPE_IMAGE_QUESTION = 3;
	private static final int TYPE_IMAGE_ASK = 2;
	private static final int TYPE_TEXT_QUESTION = 1;
	private static final int TYPE_TEXT_ASK = 0;

	private static final int ITEMCOUNT = 11;
	private PublicUtils pu;
	private static String TAG = QuestionAskDetailAdapter.class.getSimpleName();
	private String questionUid;

	public QuestionAskDetailAdapter(Context context, List<AnswerInfo> messages) {
		this.data = messages;
		inflater = LayoutInflater.from(context);
		pu = new PublicUtils(context);
		// Starts as an empty string rather than null so that questionUid.equals in getItemViewType
		// can be called before setQuestionUid is.
		questionUid = "";

	}

	/**
	 * Does not call notifyDataSetChanged, so rows already on screen keep their layout until the
	 * list is next redrawn.
	 */
	public void setQuestionUid(String questionUid) {
		this.questionUid = questionUid;

	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data != null ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: an entry with no images whose uid equals questionUid gives TYPE_TEXT_QUESTION
		// (1); the same entry with one image gives TYPE_IMAGE_QUESTION (3). getImgs must not
		// return null.
		AnswerInfo entity = data.get(position);
		int type;

		if (entity.getImgs().size() == 0) {
			// 设置文字
			if (questionUid.equals(entity.getUid())) {
				type = TYPE_TEXT_QUESTION;

			} else {
				type = TYPE_TEXT_ASK;

			}
		} else {
			// 有图片
			if (questionUid.equals(entity.getUid())) {
				type = TYPE_IMAGE_QUESTION;
			} else {
				type = TYPE_IMAGE_ASK;

			}

		}
		return type;
	}

	/**
	 * Adds to the list passed to the constructor, so that list must be non-null and modifiable;
	 * the refresh makes the new row appear.
	 */
	public void addData(AnswerInfo entity) {
		data.add(entity);
		notifyDataSetChanged();
	}
	public void addData(int position,AnswerInfo entity) {
		data.add(position,entity);
		notifyDataSetChanged();
	}

	private View dynamicCreateView(int position) {
		int type = getItemViewType(position);

		View view;
		switch (type) {
		case TYPE_TEXT_ASK:
			view = inflater.inflate(R.layout.item_question_ask_text_ask, null);
			break;
		case TYPE_TEXT_QUESTION:
			view = inflater.inflate(R.layout.item_question_ask_text_question,
					null);
			break;
		case TYPE_IMAGE_ASK:
			view = inflater.inflate(R.layout.item_question_ask_img_ask, null);
			break;
		case TYPE_IMAGE_QUESTION:
			view = inflater.inflate(R.layout.item_question_ask_img_question,
					null);
			break;

		default:
			view = inflater.inflate(R.layout.item_question_ask_text_ask, null);
			break;
		}
		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AnswerInfo entity = data.get(position);
		// A fresh view is inflated for every position, so the layout always matches the current
		// type of the entry even though convertView is ignored.
		View view = dynamicCreateView(position);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.header = (ImageView) view.findViewById(R.id.header);

		// Repeats the image test from getItemViewType, so only the view that exists in the chosen
		// layout is looked up: content for text layouts, picture for image layouts.
		if (entity.getImgs().size() == 0) {
			// 设置文字
			viewHolder.content = (TextView) view.findViewById(R.id.content);
		} else {
			// 有图片
			viewHolder.picture = (ImageView) view.findViewById(R.id.picture);
		}
		ImageLoader.getInstance().displayImage(entity.getUserface(),
				viewHolder.header, ImageLoaderOptions.headerOptions);

		if (entity.getImgs().size() == 0) {
			viewHolder.content.setText(entity.getContent());

		} else {
			if (entity.getImgs().get(0).startsWith("http")) {
				ImageLoader.getInstance().displayImage(
						entity.getImgs().get(0), viewHolder.picture,
						ImageLoaderOptions.topicSquare);

			} else {
				Log.d("TAG", "file://" + entity.getImgs().get(0));
				ImageLoader.getInstance().displayImage(
						"file://" + entity.getImgs().get(0), viewHolder.picture);

			}
		}

		return view;
	}

	static class ViewHolder {
		public TextView content;
		public ImageView picture;
		public ImageView header;
	}
}
