/*
 * Adapter that shows a class's sign-in sessions, one two-line row for each SignManageData. It
 * keeps the list it was given rather than a copy, so changes to that list appear after
 * notifyDataSetChanged.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.coder.kzxt.entity.SignManageData;

import java.util.List;

public class SignHistoryTeacherAdapter extends BaseAdapter {
	private Context context;
	private List<SignManageData> list;

	public SignHistoryTeacherAdapter(Context context, List<SignManageData> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when one is given; both texts are set on every call, so old
		// values never linger.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_2, parent, false);
		}
		// Example: number 2, createTime 09:00, signNum 30 and totalNum 45 show 第2次签到  09:00 and
		// 已签到 30/45人.
		SignManageData data = list.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText("第"
				+ data.getNumber() + "次签到  " + data.getCreateTime());
		((TextView) convertView.findViewById(android.R.id.text2)).setText("已签到 "
				+ data.getSignNum() + "/" + data.getTotalNum() + "人");
		return convertView;
	}
}
