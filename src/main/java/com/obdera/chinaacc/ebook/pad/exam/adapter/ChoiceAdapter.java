/*
 * Lists a question's answer options in a ListView, draws each option's chosen and answer states,
 * and records the user's picks. The first two constructors always attach a click listener chosen
 * by choiceType, and the third does so only when isAddListener is true. Single choice and
 * true/false clicks toggle one option and clear the rest, while multiple choice toggles only the
 * clicked option. Each accepted click writes the chosen values to the database on a background
 * thread and redraws the list. Once the static isCommit flag, shared by every instance, is true,
 * clicks are ignored and getView colours rows against answerPosition.
 */
package com.obdera.chinaacc.ebook.pad.exam.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.exam.activity.ExamBaseActivity;
import com.obdera.chinaacc.ebook.pad.exam.db.ExamService;
import com.obdera.chinaacc.ebook.pad.exam.db.entity.QuestionOption;
import com.obdera.chinaacc.ebook.pad.exam.view.SelfWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择题适配器
 * 
 */
public class ChoiceAdapter extends BaseAdapter {
	private List<QuestionOption> options;
	private Context context;
	/** 试题的类型: SINGLE_CHOICE单项选择, MULTIPLY_CHOICE多项选择题 */
	private int choiceType;
	/** 试题的id号, 用于在用户改变答案的时候更新数据库的试题数据 */
	private String questionId;
	/** 单选 */
	public static final int SINGLE_CHOICE = 1;
	/** 多选 */
	public static final int MULTIPLY_CHOICE = 2;
	/** 判断 */
	public static final int TRUE_OR_FALSE_CHOICE = 3;
	/** 当前题型是否提交 */
	public static boolean isCommit;
	/**
	 * Zero-based option indexes parsed from the answer string. It stays null with the first
	 * constructor or when the answer is the string "null", and getView reads it only while
	 * isCommit is true.
	 */
	public List<Integer> answerPosition;
	/**
	 * Created lazily on the save thread the first time an answer is written.
	 */
	private ExamService es;

	/**
	 * 选择项适配器的构造方法
	 * 
	 * @param context
	 * @param lv
	 * @param questionId
	 * @param choiceType
	 * @param options
	 */
	public ChoiceAdapter(Context context, ListView lv, String questionId, int choiceType, List<QuestionOption> options) {
		this.context = context;
		this.options = options;
		this.choiceType = choiceType;
		this.questionId = questionId;
		AdapterView.OnItemClickListener listener = null;
		// Single choice and true/false share one listener; any other choiceType sets a null
		// listener, leaving the list with no click handling.
		if (choiceType == SINGLE_CHOICE) {
			// 单选
			listener = new SingleItemClickListener();
		} else if (choiceType == MULTIPLY_CHOICE) {
			// 多选
			listener = new MulItemClickListener();
		} else if (choiceType == TRUE_OR_FALSE_CHOICE) {
			// 判断
			listener = new SingleItemClickListener();
		}
		lv.setOnItemClickListener(listener);
	}

	/**
	 * 选择项适配器的构造方法
	 * 
	 * @param context
	 * @param lv
	 * @param questionId
	 * @param choiceType
	 * @param options
	 * @param answer
	 */
	public ChoiceAdapter(Context context, ListView lv, String questionId, int choiceType, List<QuestionOption> options, String answer) {
		this.context = context;
		this.options = options;
		this.choiceType = choiceType;
		this.questionId = questionId;
		// The string "null" marks no stored answer, matching what saveUserAnswer writes when
		// nothing is chosen.
		if (!answer.equals("null")) {
			this.answerPosition = convertPosition(answer);
		}
		AdapterView.OnItemClickListener listener = null;
		if (choiceType == SINGLE_CHOICE) {
			// 单选
			listener = new SingleItemClickListener();
		} else if (choiceType == MULTIPLY_CHOICE) {
			// 多选
			listener = new MulItemClickListener();
		} else if (choiceType == TRUE_OR_FALSE_CHOICE) {
			// 判断
			listener = new SingleItemClickListener();
		}
		lv.setOnItemClickListener(listener);
	}

	/**
	 * 选择项适配器的构造方法
	 * 
	 * @param context
	 * @param lv
	 * @param questionId
	 * @param choiceType
	 * @param options
	 * @param answer
	 * @param isAddListener
	 */
	public ChoiceAdapter(Context context, ListView lv, String questionId, int choiceType, List<QuestionOption> options, String answer, boolean isAddListener) {
		this.context = context;
		this.options = options;
		this.questionId = questionId;
		this.choiceType = choiceType;
		if (!answer.equals("null")) {
			answerPosition = convertPosition(answer);
		}
		// With isAddListener false, the list's current click listener is left as it is and this
		// adapter only displays.
		if (isAddListener) {
			AdapterView.OnItemClickListener listener = null;
			if (choiceType == SINGLE_CHOICE) {
				// 单选
				listener = new SingleItemClickListener();
			} else if (choiceType == MULTIPLY_CHOICE) {
				// 多选
				listener = new MulItemClickListener();
			} else if (choiceType == TRUE_OR_FALSE_CHOICE) {
				// 判断
				listener = new SingleItemClickListener();
			}
			lv.setOnItemClickListener(listener);
		}
	}

	/**
	 * Each character becomes one index; for example, "AC" gives [0, 2], "Y" gives [0], and a null
	 * answer gives null. The length-one branch yields the same result as the loop would.
	 */
	private List<Integer> convertPosition(String answer) {
		List<Integer> answerPositions = null;
		if (answer != null) {
			String answerInLowerCase = answer.toLowerCase();
			answerPositions = new ArrayList<Integer>();
			if (answerInLowerCase.length()==1) {
				answerPositions.add(convertSingleAnswer(answerInLowerCase));
			} else {
				int len = answerInLowerCase.length();
				for (int i = 0; i < len; i++) {
					answerPositions.add(convertSingleAnswer(new StringBuilder().append(answerInLowerCase.charAt(i)).toString()));
					
				}
			}
		}
		return answerPositions;
	}

	/**
	 * 将答案转换为整数，如A或a ->0
	 * 
	 * @param answerInLowerCase
	 * @return
	 */
	private int convertSingleAnswer(String answerInLowerCase) {
		// b, c and d give 1 to 3, y and n give 0 and 1, and any other character falls back to 0,
		// the same as a.
		int position = 0;
		if ("a".equals(answerInLowerCase)) {
			return position;
		} else if ("b".equals(answerInLowerCase)) {
			return 1;
		} else if ("c".equals(answerInLowerCase)) {
			return 2;
		} else if ("d".equals(answerInLowerCase)) {
			return 3;
		} else if ("y".equals(answerInLowerCase)) {
			return position;
		} else if ("n".equals(answerInLowerCase)) {
			return 1;
		}
		return position;
	}

	/**
	 * @return the choiceType
	 */
	public int getChoiceType() {
		return choiceType;
	}

	/**
	 * @param choiceType
	 *            the choiceType to set
	 */
	public void setChoiceType(int choiceType) {
		this.choiceType = choiceType;
	}

	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * @param context
	 *            the context to set
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * @return the options
	 */
	public List<QuestionOption> getOptions() {
		return options;
	}

	/**
	 * @param options
	 *            the options to set
	 */
	public void setOptions(List<QuestionOption> options) {
		this.options = options;
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; the click listeners work from position instead.
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_choice, null);
			holder = new ViewHolder();
			holder.tv_option_index = (TextView) convertView.findViewById(R.id.tv_option_index);
			holder.tv_option_content = (TextView) convertView.findViewById(R.id.tv_option_content);
			holder.iv_choice_circle = (ImageView) convertView.findViewById(R.id.iv_choice_circle);

			// 在选项中自动适应的webview，textview，imageview
			holder.choice_web_container = (LinearLayout) convertView.findViewById(R.id.choice_web_container);
			holder.choice_table_content = (SelfWebView) convertView.findViewById(R.id.choice_table_content);
			// Set once when the holder is created, so recycled rows keep UTF-8 decoding.
			holder.choice_table_content.getSettings().setDefaultTextEncodingName("utf-8");
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		QuestionOption option = options.get(position);
		if (choiceType == SINGLE_CHOICE) {
			// After commit, the row at the single answer index is drawn green with the checked
			// icon. Otherwise a chosen row gets the chosen icon and, after commit, red text.
			if (isCommit && (position == answerPosition.get(0))) {
				holder.iv_choice_circle.setBackgroundResource(R.drawable.test_btn_test_ch);
				holder.tv_option_index.setTextColor(Color.parseColor("#70B682"));
				holder.tv_option_content.setTextColor(Color.parseColor("#70B682"));
			} else {
				if (option.isChoice) {
					holder.iv_choice_circle.setBackgroundResource(R.drawable.test_btn_test_checkno1_normal);
					if (isCommit) {
						holder.tv_option_index.setTextColor(Color.parseColor("#FD1818"));
						holder.tv_option_content.setTextColor(Color.parseColor("#FD1818"));
					}
				} else {
					holder.iv_choice_circle.setBackgroundResource(R.drawable.test_btn_test_checkno_normal);
					// Only an unchosen single-choice row resets its text to black.
					holder.tv_option_index.setTextColor(Color.parseColor("#000000"));
					holder.tv_option_content.setTextColor(Color.parseColor("#000000"));
				}

			}
		} else if (choiceType == MULTIPLY_CHOICE) {
			// Multiple choice tests membership; for example, answer "AC" draws rows 0 and 2 green
			// whatever the user picked.
			if (isCommit && (answerPosition.contains(position))) {
				holder.iv_choice_circle.setBackgroundResource(R.drawable.test_btn_test_bo);
				holder.tv_option_index.setTextColor(Color.parseColor("#70B682"));
				holder.tv_option_content.setTextColor(Color.parseColor("#70B682"));
			} else {
				if (option.isChoice) {
					holder.iv_choice_circle.setBackgroundResource(R.drawable.test_btn_test_boxfighlight);
					if (isCommit) {
						holder.tv_option_index.setTextColor(Color.parseColor("#FD1818"));
						holder.tv_option_content.setTextColor(Color.parseColor("#FD1818"));
					}
				} else {
					holder.iv_choice_circle.setBackgroundResource(R.drawable.test_btn_test_box_normal);
				}
			}
		} else if (choiceType == TRUE_OR_FALSE_CHOICE) {
			// Same rule as single choice, with index 0 for y and 1 for n.
			if (isCommit && (position == answerPosition.get(0))) {
				holder.iv_choice_circle.setBackgroundResource(R.drawable.test_btn_test_ch);
				holder.tv_option_index.setTextColor(Color.parseColor("#70B682"));
				holder.tv_option_content.setTextColor(Color.parseColor("#70B682"));
			} else {

				if (option.isChoice) {
					holder.iv_choice_circle.setBackgroundResource(R.drawable.test_btn_test_checkno1_normal);
					if (isCommit) {
						holder.tv_option_index.setTextColor(Color.parseColor("#FD1818"));
						holder.tv_option_content.setTextColor(Color.parseColor("#FD1818"));
					}
				} else {
					holder.iv_choice_circle.setBackgroundResource(R.drawable.test_btn_test_checkno_normal);
				}
			}
		}
		// The label is the option value followed by "、 ", for example "B、 ".
		holder.tv_option_index.setText(new StringBuilder().append(option.quesValue).append("、 ").toString());
		holder.tv_option_index.setTag(position);
		holder.iv_choice_circle.setTag(position);

		// Options containing a table or image are loaded into the web view as raw HTML; others go
		// into the TextView through Html.fromHtml. The unused view is hidden so a recycled row
		// never shows both.
		boolean containTable = containTable(option.quesOption);
		if (containTable) {
			holder.choice_web_container.setVisibility(View.VISIBLE);
			holder.tv_option_content.setVisibility(View.GONE);
			holder.choice_table_content.loadDataWithBaseURL("", option.quesOption, "text/html", "UTF-8", "");
		} else {
			holder.choice_web_container.setVisibility(View.GONE);
			holder.tv_option_content.setVisibility(View.VISIBLE);
			holder.tv_option_content.setText(Html.fromHtml(option.quesOption));
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_option_index;
		ImageView iv_choice_circle;
		TextView tv_option_content;
		LinearLayout choice_web_container;
		SelfWebView choice_table_content;
	}

	/** 单选点击事件监听器 */
	class SingleItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clicks do nothing after commit or on the row at index getChildCount() - 1, the last
			// currently attached child.
			if (!isCommit && (position != parent.getChildCount() - 1)) {
				List<QuestionOption> options = (List<QuestionOption>) getOptions();
				for (int i = 0; i < options.size(); i++) {
					QuestionOption option = options.get(i);
					// The option toggled is the one at position - 1, and all others are cleared,
					// so at most one stays chosen; clicking the chosen one again unchooses it.
					if (i == position - 1) {
						option.isChoice = !option.isChoice;
					} else {
						option.isChoice = false;
					}
				}
				// Saves the whole option list on its own thread, then calls autoShowNext on the
				// context. The context is cast to ExamBaseActivity, so any other Context type
				// throws ClassCastException here.
				saveUserAnswer(ChoiceAdapter.this.options);
				((ExamBaseActivity) context).autoShowNext();
				ChoiceAdapter.this.notifyDataSetChanged();
			}
		}
	}

	/** 多选点击事件监听器 */
	class MulItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!isCommit && (position != parent.getChildCount() - 1)) {
				// The clicked option is fetched with parent.getItemAtPosition and toggled; all
				// other options keep their state.
				QuestionOption cOption = (QuestionOption) parent.getItemAtPosition(position);
				cOption.isChoice = !cOption.isChoice;
				saveUserAnswer(ChoiceAdapter.this.options);
				ChoiceAdapter.this.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Single choice returns the first chosen value, and multiple choice joins the chosen values in
	 * list order, for example "AC". No choice, null options or any other type give "".
	 */
	public String getChoice() {
		String result = "";
		List<QuestionOption> options = this.options;
		int type = this.choiceType;
		if (options != null) {// 空指针控制
			for (QuestionOption option : options) {
				if (type == SINGLE_CHOICE) {
					if (option.isChoice) {
						result = option.quesValue;
						return result;
					}
				} else if (type == MULTIPLY_CHOICE) {
					if (option.isChoice) {
						result += option.quesValue;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 将用户选择的结果异步保存到数据库
	 * 
	 * @param answerOptions
	 */
	public void saveUserAnswer(final List<QuestionOption> answerOptions) {
		new Thread() {
			// The builder is a field of this thread object, so each save starts from an empty
			// string.
			StringBuilder sb = new StringBuilder();

			@Override
			public void run() {
				// Chosen values are collected in option order, for example "BD".
				for (QuestionOption cOption : answerOptions) {
					if (cOption.isChoice) {
						sb.append(cOption.quesValue);
					}
				}
				String userAnswer = sb.toString();
				if (es == null) {
					es = new ExamService(context);
				}
				// An empty selection is stored as the string "null", which the constructors read
				// back as no answer.
				if (!TextUtils.isEmpty(userAnswer)) {
					es.updateUserAnswer(questionId, userAnswer);
				} else {
					es.updateUserAnswer(questionId, "null");
				}
			}
		}.start();
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are skipped because android.database.Observable.unregisterObserver throws
		// IllegalArgumentException for null.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	/**
	 * 包含表格或图片
	 * 
	 * @param str
	 * @return 是否包含
	 */
	private boolean containTable(String str) {
		// These are plain case-sensitive substring checks, so "<TABLE" or "<IMG" takes the
		// TextView path.
		return (str.contains("<table") || str.contains("<img")) ? true : false;
	}
}
