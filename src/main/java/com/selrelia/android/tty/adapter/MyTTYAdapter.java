/*
 * Supplies a grid of shortcut tiles, each a text label with an icon above it, and a longer
 * description per tile for callers to show. Labels and descriptions come from string-array
 * resources loaded in the constructor into static arrays that every instance shares. Icons come
 * from a fixed array of four drawables matched by position.
 */
package com.selrelia.android.tty.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrelia.android.tty.activity.R;

/**
 * 自定义GridView填充数据绑定
 * 
 */
public class MyTTYAdapter extends BaseAdapter {
    /**
     * 上下文环境,即该适配器调用的类
     */
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * 显示内容
     */
    private static String[] imageText;
    /**
     * 图片
     */
    private static int[] image = { R.drawable.ic_buyfund,
	    R.drawable.ic_takenow, R.drawable.ic_rechargecash,
	    R.drawable.ic_transactiondetails };
    /**
     * 说明文字
     */
    private static String[] dialogText;
    
    public MyTTYAdapter(Context context) {
	mContext = context;
	mInflater = LayoutInflater.from(mContext);
	// The static arrays are overwritten by each new instance. getCount follows this array's length
	// while getView indexes image by the same position, so the resource must have no more than
	// four entries.
	imageText = mContext.getResources().getStringArray(R.array.mytty_gv_item);
	dialogText = mContext.getResources().getStringArray(R.array.mytty_gv_item_dialog_des);
    }

    @Override
    public int getCount() {
	return imageText.length;
    }

    @Override
    public Object getItem(int position) {
	return imageText[position];
    }
    
    /**
     * 返回相应 position 下的说明文字
     * 
     * @param position
     * @return
     */
    public String getItemDialogDes(int position) {
	// Indexed by the same position as the labels, so the description array must be in the same
	// order as mytty_gv_item.
	return dialogText[position];
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	// A fresh view is inflated on every call and convertView is never reused, which is what the
	// lint suppression covers.
	View view = mInflater.inflate(R.layout.fragment_mytty_item_gv, null);
	TextView item = (TextView) view.findViewById(R.id.tv_gv_item);
	item.setText(imageText[position]);
	// 根据 position 取对应图片，作为文字上方的图标
	Drawable drawable = mContext.getResources().getDrawable(
	        image[position]);
	// setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to its
	// minimum size first.
	drawable.setBounds(0, 0, drawable.getMinimumWidth(),
	        drawable.getMinimumHeight());
	item.setCompoundDrawables(null, drawable, null, null);
	return view;
    }

}
