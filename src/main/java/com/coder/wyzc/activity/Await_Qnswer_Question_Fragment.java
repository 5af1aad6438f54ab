/*
 * Shows a paged list of questions that wait for the user's answer, fetched from a remote endpoint
 * and played or previewed inside each row. lazyLoad starts the first fetch once the fragment is
 * visible, and Qnswer_Question_AsyncTask runs each fetch in one of three modes: "0" for the first
 * load or a retry, "1" to append the next page, and "2" for pull-to-refresh. Each task builds a
 * new arrayList in the background, and onPostExecute points arrayList_all at it, so the adapter
 * reads only arrayList_all and only on the main thread. One shared MediaPlayer plays question
 * audio, and each item's audioPlaying flag ("0" or "1") drives the row's icon on the next redraw.
 * Tapping a row stops audio and opens QuestionDetaiActivity.
 */
package com.coder.wyzc.activity;

import com.coder.kzxt.activity.BaseFragment;
import com.coder.kzxt.activity.QuestionDetaiActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.wyzc.entity.QuestionMsg;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.CustomListView;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

//待回答的问题
public class Await_Qnswer_Question_Fragment extends BaseFragment {

	/**
	 * A CustomListView that raises refresh and load-more callbacks; both end up starting
	 * Qnswer_Question_AsyncTask.
	 */
	private CustomListView my_listview;
	/**
	 * Only one of these layouts, or the list, is normally shown at a time: jiazai_layout during a
	 * first load, no_info_layout on an empty result, and load_fail_layout on failure.
	 */
	private LinearLayout jiazai_layout, no_info_layout ,load_fail_layout;
	private RelativeLayout network_set_layout;
	private QnswerQuestionReplyAdapter adapter;
	private PublicUtils pu;
	// 图片缓存工具
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	/**
	 * The one player shared by every row, so starting a clip stops the previous one; it is
	 * released in onDestroy and cannot be used after that.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	/**
	 * Holds the animation that the player callbacks last started or stopped, taken from the row's
	 * image view.
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * Built by the background task; the adapter never reads it directly.
	 */
	private ArrayList<QuestionMsg> arrayList;
	/**
	 * The list the adapter shows; it is replaced by reference in onPostExecute, never filled in
	 * place.
	 */
	private ArrayList<QuestionMsg> arrayList_all;
	/**
	 * page is the last page requested through load-more, and totalpage is the totalPages value of
	 * the latest response.
	 */
	private int page = 1, totalpage;
	private Button load_fail_button ;
	/**
	 * The root view, inflated once and reused on later onCreateView calls, so the list and its
	 * data survive the view being recreated.
	 */
	private View v ;
	
    /**
     * isPrepared is set once the first fetch has started, and mHasLoadedOnce after a successful
     * one; together they keep lazyLoad from fetching again.
     */
    private boolean isPrepared;  
    private boolean mHasLoadedOnce;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UILApplication.getInstance().addActivity(getActivity());
		
		// Supplies the uid, oauth tokens and device id that go into every request URL.
		pu = new PublicUtils(getActivity());
		
		arrayList_all = new ArrayList<QuestionMsg>();
		arrayList = new ArrayList<QuestionMsg>();
		// 图片缓存
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.note_def_head)
				.showImageForEmptyUri(R.drawable.note_def_head)
				.showImageOnFail(R.drawable.note_def_head)
				.displayer(new RoundedBitmapDisplayer(10)).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Used only for user avatars with the rounded options above; question images use the
		// adapter's own loader and options.
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Views are looked up and the adapter created only on the first call; a later call reuses
		// them as they are.
		if (v == null) {
            v = inflater.inflate(R.layout.await_qnswer_question_list, container, false);  
            
            jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
    		load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);
    		network_set_layout = (RelativeLayout) v.findViewById(R.id.network_set_layout);
    		no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);
    		load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
    		my_listview = (CustomListView) v.findViewById(R.id.my_listview);
    		adapter = new QnswerQuestionReplyAdapter();
    		my_listview.setAdapter(adapter);
    		
            // Runs after the views exist because the task's callbacks touch jiazai_layout and
            // my_listview.
            lazyLoad();  
        }
        
        // Listeners are set on every call; each set replaces the listener from the previous call.
        my_listview.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Playback is stopped before the refresh, because the refresh replaces the rows
				// whose views the player callbacks update.
				stopMusic();
				// API_LEVEL_11 selects executeOnExecutor with the shared Constants.exec; otherwise
				// plain execute is used. Mode "2" reloads page 1 and keeps jiazai_layout hidden.
				if (Constants.API_LEVEL_11) {
					new Qnswer_Question_AsyncTask("2").executeOnExecutor(
							Constants.exec, String.valueOf(1));
				} else {
					new Qnswer_Question_AsyncTask("2").execute(String
							.valueOf(1));
				}
			}
		});
		my_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The list position is shifted down by one to index arrayList_all, so position 1
				// maps to the first question.
				QuestionMsg questionMsg = arrayList_all.get(arg2 - 1);
				String id = questionMsg.getId();
				String ctime = questionMsg.getCtime();
				String ans_count = questionMsg.getAns_count();
				
				stopMusic();
				// Every flag is cleared so that no row still shows a playing icon when the user
				// comes back.
				for (int i = 0; i < arrayList_all.size(); i++) {
					arrayList_all.get(i).setAudioPlaying("0");
				}
				adapter.notifyDataSetChanged();
				
				Intent intent = new Intent(getActivity(),
						QuestionDetaiActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("ctime", ctime);
				intent.putExtra("ans_count", ans_count);
				startActivity(intent);
			}
		}); 
		
		// Opens the system settings screen on API 11 and later, and the wireless settings screen
		// before that.
		network_set_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//进入手机的网络设置界面
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
				
			}
		});
		
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry hides the failure views and reloads page 1 in mode "0", which shows
				// jiazai_layout while it runs.
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				
				if (Constants.API_LEVEL_11) {
					new Qnswer_Question_AsyncTask("0").executeOnExecutor(
							Constants.exec, String.valueOf(1));
				} else {
					new Qnswer_Question_AsyncTask("0").execute(String
							.valueOf(1));
				} 
			}
		});
		
		// A view can have only one parent, so the cached v is detached from its old container;
		// returning it still attached would make the new container throw an IllegalStateException
		// when it adds it.
		ViewGroup parent = (ViewGroup) v.getParent();  
        if (parent != null) {  
            parent.removeView(v);  
        } 
		
		return v;
	}
	
	 @Override  
	 protected void lazyLoad() {  
		 // Skips the fetch if one has already started, if the fragment is not visible (isVisible
		 // comes from BaseFragment), or if data has already loaded.
		 if (isPrepared || !isVisible || mHasLoadedOnce) {  
            return;  
        }
		 
		 if (Constants.API_LEVEL_11) {
				new Qnswer_Question_AsyncTask("0").executeOnExecutor(Constants.exec,
						String.valueOf(1));
			} else {
				new Qnswer_Question_AsyncTask("0").execute(String.valueOf(1));
			}
	        // Set right after the task starts, so even a failed first load is not retried here;
	        // the retry button is the path back.
	        isPrepared = true;
	}

	/**
	 * Takes the page number as params[0]. isload_more selects the mode: "1" appends to the current
	 * list, and any other value replaces it.
	 */
	private class Qnswer_Question_AsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		private String isload_more;

		public Qnswer_Question_AsyncTask(String isload_more) {
			this.isload_more = isload_more;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Lets onProgressUpdate, on the main thread, show or hide jiazai_layout before the
			// network call blocks this thread.
			publishProgress(1);
			try {
				CCM_File_down_up ccm = new CCM_File_down_up();
				// Requests 10 questions per page (preNum) for page params[0], with the user's
				// tokens and device id as query parameters.
				String json = ccm
						.read_Json_NoThread("https://www.learning.example"
								+ "/index.php?a=game&m=Mobile4&m3u8=1&courseType=c&c=waitMeAsk&mid="
								+ pu.getUid() + "&oauth_token="
								+ pu.getOauth_token() + "&oauth_token_secret="
								+ pu.getOauth_token_secret() + "&preNum=" + 10
								+ "&p=" + params[0] + "&deviceId="
								+ pu.getImeiNum());
				// An empty response leaves flag false, which makes onPostExecute show the failure
				// views.
				if (!TextUtils.isEmpty(json)) {
					// The body is decoded with Decrypt_Utils and a fixed key before it is parsed
					// as JSON.
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", json);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// In modes "0" and "2" the list starts empty, so the new page replaces old
					// content.
					if(!isload_more.equals("1")){
						arrayList = new ArrayList<QuestionMsg>();
					} else {
						// Copies the current list before appending, so the background thread never
						// changes the list arrayList_all and the adapter still hold.
						arrayList = new ArrayList<QuestionMsg>(arrayList);
					}
					// This is read before the code is checked, so a response without totalPages
					// throws and ends as a failure.
					totalpage = jsonO.getInt("totalPages");
					// Only code "1000" adds rows. Any other code still returns true: in mode "0"
					// with code "1001", arrayList stays empty, flag becomes true, and
					// onPostExecute shows no_info_layout.
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String jsonDec = jsonO.getString("data");
							JSONArray array = new JSONArray(jsonDec);
							for (int i = 0; i < array.length(); i++) {
								QuestionMsg qMsg = new QuestionMsg();
								ArrayList<String> list = new ArrayList<String>();
								// Each getString below throws when its key is missing, so one
								// incomplete entry fails the whole page.
								JSONObject jsonObject = array.getJSONObject(i);
								String id = jsonObject.getString("id");
								String title = jsonObject.getString("title");
								jsonObject.getString("score");
								String ctime = jsonObject.getString("ctime");
								String ans_count = jsonObject
										.getString("ans_count");
								String treename = jsonObject
										.getString("treename");
								jsonObject.getString("treetitle");
								String username = jsonObject
										.getString("username");
								String userface = jsonObject
										.getString("userface");
								String audioUrl = jsonObject
										.getString("audioUrl");
								String audioDuration = jsonObject
										.getString("audioDuration");
								qMsg.setId(id);
								qMsg.setTitle(title);
								qMsg.setCtime(ctime);
								qMsg.setAns_count(ans_count);
								qMsg.setTreename(treename);
								qMsg.setUserface(userface);
								qMsg.setUsername(username);
								qMsg.setAudioUrl(audioUrl);
								qMsg.setAudioDuration(audioDuration);
								// Every parsed question starts in the not-playing state.
								qMsg.setAudioPlaying("0");
								// img is optional and holds a JSON array of HTML fragments. Jsoup
								// takes the src of the img tag in each fragment: "<img
								// src='a.jpg'>" gives "a.jpg", and a fragment without an img tag
								// adds an empty string.
								if (jsonObject.has("img")) {
									String img = jsonObject.getString("img");
									if (!TextUtils.isEmpty(img)) {
										JSONArray imgArray = new JSONArray(img);
										for (int j = 0; j < imgArray.length(); j++) {
											Document document = Jsoup.parse((String) imgArray.get(j));
											Elements imgElements = document.getElementsByTag("img");
											String imageUrl = imgElements.attr("src");
											list.add(imageUrl);
										}
									}
								}
								// Always set, possibly empty, so the adapter's size checks never
								// see null.
								qMsg.setImgsList(list);
								arrayList.add(qMsg);
							}
						}
					}
					// True for any parsed response, whatever its code; only an empty body or an
					// exception gives false.
					flag = true;
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// 1 is the only value published; jiazai_layout is shown only for modes other than "1"
			// and "2", so load-more and pull-to-refresh keep it hidden.
			if (values[0] == 1) {
				if (isload_more.equals("1") || isload_more.equals("2")) {
					jiazai_layout.setVisibility(View.GONE);
				} else {
					jiazai_layout.setVisibility(View.VISIBLE);
				}
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Skips all view updates when the fragment is no longer attached to an activity.
			if (getActivity() != null) {
				jiazai_layout.setVisibility(View.GONE);
				my_listview.onRefreshComplete();
				// Points the adapter's source at the task's list before the result is checked.
				arrayList_all = arrayList;
				adapter.notifyDataSetChanged();
				if (result) {
					// isload_more.equals("1")则要把也集往下翻，isload_more.equals("2")要把页集置为第一页
					if (isload_more.equals("1")) {
						my_listview.onLoadMoreComplete();
						adapter.notifyDataSetChanged();
					}
					if (!isload_more.equals("1")) {
						// Any successful non-append load resets paging, so the next load-more asks
						// for page 2.
						page = 1;
						my_listview.onRefreshComplete();
						adapter.notifyDataSetChanged();
					}
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					
					// An empty result disables load-more and shows no_info_layout; a non-empty one
					// shows the list and installs the load-more listener again.
					if (arrayList_all.size() == 0) {
						no_info_layout.setVisibility(View.VISIBLE);
						my_listview.setVisibility(View.GONE);
						my_listview.setCanLoadMore(false);
					} else {
						no_info_layout.setVisibility(View.GONE);
						my_listview.setVisibility(View.VISIBLE);
						my_listview.setCanLoadMore(true);

						my_listview
								.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
									@Override
									public void onLoadMore() {
										// Fetches another page only while pages remain. With
										// totalpage 3 and page 1, load-more asks for page 2 and
										// then page 3, and the next call reports the list as full.
										// page is incremented before the request is made.
										if (totalpage > page) {
											int movepage = ++page;
											if (Constants.API_LEVEL_11) {
												new Qnswer_Question_AsyncTask("1")
														.executeOnExecutor(
																Constants.exec,
																String.valueOf(movepage));
											} else {
												new Qnswer_Question_AsyncTask("1")
														.execute(String
																.valueOf(movepage));
											}
										} else {
											my_listview.onLoadMoreComplete_full();
										}
									}
								});
					}

					// Marks data as loaded so lazyLoad never starts a first load again.
					mHasLoadedOnce = true;
				} else {
					// On failure the list is hidden and both the network-settings link and the
					// retry layout are shown.
					my_listview.setVisibility(View.GONE);
					network_set_layout.setVisibility(View.VISIBLE);
					load_fail_layout.setVisibility(View.VISIBLE);
					my_listview.setCanLoadMore(false);
				}
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Builds each row from arrayList_all: an audio bubble if the question has audio, otherwise up
	 * to three thumbnails, otherwise neither.
	 */
	class QnswerQuestionReplyAdapter extends BaseAdapter {
		/**
		 * Options for question thumbnails, with their own placeholder and no rounding, unlike the
		 * avatar options.
		 */
		DisplayImageOptions optionsAdapter = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_question_clalss)
				.showImageForEmptyUri(R.drawable.default_question_clalss)
				.showImageOnFail(R.drawable.default_question_clalss)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader imageLoaderAdapter = ImageLoader.getInstance();

		@Override
		public int getCount() {
			return arrayList_all.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList_all.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every branch below sets each part's visibility and listeners
			// again to clear state left from the previous item.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.my_question_list_item, null);
			}

			final TextView my_question_content_text = (TextView) convertView
					.findViewById(R.id.my_question_content_text);
			TextView question_time = (TextView) convertView
					.findViewById(R.id.question_time);
			TextView question_number_text = (TextView) convertView
					.findViewById(R.id.question_number_text);
			TextView question_course_name_text = (TextView) convertView
					.findViewById(R.id.question_course_name_text);
			TextView user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			ImageView user_head_img = (ImageView) convertView
					.findViewById(R.id.user_head_img);

			RelativeLayout voice_ly = (RelativeLayout) convertView
					.findViewById(R.id.voice_ly);
			RelativeLayout video_question_bj_layout = (RelativeLayout) convertView
					.findViewById(R.id.video_question_bj_layout);
			final ImageView video_question_img = (ImageView) convertView
					.findViewById(R.id.video_question_img);
			TextView video_time_text = (TextView) convertView
					.findViewById(R.id.video_time_text);
			final ProgressBar voice_progress_header = (ProgressBar) convertView.findViewById(R.id.voice_progress_header);

			LinearLayout pic_ly = (LinearLayout) convertView.findViewById(R.id.pic_ly);
			ImageView img1 = (ImageView) convertView.findViewById(R.id.img1);
			ImageView img2 = (ImageView) convertView.findViewById(R.id.img2);
			ImageView img3 = (ImageView) convertView.findViewById(R.id.img3);
			
			
			
			final QuestionMsg questionMsg = arrayList_all.get(position);
			questionMsg.getId();
			String title = questionMsg.getTitle();
			String ctime = questionMsg.getCtime();
			String ans_count = questionMsg.getAns_count();
			String treename = questionMsg.getTreename();
			String username = questionMsg.getUsername();
			String userface = questionMsg.getUserface();
			final String audioUrl = questionMsg.getAudioUrl();
			String audioDuration = questionMsg.getAudioDuration();
			String audioPlaying = questionMsg.getAudioPlaying();
			final ArrayList<String> imgsList = questionMsg.getImgsList();	

			question_course_name_text.setText(treename);
			my_question_content_text.setText(title);
			// ctime is parsed as a long for DateUtil, and only the first 10 characters of the
			// formatted date are shown.
			question_time.setText(DateUtil.getDateString(Long.parseLong(ctime))
					.substring(0, 10));

			// Audio takes priority: a question that has both audio and images shows only the audio
			// bubble.
			if (!TextUtils.isEmpty(audioUrl)) {
				voice_ly.setVisibility(View.VISIBLE);
				pic_ly.setVisibility(View.GONE);
				ViewGroup.LayoutParams layoutParams = video_question_bj_layout
						.getLayoutParams();

				// The bubble width follows the duration in seconds: up to 10 gives woying_80_dip,
				// 11 to 30 gives woying_120_dip, 31 to 50 gives woying_140_dip, and 51 to 60 gives
				// woying_150_dip. The height is woying_40_dip in each case, so a 25-second clip
				// gets the 120 width.
				if (Integer.parseInt(audioDuration) <= 10) {
					layoutParams.width = (int) getResources().getDimension(
							R.dimen.woying_80_dip);
					layoutParams.height = (int) getResources().getDimension(
							R.dimen.woying_40_dip);
				} else if (Integer.parseInt(audioDuration) > 10
						&& Integer.parseInt(audioDuration) <= 30) {
					layoutParams.width = (int) getResources().getDimension(
							R.dimen.woying_120_dip);
					layoutParams.height = (int) getResources().getDimension(
							R.dimen.woying_40_dip);
				} else if (Integer.parseInt(audioDuration) > 30
						&& Integer.parseInt(audioDuration) <= 50) {
					layoutParams.width = (int) getResources().getDimension(
							R.dimen.woying_140_dip);
					layoutParams.height = (int) getResources().getDimension(
							R.dimen.woying_40_dip);
				}
				else if (Integer.parseInt(audioDuration) > 50
						&& Integer.parseInt(audioDuration) <= 60) {
					layoutParams.width = (int) getResources().getDimension(
							R.dimen.woying_150_dip);
					layoutParams.height = (int) getResources().getDimension(
							R.dimen.woying_40_dip);
				}
				video_question_bj_layout.setLayoutParams(layoutParams);
				// The duration is shown with a trailing double quote, for example 25".
				video_time_text.setText(audioDuration + "\"");
				// The item's flag, not the player, decides the look: "0" shows the idle icon with
				// the progress bar hidden, and any other value shows the animated icon and the
				// progress bar.
				if (audioPlaying.equals("0")) {
					AnimationDrawable animationDrawable = (AnimationDrawable) video_question_img
							.getDrawable();
					animationDrawable.stop();
					video_question_img
							.setImageResource(R.drawable.play_voice_false);
					voice_progress_header.setVisibility(View.GONE);
				} else {
					AnimationDrawable animationDrawable = (AnimationDrawable) video_question_img
							.getDrawable();
					animationDrawable.start();
					video_question_img.setImageResource(R.drawable.play_voice);
					voice_progress_header.setVisibility(View.VISIBLE);
				}

				// A tap clears every item's flag, marks only this one, starts playback and
				// redraws, so exactly one row shows as playing.
				video_question_bj_layout
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								voice_progress_header.setVisibility(View.VISIBLE);
								Log.v("qa_audio", "播放音频地址：" + audioUrl);

								for (int i = 0; i < arrayList_all.size(); i++) {
									arrayList_all.get(i).setAudioPlaying("0");
								}
								questionMsg.setAudioPlaying("1");
								playMusic(questionMsg,video_question_img, audioUrl,
										voice_progress_header);
								adapter.notifyDataSetChanged();
							}
						});

			}else if (imgsList.size() != 0) {
				pic_ly.setVisibility(View.VISIBLE);
				voice_ly.setVisibility(View.GONE);				
				
				if (imgsList.size() == 1) {
					img1.setVisibility(View.VISIBLE);
					imageLoaderAdapter.displayImage(imgsList.get(0), img1,
							optionsAdapter);
					img2.setVisibility(View.GONE);
					img3.setVisibility(View.GONE);
				} else if (imgsList.size() == 2) {
					img1.setVisibility(View.VISIBLE);
					img2.setVisibility(View.VISIBLE);
					imageLoaderAdapter.displayImage(imgsList.get(0), img1,
							optionsAdapter);
					imageLoaderAdapter.displayImage(imgsList.get(1), img2,
							optionsAdapter);
					img3.setVisibility(View.GONE);
				} else if (imgsList.size() == 3) {
					img1.setVisibility(View.VISIBLE);
					img2.setVisibility(View.VISIBLE);
					img3.setVisibility(View.VISIBLE);
					imageLoaderAdapter.displayImage(imgsList.get(0), img1,
							optionsAdapter);
					imageLoaderAdapter.displayImage(imgsList.get(1), img2,
							optionsAdapter);
					imageLoaderAdapter.displayImage(imgsList.get(2), img3,
							optionsAdapter);
				} else {
					img1.setVisibility(View.VISIBLE);
					img2.setVisibility(View.VISIBLE);
					img3.setVisibility(View.VISIBLE);
					imageLoaderAdapter.displayImage(imgsList.get(0), img1,
							optionsAdapter);
					imageLoaderAdapter.displayImage(imgsList.get(1), img2,
							optionsAdapter);
					imageLoaderAdapter.displayImage(imgsList.get(2), img3,
							optionsAdapter);
				}
				
				// Each thumbnail opens Show_Image_Activity with its own URL; a tap on the first
				// shows imgsList.get(0).
				img1.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), Show_Image_Activity.class);
						intent.putExtra("imgurl", imgsList.get(0));
						startActivity(intent);
					}
				});
				img2.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), Show_Image_Activity.class);
						intent.putExtra("imgurl", imgsList.get(1));
						startActivity(intent);
					}
				});
				img3.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), Show_Image_Activity.class);
						intent.putExtra("imgurl", imgsList.get(2));
						startActivity(intent);
					}
				});
				
			} else {
				// A question with neither audio nor images shows only its text, time, course name
				// and answer count.
				voice_ly.setVisibility(View.GONE);
				pic_ly.setVisibility(View.GONE);
			}

			question_number_text.setText("回答(" + ans_count + ")");
			// The avatar uses the fragment-level loader with rounded corners.
			imageLoader.displayImage(userface, user_head_img, options);
			user_name.setText(username);
			return convertView;
		}
	}

	/**
	 * Stops the clip only if one is playing; the item flags and row icons are left for the caller
	 * to reset.
	 */
	private void stopMusic() {
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
	}

	/**
	 * Replaces the player's listeners on every call, so callbacks update only the row and item
	 * from the latest tap.
	 */
	private void playMusic(final QuestionMsg questionMsg,
			final ImageView video_img, String name, final ProgressBar progresssbar) {
		try {

			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}

			// reset returns the player to the idle state from any state, which setDataSource
			// requires.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(name);
			// Returns at once; playback and the animation begin in onPrepared once buffering
			// allows.
			mMediaPlayer.prepareAsync();

			// 设置缓冲监听器
			mMediaPlayer
					.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
						@Override
						public void onBufferingUpdate(MediaPlayer mp,
								int percent) {
						}
					});

			// 设置prepare完成监听
			mMediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							// 准备完成后开始播放
							progresssbar.setVisibility(View.GONE);
							mMediaPlayer.start();
							video_img.setImageResource(R.drawable.play_voice);
							animationDrawable = (AnimationDrawable) video_img
									.getDrawable();
							animationDrawable.start();
						}
					});

			// 设置播放onCompletion监听
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// At the end of a clip the row goes back to idle, and the redraw shows
							// the play_voice_false icon.
							stopMusic();
							animationDrawable = (AnimationDrawable) video_img
									.getDrawable();
							animationDrawable.stop();
							video_img.setImageResource(R.drawable.play_voice_false);
							questionMsg.setAudioPlaying("0");
							adapter.notifyDataSetChanged();
						}
					});
			
			

			// 设置播放错误监听
			mMediaPlayer
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {

						@Override
						public boolean onError(MediaPlayer mp, int what,
								int extra) {
							progresssbar.setVisibility(View.GONE);
							animationDrawable = (AnimationDrawable) video_img
									.getDrawable();
							animationDrawable.stop();
							questionMsg.setAudioPlaying("0");
							adapter.notifyDataSetChanged();
							video_img.setImageResource(R.drawable.play_voice_false);
							Toast.makeText(getActivity(), "播放音频失败，网络不好或音频已经不存在。", Toast.LENGTH_LONG).show();
							// Returning false makes the MediaPlayer also call the completion
							// listener, which clears the flag and redraws once more.
							return false;
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Releases the shared player when the fragment is destroyed; any later playMusic call
		// would fail on the released player.
		mMediaPlayer.release();
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//百度统计信息  
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		//百度统计信息  
		StatService.onPause(this);
	}
}
