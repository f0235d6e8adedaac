/*
 * Shows messages in a RecyclerView, each row with name, date, content, an unread dot and a delete
 * view, all on one layout. A row has three tap targets. The whole row reports onItemClick through
 * the shared mClick, and the tv_delete view reports onTagClick with ITEM_TAG0. The cl_item area
 * calls the separate Listener to open a team-sport or date-sport invite page, depending on the
 * message type. Both listeners are set independently. removeItemByPosition and getItemByPosition
 * act on the same list that feeds the rows.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.MessageInfo;
import com.elbevan.app.utils.FastClick;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter {

    private final List<MessageInfo> mDatas;

    private final LayoutInflater mInflater;
    private final Context mContext;

    private IOnListClickListener mListClick;

    /**
     * Receives the invite-page navigation from the cl_item tap. Set it with setmListener, apart
     * from mListClick.
     */
    private Listener mListener;
    public void setmListener(Listener mListener) {
        this.mListener = mListener;
    }
    public MessageListAdapter(Context context, List<MessageInfo> datas) {
        mContext = context;
        this.mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_message_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout clItem;
        private CircleImageView ivAvatar;
        private TextView tvName;
        private TextView tvDatetime;
        private TextView tvContent;
        private TextView tvUnreadDot;
        private TextView tvDelete;

        private BaseViewHolder(View view) {
            super(view);
            clItem = (ConstraintLayout) view.findViewById(R.id.cl_item);
            ivAvatar = (CircleImageView) view.findViewById(R.id.iv_avatar);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvDatetime = (TextView) view.findViewById(R.id.tv_datetime);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            tvUnreadDot = (TextView) view.findViewById(R.id.tv_unread_dot);
            tvDelete = (TextView) view.findViewById(R.id.tv_delete);
        }
    }

    private void bindItem(BaseViewHolder holder, final int position) {

        final MessageInfo data = mDatas.get(position);
        String typeName = data.getTypeName();
        String friendlyDatetime = data.getFriendlyDatetime();
        String content = data.getContent();
        // The type is captured as final so that the anonymous cl_item listener below can read it
        // when tapped.
        final  int type=data.getType();

        holder.tvName.setText(typeName);
        holder.tvDatetime.setText(friendlyDatetime);
        holder.tvContent.setText(content);

        // The whole row is tagged for mClick. The cl_item view gets its own tag and listener
        // below.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
//        组队消息或约球消息则跳转到对应的邀请详情
        holder.clItem.setTag(position);
        // A new listener is made on each bind, so it always refers to this bind's message data and
        // type.
        holder.clItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps for which FastClick.isFastClick() reports true are ignored before any
                // navigation.
                if (FastClick.isFastClick()) {
                    return;
                }
                if (mListener != null) {
                    // Only the team-sport and date-sport types navigate, and only when the extras
                    // id is non-empty. Tapping cl_item on other types does nothing.
                    if (type==MessageInfo.TYPE_TEAM_SPORT){
                        if (!TextUtils.isEmpty(data.getMessageextres().getId())){
                            mListener.gotoTeamSportInvitePage(data.getMessageextres().getId());
                        }
                    }else if (type==MessageInfo.TYPE_DATE_SPORT){
                        if (!TextUtils.isEmpty(data.getMessageextres().getId())){
                            mListener.gotoDateSportInvitePage(data.getMessageextres().getId());
                        }
                    }

                }
            }
        });
        // Status 0 shows the unread dot. Any other status hides it.
        holder.tvUnreadDot.setVisibility(data.getStatus() == 0 ? View.VISIBLE : View.GONE);
        // This listener holds the position from the time of binding. It reports onTagClick with
        // ITEM_TAG0 only when mListClick is set.
        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListClick != null) {
                    mListClick.onTagClick(IOnListClickListener.ITEM_TAG0, position);
                }
            }
        });
    }

    /**
     * Removes the item from the caller's shared list and rebinds every row, so the tags and
     * captured positions of later rows shift down by one. An out-of-range position throws
     * IndexOutOfBoundsException, as List.remove(int) does.
     */
    public void removeItemByPosition(int position) {
        mDatas.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Reads from the same list used for display, so a position reported by a click maps to the
     * item shown in that row.
     */
    public MessageInfo getItemByPosition(int position) {
        return mDatas.get(position);
    }

    /**
     * Shared by every row's itemView. It reads the tagged position and reports onItemClick, and
     * does nothing while no listener is set.
     */
    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != mListClick) {
                int position = (Integer) v.getTag();
                mListClick.onItemClick(position);
            }
        }
    };


    public void setListClick(IOnListClickListener listClick) {
        this.mListClick = listClick;
    }

    //    监听
    public interface Listener {
        //        团队体育消息
        void gotoTeamSportInvitePage(String teamid);
        //约球邀请
        void gotoDateSportInvitePage(String inviteId);

    }
}
