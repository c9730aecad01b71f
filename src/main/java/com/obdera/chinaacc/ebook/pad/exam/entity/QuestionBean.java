/*
 * Model for one question in the exam screens, built from a stored Question by either constructor
 * or by the Builder. Answer state comes from the isChoice flags on the options. getState uses
 * getNormalState (answered or not) until setCommit(true), and getCommitPaperState (correct or
 * wrong) after it. The commit path compares the concatenated chosen values with answer and
 * overwrites userAnswer. A child question's content gets its parent's content in front, joined by
 * "<br>", looked up through ExamService.
 */
package com.obdera.chinaacc.ebook.pad.exam.entity;

import android.text.TextUtils;

import com.obdera.chinaacc.ebook.pad.exam.db.ExamService;
import com.obdera.chinaacc.ebook.pad.exam.db.entity.Question;
import com.obdera.chinaacc.ebook.pad.exam.db.entity.QuestionOption;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuestionBean implements Serializable {

    private static final long serialVersionUID = 2989975641820167630L;
    /** 没有作答 **/
    public static final int NO_ANSWER = 0;
    /** 用户已经作答 **/
    public static final int HAVE_ANSWER = 2;
    /** 用户作答回答正确 **/
    public static final int CORRECT_ANSWER = 3;
    /** 用户作答回答错误 **/
    public static final int ERROR_ANSWER = 4;

    public static final int ASK_ANSWER = 4;

    /**
     * Codes compared with quesType. They match the Builder's mapping, where 4 (short answer) has
     * no constant here and so is treated as a non-choice type.
     */
    public static final int SINGLE_CHOICE = 1;
    public static final int MULTIPLY_CHOICE = 2;
    public static final int TRUE_OR_FALSE = 3;
    public static final int READ_UNDERSTAND = 5;

    /** 选项内容 **/
    public List<QuestionOption> options;
    /** 题目内容 **/
    public String content;
    /** 习题类型 **/
    public String questionType;
    /** 习题所代表的Id:习题的试题ID **/
    public String questionId;
    /** 习题标准答案 **/
    public String answer;
    /** 习题分析 **/
    public String analysis;
    /** 限定答题时间--分钟值 ***/
    public int limitMinute;
    /** 习题用户答案 **/
    public String userAnswer;
    /** 是否提交了试卷 */
    private boolean isCommit;
    /** 习题是否被收藏 **/
    public boolean isFav;
    /** 当前题目的位置下标(即是第几题) **/
    public double position;
    /** 是否显示解析 **/
    public boolean isShowAnalysis;
    /** 分值 */
    public float score;
    /** 习题类型:接口文档中定义的类型 **/
    public int quesType;
    /** 题库的id */
    public String ebookId;
    /** 题目所在章的id */
    public String chapterId;
    /** 节id*/
    public String sectionID;
    /** 章的名称 */
    public String chapterName;
    /** 节的名称 */
    public String sectionName;
    /** 用户的id */
    public String uid;
    /** 题型的顺序 */
    public int quesTypeIndex;

    
    /**
     * For the three choice types, the question counts as answered once any option is chosen. Null
     * options, an empty list or no choice gives NO_ANSWER. Every other type, including 0 when
     * quesType was never set, reports HAVE_ANSWER.
     */
    public int getNormalState() {
	int type = getQuesType();

	if (type == SINGLE_CHOICE || type == MULTIPLY_CHOICE || type == TRUE_OR_FALSE) {
	    if (options != null) {
		for (QuestionOption option : options) {
		    if (option.isChoice) {
			return QuestionBean.HAVE_ANSWER;
		    }
		}
	    } else {
		return NO_ANSWER;
	    }

	    // Reached when options is non-null but no option is chosen, an empty list included.
	    return NO_ANSWER;
	}

	// 非选择类题型视为已作答
	return HAVE_ANSWER;
    }

    /**
     * Replaces userAnswer with the current selection as a side effect, so an answer copied from
     * Question is lost. The match is an exact string compare: chosen "AC" against answer "AC" is
     * correct, but against "CA" it is wrong. Non-choice types always get "" from getChoice and so
     * return NO_ANSWER.
     */
    public int getCommitPaperState() {
	userAnswer = getChoice();
	if (TextUtils.isEmpty(userAnswer)) {
	    return NO_ANSWER;
	} else if (userAnswer.equals(answer)) {
	    return QuestionBean.CORRECT_ANSWER;
	}

	return ERROR_ANSWER;
    }

    /**
     * 返回选择项
     * 
     * @return
     */
    public String getChoice() {
	// Single choice and true/false return the quesValue of the first chosen option. Multiple
	// choice joins the values of every chosen option in list order; with options A, B, C and A and
	// C chosen, the result is "AC". Other types and null options return "".
	String choice = "";
	List<QuestionOption> options = this.options;
	int type = getQuesType();
	if (options != null) {
	    for (QuestionOption option : options) {
		if (type == SINGLE_CHOICE || type == TRUE_OR_FALSE) {
		    if (option.isChoice) {
			choice = option.quesValue;
			break;
		    }
		} else if (type == MULTIPLY_CHOICE) {
		    if (option.isChoice) {
			choice += option.quesValue;
		    }
		}
	    }
	}
	return choice;
    }

    /**
     * 获取状态
     * 
     * @return
     */
    public int getState() {
	// isCommit chooses grading against the reference answer over a plain answered/unanswered
	// check.
	if (isCommit) {
	    return getCommitPaperState();
	} else {
	    return getNormalState();
	}

    }

    public boolean isCommit() {
	return isCommit;
    }

    public void setCommit(boolean isCommit) {
	this.isCommit = isCommit;
    }

    public boolean isShowAnalysis() {
	return isShowAnalysis;
    }

    public void setShowAnalysis(boolean isShowAnalysis) {
	this.isShowAnalysis = isShowAnalysis;
    }

    public QuestionBean() {
    }

    /**
     * A null question leaves every field at its default. questionType is the display text supplied
     * by the caller, while quesType takes the numeric id from the question.
     */
    public QuestionBean(Question question, ExamService eService, String uid, int position, String questionType) {
	if (question != null) {
	    this.isShowAnalysis = false;
            options = question.getOptions() == null ? new ArrayList<QuestionOption>() : question.getOptions();
            setQuesType(question.getQuesTypeID());
	    this.questionType = questionType;
	    // "0".equals(null) is false, so a null parentID also goes to the parent lookup.
	    if (!"0".equals(question.getParentID())) {// 是否存在父
		Question parentQues = eService.getQuestion(question.getParentID());
		content = parentQues.getContent() + "<br>" + question.getContent();
	    } else {
		content = question.getContent();
	    }

	    answer = question.getAnswer();
	    analysis = question.getAnalysis();
	    userAnswer = question.getUserAnswer();
	    questionId = question.getId();
	    // An empty or null uid is looked up as "0".
	    isFav = eService.isExistFavorite(questionId, TextUtils.isEmpty(uid) ? "0" : uid);
	    this.position = position;
	    score = question.getScore();
	}
    }
    
    /**
     * Needs no service: the caller supplies content and the favourite flag, and userAnswer starts
     * as "" instead of the value stored on the Question.
     */
    public QuestionBean(Question question, String content, boolean isFav, String questionType, int position) {
    	if (question != null) {
    		this.content = content;
    		this.questionType = questionType;
    		answer = question.getAnswer();
    		analysis = question.getAnalysis();
    		userAnswer = "";
    		questionId = question.getId();
    		this.isFav = isFav;
    		this.position = position;
    		this.score = question.getScore();
    		options = question.getOptions() == null ? new ArrayList<QuestionOption>() : question.getOptions();
    		quesType = question.getQuesTypeID();
    	}
    }
    
    public List<QuestionOption> getOptions() {
		return options;
	}

	public void setOptions(List<QuestionOption> options) {
		this.options = options;
	}

	public String getQuestionType() {
		return questionType;
	}

	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public int getLimitMinute() {
		return limitMinute;
	}

	public void setLimitMinute(int limitMinute) {
		this.limitMinute = limitMinute;
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	public boolean isFav() {
		return isFav;
	}

	public void setFav(boolean isFav) {
		this.isFav = isFav;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public double getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public int getQuesType() {
		return quesType;
	}

	public void setQuesType(int quesType) {
		this.quesType = quesType;
	}

	/**
	 * Fills a single bean created with the builder. Each call changes it and returns this, and
	 * build returns that same instance, so calls made after build still change the bean already
	 * handed out.
	 */
	public static class Builder {
    	private QuestionBean bean = new QuestionBean();

        public QuestionBean build() {
            return bean;
        }
        
        public Builder position(int position){
        	bean.setPosition(position);
        	return this;
        }

        /**
         * Fills content, favourite flag, display type name, ids, type, options, answer, analysis
         * and score; position and userAnswer are not touched. The favourite is queried twice:
         * first with an empty uid mapped to "0", then through isFav with uid passed unchanged, and
         * the second result is the one kept.
         */
        public Builder question(Question q, ExamService eService, String uid) {

            if (!"0".equals(q.getParentID())) {// 是否存在父
                Question parentQues = eService.getQuestion(q.getParentID());
                content(parentQues.getContent() + "<br>" + q.getContent());
            } else {
            	content(q.getContent());
            }
            bean.isFav = eService.isExistFavorite(q.getId(), TextUtils.isEmpty(uid) ? "0" : uid);
            // Ids outside 1 to 5 leave questionType as it was, null on a fresh builder.
            switch (q.getQuesTypeID()) {
				case 1:
					questionType("单项选择题");
					break;
				case 2:
					questionType("多项选择题");
					break;
				case 3:
					questionType("判断题");
					break;
				case 4:
					questionType("简答题");
					break;
				case 5:
					questionType("材料题");
					break;
            }
            bean.setQuestionId(q.getId());
            isFav(q.getId(), uid, eService);
            quesType(q.getQuesTypeID());
            options(q.getOptions() == null ? new ArrayList<QuestionOption>() : q.getOptions());
            answer(q.getAnswer())
            .analysis(q.getAnalysis())
            .questionId(q.getId())
            .score(q.getScore());
            return this;
        }

        public Builder content(String content) {
            bean.setContent(content);
            return this;
        }
        
        public Builder answer(String answer) {
        	bean.setAnswer(answer);
        	return this;
        }

        public Builder analysis(String analysis) {
            bean.setAnalysis(analysis);
            return this;
        }

        public Builder questionId(String questionId) {
        	bean.setQuestionId(questionId);
        	return this;
        }

        public Builder questionType(String questionType) {
        	bean.setQuestionType(questionType);
        	return this;
        }

        public Builder quesType(int quesType) {
        	bean.setQuesType(quesType);
        	return this;
        }

        public Builder score(float score) {
        	bean.setScore(score);
        	return this;
        }

        /**
         * Passes uid straight to the service, without the "0" substitution used elsewhere.
         */
        public Builder isFav(String questionId, String uid, ExamService eService) {
        	bean.setFav(eService.isExistFavorite(questionId, uid));
        	return this;
        }
        
        public Builder options(List<QuestionOption> options) {
        	bean.setOptions(options);
        	return this;
        }
    }

}
