package com.obdera.chinaacc.ebook.pad.faq.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.faq.entity.Faq;
import com.obdera.chinaacc.ebook.pad.faq.service.FaqService;
import com.obdera.chinaacc.ebook.pad.faq.ui.BookListFaqAct;
import com.obdera.chinaacc.ebook.pad.faq.util.DateUtils;
import com.obdera.lib.utils.StringUtil;

import java.util.ArrayList;

/**
 * 我的问答列表(行布局与阅读页的提问列表相同)
 */
public class FaqListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Faq> list;

	public FaqListAdapter(Context context, ArrayList<Faq> list) {
		this.mContext = context;
		this.list = list;
	}

	public void notifyDataSetChanged(ArrayList<Faq> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_read_action, null);
			holder = new ViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.content = (TextView) convertView.findViewById(R.id.actioncontext);
			holder.lastAsk = (TextView) convertView.findViewById(R.id.item_txt_lastfaq);
			holder.wait = (TextView) convertView.findViewById(R.id.item_action_txt_wait);
			holder.answerDate = (TextView) convertView.findViewById(R.id.item_action_txt_answerdate);
			holder.answer = (TextView) convertView.findViewById(R.id.item_txt_answer);
			holder.askMore = (Button) convertView.findViewById(R.id.item_action_bt_askmore);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Faq faq = list.get(position);
		holder.content.setText("问：" + faq.getFaqContent());
		holder.date.setText(DateUtils.formatDate(faq.getSubmitDate()) + " 提问");
		if (!Faq.IS_TOPIC.equals(faq.getIsTopic()) && !StringUtil.isEmpty(faq.getOldContent())) {
			holder.lastAsk.setVisibility(View.VISIBLE);
			holder.lastAsk.setText("此前提问：" + faq.getOldContent());
		} else {
			holder.lastAsk.setVisibility(View.GONE);
		}
		final boolean isDraft = Faq.IS_DRAFT.equals(faq.getIsDraft());
		if (!isDraft && Faq.YES_ANSWER.equals(faq.getIsAnswer())) {
			holder.wait.setVisibility(View.GONE);
			holder.answerDate.setVisibility(View.VISIBLE);
			holder.answer.setVisibility(View.VISIBLE);
			holder.answerDate.setText(DateUtils.formatDate(faq.getAnswerDate()) + " 回答");
			holder.answer.setText("答：" + Html.fromHtml(faq.getAnswerContent() == null ? "" : faq.getAnswerContent()));
		} else {
			holder.wait.setVisibility(isDraft ? View.GONE : View.VISIBLE);
			holder.answerDate.setVisibility(View.GONE);
			holder.answer.setVisibility(View.GONE);
		}
		holder.askMore.setText(isDraft ? "编辑" : "追问");
		holder.askMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mContext instanceof BookListFaqAct) {
					((BookListFaqAct) mContext).showAskView(isDraft ? BookListFaqAct.EDIT_DRAFT : BookListFaqAct.ZW_ASK, faq);
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 已回复未读的问题，本地标为已读，之后通知服务器
				if (Faq.YES_ANSWER.equals(faq.getIsAnswer()) && Faq.NO_READ.equals(faq.getIsRead())) {
					faq.setIsRead(Faq.NEDD_UPLOAD_READ);
					new FaqService(mContext).updateFaqFromId(faq);
				}
				if (mContext instanceof BookListFaqAct) {
					((BookListFaqAct) mContext).showReadDeatailORQuesFaqDetail(faq);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView date;
		TextView content;
		TextView lastAsk;
		TextView wait;
		TextView answerDate;
		TextView answer;
		Button askMore;
	}
}
