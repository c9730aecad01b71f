/*
 * Builds an answer card. setData stores the display flags, the click listener and the question
 * groups, then appends one inflated row per group. Each row holds an optional group title and a
 * grid of question indices backed by a QuestionIndexAdapter. While the rows are built, the item
 * views each adapter exposes are collected into a map keyed by group id, which callers read back
 * through getAllQuesHM to reach individual index cells.
 */
package com.obdera.chinaacc.ebook.pad.exam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.exam.adapter.QuestionIndexAdapter;
import com.obdera.chinaacc.ebook.pad.exam.entity.QuestionGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class AnswerCardView extends LinearLayout {
    private Context context;
    private ArrayList<QuestionGroup> questionGroups;
    private boolean showQuestionType;
    private QuestionIndexAdapter.OnIndexClickListener listener;
    private boolean showAnswers;
    /**
     * Maps a group id to the index cell views of that group's adapter; only the first row built
     * for an id is recorded.
     */
    private HashMap<String, ArrayList<RelativeLayout>> allQuestions = new HashMap<>();

    public AnswerCardView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    public AnswerCardView(Context context, AttributeSet attr) {
        super(context, attr);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Rows are appended to whatever children the view already has, so each call adds another full
     * set of group rows.
     */
    public void setData(Context context, boolean showQuestionType,
                        boolean showAnswers, ArrayList<QuestionGroup> questionGroups,
                        QuestionIndexAdapter.OnIndexClickListener listener) {
        this.listener = listener;
        this.context = context;
        this.showQuestionType = showQuestionType;
        this.showAnswers = showAnswers;
        this.questionGroups = questionGroups;
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Margin values in LayoutParams are pixels, so this gap is 20 px regardless of screen
        // density.
        params.topMargin = 20;

        for (QuestionGroup questionGroup : this.questionGroups) {
            addView(createItemView(questionGroup), params);
        }
    }

    private LinearLayout createItemView(QuestionGroup group) {
        LinearLayout itemView = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.exam_answer_item, null);
        TextView typeTv = (TextView) itemView.findViewById(R.id.tv_question_type);
        GridView indexGrid = (GridView) itemView.findViewById(R.id.gv_question_index);
        // Hidden by default so a title shows only when showQuestionType is set; GONE also removes
        // the space it would take.
        typeTv.setVisibility(View.GONE);
        if (showQuestionType) {
            typeTv.setVisibility(View.VISIBLE);
            typeTv.setText(group.getTitle());
        }
        QuestionIndexAdapter adapter = (QuestionIndexAdapter) indexGrid.getAdapter();
        if (adapter == null) {
            adapter = new QuestionIndexAdapter(context,
                    showAnswers, listener, group.getQuestions());
            indexGrid.setAdapter(adapter);
        } else {
            adapter.setData(group.getQuestions());
        }
        // If two groups share an id, the later group's cells are not recorded and lookups by that
        // id return the first group's cells.
        if (!allQuestions.containsKey(group.getId())) {
            allQuestions.put(group.getId(), adapter.getItemViews());
        }
        return itemView;
    }

    /**
     * Returns the live map rather than a copy, so changes made by callers affect this view's
     * record.
     */
    public HashMap<String, ArrayList<RelativeLayout>> getAllQuesHM() {
        return this.allQuestions;
    }
}
