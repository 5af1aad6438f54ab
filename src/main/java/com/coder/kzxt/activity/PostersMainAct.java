/*
 * Shows a paged feed of posters that can be laid out either as a single-column pull-to-refresh
 * list or as a staggered grid, with both views backed by the same postersBeanList. Pages are
 * fetched by GetPostersAsyncTask, which sends pageSize, typeId and the login fields from
 * PublicUtils on a background executor. On success it replaces or extends the shared list and
 * notifies both adapters. Refresh resets pageSize to 1, while load-more steps it up toward
 * totalPage, with isLoadingMore preventing overlapping loads. The first successful response also
 * fills typeBeanList, which drives a drop-down category grid, and the right button starts a
 * publish flow whose results return through onActivityResult.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.HolderBaseAdapter;
import com.coder.kzxt.adapter.PostersListAdapter;
import com.coder.kzxt.adapter.PostersWaterPullAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.PosterTypeBean;
import com.coder.kzxt.entity.PostersBean;
import com.coder.kzxt.entity.PostersBeanResult;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.pullrefresh.stag.PullToRefreshStaggeredBase;
import com.coder.kzxt.pullrefresh.stag.PullToRefreshStaggeredGridView;
import com.coder.kzxt.pullrefresh.stag.StaggeredGridView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomListDialog;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 墙报模块一级界面
 *
 */
public class PostersMainAct extends FragmentActivity {
	/**
	 * typeImage switches between list and grid, leftImage closes the screen, and rightImage opens
	 * the publish chooser.
	 */
	private ImageView typeImage, leftImage,rightImage;
	private TextView title;
	private GridView typeGridView;
	private LinearLayout jiazai_layout,searchLy;
	// 网络加载失败
	private LinearLayout load_fail_layout, load_fail_view;
	// 网络棒异常
	private RelativeLayout network_set_layout;
	/**
	 * Supplies the login fields sent with each request and persists the chosen layout across
	 * launches.
	 */
	private PublicUtils pu;
	// 重新加载按钮
	private Button load_fail_button;
	private LinearLayout typeLy;
	/**
	 * When true, the next task shows jiazai_layout and, on success, rebuilds the category grid
	 * adapter. It is cleared after that success and set again after publishing or picking a
	 * category.
	 */
	private Boolean isShowLoadingDialog = true;
	/**
	 * Tells onPostExecute which completion call to make. Refresh sets it true and load-more sets
	 * it false.
	 */
	private Boolean isRefresh = false;

	private PullToRefreshStaggeredGridView pullStaggeredGridView;
	private StaggeredGridView staggeredGridView;
	private PullToRefreshListView pullList;
	private ListView list;

	private PostersWaterPullAdapter postersWaterAdapter;
	private PostersListAdapter postersListAdapter;
	/**
	 * Footer at the bottom of the staggered grid. It is removed once the last page is reached and
	 * added back on refresh.
	 */
	private View footerView;

	/**
	 * Only 0 and 1 are handled by switchPostersType, and setNetFailGone also reads this value to
	 * decide which view to show.
	 */
	private int postersType;// 切换墙报加载方式 0.list 1.water

	/**
	 * Sent as the cid parameter of the request and changed by tapping a category.
	 */
	private int typeId;// 0标示全部

	/**
	 * Holds the 1-based page number sent as page, not a count of items. After a refresh it is 1,
	 * and with totalPage 3 two load-mores bring it to 3.
	 */
	private int pageSize = 1;
	/**
	 * Taken from the last successful response; load-more stops once pageSize reaches it.
	 */
	private int totalPage = 1;
	private boolean isLoadingMore = false;

	/**
	 * The same list instance is handed to both adapters, so one clear or addAll followed by
	 * notifying both keeps the two views in step.
	 */
	private List<PostersBean> postersBeanList = new ArrayList<PostersBean>();
	/**
	 * Filled from the first successful response only and shared with TypeListAdapter.
	 */
	private List<PosterTypeBean> typeBeanList = new ArrayList<PosterTypeBean>();

	/**
	 * Request code for the crop step, checked in onActivityResult.
	 */
	public static final int RequestCodeTeaching = 3;
	private Uri imageUri;
	/**
	 * File the camera or crop screen writes to. It is kept in instance state so it survives the
	 * activity being recreated while another app is in front.
	 */
	private String path = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pu = new PublicUtils(PostersMainAct.this);
		setContentView(R.layout.act_posters_main);
		// Restores the pending output path so a camera or crop result can still be found after
		// recreation.
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("ImageFilePath");
		}
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.all));
		title.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.pull_down_white, 0);
		typeImage = (ImageView) findViewById(R.id.typeImage);
		leftImage= (ImageView) findViewById(R.id.leftImage);
		rightImage= (ImageView) findViewById(R.id.rightImage);
		typeLy = (LinearLayout) findViewById(R.id.typeLy);
		typeGridView = (GridView) findViewById(R.id.typeGridView);

		pullStaggeredGridView = (PullToRefreshStaggeredGridView) findViewById(R.id.pullStaggeredGridView);
		staggeredGridView = pullStaggeredGridView.getRefreshableView();
		// The grid only supports pull-to-refresh; its load-more comes from the scroll listener set
		// in InintEvent.
		pullStaggeredGridView.setMode(PullToRefreshStaggeredBase.Mode.PULL_FROM_START);
		pullStaggeredGridView.setPullToRefreshOverScrollEnabled(false);
		searchLy=(LinearLayout)findViewById(R.id.searchLy);

		footerView = View.inflate(this, R.layout.pull_to_load_footer, null);
		footerView.setVisibility(View.GONE);
		// The footer is added up front; ExecuteAsyForRefresh re-adds it only if a last-page load
		// removed it.
		staggeredGridView.addFooterView(footerView);

		pullList = (PullToRefreshListView) findViewById(R.id.pullList);
		// Pull-up is off, so the list loads more pages by scrolling to its end.
		pullList.setPullLoadEnabled(false);
		pullList.setScrollLoadEnabled(true);
		list = pullList.getRefreshableView();
		list.setPadding(12, 0, 12, 0);
		list.setVerticalScrollBarEnabled(false);
		list.setDivider(null);

		// Both adapters receive the shared postersBeanList.
		postersWaterAdapter = new PostersWaterPullAdapter(PostersMainAct.this,
				null, postersBeanList);
		staggeredGridView.setAdapter(postersWaterAdapter);
		postersListAdapter = new PostersListAdapter(PostersMainAct.this, null,
				postersBeanList);
		list.setAdapter(postersListAdapter);

		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_view = (LinearLayout) findViewById(R.id.load_fail_view);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);

		// Restores the layout the user last chose.
		postersType = pu.getPostersType();

		// switchPostersType must run before setNetFailGone, because setNetFailGone picks its view
		// from postersType.
		switchPostersType();
		InintEvent();
		setNetFailGone();
		ExecuteAsyncTask();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the pending output path under the same key that onCreate reads back.
		outState.putString("ImageFilePath", path);
	}

	private void InintEvent() {
		// Wires all listeners; it depends on every view having been looked up in onCreate first.
		leftImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		typeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the layout: grid (1) goes to list and list (0) goes to grid. The set
				// methods update postersType before it is persisted.
				if (postersType == 1) {
					setPullListVisible();
				} else if (postersType == 0) {
					setStaggeredGridVisible();
				}
				pu.setPostersType(postersType);
			}
		});
		rightImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty login value sends the user to LoginActivity instead of the chooser.
				if(TextUtils.isEmpty(pu.getIsLogin())){
					Intent intent = new Intent(PostersMainAct.this, LoginActivity.class);
					startActivity(intent);
				}else{
					final com.coder.kzxt.views.CustomListDialog customDialog =new CustomListDialog(PostersMainAct.this);
					customDialog.addData(getResources().getString(R.string.take_photo), getResources().getString(R.string.photo), getResources().getString(R.string.only_words));
					customDialog.show();
					customDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Positions follow the order of the three entries added to the dialog.
							if (position == 0) {// 拍照
								photo();
							} else if (position == 1) {// 相册
								startActionPickCrop();
							}else if (position == 2) {// 纯文本
								Intent intent = new Intent(PostersMainAct.this,Publish_Text_Posters_Activity.class);
								// Request code 4 is shared by both publish screens. Result code 4
								// triggers a refresh and result code 5 replaces one edited item.
								startActivityForResult(intent, 4);
							}
							customDialog.cancel();
						}
					});
				}
			}
		});

		title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The category drop-down opens only after the first load has filled typeBeanList.
				if (typeBeanList.size() != 0) {
					JudgeTypeView();
				}
			}
		});

		typeLy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SetTypeViewGone();
			}
		});

		network_set_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Constants.API_LEVEL_11 decides which system settings screen to open.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});

		load_fail_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry hides the failure layouts before starting a new load.
				setNetFailGone();
				ExecuteAsyncTask();
			}
		});
		
		searchLy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PostersMainAct.this, SearchPostersAct.class));
			}
		});

		pullStaggeredGridView
				.setOnRefreshListener(new PullToRefreshStaggeredBase.OnRefreshListener<StaggeredGridView>() {

					@Override
					public void onRefresh(
							PullToRefreshStaggeredBase<StaggeredGridView> refreshView) {
						postersWaterAdapter.notifyDataSetChanged();
						ExecuteAsyForRefresh();
					}
				});

		pullStaggeredGridView
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						switch (scrollState) {
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							// Loads more once scrolling stops with the last visible position
							// within the final two. For example, with 20 posters plus the footer
							// the count is 21, so reaching position 19 triggers a load.
							if (staggeredGridView.getLastVisiblePosition() >= staggeredGridView
									.getCount() - 2) {
								ExecuteAsyForLoadMore();
							}
							break;

						default:
							break;
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				});

		pullList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (list.getLastVisiblePosition() == list.getCount() - 1) {
					}
					if (list.getFirstVisiblePosition() == 0) {
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// When every row already fits on screen, the list is told there is no more data so
				// its scroll-load footer does not appear.
				if (totalItemCount <= visibleItemCount) {
					pullList.setHasMoreData(false);
				}
			}
		});

		// Pulling down refreshes the list, while its scroll-load path calls onPullUpToRefresh to
		// fetch the next page.
		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				ExecuteAsyForRefresh();

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				ExecuteAsyForLoadMore();
			}
		});
	}

	// 刷新接口
	private void ExecuteAsyForRefresh() {
		// Re-adds the footer if a last-page load removed it, then restarts from page 1 with scroll
		// loading enabled again.
		if (staggeredGridView.getFooterViewsCount() < 1) {
			staggeredGridView.addFooterView(footerView);
		}
		pageSize = 1;
		isRefresh = true;
		pullList.setScrollLoadEnabled(true);
		ExecuteAsyncTask();

	}

	// 加载更多接口
	private void ExecuteAsyForLoadMore() {
		// Ignores new requests while a load-more is still running; onPostExecute clears the flag.
		if (isLoadingMore) {
			return;
		}
		// With totalPage 3, the requests go from page 1 to 2 and then 3. A further call at
		// pageSize 3 switches off scroll loading instead.
		if (pageSize < totalPage) {
			pageSize = pageSize + 1;
			isRefresh = false;
			isLoadingMore = true;
			ExecuteAsyncTask();
		} else {
			// 没有更多了...
			pullList.setScrollLoadEnabled(false);
		}

	}

	// 获取后台数据的异步方法接口
	private void ExecuteAsyncTask() {
		// An AsyncTask runs only once, so every load builds a new task on the shared
		// Constants.exec executor.
		new GetPostersAsyncTask().executeOnExecutor(Constants.exec);
	}

	private void JudgeTypeView() {
		// A visibility of 0 is View.VISIBLE, so an open drop-down closes and a closed one slides
		// in.
		if (typeLy.getVisibility() == 0) {
			SetTypeViewGone();
		} else {
			Animation top_inan_imation = AnimationUtils.loadAnimation(
					PostersMainAct.this, R.anim.enter_dropdown);
			typeGridView.startAnimation(top_inan_imation);
			typeLy.setVisibility(View.VISIBLE);
		}
	}

	private void SetTypeViewGone() {
		// Plays the exit animation only when the drop-down is actually showing.
		if (typeLy.getVisibility() == 0) {
			Animation top_out_animation = AnimationUtils.loadAnimation(
					PostersMainAct.this, R.anim.exit_dropup);
			typeGridView.startAnimation(top_out_animation);
			typeLy.setVisibility(View.GONE);
		}
	}

	private void setNetFailGone() {
		// Shows the view that matches postersType and hides the failure layouts.
		if (postersType == 0) {
			pullList.setVisibility(View.VISIBLE);
		} else {
			pullStaggeredGridView.setVisibility(View.VISIBLE);
		}
		load_fail_layout.setVisibility(View.GONE);
		network_set_layout.setVisibility(View.GONE);
	}

	private void setNetFailVisible() {
		jiazai_layout.setVisibility(View.GONE);
		load_fail_layout.setVisibility(View.VISIBLE);
		// The network settings shortcut appears only when there is no connection; otherwise only
		// the generic failure layout shows.
		if (!NetworkUtil
				.isNetworkAvailable(PostersMainAct.this)) {
			network_set_layout.setVisibility(View.VISIBLE);

		}
		load_fail_view.setVisibility(View.GONE);
	}

	private void switchPostersType() {
		if (postersType == 1) {
			setStaggeredGridVisible();
		} else if (postersType == 0) {
			setPullListVisible();
		}
	}

	private void setStaggeredGridVisible() {
		// The set methods keep postersType in step with the visible view. The toggle icon shows
		// the layout the user would switch to.
		postersType = 1;
		pullStaggeredGridView.setVisibility(View.VISIBLE);
		pullList.setVisibility(View.INVISIBLE);
		typeImage.setImageResource(R.drawable.poster_list);
	}

	private void setPullListVisible() {
		postersType = 0;
		pullStaggeredGridView.setVisibility(View.INVISIBLE);
		pullList.setVisibility(View.VISIBLE);
		typeImage.setImageResource(R.drawable.poster_water);
	}

	/**
	 * 拍照
	 */
	public void photo() {
		// Runs only with external storage mounted. Otherwise a toast explains that no card is
		// present.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(Constants.POST_ORIGINAL_PHOTO);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// Each capture gets a file named by the current millisecond time. Its path is stored
			// before the camera starts so the result handler can find it.
			File file = new File(dir, String.valueOf(System
					.currentTimeMillis()) + ".jpg");
			path = file.getPath();
			imageUri = Uri.fromFile(file);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

			// Opens the camera only if some activity can handle the capture intent.
			boolean intentAvailable = pu.isIntentAvailable(PostersMainAct.this,
					openCameraIntent);
			if (intentAvailable) {
				startActivityForResult(openCameraIntent, 0);
			} else {
				Toast.makeText(PostersMainAct.this,
						getResources().getString(R.string.take_photo_error), 0)
						.show();
			}
		} else {
			Toast.makeText(PostersMainAct.this,
					getResources().getString(R.string.take_photo_no_card), 1)
					.show();
		}

	}

	/**
	 * 从相册选择照片
	 */
	private void startActionPickCrop() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setType("image/*");
			// Gallery pick result arrives under request code 1 and goes on to cropping.
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(PostersMainAct.this,
					getResources().getString(R.string.take_photo_no_card), 1)
					.show();
		}
	}

	/**
	 * 选择相册系统裁切照片
	 */
	public void startPhotoCrop(Uri uri) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(Constants.POST_ORIGINAL_PHOTO);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Sends the picked image to the system crop action, which writes into a new file and
			// replaces path.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			File file = new File(dir, String.valueOf(System
					.currentTimeMillis()) + ".jpg");
			path = file.getPath();
			Uri imageUri = Uri.fromFile(file);
			intent.putExtra("crop", "true");
			intent.putExtra("scale", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			// With return-data false, the crop result is written to EXTRA_OUTPUT rather than
			// returned as a bitmap in the intent.
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG
					.toString());
			intent.putExtra("noFaceDetection", true);
			startActivityForResult(intent, RequestCodeTeaching);
		} else {
			Toast.makeText(PostersMainAct.this,
					getResources().getString(R.string.take_photo_no_card), 1)
					.show();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 with result code 1 just reloads the feed. This branch is checked before
		// the general gallery branch, so that case never reaches cropping.
		if (requestCode == 1 && resultCode == 1) {
			new GetPostersAsyncTask().executeOnExecutor(Constants.exec);
		} else if (requestCode == 0) {
			// Goes on to the publish screen only if the camera actually wrote the file at path.
			File file = new File(path);
			if (file.exists()) {
				Intent intent = new Intent(this,
						Publish_Pic_Posters_Activity.class);
				intent.putExtra("path", path);
				intent.putExtra("type", "image");
				startActivityForResult(intent, 4);
			}

		} else if (requestCode == 1) {
			// Data is null when the gallery pick is cancelled, in which case nothing happens.
			if (data != null) {
				Uri selectedImage = data.getData();
				startPhotoCrop(selectedImage);
			}
		} else if (requestCode == RequestCodeTeaching) {
			// After cropping, the cropped file at path is handed to the publish screen.
			File file = new File(path);
			if (file.exists()) {
				Intent intent = new Intent(this,
						Publish_Pic_Posters_Activity.class);
				intent.putExtra("path", path);
				intent.putExtra("type", "image");
				startActivityForResult(intent, 4);
			}
		} else if (requestCode == 4 && resultCode == 4) {
			// After a successful publish, both views scroll to the top and the feed reloads with
			// the loading view and the category grid rebuilt.
			isShowLoadingDialog = true;
			new Thread(new Runnable() {

				@Override
				public void run() {
					list.setSelection(0);
					staggeredGridView.setSelection(0);
				}
			}).run();
			ExecuteAsyForRefresh();
		}else if(requestCode == 4 && resultCode==5){
			// Replaces the edited poster at its position in both adapters; this branch reads data
			// without a null check.
			int position=data.getIntExtra("position", 0);
			PostersBean bean=(PostersBean) data.getSerializableExtra("bean");
			postersWaterAdapter.setIteam(position, bean);
			postersListAdapter.setIteam(position, bean);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	class TypeListAdapter extends HolderBaseAdapter<PosterTypeBean> {
		private ImageLoader imageLoader;

		public TypeListAdapter() {
			super();
			// Shares typeBeanList by reference, so the grid shows whatever the first load put
			// there.
			this.data = typeBeanList;
			imageLoader = ImageLoader.getInstance();
		}

		@Override
		public ViewHolder getViewHolder(View convertView, ViewGroup parent,
				final int position) {
			ViewHolder mViewHolder = ViewHolder.get(PostersMainAct.this,
					convertView, parent, R.layout.item_poster_type);
			final PosterTypeBean bean = this.data.get(position);
			TextView text = (TextView) mViewHolder.findViewById(R.id.text);
			ImageView image = (ImageView) mViewHolder.findViewById(R.id.image);
			text.setText(bean.getName());
			imageLoader.displayImage(bean.getIcon(), image);
			mViewHolder.getConvertView().setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Clears every selection first, so only the tapped category stays
							// selected.
							for (PosterTypeBean posterTypeBean : typeBeanList) {
								posterTypeBean.setIsSelect(false);
							}
							bean.setIsSelect(true);
							title.setText(bean.getName());
							// The new typeId is picked up by the refresh, which starts again from
							// page 1.
							typeId = bean.getId();
							notifyDataSetChanged();
							SetTypeViewGone();
							isShowLoadingDialog = true;
							ExecuteAsyForRefresh();
						}
					});
			return mViewHolder;
		}

		public View getView(int i) {
			// Builds a fresh view with no recycled view and no parent.
			return getViewHolder(null, null, i).getConvertView();
		}

	}

	private class GetPostersAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		BaseResult beanResult;
		PostersBeanResult postersResult;
		/**
		 * Captured when the task is created, so onPostExecute still knows this was a load-more
		 * even if the flags change in the meantime.
		 */
		private final boolean loadMore = !isRefresh && isLoadingMore;

		public GetPostersAsyncTask() {
			super();
		}

		@SuppressLint("NewApi")
		@Override
		protected Boolean doInBackground(String... params) {
			if (isShowLoadingDialog) {
				// The progress update runs on the UI thread and shows jiazai_layout.
				publishProgress(1);
			}
			CCM_File_down_up fd = new CCM_File_down_up();
			// Requests 20 posters for category typeId and page pageSize, together with the user's
			// login fields.
			String jsonStrDes = fd.read_Json_NoThread("https://api.example"
					+ "/Mobile/Index/getPosterListAction?&mid="
					+ pu.getUid()
					+ "&oauth_token="
					+ pu.getOauth_token()
					+ "&oauth_token_secret="
					+ pu.getOauth_token_secret()
					+ "&deviceId=" + pu.getImeiNum() + "&cid="
					+ +typeId + "&page=" + pageSize + "&preNum=20");
			beanResult = PublicUtils.getJsonString(jsonStrDes);

			// Code 1000 counts as success. Any other code returns false, and onPostExecute then
			// shows the response message.
			if (beanResult.getCode() == 1000) {
				postersResult = (PostersBeanResult) PublicUtils.JsonToBean(
						beanResult.getAllMsg(), PostersBeanResult.class);
				totalPage = postersResult.getTotalPage();
				// Categories are filled only while the list is empty, so later pages keep the
				// first set.
				if (typeBeanList.size() == 0) {
					typeBeanList.clear();
					typeBeanList.addAll(postersResult.getData().getPosterType());
				}
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			jiazai_layout.setVisibility(View.VISIBLE);

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (loadMore) {
				isLoadingMore = false;
				// A failed load-more rolls pageSize back so the next attempt asks for the same
				// page; for example, a failed 2→3 returns it to 2.
				if (!result && pageSize > 1) {
					pageSize = pageSize - 1;
				}
			}
			if (PostersMainAct.this != null) {
				jiazai_layout.setVisibility(View.GONE);
				footerView.setVisibility(View.VISIBLE);
				if (result) {
					// Page 1 replaces the list, while later pages are appended to it.
					if (pageSize == 1) {
						postersBeanList.clear();
					}
					postersBeanList.addAll(postersResult.getData().getList());
					postersWaterAdapter.notifyDataSetChanged();
					postersListAdapter.notifyDataSetChanged();
					// A refresh completes the pull-down state of both views, while a load-more
					// completes only the list's pull-up state.
					if (isRefresh) {
						pullList.onPullDownRefreshComplete();
						pullStaggeredGridView.onRefreshComplete();
					} else {
						pullList.onPullUpRefreshComplete();
					}
					if (isShowLoadingDialog) {
						typeGridView.setAdapter(new TypeListAdapter());
						isShowLoadingDialog = false;
					}
					// On the last page, for example totalPage 2 with pageSize 2, the grid footer
					// is removed and the list stops scroll loading.
					if (totalPage <= pageSize) {

						staggeredGridView.removeFooterView(footerView);
						pullList.setHasMoreData(false);
					} else {
						pullList.setHasMoreData(true);
					}
					setNetFailGone();
				} else {
					if (isRefresh) {
						pullList.onPullDownRefreshComplete();
						pullStaggeredGridView.onRefreshComplete();
					} else {
						pullList.onPullUpRefreshComplete();
					}
					// The failure layout appears only when nothing is loaded or the network is
					// down. Otherwise the existing posters stay and only a toast is shown.
					if (postersWaterAdapter.getCount() == 0
							|| !NetworkUtil.isNetworkAvailable(
									PostersMainAct.this)) {
						setNetFailVisible();
					}

					PublicUtils.makeToast(PostersMainAct.this,
							beanResult.getMsg());

				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onPause() {
		// Reports the page pause to the Baidu statistics service.
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the resume only while the network settings prompt is not showing.
		if (network_set_layout.getVisibility() != View.VISIBLE) {
			StatService.onResume(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}

}
