/*
 * Shows a paged list of live lessons for one course and opens a live-player screen for a lesson
 * that is live or about to begin. onCreate checks connectivity and starts
 * CourseParticularsAsyncTask, which fetches a page, decodes and parses it, and fills two
 * index-aligned lists: listClass for display and videoData for launch parameters. MyAdapter
 * renders listClass. A row click reads videoData at the same position and passes it to
 * sendPlayData, which starts VideoLiveActivity for a result. Pull-down reloads from page 1 and
 * pull-up appends the next page until totalpage is reached.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.entity.VideoClass;
import com.coder.kzxt.entity.VideoPlayData;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.wyzc_formal_c.activity.R;
import com.tencent.qcloud.suixinbo.model.CurLiveInfo;
import com.tencent.qcloud.suixinbo.model.MySelfInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//视频的列表页
public class VideoPlayClassActivity extends Activity implements PullToRefreshBase.OnRefreshListener<ListView> {
    private ImageView leftImage;
    private TextView title;
    private LinearLayout load_fail_layout, jiazai_layout;
    private PullToRefreshListView pullToRefreshListView;
    private ListView refreshableView;
    private MyAdapter myAdapter;
    private Button load_fail_button;
    private PublicUtils pu;
    private RelativeLayout network_set_layout;
    /**
     * Display rows for MyAdapter. It is kept index-aligned with videoData, so a clicked position
     * also selects the matching launch data.
     */
    private List<VideoClass> listClass = new ArrayList<VideoClass>();
    /**
     * Launch data parallel to listClass. Each parsed row adds one entry to both lists, in the same
     * order.
     */
    private List<VideoPlayData> videoData = new ArrayList<VideoPlayData>();
    /**
     * Page number sent to the server. It is reset to 1 on pull-down refresh and incremented on
     * each pull-up that still has pages left.
     */
    private int page = 1;
    /**
     * code holds the last server status as a string and is compared with "1000" for success and
     * "2001"/"2004" for the re-login path. treeid and iscenter come from the launching intent and
     * are sent as courseId and publicCourse in the request.
     */
    private String code = "", liveLessonId, treeid, iscenter = "", aboutBegin1;
    /**
     * Total page count from the last response. onPullUpToRefresh stops scroll loading once page
     * equals it.
     */
    private int totalpage = 0;
    private LinearLayout no_info_layout;
    private ImageView no_info_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play_class);
        initview();
        initEvent();
        // With no active network the fail layout is shown instead of loading, and its retry button
        // starts the request later.
        ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cwjManager.getActiveNetworkInfo() != null) {
            // The first load is not a load-more request, so on success onPostExecute creates and
            // binds a new adapter.
            new CourseParticularsAsyncTask(false).executeOnExecutor(Constants.exec,
                    page + "");
        } else {
            load_fail_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * These fields, down to chatRoomId, are overwritten for every parsed row in doInBackground and
     * end up holding the last row's values. Playback reads its values from videoData, not from
     * these fields.
     */
    private String createUid;

    private String publicCourse;

    private String courseId;

    private String liveUrl;

    private String chatRoomStatus;

    private String roomId;
    private String chatRoomId;

    /**
     * Wires the back button, the retry button and the row click that leads to playback.
     */
    private void initEvent() {
        leftImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        load_fail_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                load_fail_layout.setVisibility(View.GONE);
                // Retry reuses the current page value; it does not reset it to 1.
                new CourseParticularsAsyncTask(false).executeOnExecutor(Constants.exec,
                        page + "");
            }
        });

        refreshableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows that are live (liveStatus 1) or about to begin (aboutBegin 1) respond
                // to taps; other rows ignore the click.
                if (listClass.get(position).getLiveStatus() == 1
                        || listClass.get(position).getAboutBegin() == 1) {
                    if (NetworkUtil.isNetworkAvailable(VideoPlayClassActivity.this)) {
                        // The tapped position is stored as the list view's tag so the dialog's
                        // confirm callback, which runs later, can read which row was chosen.
                        refreshableView.setTag(position);
                        // On a connection that is not Wi-Fi the user must confirm before playback
                        // starts. On Wi-Fi, playback starts directly.
                        if (!NetworkUtil
                                .isWifiNetwork(VideoPlayClassActivity.this)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    VideoPlayClassActivity.this);
                            builder.setTitle(getResources().getString(
                                    R.string.dialog_livelesson_prompt));
                            builder.setMessage(getResources().getString(
                                    R.string.no_wifi_to_flow));
                            builder.setPositiveButton(getResources().getString(R.string.password_dialog_ensure),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The user's choice is recorded through
                                            // PublicUtils.setWifiClose: true on confirm and false
                                            // on cancel.
                                            pu.setWifiClose(true);
                                            // videoData is read at the same position as listClass,
                                            // so this depends on both lists being filled in step.
                                            int po = (Integer) refreshableView.getTag();
                                            sendPlayData(
                                                    videoData.get(po).getLiveTitle(),
                                                    videoData.get(po).getLiveLessonId(),
                                                    videoData.get(po).getCreateUid(),
                                                    videoData.get(po).getPublicCourse(),
                                                    videoData.get(po).getCourseId(),
                                                    videoData.get(po).getLiveUrl(),
                                                    videoData.get(po).getChatRoomStatus(),
                                                    videoData.get(po).getRoomId(),
                                                    videoData.get(po).getChatRoomId(),
                                                    videoData.get(po).getIdentifier(),
                                                    videoData.get(po).getAboutBegin()
                                            );
                                        }
                                    });
                            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    pu.setWifiClose(false);
                                    dialog.dismiss();
                                }
                            });

                            AlertDialog dlg = builder.create();
                            dlg.show();
                        } else {
                            int po = (Integer) refreshableView.getTag();
                            sendPlayData(
                                    videoData.get(po).getLiveTitle(),
                                    videoData.get(po).getLiveLessonId(),
                                    videoData.get(po).getCreateUid(),
                                    videoData.get(po).getPublicCourse(),
                                    videoData.get(po).getCourseId(),
                                    videoData.get(po).getLiveUrl(),
                                    videoData.get(po).getChatRoomStatus(),
                                    videoData.get(po).getRoomId(),
                                    videoData.get(po).getChatRoomId(),
                                    videoData.get(po).getIdentifier(),
                                    videoData.get(po).getAboutBegin());
                        }
                    } else {
                        Toast.makeText(VideoPlayClassActivity.this, getResources().getString(
                                R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void initview() {
        pu = new PublicUtils(VideoPlayClassActivity.this);
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, so treeid is "" only when there is
        // no intent at all.
        treeid = intent != null ? intent.getStringExtra("treeid") : "";
        // iscenter keeps its default "" unless the launching intent supplies the extra.
        if (intent != null && intent.getStringExtra("iscenter") != null) {
            iscenter = intent.getStringExtra("iscenter");
        }
        LayoutInflater vi = LayoutInflater.from(this);
        View v = vi.inflate(R.layout.titlebar_default, null);
        leftImage = (ImageView) findViewById(R.id.leftImage);
        title = (TextView) findViewById(R.id.title);
        title.setText("直播详情");
        leftImage = (ImageView) findViewById(R.id.leftImage);
        jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
        load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
        load_fail_button = (Button) findViewById(R.id.load_fail_button);
        network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
        network_set_layout.setVisibility(View.GONE);
        no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
        no_info_img = (ImageView) findViewById(R.id.no_info_img);
        no_info_img.setImageResource(R.drawable.no_info_videolesson);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_class);
        pullToRefreshListView.setOnRefreshListener(this);
        // Scroll loading fires onPullUpToRefresh when the list reaches its end.
        pullToRefreshListView.setScrollLoadEnabled(true);
        refreshableView = pullToRefreshListView.getRefreshableView();
        refreshableView.setCacheColorHint(getResources().getColor(R.color.white));
        refreshableView.setDivider(null);
        // A transparent selector removes the default highlight on pressed rows.
        refreshableView.setSelector(new ColorDrawable(0));
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Both parallel lists are cleared together so their indexes stay aligned. The adapter is
        // notified so the list empties before the new first page arrives.
        listClass.clear();
        videoData.clear();
        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
        // Scroll loading is re-enabled because reaching the last page may have turned it off.
        pullToRefreshListView.setScrollLoadEnabled(true);
        // Page "1" is requested explicitly and page is then reset, so the next pull-up asks for
        // page 2.
        new CourseParticularsAsyncTask(false).executeOnExecutor(Constants.exec,
                "1");
        page = 1;
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // For example, with totalPage 3: at page 3 scroll loading is switched off; at page 2, page
        // becomes 3 and page 3 is fetched as a load-more request.
        if (totalpage == page) {
            pullToRefreshListView.setScrollLoadEnabled(false);
        } else {
            page++;
            new CourseParticularsAsyncTask(true).executeOnExecutor(Constants.exec,
                    page + "");
        }
    }

    /**
     * 数据的初始化
     *
     */
    public class CourseParticularsAsyncTask extends
            AsyncTask<String, Integer, Boolean> {
        /**
         * JSON array from the last response. onPostExecute reads it to choose between showing the
         * fail layout and completing normally.
         */
        JSONArray data;
        /**
         * Decides two things. It sets whether parsed rows go straight into listClass or are
         * buffered in listClass1, and whether onPostExecute rebuilds the adapter or only notifies
         * it.
         */
        private boolean isload_more = false;
        List<VideoClass> listClass1 = new ArrayList<VideoClass>();

        private CourseParticularsAsyncTask(boolean isload_more) {
            this.isload_more = isload_more;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs onProgressUpdate on the UI thread so the loading state appears before the
            // blocking network call.
            publishProgress(1);
            try {
                // The query carries the PublicUtils credentials, the page number, a fixed page
                // size of 20, the public-course flag, the course id and the device id.
                // read_Json_NoThread runs here on the background thread.
                String jsonStrDes = new CCM_File_down_up()
                        .read_Json_NoThread("https://api.example/Mobile/Index/getCourseLiveListAction?mid="
                                + pu.getUid()
                                + "&oauth_token="
                                + pu.getOauth_token()
                                + "&oauth_token_secret="
                                + pu.getOauth_token_secret()
                                + "&page="
                                + params[0]
                                + "&pageNum=20&publicCourse="
                                + iscenter
                                + "&courseId=" + treeid + "&deviceId=" + pu.getImeiNum() + "&isNewVersion=0");
                // An empty response skips parsing and reaches the final return false.
                if (!TextUtils.isEmpty(jsonStrDes)) {
                    // The response body is decoded with Decrypt_Utils before it is parsed as JSON.
                    String jsonStr = Decrypt_Utils.decode("w2y0z1cx",
                            jsonStrDes);
                    JSONObject jsonO = new JSONObject(jsonStr);
                    // code and totalPage are read before success is checked, so totalpage is
                    // updated even for error codes. A missing key throws a JSONException, which is
                    // caught below and returns false.
                    code = jsonO.getInt("code") + "";
                    totalpage = jsonO.getInt("totalPage");
                    if (code.equals("1000")) {
                        data = jsonO.getJSONArray("data");

                        // Each element becomes one VideoClass for display and one VideoPlayData
                        // for launch. getString/getInt throw on a missing key, which abandons the
                        // page at that row and returns false.
                        if (data.length() != 0) {
                            for (int i = 0; i < data.length(); i++) {
                                String readyStartTime = data.getJSONObject(i).getString(
                                        "readyStartTime");
                                String readyEndTime = data.getJSONObject(i).getString(
                                        "readyEndTime");
                                String liveTitle = data.getJSONObject(i).getString(
                                        "liveTitle");
                                String identifier = data.getJSONObject(i).getString(
                                        "identifier");
                                String isFree = data.getJSONObject(i).getString(
                                        "isFree");
                                int liveStatus = data.getJSONObject(i).getInt(
                                        "liveStatus");
                                int aboutBegin = data.getJSONObject(i).getInt(
                                        "aboutBegin");
                                // aboutBegin is kept as an int for VideoClass and as a string for
                                // VideoPlayData, which later passes it as an intent extra.
                                aboutBegin1 = aboutBegin + "";
                                liveLessonId = data.getJSONObject(i).getString(
                                        "id");
                                createUid = data.getJSONObject(i).getString("createUid");
                                publicCourse = data.getJSONObject(i).getString("publicCourse");
                                courseId = data.getJSONObject(i).getString("courseId");
                                liveUrl = data.getJSONObject(i).getString("liveUrl");
                                chatRoomStatus = data.getJSONObject(i).getString("chatRoomStatus");
                                roomId = data.getJSONObject(i).getString("roomId");
                                chatRoomId = data.getJSONObject(i).getString("chatRoomId");
                                VideoClass  className = new VideoClass(liveTitle,
                                        readyStartTime, readyEndTime,
                                        liveStatus, aboutBegin, isFree);
                                VideoPlayData videoPlayData = new VideoPlayData(
                                        liveTitle, liveLessonId, createUid,
                                        publicCourse, courseId, liveUrl, chatRoomStatus, roomId, chatRoomId, identifier, aboutBegin1);
                                // videoData is appended at once even during load-more, while
                                // listClass gets buffered rows after the loop. Both still receive
                                // the same rows in the same order.
                                videoData.add(videoPlayData);
                                if (!isload_more) {
                                    listClass.add(className);
                                } else {
                                    listClass1.add(className);
                                }
                            }
                        }
                        // Load-more rows are added to the displayed list in a single addAll after
                        // parsing finishes.
                        if (isload_more) {
                            listClass.addAll(listClass1);
                        }
                        // Returns true whenever code is 1000, even if the data array is empty.
                        return true;
                    } else {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // doInBackground publishes only the value 1.
            if (values[0] == 1) {
                // The loading overlay is shown only for a first load or refresh; a load-more
                // request keeps it hidden.
                if (!isload_more) {
                    jiazai_layout.setVisibility(View.VISIBLE);
                } else {
                    jiazai_layout.setVisibility(View.GONE);
                }
                load_fail_layout.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            jiazai_layout.setVisibility(View.GONE);
            if (result) {
                // A successful response with an empty data array shows the fail layout while the
                // list stays visible.
                if (data == null | data.length() == 0) {
                    load_fail_layout.setVisibility(View.VISIBLE);
                } else {
                    pullToRefreshListView.onPullDownRefreshComplete();
                    jiazai_layout.setVisibility(View.GONE);
                    load_fail_layout.setVisibility(View.GONE);
                }
                no_info_layout.setVisibility(View.GONE);
                pullToRefreshListView.setVisibility(View.VISIBLE);
                // A first load or refresh binds a new adapter over listClass. A load-more only
                // notifies the existing adapter and then clears the flag.
                if (!isload_more) {
                    jiazai_layout.setVisibility(View.GONE);
                    myAdapter = new MyAdapter();
                    refreshableView.setAdapter(myAdapter);
                    pullToRefreshListView.onPullDownRefreshComplete();
                } else {
                    load_fail_layout.setVisibility(View.GONE);
                    myAdapter.notifyDataSetChanged();
                    isload_more = false;
                    pullToRefreshListView.onPullUpRefreshComplete();
                }
            } else {
                // On failure the pull-up indicator is completed, the list is hidden, and the
                // network-setting and fail layouts are shown.
                if (isload_more) {
                    pullToRefreshListView.onPullUpRefreshComplete();
                }
                network_set_layout.setVisibility(View.VISIBLE);
                load_fail_layout.setVisibility(View.VISIBLE);
                no_info_layout.setVisibility(View.GONE);
                pullToRefreshListView.setVisibility(View.GONE);
                // Status codes 2001 and 2004 are passed on to DialogUtil.restartLogin.
                if (code.equals("2001")||code.equals("2004")) {
                    DialogUtil.restartLogin(VideoPlayClassActivity.this);
                }
            }
        }
    }

    // 适配器
    public class MyAdapter extends BaseAdapter {
        /**
         * Shared holder field. Each getView call reassigns it before use.
         */
        Holder holder = null;

        @Override
        public int getCount() {
            return listClass.size();
        }

        @Override
        public Object getItem(int position) {
            return listClass.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row inflates the layout and caches its child views in the tag; a recycled row
            // reuses the cached views.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.listclass, null);
                holder.typeImg = (ImageView) convertView
                        .findViewById(R.id.listclass_typeImg1);
                holder.imagePlay = (ImageView) convertView
                        .findViewById(R.id.imagePlay);
                holder.classname = (TextView) convertView
                        .findViewById(R.id.classname);
                holder.liveLessonDetails_time = (TextView) convertView
                        .findViewById(R.id.beginTime);
                holder.ispaly = (TextView) convertView.findViewById(R.id.ispaly);
                holder.liveLessonDetails_timeLayout_day = (TextView) convertView
                        .findViewById(R.id.timeLayout_day1);
                holder.liveLessonDetails_timeLayout_year = (TextView) convertView
                        .findViewById(R.id.timeLayout_year2);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.classname.setText(listClass.get(position)
                    .getLiveTitle());
            // readyStartTime and readyEndTime are numeric strings that are trimmed and parsed with
            // Long.valueOf. For example, "1500000000 " becomes 1500000000 before going to
            // DateUtil. A non-numeric value throws NumberFormatException.
            holder.liveLessonDetails_time.setText(DateUtil
                    .getDateTime(Long.valueOf(listClass.get(position)
                            .getReadyStartTime().trim()))
                    + "—"
                    + DateUtil.getDateTime(Long.valueOf(listClass.get(position)
                    .getReadyEndTime().trim())));
            holder.liveLessonDetails_timeLayout_day
                    .setText(DateUtil.getDateMouthOrDay(Long.valueOf(listClass
                            .get(position).getReadyStartTime().trim())));
            holder.liveLessonDetails_timeLayout_year
                    .setText(DateUtil.getDateYear(Long.valueOf(listClass
                            .get(position).getReadyStartTime().trim())));
            // Three display states: live (liveStatus 1), about to begin (aboutBegin 1), and not
            // started. The first two match the rows that initEvent makes clickable.
            if (listClass.get(position).getLiveStatus() == 1) {
                holder.typeImg.setImageResource(R.drawable.livelesson_ing);
                holder.imagePlay.setImageResource(R.drawable.select_red);
                holder.ispaly.setText("正在直播");
                holder.ispaly.setTextColor(getResources().getColor(
                        R.color.font_red));
            } else {
                holder.typeImg.setImageResource(R.drawable.livelesson_no);
                if (listClass.get(position).getAboutBegin() == 1) {
                    holder.ispaly.setText("即将开始");
                    holder.imagePlay.setImageResource(R.drawable.select_point);
                    holder.ispaly.setTextColor(getResources().getColor(
                            R.color.font_blue));
                } else {
                    holder.ispaly.setText("未开始");
                    holder.imagePlay.setVisibility(View.INVISIBLE);
                    holder.ispaly.setTextColor(getResources().getColor(
                            R.color.font_gray));
                }
            }
            return convertView;
        }

        private class Holder {
            ImageView typeImg, imagePlay;
            TextView classname, liveLessonDetails_time,
                    liveLessonDetails_timeLayout_day,
                    liveLessonDetails_timeLayout_year, ispaly;
        }

    }

    @Override
    public void onPause() {
        // Baidu StatService pause and resume calls bracket the page for usage statistics.
        StatService.onPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        StatService.onResume(this);
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 matches startActivityForResult in sendPlayData. Result codes 6013 and
        // 6014 both show the same error dialog.
        if (requestCode == 10 && resultCode == 6013) {
            DialogUtil.showErrDialog(VideoPlayClassActivity.this);
        } else if (requestCode == 10 && resultCode == 6014) {
            DialogUtil.showErrDialog(VideoPlayClassActivity.this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Builds the intent for VideoLiveActivity. identifier and roomId are not put in the intent;
     * they go into the static CurLiveInfo state instead. roomId must parse as an int, or
     * Integer.parseInt throws NumberFormatException.
     */
    private void sendPlayData(String liveName, String liveLessonId, String createUid,
                              String publicCourse, String courseId, String liveUrl, String chatRoomStatus, String roomId, String chatRoomId, String identifier, String aboutBegin) {
        Intent intent = new Intent(this, VideoLiveActivity.class);
        intent.putExtra("liveLessonId", liveLessonId);
        intent.putExtra("createUid", createUid);
        intent.putExtra("publicCourse", publicCourse);
        intent.putExtra("courseId", courseId);
        intent.putExtra("isLive", true);
        intent.putExtra("liveUrl", liveUrl);
        intent.putExtra("liveTitle", liveName);
        intent.putExtra("chatRoomStatus", chatRoomStatus);
        intent.putExtra("aboutBegin", aboutBegin);
        intent.putExtra("id_status", 0);// 是游客还是主播
        // The same value 0 is placed in the intent and on the MySelfInfo singleton, so both read
        // the same status.
        MySelfInfo.getInstance().setIdStatus(0);
        CurLiveInfo.setHostID(identifier);
        CurLiveInfo.setRoomNum(Integer.parseInt(roomId));
        intent.putExtra("chatRoomId", chatRoomId);
        // The result comes back to onActivityResult under request code 10.
        startActivityForResult(intent, 10);
    }
}
