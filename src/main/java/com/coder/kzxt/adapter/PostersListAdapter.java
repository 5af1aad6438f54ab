/*
 * Binds poster entries to rows inflated from item_posters_list, showing the author, a relative
 * time, counters, the like state, and either a colored text card or a picture sized from the
 * entry's stored dimensions. The adapter shares its list with the caller. setIteam replaces
 * entries in place, and the like handler edits the bound bean directly and then calls
 * notifyDataSetChanged so the row redraws from the new values. Tapping the like area sends the
 * pre-click like flag to the server on a background task while the UI flips at once. Tapping the
 * body opens the detail screen for a result with request code 4, through the fragment when one was
 * given.
 */
package com.coder.kzxt.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coder.kzxt.activity.BaseFragment;
import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.activity.Posters_Particulars_Activity;
import com.coder.kzxt.entity.PostersBean;
import com.coder.kzxt.pullrefresh.stag.StgImageView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 海报adapter
 * 
 */
public class PostersListAdapter extends BaseAdapter {

	/**
	 * This is the same list object the caller passed in, not a copy, so changes made here or by
	 * the caller show on the next redraw.
	 */
	private List<PostersBean> list;
	private Activity mContext;
	/**
	 * May be null; in that case the detail screen is started from mContext, so the result returns
	 * to the activity instead.
	 */
	private BaseFragment mContextFragment;

	private ImageLoader imageLoader;
	/**
	 * Holds eight display options for the picture. getView picks one by position % 8, so position
	 * 10 uses index 2 (posterTemplate3) and the pattern repeats every eight rows.
	 */
	private List<DisplayImageOptions> ImageLoaderOptionsList;
	/**
	 * Supplies the login state, device number, user id and oauth tokens that the like click and
	 * the like request use.
	 */
	private PublicUtils pu;

	public PostersListAdapter(Activity context, BaseFragment fragment,
			List<PostersBean> list) {
		this.mContext = context;
		this.mContextFragment = fragment;
		this.list = list;
		this.pu = new PublicUtils(mContext);

		imageLoader = ImageLoader.getInstance();
		ImageLoaderOptionsList = new ArrayList<DisplayImageOptions>();
		ImageLoaderOptionsList.add(ImageLoaderOptions.posterTemplate1);
		ImageLoaderOptionsList.add(ImageLoaderOptions.posterTemplate2);
		ImageLoaderOptionsList.add(ImageLoaderOptions.posterTemplate3);
		ImageLoaderOptionsList.add(ImageLoaderOptions.posterTemplate4);
		ImageLoaderOptionsList.add(ImageLoaderOptions.posterTemplate5);
		ImageLoaderOptionsList.add(ImageLoaderOptions.posterTemplate6);
		ImageLoaderOptionsList.add(ImageLoaderOptions.posterTemplate7);
		ImageLoaderOptionsList.add(ImageLoaderOptions.posterTemplate8);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int postion) {
		return list.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		// Every row reports id 0, so item ids carry no meaning for this adapter.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The view is inflated with no parent, so the root's XML layout params are not applied
			// here.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_posters_list, null);
			holder.allContentLy = (LinearLayout) convertView
					.findViewById(R.id.allContentLy);
			holder.userFace = (ImageView) convertView
					.findViewById(R.id.userFace);
			holder.userName = (TextView) convertView
					.findViewById(R.id.userName);
			holder.createTime = (TextView) convertView
					.findViewById(R.id.createTime);
			holder.imageRy = (RelativeLayout) convertView
					.findViewById(R.id.imageRy);
			holder.stgImage = (StgImageView) convertView
					.findViewById(R.id.stgImage);
			holder.content1 = (TextView) convertView
					.findViewById(R.id.content1);
			holder.content2 = (TextView) convertView
					.findViewById(R.id.content2);
			holder.comment_count = (TextView) convertView
					.findViewById(R.id.comment_count);
			holder.look_count = (TextView) convertView
					.findViewById(R.id.look_count);
			holder.like_count = (TextView) convertView
					.findViewById(R.id.like_count);
			holder.likeLy = (LinearLayout) convertView
					.findViewById(R.id.likeLy);
			holder.likeImage = (ImageView) convertView
					.findViewById(R.id.likeImage);

			// A fresh view gets RelativeLayout params on the picture so that the cast further down
			// succeeds and the height can be changed per row.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			holder.stgImage.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final PostersBean bean = list.get(position);
		imageLoader.displayImage(bean.getUserFace(), holder.userFace,
				ImageLoaderOptions.headerOptions);
		holder.userName.setText(bean.getUserName());
		holder.createTime
				.setText(DateUtil.getDistanceTime(bean.getCtm()));
		holder.look_count.setText(bean.getPv());
		holder.comment_count.setText(bean.getComment());
		holder.like_count.setText(bean.getLike());
		// "1" marks a poster the current user already likes; any other value shows the unselected
		// icon.
		if (bean.getLikePoster().equals("1")) {
			holder.likeImage.setImageResource(R.drawable.like_select);
		} else {
			holder.likeImage.setImageResource(R.drawable.like_unselect);
		}
		// Type "text" means a text-only card: the picture area is hidden and the description is
		// drawn over the poster's background color.
		Boolean isAllWord = bean.getType().equals("text");

		if (isAllWord) {// 纯文字
			holder.content1.setVisibility(View.GONE);
			holder.imageRy.setVisibility(View.GONE);
			holder.content2.setVisibility(View.VISIBLE);
			holder.content2.setText(bean.getDesc());
			// Color.parseColor expects a string such as "#RRGGBB" and throws
			// IllegalArgumentException on anything else.
			holder.content2.setBackgroundColor(Color.parseColor(bean
					.getBgColor()));
			// Background id "1" gets black text; every other id gets white text.
			if (bean.getBgColorId().equals("1")) {
				holder.content2.setTextColor(mContext.getResources().getColor(
						R.color.font_black));
			} else {
				holder.content2.setTextColor(mContext.getResources().getColor(
						R.color.white));
			}
		} else {
			holder.content2.setVisibility(View.GONE);
			holder.imageRy.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(bean.getDesc())) {
				holder.content1.setVisibility(View.VISIBLE);
				holder.content1.setText(bean.getDesc());
			} else {
				holder.content1.setVisibility(View.GONE);
			}
			// A zero dimension would make the ratio divide by zero or collapse, so the picture is
			// treated as a 1x1 square.
			if (bean.getPicWidth().equals("0") || bean.getPicHeight().equals("0")) {
				holder.stgImage.mWidth = holder.stgImage.mHeight = 1;
			} else {
				// The ratio is height over width. For example, 300 wide by 900 high gives 3, which
				// is above 2, so it is capped to a cropped 1:2. 1000 by 200 gives 0.2, below 0.3,
				// so it becomes a cropped 2:1. 400 by 300 gives 0.75, so it keeps its real size
				// stretched to fit.
				double scale = Double.valueOf(bean.getPicHeight())
						/ Double.valueOf(bean.getPicWidth());
				if (scale > 2) {
					holder.stgImage.mWidth = 1;
					holder.stgImage.mHeight = 2;
					holder.stgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				} else if (scale < 0.3) {
					holder.stgImage.mWidth = 2;
					holder.stgImage.mHeight = 1;
					holder.stgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				} else {
					holder.stgImage.mWidth = Integer
							.valueOf(bean.getPicWidth());
					holder.stgImage.mHeight = Integer.valueOf(bean
							.getPicHeight());
					holder.stgImage.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			}
		}
		// The height comes from the mHeight set above. On a text card mHeight is not touched, so
		// it keeps whatever this view held from its last bind.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.stgImage
				.getLayoutParams();
		lp.height = holder.stgImage.mHeight;
		holder.stgImage.setLayoutParams(lp);
		// The picture URL is loaded even for text cards, whose picture area is hidden.
		imageLoader.displayImage(bean.getPicture(), holder.stgImage,
				ImageLoaderOptionsList.get(position % 8));

		final ViewHolder clickHolder = holder;
		holder.likeLy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty login value means there is no session, so the user is sent to log in
				// and nothing else changes.
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				} else {
					// The task receives the flag as it was before this click, because it is read
					// before the bean is flipped below.
					new LikePostersAsyncTask(bean.getId(), bean.getLikePoster())
							.executeOnExecutor(Constants.exec);
					// The count is stored as a string; Integer.valueOf throws
					// NumberFormatException if it is not a whole number.
					int likeNum = Integer.valueOf(bean.getLike());
					if (bean.getLikePoster().equals("1")) {// 已点赞，这次点击就是取消
						clickHolder.likeImage
								.setImageResource(R.drawable.posters_like);
						Animation animation = AnimationUtils.loadAnimation(
								mContext, R.anim.img_scale_in);
						clickHolder.likeImage.startAnimation(animation);
						// Flag and count are flipped on the bean itself. A liked count of "5"
						// becomes "4" and unliked, and an unliked "5" becomes "6" and liked. The
						// rebind that notifyDataSetChanged causes then shows the icon and number
						// from these new values.
						bean.setLikePoster("0");
						bean.setLike((likeNum - 1) + "");
					} else {// 未点赞，这次点击就是点赞
						clickHolder.likeImage
								.setImageResource(R.drawable.posters_like_down);

						Animation animation = AnimationUtils.loadAnimation(
								mContext, R.anim.img_scale_in);
						clickHolder.likeImage.startAnimation(animation);

						bean.setLikePoster("1");
						bean.setLike((likeNum + 1) + "");
					}
					notifyDataSetChanged();
				}
			}
		});

		holder.allContentLy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The detail screen receives the whole bean and its row position, so the caller
				// can put an edited bean back with setIteam.
				Intent postersParticularsIntent = new Intent(mContext,
						Posters_Particulars_Activity.class);
				postersParticularsIntent.putExtra("bean", bean);
				postersParticularsIntent.putExtra("position", position);
				if (mContextFragment != null) {
					// Starting from the fragment routes the result to the fragment's
					// onActivityResult rather than the activity's.
					mContextFragment.startActivityForResult(
							postersParticularsIntent,
							4);
				} else {
					mContext.startActivityForResult(postersParticularsIntent,
							4);
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches the row's child views in the view tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		LinearLayout allContentLy;
		ImageView userFace;
		TextView userName;
		TextView createTime;
		TextView content1;
		RelativeLayout imageRy;
		StgImageView stgImage;
		TextView content2;
		TextView comment_count; // 评论数
		TextView look_count; // 浏览数
		TextView like_count; // 点赞数

		LinearLayout likeLy;
		ImageView likeImage; // 点赞图标
	}

	/**
	 * Replaces the bean at selectedPosition and redraws, but only when the list exists and the
	 * position is below its size.
	 */
	public void setIteam(int selectedPosition, PostersBean bean) {
		if (list != null) {
			if (list.size() > selectedPosition) {
				list.set(selectedPosition, bean);
				notifyDataSetChanged();
			}
		}
	}

	// 点赞
	private class LikePostersAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Server id of the poster being liked or unliked.
		 */
		private String id;
		/**
		 * Like flag as it stood before the click; it is passed to the server unchanged.
		 */
		private String isLike;

		public LikePostersAsyncTask(String id, String isLike) {
			this.id = id;
			this.isLike = isLike;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSucceed = false;
			publishProgress(1);
			try {
				CCM_File_down_up getData = new CCM_File_down_up();
				// The response is an encoded string. An empty response means no answer and leaves
				// the result false.
				String PostersjsonDES = getData.likePosters("http://api.example/Mobile/Index/LikePosterAction?",
						pu.getImeiNum(), pu.getUid()+"", pu.getOauth_token(),
						pu.getOauth_token_secret(), id, isLike);
				if (!TextUtils.isEmpty(PostersjsonDES)) {
					// The response is decoded with the fixed key and parsed as JSON. Its "code"
					// field must equal "1000" for the request to count as a success.
					String PostersjsonStr = Decrypt_Utils
							.decode("w2y0z1cx",
									PostersjsonDES);
					JSONObject jsonObject = new JSONObject(PostersjsonStr);
					String code = jsonObject.getString("code");
					if (code.equals("1000")) {
						isSucceed = true;
					} else {
						isSucceed = false;
					}
				}
			} catch (Exception e) {
				// Network, decoding and JSON errors, including a missing "code" key, all end as
				// false.
				isSucceed = false;
				e.printStackTrace();
			}
			return isSucceed;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int type = values[0];
			if (type == 1) {
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}

}
