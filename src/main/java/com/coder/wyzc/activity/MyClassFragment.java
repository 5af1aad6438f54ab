package com.coder.wyzc.activity;

import com.coder.kzxt.activity.BaseFragment;
import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.activity.MainBottomTabPagerActivity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.mobstat.StatService;
import com.coder.wyzc.entity.ClassMsgsHd;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyClassFragment extends BaseFragment implements MainBottomTabPagerActivity.OnMainListener
{
	private LinearLayout close_class_layouts;
	private LinearLayout add_class_layouts;
	private RelativeLayout network_set_layout;
	private PublicUtils pu;
	private RequestQueue mQueue;
	private ArrayList<HashMap<String, String>> arrayList;
	private LinearLayout class_jiazai_layout;
	private ListView class_listview;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private MyClassAdapter adapter;
	private NotificationManager mNotificationManager;
	private LinearLayout load_fail_layout;
	private SharedPreferences sp;
	private Button login_bt;
	private RelativeLayout login_ly;
	private boolean isPrepared;
	private boolean mHasLoadedOnce;
	private View v;
	private static final int CONNECTION = 0;
	// Each CONNECTION message starts the next poll for new class messages
	private Handler connectionHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				case CONNECTION:
					String lastTime = pu.getLastTime();
					Log.v("classmsg", "最后获得消息时间" + lastTime);
					if (!TextUtils.isEmpty(lastTime))
					{
						ConnectionAsyncTask(lastTime);
					} else
					{
						ConnectionAsyncTask("");
					}
					break;
				default:
					break;
			}
		};

	};
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		UILApplication.getInstance().addActivity(getActivity());
		pu = new PublicUtils(getActivity());
		arrayList = new ArrayList<HashMap<String, String>>();
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.my_course_def)
				.showImageForEmptyUri(R.drawable.my_course_def).showImageOnFail(R.drawable.my_course_def)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		imageLoader = ImageLoader.getInstance();
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (v == null)
		{
			v = inflater.inflate(R.layout.my_class_fragment, container, false);
			mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
			sp = getActivity().getSharedPreferences(Constants.CACHE_FLAG, 0);
			mQueue = Volley.newRequestQueue(getActivity());
			class_listview = (ListView) v.findViewById(R.id.class_listview);
			class_jiazai_layout = (LinearLayout) v.findViewById(R.id.class_jiazai_layout);
			network_set_layout = (RelativeLayout) v.findViewById(R.id.network_set_layout);
			load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);
			add_class_layouts = (LinearLayout) v.findViewById(R.id.add_class_layouts);
			close_class_layouts = (LinearLayout) v.findViewById(R.id.close_class_layouts);
			login_ly = (RelativeLayout) v.findViewById(R.id.login_ly);
			login_bt = (Button) v.findViewById(R.id.login_bt);
			adapter = new MyClassAdapter();
			class_listview.setAdapter(adapter);
		}
		network_set_layout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (Constants.API_LEVEL_11)
				{
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				} else
				{
					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		load_fail_layout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				if (Constants.API_LEVEL_11)
				{
					new ClassAsyncTask(true).executeOnExecutor(Constants.exec);
				} else
				{
					new ClassAsyncTask(true).execute();
				}
			}
		});
		class_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				HashMap<String, String> hashMap = arrayList.get(arg2);
				hashMap.put("noReadNum", "0");
				adapter.notifyDataSetChanged();
				String id = hashMap.get("id");
				String treeId = hashMap.get("treeid");
				String name = hashMap.get("name");
				sp.edit().putBoolean("is_refresh_class" + id, true).commit();
				Intent intent = new Intent(getActivity(), Class_Interaction_Activity.class);
				intent.putExtra("id", id);
				intent.putExtra("name", name);
				MyClassFragment.this.startActivityForResult(intent, 1);
			}
		});
		login_bt.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("from", "myclassFragment");
				MyClassFragment.this.startActivityForResult(intent, 1);
			}
		});

		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null)
		{
			parent.removeView(v);
		}
		return v;
	}

	@Override
	protected void lazyLoad()
	{
		if (isPrepared || !isVisible || mHasLoadedOnce)
		{
			return;
		}
		if (Constants.API_LEVEL_11)
		{
			new ClassAsyncTask(true).executeOnExecutor(Constants.exec);
		} else
		{
			new ClassAsyncTask(true).execute();
		}
		isPrepared = true;
	}

	public void ConnectionAsyncTask(String lastTime)
	{
		final ArrayList<HashMap<String, String>> connection_arrayList = new ArrayList<HashMap<String, String>>();
		final ArrayList<ClassMsgsHd> timely_ClassMsgs = new ArrayList<ClassMsgsHd>();
		StringRequest stringRequest = new StringRequest("https://www.edu-portal.example/index.php?a=game&m=Mobile4&m3u8=1&courseType=c&c=poll" +
				"&mid=" + String.valueOf(pu.getUid()) + "&oauth_token="
				+ pu.getOauth_token() + "&oauth_token_secret=" + pu.getOauth_token_secret()
				+ "&lastMsgTmStr=" + lastTime + "&deviceId=" + pu.getImeiNum(),

		new Response.Listener<String>()
		{

			public void onResponse(String response)
			{
				try
				{
					if (!TextUtils.isEmpty(response))
					{
						String jsonStr = Decrypt_Utils.decode("w2y0z1cx", response);
						JSONObject jsonO = new JSONObject(jsonStr);
						String code = jsonO.getString("code");
						if (code.equals("1000"))
						{
							if (jsonO.has("data"))
							{
								String jsonDec = jsonO.getString("data");
								JSONObject jsonOdata = new JSONObject(jsonDec);
								String recvMsgList = jsonOdata.getString("recvMsgList");
								pu.setLastTime(recvMsgList);
								if (jsonOdata.has("classMsgArr"))
								{
									String jsonDec_class_info = jsonOdata.getString("classMsgArr");
									JSONArray jsonArray = new JSONArray(jsonDec_class_info);
									for (int i = 0; i < jsonArray.length(); i++)
									{
										int num = 0;
										HashMap<String, String> hashMap = new HashMap<String, String>();
										JSONObject jsonObjectarr = jsonArray.getJSONObject(i);
										String id = jsonObjectarr.getString("classId");
										String msgList = jsonObjectarr.getString("msgList");
										JSONArray jsonArray_msgList = new JSONArray(msgList);
										for (int j = 0; j < jsonArray_msgList.length(); j++)
										{
											num++;
											ArrayList<HashMap<String, String>> list_msg = new ArrayList<HashMap<String, String>>();
											JSONObject msg_object = jsonArray_msgList.getJSONObject(j);
											String msgType = msg_object.getString("msgType");
											if (msgType.equals("3"))
											{
												ClassMsgsHd classMsgs = new ClassMsgsHd();
												classMsgs.setId(id);
												hashMap.put("noReadNum", String.valueOf(num));
												hashMap.put("onlineNum", "");
												String uid = msg_object.getString("uid");
												String ctm = msg_object.getString("ctm");
												classMsgs.setUid(uid);
												classMsgs.setCtm(DateUtil.getDateString(Long.parseLong(ctm.substring(0, ctm.length() - 6))));
												if (uid.equals(String.valueOf(pu.getUid())))
												{
													classMsgs.setSource_type("0");
												} else
												{
													classMsgs.setSource_type("1");
												}
												String data = msg_object.getString("data");
												JSONObject json_data = new JSONObject(data);
												String type = json_data.getString("type");
												classMsgs.setType(type);
												if (type.equals("0"))
												{
													String minfo = json_data.getString("minfo");
													JSONObject json_info = new JSONObject(minfo);
													String uname = json_info.getString("uname");
													String photo = json_info.getString("photo");
													classMsgs.setUname(uname);
													classMsgs.setPhoto(photo);
													classMsgs.setQid("");
													classMsgs.setMsgTitle("");
													String msg = json_data.getString("msg");
													if (!TextUtils.isEmpty(msg))
													{
														JSONArray jsonArray_msg = new JSONArray(msg);
														for (int k = 0; k < jsonArray_msg.length(); k++)
														{
															HashMap<String, String> hashMap_msg = new HashMap<String, String>();
															JSONObject jsonObject_msg = jsonArray_msg.getJSONObject(k);
															String type_msg = jsonObject_msg.getString("type");
															String content = jsonObject_msg.getString("content");
															hashMap_msg.put("type_msg", type_msg);
															hashMap_msg.put("content", content);
															list_msg.add(hashMap_msg);
															classMsgs.setList_msg(list_msg);
														}
													} else
													{
														HashMap<String, String> hashMap_msg = new HashMap<String, String>();
														hashMap_msg.put("type_msg", "");
														hashMap_msg.put("content", "");
														list_msg.add(hashMap_msg);
														classMsgs.setList_msg(list_msg);
													}

												} else if (type.equals("1"))
												{
													String minfo = json_data.getString("minfo");
													String msgTitle = json_data.getString("msgTitle");
													String qid = json_data.getString("qid");
													JSONObject json_info = new JSONObject(minfo);
													String uname = json_info.getString("uname");
													String photo = json_info.getString("photo");
													classMsgs.setUname(uname);
													classMsgs.setPhoto(photo);
													classMsgs.setQid(qid);
													classMsgs.setMsgTitle(msgTitle);
													String msg = json_data.getString("msg");
													if (!TextUtils.isEmpty(msg))
													{
														JSONArray jsonArray_msg = new JSONArray(msg);
														for (int k = 0; k < jsonArray_msg.length(); k++)
														{
															HashMap<String, String> hashMap_msg = new HashMap<String, String>();
															JSONObject jsonObject_msg = jsonArray_msg.getJSONObject(k);
															String type_msg = jsonObject_msg.getString("type");
															String content = jsonObject_msg.getString("content");
															hashMap_msg.put("type_msg", type_msg);
															hashMap_msg.put("content", content);
															list_msg.add(hashMap_msg);
															classMsgs.setList_msg(list_msg);
														}
													} else
													{
														HashMap<String, String> hashMap_msg = new HashMap<String, String>();
														hashMap_msg.put("type_msg", "");
														hashMap_msg.put("content", "");
														list_msg.add(hashMap_msg);
														classMsgs.setList_msg(list_msg);
													}
												}
												timely_ClassMsgs.add(classMsgs);
											} else if (msgType.equals("1"))
											{
												String onlineNum = msg_object.getString("onlineNum");
												hashMap.put("onlineNum", onlineNum);
												hashMap.put("noReadNum", "0");
											}
										}
										hashMap.put("id", id);
										connection_arrayList.add(hashMap);
									}
								}
							}
						}
						if (connection_arrayList.size() != 0)
						{
							for (int i = 0; i < arrayList.size(); i++)
							{
								HashMap<String, String> hashMap = arrayList.get(i);
								String id = hashMap.get("id");
								String noReadNum = hashMap.get("noReadNum");
								String onlineNum = hashMap.get("onlineNum");
								for (int j = 0; j < connection_arrayList.size(); j++)
								{
									HashMap<String, String> hashMap2 = connection_arrayList.get(j);
									String con_id = hashMap2.get("id");
									String con_noReadNum = hashMap2.get("noReadNum");
									String con_onlineNum = hashMap2.get("onlineNum");
									if (id.equals(con_id))
									{
										if (!sp.getBoolean("is_refresh_class" + id, false))
										{
											if (!TextUtils.isEmpty(con_noReadNum))
											{
												if (!TextUtils.isEmpty(noReadNum))
												{
													int noReadCount = Integer.parseInt(noReadNum);
													int conNoReadCount = Integer.parseInt(con_noReadNum);
													hashMap.put("noReadNum", String.valueOf(noReadCount + conNoReadCount));
												}
											}
											if (!TextUtils.isEmpty(con_onlineNum))
											{
												hashMap.put("onlineNum", con_onlineNum);
											}
										}
									}
								}
							}
							adapter.notifyDataSetChanged();
							if (timely_ClassMsgs != null&&timely_ClassMsgs.size()>0)
							{
								Intent intent = new Intent();
								intent.setAction("c.intent.action.CLASS_NEW_MSG_C");
								Bundle bundle = new Bundle();
								bundle.putSerializable("lists", timely_ClassMsgs);
								intent.putExtras(bundle);
								getActivity().sendBroadcast(intent);
							}
						}
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				Log.v("classmsg", "请求成功，重新请求");
				Message message = new Message();
				message.what = CONNECTION;
				connectionHandler.sendMessage(message);
			}

		}, new Response.ErrorListener()
		{
			public void onErrorResponse(VolleyError error)
			{
				Log.v("classmsg", "请求失败，重新请求");
				Message message = new Message();
				message.what = CONNECTION;
				connectionHandler.sendMessage(message);

			}
		});

		stringRequest.setTag(this);
		mQueue.add(stringRequest);
	}

	private class ClassAsyncTask extends AsyncTask<String, Integer, Boolean>
	{
		private String code;
		private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		private Boolean iscon;

		public ClassAsyncTask(Boolean iscon)
		{
			super();
			this.iscon = iscon;
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			boolean flag = false;
			publishProgress(1);
			try
			{
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread("https://www.edu-portal.example/index.php?"
						+ "a=game&m=Mobile4&m3u8=1&courseType=c&c=getChatClass" + "&mid="
						+ String.valueOf(pu.getUid()) + "&oauth_token="
						+ pu.getOauth_token() + "&oauth_token_secret="
						+ pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum());

				if (!TextUtils.isEmpty(jsonStrDes))
				{
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					code = jsonO.getString("code");
					if (code.equals("1000"))
					{
						if (jsonO.has("data"))
						{
							String jsonDec = jsonO.getString("data");
							if (!TextUtils.isEmpty(jsonDec))
							{
								JSONObject jsonOdata = new JSONObject(jsonDec);
								if (jsonOdata.has("allClassInfo"))
								{
									String jsonDec_class_info = jsonOdata.getString("allClassInfo");
									JSONArray jsonArray = new JSONArray(jsonDec_class_info);
									for (int i = 0; i < jsonArray.length(); i++)
									{
										HashMap<String, String> hashMap = new HashMap<String, String>();
										JSONObject jsonObjectarr = jsonArray.getJSONObject(i);
										String id = jsonObjectarr.getString("id");
										String treeid = jsonObjectarr.getString("treeid");
										String name = jsonObjectarr.getString("name");
										String notice = jsonObjectarr.getString("notice");
										String img = jsonObjectarr.getString("img");
										String onlineNum = jsonObjectarr.getString("onlineNum");
										String totalNum = jsonObjectarr.getString("totalNum");
										String lastRecvTm = jsonObjectarr.getString("lastRecvTm");
										String noReadNum = jsonObjectarr.getString("noReadNum");
										hashMap.put("id", id);
										hashMap.put("treeid", treeid);
										hashMap.put("name", name);
										hashMap.put("notice", notice);
										hashMap.put("img", img);
										hashMap.put("onlineNum", onlineNum);
										hashMap.put("totalNum", totalNum);
										hashMap.put("lastRecvTm", lastRecvTm);
										hashMap.put("noReadNum", noReadNum);
										list.add(hashMap);
									}
								}
							}
						}
					} else if (code.equals("2004"))
					{
						publishProgress(2);
					} else if (code.equals("2001"))
					{
						publishProgress(3);
					} else if (code.equals("1001"))
					{

					}
					flag = true;
				} else
				{
					flag = false;
				}
			} catch (Exception e)
			{
				flag = false;
				e.printStackTrace();
			}

			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
			if (values[0] == 1)
			{
				login_ly.setVisibility(View.GONE);
				class_jiazai_layout.setVisibility(View.VISIBLE);
			} else if (values[0] == 2)
			{

				pu.clearUserInfo();
				Toast.makeText(getActivity(), "检测您的账号已经在其他设备登录，请重新登录。", Toast.LENGTH_LONG).show();
			} else if (values[0] == 3)
			{
				pu.clearUserInfo();
			}
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			class_jiazai_layout.setVisibility(View.GONE);
			if (getActivity() != null)
			{
				if (result)
				{
					class_listview.setVisibility(View.VISIBLE);
					close_class_layouts.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					network_set_layout.setVisibility(View.GONE);
					arrayList = list;
					adapter.notifyDataSetChanged();
					if(iscon){
						Message message = new Message();
						message.what = CONNECTION;
						connectionHandler.sendMessage(message);
					}
					if (arrayList.size() != 0)
					{
						login_ly.setVisibility(View.GONE);
						add_class_layouts.setVisibility(View.GONE);
					} else
					{
						if (code.equals("2004") || code.equals("2001"))
						{
							add_class_layouts.setVisibility(View.GONE);
							class_listview.setVisibility(View.GONE);
							login_ly.setVisibility(View.VISIBLE);
						} else if (code.equals("1001"))
						{
							login_ly.setVisibility(View.GONE);
							close_class_layouts.setVisibility(View.VISIBLE);
						} else
						{
							login_ly.setVisibility(View.GONE);
							close_class_layouts.setVisibility(View.GONE);
							add_class_layouts.setVisibility(View.VISIBLE);
							add_class_layouts.setOnClickListener(new View.OnClickListener()
							{

								@Override
								public void onClick(View v)
								{
									Intent intent = new Intent(getActivity(), Select_Class_Activity.class);
									MyClassFragment.this.startActivityForResult(intent, 1);
								}
							});
						}
					}
					mNotificationManager.cancel(2);
					mHasLoadedOnce = true;
				} else
				{
					login_ly.setVisibility(View.GONE);
					class_listview.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.VISIBLE);
					network_set_layout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	class MyClassAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return arrayList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.class_item_layout, null);
			}
			ImageView class_img = (ImageView) convertView.findViewById(R.id.class_img);
			TextView class_name_text = (TextView) convertView.findViewById(R.id.class_name_text);
			TextView class_member_number = (TextView) convertView.findViewById(R.id.class_member_number);
			ImageView unknown_msg_img = (ImageView) convertView.findViewById(R.id.unknown_msg_img);
			HashMap<String, String> hashMap = arrayList.get(position);
			String id = hashMap.get("id");
			String treeId = hashMap.get("treeid");
			String name = hashMap.get("name");
			String notice = hashMap.get("notice");
			String img = hashMap.get("img");
			String onlineNum = hashMap.get("onlineNum");
			String totalNum = hashMap.get("totalNum");
			String lastRecvTm = hashMap.get("lastRecvTm");
			String noReadNum = hashMap.get("noReadNum");
			class_name_text.setText(name);
			class_member_number.setText(onlineNum);
			imageLoader.displayImage(img, class_img, options);
			if (noReadNum.equals("0"))
			{
				unknown_msg_img.setVisibility(View.GONE);
			} else
			{
				unknown_msg_img.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

	}

	@Override
	public void onResume()
	{
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause()
	{
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		MainBottomTabPagerActivity mActivity = (MainBottomTabPagerActivity) activity;
		handler = mActivity.getHandler();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 1 && resultCode == 1)
		{
			arrayList.clear();
			adapter.notifyDataSetChanged();
			if (Constants.API_LEVEL_11)
			{
				new ClassAsyncTask(false).executeOnExecutor(Constants.exec);
			} else
			{
				new ClassAsyncTask(false).execute();
			}
		} else if (requestCode == 1 && resultCode == 2)
		{
			String string_back_class_id = data.getStringExtra("back_class_id");
			sp.edit().putBoolean("is_refresh_class" + string_back_class_id, false).commit();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy()
	{
		connectionHandler.removeCallbacksAndMessages(null);
		if (mQueue != null)
		{
			mQueue.cancelAll(this);
		}
		super.onDestroy();
	}

	private class ClassQuitcTask extends AsyncTask<String, Integer, Boolean>
	{

		public ClassQuitcTask(Boolean iscon)
		{
			super();
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			boolean flag = false;
			try
			{
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread("http://www.edu-portal.example/index.php?"
						+ "a=game&m=Mobile4&m3u8=1&courseType=c&c=changeStatus" + "&mid="
						+ String.valueOf(pu.getUid()) + "&oauth_token="
						+ pu.getOauth_token() + "&oauth_token_secret="
						+ pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum() + "&status=0");

				if (!TextUtils.isEmpty(jsonStrDes))
				{
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					if (code.equals("1000"))
					{
						flag = true;
					} else
					{
						flag = false;
					}
				} else
				{
					flag = false;
				}

			} catch (Exception e)
			{
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			if (result)
			{

			}
		}
	}

	@Override
	public void onMainAction(boolean updateUi)
	{
		if (updateUi)
		{
			arrayList.clear();
			if (Constants.API_LEVEL_11)
			{
				new ClassAsyncTask(false).executeOnExecutor(Constants.exec);
			} else
			{
				new ClassAsyncTask(false).execute();
			}
		} else
		{
			mQueue.cancelAll(this);
			mQueue.stop();
			if (Constants.API_LEVEL_11)
			{
				new ClassQuitcTask(true).executeOnExecutor(Constants.exec);
			} else
			{
				new ClassQuitcTask(true).execute();
			}
		}
	}
}
