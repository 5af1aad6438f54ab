/*
 * Shows one course question with its answers page by page, and lets the user answer, grab, adopt,
 * collect, report, delete or restore it. onCreate wires the views and starts
 * Question_Detai_AsyncTask. That task fetches and decodes the detail on a worker thread and fills
 * the shared entity and a fresh answer list. Back on the UI thread it calls setHeaderView and
 * hands the list to AnswerInfoAdapter. Each action task (grab, close, revert, collect) shows a
 * loading dialog, sends one request and treats code "1000" with a "data" key as success, while
 * codes "2001" and "2004" lead to a new login. Adoption runs through AdopTask and reports back
 * through requestSuccess or requestError, and the result codes 1 and 2 set on exit ask the caller
 * to reload.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.asyntask.utils.AdopTask;
import com.coder.kzxt.asyntask.utils.ReportAsynTask;
import com.coder.kzxt.entity.AnswerInfo;
import com.coder.kzxt.entity.QuestionEntity;
import com.coder.kzxt.interfaces.AdoptInterface;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomListDialog;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.CustomPopWindow;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements AdoptInterface so that adoption results can come back to requestSuccess and
 * requestError. The adoptInterface field holds this same instance, and every AdopTask created in
 * the adapter receives it.
 */
public class QuestionDetaiActivity extends Activity implements AdoptInterface {

    // 标题
    private TextView title, question_status_tx, question_title_tx, question_content_tx, course_name_tx, question_reply_num_tx;
    /**
     * username is shown in the title bar and forwarded to the answer screen. isCenter is "1" or
     * "0" and decides which id stands for the current user in every ownership check below:
     * getOpenUid when it is "1", getUid otherwise. The same value also goes out as publicCourse or
     * isCenter in every request.
     */
    private String username,isCenter;
    private Button load_fail_button;
    private View headerView;
    private ListView my_listview;
    private PublicUtils pu;
    private ImageLoader imageLoader;
    private RelativeLayout answer_ly;
    /**
     * Backs AnswerInfoAdapter. An initial load or a refresh replaces it with the task's own list,
     * and a load-more appends that list to it, so the adapter always reads whichever list this
     * field points to when notified.
     */
    private ArrayList<AnswerInfo> answerInfos;
    private AnswerInfoAdapter adapter;
    /**
     * Question data shared by the whole screen. Question_Detai_AsyncTask writes it on its worker
     * thread, and the header, the menu, the answer bar and the row clicks read it on the UI
     * thread. Every flag in it is a string compared against "0" or "1". The menu and share buttons
     * stay hidden until a load succeeds, so their handlers only ever read a filled entity.
     */
    private QuestionEntity entity;
    private LinearLayout jiazai_layout, load_fail_layout, head_view;
    private ImageView leftImage, rightImage, question_single_img_iv, question_one_img_iv, question_two_img_iv,
            question_tr_img_iv, rightImage2;
    /**
     * Becomes true once the answer screen returns result 1. It makes the back arrow and the back
     * key hand result 1 to the caller.
     */
    private boolean isResLastActivity;
    private LinearLayout imgs_ly;
    private String questionId, courseId;
    /**
     * Page number of the last page requested. A pull-up increments it before loading and a failed
     * pull-up decrements it again. A successful pull-down refresh resets it to 1, and so does the
     * retry button.
     */
    private int page = 1;
    private RelativeLayout voice_ly;
    private RelativeLayout video_question_bj_layout;
    private TextView video_time_text;
    private ImageView video_question_img;
    private ProgressBar voice_progress_header;
    private AnimationDrawable animationDrawable;
    /**
     * One player is reused for every playback of the question's audio. playMusic resets it before
     * each use, and onDestroy releases it.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    private PullToRefreshListView pullToRefreshView;
    /**
     * totalPages from the latest response. onPostExecute compares it with page to decide whether
     * the list can load more.
     */
    private int totalpages;
    /**
     * Stays empty until a loaded answer belongs to the current user. It then holds that answer's
     * id, and if several match, the last one parsed wins. It is sent as answerId when the answer
     * bar or a successful grab opens the answer screen.
     */
    private String meAnswerId = "";
    public AdoptInterface adoptInterface;
    /**
     * Rating progress chosen in the teacher adoption dialog. The value 0 means no rating has been
     * picked, and cancelling sets it back to 0. requestSuccess writes it into the adopted answer's
     * score.
     */
    private int cuProgress;
    /**
     * Set after any successful collect or cancel-collect request. On exit it makes the screen
     * return result 2.
     */
    private boolean isCollection;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detais);
        pu = new PublicUtils(this);
        adoptInterface = this;
        imageLoader = ImageLoader.getInstance();
        answerInfos = new ArrayList<AnswerInfo>();
        entity = new QuestionEntity();
        // 课程Id
        courseId = getIntent().getStringExtra("courseId");
        // 问题Id
        questionId = getIntent().hasExtra("questionId") ? getIntent().getStringExtra("questionId") : getIntent().getStringExtra("id");
        // The question id is read from the "questionId" extra, or from "id" when that extra is
        // absent. isCenter falls back to "0" when the caller does not pass it.
        isCenter = getIntent().hasExtra("isCenter") ? getIntent().getStringExtra("isCenter") : "0";
        username = getIntent().getStringExtra("username");
        title = (TextView) findViewById(R.id.title);
        title.setText(username);
        leftImage = (ImageView) findViewById(R.id.leftImage);
        leftImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both results can apply at the same time. Because the later setResult call wins,
                // a collection change (2) overrides a reload request (1).
                if (isResLastActivity) {
                    setResult(1);
                }
                if (isCollection) {
                    setResult(2);
                }
                finish();
            }
        });
        rightImage2 = (ImageView) findViewById(R.id.rightImage2);
        rightImage = (ImageView) findViewById(R.id.rightImage);
        // Share icon and menu icon. Both stay hidden until onPostExecute reports a successful
        // load, and both are hidden again when a load fails without a session error.
        rightImage2.setBackgroundResource(R.drawable.video_share);
        rightImage.setBackgroundResource(R.drawable.pics_menu);
        rightImage.setVisibility(View.GONE);
        rightImage2.setVisibility(View.GONE);

        rightImage2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shares the server-provided shareUrl, with a message built from three string
                // resources joined in order.
                PublicUtils.shareSDK(
                        QuestionDetaiActivity.this,
                        entity.getShareUrl(),
                        getResources().getString(R.string.share_before)
                                + getResources().getString(R.string.app_name)
                                + getResources().getString(R.string.share_after));
            }
        });

        rightImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is inflated anew on every tap, so its labels always reflect the
                // entity's flags at that moment, including flags changed by earlier collect
                // requests.
                View view = View.inflate(QuestionDetaiActivity.this, R.layout.posters_item_popupwindow, null);
                final CustomPopWindow customPopWindow = new CustomPopWindow(QuestionDetaiActivity.this, view, rightImage);

                RelativeLayout bt1 = (RelativeLayout) view.findViewById(R.id.item_one_ly);
                RelativeLayout bt2 = (RelativeLayout) view.findViewById(R.id.item_two_ly);
                RelativeLayout bt3 = (RelativeLayout) view.findViewById(R.id.item_tr_ly);

                TextView item_one_tx = (TextView) view.findViewById(R.id.item_one_tx);
                TextView item_two_tx = (TextView) view.findViewById(R.id.item_two_tx);
                TextView item_tr_tx = (TextView) view.findViewById(R.id.item_tr_tx);
                View fenge1 = view.findViewById(R.id.fenge1);

                Drawable drawable = getResources().getDrawable(R.drawable.enshrine_question);
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                item_one_tx.setCompoundDrawables(drawable, null, null, null); //设置左图标
                // isCollect "0" labels the first item as favorite, and any other value labels it
                // as already favorited. bt1 checks the same flag to choose between "collect" and
                // "cancel".
                if (entity.getIsCollect().equals("0")) {
                    item_one_tx.setText(getResources().getString(R.string.favorite));
                } else {
                    item_one_tx.setText(getResources().getString(R.string.has_favorited));
                }

                Drawable drawable2 = getResources().getDrawable(R.drawable.posters_report);
                /// 这一步必须要做,否则不会显示.
                drawable2.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable2.getMinimumHeight());
                item_two_tx.setCompoundDrawables(drawable2, null, null, null); //设置左图标
                item_two_tx.setText(getResources().getString(R.string.report));
                // isDelete "0" offers delete, which runs CloseQuestionActionTask, and any other
                // value offers restore, which runs RevertQuestionActionTask. bt3 checks the same
                // flag, so the label and the action always match.
                if (entity.getIsDelete().equals("0")) {
                    Drawable drawable3 = getResources().getDrawable(R.drawable.question_del);
                    /// 这一步必须要做,否则不会显示.
                    drawable3.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable3.getMinimumHeight());
                    item_tr_tx.setCompoundDrawables(drawable3, null, null, null); //设置左图标
                    item_tr_tx.setText(getResources().getString(R.string.delete));
                } else {
                    Drawable drawable3 = getResources().getDrawable(R.drawable.question_res);
                    /// 这一步必须要做,否则不会显示.
                    drawable3.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable3.getMinimumHeight());
                    item_tr_tx.setCompoundDrawables(drawable3, null, null, null); //设置左图标
                    item_tr_tx.setText(getResources().getString(R.string.recover_question));
                }

                // Users of type 1 never see the delete/restore row or the divider above it. All
                // other types see both.
                if (pu.getUserType() == 1) {
                    bt3.setVisibility(View.GONE);
                    fenge1.setVisibility(View.GONE);
                } else {
                    bt3.setVisibility(View.VISIBLE);
                    fenge1.setVisibility(View.VISIBLE);
                }


                bt1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (entity.getIsCollect().equals("0")) {
                            // Sends "collect" or "cancel" as the request type. On success
                            // CollectQuestionTask flips isCollect, so the next popup shows the
                            // opposite label.
                            new CollectQuestionTask("collect").executeOnExecutor(Constants.exec);
                        } else {
                            new CollectQuestionTask("cancel").executeOnExecutor(Constants.exec);
                        }
                        customPopWindow.dismiss();
                    }
                });
                bt2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final CustomListDialog customDialog = new CustomListDialog(QuestionDetaiActivity.this);

                        // Six entries in this order: five report reasons followed by cancel. The
                        // item click handler below relies on these positions.
                        customDialog.addData(getResources().getString(R.string.empty_message),
                                getResources().getString(R.string.rubbish_ad),
                                getResources().getString(R.string.yellow),
                                getResources().getString(R.string.body_atrack),
                                getResources().getString(R.string.anyotner),
                                getResources().getString(R.string.cancel)
                        );

                        customDialog.show();

                        customDialog.getListView().setOnItemClickListener(new OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int ps, long id) {
                                // Positions 0 to 4 are the reasons and all start the same report
                                // request for the entity's question id. Position 5 is cancel and
                                // only closes the popup. Every tap also cancels the list dialog.
                                switch (ps) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                        new ReportAsynTask(QuestionDetaiActivity.this, "question", entity.getQuestionId()).executeOnExecutor(Constants.exec);
                                        customPopWindow.dismiss();
                                        break;
                                    case 5:
                                        customPopWindow.dismiss();
                                        break;
                                }
                                customDialog.cancel();
                            }
                        });
                    }
                });
                bt3.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (entity.getIsDelete().equals("0")) {
                            new CloseQuestionActionTask().executeOnExecutor(Constants.exec);
                        } else {
                            new RevertQuestionActionTask().executeOnExecutor(Constants.exec);
                        }
                        customPopWindow.dismiss();
                    }
                });

            }
        });

        jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
        load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
        load_fail_button = (Button) findViewById(R.id.load_fail_button);
        pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pullToRefreshView);
        // 这里不需要是由于不需要底部这个“加载更多”
        pullToRefreshView.setPullLoadEnabled(false);
        // 滑动到底部自动加载
        pullToRefreshView.setScrollLoadEnabled(true);
        // The inner ListView inside the pull widget. Its row positions count the header added
        // below as position 0.
        my_listview = pullToRefreshView.getRefreshableView();
        my_listview.setDivider(getResources().getDrawable(R.color.gray_line));
        my_listview.setDividerHeight(1);
        my_listview.setCacheColorHint(getResources().getColor(R.color.transparent));
        my_listview.setSelector(R.color.transparent);

        // Inflated once and kept. head_view stays hidden until setHeaderView has filled it, so an
        // empty header is never shown during the first load.
        headerView = getLayoutInflater().inflate(R.layout.question_datai_header, null);
        head_view = (LinearLayout) headerView.findViewById(R.id.head_view);
        head_view.setVisibility(View.GONE);
        question_status_tx = (TextView) headerView.findViewById(R.id.question_status_tx);
        question_title_tx = (TextView) headerView.findViewById(R.id.question_title_tx);
        question_content_tx = (TextView) headerView.findViewById(R.id.question_content_tx);
        question_single_img_iv = (ImageView) headerView.findViewById(R.id.question_single_img_iv);
        imgs_ly = (LinearLayout) headerView.findViewById(R.id.imgs_ly);
        question_one_img_iv = (ImageView) headerView.findViewById(R.id.question_one_img_iv);
        question_two_img_iv = (ImageView) headerView.findViewById(R.id.question_two_img_iv);
        question_tr_img_iv = (ImageView) headerView.findViewById(R.id.question_tr_img_iv);
        course_name_tx = (TextView) headerView.findViewById(R.id.course_name_tx);
        question_reply_num_tx = (TextView) headerView.findViewById(R.id.question_reply_num_tx);
        voice_ly = (RelativeLayout) headerView.findViewById(R.id.voice_ly);
        video_question_bj_layout = (RelativeLayout) headerView.findViewById(R.id.video_question_bj_layout);
        video_question_img = (ImageView) headerView.findViewById(R.id.video_question_img);
        video_time_text = (TextView) headerView.findViewById(R.id.video_time_text);
        voice_progress_header = (ProgressBar) headerView.findViewById(R.id.voice_progress_header);
        adapter = new AnswerInfoAdapter();
        // The header scrolls with the answers. Because it takes position 0, adapter rows appear
        // one position after their index in answerInfos.
        my_listview.addHeaderView(headerView, null, true);
        my_listview.setAdapter(adapter);

        answer_ly = (RelativeLayout) findViewById(R.id.answer_ly);
        // Opens the answer screen for this question with the user's own answer id, if one was
        // found. The checks below decide whether the user may open it, must grab the question
        // first, or is refused.
        answer_ly.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuestionDetaiActivity.this, QuestionAskDetaiActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("questionId", questionId);
                intent.putExtra("isCenter", isCenter);
                intent.putExtra("answerId", meAnswerId);
                intent.putExtra("username", username);
                // isGrab "0" opens the screen directly. Otherwise canGrab "0" lets only the user
                // whose id equals lockedUid, parsed as an integer, open it; everyone else gets a
                // toast. Any other canGrab value runs GrabQuestionActionAsk, which opens the
                // screen once the grab succeeds. Example: isGrab "1", canGrab "0", lockedUid "42"
                // and current id 42 opens the screen; current id 7 shows the toast.
                if (entity.getIsGrab().equals("0")) {
                    startActivityForResult(intent, 1);
                } else {
                    if (entity.getCanGrab().equals("0")) {
                        if (isCenter.equals("1")) {
                            if (pu.getOpenUid() == Integer.parseInt(entity.getLockedUid())) {
                                startActivityForResult(intent, 1);
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.question_has_answered), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (pu.getUid() == Integer.parseInt(entity.getLockedUid())) {
                                startActivityForResult(intent, 1);
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.question_has_answered), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        new GrabQuestionActionAsk().executeOnExecutor(Constants.exec);
                    }
                }
            }
        });


        /** pullToRefreshView的监听 */
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down refresh always asks for page 1 in mode "2". The page field itself
                // goes back to 1 only if this request succeeds.
                new Question_Detai_AsyncTask("2").executeOnExecutor(Constants.exec, String.valueOf(1));


            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // ++page changes the shared counter before the request is sent, and onPostExecute
                // undoes it on failure. Example: page 2 becomes 3 and page 3 is requested; if that
                // fails, page returns to 2, so the next pull-up asks for 3 again.
                int movepage = ++page;
                new Question_Detai_AsyncTask("1").executeOnExecutor(Constants.exec, String.valueOf(movepage));

            }
        });
        pullToRefreshView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (my_listview.getLastVisiblePosition() == my_listview.getCount() - 1) {
                        }
                        if (my_listview.getFirstVisiblePosition() == 0) {
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Pull-to-refresh is enabled only while the list sits at its very top. A downward
                // drag anywhere else scrolls the list instead of starting a refresh.
                int scrollY = PublicUtils.getScrollY((ListView) my_listview);
                if (scrollY == 0) {
                    pullToRefreshView.setPullRefreshEnabled(true);
                } else {
                    pullToRefreshView.setPullRefreshEnabled(false);
                }
                // When every row already fits on screen there is nothing to scroll to, so the
                // widget is told that no more data exists.
                if (totalItemCount <= visibleItemCount) {
                    pullToRefreshView.setHasMoreData(false);
                }
            }
        });

        load_fail_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry hides the failure layout, resets page to 1 and repeats the initial mode
                // "0" load, which shows the full-screen loading layout again.
                load_fail_layout.setVisibility(View.GONE);
                load_fail_button.setVisibility(View.GONE);
                page = 1;
                new Question_Detai_AsyncTask("0").executeOnExecutor(Constants.exec, String.valueOf(1));
            }
        });
        // First load of page 1 in mode "0".
        new Question_Detai_AsyncTask("0").executeOnExecutor(Constants.exec, String.valueOf(1));
    }

    /**
     * Loads one page of the question detail. The constructor argument is the mode: "0" for the
     * first load or a retry, with the full-screen loading layout; "1" for load-more, which
     * appends; "2" for pull-down refresh, which replaces. params[0] is the page number to request.
     */
    private class Question_Detai_AsyncTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Question image URLs from this response only. Each task has its own list, so repeated
         * loads never stack images from earlier responses.
         */
        private ArrayList<String> list = new ArrayList<String>();
        String code = "";
        /**
         * Answers from this page. onPostExecute appends them in mode "1" and otherwise makes them
         * the adapter's list.
         */
        private ArrayList<AnswerInfo> temAnswerInfos = new ArrayList<AnswerInfo>();
        private String isload_more;

        public Question_Detai_AsyncTask(String isload_more) {
            this.isload_more = isload_more;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean flag = false;
            // onProgressUpdate runs on the UI thread, so the loading layout is updated before the
            // network call starts.
            publishProgress(1);
            try {
                // Asks for 20 answers per page and at most 3 question images, passing the user id,
                // OAuth tokens and device id.
                String jsonStrDes = new CCM_File_down_up()
                        .read_Json_NoThread("https://api.example/Mobile/Index/getQuestionDetailAction?&publicCourse=" + isCenter + "&courseId=" + courseId + "&preNum=20&page=" + params[0]
                                + "&questionId="
                                + questionId + "&imgNum=3&mid=" + String.valueOf(pu.getUid()) + "&oauth_token="
                                + pu.getOauth_token() + "&" + "oauth_token_secret=" + pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum());
                // An empty response skips parsing and returns false. onPostExecute then shows the
                // retry layout, because code stays "".
                if (!TextUtils.isEmpty(jsonStrDes)) {
                    // The response body is decoded with a fixed key before it is parsed as JSON.
                    // Any parse or decode exception lands in the catch block and yields false.
                    String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
                    JSONObject jsonO = new JSONObject(jsonStr);
                    code = jsonO.getString("code");
                    // totalPages is read before code is checked. A response without it makes
                    // getInt throw, so the load fails even when code is "1000".
                    totalpages = jsonO.getInt("totalPages");
                    if (isload_more.equals("2")) {
                        temAnswerInfos = new ArrayList<AnswerInfo>();
                    }

                    // Success needs code "1000" and a "data" key. A "1000" response without data
                    // still returns false, so the retry layout appears.
                    if (code.equals("1000")) {
                        if (jsonO.has("data")) {
                            String string_data = jsonO.getString("data");
                            JSONObject jsonObject = new JSONObject(string_data);
                            if (jsonObject.has("question")) {
                                String question = jsonObject.getString("question");
                                JSONObject questionObject = new JSONObject(question);
                                String questionId = questionObject.getString("questionId");
                                String uid = questionObject.getString("uid");
                                String lockedUid = questionObject.getString("lockedUid");
                                String courseId = questionObject.getString("courseId");
                                String title = questionObject.getString("title");
                                String content = questionObject.getString("content");
                                String score = questionObject.getString("score");
                                String ctime = questionObject.getString("ctime");
                                String postNum = questionObject.getString("postNum");
                                String isFine = questionObject.getString("isFine");
                                String shareUrl = questionObject.getString("shareUrl");
                                String isGrab = questionObject.getString("isGrab");
                                String canGrab = questionObject.getString("canGrab");
                                String isDelete = questionObject.getString("isDelete");
                                String isCollect = questionObject.getString("isCollect");
                                String courseName = questionObject.getString("courseName");
                                String questionStatus = questionObject.getString("questionStatus");
                                String username = questionObject.getString("username");
                                String userface = questionObject.getString("userface");
                                String audioUrl = questionObject.getString("audioUrl");
                                String audioDuration = questionObject.getString("audioDuration");
                                // The question's image URLs are copied in server order, and
                                // setHeaderView lays them out by count.
                                if (questionObject.has("imgs")) {
                                    String img = questionObject.getString("imgs");
                                    JSONArray imgs = new JSONArray(img);
                                    if (imgs.length() > 0) {
                                        for (int j = 0; j < imgs.length(); j++) {
                                            String imgUrl = imgs.getString(j);
                                            list.add(imgUrl);
                                        }
                                    }
                                }
                                // entity is updated in place from the worker thread. The UI only
                                // reads these values after onPostExecute runs on the UI thread.
                                entity.setUid(uid);
                                entity.setLockedUid(lockedUid);
                                entity.setQuestionId(questionId);
                                entity.setCourseId(courseId);
                                entity.setTitle(title);
                                entity.setShareUrl(shareUrl);
                                entity.setContent(content);
                                entity.setScore(score);
                                entity.setCtime(ctime);
                                entity.setPostNum(postNum);
                                entity.setIsFine(isFine);
                                entity.setIsGrab(isGrab);
                                entity.setCanGrab(canGrab);
                                entity.setIsDelete(isDelete);
                                entity.setCourseName(courseName);
                                entity.setQuestionStatus(questionStatus);
                                entity.setUsername(username);
                                entity.setUserface(userface);
                                entity.setIsCollect(isCollect);
                                entity.setAudioUrl(audioUrl);
                                entity.setAudioDuration(audioDuration);
                                entity.setImgs(list);
                            }
                            if (jsonObject.has("answerList")) {
                                String answer = jsonObject.getString("answerList");
                                JSONArray array = new JSONArray(answer);
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        AnswerInfo answerInfo = new AnswerInfo();
                                        ArrayList<String> imgList = new ArrayList<String>();
                                        JSONObject answerObject = array.getJSONObject(i);
                                        String isBest = answerObject.getString("isBest");
                                        String role = answerObject.getString("role");
                                        String questionId = answerObject.getString("questionId");
                                        // uid is read as an int so it can be compared with the
                                        // current user's id. A match records this answer as the
                                        // user's own in meAnswerId.
                                        int uid = answerObject.getInt("uid");
                                        String answerId = answerObject.getString("answerId");
                                        if (isCenter.equals("1")) {
                                            if (uid == pu.getOpenUid()) {
                                                meAnswerId = answerId;
                                            }
                                        } else {
                                            if (uid == pu.getUid()) {
                                                meAnswerId = answerId;
                                            }
                                        }

                                        String ctime = answerObject.getString("ctime");
                                        String username = answerObject.getString("username");
                                        String content = answerObject.getString("content");
                                        String postNum = answerObject.getString("postNum");
                                        String userface = answerObject.getString("userface");
                                        String score = answerObject.getString("score");
                                        answerInfo.setIsBest(isBest);
                                        answerInfo.setRole(role);
                                        answerInfo.setQuestionId(questionId);
                                        answerInfo.setAnswerId(answerId);
                                        answerInfo.setCtime(ctime);
                                        answerInfo.setUsername(username);
                                        answerInfo.setUserface(userface);
                                        answerInfo.setContent(content);
                                        answerInfo.setPostNum(postNum);
                                        answerInfo.setScore(score);
                                        // The adopt button flag is "0", meaning shown, only when
                                        // the question is unresolved (status "0") and the current
                                        // user asked it. In every other case it is "1", meaning
                                        // hidden. Example: status "0", question uid "57" and
                                        // current id 57 give "0"; status "1" always gives "1".
                                        if (entity.getQuestionStatus().equals("0")) {
                                            if (isCenter.equals("1")) {
                                                if (pu.getOpenUid() == Integer.parseInt(entity.getUid())) {
                                                    answerInfo.setIsShowAccept("0");
                                                } else {
                                                    answerInfo.setIsShowAccept("1");
                                                }
                                            } else {
                                                if (pu.getUid() == Integer.parseInt(entity.getUid())) {
                                                    answerInfo.setIsShowAccept("0");
                                                } else {
                                                    answerInfo.setIsShowAccept("1");
                                                }
                                            }

                                        } else {
                                            answerInfo.setIsShowAccept("1");
                                        }
                                        if (answerObject.has("imgs")) {
                                            String img = answerObject.getString("imgs");
                                            JSONArray imgs = new JSONArray(img);
                                            if (imgs.length() > 0) {
                                                for (int j = 0; j < imgs.length(); j++) {
                                                    String imgUrl = imgs.getString(j);
                                                    imgList.add(imgUrl);
                                                }
                                            }
                                        }
                                        answerInfo.setImgs(imgList);
                                        temAnswerInfos.add(answerInfo);
                                    }
                                }
                            }

                            // The answer list, possibly empty, is also stored on entity. flag
                            // becomes true even if the data has neither a question nor an
                            // answerList.
                            entity.setAnswerInfos(temAnswerInfos);
                            flag = true;
                        }
                    }
                } else {
                    flag = false;
                }
            } catch (Exception e) {
                flag = false;
                e.printStackTrace();
            }
            return flag;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (values[0] == 1) {
                // Only mode "0" shows the full-screen loading layout. Load-more and refresh keep
                // it hidden.
                if (!isload_more.equals("2") && !isload_more.equals("1")) {
                    jiazai_layout.setVisibility(View.VISIBLE);
                } else {
                    jiazai_layout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // UI updates are skipped once the activity is finishing, because the task may complete
            // after the user has left.
            if (!QuestionDetaiActivity.this.isFinishing()) {
                jiazai_layout.setVisibility(View.GONE);
                if (result) {
                    my_listview.setVisibility(View.VISIBLE);
                    // 给标题 ,内容 赋值什么的
                    setHeaderView();
                    rightImage.setVisibility(View.VISIBLE);
                    rightImage2.setVisibility(View.VISIBLE);

                    // The answer bar is visible only when the question is not deleted, is still
                    // unresolved and was asked by someone else. Example: isDelete "0", status "0",
                    // uid "57" and current id 12 make it visible; the same values with current id
                    // 57 hide it.
                    if (entity.getIsDelete().equals("0")) {
                        if (entity.getQuestionStatus().equals("0")) {
                            if (isCenter.equals("1")) {
                                if (Integer.parseInt(entity.getUid()) == pu.getOpenUid()) {
                                    answer_ly.setVisibility(View.GONE);
                                } else {
                                    answer_ly.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (Integer.parseInt(entity.getUid()) == pu.getUid()) {
                                    answer_ly.setVisibility(View.GONE);
                                } else {
                                    answer_ly.setVisibility(View.VISIBLE);
                                }
                            }

                        } else {
                            answer_ly.setVisibility(View.GONE);
                        }
                    } else {
                        answer_ly.setVisibility(View.GONE);
                    }
                    // Mode "1" appends this page to the existing rows. Modes "0" and "2" swap in
                    // the new list, so notifyDataSetChanged makes the adapter read only the fresh
                    // page.
                    if (isload_more.equals("1")) answerInfos.addAll(temAnswerInfos); else answerInfos = temAnswerInfos;
                    adapter.notifyDataSetChanged();
                    load_fail_layout.setVisibility(View.GONE);
                    if (isload_more.equals("1")) {
                        pullToRefreshView.onPullUpRefreshComplete();
                    }
                    // After a successful refresh the list holds only page 1, so page goes back to
                    // 1 and the next pull-up requests page 2.
                    if (isload_more.equals("2")) {
                        page = 1;
                        pullToRefreshView.onPullDownRefreshComplete();
                    }
                    // Only an exact match counts as the end. Example: totalpages 3 and page 3
                    // disable further loading, while page 2 keeps it on.
                    if (totalpages == page) {
                        pullToRefreshView.setHasMoreData(false);
                    } else {
                        pullToRefreshView.setHasMoreData(true);
                    }
                } else {
                    // A failed load-more returns page to the last page that actually loaded.
                    if (isload_more.equals("1")) {
                        page--;
                        pullToRefreshView.onPullUpRefreshComplete();
                    }
                    if (isload_more.equals("2")) {
                        pullToRefreshView.onPullDownRefreshComplete();
                    }
                    // Codes "2001" and "2004" show a dialog that cannot be dismissed by touching
                    // outside or pressing back. Its button clears the stored user and opens login
                    // only when the network is available; otherwise it shows a toast, and either
                    // way the dialog closes.
                    if (code.equals("2001") || code.equals("2004")) {
                        final CustomNewDialog dialog = new CustomNewDialog(QuestionDetaiActivity.this);
                        dialog.setMessage(getResources().getString(R.string.repeat_login));
                        dialog.setButtonOne(true);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                        dialog.setRightClick(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (NetworkUtil.isNetworkAvailable(QuestionDetaiActivity.this)) {
                                    pu.clearUserInfo();
                                    startActivity(new Intent(QuestionDetaiActivity.this, LoginActivity.class));
                                    finish();
                                } else {
                                    Toast.makeText(QuestionDetaiActivity.this,
                                            getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT)
                                            .show();
                                }
                                dialog.dismiss();
                            }
                        });
                    } else {
                        // Any other failure hides the list and the menu buttons and shows the
                        // retry layout.
                        rightImage.setVisibility(View.GONE);
                        rightImage2.setVisibility(View.GONE);
                        load_fail_layout.setVisibility(View.VISIBLE);
                        load_fail_button.setVisibility(View.VISIBLE);
                        my_listview.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Fills the header from entity after each successful load. Its click listeners are replaced on
     * every call, so they always read the current entity.
     */
    private void setHeaderView() {
        // A non-"0" isFine gives a red "essence" badge whatever the status. Otherwise status "0"
        // gives a yellow "to be solved" badge and any other status a green "resolved" badge. The
        // badge background must be a GradientDrawable, and it is recoloured in place.
        if (entity.getIsFine().equals("0")) {
            if (entity.getQuestionStatus().equals("0")) {
                GradientDrawable myGrad = (GradientDrawable) question_status_tx.getBackground();
                myGrad.setStroke(1, getResources().getColor(R.color.font_yellow));
                myGrad.setColor(getResources().getColor(R.color.font_yellow));
                question_status_tx.setTextColor(getResources().getColor(R.color.white));
                question_status_tx.setText(getResources().getString(R.string.to_be_solved));
            } else {
                GradientDrawable myGrad = (GradientDrawable) question_status_tx.getBackground();
                myGrad.setStroke(1, getResources().getColor(R.color.font_green));
                myGrad.setColor(getResources().getColor(R.color.font_green));
                question_status_tx.setTextColor(getResources().getColor(R.color.white));
                question_status_tx.setText(getResources().getString(R.string.resolved));
            }

        } else {
            GradientDrawable myGrad = (GradientDrawable) question_status_tx.getBackground();
            myGrad.setStroke(1, getResources().getColor(R.color.font_red));
            myGrad.setColor(getResources().getColor(R.color.font_red));
            question_status_tx.setTextColor(getResources().getColor(R.color.white));
            question_status_tx.setText(getResources().getString(R.string.the_essence_of));
        }
        question_title_tx.setText(entity.getTitle());
        question_content_tx.setText(entity.getContent());
        // One image uses the large single view. Two or three images use the row of three slots.
        // Only counts from one to three change these views.
        if (entity.getImgs().size() != 0) {
            if (entity.getImgs().size() == 1) {
                question_single_img_iv.setVisibility(View.VISIBLE);
                imgs_ly.setVisibility(View.GONE);
                imageLoader
                        .displayImage(entity.getImgs().get(0), question_single_img_iv, ImageLoaderOptions.posterTemplate9);
            } else if (entity.getImgs().size() == 2) {
                question_single_img_iv.setVisibility(View.GONE);
                imgs_ly.setVisibility(View.VISIBLE);
                question_one_img_iv.setVisibility(View.VISIBLE);
                question_two_img_iv.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the empty third slot's space in the row, whereas GONE would give
                // it up.
                question_tr_img_iv.setVisibility(View.INVISIBLE);
                imageLoader
                        .displayImage(entity.getImgs().get(0), question_one_img_iv, ImageLoaderOptions.posterTemplate9);
                imageLoader
                        .displayImage(entity.getImgs().get(1), question_two_img_iv, ImageLoaderOptions.posterTemplate9);
            } else if (entity.getImgs().size() == 3) {
                question_single_img_iv.setVisibility(View.GONE);
                imgs_ly.setVisibility(View.VISIBLE);
                question_one_img_iv.setVisibility(View.VISIBLE);
                question_two_img_iv.setVisibility(View.VISIBLE);
                question_tr_img_iv.setVisibility(View.VISIBLE);
                imageLoader
                        .displayImage(entity.getImgs().get(0), question_one_img_iv, ImageLoaderOptions.posterTemplate9);
                imageLoader
                        .displayImage(entity.getImgs().get(1), question_two_img_iv, ImageLoaderOptions.posterTemplate9);
                imageLoader
                        .displayImage(entity.getImgs().get(2), question_tr_img_iv, ImageLoaderOptions.posterTemplate9);
            }
        } else {
            question_single_img_iv.setVisibility(View.GONE);
            imgs_ly.setVisibility(View.GONE);
        }
        course_name_tx.setText(entity.getCourseName());
        question_reply_num_tx.setText(entity.getPostNum());

        // The voice row appears only when an audio URL is present. The duration text is shown
        // followed by a double quote mark.
        if (!TextUtils.isEmpty(entity.getAudioUrl())) {
            voice_ly.setVisibility(View.VISIBLE);
            video_time_text.setText(entity.getAudioDuration() + "\"");
            android.view.ViewGroup.LayoutParams layoutParams = video_question_bj_layout.getLayoutParams();
            // The bubble width grows with the duration: up to 10 gives 80dip, 11 to 30 gives
            // 120dip, 31 to 50 gives 140dip, and 51 to 60 gives 150dip, always at 30dip height.
            // Example: "25" gives 120dip. A value above 60 keeps the previous width, and
            // audioDuration must parse as an integer.
            if (Integer.parseInt(entity.getAudioDuration()) <= 10) {

                layoutParams.width = (int) getResources().getDimension(R.dimen.woying_80_dip);
                layoutParams.height = (int) getResources().getDimension(R.dimen.woying_30_dip);
            } else if (Integer.parseInt(entity.getAudioDuration()) > 10
                    && Integer.parseInt(entity.getAudioDuration()) <= 30) {
                layoutParams.width = (int) getResources().getDimension(R.dimen.woying_120_dip);
                layoutParams.height = (int) getResources().getDimension(R.dimen.woying_30_dip);
            } else if (Integer.parseInt(entity.getAudioDuration()) > 30
                    && Integer.parseInt(entity.getAudioDuration()) <= 50) {
                layoutParams.width = (int) getResources().getDimension(R.dimen.woying_140_dip);
                layoutParams.height = (int) getResources().getDimension(R.dimen.woying_30_dip);
            } else if (Integer.parseInt(entity.getAudioDuration()) > 50
                    && Integer.parseInt(entity.getAudioDuration()) <= 60) {
                layoutParams.width = (int) getResources().getDimension(R.dimen.woying_150_dip);
                layoutParams.height = (int) getResources().getDimension(R.dimen.woying_30_dip);
            }
        } else {
            voice_ly.setVisibility(View.GONE);
        }
        // Each image opens the full-screen viewer with the whole image list and that image's
        // index, starting from 0.
        question_single_img_iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuestionDetaiActivity.this, ViewPagePicsNetAct.class);
                intent.putStringArrayListExtra("imgurl", entity.getImgs());
                intent.putExtra("index", 0);
                startActivity(intent);
            }
        });
        question_one_img_iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuestionDetaiActivity.this, ViewPagePicsNetAct.class);
                intent.putStringArrayListExtra("imgurl", entity.getImgs());
                intent.putExtra("index", 0);
                startActivity(intent);
            }
        });
        question_two_img_iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuestionDetaiActivity.this, ViewPagePicsNetAct.class);
                intent.putStringArrayListExtra("imgurl", entity.getImgs());
                intent.putExtra("index", 1);
                startActivity(intent);
            }
        });
        question_tr_img_iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuestionDetaiActivity.this, ViewPagePicsNetAct.class);
                intent.putStringArrayListExtra("imgurl", entity.getImgs());
                intent.putExtra("index", 2);
                startActivity(intent);
            }
        });

        video_question_bj_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The spinner stays visible until onPrepared or onError hides it.
                voice_progress_header.setVisibility(View.VISIBLE);
                playMusic(video_question_img, entity.getAudioUrl(), voice_progress_header);
            }
        });

        head_view.setVisibility(View.VISIBLE);
    }

    /**
     * Caches one answer row's child views in the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    static class ViewHolder {

        private TextView question_content_tx, user_name_tx, question_time_tx, question_reply_num_tx;
        private TextView adopt_tx;
        private ImageView user_head_img, question_single_img_iv, question_one_img_iv, question_two_img_iv,
                question_tr_img_iv, best_iv;
        private LinearLayout imgs_ly, best_answer_ly;
        private RatingBar ratingBar;
        RelativeLayout zong_ly;
    }

    class AnswerInfoAdapter extends BaseAdapter {

        /**
         * Counts answers only. The ListView adds the header on its own.
         */
        @Override
        public int getCount() {
            return answerInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return answerInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each branch below sets both the visible and hidden state, because a recycled row
            // still carries the previous row's settings.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(QuestionDetaiActivity.this).inflate(R.layout.question_detai_item,
                        null);
                holder.zong_ly = (RelativeLayout) convertView.findViewById(R.id.zong_ly);
                holder.user_head_img = (ImageView) convertView.findViewById(R.id.user_head_img);
                holder.user_name_tx = (TextView) convertView.findViewById(R.id.user_name_tx);
                holder.question_content_tx = (TextView) convertView.findViewById(R.id.question_content_tx);
                holder.imgs_ly = (LinearLayout) convertView.findViewById(R.id.imgs_ly);
                holder.question_single_img_iv = (ImageView) convertView.findViewById(R.id.question_single_img_iv);
                holder.question_one_img_iv = (ImageView) convertView.findViewById(R.id.question_one_img_iv);
                holder.question_two_img_iv = (ImageView) convertView.findViewById(R.id.question_two_img_iv);
                holder.question_tr_img_iv = (ImageView) convertView.findViewById(R.id.question_tr_img_iv);
                holder.question_time_tx = (TextView) convertView.findViewById(R.id.question_time_tx);
                holder.question_reply_num_tx = (TextView) convertView.findViewById(R.id.question_reply_num_tx);
                holder.adopt_tx = (TextView) convertView.findViewById(R.id.adopt_tx);
                holder.best_answer_ly = (LinearLayout) convertView.findViewById(R.id.best_answer_ly);
                holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar);
                holder.best_iv = (ImageView) convertView.findViewById(R.id.best_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final AnswerInfo answerInfo = answerInfos.get(position);
            // Shows the adopt button only for rows flagged "0" by the rule in doInBackground,
            // drawn as an outlined label on a transparent fill.
            if (answerInfo.getIsShowAccept().equals("0")) {
                GradientDrawable myGrad = (GradientDrawable) holder.adopt_tx.getBackground();
                myGrad.setStroke(1, getResources().getColor(R.color.huang4_new));
                myGrad.setColor(getResources().getColor(R.color.transparent));
                holder.adopt_tx.setTextColor(getResources().getColor(R.color.huang4_new));
                holder.adopt_tx.setVisibility(View.VISIBLE);
            } else {
                holder.adopt_tx.setVisibility(View.GONE);
            }
            // A best answer always shows the best icon. Answers whose role is "student" show no
            // rating; any other role shows a rating bar set from score, which must parse as an
            // integer.
            if (answerInfo.getIsBest().equals("1")) {
                holder.best_answer_ly.setVisibility(View.VISIBLE);
                if (answerInfo.getRole().equals("student")) {
                    holder.best_iv.setVisibility(View.VISIBLE);
                    holder.ratingBar.setVisibility(View.GONE);
                } else {
                    holder.best_iv.setVisibility(View.VISIBLE);
                    holder.ratingBar.setVisibility(View.VISIBLE);
                    holder.ratingBar.setRating(Integer.parseInt(answerInfo.getScore()));
                }
            } else {
                holder.best_answer_ly.setVisibility(View.GONE);
            }
            imageLoader.displayImage(answerInfo.getUserface(), holder.user_head_img, ImageLoaderOptions.headerOptions);
            holder.user_name_tx.setText(answerInfo.getUsername());
            holder.question_content_tx.setText(answerInfo.getContent());
            // Uses the same one-to-three image layout as the header, applied to this answer's own
            // image list.
            if (answerInfo.getImgs().size() != 0) {
                if (answerInfo.getImgs().size() == 1) {
                    holder.imgs_ly.setVisibility(View.GONE);
                    holder.question_single_img_iv.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(answerInfo.getImgs().get(0), holder.question_single_img_iv,
                            ImageLoaderOptions.posterTemplate9);
                } else if (answerInfo.getImgs().size() == 2) {
                    holder.imgs_ly.setVisibility(View.VISIBLE);
                    holder.question_single_img_iv.setVisibility(View.GONE);
                    holder.question_one_img_iv.setVisibility(View.VISIBLE);
                    holder.question_two_img_iv.setVisibility(View.VISIBLE);
                    holder.question_tr_img_iv.setVisibility(View.INVISIBLE);
                    imageLoader.displayImage(answerInfo.getImgs().get(0), holder.question_one_img_iv,
                            ImageLoaderOptions.posterTemplate9);
                    imageLoader.displayImage(answerInfo.getImgs().get(1), holder.question_two_img_iv,
                            ImageLoaderOptions.posterTemplate9);
                } else if (answerInfo.getImgs().size() == 3) {
                    holder.imgs_ly.setVisibility(View.VISIBLE);
                    holder.question_single_img_iv.setVisibility(View.GONE);
                    holder.question_one_img_iv.setVisibility(View.VISIBLE);
                    holder.question_two_img_iv.setVisibility(View.VISIBLE);
                    holder.question_tr_img_iv.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(answerInfo.getImgs().get(0), holder.question_one_img_iv,
                            ImageLoaderOptions.posterTemplate9);
                    imageLoader.displayImage(answerInfo.getImgs().get(1), holder.question_two_img_iv,
                            ImageLoaderOptions.posterTemplate9);
                    imageLoader.displayImage(answerInfo.getImgs().get(2), holder.question_tr_img_iv,
                            ImageLoaderOptions.posterTemplate9);
                }
            } else {
                holder.imgs_ly.setVisibility(View.GONE);
                holder.question_single_img_iv.setVisibility(View.GONE);
            }
            // ctime is turned into a relative time text by DateUtil.
            holder.question_time_tx.setText(DateUtil.getDistanceTime(answerInfo.getCtime()));
            holder.question_reply_num_tx.setText(answerInfo.getPostNum());
            holder.adopt_tx.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Adopting a "student" answer only asks for confirmation and sends an empty
                    // score. Any other role opens a dialog where a rating must be chosen before
                    // confirming.
                    if (answerInfo.getRole().equals("student")) {
                        final CustomNewDialog customDialog = new CustomNewDialog(QuestionDetaiActivity.this,
                                R.layout.adop_student_dialog);
                        Button cance_bt = (Button) customDialog.findViewById(R.id.cance_bt);
                        Button confirm_bt = (Button) customDialog.findViewById(R.id.confirm_bt);
                        cance_bt.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                customDialog.dismiss();
                            }
                        });
                        confirm_bt.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                customDialog.dismiss();
                                // Sends position + 1. If AdopTask passes that number back to
                                // requestSuccess, the subtraction of one there selects this same
                                // row.
                                new AdopTask(QuestionDetaiActivity.this, courseId, questionId, isCenter,
                                        answerInfo.getAnswerId(), "", adoptInterface, "student", position + 1).executeOnExecutor(Constants.exec);
                            }
                        });
                        customDialog.show();
                    } else {
                        final CustomNewDialog customDialog = new CustomNewDialog(QuestionDetaiActivity.this,
                                R.layout.adop_teacher_dialog);
                        Button cance_bt = (Button) customDialog.findViewById(R.id.cance_bt);
                        Button confirm_bt = (Button) customDialog.findViewById(R.id.confirm_bt);
                        final RatingBar ratingBar = (RatingBar) customDialog.findViewById(R.id.ratingbar);
                        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                            @Override
                            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                                // Copies the progress to the activity field, where the confirm
                                // button checks it and requestSuccess stores it as the score.
                                int cuProgress = ratingBar.getProgress();
                                QuestionDetaiActivity.this.cuProgress = cuProgress;
                            }
                        });
                        cance_bt.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                cuProgress = 0;
                                customDialog.dismiss();
                            }
                        });
                        confirm_bt.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Confirming while cuProgress is still 0 only shows a toast asking
                                // for a score, and the dialog stays open.
                                if (cuProgress != 0) {
                                    new AdopTask(QuestionDetaiActivity.this, courseId, questionId, isCenter,
                                            answerInfo.getAnswerId(), String.valueOf(ratingBar.getRating()), adoptInterface, "teacher", position + 1).executeOnExecutor(Constants.exec);
                                    customDialog.dismiss();
                                } else {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.ensure_after_score), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        customDialog.show();

                    }
                }
            });
            holder.zong_ly.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the answer screen for this answer. Unlike the answer bar, canGrab "0"
                    // opens it without comparing lockedUid. If grabbing is still possible,
                    // GrabQuestionActionAsk runs first and opens the screen with the user's own
                    // answer id instead.
                    Intent intent = new Intent(QuestionDetaiActivity.this, QuestionAskDetaiActivity.class);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("questionId", questionId);
                    intent.putExtra("isCenter", isCenter);
                    intent.putExtra("answerId", answerInfo.getAnswerId());
                    intent.putExtra("username", answerInfo.getUsername());
                    if (entity.getIsGrab().equals("0")) {
                        startActivityForResult(intent, 1);
                    } else {
                        if (entity.getCanGrab().equals("0")) {
                            startActivityForResult(intent, 1);
                        } else {
                            new GrabQuestionActionAsk().executeOnExecutor(Constants.exec);
                        }
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * 播放music
     *
     * @param video_img    　　　播放按钮的图标
     * @param name         　　　音频的路径
     * @param progresssbar 　　　进度
     */
    private void playMusic(final ImageView video_img, String name, final ProgressBar progresssbar) {
        // Any exception while preparing playback, such as a bad URL, is only logged, and the
        // spinner made visible by the caller stays on screen.
        try {
            // stop and then reset return the player to its idle state, the only state in which
            // setDataSource takes a new source. This lets the same player restart from the
            // beginning on every tap.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();// 重置为初始状态
            // prepareAsync returns at once. The listeners registered just after it fire later, so
            // registering them in this order still catches the callbacks.
            mMediaPlayer.setDataSource(name);
            // 通过异步的方式装载媒体资源
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                }
            });
            // When preparation finishes, the spinner is hidden, playback starts and the icon
            // switches to play_voice. That drawable must be an AnimationDrawable for the cast to
            // work.
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    progresssbar.setVisibility(View.GONE);
                    // 装载完成后开始播放
                    mMediaPlayer.start();
                    video_img.setImageResource(R.drawable.play_voice);
                    animationDrawable = (AnimationDrawable) video_img.getDrawable();
                    animationDrawable.start();
                }
            });
            // 声音在播放完成是所做的操作
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // 停止播放
                            stopMusic();
                            // 播放结束时停止动画
                            animationDrawable = (AnimationDrawable) video_img.getDrawable();
                            // Stops the animation started in onPrepared and restores the still
                            // icon.
                            animationDrawable.stop();
                            video_img.setImageResource(R.drawable.play_voice_false);
                        }
                    }
            );

            // Hides the spinner, stops the animation, restores the still icon and shows a long
            // toast. Returning false means the error is not treated as handled, so the player also
            // calls its completion listener.
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    progresssbar.setVisibility(View.GONE);
                    animationDrawable = (AnimationDrawable) video_img.getDrawable();
                    animationDrawable.stop();
                    video_img.setImageResource(R.drawable.play_voice_false);
                    Toast.makeText(QuestionDetaiActivity.this, getResources().getString(R.string.no_radio),
                            Toast.LENGTH_LONG).show();
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stops while audio is playing, so calling it after playback has ended does nothing.
     */
    private void stopMusic() {
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
    }

    /**
     * Request code 1 is used by every launch of the answer screen. Result 1 records the change for
     * the caller, jumps to the top and asks the pull widget to refresh.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == 1) {
                isResLastActivity = true;
                my_listview.setSelection(0);
                pullToRefreshView.doPullRefreshing(true, 1000);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen to the statistics service. It pairs with the onPause call below.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    protected void onDestroy() {
        // Frees the shared player. playMusic must not be called after this point.
        mMediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Asks the server to assign the question to the current user. On success it opens the answer
     * screen with the same extras the answer bar sends.
     */
    private class GrabQuestionActionAsk extends AsyncTask<String, Integer, Boolean> {
        private Dialog dialog;
        private String msg = "";
        String code = "";

        @Override
        protected Boolean doInBackground(String... params) {
            boolean flag = false;
            publishProgress(1);
            try {
                // Sends the user id, tokens, device id, isCenter, the course id and the question
                // id.
                String jsonStrDes = new CCM_File_down_up().grabQuestion(String.valueOf(pu.getUid()), pu.getOauth_token(), pu.getOauth_token_secret(), pu.getImeiNum(), isCenter, courseId, questionId);
                if (!TextUtils.isEmpty(jsonStrDes)) {
                    String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
                    JSONObject jsonO = new JSONObject(jsonStr);
                    code = jsonO.getString("code");
                    msg = jsonO.getString("msg");
                    // Success needs code "1000" and a "data" key. msg is shown to the user when
                    // the grab fails.
                    if (code.equals("1000")) {
                        if (jsonO.has("data")) {
                            flag = true;
                        }
                    }
                } else {
                    flag = false;
                }
            } catch (Exception e) {
                flag = false;
                e.printStackTrace();
            }
            return flag;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The loading dialog is created here on the UI thread, before the request runs.
            if (values[0] == 1) {
                dialog = MyPublicDialog.createLoadingDialog(QuestionDetaiActivity.this);
                dialog.show();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!QuestionDetaiActivity.this.isFinishing()) {
                // The dialog can be null if the task finishes before it was shown, so it is
                // checked before dismissing.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (result) {


                    Intent intent = new Intent(QuestionDetaiActivity.this, QuestionAskDetaiActivity.class);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("questionId", questionId);
                    intent.putExtra("isCenter", isCenter);
                    intent.putExtra("answerId", meAnswerId);
                    intent.putExtra("username", username);
                    startActivityForResult(intent, 1);


                } else {
                    // Session codes "2001" and "2004" mark the user as logged out and restart
                    // login. The failure toast, with the server's msg appended, still shows in
                    // that case.
                    if (code.equals("2001") || code.equals("2004")) {
                        pu.setIsLogin("0");
                        DialogUtil.restartLogin(QuestionDetaiActivity.this);
                    }
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.grab_answer_fail) + msg,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Deletes the question. On success it sets isDelete to "1", returns result 1 so the caller
     * reloads, and closes this screen.
     */
    private class CloseQuestionActionTask extends AsyncTask<String, Integer, Boolean> {
        private Dialog dialog;
        private String msg;
        String code = "";
        @Override
        protected Boolean doInBackground(String... params) {
            boolean flag = false;
            publishProgress(1);
            try {
                // Posts the user id, course id, question id, tokens and isCenter. The device id
                // goes in the query string.
                String jsonStrDes = new CCM_File_down_up().closeQuestionAction(
                        "http://api.example/Mobile/Index/closeQuestionAction?deviceId="
                                + pu.getImeiNum(), String.valueOf(pu.getUid()),
                        courseId, questionId, pu.getOauth_token(), pu.getOauth_token_secret(), isCenter);
                if (!TextUtils.isEmpty(jsonStrDes)) {
                    String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
                    JSONObject jsonO = new JSONObject(jsonStr);
                    code = jsonO.getString("code");
                    msg = jsonO.getString("msg");
                    // Only "1000" with a "data" key counts as success. An empty response leaves
                    // flag false and msg null.
                    if (code.equals("1000")) {
                        if (jsonO.has("data")) {
                            flag = true;
                        }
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

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (values[0] == 1) {
                dialog = MyPublicDialog.createLoadingDialog(QuestionDetaiActivity.this);
                dialog.show();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!QuestionDetaiActivity.this.isFinishing()) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (result) {

                    // The flag is updated before finish so that any code still reading entity sees
                    // the deleted state.
                    entity.setIsDelete("1");
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.opera_success), Toast.LENGTH_SHORT).show();
                    setResult(1);
                    finish();

                } else {
                    // On session codes the user is marked as logged out before the login restart.
                    // The failure toast then appends msg, which is still null if the response was
                    // empty.
                    if (code.equals("2001") || code.equals("2004")) {
                        pu.setIsLogin("0");
                        DialogUtil.restartLogin(QuestionDetaiActivity.this);
                    }
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.opera_fail)+msg, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Restores a deleted question. It mirrors CloseQuestionActionTask, except that it sets
     * isDelete back to "0".
     */
    private class RevertQuestionActionTask extends AsyncTask<String, Integer, Boolean> {
        private Dialog dialog;
        private String msg;
        String code = "";
        @Override
        protected Boolean doInBackground(String... params) {
            boolean flag = false;
            publishProgress(1);
            try {
                // Same request shape as the close task: user, course, question, tokens and
                // isCenter, with the device id in the query string.
                String jsonStrDes = new CCM_File_down_up().revertQuestionAction(
                        "http://api.example/Mobile/Index/revertQuestionAction?deviceId="
                                + pu.getImeiNum(), String.valueOf(pu.getUid()),
                        courseId, questionId, pu.getOauth_token(), pu.getOauth_token_secret(), isCenter);
                if (!TextUtils.isEmpty(jsonStrDes)) {
                    String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
                    JSONObject jsonO = new JSONObject(jsonStr);
                    code = jsonO.getString("code");
                    msg = jsonO.getString("msg");
                    if (code.equals("1000")) {
                        if (jsonO.has("data")) {
                            flag = true;
                        }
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

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (values[0] == 1) {
                dialog = MyPublicDialog.createLoadingDialog(QuestionDetaiActivity.this);
                dialog.show();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!QuestionDetaiActivity.this.isFinishing()) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (result) {

                    // Marks the question as not deleted, then returns result 1 so the caller
                    // reloads, and finishes.
                    entity.setIsDelete("0");
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.opera_success), Toast.LENGTH_SHORT).show();
                    setResult(1);
                    finish();

                } else {
                    if (code.equals("2001") || code.equals("2004")) {
                        pu.setIsLogin("0");
                        DialogUtil.restartLogin(QuestionDetaiActivity.this);
                    }
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.opera_fail)+msg, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Adds the question to the user's collection or removes it from there. type is "collect" or
     * "cancel" and is sent with the request.
     */
    private class CollectQuestionTask extends AsyncTask<String, Integer, Boolean> {
        private Dialog dialog;
        private String msg;
        String code = "";
        private String type;
        public CollectQuestionTask(String type) {
            this.type = type;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean flag = false;
            publishProgress(1);
            try {
                // Posts the type together with the same user, course, question, token and isCenter
                // fields as the other action tasks.
                String jsonStrDes = new CCM_File_down_up().collectQuestionAction(
                        "http://api.example/Mobile/Index/collectQuestionAction?deviceId="
                                + pu.getImeiNum(), String.valueOf(pu.getUid()),
                        courseId, questionId, type, pu.getOauth_token(), pu.getOauth_token_secret(), isCenter);
                if (!TextUtils.isEmpty(jsonStrDes)) {
                    String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
                    JSONObject jsonO = new JSONObject(jsonStr);
                    code = jsonO.getString("code");
                    msg = jsonO.getString("msg");
                    if (code.equals("1000")) {
                        if (jsonO.has("data")) {
                            flag = true;
                        }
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

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (values[0] == 1) {
                dialog = MyPublicDialog.createLoadingDialog(QuestionDetaiActivity.this);
                dialog.show();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!QuestionDetaiActivity.this.isFinishing()) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (result) {
                    // Any successful change, whether adding or removing, makes exit return result
                    // 2. isCollect is then flipped to match the type that was sent.
                    isCollection = true;
                    if (type.equals("collect")) {
                        entity.setIsCollect("1");
                    } else {
                        entity.setIsCollect("0");
                    }

                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.opera_success), Toast.LENGTH_SHORT).show();
                } else {
                    if (code.equals("2001") || code.equals("2004")) {
                        pu.setIsLogin("0");
                        DialogUtil.restartLogin(QuestionDetaiActivity.this);
                    }
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.opera_fail)+msg, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    //返回键关闭界面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event acts, since a repeat count of 0 skips auto-repeats. It applies
        // the same result rules as the back arrow. Repeated back events and every other key return
        // false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && (event.getRepeatCount() == 0)) {
            if (isResLastActivity) {
                setResult(1);
            }
            if (isCollection) {
                setResult(2);
            }
            finish();
        } else {
            return false;
        }
        return true;
    }


    /**
     * Marks the question as resolved with the green badge and hides every adopt button. It then
     * marks the row at index position - 1 as best, with cuProgress as its score. Example: position
     * 3 updates answerInfos index 2. A student answer also gets cuProgress as its score, but its
     * row shows no rating.
     */
    @Override
    public void requestSuccess(int position) {
        GradientDrawable myGrad = (GradientDrawable) question_status_tx.getBackground();
        myGrad.setStroke(1, getResources().getColor(R.color.font_green));
        myGrad.setColor(getResources().getColor(R.color.font_green));
        question_status_tx.setTextColor(getResources().getColor(R.color.white));
        question_status_tx.setText(getResources().getString(R.string.resolved));
        for (int i = 0; i < answerInfos.size(); i++) {
            AnswerInfo answerInfo = answerInfos.get(i);
            answerInfo.setIsShowAccept("1");
            if (i == position-1) {
                answerInfo.setIsBest("1");
                answerInfo.setScore(String.valueOf(cuProgress));
            }
        }
        adapter.notifyDataSetChanged();
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.adopt_success), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void requestError(String msg) {
        // Shows the failure toast with the server message appended. The list and the badge stay
        // unchanged.
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.adopt_fail)+msg, Toast.LENGTH_SHORT).show();
    }
}
