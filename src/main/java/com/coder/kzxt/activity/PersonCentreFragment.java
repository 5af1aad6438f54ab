/*
 * Renders the "me" tab of the main pager: a header that switches between logged-out and logged-in
 * layouts, the balance and gold counts, and a list of entries that open other screens. What is
 * shown comes from values cached in PublicUtils (login token, user type, avatar, name, balance,
 * coin, custom-background flag), which setUserInfo reads on each onCreateView while views are
 * inflated and wired only once. Balance and gold reach the screen two ways: refresh() starts two
 * AsyncTasks that store their results in PublicUtils and redraw the texts, and a receiver
 * registered in initView updates the texts from broadcast extras. Changing the header background
 * is a chain through onActivityResult: camera (request 0) or gallery pick (request 1) leads to a
 * crop (request 3), whose output file is decoded into the header image. Every return to
 * onActivityResult first calls refresh, and the host's handler, taken in onAttach, is sent message
 * 0 when a child screen returns result code 2.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.MyBalanceResult;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomListDialog;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONObject;

/**
 * The host calls onMainUpadtection through this listener interface to make the tab fetch and
 * redraw user data.
 */
public class PersonCentreFragment extends BaseFragment implements
    MainBottomTabPagerActivity.OnMainUpdateListener {


  // 页面根view
  private View v;
  // 主页面Handler
  private Handler handler;

  // 个人中心页面 start
  private ScrollView me_scroll_img; // 最外层ScrollView
  private RelativeLayout user_img_loginregistion; // 用户未登录状态
  private TextView me_my_loginId; // 登录按钮
  private ImageView user_img_picture_nologin; // 未登录状态的头像
  private RelativeLayout user_img_layout; // 用户登录状态
  private ImageView user_img_bg; // 用户登录状态背景大图
  private ImageView user_img_picture_bg; // 用户登录状态个人信息半透明背景框
  private ImageView slide_menu_top_head_img; // 登陆头像
  private TextView user_img_name; // 用户名
  private RelativeLayout user_balance; // 余额
  private TextView user_balance_text;
  private RelativeLayout user_coin; // 金币
  private TextView user_cointext;
  private RelativeLayout sliding_my_teaching_layout; // 我要教学
  private View sliding_my_teaching_layout_view; // 我要教学分割线
  private RelativeLayout sliding_my_course_layout; // 我的课程
  private RelativeLayout sliding_my_questions_layout; // 我的问答
  private RelativeLayout sliding_my_class_layout; // 我的班级
  private RelativeLayout sliding_my_service_layout; // 增值服务
  private RelativeLayout sliding_my_posters_layout; // 我的海报
  private RelativeLayout sliding_my_gambit_layout; // 我的话题
  private RelativeLayout sliding_my_order_layout; // 我的订单
  private RelativeLayout sliding_my_exam_layout; // 我的考试
  private RelativeLayout sliding_my_practice_layout; // 我的作业
  private RelativeLayout sliding_my_collection_layout; // 我的收藏
  private View my_notification_aboveview; //我的通知上方分割线
  private RelativeLayout sliding_my_notification_layout; // 我的通知
  private RelativeLayout sliding_my_feedback_layout; // 意见反馈
  private RelativeLayout sliding_my_about_layout; // 关于我们
  private RelativeLayout sliding_my_down_layout; // 下载中心
  private RelativeLayout sliding_my_set_layout; // 设置
  private RelativeLayout sliding_twocode_layout; // 二维码
  private ImageView sliding_twocode_img;
  private TextView sliding_twocode_downloadTextView; // 版本号

  // 个人中心页面 end

  private PublicUtils pu;
  /**
   * Registered once in initView and unregistered in onDestroy; the null check there covers a
   * fragment whose view was never created.
   */
  private MyBalance_BroadcastReciver myBalance_BroadcastReciver;
  /**
   * Path of the camera output file, set in photo() before the camera starts and saved in
   * onSaveInstanceState, so request 0 can still find the file if the fragment is recreated while
   * the camera is open.
   */
  private String path;

  // ImageLoader
  private ImageLoader imageLoader;
  /**
   * Target of the crop step and source of the header bitmap; initView sets it and startPhotoCrop
   * replaces it with a file of the same name in BG_PIC_URL.
   */
  private File imgBgFile;

  @SuppressLint("WorldWriteableFiles")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    pu = new PublicUtils(getActivity());
    // Only a recreated fragment restores path; a fresh one leaves it null until photo() runs.
    if (savedInstanceState != null) {
      path = savedInstanceState.getString("ImageFilePath");
    }
    imageLoader = ImageLoader.getInstance();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflation, view lookup and receiver registration happen only on the first call; later calls
    // reuse the cached root.
    if (v == null) {
      v = inflater.inflate(R.layout.person_centre_fragment, container, false);
      initView();
    }

    // Runs on every call, so login-dependent visibility and texts are recomputed whenever the
    // pager asks for the view again.
    setUserInfo();
    // Re-run each time; setOnClickListener replaces the previous listener, so clicks are not
    // handled twice.
    initListener();

    // 缓存的rootView需要判断是否已经被加过parent，
    // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
    ViewGroup parent = (ViewGroup) v.getParent();
    if (parent != null) {
      parent.removeView(v);
    }
    return v;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // path may still be null here; putString stores the null and onCreate then restores null.
    outState.putString("ImageFilePath", path);
    super.onSaveInstanceState(outState);
  }

  /**
   * 初始化组件
   */
  private void initView() {

    // 注册广播监听器
    IntentFilter intentFilter = new IntentFilter();
    // Senders must use exactly these two action strings, and the receiver compares against the
    // same literals.
    intentFilter.addAction("android.intent.action.C_MY_BALANCE");
    intentFilter.addAction("android.intent.action.C_MY_COIN");
    myBalance_BroadcastReciver = new MyBalance_BroadcastReciver();
    // The flagged overload exists from API 33; RECEIVER_NOT_EXPORTED keeps broadcasts from other
    // apps from reaching the receiver.
    if (Build.VERSION.SDK_INT >= 33) {
      getActivity().registerReceiver(myBalance_BroadcastReciver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      getActivity().registerReceiver(myBalance_BroadcastReciver, intentFilter);
    }

    TextView title = ((TextView) v.findViewById(R.id.title));
    title.setText(getResources().getString(R.string.myself));

    // 最外层滑动ScrollView
    me_scroll_img = (ScrollView) v.findViewById(R.id.me_scroll_img);
    user_img_loginregistion = (RelativeLayout) v
        .findViewById(R.id.user_img_loginregistion);
    me_my_loginId = (TextView) v.findViewById(R.id.me_my_loginId);
    user_img_picture_nologin = (ImageView) v
        .findViewById(R.id.user_img_picture_nologin);
    user_img_layout = (RelativeLayout) v.findViewById(R.id.user_img_layout);
    // 用户背景
    user_img_bg = (ImageView) v.findViewById(R.id.user_img_bg);
    user_img_picture_bg = (ImageView) v.findViewById(R.id.user_img_picture_bg);
    // 用户背景半透明度
    user_img_picture_bg.getBackground().setAlpha(200);
    // 头像
    slide_menu_top_head_img = (ImageView) v
        .findViewById(R.id.user_img_picture);
    // 用户名
    user_img_name = (TextView) v.findViewById(R.id.user_img_name);
    // 余额和金币信息
    user_balance = (RelativeLayout) v.findViewById(R.id.user_balance);
    user_balance_text = (TextView) v.findViewById(R.id.user_balance_text);
    user_coin = (RelativeLayout) v.findViewById(R.id.user_coin);
    user_cointext = (TextView) v.findViewById(R.id.user_cointext);
    // 个人中心列表
    // 我要教学
    sliding_my_teaching_layout = (RelativeLayout) v
        .findViewById(R.id.sliding_my_teaching_layout);
    sliding_my_teaching_layout_view = (View) v
        .findViewById(R.id.sliding_my_teaching_layout_view);
    // 我的课程
    sliding_my_course_layout = (RelativeLayout) v
        .findViewById(R.id.sliding_my_course_layout);
    // 我的问答
    sliding_my_questions_layout = (RelativeLayout) v
        .findViewById(R.id.sliding_my_questions_layout);
    // 我的班级
    sliding_my_class_layout = (RelativeLayout) v
        .findViewById(R.id.sliding_my_class_layout);
    // 增值服务
    sliding_my_service_layout = (RelativeLayout) v
        .findViewById(R.id.sliding_my_service_layout);
    // 我的海报
    sliding_my_posters_layout = (RelativeLayout) v
        .findViewById(R.id.sliding_my_posters_layout);
    // 我的话题
    sliding_my_gambit_layout = (RelativeLayout) v
        .findViewById(R.id.sliding_my_gambit_layout);
    // 我的订单
    sliding_my_order_layout = (RelativeLayout) v
        .findViewById(R.id.sliding_my_order_layout);
    // 我的考试
    sliding_my_exam_layout = (RelativeLayout) v
        .findViewById(R.id.sliding_my_exam_layout);
    // 我的作业
    sliding_my_practice_layout = (RelativeLayout) v
        .findViewById(R.id.sliding_my_practice_layout);
    // 我的收藏
    sliding_my_collection_layout = (RelativeLayout) v
        .findViewById(R.id.sliding_my_collection_layout);
    //我的通知上面分割线
    my_notification_aboveview = (View) v.findViewById(R.id.my_notification_aboveview);
    // 我的通知
    sliding_my_notification_layout = (RelativeLayout) v
        .findViewById(R.id.sliding_my_notification_layout);
    // 意见反馈
    sliding_my_feedback_layout = (RelativeLayout) v
        .findViewById(R.id.sliding_my_feedback_layout);
    // 关于我们
    sliding_my_about_layout = (RelativeLayout) v
        .findViewById(R.id.sliding_my_about_layout);
    // 下载中心
    sliding_my_down_layout = (RelativeLayout) v
        .findViewById(R.id.sliding_my_down_layout);
    // 设置页面
    sliding_my_set_layout = (RelativeLayout) v
        .findViewById(R.id.sliding_my_set_layout);
    // 二维码
    sliding_twocode_layout = (RelativeLayout) v
        .findViewById(R.id.sliding_twocode_layout);
    sliding_twocode_img = (ImageView) v.findViewById(R.id.sliding_twocode_img);
    sliding_twocode_downloadTextView = (TextView) v
        .findViewById(R.id.sliding_twocode_downloadTextView);
    // 设置版本号
    sliding_twocode_downloadTextView.setText(getResources().getString(
        R.string.version_rightnow)
        + PublicUtils.getVersion(getActivity()));

    // Same file name that startPhotoCrop writes; the saved background is shown at startup only
    // when the flag is set and the file is present, otherwise the layout's own image stays.
    imgBgFile = new File(Constants.BG_PIC_URL, "yunketang_bg.jpg");
    if (pu.getIsUserBg() && imgBgFile.exists()) {
      // Uri.fromFile(...).getPath() gives back the file path; decodeFile returns null for an
      // unreadable image and setImageBitmap(null) then clears the view.
      Bitmap bitmap = BitmapFactory.decodeFile(Uri.fromFile(imgBgFile).getPath());
      user_img_bg.setImageBitmap(bitmap);
    }
  }

  /**
   * 监听事件
   */
  private void initListener() {
    // 未登陆状态，登陆监听事件
    me_my_loginId.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Child screens are started with request code 3, the same code the crop uses, so their
        // return also goes through the background reload and the resultCode 1/2 checks in
        // onActivityResult.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // The "from" extra tells LoginActivity which entry opened it; each gated entry below
        // passes its own value.
        intent.putExtra("from", "mainActivity");
        startActivityForResult(intent, 3);
      }
    });

    // 未登陆状态，登陆头像监听事件
    user_img_picture_nologin.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("from", "mainActivity");
        startActivityForResult(intent, 3);
      }
    });

    // 登陆状态，修改头像名称监听事件
    slide_menu_top_head_img.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
          // An empty login value means logged out; every gated entry uses this same test before
          // choosing between login and its own screen.
          if (TextUtils.isEmpty(pu.getIsLogin())) {// 在未登录的状态下
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("from", "mainActivity");
            startActivityForResult(intent, 3);
        } else {
          Intent intent = new Intent(getActivity(), User_Info_Activity.class);
          startActivityForResult(intent, 3);
        }
      }
    });

    // 余额
    user_balance.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // No login check here or for the gold entry; these open their screens directly.
        Intent intent = new Intent(getActivity(), My_Balance_Activity.class);
        intent.putExtra("from", "PersonCentre");
        startActivityForResult(intent, 3);
      }
    });

    // 金币
    user_coin.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getActivity(), My_Coin_Activity.class);
        startActivityForResult(intent, 3);
      }
    });

    // 登陆状态,修改头像背景
    user_img_bg.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Opens the take-photo / album / cancel chooser that starts the background-change chain.
        showDialog();
      }
    });

    // 登陆状态，我要教学
    sliding_my_teaching_layout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getActivity(), My_Teaching_Activity.class);
        startActivityForResult(intent, 3);
      }
    });

    // 登陆状态，我的课程
    sliding_my_course_layout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // BaiduTongji
        StatService.onEvent(getActivity().getApplicationContext(), "MeCenterAction", getResources()
            .getString(R.string.my_coruse), 1);
          if (TextUtils.isEmpty(pu.getIsLogin())) {// 在未登录的状态下
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("from", "my_course_activity");
            startActivityForResult(intent, 3);
        } else {
          Intent intent = new Intent(getActivity(), My_Course_Activity.class);
          startActivityForResult(intent, 3);
        }
      }
    });

    // 登陆状态，我的问答
    sliding_my_questions_layout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // BaiduTongji
        StatService.onEvent(getActivity().getApplicationContext(), "MeCenterAction", getResources()
            .getString(R.string.my_ask), 1);
          if (TextUtils.isEmpty(pu.getIsLogin())) {// 在未登录的状态下
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("from", "my_question_activity");
            startActivityForResult(intent, 3);
        } else {
          Intent intent = new Intent(getActivity(), My_Question_Activity.class);
          startActivityForResult(intent, 3);
        }
      }
    });

    // 登陆状态，我的班级
    sliding_my_class_layout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // BaiduTongji
        StatService.onEvent(getActivity().getApplicationContext(), "MeCenterAction", getResources()
            .getString(R.string.my_class), 1);
          if (TextUtils.isEmpty(pu.getIsLogin())) {// 在未登录的状态下
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("from", "myclassAcitvity");
            startActivityForResult(intent, 3);
        } else {
          Intent intent = new Intent(getActivity(), My_Class_Activity.class);
          startActivityForResult(intent, 3);
        }
      }
    });

    // 登陆状态，增值服务
    sliding_my_service_layout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
          if (TextUtils.isEmpty(pu.getIsLogin())) {// 在未登录的状态下
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("from", "myServiceAcitvity");
            startActivityForResult(intent, 3);
        } else {
          Intent intent = new Intent(getActivity(), My_Service_Activity.class);
          startActivityForResult(intent, 3);
        }
      }
    });

    // 登陆状态，我的海报
    sliding_my_posters_layout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
          if (TextUtils.isEmpty(pu.getIsLogin())) {// 在未登录的状态下
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("from", "mypostersactivity");
            startActivityForResult(intent, 3);
        } else {
          Intent intent = new Intent(getActivity(), My_Posters_Activity.class);
          startActivityForResult(intent, 3);
        }
      }
    });

    // 登陆状态，我的话题
    sliding_my_gambit_layout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
          if (TextUtils.isEmpty(pu.getIsLogin())) {// 在未登录的状态下
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("from", "mysendgambitactivity");
            startActivityForResult(intent, 3);
        } else {
          Intent intent = new Intent(getActivity(), MyGambitsActivity.class);
          intent.putExtra("userId", "");
          intent.putExtra("userName", "");
          // Marks this fragment as the caller for MyGambitsActivity.
          intent.putExtra("from", "MainFragment");// 标识是从哪跳到MyGambitsActivity的
          startActivityForResult(intent, 3);
        }
      }
    });

    // 登陆状态，我的订单
    sliding_my_order_layout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
          if (TextUtils.isEmpty(pu.getIsLogin())) {// 在未登录的状态下
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("from", "myorderactivity");
            startActivityForResult(intent, 3);
        } else {
          Intent intent = new Intent(getActivity(), My_Order_Activity.class);
          startActivityForResult(intent, 3);
        }
      }
    });

    // 登陆状态，我的考试
    sliding_my_exam_layout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
          if (TextUtils.isEmpty(pu.getIsLogin())) {// 在未登录的状态下
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("from", "myExamActivity");
            startActivityForResult(intent, 3);
          } else {
          Intent intent = new Intent(getActivity(), My_Exam_Activity.class);
          startActivityForResult(intent, 3);
        }
      }
    });

    // 登陆状态，我的作业
    sliding_my_practice_layout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (TextUtils.isEmpty(pu.getIsLogin())) {// 在未登录的状态下
          Intent intent = new Intent(getActivity(), LoginActivity.class);
          intent.putExtra("from", "myHomeWorkActivity");
          startActivityForResult(intent, 3);
        } else {
          Intent intent = new Intent(getActivity(), My_HomeWork_Activity.class);
          startActivityForResult(intent, 3);
        }
      }
    });

    // 登陆状态，我的收藏
    sliding_my_collection_layout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
          if (TextUtils.isEmpty(pu.getIsLogin())) {// 在未登录的状态下
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("from", "mysendcollectionactivity");
            startActivityForResult(intent, 3);
        } else {
          Intent intent = new Intent(getActivity(), My_Collection_Activity.class);
          startActivityForResult(intent, 3);
        }
      }
    });

    // 登陆状态，我的通知
    sliding_my_notification_layout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
          if (TextUtils.isEmpty(pu.getIsLogin())) {// 在未登录的状态下
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("from", "alreadysendnotificationactivity");
            startActivityForResult(intent, 3);
        } else {
          Intent intent = new Intent(getActivity(), AlreadySendNotificationActivity.class);
          startActivityForResult(intent, 3);
        }
      }
    });

    // 意见反馈
    sliding_my_feedback_layout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getActivity(), SuggestActivity.class);
        // Started without a request code, so returning from feedback or about does not reach
        // onActivityResult and triggers no refresh.
        startActivity(intent);
      }
    });

    // 关于我们
    sliding_my_about_layout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getActivity(), AboutusActivity.class);
        startActivity(intent);
      }
    });

    // 登陆状态，下载中心
    sliding_my_down_layout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // BaiduTongji
        StatService.onEvent(getActivity().getApplicationContext(), "MeCenterAction", getResources()
            .getString(R.string.download_center), 1);
          if (TextUtils.isEmpty(pu.getIsLogin())) {// 在未登录的状态下
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("from", "downloadManagerActvity");
            startActivityForResult(intent, 3);
        } else {
          Intent intent = new Intent(getActivity(), Download_Centre_Activity.class);
          // Logged-in users reach the download centre through startActivity, so only the login
          // branch returns through onActivityResult.
          startActivity(intent);
        }
      }
    });

    // 设置
    sliding_my_set_layout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // BaiduTongji
        StatService.onEvent(getActivity().getApplicationContext(), "MeCenterAction", getResources()
            .getString(R.string.sets), 1);
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        startActivityForResult(intent, 3);
      }
    });
  }

  /**
   * 当用户对当前Fragment的可见状态发生变化时就会被调用。
   */
  @Override
  protected void lazyLoad() {
    // isVisible, inherited from BaseFragment, is set just before it is tested, so commitOffSign
    // runs on each lazyLoad call.
    isVisible = true;
    if (isVisible) {
      // 登录状态推送信息
      pu.commitOffSign(getActivity());
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The cast ties this fragment to MainBottomTabPagerActivity; attaching it to any other host
    // throws ClassCastException.
    MainBottomTabPagerActivity mActivity = (MainBottomTabPagerActivity) activity;
    handler = mActivity.getHandler();
  }

  /**
   *
   * 设置用户信息
   */
  private void setUserInfo() {
    // 已登录的教师用户显示我要教学
    if (!TextUtils.isEmpty(pu.getIsLogin()) && !TextUtils.isEmpty("" + pu.getUserType())
        && pu.getUserType() == 2) {
      // The teaching entry and its divider show only for a logged-in user whose type is 2; the
      // notification entry and its divider are hidden in both branches.
      sliding_my_teaching_layout.setVisibility(View.VISIBLE);
      sliding_my_teaching_layout_view.setVisibility(View.VISIBLE);
      sliding_my_notification_layout.setVisibility(View.GONE);
      my_notification_aboveview.setVisibility(View.GONE);
    } else {
      sliding_my_teaching_layout.setVisibility(View.GONE);
      sliding_my_teaching_layout_view.setVisibility(View.GONE);
      sliding_my_notification_layout.setVisibility(View.GONE);
      my_notification_aboveview.setVisibility(View.GONE);
    }

    //设置头像
    if (TextUtils.isEmpty(pu.getIsLogin())) {// 在未登录的状态下
      // The avatar is loaded from the cached getUface value whether or not the user is logged in;
      // only the header layouts differ.
      imageLoader.displayImage(pu.getUface(), slide_menu_top_head_img,
          ImageLoaderOptions.headerOptions);
      user_img_loginregistion.setVisibility(View.VISIBLE);
      user_img_layout.setVisibility(View.GONE);
    } else {// 在已经登录的状态下
      imageLoader.displayImage(pu.getUface(), slide_menu_top_head_img,
          ImageLoaderOptions.headerOptions);
      user_img_loginregistion.setVisibility(View.GONE);
      user_img_layout.setVisibility(View.VISIBLE);
      user_img_name.setText(pu.getUname());
      // Both counts are drawn from values already cached in PublicUtils; fresh values come only
      // from refresh() or the broadcasts.
      setBalanceText();
      setCoinText();
    }
  }

  /**
   * 设置余额
   */
  private void setBalanceText() {
    // Empty, the literal "null" and "0" all show balance_no; a value such as "0.00" is not equal
    // to "0", so it shows as balance followed by "0.00".
    if (TextUtils.isEmpty(pu.getBalance()) || pu.getBalance().equals("null")
        || pu.getBalance().equals("0")) {
      user_balance_text.setText(getResources().getString(R.string.balance_no));
    } else {
      user_balance_text.setText(getResources().getString(R.string.balance) + pu.getBalance());
    }
  }

  /**
   * 设置金币
   */
  private void setCoinText() {

    // Empty or "null" shows the gold label followed by "0", which is the same text a stored "0"
    // produces through the else branch.
    if (TextUtils.isEmpty(pu.getCoin()) || pu.getCoin().equals("null")) {
      user_cointext.setText(getResources().getString(R.string.gole) + "0");
    } else {
      user_cointext.setText(getResources().getString(R.string.gole) + pu.getCoin());
    }
  }

  /**
   * 修改背景
   */
  private void showDialog() {
    // Items are added in order, so positions are 0 take photo, 1 album, 2 cancel.
    final CustomListDialog customDialog = new CustomListDialog(getActivity());
    customDialog.addData(getResources().getString(R.string.take_photo),
        getResources().getString(R.string.photo), getResources().getString(R.string.cancel));
    customDialog.show();
    customDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Storage is checked before any choice; when it is not mounted the dialog stays open and
        // only a toast appears, even for cancel.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
          File savedir = new File(Constants.BG_PIC_URL);
          // The background directory is created up front, so the crop step always has a place to
          // write; a failed mkdirs is not reported.
          if (!savedir.exists()) {
            savedir.mkdirs();
          }
          if (position == 0) {
            photo();
          } else if (position == 1) {
            startActionPickCrop();
          }
          // Position 2 (cancel) reaches this line without starting anything.
          customDialog.cancel();
        } else {
          PublicUtils.showToast(getActivity(),
              getResources().getString(R.string.take_photo_no_card), Toast.LENGTH_SHORT);
        }
      }
    });
  }

  /**
   * 使用相机作为上传照片载体
   */
  public void photo() {
    // Storage is checked again here because photo() is public and can be called without the
    // dialog.
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      // 创建拍照文件的文件夹
      File dir = new File(Constants.HEAD_PIC_URL);
      if (!dir.exists()) {
        dir.mkdirs();
      }
      Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      File file = new File(dir, "yunketang_bg.jpg");
      // Recorded before launch so onActivityResult can build the crop input from it; the bitmap is
      // not returned in the result intent.
      path = file.getPath();
      Uri imageUri = Uri.fromFile(file);
      openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
      // Without an app that handles the capture intent, startActivityForResult would throw
      // ActivityNotFoundException, so a toast is shown instead.
      boolean intentAvailable = pu.isIntentAvailable(getActivity(), openCameraIntent);
      if (intentAvailable) {
        startActivityForResult(openCameraIntent, 0);
      } else {
        Toast.makeText(getActivity(), getResources().getString(R.string.take_photo_error),
            Toast.LENGTH_SHORT).show();
      }
    } else {
      Toast.makeText(getActivity(), getResources().getString(R.string.take_photo_no_card),
          Toast.LENGTH_LONG).show();
    }
  }

  /**
   * 使用系统相册作为上传图片的载体
   */
  private void startActionPickCrop() {
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      Intent intent = new Intent(Intent.ACTION_PICK, null);
      intent.setType("image/*");
      // The picked image's Uri comes back in data.getData() under request 1.
      startActivityForResult(intent, 1);
    } else {
      Toast.makeText(getActivity(), getResources().getString(R.string.take_photo_no_card),
          Toast.LENGTH_LONG).show();
    }
  }

  /**
   * 剪切照片
   *
   * @param uri
   */
  public void startPhotoCrop(Uri uri) {
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      // 创建上传背景的文件夹
      File dir = new File(Constants.BG_PIC_URL);
      if (!dir.exists()) {
        dir.mkdirs();
      }
      // Implicit crop action; it works only when some installed app handles this action string.
      Intent intent = new Intent("com.android.camera.action.CROP");
      intent.setDataAndType(uri, "image/*");
      // The same file name is reused on every crop, so each new background overwrites the last.
      imgBgFile = new File(dir, "yunketang_bg.jpg");
      intent.putExtra("crop", "true");
      intent.putExtra("scale", true);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgBgFile));
      // With return-data false the cropped image is written to EXTRA_OUTPUT and must be read from
      // imgBgFile rather than from the result intent.
      intent.putExtra("return-data", false);
      intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
      intent.putExtra("noFaceDetection", true); // no face detection
      // Request 3 brings the crop result back to the reload step in onActivityResult.
      startActivityForResult(intent, 3);
    } else {
      Toast.makeText(getActivity(), getResources().getString(R.string.take_photo_no_card),
          Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Called before any request code or result is checked, so every return, cancelled ones
    // included, starts both network tasks when logged in.
    refresh();
    // 选择照片后裁剪
    if (requestCode == 1 && data != null) {
      Uri selectedImage = data.getData();
      startPhotoCrop(selectedImage);
    }
    // 裁剪图片结束后更新背景
    if (requestCode == 3) {

      // imgBgFile is set in initView, so the fallback to path applies only when the view has not
      // been created.
      if (imgBgFile == null) {
        imgBgFile = new File(path);
      }
      // Runs on every request-3 return, since child screens share that code with the crop, and
      // marks the custom background as set.
      Bitmap bitmap = BitmapFactory.decodeFile(Uri.fromFile(imgBgFile).getPath());
      user_img_bg.setImageBitmap(bitmap);
      pu.setIsUserBg(true);
    }

    // 拍照后直接裁剪
    if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
      File file = new File(path);
      startPhotoCrop(Uri.fromFile(file));
    }

    //用户信息更改后，返回即时刷新
    if (requestCode == 3 && resultCode == 1) {
      setUserInfo();
    }else if (requestCode == 3 && resultCode == 2) {
      //余额金币设置更改情况，即时刷新
      setUserInfo();
      setBalanceText();
      setCoinText();
      // 通知主页面刷新
      handler.sendEmptyMessage(0);
    }

  }


  /**
   * 刷新请求余额和金币
   */
  private void refresh() {
    // Nothing is fetched when logged out, so cached counts stay as they are.
    if (!TextUtils.isEmpty(pu.getIsLogin())) {
      // When the flag is true both tasks go to Constants.exec through executeOnExecutor; otherwise
      // they use plain execute.
      if (Constants.API_LEVEL_11) {
        new GetBalanceAsyncTask()
            .executeOnExecutor(Constants.exec, new String[] {});
        new getCoinAsyncTask()
            .executeOnExecutor(Constants.exec, new String[] {});
      } else {
        new GetBalanceAsyncTask().execute(new String[] {});
        new getCoinAsyncTask().execute(new String[] {});
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // 取消广播注册
    if (myBalance_BroadcastReciver != null) {
      // The receiver was registered on the activity, so it must be unregistered there; onDestroy
      // runs before onDetach, so getActivity is still set.
      getActivity().unregisterReceiver(myBalance_BroadcastReciver);
    }
  }

  @Override
  public void onResume() {
    // 百度统计
    StatService.onResume(this);
    super.onResume();
  }

  @Override
  public void onPause() {
    // 百度统计
    StatService.onPause(this);
    super.onPause();
  }

  /**
   * 异步任务请求余额信息
   *
   */
  private class GetBalanceAsyncTask extends AsyncTask<String, Integer, Boolean> {
    /**
     * Filled only when the response code is 1000; onPostExecute reads it only when doInBackground
     * returned true.
     */
    MyBalanceResult resultBean;

    @Override
    protected Boolean doInBackground(String... params) {
      Boolean b = false;
      // Sends device id, uid and both OAuth tokens; getJsonString turns the reply into a
      // BaseResult whose code decides success.
      String jsonStrDes = new CCM_File_down_up().GetCoin("https://api.example/Mobile/Index/getCoinAction?",
          pu.getImeiNum(), pu.getUid() + "", pu.getOauth_token(), pu.getOauth_token_secret());
      BaseResult beanResult = PublicUtils.getJsonString(jsonStrDes);
      // Any code other than 1000 returns false and leaves the cached balance untouched.
      if (beanResult.getCode() == 1000) {
        resultBean = (MyBalanceResult) PublicUtils.JsonToBean(beanResult.getAllMsg(),
            MyBalanceResult.class);
        b = true;
      }
      return b;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);
      // The task can finish after the fragment is detached; the null check stops it from touching
      // resources then.
      if (!(getActivity() == null)) {
        if (result) {
          // The cash value is cached in PublicUtils first, because setBalanceText reads it back
          // from there.
          pu.setBalance(resultBean.getData().getCash());
          setBalanceText();
        }
      }
    }
  }

  /**
   * 获取金币异步任务
   *
   */
  private class getCoinAsyncTask extends AsyncTask<String, Integer, Boolean> {

    /**
     * Set only when the reply has code "1000" and a "data" object; read in onPostExecute only on
     * success.
     */
    String coin;

    @Override
    protected Boolean doInBackground(String... params) {
      boolean flag = false;
      publishProgress(1);
      try {
        CCM_File_down_up cCM_File_down_up = new CCM_File_down_up();
        // The query string carries uid, both OAuth tokens and the device id.
        String jsonStrDes = cCM_File_down_up.read_Json_NoThread("https://api.example/Mobile/"
            + "Index/getUserInfoAction?&mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token()
            + "&oauth_token_secret=" + pu.getOauth_token_secret() + "&deviceId="
            + pu.getImeiNum());
        // An empty reply skips parsing and returns false.
        if (!TextUtils.isEmpty(jsonStrDes)) {
          // The reply is decoded through Decrypt_Utils with a fixed key string before it is parsed
          // as JSON.
          String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
          JSONObject jsonO = new JSONObject(jsonStr);
          // The code is compared as a string, so "1000" matches; a reply with that code but no
          // "data" still returns false.
          if (jsonO.getString("code").equals("1000")) {
            if (jsonO.has("data")) {
              coin = jsonO.getJSONObject("data").getString("gold");
              flag = true;
            }
          } else {
            flag = false;
          }
        }
      } catch (Exception e) {
        // Any network, decode or JSON error lands here and returns false, so the cached coin and
        // its text stay unchanged.
        flag = false;
        e.printStackTrace();
      }
      return flag;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);
      if (!(getActivity() == null)) {
        if (result) {
          // Cached first because setCoinText reads the value back from PublicUtils.
          pu.setCoin(coin);
          setCoinText();
        }
      }
    }
  }

  /**
   * 监听余额、金币变化的广播
   *
   */
  private class MyBalance_BroadcastReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

      // An empty balance extra shows the gold label with "0.00" and leaves the cached balance as
      // it was; a non-empty one is shown with the balance label and cached.
      if (intent.getAction().equals("android.intent.action.C_MY_BALANCE")) {
        // getExtras() is assumed to be present, and the "myBalance" extra is cast to String.
        String balanceString = (String) intent.getExtras().get("myBalance");
        if (TextUtils.isEmpty(balanceString)) {
          user_balance_text.setText(getResources().getString(R.string.gole) + "0.00");
        } else {
          user_balance_text.setText(getResources().getString(R.string.balance) + balanceString);
          pu.setBalance(balanceString);
        }
      }

      // A separate if rather than else, but one intent carries one action, so at most one branch
      // runs.
      if (intent.getAction().equals("android.intent.action.C_MY_COIN")) {
        String coinString = (String) intent.getExtras().get("myCoin");

        // An empty coin extra shows "0" without touching the cached coin; a value is shown and
        // then cached.
        if (TextUtils.isEmpty(coinString)) {
          user_cointext.setText(getResources().getString(R.string.gole) + "0");
        } else {
          user_cointext.setText(getResources().getString(R.string.gole) + coinString);
          pu.setCoin(coinString);
        }
      }
    }
  }

  @Override
  public void onMainUpadtection() {
    // The fetch runs in the background while setUserInfo redraws at once from the cached values;
    // the tasks update the two texts again when they finish.
    refresh();
    setUserInfo();
  }
}
