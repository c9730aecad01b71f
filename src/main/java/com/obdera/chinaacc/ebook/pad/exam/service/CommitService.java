/*
 * Pushes the current user's local favorite and mistake questions to the server and sends
 * server-side deletes for questions marked deleted locally. Each intent runs on the IntentService
 * worker thread: it loads the questions, sorts them by ebook id, then splits them into an upload
 * list and per-ebook groups of deleted questions. Each group becomes one delete request, and all
 * pending questions go in a single upload request, each signed with an MD5 pkey. The Volley
 * callbacks run later, after onHandleIntent has returned. They reach back into the fields that
 * groupQuestions filled (pendingQuestions and storedQuestions) and into questionStore to update or
 * clear local rows.
 */
package com.obdera.chinaacc.ebook.pad.exam.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.ebook.pad.app.config.AppConstants;
import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.app.util.ApiUtil;
import com.obdera.chinaacc.ebook.pad.app.util.DateUtil;
import com.obdera.chinaacc.ebook.pad.exam.entity.Question;
import com.obdera.chinaacc.ebook.pad.exam.request.DeleteQuestionsRequest;
import com.obdera.chinaacc.ebook.pad.exam.request.UploadQuestionsRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的习题上传至后台
 */
public class CommitService extends IntentService {
    // 收藏的id
    private ArrayList<String> favoriteIds = new ArrayList<String>();
    // 需要上传的题目，上传成功后标记为已上传
    private List<Question> pendingQuestions = new ArrayList<Question>();

    private QuestionStore questionStore;
    private List<Question> storedQuestions;

    /**
     * The name passed to super names the IntentService worker thread.
     */
    public CommitService() {
        super("CommitService");
    }

    @Override
    public void onCreate() {
        // questionStore is built once per service instance, and the Volley callbacks later use it
        // to change local rows.
        super.onCreate();
        questionStore = new QuestionStore();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // When offline nothing is queued, so local upload and delete flags stay as they were until
        // a later intent.
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            List<Question> allQuestions;
            List<Question> questionsToUpload = new ArrayList<Question>();
            List<Map<String, Object>> ebookQuestions = new ArrayList<Map<String, Object>>();
            allQuestions = QuestionLoader
                    .loadQuestions(PageExtra.getUid(), false, false);
            // Returning here means there is no delete or upload, and saved questions are not read
            // either.
            if (allQuestions == null || allQuestions.isEmpty()) {
                return;
            }

            // Sorting must come before groupQuestions, which only merges deleted questions whose
            // ebook ids are adjacent.
            sortByEbookId(allQuestions);
            groupQuestions(questionsToUpload, ebookQuestions, allQuestions);
            String uid = PageExtra.getUid();
            // Delete requests are queued before the upload, but each completes on its own and
            // neither waits for the other.
            deleteRemovedQuestions(ebookQuestions, uid);
            uploadQuestions(questionsToUpload, uid);

        }
    }

    private void uploadQuestions(final List<Question> questionsToUpload,
                                 final String uid) {
        if (questionsToUpload != null && !questionsToUpload.isEmpty()) {
            String questionsInfo = buildQuestionsJson(questionsToUpload);
            Logger.info("CommitService", "uploadQues questionsInfo = "
                    + questionsInfo);
            Logger.info("CommitService",
                    "quesToUpload.size = " + questionsToUpload.size());
            String time = DateUtil.formatTime(new Date());
            // The signature concatenates uid, time, payload and key in this order; the delete
            // request uses a different order, with ids before time.
            String pkey = Md5.encode(uid + time + questionsInfo
                    + ApiUtil.getKey());
            String url = ApiUtil.getBaseUrl()
                    + AppConstants.UPLOAD_QUESTIONS_PATH;
            UploadQuestionsRequest request = new UploadQuestionsRequest(
                    url, new Response.Listener<Map<String, Object>>() {
                @Override
                public void onResponse(Map<String, Object> response) {
                    String code = (String) response.get("code");
                    if (!"1".equals(code)) { // 成功时才需要更新本地
                        Logger.error("CommitService", "上传“我的习题”失败");
                        return;
                    }
                    // Only pendingQuestions are flagged isUpload=1, and it holds the loaded
                    // questions but not the saved ones appended later. Each flag goes to the
                    // favorite table if the question is a favorite, otherwise to the mistake
                    // table.
                    for (Question question : pendingQuestions) {
                        String collect = "QZ_MEMBER_MIS_QUES";
                        if (question.isFavorite()) {
                            collect = "QZ_MEMBER_FAV_QUES";
                        }
                        List<Map<String, String>> update = new ArrayList<Map<String, String>>();
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("key", "isUpload");
                        map.put("value", "1");
                        update.add(map);
                        questionStore.update(collect, uid,
                                question.getQuestionId(), update);

                    }
                    // Saved questions were included in this upload, so after a successful response
                    // they are cleared rather than flagged.
                    if ((storedQuestions != null) && (storedQuestions.size() > 0)) {
                        questionStore
                                .clearSavedQuestions(PageExtra.getUid());
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.error("CommitService", "上传“我的习题”失败");
                    CommitService.this.stopSelf();
                }
            });

            // Volley declares getParams as throwing AuthFailureError, hence the try. The values go
            // into the map getParams returns.
            try {
                Map<String, String> map = request.getParams();
                map.put("time", time);
                map.put("uid", uid);
                map.put("questionsInfo", questionsInfo);
                map.put("pkey", pkey);

            } catch (Exception e) {
                e.printStackTrace();
            }
            BaseApplication.getInstance().getRequestQueue().add(request);
        }
    }

    private void deleteRemovedQuestions(
            List<Map<String, Object>> ebookQuestions, final String uid) {
        // Each ebook group becomes its own request, so a failure for one ebook leaves the other
        // groups' local rows untouched.
        for (Map<String, Object> map : ebookQuestions) { // 按教辅分开
            final List<Question> questions = (List<Question>) map.get("questions");
            String time = DateUtil.formatTime(new Date());
            String questionIds = joinQuestionIds(questions);
            String ebookId = (String) map.get("ebookID");
            // The delete signature hashes uid, joined ids, time and key, which is not the upload's
            // order.
            String pkey = Md5.encode(uid + questionIds + time
                    + ApiUtil.getKey());
            String url = ApiUtil.getBaseUrl()
                    + AppConstants.DELETE_QUESTIONS_PATH;
            DeleteQuestionsRequest request = new DeleteQuestionsRequest(
                    url, new Response.Listener<Map<String, Object>>() {
                @Override
                public void onResponse(Map<String, Object> response) {
                    String code = (String) response.get("code");
                    // A local row is deleted only on code "1"; on any other code or a network
                    // error the row stays for the next run.
                    if ("1".equals(code)) { // 成功时才需要更新本地
                        for (Question q : questions) {
                            String strQID = q.getQuestionId();
                            String category = "QZ_MEMBER_MIS_QUES";
                            // Only the table is chosen here: a question present in the favorite
                            // table is deleted from it, otherwise from the mistake table.
                            if (questionStore
                                    .exists(uid, strQID,
                                            "QZ_MEMBER_FAV_QUES")) {
                                category = "QZ_MEMBER_FAV_QUES";
                                questionStore.delete(
                                        category, uid,
                                        strQID);
                            } else {
                                questionStore.delete(
                                        category, uid,
                                        strQID);
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.warn("killQues", "在线删除题目失败");
                }
            });
            try {
                Map<String, String> map1 = request.getParams();
                map1.put("time", time);
                map1.put("uid", uid);
                map1.put("questionID", questionIds);
                map1.put("ebookID", ebookId);
                // operateType "0" is sent with every delete request built here.
                map1.put("operateType", "0");
                map1.put("pkey", pkey);
            } catch (Exception e) {
                e.printStackTrace();
            }

            BaseApplication.getInstance().getRequestQueue().add(request);
        }
    }

    /**
     * 分组
     */
    private void groupQuestions(List<Question> questionsToUpload,
                                List<Map<String, Object>> ebookQuestions, List<Question> allQuestions) {
        // A deleted question can also land in the upload list if it is unuploaded and a favorite
        // or mistake.
        List<Question> markedQuestions = new ArrayList<Question>();
        // 分出错误的和收藏的
        for (int i = 0; i != allQuestions.size(); i++) {
            Question question = allQuestions.get(i);
            if (!question.isUploaded()
                    && (question.isFavorite() || question.isMistake())) {
                questionsToUpload.add(question);
            }
            if (question.isDeleted()) { // 已删除的，需上传删除操作
                markedQuestions.add(question);
            }

            if (question.isFavorite()) {
                favoriteIds.add(question.getQuestionId());
            }
        }

        // Copied before saved questions are appended, so the upload callback only flags locally
        // loaded questions.
        pendingQuestions.addAll(questionsToUpload);

        storedQuestions = questionStore
                .getSavedQuestions(PageExtra.getUid());
        // Saved questions whose id matches a loaded favorite are skipped, so that favorite is not
        // sent twice.
        for (Question q : storedQuestions) {
            if (!favoriteIds.contains(q.getQuestionId())) {
                questionsToUpload.add(q);
            }
        }

        Map<String, Object> ebookHashMap = null; // 已删除的，按ebookId分组存储
        String preEbookId = "";
        // Runs of equal ebook id become one map each, and a map is added when the id changes or at
        // the last index. For example, ids [A,A,B] give i=0 new A; i=1 add; i=2 emit A, new B and
        // emit it, so the result is [{A:[q0,q1]},{B:[q2]}].
        for (int i = 0; i < markedQuestions.size(); i++) {
            Question q = markedQuestions.get(i);

            String curQebookId = q.getEbookId();
            // A null ebook id never equals preEbookId, so each such question opens its own group.
            if (ebookHashMap == null || !preEbookId.equals(curQebookId)) {
                if (ebookHashMap != null) {
                    ebookQuestions.add(ebookHashMap);
                }
                ebookHashMap = new HashMap<String, Object>();
                preEbookId = curQebookId;
                ebookHashMap.put("ebookID", curQebookId);
                ebookHashMap.put("questions", new ArrayList<Question>());
                ((List<Question>) ebookHashMap.get("questions")).add(q);
                // A new group on the last index must be added here, as no later iteration will
                // emit it.
                if (markedQuestions.size() - 1 == i) {
                    ebookQuestions.add(ebookHashMap);
                }
            } else {
                if (i == markedQuestions.size() - 1) {
                    ((List<Question>) ebookHashMap.get("questions")).add(q);
                    ebookQuestions.add(ebookHashMap);
                } else {
                    ((List<Question>) ebookHashMap.get("questions")).add(q);
                }
            }
        }
    }

    // 排序
    public static void sortByEbookId(List<Question> list) {
        // Empty or null ebook ids sort before non-empty ones, and two empty ids compare equal.
        // Others compare lexicographically, so "10" sorts before "9". Collections.sort is stable,
        // so questions keep their loaded order within an ebook.
        Collections.sort(list, new Comparator() {
            public int compare(Object a, Object b) {
                Question qa = (Question) a;
                Question qb = (Question) b;
                return compareQuestions(qa, qb);
            }

            public int compareQuestions(Question a, Question b) {
                String eba = a.getEbookId();
                String ebb = b.getEbookId();
                if ((TextUtils.isEmpty(eba)) || (TextUtils.isEmpty(ebb))) {

                    if ((!TextUtils.isEmpty(eba))
                            && (TextUtils.isEmpty(ebb))) {
                        return 1;
                    }
                    if ((TextUtils.isEmpty(eba))
                            && (!TextUtils.isEmpty(ebb))) {
                        return -1;
                    }
                    return 0;
                }
                return eba.compareTo(ebb);
            }
        });
    }

    /**
     * 转换为服务端指定值得需要上传的题目信息
     */
    private String buildQuestionsJson(List<Question> questionsToUpload) {
        // On any JSON exception the method returns "" rather than a partial payload, since result
        // is assigned only after the loop.
        String result = "";
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            for (Question question : questionsToUpload) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("questionID", question.getQuestionId());
                jsonObject1.put("ebookID", question.getEbookId());
                jsonObject1.put("sectionID", question.getSectionId());
                jsonObject1.put("chapterID", question.getChapterId());
                // cFlag is "2" for favorites and "1" otherwise; isRecycled becomes "1" or "0".
                // With org.json, putting a null value removes the key, so null ids are left out of
                // that entry.
                jsonObject1.put("cFlag",
                        question.isFavorite() ? "2" : "1");
                jsonObject1.put("userAnswer", question.getUserAnswer());
                jsonObject1.put("isRecycled",
                        question.isRecycled() ? "1" : "0");

                jsonArray.put(jsonObject1);
            }
            jsonObject.put("questionsInfo", jsonArray);
            result = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 把questions列表中的所有QuestionID按照逗号分隔拼接成一个字符串的返回
     */
    public static String joinQuestionIds(List<Question> questions) {
        // Builds a comma-separated id list with no trailing comma, for example ids 11 and 12 give
        // "11,12". An empty list gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i != questions.size(); i++) {
            sb.append(questions.get(i).getQuestionId());
            if (i != questions.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }
}
