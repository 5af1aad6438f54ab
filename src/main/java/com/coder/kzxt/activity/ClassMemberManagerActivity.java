/*
 * Shows a class's member list passed in by the caller, and lets an owner, admin or header appoint
 * or revoke the director or committee role of each member. The adapter draws each row and picks
 * the button label from the viewer's identity, the screen's "from" mode and the member's role.
 * Confirming a dialog starts SetPositionAsynctask or RevokePositionAsynctask, which call the
 * server and redraw the list on success. The tasks, the adapter and the back handlers share
 * classMemberList, the loading layout and isRefresh. isRefresh makes the activity return result
 * code 1 when it closes after any successful change.
 */
package com.coder.kzxt.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.MyListView;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 班级成员管理
 * */
public class ClassMemberManagerActivity extends Activity {

    private Context context;
    private TextView title; //标题
    private ImageView leftImage;//左上角图片
    private LinearLayout jiazai_layout;//加载
    /**
     * Turns true after any successful set or revoke; both exit paths check it to decide whether to
     * call setResult(1).
     */
    private boolean isRefresh = false;
    /**
     * Sent with every set or revoke request to identify the class being edited.
     */
    private String classId;
    private PublicUtils pu;
    /**
     * Screen mode from the intent: "admin" manages directors, "header" manages committee members;
     * getView compares it with equals, so it must not be null.
     */
    private String from;
    /**
     * The viewer's own role ("owner", "admin" or "header"); like from, it is dereferenced in
     * getView, so the caller must supply it.
     */
    private String identity;
    private ImageLoader imageLoader;
    //网络加载失败布局
    private LinearLayout load_fail_layout;
    //没有信息布局
    private LinearLayout no_info_layout;
    //网络加载失败按钮
    private Button load_fail_button;
    //adapter
    private classMemberManagerAdapter classMemberManagerAdapter;
    private MyListView class_member_manager_listview;
    private TextView class_member_manager_text;
    /**成员数据集合*/
    private ArrayList<HashMap<String, String>> classMemberList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_member_manager);
        context = this;
        pu = new PublicUtils(context);
        imageLoader = ImageLoader.getInstance();
        classId = getIntent().getStringExtra("classId");
        // The adapter reads this list directly in getCount and getView, so the caller must pass an
        // ArrayList of maps under "data". Each map needs "role", "userId", "userName" and
        // "userFace".
        classMemberList = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("data");
        from = getIntent().getStringExtra("from");
        identity = getIntent().getStringExtra("identity");
        // initView must run before initListener because the listener is attached to leftImage,
        // which initView looks up.
        initView();
        initListener();
    }
    /**初始化控件*/
    private void initView() {
        title = (TextView) findViewById(R.id.title);
        leftImage = (ImageView) findViewById(R.id.leftImage);
        title.setText(R.string.per_manage);
        jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
        load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
        no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
        load_fail_button = (Button) findViewById(R.id.load_fail_button);
        //显示的标题
        class_member_manager_text = (TextView) findViewById(R.id.class_member_manager_text);
        //list
        class_member_manager_listview = (MyListView) findViewById(R.id.class_member_manager_listview);
        // The adapter holds no copy of the data; it reads the activity's classMemberList each
        // time, so changes to those maps show up on the next notifyDataSetChanged.
        classMemberManagerAdapter = new classMemberManagerAdapter();
        class_member_manager_listview.setAdapter(classMemberManagerAdapter);
    }
    /**初始化监听器*/
    private void initListener() {
        // 点击左上角返回图标
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回上一层
                if (isRefresh) {
                    // Result code 1 tells the caller that roles changed and its data should be
                    // reloaded.
                    setResult(1);
                }
                finish();
            }
        });
    }

    /**
     * 班级成员列表adapter
     */
    class classMemberManagerAdapter extends BaseAdapter{

        /**
         * Set when an owner row is drawn and kept across calls; rows drawn before any owner row
         * compare against null, so their equals check is false.
         */
        private String createrId;//创建者 id
        @Override
        public int getCount() {
            // Row count equals the list size; an empty list gives an empty list view.
            return classMemberList.size();
        }

        @Override
        public Object getItem(int position) {
            return classMemberList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView==null){
                // Inflating with a null parent ignores the row root's layout params; the holder
                // caches the three child views so recycled rows skip findViewById.
                convertView= LayoutInflater.from(context).inflate(R.layout.item_class_member_list,null);
                holder=new ViewHolder();
                holder.memberImg= (ImageView) convertView.findViewById(R.id.member_img);
                holder.memberName= (TextView) convertView.findViewById(R.id.member_name);
                holder.memberButton= (Button) convertView.findViewById(R.id.member_control);
                convertView.setTag(holder);
            }else{
                holder= (ViewHolder) convertView.getTag();
            }
            //显示成员总数
            class_member_manager_text.setText(getResources().getString(R.string.all_per)+"("+classMemberList.size()+")");
            final HashMap<String, String> hashMap = classMemberList.get(position);
            // Assumes every map has a "role" entry, since equals is called on the value.
            if (classMemberList.get(position).get("role").equals("owner")){
                createrId = classMemberList.get(position).get("userId");
            }
            String role = hashMap.get("role");
            String userFace = hashMap.get("userFace");
            String userName = hashMap.get("userName");
            String userId = hashMap.get("userId");
            //显示 头像
            imageLoader.displayImage(userFace, holder.memberImg, ImageLoaderOptions.headerOptions);
            //显示名字
            holder.memberName.setText(userName);
            //显示用户按钮
            if (userId.equals(createrId)) {//创始人按钮设置不显示
                holder.memberButton.setVisibility(View.GONE);
            }
            // Owners and admins get a button whose meaning depends on the screen mode. For
            // example, in "admin" mode a "member" row shows a blue appoint-director button, and an
            // "admin" row shows a red revoke button.
            if (identity.equals("owner") || identity.equals("admin")) {
                if (from.equals("admin")) {//督导 :设置"督导" 的显示
                    if (role.equals("admin")) {
                        holder.memberButton.setVisibility(View.VISIBLE);
                        holder.memberButton.setText(R.string.revocation_director);
                        holder.memberButton.setBackgroundResource(R.drawable.round_red);
                    } else if ((role.equals("header")) || (role.equals("member"))) {
                        holder.memberButton.setVisibility(View.VISIBLE);
                        holder.memberButton.setText(R.string.appoint_director);
                        holder.memberButton.setBackgroundResource(R.drawable.round_blue);
                    } else if (role.equals("owner")) {
                        holder.memberButton.setVisibility(View.GONE);
                    }
                }else if (from.equals("header")) {//班委设置 "班委"的显示
                    if (role.equals("header")) {
                        holder.memberButton.setVisibility(View.VISIBLE);
                        holder.memberButton.setText(R.string.revocation_committee);
                        holder.memberButton.setBackgroundResource(R.drawable.round_red);
                    } else if (role.equals("member")) {
                        holder.memberButton.setVisibility(View.VISIBLE);
                        holder.memberButton.setText(R.string.appoint__committee);
                        holder.memberButton.setBackgroundResource(R.drawable.round_blue);
                    } else if (role.equals("owner")||(role.equals("admin"))) {
                        holder.memberButton.setVisibility(View.GONE);
                    }
                }
            }else if (identity.equals("header")) {
                if (from.equals("header")){//班委组长:设置"班委" 的显示
                    if (role.equals("header")) {
                        holder.memberButton.setVisibility(View.VISIBLE);
                        holder.memberButton.setText(R.string.revocation_committee);
                        holder.memberButton.setBackgroundResource(R.drawable.round_red);
                    } else if (role.equals("member")) {
                        holder.memberButton.setVisibility(View.VISIBLE);
                        holder.memberButton.setText(R.string.appoint__committee);
                        holder.memberButton.setBackgroundResource(R.drawable.round_blue);
                    } else if (role.equals("owner")||(role.equals("admin"))) {
                        holder.memberButton.setVisibility(View.GONE);
                    }
                }

            }

            //管理按钮监听
            holder.memberButton.setOnClickListener(new View.OnClickListener() {
                // A new dialog is built on each click; only the confirm button is wired here.
                CustomNewDialog customNewDialog;
                @Override
                public void onClick(View v) {
                    customNewDialog = new CustomNewDialog(context);
                    // The action is chosen by comparing the button's current label with each
                    // string resource. The label set in getView is therefore what decides set
                    // versus revoke and director versus committee.
                    if (holder.memberButton.getText().equals(getResources().getString(R.string.revocation_director))){
                        //撤销督导
                        customNewDialog.setMessage(getResources().getString(R.string.ensure_to_revoke));
                        customNewDialog.show();
                        customNewDialog.setRightClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The second argument selects the position: "1" is director and
                                // "2" is committee, the same codes the appoint branches below use.
                                new RevokePositionAsynctask(classMemberList.get(position).get("userId"),String.valueOf
                                        (1)).executeOnExecutor(Constants.exec, new String[0]);
                                // The row's role is written when the user confirms. When the
                                // task's success path calls notifyDataSetChanged, getView sees
                                // "member" and shows the appoint button.
                                hashMap.put("role", "member");
                                customNewDialog.cancel();
                            }
                        });

                    }else if(holder.memberButton.getText().equals(getResources().getString(R.string.revocation_committee))){
                        //撤销班委
                        customNewDialog.setMessage(getResources().getString(R.string.ensure_to_revoke));
                        customNewDialog.show();
                        customNewDialog.setRightClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new RevokePositionAsynctask(classMemberList.get(position).get("userId"),String.valueOf
                                        (2)).executeOnExecutor(Constants.exec, new String[0]);
                                hashMap.put("role", "member");
                                customNewDialog.cancel();
                            }
                        });

                    }else if (holder.memberButton.getText().equals(getResources().getString(R.string.appoint_director))){
                        //设置督导
                        customNewDialog.setMessage(getResources().getString(R.string.ensure_to_set_admin));
                        customNewDialog.show();
                        customNewDialog.setRightClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new SetPositionAsynctask(classMemberList.get(position).get("userId"),String.valueOf
                                        (1)).executeOnExecutor(Constants.exec, new String[0]);
                                // With role now "admin", the redrawn row shows the red
                                // revoke-director button.
                                hashMap.put("role", "admin");
                                customNewDialog.cancel();
                            }
                        });

                    }else if (holder.memberButton.getText().equals(getResources().getString(R.string.appoint__committee))){
                        //设置班委
                        customNewDialog.setMessage(getResources().getString(R.string.ensure_to_set_header));
                        customNewDialog.show();
                        customNewDialog.setRightClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new SetPositionAsynctask(classMemberList.get(position).get("userId"),String.valueOf
                                        (2)).executeOnExecutor(Constants.exec, new String[0]);
                                // With role now "header", the redrawn row shows the red
                                // revoke-committee button in header mode.
                                hashMap.put("role", "header");
                                customNewDialog.cancel();
                            }
                        });

                    }

                }
            });

            return convertView;
        }

        /**
         * Holds the row's views, stored as the row's tag so a recycled convertView can get them
         * back without lookups.
         */
        class ViewHolder{
            ImageView memberImg;//成员头像
            TextView memberName;//成员名字
            Button memberButton;// 管理按钮
        }
    }
    /**
     * 设置角色
     * 设置班级成员的角色(班委或者督导)
     *
     */
    private class SetPositionAsynctask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Filled by the constructor from the clicked row's userId and the position code "1" or
         * "2".
         */
        String memberId = "";
        String position = "";
        /**
         * Holds the server's message text; onPostExecute shows fixed strings and does not read it.
         */
        String msg = "";

        public SetPositionAsynctask(String memberId, String position) {
            this.memberId = memberId;
            this.position = position;
        }
        @Override
        protected Boolean doInBackground(String... params) {
            boolean flag = false;
            // Runs onProgressUpdate on the UI thread, so the loading layout appears while the
            // request is in flight.
            publishProgress(1);
            try {
                CCM_File_down_up cf = new CCM_File_down_up();
                // Sends the current user's id, OAuth token and secret and device IMEI, along with
                // the class, the target member and the position code.
                String jsonStrDes = cf.setPositionAction(String.valueOf(pu.getUid()),
                        pu.getOauth_token(), pu.getOauth_token_secret(), pu.getImeiNum(),
                        classId, memberId, position);
                // An empty or null response counts as failure, and nothing is parsed.
                if (!TextUtils.isEmpty(jsonStrDes)) {
                    // 进行解密
                    String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
                    JSONObject jsonO = new JSONObject(jsonStr);
                    String code = jsonO.getString("code");
                    msg = jsonO.getString("msg");
                    // Success requires code equal to "1000" and a "data" field. For example, code
                    // "1000" with no data still returns false.
                    if (code.equals("1000") && jsonO.has("data")) {
                        flag = true;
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
            jiazai_layout.setVisibility(View.VISIBLE);
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The loading layout is hidden first, whatever the result.
            jiazai_layout.setVisibility(View.GONE);
            if (result) {
                isRefresh = true;
                PublicUtils.showToast(context,getResources().getString(R.string.set_success),0);
                // Redraws the rows so the role already written into the map shows up as the new
                // button state.
                classMemberManagerAdapter.notifyDataSetChanged();
            }else{
                PublicUtils.showToast(context,getResources().getString(R.string.set_fail),0);
            }
        }
    }
    /**
     * 取消设置角色
     * 撤销班级成员的角色(班委或者督导)
     *
     */
    private class RevokePositionAsynctask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Same inputs as the set task; the position code says which role to remove.
         */
        String memberId = "";
        String position = "";
        String msg = "";

        public RevokePositionAsynctask(String memberId, String position) {
            this.memberId = memberId;
            this.position = position;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean flag = false;
            try {
                CCM_File_down_up cf = new CCM_File_down_up();
                // The request mirrors setPositionAction, with the same credentials and arguments,
                // but removes the role instead of granting it.
                String jsonStrDes = cf.revokePositionAction(String.valueOf(pu.getUid()),
                        pu.getOauth_token(), pu.getOauth_token_secret(), pu.getImeiNum(),
                        classId, memberId, position);
                if (!TextUtils.isEmpty(jsonStrDes)) {
                    // 进行解密
                    String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
                    JSONObject jsonO = new JSONObject(jsonStr);
                    String code = jsonO.getString("code");
                    msg = jsonO.getString("msg");
                    // Same success rule as the set task: code "1000" and a "data" field must both
                    // be present.
                    if (code.equals("1000") && jsonO.has("data")) {
                        flag = true;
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
            jiazai_layout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            jiazai_layout.setVisibility(View.GONE);
            // On success, the list is redrawn and isRefresh is set, so leaving the screen reports
            // the change to the caller.
            if (result) {
                PublicUtils.showToast(context,getResources().getString(R.string.revoke_success),0);
                classMemberManagerAdapter.notifyDataSetChanged();
                isRefresh = true;
                jiazai_layout.setVisibility(View.GONE);
            }else{
                PublicUtils.showToast(context,getResources().getString(R.string.revoke_fail),0);
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // 百度统计页面加载开始
        StatService.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // 百度统计页面加载结束
        StatService.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same path as the top-left image: result 1 if anything changed,
        // then finish.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            if (isRefresh) {
                setResult(1);
            }
            finish();
        }
        // Returns true for every key code, so each key event is reported as handled here.
        return true;
    }

}
