/*
 * Lists the departments chosen for a new course, showing each one's category name with an image
 * that removes that department. Rows come from ViewHolder.get of the shared holder base type, and
 * the list lives in the inherited data field. Removal edits that list in place and then refreshes
 * the adapter, so the caller's list shrinks as well.
 */
package com.coder.kzxt.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.entity.DepartmentBean;
import com.coder.wyzc_formal_c.activity.R;

import java.util.List;

public class CreateCourseDepartAdapter extends HolderBaseAdapter<DepartmentBean> {
    private Activity mContext;
    
    public CreateCourseDepartAdapter(Activity context, List<DepartmentBean> departmentData) {
        this.mContext = context;
        this.data = departmentData;
    }
    
    @Override
    public ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
        ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent,
                R.layout.item_create_course_department);
        ImageView img = (ImageView) mViewHolder.findViewById(R.id.image);
        TextView text = (TextView) mViewHolder.findViewById(R.id.text);
        // The bean is final so the click listener below can capture it; the listener acts on this
        // object, not on the position.
        final DepartmentBean bean = data.get(position);
        text.setText(bean.getCategoryName());
        img.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               // The contains check skips a second click on an already removed item.
               // remove(Object) uses equals and drops only the first match.
               if (data.contains(bean)) {
                   data.remove(bean);
                   notifyDataSetChanged();
               }
            }
        });
        return mViewHolder;
    }
}
