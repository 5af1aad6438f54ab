/*
 * Lists a user's balance charge orders and lets an unpaid one be paid or cancelled. Each
 * ChargeBean row shows a countdown and the action bar only when its status is "created", and paid
 * details otherwise. Tapping pay starts ZfbPayActionAsyncTask, which posts the order id with the
 * user's credentials from PublicUtils, decodes the reply and hands the payment fields to the
 * RechargeStatusCallBack on the UI thread. Tapping cancel asks for confirmation first.
 * CancelPayAsyncTask then posts the same credentials to a cancel endpoint and, on success, asks
 * the hosting BalanceChargeHistoryAct to refresh the list.
 */
package com.coder.kzxt.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.kzxt.activity.BalanceChargeHistoryAct;
import com.coder.kzxt.entity.ChargeBean;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.wyzc_formal_c.activity.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 *消费记录适配器
 */
public class ChargeHistoryAdapter extends HolderBaseAdapter<ChargeBean> {

     /**
      * Hosting activity; CancelPayAsyncTask casts it to BalanceChargeHistoryAct, so the adapter
      * must be built with that activity for a successful cancel to reload the list.
      */
     private Activity mContext;
     /**
      * Reference "now" passed with each unpaid order's creation time to DateUtil.getChargeTime; it
      * is set only in the constructor, so the remaining-time text is computed against this one
      * fixed value.
      */
     private String nowTimeString;
    /**
     * Supplies the device id, user id and OAuth token pair that both tasks send with every
     * request.
     */
    private PublicUtils pu;
    /**
     * Receives the payment field map once ZfbPayActionAsyncTask reports success.
     */
    private RechargeStatusCallBack payCallBack;

    /**
     * data is the list field inherited from HolderBaseAdapter; the caller's list reference is
     * stored, so changes the caller makes to it show on the next bind.
     */
    public ChargeHistoryAdapter(Activity mContext, List<ChargeBean> sList, String nowTimeString, RechargeStatusCallBack payCallBack) {
        this.mContext = mContext;
        this.data = sList;
        this.nowTimeString = nowTimeString;
        this.payCallBack = payCallBack;
        pu = new PublicUtils(mContext);
    }

    @Override
    public com.coder.kzxt.adapter.HolderBaseAdapter.ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
        // ViewHolder.get is given convertView so row views can be reused; every view below is
        // therefore set on each bind rather than once.
        final com.coder.kzxt.adapter.HolderBaseAdapter.ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_charge_history);

        final TextView chargeNumber = (TextView) mViewHolder.findViewById(R.id.chargeNumber);
        TextView chargeStatus = (TextView) mViewHolder.findViewById(R.id.chargeStatus);
        TextView chargeCreateTime = (TextView) mViewHolder.findViewById(R.id.chargeCreateTime);
        TextView chargePayCloseTime1 = (TextView) mViewHolder.findViewById(R.id.chargePayCloseTime1);
        TextView chargePayCloseTime2 = (TextView) mViewHolder.findViewById(R.id.chargePayCloseTime2);
        TextView chargePayMoney = (TextView) mViewHolder.findViewById(R.id.chargePayMoney);
        TextView cancle = (TextView) mViewHolder.findViewById(R.id.cancle);
        TextView pay = (TextView) mViewHolder.findViewById(R.id.pay);
        LinearLayout bottomLy = (LinearLayout) mViewHolder.findViewById(R.id.bottomLy);

        // Final so the click listeners below act on this row's order; they are reassigned on every
        // bind, so a reused view never keeps an older row's order.
        final ChargeBean bean = data.get(position);

        chargeNumber.setText(bean.getSn());
        // Only the exact status "created" counts as unpaid; any other value is shown as paid and
        // needs a paid time.
        if(bean.getStatus().equals("created")){//创建状态
            chargeStatus.setText(mContext.getResources().getString(R.string.waitpay));
            chargePayCloseTime1.setText(mContext.getResources().getString(R.string.remain_time));
            chargePayCloseTime2.setText(DateUtil.getChargeTime(bean.getCreatedTime(), nowTimeString));
            // The bottom bar holds the cancel and pay buttons, so they can be tapped only on
            // unpaid rows.
            bottomLy.setVisibility(View.VISIBLE);
        }else {
            chargeStatus.setText(mContext.getResources().getString(R.string.payperfect));
            chargePayCloseTime1.setText(mContext.getResources().getString(R.string.paytime));
            // Long.parseLong throws NumberFormatException when the paid time isn't a plain number,
            // so paid rows need a numeric value here.
            chargePayCloseTime2.setText(DateUtil.getDateStr(Long.parseLong(bean.getPaidTime())));
            bottomLy.setVisibility(View.GONE);
        }
        // Creation time must be a numeric string for every row, paid or not.
        chargeCreateTime.setText(DateUtil.getDateSecond(Long.parseLong(bean.getCreatedTime())));
        chargePayMoney.setText("¥ " + bean.getAmount());
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomNewDialog dialog = new CustomNewDialog(mContext);
                dialog.setMessage(mContext.getResources().getString(R.string.dele_order));
                // The cancel request starts only from the dialog's right button, and the dialog is
                // dismissed before the task runs.
                dialog.setRightClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Runs on the shared Constants.exec executor rather than AsyncTask's
                        // default serial one.
                        new CancelPayAsyncTask(bean.getId())
                                .executeOnExecutor(Constants.exec);
                    }
                });
                dialog.show();
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first; with no network only a toast appears and no task
                // starts.
                if (NetworkUtil.isNetworkAvailable(mContext)) {
                    new ZfbPayActionAsyncTask(bean.getId()).executeOnExecutor(Constants.exec);
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.check_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        return mViewHolder;
    }

    /**
     * The map it receives holds orderId, orderSn, orderTitle, orderAmount, partner, seller_email,
     * rsa_private, rsa_public and callbackUrl, or is empty when the reply's code was not "1000".
     */
    public interface RechargeStatusCallBack {
        void response(HashMap<String,String> map);
    }

    /**
     * Fetches the payment parameters for one order in the background and delivers them through
     * payCallBack.
     */
    private class ZfbPayActionAsyncTask extends AsyncTask<String,Integer,Boolean> {
        private String msg;
        /**
         * Filled in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
         * the UI thread.
         */
        private HashMap<String,String> zfbMap = new HashMap<>();
        private String id;

        public ZfbPayActionAsyncTask(String id) {
            this.id = id;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean flag = false;
            publishProgress(1);
            try {
                 String url = "http://service.example/Mobile/Index/getAlipayPayAction?";
                CCM_File_down_up controlNet = new CCM_File_down_up();
                String jsonStrDes = controlNet.PostZfbPayAction(url, pu.getImeiNum(), pu.getUid()+"", pu.getOauth_token(), pu.getOauth_token_secret(), id);
                if (!TextUtils.isEmpty(jsonStrDes)) {
                    // The reply arrives encoded; Decrypt_Utils.decode turns it into JSON text
                    // using the same key as CancelPayAsyncTask.
                    String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
                    JSONObject jsonO = new JSONObject(jsonStr);
                    String code = jsonO.getString("code");
                    msg = jsonO.getString("msg");
                    // Only a "1000" code with a data key fills zfbMap.
                    if(code.equals("1000")){
                        if(jsonO.has("data")){

                            String orderId = "";
                            String orderSn = "";
                            String orderTitle = "";
                            String orderAmount = "";
                            String jsonDec = jsonO.getString("data");
                            JSONObject jsonData = new JSONObject(jsonDec);
                            String jsonOrder = jsonData.getString("order");
                            JSONObject orderData = new JSONObject(jsonOrder);
                            if(!TextUtils.isEmpty(jsonOrder)){
                            orderId = orderData.getString("id");
                            orderSn = orderData.getString("sn");
                            orderTitle =  orderData.getString("title");
                            orderAmount =  orderData.getString("amount");
                            }

                            String partner =  jsonData.getString("partner");
                            String seller_email = jsonData.getString("seller_email");
                            String rsa_private =  jsonData.getString("rsa_private");
                            String rsa_public = jsonData.getString("rsa_public");
                            String callbackUrl =  jsonData.getString("callbackUrl");

                            zfbMap.put("orderId", orderId);
                            zfbMap.put("orderSn", orderSn);
                            zfbMap.put("orderTitle", orderTitle);
                            zfbMap.put("orderAmount", orderAmount);

                            zfbMap.put("partner", partner);
                            zfbMap.put("seller_email", seller_email);
                            zfbMap.put("rsa_private", rsa_private);
                            zfbMap.put("rsa_public", rsa_public);
                            zfbMap.put("callbackUrl", callbackUrl);
                        }
                    }
                    // Set for any non-empty reply that parses, whatever its code, so a non-"1000"
                    // reply reaches the callback with an empty map instead of showing msg.
                    flag = true;
                }
            } catch (Exception e) {
                // Network, decoding and JSON errors all end here and return false, so
                // onPostExecute shows msg instead of calling back.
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
            // Runs on the UI thread, so the callback may touch views directly.
            if(result){
                payCallBack.response(zfbMap);
            } else {
                PublicUtils.makeToast(mContext, msg);
            }
        }
    }

    /**
     * Cancels one unpaid order; unlike the pay task, success here needs both code "1000" and a
     * data key in the reply.
     */
    private class CancelPayAsyncTask extends AsyncTask<String,Integer,Boolean>{
        private String msg;
        private String id;
        public CancelPayAsyncTask(String id) {
            this.id = id;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean flag = false;
            publishProgress(1);
            try {
                String url = "http://service.example/Mobile/Index/cancelCoinOrdersAction?";
                CCM_File_down_up controlNet = new CCM_File_down_up();
                String jsonStrDes = controlNet.PostZfbPayAction(url, pu.getImeiNum(), pu.getUid()+"", pu.getOauth_token(), pu.getOauth_token_secret(), id);
                if (!TextUtils.isEmpty(jsonStrDes)) {
                    String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
                    JSONObject jsonO = new JSONObject(jsonStr);
                    String code = jsonO.getString("code");
                    msg = jsonO.getString("msg");
                    if(code.equals("1000")){
                        if(jsonO.has("data")){
                            flag = true;
                        }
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
            // The cast needs mContext to be a BalanceChargeHistoryAct; refresh reloads the list
            // after the cancel.
            if(result){
                PublicUtils.makeToast(mContext, mContext.getResources().getString(R.string.delete_success));
                ((BalanceChargeHistoryAct)mContext).refresh();
            }else{
                // msg holds the server's message when the reply parsed, so the user sees the
                // reason the cancel was refused.
                PublicUtils.makeToast(mContext, msg);
            }
        }
    }
}
