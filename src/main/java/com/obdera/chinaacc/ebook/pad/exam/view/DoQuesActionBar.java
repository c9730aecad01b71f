/*
 * Inflates a row of action buttons for answering questions (mark, collect, analysis, ask,
 * calculator, error record) plus a countdown clock. Each button wrapper forwards its click to one
 * method of a single ActionBarListener, which the host sets after construction. The host switches
 * the bar into result mode when answers are reviewed, updates the collect icon as the question
 * changes, and reaches the clock through getTvClock.
 */
package com.obdera.chinaacc.ebook.pad.exam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.util.FeatureGate;

/**
 * Both constructors run initViews and then bindClickListeners; the wrapper fields must be filled
 * before listeners are attached to them.
 */
public class DoQuesActionBar extends LinearLayout {
   private LinearLayout markWrapper;
   private TextView markText;
   private LinearLayout collectWrapper;
   private TextView collectText;
   private LinearLayout analysisWrapper;
   private TextView analysisText;
   private LinearLayout askWrapper;
   private TextView askText;
   private LinearLayout calculatorWrapper;
   private TextView calculatorText;
   private LinearLayout errorRecordWrapper;
   private TextView errorRecordText;
   private SupportAntiChronometer clockView;

   /**
    * May stay null; every click handler checks it first, so clicks before
    * setDoQuesActionBarListener are ignored.
    */
   private ActionBarListener listener;

   /**
    * Callbacks for the six buttons, one per wrapper layout.
    */
   public interface ActionBarListener {
      void onMarkClick();

      void onCollectClick();

      void onAnalysisClick();

      void onAskClick();

      void onCalculatorClick();

      void onErrorRecordClick();
   }

   public DoQuesActionBar(Context context) {
      super(context);
      // Reversing these two calls would dereference null wrapper fields inside bindClickListeners.
      initViews();
      bindClickListeners();
   }

   public DoQuesActionBar(Context context, AttributeSet attrs) {
      super(context, attrs);
      initViews();
      bindClickListeners();
   }

   /**
    * Inflating with attachToRoot true makes the layout's views children of this bar, so
    * findViewById below finds them directly.
    */
   private void initViews() {
      //加载布局
      LayoutInflater.from(this.getContext()).inflate(R.layout.view_do_ques_action_bar, this, true);

      //标记相关区域
      markWrapper = (LinearLayout) findViewById(R.id.ll_wrapper_mark);
      markText = (TextView) findViewById(R.id.tv_mark);

      //收藏相关区域
      collectWrapper = (LinearLayout) findViewById(R.id.ll_wrapper_collect);
      collectText = (TextView) findViewById(R.id.tv_collect);

      //解析相关
      analysisWrapper = (LinearLayout) findViewById(R.id.ll_wrapper_analysis);
      analysisText = (TextView) findViewById(R.id.tv_analysis);

      //提问相关
      askWrapper = (LinearLayout) findViewById(R.id.ll_wrapper_ask);
      askText = (TextView) findViewById(R.id.tv_ask);

      //计算器相关
      calculatorWrapper = (LinearLayout) findViewById(R.id.ll_wrapper_calculator);
      calculatorText = (TextView) findViewById(R.id.tv_calculator);

      //计时器
      clockView = (SupportAntiChronometer) findViewById(R.id.tv_clock);

      //错題記錄
      errorRecordWrapper = (LinearLayout) findViewById(R.id.ll_wrapper_error_record);
      errorRecordText = (TextView) findViewById(R.id.tv_error_record);

      // When the feature gate is off the ask button is GONE; its click handler is still bound, but
      // a GONE view receives no clicks.
      if (!FeatureGate.isEnabled()) {
         askWrapper.setVisibility(View.GONE);
      }
   }

   private void bindClickListeners() {
      // The whole wrapper, not only its text, is the click target.
      markWrapper.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            if (listener != null) {
               listener.onMarkClick();
            }
         }
      });

      collectWrapper.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            if (listener != null) {
               listener.onCollectClick();
            }
         }
      });

      analysisWrapper.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            if (listener != null) {
               listener.onAnalysisClick();
            }
         }
      });

      askWrapper.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            if (listener != null) {
               listener.onAskClick();
            }
         }
      });

      calculatorWrapper.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            if (listener != null) {
               listener.onCalculatorClick();
            }
         }
      });

      errorRecordWrapper.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            if (listener != null) {
               listener.onErrorRecordClick();
            }
         }
      });
   }

   public void setDoQuesActionBarListener(ActionBarListener listener) {
      this.listener = listener;
   }

   /**
    * Exposes the clock so the host can start and control the timer itself.
    */
   public SupportAntiChronometer getTvClock() {
      return clockView;
   }

   //查看结果模式处理
   //把标记和解析都隐藏掉，显示错题纪录按钮，暂停计时
   public void showResultMode() {
      // The error record button becomes visible here, while mark and analysis are hidden; no
      // method in this class reverses these changes.
      errorRecordWrapper.setVisibility(View.VISIBLE);
      markWrapper.setVisibility(View.GONE);
      analysisWrapper.setVisibility(View.GONE);

      // The timer is paused so the elapsed time stays fixed while results are shown.
      clockView.pause();
   }

   public void setCollectStatu(boolean isCollected) {
      //判断是否收藏、更新收藏图标
      if (isCollected) {
         // The icon is set as the top compound drawable, above the label, and no drawables are
         // placed on the other sides.
         collectText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_collected), null, null);
      } else {
         collectText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_collect), null, null);
      }
   }


}
