/*
 * Shows the stored push messages in a list and marks them read once shown. Each onResume reloads
 * the list from MsgService. A non-empty result gets a new adapter and then every row is set read,
 * while an empty or failed load shows a toast and clears the adapter. init creates the service
 * that fillData relies on, and the back button closes the screen with an exit animation.
 */
package com.obdera.chinaacc.ebook.pad.push.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.activity.AppBaseActivity;
import com.obdera.chinaacc.ebook.pad.app.uitl.AppUtil;
import com.obdera.chinaacc.ebook.pad.push.adapter.MsgPushAdapter;
import com.obdera.chinaacc.ebook.pad.push.entity.PushMsg;
import com.obdera.chinaacc.ebook.pad.push.service.MsgService;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息列表
 */
public class PushMessageActivity extends AppBaseActivity {
    private PushMessageActivity context;
    private ListView msgListView;
    private MsgPushAdapter msgAdapter;
    private List<PushMsg> pushMsgs;
    private ImageButton head_left;
    private TextView head_title;
    private MsgService msgService;

    /**
     * Reloads on every return to the screen, so messages stored in the meantime appear.
     */
    protected void onResume() {
        super.onResume();
        fillData();
    }

    /**
     * 填充消息列表
     */
    private void updateMsgGrid() {
        msgAdapter = new MsgPushAdapter(context,
                R.layout.activity_push_message_item, pushMsgs);
        msgListView.setAdapter(msgAdapter);
        try {
            // Runs after the adapter has received the already loaded list, so the rows shown still
            // carry the read flags they had before this visit.
            msgService.updatePushHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 填充数据
     */
    private void fillData() {
        pushMsgs = msgService.selectPushMsgs();
        // selectPushMsgs gives null rather than an empty list, so both checks are needed.
        if (pushMsgs != null && pushMsgs.size() > 0) {
            updateMsgGrid();
        } else {
            AppUtil.showToast(context, R.drawable.tips_error,
                    R.string.no_push_message);
            msgListView.setAdapter(null);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_push_message);
    }

    @Override
    protected void init() {
        context = this;
        msgService = new MsgService(context);
        pushMsgs = new ArrayList<PushMsg>();
    }

    @Override
    protected void findViews() {
        msgListView = (ListView) findViewById(R.id.msgListView);
        head_left = (ImageButton) findViewById(R.id.ib_left_button);
        head_title = (TextView) findViewById(R.id.tv_middle_title);
        head_title.setText("消息");

    }

    @Override
    protected void setListeners() {
        head_left.setOnClickListener(this);
    }

    @Override
    protected void handleMessage() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_left_button:
                finish();
                // Called after finish so the exit uses push_left_out with no enter animation.
                context.overridePendingTransition(0, R.anim.push_left_out);
                break;
            default:
                break;
        }
        super.onClick(v);
    }
}
