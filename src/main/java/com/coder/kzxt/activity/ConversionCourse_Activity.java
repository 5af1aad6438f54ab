/*
 * Collects a course name, a student range, a price type, a price and one or more categories,
 * checks them on submit, and sends them with the tree id from the launching intent to a server
 * action in a background task. The range and price-type choices live in two list dialogs, and the
 * selected positions of their adapters drive both the form's layout and the values sent, as the
 * strings "0", "1" or "2". Categories arrive one at a time from a category picker through
 * onActivityResult and are kept unique by id. A successful reply opens a dialog that leads to the
 * teaching list, and both the back key and the back image ask the user to confirm before leaving.
 */
package com.coder.kzxt.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.CreateCourseDepartAdapter;
import com.coder.kzxt.adapter.CreateCourseRangeAdapter;
import com.coder.kzxt.entity.BaseString;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.entity.DepartmentBean;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.TextUitl;
import com.coder.kzxt.views.CustomListDialog;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.MyGridView;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 转为我的教学课程页
 */
public class ConversionCourse_Activity extends FragmentActivity {

    private ImageView leftImage;
    private TextView title;
    private LinearLayout courseNameLy;
    private EditText courseName;
    private LinearLayout courseRangeLy;
    private TextView courseRange;
    private LinearLayout coursePriceTypeLy;
    private TextView coursePriceTypeTitle;
    private TextView coursePriceType;
    private LinearLayout coursePriceLy;
    private TextView coursePriceTitle;
    private EditText coursePrice;
    private LinearLayout courseTypeLy;
    private TextView courseType;
    private MyGridView courseGridView;
    private TextView symbol,submit;

    /**
     * Three student-range options; the index of the chosen one is sent as the range value, and
     * index 2 is the case that skips the price section.
     */
    private List<BaseString> rangDataDialog;
    private CustomListDialog rangDialog;
    private ListView rangDialogList;
    private CreateCourseRangeAdapter rangeDialogAdapter;

    /**
     * Price-type options shown in the second list dialog; the third entry is added or removed as
     * the range changes.
     */
    private List<BaseString> departmentDataDialog;
    private CustomListDialog departmentDialog;
    private ListView departmentDialogList;
    private CreateCourseRangeAdapter departmentDialogAdapter;

    /**
     * Categories chosen so far, handed to the grid adapter; submit joins their ids into
     * courseClassifyString.
     */
    private List<DepartmentBean> departmentData;
    private CreateCourseDepartAdapter courseDepartmentAdapter;

    /**
     * Request code for the category picker; RequestCode_Second is the result code the picker
     * returns when a category was chosen.
     */
    public static final int RequestCode_Classify = 100;
    public static final int RequestCode_Second = 101;
    private CourseClassBean courseClassBean;

    private PublicUtils pu;
    private Boolean isRefresh = false;
    /**
     * Kept as a field so this exact object can be found with contains and removed or re-added when
     * the range changes.
     */
    private BaseString price3;
    private String treeid;
    private String courseTitle;

    /**
     * Comma-joined category ids, rebuilt on each accepted submit.
     */
    private String courseClassifyString;
    private String courseNameString;
    private String courseRangeString;
    /**
     * Selected price-type position as a string, or "" when nothing is selected (position -1).
     */
    private String coursePriceTypeString;
    private String coursePriceString;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversioncourse);

        pu = new PublicUtils(this);
        treeid = (getIntent().getStringExtra("treeid")!= ""?getIntent().getStringExtra("treeid"):"");
        courseTitle = (getIntent().getStringExtra("title")!= ""?getIntent().getStringExtra("title"):"");
        // Order matters: courseTitle must be read before initView writes it into the name field,
        // initInfo needs the views, and initListener needs the dialog lists that initInfo creates.
        initView();
        initInfo();
        initListener();
    }

    private void initView() {
        leftImage = (ImageView) findViewById(R.id.leftImage);
        title = (TextView) findViewById(R.id.title);
        courseNameLy = (LinearLayout) findViewById(R.id.courseNameLy);
        courseName = (EditText) findViewById(R.id.courseName);
        courseName.setText(courseTitle);
        courseRangeLy = (LinearLayout) findViewById(R.id.courseRangeLy);
        courseRange = (TextView) findViewById(R.id.courseRange);
        coursePriceTypeLy = (LinearLayout) findViewById(R.id.coursePriceTypeLy);
        coursePriceTypeTitle = (TextView) findViewById(R.id.coursePriceTypeTitle);
        coursePriceType = (TextView) findViewById(R.id.coursePriceType);
        coursePriceLy = (LinearLayout) findViewById(R.id.coursePriceLy);
        coursePriceTitle = (TextView) findViewById(R.id.coursePriceTitle);
        coursePrice = (EditText) findViewById(R.id.coursePrice);
        courseTypeLy = (LinearLayout) findViewById(R.id.courseTypeLy);
        courseType = (TextView) findViewById(R.id.courseType);
        courseGridView = (MyGridView) findViewById(R.id.courseGridView);
        symbol = (TextView) findViewById(R.id.symbol);
        submit = (TextView) findViewById(R.id.submit);
    }

    private void initInfo() {
        title.setText(R.string.online_course);

        //课程分类
        courseClassifyString = "";

        //学员范围
        rangDataDialog = new ArrayList<BaseString>();
        // List order is significant, because positions 0, 1 and 2 are what get sent and what the
        // listeners branch on.
        BaseString rang1 = new BaseString(getResources().getString(R.string.all_stu_scope));
        BaseString rang2 = new BaseString(getResources().getString(R.string.all_sel_scope));
        BaseString rang3 = new BaseString(getResources().getString(R.string.no_stu_scope));
        rangDataDialog.add(rang1);
        rangDataDialog.add(rang2);
        rangDataDialog.add(rang3);

        //课程价格
        departmentDataDialog = new ArrayList<BaseString>();
        BaseString price1 = new BaseString(getResources().getString(R.string.all_stu_free));
        BaseString price2 = new BaseString(getResources().getString(R.string.all_stu_charge));
        // The third price option is offered only while range position 0 is selected; range
        // position 1 removes it.
        price3 = new BaseString(getResources().getString(R.string.no_selcharge));
        departmentDataDialog.add(price1);
        departmentDataDialog.add(price2);
        departmentDataDialog.add(price3);

        rangDialog = new CustomListDialog(this);
        rangDialogList = rangDialog.getListView();
        rangeDialogAdapter = new CreateCourseRangeAdapter(this, rangDataDialog);
        // Both dialogs start at position 0, and the chosen text is copied into the matching row so
        // the form opens with valid defaults.
        rangeDialogAdapter.setSelectPosition(0);
        courseRange.setText(rangeDialogAdapter.getSelectString());
        rangDialogList.setAdapter(rangeDialogAdapter);

        departmentDialog = new CustomListDialog(this);
        departmentDialogList = departmentDialog.getListView();
        departmentDialogAdapter = new CreateCourseRangeAdapter(this,
                departmentDataDialog);
        departmentDialogAdapter.setSelectPosition(0);
        coursePriceType.setText(departmentDialogAdapter.getSelectString());
        departmentDialogList.setAdapter(departmentDialogAdapter);

        // Starts empty, so submit is refused until at least one category has been added.
        departmentData = new ArrayList<DepartmentBean>();
        courseDepartmentAdapter = new CreateCourseDepartAdapter(this,
                departmentData);
        courseGridView.setAdapter(courseDepartmentAdapter);

    }

    private void initListener() {
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackDialog();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                courseNameString = courseName.getText().toString();
                coursePriceString=coursePrice.getText().toString();
                // Position -1 is set by initCoursePriceLy and means no choice, which becomes "" so
                // the emptiness checks below catch it.
                if(rangeDialogAdapter.getSelectPosition() == -1){
                    courseRangeString = "";
                }else{
                    courseRangeString = rangeDialogAdapter.getSelectPosition()+"";
                }

                if(departmentDialogAdapter.getSelectPosition() == -1){
                    coursePriceTypeString = "";
                }else{
                    coursePriceTypeString = departmentDialogAdapter.getSelectPosition()+"";
                }


                // Checks run in order and the first failure shows a toast and stops. Range "2"
                // skips both price checks, and price type "0" skips the amount check. For example,
                // range "1", type "1" and an empty price show the price hint; range "2" with an
                // empty price goes on to the category check.
                if (TextUtils.isEmpty(courseNameString)) {
                    PublicUtils.makeToast(ConversionCourse_Activity.this,
                            getResources().getString(R.string.course_name_null_hit));
                } else if (TextUitl.containsEmoji(courseNameString)) {
                    PublicUtils.makeToast(ConversionCourse_Activity.this,
                            getResources().getString(R.string.course_name_face_hit));
                } else if (TextUtils.isEmpty(courseRangeString)) {
                    PublicUtils.makeToast(ConversionCourse_Activity.this,
                            getResources().getString(R.string.course_scope_null_hit));
                } else if (!courseRangeString.equals("2") && coursePriceTypeString.equals("")) {
                    PublicUtils.makeToast(ConversionCourse_Activity.this,
                            getResources().getString(R.string.course_free_null_hit));
                } else if (!courseRangeString.equals("2") && !coursePriceTypeString.equals("0") && coursePriceString.equals("")) {
                    PublicUtils.makeToast(ConversionCourse_Activity.this,
                            getResources().getString(R.string.course_price_null_hit));
                } else if (courseDepartmentAdapter.getCount()==0) {
                    PublicUtils.makeToast(ConversionCourse_Activity.this,
                            getResources().getString(R.string.course_caf_null_hit));
                } else {
                    // Appends each id plus a comma, then drops the final comma; ids 5 and 9 give
                    // "5,9," and then "5,9".
                    courseClassifyString="";
                    for (DepartmentBean b : departmentData) {
                        courseClassifyString += b.getCategoryId() + ",";
                    }
                    courseClassifyString = courseClassifyString.substring(0,courseClassifyString.length()-1);
                    // Runs on the shared executor from Constants rather than the default serial
                    // one.
                    new ConversionCourse_AsyncTask().executeOnExecutor(Constants.exec);
                }
            }
        });

        courseName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only warns when the length reaches exactly 60; nothing is cut off here.
                if(s.toString().length()==60){
                    PublicUtils.makeToast(ConversionCourse_Activity.this,
                            getResources().getString(R.string.sixty_num_full));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        coursePrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text that is not a number is left unchanged. A leading "0" clears the field, and
                // any value above 99999 is replaced with "99999" with the cursor at its end. For
                // example, "123456" becomes "99999". Each setText fires this watcher again, but ""
                // and "99999" pass through without further changes.
                String price = s.toString();
                if(!TextUtils.isEmpty(s.toString())){
                    float pricesum;
                    try {
                        pricesum = Float.valueOf(price);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if(price.startsWith("0")){
                        coursePrice.setText("");
                    }else if(pricesum>99999){
                        coursePrice.setText("99999");
                        coursePrice.setSelection(5);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        courseRangeLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rangDialog.show();
            }
        });

        coursePriceTypeLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With range position 2 the price section is greyed out, so the price-type dialog
                // is not opened.
                if(rangeDialogAdapter.getSelectPosition()!=2) {
                    departmentDialog.show();
                }
            }
        });

        rangDialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Closes the dialog first, then records the choice and updates the row text.
                if (rangDialog != null && rangDialog.isShowing()) {
                    rangDialog.cancel();
                }
                rangeDialogAdapter.setSelectPosition(position);
                rangeDialogAdapter.notifyDataSetChanged();
                courseRange.setText(rangeDialogAdapter.getSelectString());
                // Positions 0 and 1 add or remove the third price option (contains prevents a
                // duplicate), then reset the price section so the user must pick a price type
                // again. Position 2 greys out and disables the whole price section.
                if(position==0){
                    if(!departmentDataDialog.contains(price3)){
                        departmentDataDialog.add(price3);
                    }
                    initCoursePriceLy();
                }else if(position==1){
                    if(departmentDataDialog.contains(price3)){
                        departmentDataDialog.remove(price3);
                    }
                    initCoursePriceLy();
                }else if(position==2){
                    closeCoursePriceLy();
                }
            }
        });

        departmentDialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (departmentDialog != null && departmentDialog.isShowing()) {
                    departmentDialog.cancel();
                }

                departmentDialogAdapter.setSelectPosition(position);
                departmentDialogAdapter.notifyDataSetChanged();
                coursePriceType.setText(departmentDialogAdapter.getSelectString());

                // Position 0 clears and disables the amount and greys its labels; positions 1 and
                // 2 show the amount in black and enable it.
                if(position==0){
                    coursePrice.setText("");
                    coursePriceTitle.setTextColor(getResources().getColor(R.color.font_gray_e3));
                    coursePrice.setTextColor(getResources().getColor(R.color.font_gray_e3));
                    symbol.setTextColor(getResources().getColor(R.color.font_gray_e3));
                    coursePrice.setEnabled(false);
                }else if(position==1){
                    coursePriceTitle.setTextColor(getResources().getColor(R.color.font_black));
                    coursePrice.setTextColor(getResources().getColor(R.color.font_black));
                    symbol.setTextColor(getResources().getColor(R.color.font_black));
                    coursePrice.setEnabled(true);
                }else if(position==2){
                    coursePriceTitle.setTextColor(getResources().getColor(R.color.font_black));
                    coursePrice.setTextColor(getResources().getColor(R.color.font_black));
                    symbol.setTextColor(getResources().getColor(R.color.font_black));
                    coursePrice.setEnabled(true);
                }
            }
        });

        courseTypeLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the category picker; a chosen category comes back in onActivityResult
                // under RequestCode_Classify with result RequestCode_Second.
                Intent intent = new Intent(ConversionCourse_Activity.this,
                        AllClassActivity.class);
                intent.putExtra("form", AllClassActivity.fromActCreateCourse);
                startActivityForResult(intent, RequestCode_Classify);
            }
        });


    }


    /**
     * Shown after a successful submit, and it cannot be dismissed by back or an outside touch. The
     * right button opens the teaching list with request code 1, and onActivityResult finishes this
     * screen when that list returns result 1.
     */
    public void isSuccessDialog(){
        final CustomNewDialog successDialog = new CustomNewDialog(this);
        successDialog.setRightText(getResources().getString(R.string.look_over));
        successDialog.setLeftText(getResources().getString(R.string.password_dialog_ensure));
        successDialog.setCancelable(false);
        successDialog.setCanceledOnTouchOutside(false);
        successDialog.setMessage(getResources().getString(R.string.apply_wait_for_check));

        successDialog.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ConversionCourse_Activity.this,My_Teaching_Activity.class);
                intent.putExtra("from",true);
                startActivityForResult(intent,1);
                successDialog.cancel();
            }
        });
        successDialog.show();
    }


    /**
     * Resets the price type to "not chosen" (selection -1) and clears and disables the amount,
     * while leaving the price-type row black so it can still be picked.
     */
    private void initCoursePriceLy() {
        coursePrice.setText("");
        coursePriceTypeString="";
        coursePriceType.setText(getResources().getString(R.string.course_not_choice));
        coursePrice.setEnabled(false);
        departmentDialogAdapter.setSelectPosition(-1);
        departmentDialogAdapter.notifyDataSetChanged();

        coursePriceTypeTitle.setTextColor(getResources().getColor(R.color.font_black));
        coursePriceType.setTextColor(getResources().getColor(R.color.font_black));
        coursePriceTitle.setTextColor(getResources().getColor(R.color.font_gray_e3));
        coursePrice.setTextColor(getResources().getColor(R.color.font_gray_e3));
        symbol.setTextColor(getResources().getColor(R.color.font_gray_e3));
    }

    /**
     * Like initCoursePriceLy, but it also greys out the price-type row and does not change the
     * adapter's selected position.
     */
    private void closeCoursePriceLy() {
        coursePrice.setText("");
        coursePriceTypeString="";
        coursePriceType.setText(getResources().getString(R.string.course_not_choice));
        coursePrice.setEnabled(false);

        coursePriceTypeTitle.setTextColor(getResources().getColor(R.color.font_gray_e3));
        coursePriceType.setTextColor(getResources().getColor(R.color.font_gray_e3));
        coursePriceTitle.setTextColor(getResources().getColor(R.color.font_gray_e3));
        coursePrice.setTextColor(getResources().getColor(R.color.font_gray_e3));
        symbol.setTextColor(getResources().getColor(R.color.font_gray_e3));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Adds the returned category only if its id is new. The loop breaks on a matching id and
        // adds only when it reaches the last index without a match. With [A, B] in the list,
        // returning B breaks at i=1 and adds nothing, while returning C adds it at i=1. The row
        // label then switches to "add" once any category exists.
        if (RequestCode_Classify == requestCode
                && resultCode == RequestCode_Second) {
            DepartmentBean b = new DepartmentBean(
                    data.getStringExtra("categoryId"),
                    data.getStringExtra("categoryName"));
            if (departmentData.size() != 0) {
                for (int i = 0; i < departmentData.size(); i++) {
                    DepartmentBean data1 = departmentData.get(i);
                    if (data1.getCategoryId().equals(b.getCategoryId())) {
                        break;
                    } else {
                        if (i == departmentData.size() - 1) {
                            courseDepartmentAdapter.addData(b);
                            courseDepartmentAdapter.notifyDataSetChanged();
                        }
                    }
                }

            } else {
                courseDepartmentAdapter.addData(b);
                courseDepartmentAdapter.notifyDataSetChanged();
            }
            if(courseDepartmentAdapter.getCount()!=0){
                courseType.setText(getResources().getString(R.string.button_add));
            }else{
                courseType.setText(getResources().getString(R.string.course_not_choice));
            }
        }else if(RequestCode_Second == requestCode
                && resultCode == 1001){
            finish();
        }else if(1 == requestCode
                && resultCode == 1){
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page statistics are recorded in matched pairs in onResume and onPause.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is not passed to the superclass; it opens the confirm dialog instead of
        // leaving at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showBackDialog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showBackDialog() {
        // Only the right button is wired here, and it closes the dialog and finishes the activity.
        final CustomNewDialog customDialog = new CustomNewDialog(this);
        customDialog.setMessage(getResources().getString(R.string.exit_warn));
        customDialog.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.cancel();
                finish();
            }
        });
        customDialog.show();
    }

    /**
     * Sends the form on a background thread and reports true only for a reply whose code is "1000"
     * and that contains "data".
     */
    private class ConversionCourse_AsyncTask extends AsyncTask<String, Integer, Boolean>{

        @Override
        protected Boolean doInBackground(String... params) {
            publishProgress(1);
            boolean flag=false;
            try{
                CCM_File_down_up judge_up = new CCM_File_down_up();
                // The device id is added to the action URL as a query parameter.
                String urlPath = "https://course.service.example/Mobile/Index/applicationTurnToMyTeachingAction?deviceId="+pu.getImeiNum();
                // Name and price are read from the widgets and trimmed here, while range, price
                // type and categories come from the fields set at submit; the user id and both
                // OAuth token parts go with them.
                String JsonStrDes= judge_up.conversionCourseAction(urlPath,treeid,courseName.getText().toString().trim(),
                        courseRangeString,coursePriceTypeString,
                        coursePrice.getText().toString().trim(),courseClassifyString, String.valueOf(pu.getUid()), pu.getOauth_token(), pu.getOauth_token_secret());
                // An empty reply leaves flag false. Otherwise the reply is decoded with the fixed
                // key, then parsed as JSON, and any exception along the way also gives false.
                if(!TextUtils.isEmpty(JsonStrDes)){
                    String JsonStr = Decrypt_Utils.decode("w2y0z1cx", JsonStrDes);
                    JSONObject jsonO = new JSONObject(JsonStr);
                    if(jsonO.getString("code").equals("1000") && jsonO.has("data")){
                        flag= true;
                    }else{
                        flag= false;
                    }
                }
            }catch(Exception e){
                flag= false;
                e.printStackTrace();
            }

            return flag;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if(values[0]==1){
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Skips the UI if the screen is already closing; otherwise shows the success dialog or
            // a failure toast.
            if(!ConversionCourse_Activity.this.isFinishing()){
                if(result){
                    isSuccessDialog();
                }else{
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.apply_class_fail), 1).show();
                }
            }
        }
    }
}
