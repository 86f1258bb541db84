/*
 * Feeds an AdapterView with text rows from a string array, and highlights one selected position by
 * text color. setData must supply the array before getCount is called. getView inflates a row once
 * and caches its TextView in a ViewHolder stored as the view's tag. On reuse it only resets the
 * text and the color.
 */
package com.dratelor.cloudss.live.play.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratelor.cloudss.R;

public class MultiScreenPortaitAdapter extends BaseAdapter {
	private Context mContext;
	/** 记录那个item被选择 */
	private int selectedIndex;
	private String[] mIdArray;
	private LayoutInflater inflater;

	public MultiScreenPortaitAdapter(Context context) {
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(String[] idArray) {
		mIdArray = idArray;
	}

	@Override
	public int getCount() {
		return mIdArray.length;
	}

	@Override
	public Object getItem(int position) {
		return mIdArray[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only records the index; colors change on the next getView pass.
	 */
	public void setSelected(int index) {
		selectedIndex = index;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	class ViewHolder {
		TextView tv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		/** 如果缓存的convertView为空，则需要创建View */
		if (null == convertView) {

			// 根据自定义的Item布局加载布局
			convertView = inflater.inflate(
					R.layout.item_multi_portaitscreen, parent, false);
			holder = new ViewHolder();
			// 从view中取得显示文字的view
			holder.tv = convertView
					.findViewById(R.id.tv_view_count);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 设置要显示的文字
		holder.tv.setText(mIdArray[position]);
		// Both branches set a color because a recycled row keeps its last color; without the else
		// branch, a reused row could stay highlighted.
		if(selectedIndex==position){
			holder.tv.setTextColor(mContext.getResources().getColor(R.color.alarm_kind_N));
		}else{
			holder.tv.setTextColor(mContext.getResources().getColor(R.color.white));
		}
		return convertView;

	}
}
