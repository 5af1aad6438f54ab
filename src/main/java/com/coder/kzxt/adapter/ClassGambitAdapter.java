/*
 * Builds each row of a topic list from GambitEntity data: author name and avatar, text, a pinned
 * marker, a like toggle with its count, up to three images, an optional voice bar and the creation
 * time. getView reuses rows through a ViewHolder kept in the view's tag, so every branch sets
 * visibility explicitly. Tapping the like text flips the entity's like state and count at once,
 * sends a GambitPraiseTask that reports to the GambitPraiseInterface, and redraws the list with
 * notifyDataSetChanged.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coder.kzxt.asyntask.utils.GambitPraiseTask;
import com.coder.kzxt.entity.GambitEntity;
import com.coder.kzxt.interfaces.GambitPraiseInterface;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.wyzc_formal_c.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Holds the caller's list by reference; a caller that changes it must call notifyDataSetChanged
 * for rows to update.
 */
public class ClassGambitAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GambitEntity> gambitEntities;
    /**
     * ImageLoader.getInstance returns the library's shared singleton, so image caching is common
     * to all users of it.
     */
    private ImageLoader imageLoader;
    /**
     * Passed to each GambitPraiseTask so the result of a like or unlike reaches the caller.
     */
    private GambitPraiseInterface praiseInterface;

    public ClassGambitAdapter(GambitPraiseInterface praiseInterface, ArrayList<GambitEntity> gambitEntities, Context context) {
        this.praiseInterface = praiseInterface;
        this.gambitEntities = gambitEntities;
        this.context = context;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return gambitEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return gambitEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are inflated and looked up only when no reusable row is offered; a reused row
        // supplies them from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gambit_adapter, null);
            holder.user_head_img = (ImageView) convertView.findViewById(R.id.user_head_img);
            holder.user_name_tx = (TextView) convertView.findViewById(R.id.user_name_tx);
            holder.content_tx = (TextView) convertView.findViewById(R.id.content_tx);
            holder.praise_status_tx = (TextView) convertView.findViewById(R.id.praise_status_tx);
            holder.is_top_tx = (TextView) convertView.findViewById(R.id.is_top_tx);
            holder.imgs_ly = (LinearLayout) convertView.findViewById(R.id.imgs_ly);
            holder.single_img_iv = (ImageView) convertView.findViewById(R.id.single_img_iv);
            holder.one_img_iv = (ImageView) convertView.findViewById(R.id.one_img_iv);
            holder.two_img_iv = (ImageView) convertView.findViewById(R.id.two_img_iv);
            holder.tr_img_iv = (ImageView) convertView.findViewById(R.id.tr_img_iv);
            holder.voice_ly = (RelativeLayout) convertView.findViewById(R.id.voice_ly);
            holder.voice_bj_layout = (RelativeLayout) convertView.findViewById(R.id.voice_bj_layout);
            holder.voice_img = (ImageView) convertView.findViewById(R.id.voice_img);
            holder.voice_time_tx = (TextView) convertView.findViewById(R.id.voice_time_tx);
            holder.voice_progress_header = (ProgressBar) convertView.findViewById(R.id.voice_progress_header);
            holder.time_tx = (TextView) convertView.findViewById(R.id.time_tx);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GambitEntity gambitEntity = gambitEntities.get(position);
        holder.user_name_tx.setText(gambitEntity.getUserName());
        imageLoader.displayImage(gambitEntity.getUserFace(), holder.user_head_img, ImageLoaderOptions.headerOptions);
        holder.content_tx.setText(gambitEntity.getTitle());
        // Only "0" hides the pinned marker; any other value shows it.
        if (gambitEntity.getIsTop().equals("0")) {
            holder.is_top_tx.setVisibility(View.GONE);
        } else {
            holder.is_top_tx.setVisibility(View.VISIBLE);
        }
        // Captured at bind time for the click handler; they stay current because
        // notifyDataSetChanged rebinds the row with fresh values after each click.
        final String isLiked = gambitEntity.getIsLiked();
        final String likeNum = gambitEntity.getLikeNum();
        // "0" means not liked: grey up icon, otherwise red down icon. setBounds is needed because
        // setCompoundDrawables draws a drawable at its bounds, which are empty until set.
        if (isLiked.equals("0")) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.gambit_praise_up);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.praise_status_tx.setCompoundDrawables(drawable, null, null, null);
            holder.praise_status_tx.setTextColor(context.getResources().getColor(R.color.font_gray));
        } else {
            Drawable drawable = context.getResources().getDrawable(R.drawable.gambit_praise_down);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.praise_status_tx.setCompoundDrawables(drawable, null, null, null);
            holder.praise_status_tx.setTextColor(context.getResources().getColor(R.color.font_red));
        }
        // Counts of five or more characters collapse to a label: "10000" shows "1万+", while "9999"
        // shows as is.
        if (likeNum.length() > 4) {
            holder.praise_status_tx.setText("1万+");
        } else {
            holder.praise_status_tx.setText(likeNum);
        }
        holder.praise_status_tx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ispra;
                // Liking sends "1" and adds one, unliking sends "2" and subtracts one; a count of
                // "12" becomes "13" on a like. Integer.parseInt throws NumberFormatException for a
                // non-numeric count.
                if (isLiked.equals("0")) {
                    ispra = "1";
                    gambitEntity.setLikeNum(String.valueOf(Integer.parseInt(likeNum)+1));
                    gambitEntity.setIsLiked("1");
                } else {
                    ispra = "2";
                    gambitEntity.setLikeNum(String.valueOf(Integer.parseInt(likeNum)-1));
                    gambitEntity.setIsLiked("0");
                }
                new GambitPraiseTask(praiseInterface, context, gambitEntity.getId(),ispra,"1","")
                        .executeOnExecutor(Constants.exec);
                // The entity is changed before the request finishes, so the row shows the new
                // state immediately, whatever the task later reports.
                notifyDataSetChanged();
            }
        });
        ArrayList<String> imgs = gambitEntity.getImgs();
        // No images hide both image areas; one uses the single large view; two fill the row with
        // the third slot INVISIBLE so both keep their place; three or more show only the first
        // three.
        if (imgs.size() == 0) {
            holder.single_img_iv.setVisibility(View.GONE);
            holder.imgs_ly.setVisibility(View.GONE);
        } else if (imgs.size() == 1) {
            holder.single_img_iv.setVisibility(View.VISIBLE);
            holder.imgs_ly.setVisibility(View.GONE);
            imageLoader.displayImage(imgs.get(0),holder.single_img_iv,ImageLoaderOptions.posterTemplate9);
        } else if (imgs.size() == 2) {
            holder.single_img_iv.setVisibility(View.GONE);
            holder.imgs_ly.setVisibility(View.VISIBLE);
            holder.one_img_iv.setVisibility(View.VISIBLE);
            holder.two_img_iv.setVisibility(View.VISIBLE);
            holder.tr_img_iv.setVisibility(View.INVISIBLE);
            imageLoader.displayImage(imgs.get(0),holder.one_img_iv,ImageLoaderOptions.posterTemplate9);
            imageLoader.displayImage(imgs.get(1),holder.two_img_iv,ImageLoaderOptions.posterTemplate9);
        } else if (imgs.size() >= 3) {
            holder.single_img_iv.setVisibility(View.GONE);
            holder.imgs_ly.setVisibility(View.VISIBLE);
            holder.one_img_iv.setVisibility(View.VISIBLE);
            holder.two_img_iv.setVisibility(View.VISIBLE);
            holder.tr_img_iv.setVisibility(View.VISIBLE);
            imageLoader.displayImage(imgs.get(0),holder.one_img_iv,ImageLoaderOptions.posterTemplate9);
            imageLoader.displayImage(imgs.get(1),holder.two_img_iv,ImageLoaderOptions.posterTemplate9);
            imageLoader.displayImage(imgs.get(2),holder.tr_img_iv,ImageLoaderOptions.posterTemplate9);
        }
        String audioUrl = gambitEntity.getAudioUrl();
        String audioDuration = gambitEntity.getAudioDuration();
        // An empty or null audioUrl hides the voice bar; otherwise the duration must be a numeric
        // string, since Integer.parseInt throws on anything else.
        if (!TextUtils.isEmpty(audioUrl)) {
            holder.voice_ly.setVisibility(View.VISIBLE);
            holder.voice_time_tx.setText(audioDuration + "\"");
            ViewGroup.LayoutParams layoutParams = holder.voice_bj_layout.getLayoutParams();
            // Bar width grows with the duration: 10 or less uses 80 dip, 11 to 30 uses 120, 31 to
            // 50 uses 140 and 51 to 60 uses 150, so "25" gives 120. Above 60 no branch matches and
            // the width stays as last set on this view.
            if (Integer.parseInt(audioDuration) <= 10) {
                layoutParams.width = (int) context.getResources().getDimension(R.dimen.woying_80_dip);
                layoutParams.height = (int) context.getResources().getDimension(R.dimen.woying_30_dip);
            } else if (Integer.parseInt(audioDuration) > 10 && Integer.parseInt(audioDuration) <= 30) {
                layoutParams.width = (int) context.getResources().getDimension(R.dimen.woying_120_dip);
                layoutParams.height = (int) context.getResources().getDimension(R.dimen.woying_30_dip);
            } else if (Integer.parseInt(audioDuration) > 30 && Integer.parseInt(audioDuration) <= 50) {
                layoutParams.width = (int) context.getResources().getDimension(R.dimen.woying_140_dip);
                layoutParams.height = (int) context.getResources().getDimension(R.dimen.woying_30_dip);
            } else if (Integer.parseInt(audioDuration) > 50 && Integer.parseInt(audioDuration) <= 60) {
                layoutParams.width = (int) context.getResources().getDimension(R.dimen.woying_150_dip);
                layoutParams.height = (int) context.getResources().getDimension(R.dimen.woying_30_dip);
            }
        } else {
            holder.voice_ly.setVisibility(View.GONE);
        }
        holder.time_tx.setText(gambitEntity.getCreatedTime());
        return convertView;
    }

    /**
     * Caches one row's child views so findViewById runs only when the row is first inflated.
     */
    static class ViewHolder{
        ImageView user_head_img, single_img_iv, one_img_iv, two_img_iv, tr_img_iv;
        TextView user_name_tx, content_tx, time_tx, praise_status_tx, is_top_tx;
        LinearLayout imgs_ly;

        RelativeLayout voice_ly,voice_bj_layout;
        ImageView voice_img;
        TextView voice_time_tx;
        ProgressBar voice_progress_header;
    }
}
