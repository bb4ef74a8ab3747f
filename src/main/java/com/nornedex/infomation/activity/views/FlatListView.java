/*
 * Shows a comment's replies as one-line rich-text rows inside a list that takes the full height of
 * its content. setComments stores the parent comment and reply list, and the inner adapter draws
 * at most three rows: with more than two replies, the third row becomes a "查看N条评论" summary.
 * Tapping a user name opens that user's home screen through onUserClick. Row taps and long presses
 * are passed, with the parent comment and reply, to the host Context when it implements
 * EventBridge; the listener is taken on attach and cleared on detach.
 */
package com.nornedex.infomation.activity.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nornedex.infomation.R;
import com.nornedex.infomation.activity.beans.CommentBean;
import com.nornedex.infomation.activity.beans.UserBean;
import com.nornedex.infomation.user.activities.UserHomeActivity;
import com.nornedex.infomation.utils.ClickThrottle;

import java.util.List;

/**
 * 用一个ListView来显示评论
 */
public class FlatListView extends ListView implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
    /**
     * Host Context cast to EventBridge; null while detached or when the Context does not implement
     * it, so each callback checks it first.
     */
    EventBridge listener;
    /**
     * Reply list, null until setComments is called; the adapter treats null as zero rows.
     */
    protected List<CommentBean.SubCommentBean> subComments;
    CommentBean comment;
    CommentAdapter adapter;

    public FlatListView(Context context) {
        super(context);
        init();
    }

    public FlatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlatListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        adapter=new CommentAdapter();
        setAdapter(adapter);
        setOnItemClickListener(this);
        setOnItemLongClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(getContext() instanceof EventBridge) {
            listener= (EventBridge) getContext();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        listener=null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Keeps both references as given. requestLayout is needed because the measured height depends
     * on the row count (see onMeasure).
     */
    public void setComments(CommentBean comment,List<CommentBean.SubCommentBean> subComments) {
        this.comment=comment;
        this.subComments=subComments;
        requestLayout();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A very large AT_MOST height makes ListView measure every row and report their summed
        // height, so all rows show without inner scrolling. Shifting right by 2 keeps the value
        // inside the bits MeasureSpec uses for size, since the mode takes the top two bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2,MeasureSpec.AT_MOST));
    }

    public class CommentAdapter extends BaseAdapter implements UserClickableSpan.UserClickListener{

        /**
         * highlightColor is used only for the summary row; textColor is used for normal reply
         * rows.
         */
        int highlightColor= Color.parseColor("#B6BDCD"),textColor=Color.parseColor("#707070");
        public Object getItem(int position) {
            return getComment(position);
        }

        /**
         * Row count examples: null or empty gives 0, two replies give 2, five replies give 3 (two
         * replies plus the summary row).
         */
        public int getCount() {
            int len= subComments==null?0: subComments.size();
            if(hasMoreComments()) {
                len=3;
            }
            return len;
        }

        /**
         * When true, the row at index 2 shows the summary text instead of a reply.
         */
        public boolean hasMoreComments() {
            return subComments!=null && subComments.size()>2;
        }

        /**
         * The position must be inside the list. The summary row at index 2 is safe because this
         * case only arises when there are at least three replies.
         */
        public CommentBean.SubCommentBean getComment(int position) {
            return subComments.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Fetched before the summary check, which works because index 2 exists whenever the
            // summary row is shown.
            CommentBean.SubCommentBean bean=getComment(position);
            if(convertView==null) {
                // The layout root must be a TextView, because it is cast to one just below.
                convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.view_flat_list_item,parent,false);
                // A clickable row would take the touch itself, and the ListView's onItemClick
                // would then not fire.
                convertView.setClickable(false);
                ItemHolder holder=new ItemHolder();
                holder.textView= (TextView) convertView;
                convertView.setTag(holder);
            }
            ItemHolder holder= (ItemHolder) convertView.getTag();
            holder.textView.setFocusable(false);
            // The summary row is the last row. With five replies it reads "查看5条评论" in the
            // highlight color.
            if(hasMoreComments() && position==getCount()-1) {
                holder.textView.setTextColor(highlightColor);
                holder.textView.setText("查看" + subComments.size() + "条评论");
            }else {
                holder.textView.setTextColor(textColor);
                // hasImage adds a "[图片]" marker in front of the reply text.
                boolean hasImage=(bean.getMedia() != null && bean.getMedia().getPreview() != null);
                // The reply format is used when the type is not 1 and the author differs from the
                // target user; it needs getTargetUser to be non-null.
                if (bean.getType() != 1 &&  !bean.getUser().getId().equals(bean.getTargetUser().getId())) {
                    //显示格式：用户名 回复 用户名：留言
                    String stringBuilder = bean.getUser().getNickname() + " 回复 " + bean.getTargetUser().getNickname() + ":" + (hasImage ? "[图片]" : "") + bean.getText();
                    SpannableString string = new SpannableString(stringBuilder);
                    UserClickableSpan span1 = new UserClickableSpan();
                    span1.setUser(bean.getUser());
                    int subStart =0;
                    int subEnd = bean.getUser().getNickname().length();
                    string.setSpan(span1, subStart, subEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span1.setListener(this);

                    span1 = new UserClickableSpan();
                    span1.setUser(bean.getTargetUser());
                    // Worked offsets: for author "Ann" (3 chars), the first span is 0..3. " 回复 "
                    // is 4 chars, so target "Bo" spans 7..9.
                    int subStart2 = subEnd + " 回复 ".length();
                    int subEnd2 = bean.getTargetUser().getNickname().length() + subStart2;
                    span1.setListener(this);
                    string.setSpan(span1, subStart2, subEnd2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.textView.setText(string);
                } else {
                    //显示格式：用户名：留言
                    String stringBuilder = bean.getUser().getNickname() + ": " + (hasImage ? "[图片]" : "") + bean.getText();
                    SpannableString string = new SpannableString(stringBuilder);
                    UserClickableSpan span1 = new UserClickableSpan();
                    span1.setUser(bean.getUser());
                    int subStart = 0;
                    int subEnd = bean.getUser().getNickname().length();
                    span1.setListener(this);
                    // Only the author's name is clickable in this format.
                    string.setSpan(span1, subStart, subEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.textView.setText(string);
                }
            }
            return convertView;
        }

        public class ItemHolder {
            TextView textView;
        }

        /**
         * ClickThrottle drops rapid repeat taps. The user id is sent to UserHomeActivity under the
         * "uid" extra.
         */
        public void onUserClick(UserBean user) {
            if(ClickThrottle.isClickAllowed()) {
                Intent intent=new Intent(getContext(),UserHomeActivity.class);
                intent.putExtra("uid",user.getId());
                getContext().startActivity(intent);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The summary row also passes this check, because its index 2 is less than the size, so
        // tapping it sends the third reply.
        if(subComments!=null && position<subComments.size() && listener!=null) {
            listener.event("ItemClick",position,comment,subComments.get(position));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so no item click follows it.
        if(listener!=null ){
            listener.event("LongClickSub",comment,subComments.get(position));
        }
        return true;
    }
}
