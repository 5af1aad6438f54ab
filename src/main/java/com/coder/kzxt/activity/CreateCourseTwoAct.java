/*
 * Second step of creating a course: takes the fields gathered earlier from the launching Intent,
 * lets the user choose a cover background and write an introduction, then posts everything to the
 * server. On start a background task fetches the stock backgrounds and preselects the first one as
 * a remote image (type "0"). The picker screen opened from the background row can replace that
 * choice with another image or a local file. The image type, id and path fields are shared by the
 * fetch task, onActivityResult and createCourse, and createCourse does nothing until one of them
 * has set the id. On a success code the new course's detail screen opens, the shared handler is
 * signalled, and this screen returns ResultCodeSuccess and closes.
 */
package com.coder.kzxt.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.CourseBackgroundBean;
import com.coder.kzxt.entity.CourseBackgroundResult;
import com.coder.kzxt.entity.MyCourseBean;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.HttpUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.SdcardUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.MyPublicDialog;
import com.coder.wyzc_formal_c.activity.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 新建课程
 */
public class CreateCourseTwoAct extends FragmentActivity {
    private ImageView leftImage, backgroundImg;
    private TextView title, finish;
    private LinearLayout changeBackgroundLy;
    /**
     * Request code for the background picker; onActivityResult acts only on results carrying this
     * code together with result code 10001.
     */
    public static final int RequestCode = 1000;
    /**
     * Set just before finishing after a successful creation, so the caller can tell success from
     * the user backing out.
     */
    public static final int ResultCodeSuccess = 1001;
    /**
     * Bitmap decoded from a local background file by showPic; recycled in onDestroy.
     */
    private Bitmap bm;
    private EditText introduction;
    private PublicUtils pu;
    /**
     * Stock backgrounds from the server; BoutiqueCourseTask fills it and the whole list is handed
     * to the picker screen.
     */
    private List<CourseBackgroundBean> departmentData;// 课程背景
    /**
     * The first six are copied from Intent extras in onCreate. imageTypeString "0" means
     * imagePathString is a remote URL; any other value means it is a local file path.
     */
    private String courseNameString, courseRangeString, courseFreeString, coursePriceString, courseSyudyDayString,
            courseClassifyString, courseSignatureString, imageTypeString, imageIdString,
            imagePathString;
    private Dialog dialog;
    /**
     * Application-wide handler; message 1 is sent to it after a successful creation.
     */
    private Handler handler;

    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_create_course_two);
        handler = UILApplication.getInstance().getHandler();
        pu = new PublicUtils(this);
        leftImage = (ImageView) findViewById(R.id.leftImage);
        title = (TextView) findViewById(R.id.title);
        changeBackgroundLy = (LinearLayout) findViewById(R.id.changeBackgroundLy);
        introduction = (EditText) findViewById(R.id.introduction);
        finish = (TextView) findViewById(R.id.finish);
        backgroundImg = (ImageView) findViewById(R.id.backgroundImg);

        courseNameString = getIntent().getStringExtra("courseName");
        courseRangeString = getIntent().getStringExtra("courseRange");
        courseFreeString = getIntent().getStringExtra("courseFree");
        coursePriceString = getIntent().getStringExtra("coursePrice");
        courseSyudyDayString = getIntent().getStringExtra("courseSyudyDay");
        courseClassifyString = getIntent().getStringExtra("courseClassify");

        title.setText(R.string.create_course);

        imageLoader = ImageLoader.getInstance();
        departmentData = new ArrayList<CourseBackgroundBean>();
        initOnclick();
        // When Constants.API_LEVEL_11 holds, the fetch runs on the shared executor Constants.exec;
        // otherwise the plain execute() is used.
        if (Constants.API_LEVEL_11) {
            new BoutiqueCourseTask().executeOnExecutor(Constants.exec);
        } else {
            new BoutiqueCourseTask().execute();
        }
    }

    private void initOnclick() {
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The introduction is read at tap time, so whatever is in the box at that moment
                // is what gets sent.
                courseSignatureString = introduction.getText().toString();
                createCourse();
            }
        });

        introduction.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The toast fires only when the length is exactly 60, so it warns once as the text
                // reaches 60; this listener does not cut the text.
                if (s.toString().length() == 60) {
                    PublicUtils.makeToast(CreateCourseTwoAct.this,
                            getResources().getString(R.string.sixty_num_full));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        changeBackgroundLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateCourseTwoAct.this, CreateCourseSelectBackAct.class);
                Bundle bundle = new Bundle();
                // The list is cast to Serializable, which works because it is an ArrayList; its
                // CourseBackgroundBean items must also be serializable for the Bundle to carry
                // them.
                bundle.putSerializable("BgList", (Serializable) departmentData);
                intent.putExtras(bundle);
                startActivityForResult(intent, RequestCode);
            }
        });
    }

    public void createCourse() {
        // With no image id the method returns before showing a dialog or any message; the id is
        // set by the background fetch or by the picker.
        if (imageIdString == null) {
            return;
        }
        dialog = MyPublicDialog.createLoadingDialog(CreateCourseTwoAct.this);
        dialog.show();

        // For a remote background the path is a URL, so this File does not exist and no file is
        // attached below; for a local picture the file is uploaded as courseTitlePage.
        File courseTitlePage = new File(imagePathString);

        RequestParams params = new RequestParams();
        // Any exception while filling the parameters is only logged, and the request is still sent
        // with what was added so far.
        try {
            params.put("mid", "" + pu.getUid());
            params.put("oauth_token", pu.getOauth_token());
            params.put("oauth_token_secret", pu.getOauth_token_secret());
            params.put("type", "image");
            params.put("mid", "" + pu.getUid());
            params.put("deviceId", pu.getImeiNum());
            params.put("oauth_token", pu.getOauth_token());
            params.put("oauth_token_secret", pu.getOauth_token_secret());

            params.put("courseName", courseNameString);
            params.put("courseRange", courseRangeString);
            params.put("courseFree", courseFreeString);
            params.put("coursePrice", coursePriceString);
            params.put("courseSyudyDay", courseSyudyDayString);
            params.put("courseClassify", courseClassifyString);
            // The key "courseSignatrue" carries the introduction text.
            params.put("courseSignatrue", courseSignatureString);
            params.put("imageType", imageTypeString);
            if (courseTitlePage.exists()) {
                params.put("courseTitlePage", courseTitlePage);
            }
            params.put("imageId", imageIdString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil.post("http://api.course-host.example/Mobile/Index/createCourseAction?", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String jsonStr) {
                        super.onSuccess(jsonStr);
                        // The loading dialog is closed first, so it goes away however the response
                        // turns out.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {
                            // The body is decoded with Decrypt_Utils before JSON parsing; a decode
                            // or parse error lands in the catch below and shows the plain failure
                            // toast.
                            String jsonStr_deco = Decrypt_Utils.decode("w2y0z1cx", jsonStr);
                            JSONObject jsonObject = new JSONObject(jsonStr_deco);
                            String msg = jsonObject.getString("msg");
                            // Code 1000 means success; any other code shows the failure text
                            // followed by the server's msg.
                            if (jsonObject.getInt("code") == 1000) {
                                PublicUtils.makeToast(CreateCourseTwoAct.this, getResources()
                                        .getString(R.string.create_success));
                                // The data field is turned into a MyCourseBean and passed to the
                                // teacher detail screen under the key "Bean".
                                MyCourseBean bean = (MyCourseBean) PublicUtils.JsonToBean(jsonObject.getString("data"),
                                        MyCourseBean.class);

                                Intent intent = new Intent(CreateCourseTwoAct.this,
                                        CourseDetailTeacherActivity.class);
                                intent.putExtra("Bean", bean);
                                startActivity(intent);

                                // The detail screen is started before this one sets its result and
                                // finishes, so the caller receives ResultCodeSuccess as this
                                // screen closes.
                                handler.sendEmptyMessage(1);
                                setResult(ResultCodeSuccess);
                                finish();
                            } else {
                                PublicUtils.makeToast(CreateCourseTwoAct.this, getResources()
                                        .getString(R.string.create_fail)
                                        + msg);
                            }
                        } catch (Exception e) {
                            PublicUtils.makeToast(CreateCourseTwoAct.this, getResources()
                                    .getString(R.string.create_fail));
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable arg0, String arg1) {
                        // On a network failure the dialog is closed, the error logged, and a long
                        // toast shown through the application context.
                        super.onFailure(arg0, arg1);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        arg0.printStackTrace();
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.create_fail), Toast.LENGTH_LONG)
                                .show();
                    }

                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without an Intent is ignored entirely, including the superclass call.
        if (data != null) {
            // Only picker results with result code 10001 change the chosen background; that value
            // differs from ResultCodeSuccess (1001).
            if (RequestCode == requestCode && resultCode == 10001) {
                imageTypeString = data.getStringExtra("imageType");
                imageIdString = data.getStringExtra("imageId");

                imagePathString = data.getStringExtra("path");


                // Type "0" paths are URLs shown through ImageLoader; any other type is a local
                // file decoded by showPic.
                if (imageTypeString.equals("0")) {
                    imageLoader.displayImage(imagePathString, backgroundImg);
                } else {
                    showPic();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showPic() {
        if (!TextUtils.isEmpty(imagePathString)) {
            try {
                FileInputStream f = new FileInputStream(imagePathString);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                // A sample size of 2 halves width and height, so a 1200x800 file decodes to
                // 600x400, a quarter of the pixels.
                options.inSampleSize = 2;
                bm = BitmapFactory.decodeStream(new BufferedInputStream(f), null, options);
                backgroundImg.setImageBitmap(bm);
                // The text between the last '/' and the last '.' becomes the save name, e.g.
                // "/sdcard/pics/cover.jpg" gives "cover"; a path with no '.' makes substring
                // throw, which the catch below absorbs.
                String newStr = imagePathString.substring(
                        imagePathString.lastIndexOf("/") + 1, imagePathString
                                .lastIndexOf("."));
                SdcardUtils.saveBitmap(bm, "" + newStr);
            } catch (Exception e) {
                // Failures are only logged; the image view keeps whatever was last set on it.
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取课程背景图片列表
     */
    private class BoutiqueCourseTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Parsed envelope of the fetch; its code decides whether the data payload is read.
         */
        private BaseResult beanResult;
        List<CourseBackgroundBean> dataList;

        @Override
        protected Boolean doInBackground(String... params) {
            // Triggers onProgressUpdate, which adds nothing beyond the superclass call.
            publishProgress(1);
            try {
                CCM_File_down_up down_up = new CCM_File_down_up();
                // Runs on the task's worker thread; the device id, uid and both tokens go in the
                // query string.
                String jsonStrDes = down_up.read_Json_NoThread("https://api.course-host.example/Mobile/Index/getCourseBgImageAction"
                        + "?deviceId=" + pu.getImeiNum() + "&mid=" + pu.getUid() + "&oauth_token="
                        + pu.getOauth_token() + "&oauth_token_secret=" + pu.getOauth_token_secret());
                beanResult = PublicUtils.getJsonString(jsonStrDes);

                // Only code 1000 sets dataList and returns true; any other code or an exception
                // returns false.
                if (beanResult.getCode() == 1000) {
                    CourseBackgroundResult resultBean = (CourseBackgroundResult) PublicUtils.JsonToBean(
                            beanResult.getAllMsg(), CourseBackgroundResult.class);
                    dataList = resultBean.getData();
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The isFinishing check keeps a closing screen from being updated; a failed or empty
            // fetch leaves imageIdString null, so createCourse stays inert until the user picks a
            // background.
            if (!isFinishing() && result && dataList != null && !dataList.isEmpty()) {
                departmentData.clear();
                departmentData.addAll(dataList);
                // The first background becomes the default, with type "0" marking its path as a
                // remote URL.
                imageTypeString = "0";
                imageIdString = departmentData.get(0).getImgKey();
                imagePathString = departmentData.get(0).getImageUrl();
                imageLoader.displayImage(imagePathString, backgroundImg);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // StatService page tracking is paired with the onPause call below.
        StatService.onResume(CreateCourseTwoAct.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(CreateCourseTwoAct.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the bitmap decoded by showPic is held here; it is recycled once, and only if that
        // has not already happened.
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
        }
    }
}
