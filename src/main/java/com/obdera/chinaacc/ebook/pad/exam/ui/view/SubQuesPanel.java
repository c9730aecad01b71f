/*
 * Panel for the sub-questions of a question, with a drag handle layout above a filterable
 * ViewPager of sub-question fragments. setData builds a new SubQuestionPagerAdapter and attaches
 * it. Paging, showNext and the current-question lookups all go through that adapter, so they need
 * setData to have run first. Touch handling for the handle is delegated to the listener passed to
 * setTouchEventListener.
 */
package com.obdera.chinaacc.ebook.pad.exam.ui.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.exam.adapter.SubQuestionPagerAdapter;
import com.obdera.chinaacc.ebook.pad.exam.entity.Question;
import com.obdera.chinaacc.ebook.pad.exam.ui.QuestionFragment;
import com.obdera.chinaacc.ebook.pad.exam.view.FilterableViewPager;
import com.obdera.chinaacc.ebook.pad.exam.view.HandleLinearLayout;

import java.util.ArrayList;

public class SubQuesPanel extends LinearLayout {

    private FilterableViewPager viewPager;
    private HandleLinearLayout handleLayout;
    private SubQuestionPagerAdapter adapter;
    private ImageView handleIcon;

    public SubQuesPanel(Context context) {
        super(context);
        initView();
    }

    public SubQuesPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.view_subques_panel, this, true);
        handleLayout = (HandleLinearLayout) findViewById(R.id.ll_handle);
        handleIcon = (ImageView) findViewById(R.id.iv_handle);
        viewPager = (FilterableViewPager) findViewById(R.id.question_viewpager);
    }

    public void setTouchEventListener(
            HandleLinearLayout.TouchEventListener touchEventListener) {
        handleLayout.setTouchEventListener(touchEventListener);
    }

    public int getHandleHeight() {
        // Returns -1 when no handle was found; before layout, the handle's height is still 0.
        return handleLayout != null ? handleLayout.getHeight() : -1;
    }

    public LinearLayout getLlHandle() {
        return handleLayout;
    }

    public ImageView getIvHandle() {
        return handleIcon;
    }

    public void setData(FragmentManager fragmentManager,
            ArrayList<Question> subQuestions, String subTitle,
            SubQuestionPagerAdapter.OnSubQuestionListener onSubQuestionListener) {
        // Each call replaces the adapter, and with it the pager's pages, with a fresh one.
        adapter = new SubQuestionPagerAdapter(fragmentManager, subQuestions,
                subTitle, onSubQuestionListener);
        viewPager.setAdapter(adapter);
    }

    public void showNext() {
        int currItem = viewPager.getCurrentItem();
        // Example: with 3 sub-questions and index 2 showing, the next index is 3, which fails the
        // bound check in setCurrentSubItem, so the last page stays shown.
        setCurrentSubItem(++currItem);
    }

    public void setCurrentSubItem(final int index) {
        // Only the upper bound is checked; an index below it is passed on unchanged.
        if (index < adapter.getCount()) {
            // Posting delays the move until work already queued on the pager, such as a layout
            // after a new adapter, has run; the change is animated.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(index, true);
                }
            });
        }
    }

    public QuestionFragment getCurrentQuesFragment() {
        // The cast assumes the adapter's fragment at the current page is a QuestionFragment.
        return (QuestionFragment) adapter.getFragment(viewPager.getCurrentItem());
    }

    public Question getCurrentQuestion() {
        return adapter.getQuestion(viewPager.getCurrentItem());
    }

    public void filter(String filter) {
        // Null or empty filter text leaves the pager unchanged; the completion callback does
        // nothing with the count.
        if (filter != null && !TextUtils.isEmpty(filter)) {
            viewPager.filterItems(filter, new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int count) {
                }
            });
        }
    }

    public FilterableViewPager getQuestionViewPager() {
        return viewPager;
    }

}
