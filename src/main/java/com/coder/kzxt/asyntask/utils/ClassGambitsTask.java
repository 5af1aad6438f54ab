/*
 * Fetches one page of class discussion topics in the background, parses the decrypted JSON reply,
 * and hands the results to a ClassGambitsInfoInterface on the UI thread. doInBackground picks one
 * of two endpoints by the from value and fills the topic list, the active class list and the type
 * list. It also keeps the code, msg, totalpage and canSubmitTopic fields for onPostExecute to pass
 * on. The single publishProgress(1) call makes onProgressUpdate show either a loading dialog or
 * the jiazai_layout view before the request runs. onPostExecute hides both and then calls either
 * requestSuccess or requestError.
 */
package com.coder.kzxt.asyntask.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.coder.kzxt.entity.GambitEntity;
import com.coder.kzxt.entity.MyClass;
import com.coder.kzxt.interfaces.ClassGambitsInfoInterface;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyPublicDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级话题
 *
 */
public class ClassGambitsTask extends AsyncTask<String, Integer, Boolean> {
    private Context context;
    private PublicUtils pu;
    private LinearLayout jiazai_layout;
    private String userId;
    private String type;
    private String classId;
    /**
     * Called from onPostExecute on the UI thread once parsing has finished; it must be non-null
     * before the task executes.
     */
    public ClassGambitsInfoInterface infoInterface; // 消息执行完毕时。自动调用
    private String code;
    private String msg;
    /**
     * 判断是那个页面调用的
     */
    private String from;
    private ArrayList<MyClass> myclassList;
    private String canSubmitTopic;// 是否允许发言类型
    private ArrayList<GambitEntity> arrayList;
    /**
     * Load mode compared with Constants.LOADMORE and Constants.LOADREFRESH; it is passed back
     * unchanged so the caller knows how to merge the page.
     */
    private int isload_more;
    /**
     * Read from totalPages on every non-empty reply, even when code is not 1000.
     */
    private int totalpage;
    private ArrayList<HashMap<String, String>> typeListMaps;
    private Dialog dialog;
    // 记录加载界面是否已进行过一次请求
    private Boolean mHasLoadedOnce;

    /**
     * Constructor for the my_gambit path, which sends userId instead of classId and type;
     * mHasLoadedOnce stays null until a successful load.
     */
    public ClassGambitsTask(String from, String userId,
                            LinearLayout jiazai_layout, Context context,
                            ClassGambitsInfoInterface infoInterface,
                            int isload_more) {
        this.from = from;
        this.jiazai_layout = jiazai_layout;
        this.userId = userId;
        this.context = context;
        this.infoInterface = infoInterface;
        this.isload_more = isload_more;
        pu = new PublicUtils(context);
        typeListMaps = new ArrayList<>();
        myclassList = new ArrayList<>();
        arrayList = new ArrayList<>();
        dialog = MyPublicDialog.createLoadingDialog(context);
    }

    /**
     * Constructor without a loading layout or load mode, so isload_more stays 0 and only the
     * dialog can show progress.
     */
    public ClassGambitsTask(String from, String type, String classId,
                            Context context, ClassGambitsInfoInterface infoInterface) {
        this.from = from;
        this.type = type;
        this.context = context;
        this.classId = classId;
        this.infoInterface = infoInterface;
        pu = new PublicUtils(context);
        typeListMaps = new ArrayList<>();
        myclassList = new ArrayList<>();
        arrayList = new ArrayList<>();
        dialog = MyPublicDialog.createLoadingDialog(context);
    }

    /**
     * Full constructor for the class topic path, with the loading layout, load mode and previous
     * loaded state.
     */
    public ClassGambitsTask(String from, String type, String classId,
                            Context context, Boolean mHasLoadedOnce,
                            ClassGambitsInfoInterface infoInterface,
                            LinearLayout jiazai_layout, int isload_more) {
        this.from = from;
        this.type = type;
        this.classId = classId;
        this.context = context;
        this.mHasLoadedOnce = mHasLoadedOnce;
        this.infoInterface = infoInterface;
        this.jiazai_layout = jiazai_layout;
        this.isload_more = isload_more;
        pu = new PublicUtils(context);
        typeListMaps = new ArrayList<>();
        myclassList = new ArrayList<>();
        arrayList = new ArrayList<>();
        dialog = MyPublicDialog.createLoadingDialog(context);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Stays false if the reply is empty or any parse step throws, which sends onPostExecute
        // down the error branch.
        boolean flag = false;
        // Runs onProgressUpdate on the UI thread before the blocking network read starts.
        publishProgress(1);
        try {
            String jsonOut;
            // params[0] is the page number sent as p, with 20 items per page; for example
            // execute("2") asks for the second page of 20.
            if (from.equals("my_gambit")) { // 我的话题
                jsonOut = new CCM_File_down_up()
                        .read_Json_NoThread("https://c.school.example/Mobile/Index/getMyClassThreadAction"
                                + "?&preNum=" + 20 + "&p="
                                + params[0] + "&mid=" + pu.getUid() + "&userId="
                                + userId + "&oauth_token=" + pu.getOauth_token()
                                + "&oauth_token_secret="
                                + pu.getOauth_token_secret() + "&deviceId="
                                + pu.getImeiNum());
            } else {
                // Any from value other than my_gambit uses the class endpoint, which also sends
                // classId and type.
                jsonOut = new CCM_File_down_up()
                        .read_Json_NoThread("https://c.school.example/Mobile/Index/getClassThreadAction"
                                + "?&classId=" + classId + "&preNum="
                                + 20 + "&p=" + params[0]
                                + "&type=" + type + "&mid=" + pu.getUid()
                                + "&oauth_token=" + pu.getOauth_token()
                                + "&oauth_token_secret="
                                + pu.getOauth_token_secret() + "&deviceId="
                                + pu.getImeiNum());
            }
            // An empty reply skips all parsing, so code and msg keep whatever values they already
            // had when requestError is called.
            if (!TextUtils.isEmpty(jsonOut)) { // 判断返回的字符串不为空
                // The reply body is encrypted and has to be decoded with this fixed key before it
                // can be parsed as JSON.
                String result = Decrypt_Utils.decode(
                        "w2y0z1cx", jsonOut);
                JSONObject jsonO = new JSONObject(result);
                code = jsonO.getString("code");
                msg = jsonO.getString("msg");
                // getInt throws if totalPages is missing, which fails the whole request even if
                // the rest of the reply is valid.
                totalpage = jsonO.getInt("totalPages");
                if (from.equals("class_gambit_act")) { // 是班级话题时
                    // Only the class_gambit_act caller reads this field; for the others
                    // canSubmitTopic stays null when passed to requestSuccess.
                    canSubmitTopic = jsonO.getString("canSubmitTopic");
                }
                // A code other than 1000 still ends with flag true, so requestSuccess gets an
                // empty topic list instead of requestError being called.
                if (code.equals("1000")) { // 请求成功
                    if (jsonO.has("data")) {
                        String jsonDec = jsonO.getString("data");
                        JSONArray array = new JSONArray(jsonDec);
                        // Each topic must contain every field read below, because getString throws
                        // on a missing key and the whole page is then lost.
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                GambitEntity gambitEntity = new GambitEntity();
                                ArrayList<String> list = new ArrayList<>();
                                JSONObject jsonObject = array.getJSONObject(i);
                                String id = jsonObject.getString("id");
                                String userName = jsonObject
                                        .getString("userName");
                                String userFace = jsonObject
                                        .getString("userFace");
                                String title = jsonObject.getString("title");
                                String isTop = jsonObject.getString("isTop");
                                String isLiked = jsonObject.getString("isLiked");
                                String likeNum = jsonObject.getString("likeNum");
                                String createdTime = jsonObject
                                        .getString("createdTime");
                                String audioUrl = jsonObject.getString("audioUrl");

                                String audioDuration = jsonObject.getString("audioDuration");
                                gambitEntity.setId(id);
                                gambitEntity.setUserName(userName);
                                gambitEntity.setIsLiked(isLiked);
                                gambitEntity.setLikeNum(likeNum);
                                gambitEntity.setUserFace(userFace);
                                gambitEntity.setTitle(title);
                                gambitEntity.setIsTop(isTop);
                                gambitEntity.setCreatedTime(createdTime);
                                gambitEntity.setAudioUrl(audioUrl);
                                gambitEntity.setAudioDuration(audioDuration);
                                // img is optional, so a topic without it gets an empty image list
                                // rather than null.
                                if (jsonObject.has("img")) { // 包含img时
                                    String img = jsonObject.getString("img");
                                    JSONArray imgArray = new JSONArray(img);
                                    if (imgArray.length() > 0) {
                                        for (int j = 0; j < imgArray.length(); j++) {
                                            String imgUrl = imgArray
                                                    .getString(j);
                                            list.add(imgUrl);
                                        }
                                    }
                                }
                                gambitEntity.setImgs(list);
                                arrayList.add(gambitEntity);
                            }
                        }
                    }
                }
                // Classes are collected only for my_gambit, and only those whose status is 1; for
                // example, entries with statuses 1, 0 and 1 give two classes.
                if (from.equals("my_gambit")) { // 是我的话题时
                    if (jsonO.has("myClass")) { // 有班级信息时
                        String myClass = jsonO.getString("myClass");
                        JSONArray array = new JSONArray(myClass);
                        for (int i = 0; i < array.length(); i++) {
                            MyClass myClassInfo = new MyClass();
                            JSONObject jsonObject = array.getJSONObject(i);
                            String classId = jsonObject.getString("classId");
                            String className = jsonObject
                                    .getString("className");
                            String status = jsonObject.getString("status");
                            if (status.equals("1")) {// 已激活
                                myClassInfo.setClassId(classId);
                                myClassInfo.setClassName(className);
                                myclassList.add(myClassInfo);
                            }
                        }
                    }

                }
                // The type list is parsed for every caller whenever the key is present,
                // independent of the code value.
                if (jsonO.has("typeList")) { // 有类型时
                    String typeList = jsonO.getString("typeList");
                    JSONArray typeArray = new JSONArray(typeList);
                    if (typeArray.length() > 0) {
                        for (int i = 0; i < typeArray.length(); i++) {
                            HashMap<String, String> hashMap = new HashMap<>();
                            JSONObject jsonObject = typeArray.getJSONObject(i);
                            String type = jsonObject.getString("type");
                            String name = jsonObject.getString("name");
                            hashMap.put("type", type);
                            hashMap.put("name", name);
                            typeListMaps.add(hashMap);
                        }
                    }
                }

                // Reached only when the reply was non-empty and every parse step succeeded.
                flag = true;
            }
        } catch (Exception e) {
            // Any parse or network exception lands here; the lists may already hold the entries
            // added before the failure.
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Value 1 is the only progress code sent, from the start of doInBackground.
        if (values[0] == 1) { // 显示加载界面。
            if (from.equals("class_gambit_act")) {
                dialog.show();
            } else {
                if (jiazai_layout != null) {
                    // Load-more and refresh keep the loading layout hidden, so only a first load
                    // shows it.
                    if (isload_more == Constants.LOADMORE
                            || isload_more == Constants.LOADREFRESH)
                        jiazai_layout.setVisibility(View.GONE);
                    else
                        jiazai_layout.setVisibility(View.VISIBLE);
                }
            }
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Both indicators are cleared whatever the result, because the caller might have used
        // either one.
        if (jiazai_layout != null)
            jiazai_layout.setVisibility(View.GONE);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (result) { // 请求成功
            // Marks the screen as loaded once, so the flag passed back is always true on success.
            mHasLoadedOnce = true;
            infoInterface.requestSuccess(arrayList, totalpage, isload_more,
                    mHasLoadedOnce, typeListMaps, canSubmitTopic, myclassList);
        } else { // 请求失败
            // With no network, neither callback runs, so the caller gets no requestError for that
            // case.
            if (NetworkUtil.isNetworkAvailable(context))
                infoInterface.requestError(msg, code);
        }
        super.onPostExecute(result);
    }

}
