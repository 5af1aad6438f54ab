/*
 * Shows a course's live lessons in two sections: a header list of current or upcoming live
 * sessions and an expandable list of recorded lesson groups with their videos.
 * CourseParticularsAsyncTask fetches one page in the background, decodes and parses it into lists
 * local to the task, then merges them into the fragment's lists on the UI thread in onPostExecute.
 * Tapping a header session starts VideoLiveActivity for a result. Tapping a recorded video posts a
 * message to the host activity's Handler instead. A classId broadcast resets the lists and reloads
 * from page 1. Playback on a non-Wi-Fi network first asks the user to confirm.
 */
package com.coder.kzxt.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.activity.BaseFragment;
import com.coder.kzxt.activity.VideoLiveActivity;
import com.coder.kzxt.activity.VideoPlayClassActivity;
import com.coder.kzxt.activity.VideoViewPlayingActivity;
import com.coder.kzxt.adapter.MyBaseExpandableListAdapter;
import com.coder.kzxt.entity.ChildItem;
import com.coder.kzxt.entity.GroupItem;
import com.coder.kzxt.entity.VideoClass;
import com.coder.kzxt.entity.VideoPlayData;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshExpandableListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyListView;
import com.coder.wyzc_formal_c.activity.R;
import com.tencent.qcloud.suixinbo.model.CurLiveInfo;
import com.tencent.qcloud.suixinbo.model.MySelfInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment handles scroll-to-load for the expandable list and child clicks on it. Its host
 * must be a VideoViewPlayingActivity, because onAttach casts to that type.
 */
public class LiveLesson_Fragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
        ExpandableListView.OnChildClickListener {

    /**
     * Root view, inflated once and reused by every later onCreateView call.
     */
    private View v;
    private TextView moreLesson;
    private LinearLayout Layout, historyLesson;
    private PullToRefreshExpandableListView expandableListView;
    private ExpandableListView mView;
    private View view1;
    /**
     * Group headers for the expandable list. Group i's videos are at childData index i, so both
     * lists must grow together.
     */
    private List<GroupItem> groupData;
    /**
     * Parallel to videoData: index i of listClass holds what the header row shows, and index i of
     * videoData holds what is needed to launch that session.
     */
    private List<VideoClass> listClass = new ArrayList<VideoClass>();
    private List<VideoPlayData> videoData = new ArrayList<VideoPlayData>();
    /**
     * The adapter is built over these same list objects, so appending to them followed by
     * notifyDataSetChanged updates the list.
     */
    private List<List<ChildItem>> childData;
    private MyBaseExpandableListAdapter myAdapter;
    /**
     * Course id taken from the fragment arguments and sent as the courseId query parameter.
     */
    private String treeid;
    /**
     * Comes from the publicCourse argument and keeps "" when that argument is absent. It is sent
     * as publicCourse and passed on as iscenter.
     */
    private String iscenter = "";
    private MyListView headListView;
    private TextView isPlay;
    private TextView liveTitle;
    private TextView liveLessonDetails_time;
    private ImageView liveLessonDetails_typeImg;
    private TextView liveLessonDetails_timeLayout_day;
    private TextView liveLessonDetails_timeLayout_year;
    private ImageView liveLessonDetails_img;
    private PublicUtils pu;
    private String roomId;
    private String chatRoomId;
    private MyBroadCastReceive myBroadCastReceive;
    /**
     * Set by the classId broadcast and sent with every request. It stays "" until a broadcast
     * arrives.
     */
    private String classId = "";
    /**
     * These are overwritten for each record while the header data is parsed, so after a load they
     * hold the last record's values.
     */
    private String aboutBegin1;
    private String liveLessonId;
    private String createUid;
    private String publicCourse;
    private String liveUrl;
    private String chatRoomStatus;
    private String courseId;
    /**
     * Current page index, used as the page request parameter. totalPage is replaced by the
     * server's value after each successful response.
     */
    int page = 1;
    int totalPage = 1;
    private LinearLayout jiazai_layout, load_fail_layout;
    private ImageView no_info_img;
    private LinearLayout no_info_layout;
    private TextView no_info_text;
    private Button load_fail_button;
    /**
     * Guard flags read only by lazyLoad.
     */
    private boolean isPrepared;
    private boolean mHasLoadedOnce;

    /**
     * The receiver is registered here and unregistered in onDestroy, so the two calls are paired
     * for the fragment's lifetime. getActivity() is already set because onAttach runs before
     * onCreate.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        myBroadCastReceive = new MyBroadCastReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.coder.C.activity.classid");
        getActivity().registerReceiver(myBroadCastReceive, intentFilter);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Inflate and initialise only once. initDatas must run before initview, because initview
        // starts the first load, and its onPostExecute appends into groupData and childData.
        if (v == null) {
            v = inflater.inflate(R.layout.livelesson_fragment, container, false);
            initDatas();
            initview();
        }
        // Runs on every onCreateView and rebinds the listeners to the same cached views.
        initEvents();
        // 因为共用一个Fragment视图，所以当前这个视图已被加载到Activity中，必须先清除后再加入Activity
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;

    }

    /**
     * Binds the status layouts, inflates the header separately so it can be added to the list,
     * reads the arguments and starts the first page load when a network is present.
     */
    private void initview() {
        jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
        load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);
        load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
        RelativeLayout network_set_layout = (RelativeLayout) v.findViewById(R.id.network_set_layout);
        network_set_layout.setVisibility(View.GONE);
        no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);
        no_info_img = (ImageView) v.findViewById(R.id.no_info_img);
        no_info_img.setImageResource(R.drawable.no_info_videolesson);
        no_info_text = (TextView) v.findViewById(R.id.no_info_text);
        // Header holding the live-session list, the "more" link and the history section. It is
        // attached to the expandable list below.
        view1 = LayoutInflater.from(getActivity()).inflate(R.layout.headview, null);
        headListView = (MyListView) view1.findViewById(R.id.list_head);
        headListView.setSelector(new ColorDrawable(0));
        Layout = (LinearLayout) view1.findViewById(R.id.more_layout);
        moreLesson = (TextView) view1.findViewById(R.id.moreLesson);
        historyLesson = (LinearLayout) view1.findViewById(R.id.history_layout);
        pu = new PublicUtils(getActivity());
        Bundle bundle = getArguments(); // 获得Activity传递过来的值
        // treeid is "" when there are no arguments at all. It is null if the arguments exist but
        // lack the key.
        treeid = bundle != null ? bundle.getString("treeid") : "";
        if (bundle != null && bundle.getString("publicCourse") != null) {
            iscenter = bundle.getString("publicCourse");
        }
        // With no active network, the fetch is skipped and the failure layout is shown instead.
        // Its retry button starts the load later.
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info != null) {
            // isload_more false, so the full-screen loading layout is shown and a successful
            // result builds a fresh adapter.
            new CourseParticularsAsyncTask(false).executeOnExecutor(Constants.exec, "" + page);
        } else {
            load_fail_layout.setVisibility(View.VISIBLE);
        }
        expandableListView = (PullToRefreshExpandableListView) v.findViewById(R.id.expandlist);
        mView = (ExpandableListView) expandableListView.getRefreshableView();
        // The header is added before any adapter is set. The adapter is only assigned later, in
        // onPostExecute.
        mView.addHeaderView(view1);
        mView.setDivider(null);
        mView.setGroupIndicator(null);
        mView.setSelector(new ColorDrawable(0));
        expandableListView.setOnRefreshListener(this);
        // Pull-down and pull-to-load are both turned off. Only scroll loading remains enabled to
        // reach onPullUpToRefresh.
        expandableListView.setScrollLoadEnabled(true);
        expandableListView.setPullRefreshEnabled(false);
        expandableListView.setPullLoadEnabled(false);
    }

    private void initEvents() {
        mView.setOnChildClickListener(this);
        // Retry hides the failure layout and reloads the current page as a first load.
        load_fail_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fail_layout.setVisibility(View.GONE);
                new CourseParticularsAsyncTask(false).executeOnExecutor(Constants.exec, "" + page);
            }
        });
        // Opens the full class list with the same course id and public-course flag this fragment
        // uses.
        moreLesson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VideoPlayClassActivity.class);
                intent.putExtra("treeid", treeid);
                intent.putExtra("iscenter", iscenter);
                startActivity(intent);
            }
        });
        // headListView is its own list, so position indexes listClass and videoData directly. Rows
        // where aboutBegin and liveStatus are both 0 ignore clicks.
        headListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (listClass.get(position).getAboutBegin() != 0 || listClass.get(position).getLiveStatus() != 0) {
                    playVideo(position);
                }

            }
        });
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        groupData = new ArrayList<GroupItem>();
        childData = new ArrayList<List<ChildItem>>();
    }

    @Override
    protected void lazyLoad() {

        // Only flips isPrepared the first time the fragment becomes visible. The data itself is
        // loaded from initview, not here.
        if (!isPrepared && isVisible && !mHasLoadedOnce) {
            if (Constants.API_LEVEL_11) {
            }
            isPrepared = true;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Completes at once, so a pull-down never triggers a reload.
        expandableListView.onPullDownRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Stops scroll loading once the last page has been reached. Otherwise it requests the next
        // page in append mode. Example: with totalPage 3, scrolling from page 1 loads 2, then 3,
        // then disables loading. A failed append decrements page again in onPostExecute, so the
        // next scroll retries the same page.
        if (totalPage == page) {
            expandableListView.setScrollLoadEnabled(false);
        } else {
            page = page + 1;
            new CourseParticularsAsyncTask(true).executeOnExecutor(Constants.exec, "" + page);
        }
    }

    /**
     * 播放视频
     *
     * @param num
     */
    private void playVideo(final int num) {
        // 判断网络是否可用
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            // 判断Wifi网络是否可用
            if (!NetworkUtil.isWifiNetwork(getActivity())) {
                // The dialog callbacks capture num. They read videoData when the button is
                // pressed, not when the dialog is built.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.dialog_livelesson_prompt));
                builder.setMessage(getResources().getString(R.string.no_wifi_to_flow));
                builder.setPositiveButton(getResources().getString(R.string.password_dialog_ensure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pu.setWifiClose(true);
                        sendPlayData(videoData.get(num).getLiveTitle(), videoData.get(num)
                                .getLiveLessonId(), videoData.get(num).getCreateUid(), videoData.get(num)
                                .getPublicCourse(), videoData.get(num).getCourseId(), videoData.get(num)
                                .getLiveUrl(), videoData.get(num).getChatRoomStatus(), videoData.get(num)
                                .getRoomId(), videoData.get(num).getChatRoomId(), videoData.get(num).getIdentifier
                                (), videoData.get(num).getAboutBegin());
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pu.setWifiClose(false);
                        dialog.dismiss();
                    }
                });
                AlertDialog dlg = builder.create();
                dlg.show();
            } else {
                //Wifi网络
                sendPlayData(videoData.get(num).getLiveTitle(), videoData.get(num)
                        .getLiveLessonId(), videoData.get(num).getCreateUid(), videoData.get(num)
                        .getPublicCourse(), videoData.get(num).getCourseId(), videoData.get(num)
                        .getLiveUrl(), videoData.get(num).getChatRoomStatus(), videoData.get(num)
                        .getRoomId(), videoData.get(num).getChatRoomId(), videoData.get(num).getIdentifier
                        (), videoData.get(num).getAboutBegin());
            }
        } else {
            // Without a network nothing is launched and only a toast is shown.
            Toast.makeText(getActivity(), getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The child comes from the adapter, so groupPosition and childPosition index the same
        // lists as childData.
        final ChildItem childItem = (ChildItem) myAdapter.getChild(groupPosition, childPosition);
        // Uses the same network and Wi-Fi confirmation flow as playVideo. Here a video is sent to
        // the host through the Handler rather than starting an activity.
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            // 判断Wifi网络是否可用
            if (!NetworkUtil.isWifiNetwork(getActivity())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.dialog_livelesson_prompt));
                builder.setMessage(getResources().getString(R.string.no_wifi_to_flow));
                builder.setPositiveButton(getResources().getString(R.string.password_dialog_ensure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pu.setWifiClose(true);
                        sendData(childItem.getMediaUri(), childItem.getTitle(), childItem.getId());
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pu.setWifiClose(false);
                        dialog.dismiss();
                    }
                });
                AlertDialog dlg = builder.create();
                dlg.show();
            } else {
                //Wifi网络
                sendData(childItem.getMediaUri(), childItem.getTitle(), childItem.getId());
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
        }
        //刷新列表
        for (int j = 0; j < childData.size(); j++) {
            for (int i = 0; i < childData.get(j).size(); i++) {
                childData.get(j).get(i).setClick(0);
            }
        }
        childData.get(groupPosition).get(childPosition).setClick(1);
        myAdapter.notifyDataSetChanged();
        // Returning true consumes the click, so the list does not apply its own default handling.
        return true;
    }

    @Override
    public void onPause() {
        StatService.onPause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Matches the registerReceiver call in onCreate, which uses the same activity.
        getActivity().unregisterReceiver(myBroadCastReceive);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        StatService.onResume(this);
        super.onResume();
    }

    private Handler handler;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        // sendData depends on the handler obtained here.
        VideoViewPlayingActivity mActivity = (VideoViewPlayingActivity) activity;
        handler = mActivity.getHandler();
    }

    /**
     * 发送Handler给主线程更新视频信息
     *
     * @param uri
     * @param name
     * @param id
     */
    private void sendData(String uri, String name, String id) {
        // Drops any message 21 that is still queued, so only the latest selection reaches the
        // host.
        if (handler.hasMessages(21)) {
            handler.removeMessages(21);
        }
        Message msg = new Message();
        msg.what = 21;
        Bundle bundle = new Bundle();
        bundle.putString("uri", uri);
        bundle.putString("name", name);
        bundle.putString("id", id);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Starts the live-session activity as a viewer. It also sets the identity, host id and room
     * number in the shared live-session singletons before launching.
     */
    private void sendPlayData(String liveName, String liveLessonId, String createUid,
                              String publicCourse, String courseId, String liveUrl,
                              String chatRoomStatus, String roomId, String chatRoomId, String identifier, String aboutBegin) {
        Intent intent = new Intent(getActivity(), VideoLiveActivity.class);
        intent.putExtra("liveLessonId", liveLessonId);
        intent.putExtra("createUid", createUid);
        intent.putExtra("publicCourse", publicCourse);
        intent.putExtra("courseId", courseId);
        intent.putExtra("isLive", true);
        intent.putExtra("liveUrl", liveUrl);
        intent.putExtra("liveTitle", liveName);
        intent.putExtra("chatRoomStatus", chatRoomStatus);
        intent.putExtra("aboutBegin", aboutBegin);
        // 0 marks the viewer identity. The same value goes into the intent and into MySelfInfo.
        int id_status = 0;//观众身份
        intent.putExtra("id_status", id_status);
        MySelfInfo.getInstance().setIdStatus(id_status);
        CurLiveInfo.setHostID(identifier);
        // roomId must be a decimal integer string. Otherwise parseInt throws NumberFormatException
        // and the activity is not started.
        CurLiveInfo.setRoomNum(Integer.parseInt(roomId));
        intent.putExtra("chatRoomId", chatRoomId);
        // Request code 10 is what onActivityResult checks for.
        startActivityForResult(intent, 10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request 10 are handled. Result codes 6013 and 6014 both show the same
        // error dialog.
        if (requestCode == 10 && resultCode == 6013) {
            DialogUtil.showErrDialog(getActivity());
        } else if (requestCode == 10 && resultCode == 6014) {
            DialogUtil.showErrDialog(getActivity());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One fetch of a single page. isload_more selects between a first load, which shows the
     * loading layout and builds a new adapter, and an append, which notifies the existing adapter
     * and rolls page back on failure.
     */
    public class CourseParticularsAsyncTask extends AsyncTask<String, Integer, Boolean> {
        private boolean isload_more = false;

        private CourseParticularsAsyncTask(boolean isload_more) {
            this.isload_more = isload_more;
        }

        private JSONArray data;
        private JSONArray recordList;
        /**
         * Stays "" when the response is empty or parsing fails before the code is read. In that
         * case the re-login checks in onPostExecute do not fire.
         */
        private String code = "";

        @Override
        protected Boolean doInBackground(String... params) {
            boolean flag = false;
            // Shows the loading state on the UI thread before the blocking request starts.
            publishProgress(1);
            try {
                CCM_File_down_up listView = new CCM_File_down_up();
                // The query carries the user id, the OAuth token pair, the device id, the
                // requested page, classId, treeid as courseId, and a page size of 20.
                String book_url = "https://api.example" + "/Mobile/Index/getCourseLiveListAction?" + "mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token()
                        + "&oauth_token_secret=" + pu.getOauth_token_secret() + "&page=" + params[0] + "&classId=" + classId + "&pageNum=20"
                        + "&publicCourse=" + iscenter + "&courseId=" + treeid + "&deviceId=" + pu.getImeiNum() + "&isNewVersion=1";
                // A blocking read on this worker thread. An empty result leaves flag false without
                // parsing anything.
                String s = listView.read_Json_NoThread(book_url);
                if (!TextUtils.isEmpty(s)) {
                    // The response body is decoded before it is parsed as JSON.
                    String str = Decrypt_Utils.decode("w2y0z1cx", s);
                    JSONObject jsonO = new JSONObject(str);
                    code = jsonO.getInt("code") + "";
                    // totalPage is written from the background thread and read later by
                    // onPullUpToRefresh.
                    totalPage = jsonO.getInt("totalPage");

                    // Only code 1000 counts as success. Any other code returns false and leaves
                    // code set for onPostExecute to inspect.
                    if (code.equals("1000")) {
                        data = jsonO.getJSONArray("data");
                        recordList = jsonO.getJSONArray("recordList");
                        if (recordList.length() > 0) {
                            // Each recordList element becomes one group with a title, a start time
                            // and an end time. Its "list" array becomes that group's children,
                            // each created with click 0.
                            for (int i = 0; i < recordList.length(); i++) {
                                List<ChildItem> childItems = new ArrayList<ChildItem>();
                                // This local ChildItem shadows the fragment's childData list
                                // inside the loop. The outer list is not touched here.
                                ChildItem childData;
                                String groupTitle = recordList.getJSONObject(i).getString("title");
                                String readyStartTime = recordList.getJSONObject(i).getString("readyStartTime");
                                String readyEndTime = recordList.getJSONObject(i).getString("readyEndTime");
                                JSONArray jsonArray = recordList.getJSONObject(i).getJSONArray("list");
                                GroupItem groupItem = new GroupItem(groupTitle, readyStartTime, readyEndTime);
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    String childTitle = jsonArray.getJSONObject(j).getString("title");
                                    String friendTm = jsonArray.getJSONObject(j).getString("friendTm");
                                    String mediaUri = jsonArray.getJSONObject(j).getString("mediaUri");
                                    String id_video = jsonArray.getJSONObject(j).getString("id");
                                    childData = new ChildItem(childTitle, friendTm, mediaUri, id_video, 0);
                                    childItems.add(childData);
                                }
                                // Created lazily, so the lists stay null when recordList is empty.
                                // onPostExecute treats null as "nothing to append".
                                if (groupData1 == null) {
                                    groupData1 = new ArrayList<GroupItem>();
                                    childData1 = new ArrayList<List<ChildItem>>();
                                }
                                childData1.add(childItems);
                                groupData1.add(groupItem);
                            }
                        }

                        // 解析复杂结构的json数据
                        if (data.length() != 0) {
                            listClass1 = new ArrayList<VideoClass>();
                            videoData1 = new ArrayList<VideoPlayData>();
                            for (int i = 0; i < data.length(); i++) {
                                String readyStartTime = data.getJSONObject(i).getString("readyStartTime");
                                String readyEndTime = data.getJSONObject(i).getString("readyEndTime");
                                String liveTitle = data.getJSONObject(i).getString("liveTitle");
                                String identifier = data.getJSONObject(i).getString("identifier");
                                int liveStatus = data.getJSONObject(i).getInt("liveStatus");
                                int aboutBegin = data.getJSONObject(i).getInt("aboutBegin");
                                // String form of aboutBegin, which is what VideoPlayData stores.
                                aboutBegin1 = aboutBegin + "";
                                liveLessonId = data.getJSONObject(i).getString("id");
                                createUid = data.getJSONObject(i).getString("createUid");
                                publicCourse = data.getJSONObject(i).getString("publicCourse");
                                courseId = data.getJSONObject(i).getString("courseId");
                                liveUrl = data.getJSONObject(i).getString("liveUrl");
                                chatRoomStatus = data.getJSONObject(i).getString("chatRoomStatus");
                                roomId = data.getJSONObject(i).getString("roomId");
                                chatRoomId = data.getJSONObject(i).getString("chatRoomId");
                                // The viewRange value is stored as isFree. The header row shows
                                // its badge only when this value is "1".
                                String isFree = data.getJSONObject(i).getString("viewRange");
                                Log.i("TAG-isfree", isFree + "%");
                                VideoClass className = new VideoClass(liveTitle, readyStartTime, readyEndTime, liveStatus, aboutBegin, isFree);
                                VideoPlayData videoPlayData = new VideoPlayData(liveTitle, liveLessonId,
                                        createUid, publicCourse, courseId, liveUrl, chatRoomStatus, roomId, chatRoomId, identifier, aboutBegin1);
                                videoData1.add(videoPlayData);
                                listClass1.add(className);
                            }
                        }
                        // A missing key or a wrong type in any record throws inside the try block,
                        // so the whole page counts as failed and nothing partial is merged.
                        flag = true;
                    } else {
                        flag = false;
                    }
                }
            } catch (Exception e) {
                flag = false;
                e.printStackTrace();
            }
            return flag;
        }

        private List<List<ChildItem>> childData1;
        private ArrayList<GroupItem> groupData1;
        private List<VideoClass> listClass1;
        private List<VideoPlayData> videoData1;

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The full loading layout is shown only for a first load. Appends show nothing extra
            // here.
            if (!isload_more) {
                jiazai_layout.setVisibility(View.VISIBLE);
            }
            load_fail_layout.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            load_fail_layout.setVisibility(View.GONE);
            jiazai_layout.setVisibility(View.GONE);
            // Groups are appended, because pages add to the history list. Header sessions replace
            // the old ones, because each response carries the full current set. Example: if page 2
            // returns 4 groups and 2 sessions, groupData grows by 4 and listClass becomes exactly
            // those 2.
            if (result) {
                if (groupData1 != null) {
                    groupData.addAll(groupData1);
                    childData.addAll(childData1);
                }
                if (listClass1 != null) {
                    listClass.clear();
                    listClass.addAll(listClass1);
                    videoData.clear();
                    videoData.addAll(videoData1);
                }
                HeadAdapter headAdapter = new HeadAdapter();
                // Fewer than 3 sessions hides the "more" link. No sessions hides the whole header
                // section.
                if (listClass.size() > 0) {
                    if (listClass.size() < 3) {
                        Layout.setVisibility(View.GONE);
                    }
                    headListView.setAdapter(headAdapter);
                } else {
                    LinearLayout head_more = (LinearLayout) view1.findViewById(R.id.head_more);
                    head_more.setVisibility(View.GONE);
                }
                // The empty-state layout appears only when neither sessions nor groups exist.
                if (listClass.size() == 0 && groupData.size() == 0) {
                    expandableListView.setVisibility(View.GONE);
                    no_info_layout.setVisibility(View.VISIBLE);
                }
                expandableListView.setVisibility(View.VISIBLE);
                // Sessions but no groups: scroll loading is stopped, the history section is
                // hidden, and an adapter over the empty lists is set so the header still shows.
                // page is set to 0 here.
                if (listClass.size() != 0 && groupData.size() == 0) {
                    expandableListView.setScrollLoadEnabled(false);
                    page = 0;
                    myAdapter = new MyBaseExpandableListAdapter(getActivity(), groupData, childData);
                    historyLesson.setVisibility(View.GONE);
                    mView.setAdapter(myAdapter);
                }

                // A first load with groups builds a new adapter over the shared lists. An append
                // only notifies, because the adapter already holds these list objects. The &
                // evaluates both operands, which gives the same result as && for these booleans.
                if (!isload_more & groupData.size() > 0) {
                    myAdapter = new MyBaseExpandableListAdapter(getActivity(), groupData, childData);
                    mView.setAdapter(myAdapter);
                } else if (isload_more) {
                    myAdapter.notifyDataSetChanged();
                    isload_more = false;
                    expandableListView.onPullUpRefreshComplete();
                }
            } else if (isload_more) {
                page = page - 1;
                expandableListView.onPullUpRefreshComplete();
                // Codes 2001 and 2004 send the user to log in again.
                if (code.equals("2001") || code.equals("2004")) {
                    DialogUtil.restartLogin(getActivity());
                }
            } else {
                // A failed first load removes the header and shows only the retry layout.
                mView.removeHeaderView(view1);
                load_fail_layout.setVisibility(View.VISIBLE);
                no_info_layout.setVisibility(View.GONE);
                expandableListView.setVisibility(View.GONE);
                if (code.equals("2001") || code.equals("2004")) {
                    DialogUtil.restartLogin(getActivity());
                }
            }
        }
    }

    /**
     * 课程列表的Adapter
     */
    public class HeadAdapter extends BaseAdapter {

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call stores its row's views in fragment fields, so those fields end up pointing
            // at the last row built.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.head_item, null);
            liveTitle = (TextView) view.findViewById(R.id.liveLessonDetails_title1);
            isPlay = (TextView) view.findViewById(R.id.liveLessonDetails_videoType1);
            liveLessonDetails_typeImg = (ImageView) view.findViewById(R.id.liveLessonDetails_typeImg1);
            liveLessonDetails_typeImg.setVisibility(View.GONE);
            liveLessonDetails_typeImg.setVisibility(View.VISIBLE);
            liveLessonDetails_img = (ImageView) view.findViewById(R.id.liveLessonDetails_img1);
            liveLessonDetails_time = (TextView) view.findViewById(R.id.liveLessonDetails_time1);
            liveLessonDetails_timeLayout_day = (TextView) view.findViewById(R.id.liveLessonDetails_timeLayout_day1);
            liveLessonDetails_timeLayout_year = (TextView) view.findViewById(R.id.liveLessonDetails_timeLayout_year1);
            TextView isFree = (TextView) view.findViewById(R.id.viewRange1);
            liveTitle.setText(listClass.get(position).getLiveTitle());
            // The start and end times are numeric strings. They are trimmed and parsed with
            // Long.valueOf before formatting, and a non-numeric value throws
            // NumberFormatException.
            liveLessonDetails_time.setText(DateUtil.getDateTime(Long.valueOf(listClass.get(position)
                    .getReadyStartTime().trim())) + "—" + DateUtil.getDateTime(Long.valueOf(listClass.get(position)
                    .getReadyEndTime().trim())));
            liveLessonDetails_timeLayout_day.setText(DateUtil.getDateMouthOrDay(Long.valueOf(listClass.get(position)
                    .getReadyStartTime().trim())));
            liveLessonDetails_timeLayout_year.setText(DateUtil.getDateYear(Long.valueOf(listClass.get(
                    position).getReadyStartTime().trim())));

            if (listClass.get(position).getIsFree().equals("1")) {
                isFree.setVisibility(View.VISIBLE);
            } else {
                isFree.setVisibility(View.GONE);
            }

            // Status comes from two flags: liveStatus 1 with aboutBegin 0 means live now, and
            // liveStatus 0 with aboutBegin 1 means starting soon. Every other combination,
            // including both 1, is shown as not started, and its indicator image is hidden.
            if (listClass.get(position).getLiveStatus() == 1 && listClass.get
                    (position).getAboutBegin() == 0) {
                isPlay.setText("正在直播");
                isPlay.setTextColor(getResources().getColor(R.color.font_red));
                liveLessonDetails_typeImg.setImageResource(R.drawable.livelesson_ing);
                liveLessonDetails_img.setImageResource(R.drawable.select_red);
            } else if (listClass.get(position).getLiveStatus() == 0 && listClass.get
                    (position).getAboutBegin() == 1) {
                isPlay.setText("即将开始");
                isPlay.setTextColor(getResources().getColor(R.color.font_blue));
                liveLessonDetails_img.setImageResource(R.drawable.select_point);
            } else {
                isPlay.setText("未开始");
                isPlay.setTextColor(getResources().getColor(R.color.font_gray));
                liveLessonDetails_img.setVisibility(View.GONE);
            }
            return view;
        }
    }

    //    广播接收器
    public class MyBroadCastReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.coder.C.activity.classid")) {
                classId = intent.getStringExtra("classId");
                // An empty classId is ignored, and the current lists stay as they are.
                if (!classId.equals("")) {
                    Toast.makeText(context, intent.getStringExtra("classId") + "", Toast.LENGTH_SHORT).show();
                    initDatas();
                    page = 1;
                    expandableListView.setScrollLoadEnabled(true);
                    new CourseParticularsAsyncTask(false).executeOnExecutor(Constants.exec, page + "");
                }
            }
        }
    }
}
