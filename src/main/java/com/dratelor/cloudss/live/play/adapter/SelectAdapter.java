/*
 * Backs an AdapterView of text choices from a string array and marks one index as selected.
 * setData must run before getCount. getView reuses a row's cached TextView through its tag. It
 * sets the text and the selected state on every bind, so the rows follow selectedIndex.
 */
package com.dratelor.cloudss.live.play.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratelor.cloudss.R;

public class SelectAdapter extends BaseAdapter {
	private Context mContext;
	/** 记录那个item被选择 */
	private int selectedIndex;
	private String[] mTxtArray;
	private LayoutInflater inflater;

	public SelectAdapter(Context context) {
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(String[] txtArray) {
		mTxtArray = txtArray;
	}

	@Override
	public int getCount() {
		return mTxtArray.length;
	}

	@Override
	public Object getItem(int position) {
		return mTxtArray[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Stores the index only; it takes effect when getView next runs.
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
			convertView = inflater.inflate(R.layout.list_item_select, parent,
					false);
			holder = new ViewHolder();
			// 从view中取得显示文字的view
			holder.txt = convertView.findViewById(R.id.tv_txt);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 设置要显示的文字
		holder.txt.setText(mTxtArray[position]);
		// Set on every bind, true or false, so a recycled row does not keep another row's selected
		// state.
		holder.txt.setSelected(selectedIndex == position);
		return convertView;

	}

	class ViewHolder {
		TextView txt;
	}
}
