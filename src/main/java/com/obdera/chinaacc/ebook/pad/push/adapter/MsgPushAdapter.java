package com.obdera.chinaacc.ebook.pad.push.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.push.entity.PushMsg;

import java.util.List;

/**
 * 推送消息列表：标题和时间，未读消息加粗
 */
public class MsgPushAdapter extends ArrayAdapter<PushMsg> {

	private int resource;

	public MsgPushAdapter(Context context, int resource, List<PushMsg> objects) {
		super(context, resource, objects);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.push_msg_title);
		TextView time = (TextView) convertView.findViewById(R.id.push_msg_time);
		PushMsg msg = getItem(position);
		title.setText(msg.getTitle());
		title.setTypeface(null, "1".equals(msg.getMessage()) ? Typeface.NORMAL : Typeface.BOLD);
		time.setText(msg.getUpdateTime());
		return convertView;
	}
}
