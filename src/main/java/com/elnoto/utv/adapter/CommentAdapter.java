/*
 * Shows comments in a list. Each row gives the commenter's name followed by "的评论：", the text, and
 * a relative time. A Comment built with the three-argument constructor turns its millisecond
 * timestamp into that relative label once, and addItem puts each new comment at the top.
 */
package com.elnoto.utv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoto.utv.R;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {

    private Context mContext;

    private ArrayList<Comment> list = new ArrayList<CommentAdapter.Comment>();

    public CommentAdapter(Context context) {

        mContext = context;
    }

    public void addItem(Comment comment) {
        // Inserted at index 0 so the most recently added comment appears first. The caller must
        // call notifyDataSetChanged.
        list.add(0, comment);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Comment getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        Comment comment = getItem(position);

        CommentHolder holder = null;

        // Recycled rows reuse the CommentHolder stored as their tag, so getCommentHolder's lookups
        // run once per inflated row.
        if (convertView != null) {

            view = convertView;
            holder = (CommentHolder) view.getTag();

        } else {

            view = LayoutInflater.from(mContext).inflate(R.layout.comment_program_item, null);
            holder = getCommentHolder(view);

            view.setTag(holder);
        }

        // The name is followed by the "的评论：" suffix.
        holder.tv_userName.setText(comment.getUserName() + "的评论：");
        holder.tv_content.setText(comment.getContent());
        holder.tv_time.setText(comment.getTime());

        return view;
    }

    private CommentHolder getCommentHolder(View view) {

        CommentHolder holder = new CommentHolder();

        holder.tv_userName = (TextView) view.findViewById(R.id.comment_user_name);
        holder.tv_content = (TextView) view.findViewById(R.id.comment_user_text);
        holder.tv_time = (TextView) view.findViewById(R.id.comment_user_time);

        return holder;
    }

    public static class Comment {

        private String userName;

        private String content;

        private String time;

        public Comment() {
        }

        public Comment(String userName, String content, String time) {
            this.userName = userName;
            this.content = content;
            // The label is fixed here and never recomputed, so a row keeps its original wording
            // however long it is shown. setTime stores its argument unconverted.
            this.time = computerTime(time);
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        // time为毫秒数，转换为相对当前时间的描述
        private String computerTime(String time) {
            // Both times are cut to whole seconds before subtracting. Example: 125 seconds gives
            // "2分钟以前", 7,300 seconds gives "2小时以前", and 86,400 or more gives "很久以前". A future
            // timestamp makes the difference negative, which falls into the under-60 case, "刚刚".
            // Long.parseLong throws NumberFormatException on text that isn't a number.
            long curTime = System.currentTimeMillis() / 1000;
            long tempTime = Long.parseLong(time) / 1000;
            long dur = curTime - tempTime;
            String s = "";
            if (dur < 60) {
                s = "刚刚";
                return s;
            } else {
                long nim = dur / 60;
                if (nim < 60) {
                    s = nim + "分钟以前";
                    return s;
                } else {
                    long hour = dur / 3600;
                    if (hour < 24) {
                        s = hour + "小时以前";
                        return s;
                    } else {
                        s = "很久以前";
                        return s;
                    }
                }
            }
        }
    }

    /**
     * Views found once per inflated comment row and kept as that row's tag.
     */
    class CommentHolder {

        TextView tv_userName;

        TextView tv_content;

        TextView tv_time;
    }

}
