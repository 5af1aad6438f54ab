/*
 * First step of creating a course. It collects a name, a scope, study days, a price type and
 * price, and one or more categories, then passes them as strings to CreateCourseTwoAct. Scope and
 * price type are picked from two CustomListDialog lists whose adapters hold the selected index.
 * The scope choice changes the price-type list and enables or greys out the price fields through
 * initCoursePriceLy and closeCoursePriceLy. Categories come back one at a time from
 * AllClassActivity through onActivityResult and are shown in the grid. The next button checks the
 * fields in a fixed order and starts the second step for a result; back, from the key or the title
 * image, asks for confirmation first.
 */
package com.coder.kzxt.activity;

import android.content.Intent;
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

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.CreateCourseDepartAdapter;
import com.coder.kzxt.adapter.CreateCourseRangeAdapter;
import com.coder.kzxt.entity.BaseString;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.entity.DepartmentBean;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.TextUitl;
import com.coder.kzxt.views.CustomListDialog;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.MyGridView;
import com.coder.wyzc_formal_c.activity.R;

import java.util.ArrayList;
import java.util.List;

public class CreateCourseAct extends FragmentActivity {

    private ImageView leftImage;
    private TextView title;

    private LinearLayout courseNameLy;
    private EditText courseName;
    private String courseNameString;
    private LinearLayout courseRangeLy;
    private TextView courseRange;
    /**
     * Selected scope index as a string, or "" when none is chosen; the value "2" makes the next
     * button skip both price checks.
     */
    private String courseRangeString;
    private LinearLayout courseStudyDayLy;
    private EditText courseStudyDay;
    /**
     * Study-day text, possibly empty; the next button passes it on without checking it.
     */
    private String courseSyudyDayString;
    private LinearLayout coursePriceTypeLy;
    private TextView coursePriceTypeTitle;
    private TextView coursePriceType;
    /**
     * Selected price-type index as a string ("0", "1" or "2"), or "" when none is chosen; "0" lets
     * the price stay empty.
     */
    private String coursePriceTypeString;
    private LinearLayout coursePriceLy;
    private TextView coursePriceTitle;
    private EditText coursePrice;
    private String coursePriceString;
    private LinearLayout courseTypeLy;
    private TextView courseType;
    private MyGridView courseGridView;
    private CreateCourseDepartAdapter courseDepartmentAdapter;

    private CourseClassBean courseClassBean;
    /**
     * Handed to courseDepartmentAdapter in onCreate; the duplicate check and the id join read this
     * list directly, while additions go through the adapter.
     */
    private List<DepartmentBean> departmentData;
    private String courseClassifyString;

    private TextView symbol;

    private ListView rangDialogList;
    private List<BaseString> rangDataDialog;
    private CreateCourseRangeAdapter rangeDialogAdapter;
    /**
     * Holds the price-type options shown in departmentDialog (free, charge and price3), not
     * departments.
     */
    private List<BaseString> departmentDataDialog;
    private ListView departmentDialogList;
    private CreateCourseRangeAdapter departmentDialogAdapter;
    private Boolean isRefresh = false;

    private TextView next;

    private PublicUtils pu;

    private CustomListDialog rangDialog;
    private CustomListDialog departmentDialog;

    /**
     * Kept as a field so the same third price option can be removed when scope 1 is picked and
     * added back when scope 0 is picked.
     */
    private BaseString price3;

    /**
     * Request codes for the category picker and the second creation step; onActivityResult
     * branches on them.
     */
    public static final int RequestCode_Classify = 100;
    public static final int RequestCode_Second = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_create_course);

        pu = new PublicUtils(this);

        leftImage = (ImageView) findViewById(R.id.leftImage);
        title = (TextView) findViewById(R.id.title);

        courseNameLy = (LinearLayout) findViewById(R.id.courseNameLy);
        courseName = (EditText) findViewById(R.id.courseName);
        courseRangeLy = (LinearLayout) findViewById(R.id.courseRangeLy);
        courseRange = (TextView) findViewById(R.id.courseRange);
        courseStudyDayLy = (LinearLayout) findViewById(R.id.courseStudyDayLy);
        courseStudyDay = (EditText) findViewById(R.id.courseStudyDay);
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

        next = (TextView) findViewById(R.id.next);

        title.setText(R.string.create_course);
        courseClassifyString = "";

        // Scope options; their list indices 0, 1 and 2 become courseRangeString when next is
        // pressed.
        rangDataDialog = new ArrayList<>();
        BaseString rang1 = new BaseString(getResources().getString(R.string.all_stu_scope));
        BaseString rang2 = new BaseString(getResources().getString(R.string.all_sel_scope));
        BaseString rang3 = new BaseString(getResources().getString(R.string.no_stu_scope));

        rangDataDialog.add(rang1);
        rangDataDialog.add(rang2);
        rangDataDialog.add(rang3);

        departmentDataDialog = new ArrayList<>();
        BaseString price1 = new BaseString(getResources().getString(R.string.free));
        BaseString price2 = new BaseString(getResources().getString(R.string.charge));
        price3 = new BaseString(getResources().getString(R.string.no_selcharge));

        departmentDataDialog.add(price1);
        departmentDataDialog.add(price2);
        departmentDataDialog.add(price3);

        // Both dialogs are built once and reused. The selection lives in each adapter, so
        // reopening a dialog keeps the earlier choice marked.
        rangDialog = new CustomListDialog(this);
        rangDialogList = rangDialog.getListView();
        rangeDialogAdapter = new CreateCourseRangeAdapter(this, rangDataDialog);
        rangDialogList.setAdapter(rangeDialogAdapter);

        departmentDialog = new CustomListDialog(this);
        departmentDialogList = departmentDialog.getListView();
        departmentDialogAdapter = new CreateCourseRangeAdapter(this, departmentDataDialog);
        departmentDialogList.setAdapter(departmentDialogAdapter);

        departmentData = new ArrayList<>();
        courseDepartmentAdapter = new CreateCourseDepartAdapter(this, departmentData);
        courseGridView.setAdapter(courseDepartmentAdapter);

        initOnclick();
    }

    /**
     * Wires every listener. It must run after onCreate has found the views and built the adapters
     * and dialogs, because the listeners read them.
     */
    private void initOnclick(){
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackDialog();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Values are read only when next is clicked, so edits made after a failed check
                // are picked up on the next press.
                courseNameString = courseName.getText().toString();
                courseSyudyDayString = courseStudyDay.getText().toString();
                coursePriceString = coursePrice.getText().toString();

                // getSelectPosition gives -1 when nothing is chosen. That becomes "", so the
                // emptiness checks below apply.
                if(rangeDialogAdapter.getSelectPosition() == -1){
                    courseRangeString = "";
                }else{
                    courseRangeString = rangeDialogAdapter.getSelectPosition() + "";
                }

                if(departmentDialogAdapter.getSelectPosition() == -1){
                    coursePriceTypeString = "";
                }else{
                    coursePriceTypeString = departmentDialogAdapter.getSelectPosition() + "";
                }
                // Checks run in order, and only the first one that fails shows a toast. Scope "2"
                // skips both price checks, and price type "0" skips the price check. For example,
                // scope "0" with type "0" and an empty price goes on to the category check.
                if(TextUtils.isEmpty(courseNameString)){
                    pu.makeToast(CreateCourseAct.this, getResources().getString(R.string.course_name_null_hit));
                }else if(TextUitl.containsEmoji(courseNameString)){
                    pu.makeToast(CreateCourseAct.this, getResources().getString(R.string.course_name_face_hit));
                }else if(TextUtils.isEmpty(courseRangeString)){
                    pu.makeToast(CreateCourseAct.this, getResources().getString(R.string.course_scope_null_hit));
                }else if(!courseRangeString.equals("2") && coursePriceTypeString.equals("")){
                    pu.makeToast(CreateCourseAct.this, getResources().getString(R.string.course_free_null_hit));
                }else if(!courseRangeString.equals("2") && !coursePriceTypeString.equals("0") && coursePriceString.equals("")){
                    pu.makeToast(CreateCourseAct.this, getResources().getString(R.string.course_price_null_hit));
                }else if(courseDepartmentAdapter.getCount() == 0){
                    pu.makeToast(CreateCourseAct.this, getResources().getString(R.string.course_caf_null_hit));
                }else {
                    // Joins the category ids with commas and drops the trailing one: ids 3 and 7
                    // give "3,7," and then "3,7".
                    courseClassifyString = "";
                    for (DepartmentBean departmentBean : departmentData){
                        courseClassifyString = courseClassifyString+departmentBean.getCategoryId()+",";
                    }
                    courseClassifyString = courseClassifyString.substring(0, courseClassifyString.length()-1);
                    Intent intent = new Intent(CreateCourseAct.this, CreateCourseTwoAct.class);
                    intent.putExtra("courseName", courseNameString);
                    intent.putExtra("courseRange", courseRangeString);
                    intent.putExtra("courseFree", coursePriceTypeString);
                    intent.putExtra("coursePrice", coursePriceString);
                    intent.putExtra("courseSyudyDay", courseSyudyDayString);
                    intent.putExtra("courseClassify", courseClassifyString);
                    // Started for a result so that a 1001 reply from the second step can close
                    // this screen too.
                    startActivityForResult(intent, RequestCode_Second);
                }
            }
        });
        courseName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires only when the length is exactly 60, so a paste that jumps past 60 shows no
                // toast; the toast itself does not limit the length.
                if(s.toString().length() == 60){
                    pu.makeToast(CreateCourseAct.this, getResources().getString(R.string.sixty_num_full));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        courseStudyDay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Integer.valueOf parses the whole text. For example, 0 clears the field, and 2500
                // becomes 2000 with the cursor moved to the end. Setting the text runs this
                // watcher again, but "" and "2000" both fall through, so it stops after one extra
                // pass.
                if(!TextUtils.isEmpty(s.toString())){
                     int day = Integer.valueOf(s.toString());
                    if(day == 0){
                        courseStudyDay.setText("");
                    }else if(day > 2000){
                        courseStudyDay.setText("2000");
                        courseStudyDay.setSelection(courseStudyDay.getText().length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        coursePrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text that does not parse as a float, such as a lone ".", is left as typed. Any
                // value starting with "0" is cleared, such as "0.5" or "05", so a price starts
                // with a non-zero digit. A value over 99999, such as 123456, is replaced by 99999
                // with the cursor after its fifth digit.
                String text = s.toString();
                if(!TextUtils.isEmpty(s.toString())){
                    float price;
                    try {
                        price = Float.valueOf(text);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if(text.startsWith("0")){
                        coursePrice.setText("");
                    }else if(price > 99999){
                        coursePrice.setText("99999");
                        coursePrice.setSelection(5);
                    }
                }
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
                if(rangeDialogAdapter == null){

                }else{
                    // The price-type list opens only when the scope is not index 2, and that
                    // includes when no scope is chosen yet (-1).
                    if(rangeDialogAdapter.getSelectPosition() != 2){
                        departmentDialog.show();
                    }
                }
            }
        });
        rangDialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes the dialog first, then records the pick in the adapter so the list shows
                // it as checked next time.
                if(rangDialog != null && rangDialog.isShowing()){
                    rangDialog.cancel();
                }
                rangeDialogAdapter.setSelectPosition(position);
                rangeDialogAdapter.notifyDataSetChanged();
                courseRange.setText(rangeDialogAdapter.getSelectString());

                // Scope 0 offers all three price types and scope 1 drops price3. Both reset any
                // earlier price choice, since its index could now point at a different or missing
                // option. Scope 2 greys out the whole price section.
                if(position == 0){
                    if(!departmentDataDialog.contains(price3)){
                        departmentDataDialog.add(price3);
                    }
                    initCoursePriceLy();
                }else if(position == 1){
                    if(departmentDataDialog.contains(price3)){
                        departmentDataDialog.remove(price3);
                    }
                    initCoursePriceLy();
                }else if(position == 2){
                    closeCoursePriceLy();
                }

            }
        });

        departmentDialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(departmentDialog != null && departmentDialog.isShowing()){
                    departmentDialog.cancel();
                }

                // The position indexes the current departmentDataDialog, which has two entries
                // after scope 1 and three after scope 0.
                departmentDialogAdapter.setSelectPosition(position);
                departmentDialogAdapter.notifyDataSetChanged();
                coursePriceType.setText(departmentDialogAdapter.getSelectString());

                // Option 0 clears and disables the price and greys its labels; options 1 and 2
                // enable it with black labels. The next button records the same index, so a "0"
                // here is what lets the price stay empty.
                if(position == 0){
                    coursePrice.setText("");
                    coursePriceTitle.setTextColor(getResources().getColor(R.color.font_gray_e3));
                    coursePrice.setTextColor(getResources().getColor(R.color.font_gray_e3));
                    symbol.setTextColor(getResources().getColor(R.color.font_gray_e3));
                    coursePrice.setEnabled(false);
                }else if(position == 1){
                    coursePriceTitle.setTextColor(getResources().getColor(R.color.font_black));
                    coursePrice.setTextColor(getResources().getColor(R.color.font_black));
                    symbol.setTextColor(getResources().getColor(R.color.font_black));
                    coursePrice.setEnabled(true);
                }else if(position == 2){
                    coursePriceTitle.setTextColor(getResources().getColor(R.color.font_black));
                    coursePrice.setTextColor(getResources().getColor(R.color.font_black));
                    symbol.setTextColor(getResources().getColor(R.color.font_black));
                    coursePrice.setEnabled(true);
                }
            }
        });
        courseTypeLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker learns where it was opened from through the "form" extra. Its chosen
                // category comes back in onActivityResult under RequestCode_Classify.
                Intent intent = new Intent(CreateCourseAct.this, AllClassActivity.class);
                intent.putExtra("form", AllClassActivity.fromActCreateCourse);
                startActivityForResult(intent, RequestCode_Classify);
            }
        });
    }

    /**
     * Resets the price section for scopes 0 and 1. It clears the chosen price type and the price,
     * keeps the price field disabled until a type is picked, and keeps the price-type row black so
     * it can still be chosen.
     */
    private void initCoursePriceLy(){
        coursePrice.setText("");
        coursePriceTypeString = "";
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
     * Used for scope 2. Like initCoursePriceLy, it clears the price type and the price, but it
     * also greys the price-type row and leaves the adapter's selection untouched.
     */
    private void closeCoursePriceLy(){
        coursePrice.setText("");
        coursePriceTypeString = "";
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

        // Only result code 101 from the picker is handled, and the reply intent is expected to
        // carry categoryId and categoryName.
        if(RequestCode_Classify == requestCode && resultCode == 101){
            DepartmentBean department = new DepartmentBean(data.getStringExtra("categoryId"), data.getStringExtra("categoryName"));

            // Adds the category only if no entry already has the same categoryId. The loop breaks
            // on a match and adds only when it reaches the last index without one. For example,
            // with ids 3 and 7, picking 7 breaks at i=1 and picking 9 adds at i=1.
            if(departmentData.size() != 0){
                for(int i = 0; i < departmentData.size(); i++){
                    DepartmentBean bean = departmentData.get(i);
                    if(bean.getCategoryId().equals(department.getCategoryId())){
                        break;
                    }else{
                        if(i == departmentData.size()-1){
                            courseDepartmentAdapter.addData(department);
                            courseDepartmentAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }else{
                courseDepartmentAdapter.addData(department);
                courseDepartmentAdapter.notifyDataSetChanged();
            }

            // The category row shows the add caption once at least one category is present.
            if(courseDepartmentAdapter.getCount() != 0){
                courseType.setText(getResources().getString(R.string.button_add));
            }else{
                courseType.setText(getResources().getString(R.string.course_not_choice));
            }
        } else if(RequestCode_Second == requestCode && resultCode == 1001){
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page's resume and pause to Baidu mobile statistics; the calls are paired
        // across onResume and onPause.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    // 监听back按钮事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows the confirm dialog instead of calling super, so the default back handling
        // does not run from here. Other keys go to the default handler.
        boolean flag = false;

        if (keyCode == event.KEYCODE_BACK) {
            showBackDialog();
        }else{
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    /**
     * Builds a new confirm dialog on each call. Only its right button is wired, and it cancels the
     * dialog and finishes the activity.
     */
    private void showBackDialog(){
        CustomNewDialog customDialog = new CustomNewDialog(this);
        customDialog.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.cancel();
                finish();
            }
        });
        customDialog.setMessage(getResources().getString(R.string.exit_warn));
        customDialog.show();
    }
}
