/*
 * Shows one user's profile screen. The user id, origin, class id and publicCourse flag come from
 * the launching intent. A background task fetches and decodes the profile: nickname, avatar, sex,
 * signature, joined classes and latest question. It then fills the views on the UI thread; while
 * it runs a loading layout replaces the scroll view, and on failure a retry button reruns the same
 * task. The chat button either opens the chat screen at once or first runs exportUserToTencent to
 * get an identifier, which it shares with startActivityToChat through the identifier field. The
 * invite button runs a task that invites the user into classId and closes the screen on success.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyListView;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * 用户个人信息界面
 */
public class Members_Of_ClassInfo_Activity extends Activity {
    private View membersInfo_name_content_fenge;
    private LinearLayout membersInfo_linear, jiazai_layout, load_fail_layout;
    private ImageView leftImage, membersInfo_user_img, membersInfo_sex_img, download_data;
    private TextView title, membersInfo_user_name, membersInfo_signature_content, membersInfo_name_content_single,
            membersInfo_ask_content;
    private Button load_fail_button;
    private ScrollView membersInfo_scroll;
    private ImageView membersInfo_ask_img1, membersInfo_ask_img2,
            membersInfo_ask_img3;
    private RelativeLayout membersInfo_ask_pic_ly, membersInfo_ask_layout;
    private TextView membersInfo_ask_imgsize_tx;
    private MyListView membersInfo_name_content;
    private ImageLoader imageLoaderUserface;
    private ImageLoader imageLoaderImgList;
    private PublicUtils pu;
    /**
     * userId is the profile being shown, read from the "userid" extra; from is the origin, and
     * only the value "search" changes the layout.
     */
    private String userId, from;
    /**
     * Starts empty and is replaced by the task's map after a successful load, so a click before
     * that reads null values from it.
     */
    private Map<String, String> mapDataInfo;
    private String importedTencent;
    private TextView chat;
    /**
     * The class the invite button targets; it is also compared with the user's joined class ids to
     * decide whether the button shows.
     */
    private String classId;
    private Button invite;
    /**
     * Read from the "publicCourse" extra; when it is empty or absent, chat uses userId directly,
     * otherwise the server must supply an identifier first.
     */
    private String isCenter;

    /**
     * Chat target id handed to startActivityToChat; it stays empty until the chat click sets it to
     * userId or the export task sets it from the server reply.
     */
    private String identifier = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_members_of_classinfo);
        // Order matters: initView reads pu and userId set by init, and initListener attaches to
        // views that initView finds.
        init();
        initView();
        initListener();

    }

    private void init() {
        pu = new PublicUtils(this);
        // userId must not be null, because initView and the chat click call equals on it.
        userId = getIntent().getStringExtra("userid");
        from = getIntent().getStringExtra("from");
        classId = getIntent().getStringExtra("classId");
        isCenter = getIntent().getStringExtra("publicCourse");
        mapDataInfo = new HashMap<String, String>();
        // Both fields hold the same loader from getInstance; they are only separated by use,
        // avatar versus question images.
        imageLoaderUserface = ImageLoader.getInstance();
        imageLoaderImgList = ImageLoader.getInstance();
    }

    private void initView() {
        leftImage = (ImageView) findViewById(R.id.leftImage);
        title = (TextView) findViewById(R.id.title);//标题
        membersInfo_scroll = (ScrollView) findViewById(R.id.membersInfo_scroll); //滚动布局
        membersInfo_linear = (LinearLayout) findViewById(R.id.membersInfo_linear);//显示布局
        jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);//加载布局
        load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);    //加载失败布局
        load_fail_button = (Button) findViewById(R.id.load_fail_button);    //重新加载按钮
        membersInfo_user_img = (ImageView) findViewById(R.id.membersInfo_user_img); //用户图片
        membersInfo_user_name = (TextView) findViewById(R.id.membersInfo_user_name); //用户姓名
        membersInfo_sex_img = (ImageView) findViewById(R.id.membersInfo_sex_img);   //性别图片
        membersInfo_name_content = (MyListView) findViewById(R.id.membersInfo_name_content);     //用户加入的班级
        membersInfo_name_content_single = (TextView) findViewById(R.id.membersInfo_name_content_single);
        membersInfo_name_content_fenge = (View) findViewById(R.id.membersInfo_name_content_fenge); //用户加入班级的分割线
        download_data = (ImageView) findViewById(R.id.download_data);   //加入班级详见按钮

        membersInfo_ask_layout = (RelativeLayout) findViewById(R.id.membersInfo_ask_layout); //发表的提问布局
        membersInfo_ask_content = (TextView) findViewById(R.id.membersInfo_ask_content); //发表提问的文字内容
        membersInfo_ask_pic_ly = (RelativeLayout) findViewById(R.id.membersInfo_ask_pic_ly);//发表提问的图片布局
        membersInfo_ask_img1 = (ImageView) findViewById(R.id.membersInfo_ask_img1); //发表的提问图片1
        membersInfo_ask_img2 = (ImageView) findViewById(R.id.membersInfo_ask_img2); //发表的提问图片2
        membersInfo_ask_img3 = (ImageView) findViewById(R.id.membersInfo_ask_img3); //发表的提问图片3
        membersInfo_ask_imgsize_tx = (TextView) findViewById(R.id.membersInfo_ask_imgsize_tx);//发表的提问图片数量
        membersInfo_signature_content = (TextView) findViewById(R.id.membersInfo_signature_content); //用户签名


        // 私信按钮
        chat = (TextView) findViewById(R.id.chat);

        // Chat is offered only when the viewer's user type is 2 and the profile is not the
        // viewer's own; the uid is compared as a string with userId.
        if (pu.getUserType() == 2 && !userId.equals(String.valueOf(pu.getUid()))) {
            chat.setVisibility(View.VISIBLE);
        } else {
            chat.setVisibility(View.GONE);
        }
        invite = (Button) findViewById(R.id.invite);
        // Loading starts only after chat and invite are found, because onPostExecute changes their
        // visibility; on API level 11 and up it runs on the shared Constants.exec executor.
        if (Constants.API_LEVEL_11) {
            new MembersOfClassInfoTask().executeOnExecutor(Constants.exec);
        } else {
            new MembersOfClassInfoTask().execute();
        }
    }

    private void initListener() {
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        chat.setOnClickListener(new View.OnClickListener() {//私信跳转聊天界面

            @Override
            public void onClick(View v) {
                // Repeats the own-profile check at click time: it shows a toast and stops instead
                // of opening a chat with oneself.
                if (userId.equals("" + pu.getUid())) {
                    PublicUtils.makeToast(Members_Of_ClassInfo_Activity.this, getResources().getString(R.string.canot_chatto_self));
                    return;
                }


                // Without a publicCourse value the user id is itself the chat identifier;
                // otherwise the server must export the user and return the identifier.
                if (TextUtils.isEmpty(isCenter)) {
                    identifier = userId;
                    startActivityToChat();
                } else {
                    new exportUserToTencent().execute();
                }

            }

        });


        invite.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // classId and userId are captured into the task now, so the request uses the
                // values held at click time.
                new inviteJoinClassAsy(classId, userId).executeOnExecutor(Constants.exec);
            }
        });
        load_fail_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The failure layout is hidden before retrying; the new task's progress step then
                // hides the scroll view and shows loading.
                load_fail_layout.setVisibility(View.GONE);
                if (Constants.API_LEVEL_11) {
                    new MembersOfClassInfoTask().executeOnExecutor(Constants.exec);
                } else {
                    new MembersOfClassInfoTask().execute();
                }
            }
        });
        //成员发表的提问
        membersInfo_ask_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty login value sends the viewer to the login screen instead of the
                // member's question list.
                if (TextUtils.isEmpty(pu.getIsLogin())) {
                    Intent intent = new Intent(
                            Members_Of_ClassInfo_Activity.this,
                            LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Members_Of_ClassInfo_Activity.this, MyGambitsActivity.class);
                    intent.putExtra("userId", userId);
                    // The nickname comes from the last successful load and is null if none has
                    // finished.
                    intent.putExtra("userName", mapDataInfo.get("nickname"));
                    intent.putExtra("from", "MemberClassInfo");
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * identifier must already be set; the title holds the nickname once loading has succeeded, and
     * CLEAR_TOP reuses an existing chat screen in the back stack.
     */
    private void startActivityToChat() {
        Intent intent = new Intent(Members_Of_ClassInfo_Activity.this,
                ChatNewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("chatType", ChatNewActivity.CHATTYPE_C2C);
        intent.putExtra("userName", title.getText().toString());
        intent.putExtra("userId", identifier);

        startActivity(intent);
    }

    @Override
    public void onPause() {
        // StatService page statistics are paired with the onResume call below.
        StatService.onPause(this);
        super.onPause();

    }

    /*
     * 判断用户是否加入班级
     */
    public void judgeJionClassState(Boolean jionClassBoolean, ArrayList<String> data) {

        // Shows either a "not joined" message or the joined class names, capped at three until the
        // download_data button expands them. Example: with 5 names the loop copies indices 0, 1
        // and 2, breaks at i == 2, and the expand button appears.
        ArrayList<String> threeData = new ArrayList<String>();
        if (jionClassBoolean) {
            // 没有加入班级
            membersInfo_name_content.setVisibility(View.GONE);
            membersInfo_name_content_single.setVisibility(View.VISIBLE);
            membersInfo_name_content_fenge.setVisibility(View.GONE);
            download_data.setVisibility(View.GONE);
            membersInfo_name_content_single.setTextColor(getResources().getColor(R.color.font_gray));
            membersInfo_name_content_single.setText(getResources().getString(R.string.peo_not_join_class));
        } else {
            // 加入过班级
            membersInfo_name_content.setVisibility(View.VISIBLE);
            membersInfo_name_content_single.setVisibility(View.GONE);
            // With three or fewer names, threeData is the same list as data, and the divider and
            // expand button stay hidden.
            if (data.size() > 3) {
                // 超过三个时显示分割线和展开按钮
                membersInfo_name_content_fenge.setVisibility(View.VISIBLE);
                download_data.setVisibility(View.VISIBLE);
                // 获取前三个数据
                for (int i = 0; i < data.size(); i++) {
                    threeData.add(data.get(i));
                    if (i == 2) {
                        break;
                    }
                }
            } else {
                membersInfo_name_content_fenge.setVisibility(View.GONE);
                download_data.setVisibility(View.GONE);
                threeData = data;
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(Members_Of_ClassInfo_Activity.this, R.layout.item_single_textview, threeData);
            membersInfo_name_content.setAdapter(adapter);
            // The tag keeps the short list so the toggle listener can restore it on collapse.
            membersInfo_name_content.setTag(threeData);
        }
        // 在全部班级和前三个之间切换
        download_data.setOnClickListener(new OnClickListener() {
            // true means the short list is showing; each load installs a new listener, which
            // resets the toggle to the short list.
            boolean flag = true;

            @Override
            public void onClick(View v) {
                // The tag is read on every click; the expand branch ignores it and shows the full
                // data list.
                ArrayList<String> tempData = (ArrayList<String>) membersInfo_name_content.getTag();
                if (flag) {
                    flag = false;
                    // The list is disabled while expanded and enabled again when collapsed.
                    membersInfo_name_content.setEnabled(false);
                    ArrayAdapter<String> adapter_data = new ArrayAdapter<String>(Members_Of_ClassInfo_Activity.this, R.layout.item_single_textview, data);
                    membersInfo_name_content.setAdapter(adapter_data);
                } else {
                    flag = true;
                    membersInfo_name_content.setEnabled(true);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(Members_Of_ClassInfo_Activity.this, R.layout.item_single_textview, tempData);
                    membersInfo_name_content.setAdapter(adapter);
                }
            }
        });
    }

    //成员发表提问图片处理
    public void imgDealWith(ArrayList<String> imgList) {
        // Requires at least one URL, which the caller checks. Up to three thumbnails show; for
        // more, a count is added. Example: 5 URLs fill img1 to img3 with the first three, and the
        // text reads 共5张. With 1 URL only img1 is loaded.
        imageLoaderImgList.displayImage(imgList.get(0),
                membersInfo_ask_img1, ImageLoaderOptions.topicSquare);
        if (imgList.size() == 2) {
            membersInfo_ask_img2.setVisibility(View.VISIBLE);
            imageLoaderImgList.displayImage(imgList.get(1),
                    membersInfo_ask_img2, ImageLoaderOptions.topicSquare);

        } else if (imgList.size() >= 3) {
            // The count text appears only above three images; with exactly three all thumbnails
            // show and no count is set.
            if (imgList.size() > 3) {
                membersInfo_ask_imgsize_tx.setVisibility(View.VISIBLE);
                membersInfo_ask_imgsize_tx.setText("共" + imgList.size() + "张");
            }
            membersInfo_ask_img2.setVisibility(View.VISIBLE);
            membersInfo_ask_img3.setVisibility(View.VISIBLE);
            imageLoaderImgList.displayImage(imgList.get(1),
                    membersInfo_ask_img2, ImageLoaderOptions.topicSquare);
            imageLoaderImgList.displayImage(imgList.get(2), membersInfo_ask_img3, ImageLoaderOptions.topicSquare);

        }
    }

    @Override
    public void onResume() {
        StatService.onResume(this);
        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key sets result code 1 before finishing, so the caller receives 1; other
            // keys go straight to the superclass.
            setResult(1);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * 导入用户到腾讯
     *
     */
    private class exportUserToTencent extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // flag becomes true only when the server reply has code "1000"; publishProgress(1)
            // asks the UI thread to show the loading layout.
            boolean flag = false;
            publishProgress(1);
            try {
                CCM_File_down_up downUp = new CCM_File_down_up();
                // The request carries the device id, userId and the publicCourse value; the reply
                // is decoded with Decrypt_Utils.decode before being parsed as JSON.
                String jsonStrDes = downUp
                        .read_Json_NoThread("http://c.portal.example/Mobile/Index/exportUserToTencentAction?deviceId=" + pu.getImeiNum() + "&userId=" + userId + "&publicCourse=" + isCenter);
                if (!TextUtils.isEmpty(jsonStrDes)) {
                    String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
                    JSONObject jsonO = new JSONObject(jsonStr);
                    if (jsonO.getString("code").equals("1000")) {
                        flag = true;
                    }
                    // The identifier is taken from data whether or not the code was "1000", but
                    // chat opens only on success.
                    if (jsonO.has("data")) {
                        String data = jsonO.getString("data");
                        JSONObject JSONObject = new JSONObject(data);
                        if (JSONObject.has("identifier")) {
                            // Writes the activity's identifier from the background thread;
                            // onPostExecute later reads it through startActivityToChat.
                            identifier = JSONObject.getString("identifier");
                        }
                    }
                }
            } catch (Exception e) {
                // Any network, decode or JSON exception gives false, so the loading layout hides
                // and no chat opens.
                flag = false;
                e.printStackTrace();
            }
            return flag;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (values[0] == 1) {
                jiazai_layout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // UI updates are skipped when the activity is already finishing.
            if (!isFinishing()) {
                jiazai_layout.setVisibility(View.GONE);
                if (result) {
                    startActivityToChat();
                }
            }
        }
    }

    /*
     * 初始化个人信息
     */
    private class MembersOfClassInfoTask extends
            AsyncTask<String, Integer, Boolean> {
        //存储个人信息
        Map<String, String> mapData = new HashMap<String, String>();
        //存储加入班级信息
        ArrayList<String> joinClassName = new ArrayList<String>();
        //存储加入班级id信息
        ArrayList<String> joinClassId = new ArrayList<String>();
        //存储提问图片信息
        ArrayList<String> imgList = new ArrayList<String>();
        //没有发表提问时为true
        private Boolean infoBoolean = false;
        //没有加入班级时为true
        private Boolean jionClassBoolean = false;

        @Override
        protected Boolean doInBackground(String... params) {
            // Each task instance owns fresh lists and flags, so a retry never mixes results with
            // an earlier attempt; true means every required field parsed.
            boolean flag = false;
            publishProgress(1);
            try {
                CCM_File_down_up downUp = new CCM_File_down_up();
                String jsonStrDes = downUp
                        .read_Json_NoThread("http://c.portal.example/Mobile/Index/getUserProfileAction?&deviceId=" + pu.getImeiNum() + "&userId=" + userId + "&publicCourse=" + isCenter);
                if (!TextUtils.isEmpty(jsonStrDes)) {
                    String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
                    JSONObject jsonO = new JSONObject(jsonStr);
                    String code = jsonO.getString("code");
                    // Success needs code "1000" and a data key; otherwise flag stays false and the
                    // failure layout shows.
                    if (code.equals("1000") && jsonO.has("data")) {
                        String jsonDec = jsonO.getString("data");
                        JSONObject jsondata = new JSONObject(jsonDec);
                        // 解析个人信息
                        String userNickname = jsondata.getString("nickname");
                        String userSex = jsondata.getString("sex");
                        String userSignature = jsondata.getString("signature");
                        String userLargeUserface = jsondata
                                .getString("largeUserface");
                        // getString throws if nickname, sex, signature, largeUserface or
                        // importedTencent is missing, so the whole load fails.
                        mapData.put("nickname", userNickname);
                        mapData.put("sex", userSex);
                        mapData.put("signature", userSignature);
                        mapData.put("largeUserface", userLargeUserface);
                        mapData.put("largeUserface", userLargeUserface);
                        mapData.put("importedTencent", jsondata.getString("importedTencent"));
                        // 解析加入班级
                        if (jsondata.has("classes")) {
                            String jsonClass = jsondata.getString("classes");

                            // An empty classes string returns false before the question is parsed,
                            // so the screen shows the failure layout.
                            if (TextUtils.isEmpty(jsonClass)) {
                                return flag;
                            }

                            JSONArray array = new JSONArray(jsonClass);
                            // Only an empty array marks "not joined"; a missing classes key leaves
                            // the flag false with no names, so the joined branch shows an empty
                            // list.
                            if (array.length() != 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    String userClassName = jsonObject.getString("className");
                                    String userClassId = jsonObject.getString("classId");
                                    joinClassName.add(userClassName);
                                    joinClassId.add(userClassId);
                                }
                            } else {
                                // 没有加入班级
                                jionClassBoolean = true;
                            }
                        }
                        // 解析成员发表提问
                        if (jsondata.has("thread")) {
                            String jsonThread = jsondata.getString("thread");
                            if (!TextUtils.isEmpty(jsonThread)) {
                                JSONObject jsonObject = new JSONObject(
                                        jsonThread);
                                String titleThread = jsonObject
                                        .getString("title");
                                String img = jsonObject.getString("img");
                                if (!TextUtils.isEmpty(img)) {
                                    // Each entry is an HTML fragment; Jsoup returns the src of its
                                    // first img tag, or an empty string when none exists, and that
                                    // string is still added.
                                    JSONArray imgArray = new JSONArray(img);
                                    for (int j = 0; j < imgArray.length(); j++) {
                                        Document document = Jsoup
                                                .parse((String) imgArray.get(j));
                                        Elements imgElements = document
                                                .getElementsByTag("img");
                                        String urlString = imgElements
                                                .attr("src");
                                        imgList.add(urlString);
                                    }
                                }
                                // The title is stored only when a question exists; with images,
                                // onPostExecute hides the text and shows the pictures instead.
                                mapData.put("titleThread", titleThread);
                            } else {
                                // 没有发表提问
                                infoBoolean = true;
                            }
                        }
                        // If the thread key is missing, infoBoolean stays false and imgList stays
                        // empty, so the text branch shows titleThread, which is then null.
                        flag = true;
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
                // The scroll view is hidden while loading so stale or empty views are not visible.
                membersInfo_scroll.setVisibility(View.GONE);
                jiazai_layout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!isFinishing()) {
                jiazai_layout.setVisibility(View.GONE);
                membersInfo_scroll.setVisibility(View.VISIBLE);
                if (result) {
                    // The activity now reads the nickname from this map when the question layout
                    // is clicked.
                    mapDataInfo = mapData;
                    title.setText(mapData.get("nickname")); // 标题
                    imageLoaderUserface.displayImage(
                            mapData.get("largeUserface"),
                            membersInfo_user_img, ImageLoaderOptions.headerOptions); // 头像
                    membersInfo_user_name.setText(mapData.get("nickname")); // 姓名
                    importedTencent = mapData.get("importedTencent");

                    // From search, chat is hidden and invite shows unless the user already belongs
                    // to classId. Example: classId "7" with joined ids ["3","7"] hides invite.
                    if (from != null && from.equals("search")) {
                        chat.setVisibility(View.GONE);

                        if (joinClassId.size() != 0
                                && joinClassId.contains(classId)) {
                            invite.setVisibility(View.GONE);
                        } else {
                            invite.setVisibility(View.VISIBLE);
                        }
                    }
                    // Only the exact value "male" picks the male icon; any other value, or an
                    // empty one, picks the female icon.
                    if (!TextUtils.isEmpty(mapData.get("sex"))) {
                        if (mapData.get("sex").equals("male")) {
                            membersInfo_sex_img
                                    .setBackgroundResource(R.drawable.user_male);
                        } else {
                            membersInfo_sex_img
                                    .setBackgroundResource(R.drawable.user_female);
                        }
                    } else {
                        membersInfo_sex_img
                                .setBackgroundResource(R.drawable.user_female);
                    }
                    judgeJionClassState(jionClassBoolean, joinClassName);
                    // A member with no question gets a grey placeholder and no picture area.
                    if (infoBoolean) {
                        // 没有发表提问
                        membersInfo_ask_content.setVisibility(View.VISIBLE);
                        membersInfo_ask_pic_ly.setVisibility(View.GONE);
                        membersInfo_ask_content.setTextColor(getResources()
                                .getColor(R.color.font_gray));
                        membersInfo_ask_content.setText(getResources()
                                .getString(R.string.peo_no_topic));
                    } else {
                        // 发表过提问
                        if (imgList.size() != 0) {
                            // 有图片的提问
                            membersInfo_ask_content.setVisibility(View.GONE);
                            // imgDealWith is reached only with a non-empty list, which meets its
                            // precondition.
                            membersInfo_ask_pic_ly.setVisibility(View.VISIBLE);
                            imgDealWith(imgList);
                        } else {
                            // 只有文字的提问
                            membersInfo_ask_content
                                    .setText(mapData.get("titleThread"));
                        }
                    }
                    // An empty signature is replaced with a grey placeholder text.
                    if (!TextUtils.isEmpty(mapData.get("signature"))) {
                        membersInfo_signature_content.setText(mapData
                                .get("signature"));
                    } else {
                        membersInfo_signature_content.setTextColor(getResources()
                                .getColor(R.color.font_gray));
                        membersInfo_signature_content.setText(getResources()
                                .getString(R.string.peo_no_signature));
                    }

                } else {
                    // On failure the failure layout with its retry button replaces the content.
                    membersInfo_scroll.setVisibility(View.GONE);
                    load_fail_layout.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /***
     * 邀请加入班级
     *
     */

    private class inviteJoinClassAsy extends AsyncTask<String, Integer, Boolean> {

        String classId;
        String userId;

        /**
         * Stores the ids given at click time; the activity fields are not read again by this task.
         */
        inviteJoinClassAsy(String classId, String userId) {
            this.classId = classId;
            this.userId = userId;
        }

        @Override
        protected Boolean doInBackground(String... params) {

            boolean flag = false;
            publishProgress(1);

            try {

                CCM_File_down_up downUp = new CCM_File_down_up();
                // The request sends the viewer's uid, oauth token and secret, the device id, the
                // target class and the invited user; the reply is decoded and parsed like the
                // profile reply.
                String jsonStrDes = downUp
                        .intiteJoinClass(String.valueOf(pu.getUid()), pu
                                .getOauth_token(), pu.getOauth_token_secret(), pu.getImeiNum(), classId, userId);

                if (!TextUtils.isEmpty(jsonStrDes)) {
                    String jsonStr = Decrypt_Utils.decode("w2y0z1cx",
                            jsonStrDes);

                    JSONObject jsonO = new JSONObject(jsonStr);

                    String code = jsonO.getString("code");
                    // The msg value is discarded, but a reply without msg throws and counts as
                    // failure.
                    jsonO.getString("msg");
                    // Code "1000" returns true at once; any other code falls through to false.
                    if (code.equals("1000")) {
                        // 邀请成功
                        return true;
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

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Success shows a toast and closes the screen; failure gives no feedback.
            if (result) {
                PublicUtils.showToast(Members_Of_ClassInfo_Activity.this, getResources()
                        .getString(R.string.invite_success), 1);
                finish();

            }
        }

    }


}
