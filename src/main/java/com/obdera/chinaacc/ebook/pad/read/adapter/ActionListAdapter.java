/*
 * Backs a list that shows either the user's questions (Faq) or their notes (Note), chosen by which
 * constructor builds it and kept in Type. getCount, getItem and getView all branch on Type to read
 * either list or nlist. getView inflates item_read_action rows, caches their child views in an
 * ActionView holder, and fills them for the current mode. Each row's button gets a MyClickListener
 * that forwards clicks to the ReadViewActionListener, so setReadViewActionListener must be called
 * before any button is clicked. Both constructors pick the text colour from night mode or the
 * saved reading theme and build htmlStart from it.
 */
package com.obdera.chinaacc.ebook.pad.read.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.ebook.pad.R;
import com.obdera.chinaacc.ebook.pad.app.config.Preference;
import com.obdera.chinaacc.ebook.pad.faq.entity.Faq;
import com.obdera.chinaacc.ebook.pad.faq.util.DateUtils;
import com.obdera.chinaacc.ebook.pad.read.entity.Note;
import com.obdera.chinaacc.ebook.pad.read.view.ReadView;
import com.obdera.lib.utils.StringUtil;

import java.util.List;

/**
 * 提问与笔记列表
 *
 */
public class ActionListAdapter extends BaseAdapter {

    /**
     * Read only when Type is 0, the question mode.
     */
    private  List<Faq> list;// 提问数据
    private  String color;
    public boolean deleteState = false;
    private List<Integer> listDelete;
    private String basedir = "file:///android_asset/";
    private String htmlStart = "<html><body style=\"color:white\">";
    private String htmlend = "</body></html>";
    private String contentStr = "";
    private Context mContext;
    /**
     * These are the codes MyClickListener passes to actionFaqBtnClick, telling editing a draft (0)
     * apart from asking a follow-up (1).
     */
    public  static int faq_edit=0;
   public  static int faq_askmore=1;
   public  static int faq_add=3;
    ReadView.ReadViewActionListener mReadViewActionListener;
    private List<Note> nlist;// 笔记数据
    private String cssStyleImportant = "style=\"background-color:#a4c46e; background-position: 50% 90%; padding:0\"";

    private String cssStyleWave = "style=\"background-image:url('wave.png'); background-origin: border-box; background-clip: border-box; background-position: 50% 100%; background-repeat: repeat no-repeat; padding:0 0 2px 0;\"";

    /**
     * Question-mode constructor: Type keeps its default 0. In night mode the colour is a fixed
     * grey; otherwise the saved theme index selects an entry of ThemeAdapter.colors, and that
     * colour goes into the body style of htmlStart.
     */
    public ActionListAdapter(Context mContext,List<Faq> mFaqlist) {
        this.mContext=mContext;
        this.list = mFaqlist;
        if(Preference.getInstance().readReadNightModel()){
            color = "#969696";
        }else{
            color = ThemeAdapter.colors[Preference.getInstance().readRreadTheme()];
        }
        htmlStart = "<html><body style=\"color:" + color + "\">";
    }


    /**
     * Note-mode constructor: the type argument is stored in Type, and getView fills note rows only
     * when it is 1.
     */
    public ActionListAdapter(Context mContext,List<Note> mNoteLlist,int type) {
        this.mContext=mContext;
        this.nlist = mNoteLlist;
        this.Type=type;
        if(Preference.getInstance().readReadNightModel()){
            color = "#969696";
        }else{
            color = ThemeAdapter.colors[Preference.getInstance().readRreadTheme()];
        }
        htmlStart = "<html><body style=\"color:" + color + "\">";
    }

    @Override
    public int getCount() {
        // A null list counts as 0 rows, so an adapter built with no data shows an empty list.
        if(Type==0){
            return (list == null) ? 0 : list.size();
        }else{
            return (nlist == null) ? 0 : nlist.size();
        }

    }

    @Override
    public Object getItem(int position) {
        return  Type==0 ? list.get(position): nlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index.
        return position;
    }
    public void setReadViewActionListener(ReadView.ReadViewActionListener readViewActionListener) {
        this.mReadViewActionListener = readViewActionListener;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Any exception while binding is printed and the row is returned as far as it was filled,
        // so one bad item does not stop the list from drawing.
        try{
            ActionView holder = null;
            // Child views are looked up once per inflated row and kept in the tag; recycled rows
            // keep the visibility left by their last item, so each branch below sets the
            // visibility of every view it uses.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_read_action, null);
                holder = new ActionView();
                holder.askdate = (TextView) convertView
                        .findViewById(R.id.date);
                holder.askcontent = (TextView) convertView
                        .findViewById(R.id.actioncontext);
                holder.lasask= (TextView) convertView.findViewById(R.id.item_txt_lastfaq);
                holder.wait= (TextView) convertView.findViewById(R.id.item_action_txt_wait);
                holder.answerdate= (TextView) convertView.findViewById(R.id.item_action_txt_answerdate);
                holder.answer= (TextView) convertView.findViewById(R.id.item_txt_answer);
                holder.askmore= (Button) convertView.findViewById(R.id.item_action_bt_askmore);
                holder.faqLL= (LinearLayout) convertView.findViewById(R.id.item_bottom_ll);
                convertView.setTag(holder);
            } else {
                holder = (ActionView) convertView.getTag();
            }
            if(Type==0){
                Faq far=list.get(position);
                holder.faqLL.setVisibility(View.VISIBLE);
                holder.askcontent.setText("问："+far.getFaqContent());
                holder.askdate.setText(DateUtils.formatDate(far.getSubmitDate())+" 提问");
                // An isDraft of "0" is a submitted question: it shows the earlier question unless
                // the item is a topic or has no old content, then either the waiting label or the
                // answer, and the button becomes a follow-up sending faq_askmore. Any other
                // isDraft value is treated as a draft: the answer views are hidden and the button
                // sends faq_edit.
                if("0".equals(far.getIsDraft())){
                    if(!"1".equals(far.getIsTopic()) && !StringUtil.isEmpty(far.getOldContent())){
                        holder.lasask.setVisibility(View.VISIBLE);
                        holder.lasask.setText("此前提问："+far.getOldContent());
                    }else{
                        holder.lasask.setVisibility(View.GONE);
                    }
                    if(!"1".equals(far.getIsAnswer())){
                        holder.wait.setVisibility(View.VISIBLE);
                        holder.answerdate.setVisibility(View.GONE);
                        holder.answer.setVisibility(View.GONE);
                    }else{
                        holder.wait.setVisibility(View.GONE);
                        holder.answer.setVisibility(View.VISIBLE);
                        holder.answerdate.setVisibility(View.VISIBLE);
                        holder.answerdate.setText(DateUtils.formatDate(list.get(position).getAnswerDate())+" 回答");
                        // Concatenating the parsed Spanned with the prefix turns it into plain
                        // text, so HTML tags are removed but their styling is not kept.
                        holder.answer.setText("答："+Html.fromHtml(far.getAnswerContent()));
                    }
                    holder.askmore.setText("追问");
                    holder.askmore.setOnClickListener(new MyClickListener(holder,list.get(position),0,faq_askmore));
                }else{
                    holder.askmore.setText("编辑");
                    holder.wait.setVisibility(View.GONE);
                    holder.answer.setVisibility(View.GONE);
                    holder.answerdate.setVisibility(View.GONE);
                    if(!"1".equals(far.getIsTopic()) && !StringUtil.isEmpty(far.getOldContent())){
                        holder.lasask.setVisibility(View.VISIBLE);
                        holder.lasask.setText("此前提问："+far.getOldContent());
                    }else{
                        holder.lasask.setVisibility(View.GONE);
                    }
                    holder.askmore.setOnClickListener(new MyClickListener(holder,list.get(position),0,faq_edit));
                }

            }else{
                // Note rows hide the whole question footer and show the note text and its submit
                // date reformatted by getFormatDateStr4.
                if(Type==1) {
                    holder.faqLL.setVisibility(View.GONE);
                    holder.askcontent.setText(nlist.get(position).getNote_content());
                    holder.wait.setVisibility(View.GONE);
                    String subDate= nlist.get(position).getSubmit_date();
                    String newDate= DateUtils.getFormatDateStr4(subDate);
                    holder.askdate.setText(newDate);
                    holder.askmore.setText("编辑");
                    // Type 1 routes the click to note editing; the action code 0 is ignored for
                    // notes.
                    holder.askmore.setOnClickListener(new MyClickListener(holder, nlist.get(position), 1, 0));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
    /**
     * Holds a row's child views so a recycled row does not search its layout again.
     */
    class ActionView {
        TextView askdate;
        TextView askcontent;
        TextView lasask;
        TextView wait;
        TextView answerdate;
        TextView answer;
        Button askmore;
        LinearLayout faqLL;

    }
    /**
     * 0 means questions, 1 means notes; only the note constructor changes it.
     */
    private int Type=0;//0：提问  1：笔记
    /**
     * Captures the item when the row is bound; getView makes a new listener on every bind, so a
     * click always refers to the item the row currently shows.
     */
    class MyClickListener implements View.OnClickListener {
        ActionView holder;
        Object _object;
        int _type;
        int _actionType;
        public MyClickListener(ActionView holder ,Object object,int type,int actionType){
            this.holder=holder;
            this._object=object;
            this._type=type;
            this._actionType=actionType;
        }
        @Override
        public void onClick(View v) {
            // Type 0 casts the item to Faq and reports its action code, doing nothing for codes
            // other than ask-more and edit; type 1 casts it to Note and calls EditNoteClick with
            // 0.
            switch(_type){
                case 0:
                    if(_actionType==faq_askmore){
                        mReadViewActionListener.actionFaqBtnClick((Faq)_object,faq_askmore);
                    }else if(_actionType==faq_edit){
                        mReadViewActionListener.actionFaqBtnClick((Faq)_object,faq_edit);
                    }
                    break;
                case 1:
                    mReadViewActionListener.EditNoteClick(0, (Note) _object);
                    break;
            }
        }


    }

}
