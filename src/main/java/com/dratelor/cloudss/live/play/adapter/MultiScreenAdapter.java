/*
 * Feeds an AdapterView with image rows from an int array of drawable resource IDs, and marks one
 * position as selected. setData must supply the array before getCount is called. getView inflates
 * a row once and stores its ViewHolder as the view's tag. On reuse it only swaps the image and the
 * selected flag.
 */
package com.dratelor.cloudss.live.play.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dratelor.cloudss.R;

public class MultiScreenAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts at 0, so the first row shows as selected until setSelected is called.
	 */
	private int selectedIndex;
	private int[] mIconResIdArray;
	private LayoutInflater inflater;

	public MultiScreenAdapter(Context context) {
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(int[] iconResIdArray) {
		mIconResIdArray = iconResIdArray;
	}

	@Override
	public int getCount() {
		return mIconResIdArray.length;
	}

	@Override
	public Object getItem(int position) {
		return mIconResIdArray[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only stores the index; rows update the next time getView runs.
	 */
	public void setSelected(int index) {
		selectedIndex = index;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		/** 如果缓存的convertView为空，则需要创建View */
		if (null == convertView) {

			// 根据自定义的Item布局加载布局
			convertView = inflater.inflate(R.layout.item_multi_screen, parent,
					false);
			holder = new ViewHolder();
			// 从view中取得显示图片的view
			holder.icon = convertView.findViewById(R.id.iv_image);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 设置要显示的图片
		holder.icon.setImageResource(mIconResIdArray[position]);
		holder.icon.setSelected(selectedIndex == position);
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
	}
}
