/*
 * Shows SimpleTrainerInfo entries as cards with an avatar and a name, hiding the left spacer on
 * the first card and the right spacer on the last. Only the background view of each card is
 * clickable; it carries its position as a tag. Clicks pass through a FastClick throttle, and the
 * shared listener looks the item up again in the current list and hands the item object, not its
 * position, to the Listener set through setmListener.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.SimpleTrainerInfo;
import com.elbevan.app.utils.FastClick;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class PersonalTrainerCardAdapter extends RecyclerView.Adapter {

    private final LayoutInflater mInflater;
    private final List<SimpleTrainerInfo> mDatas;
    private final Context mContext;

    /**
     * Stays null until setmListener is called; clicks are then still throttled but go nowhere.
     */
    private Listener mListener;

    public void setmListener(Listener mListener) {
        this.mListener = mListener;
    }

    public PersonalTrainerCardAdapter(Context context, List<SimpleTrainerInfo> mDatas) {
        this.mContext = context;
        this.mDatas = mDatas;
        this.mInflater = LayoutInflater.from(context);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_personal_trainer_card, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private void bindItem(BaseViewHolder holder, int position) {

        SimpleTrainerInfo item = mDatas.get(position);
        String avatar = item.getAvatar();
        String name = item.getName();
        // Spacers are set both ways because holders are recycled: with 3 items, position 0 hides
        // the left spacer, position 2 hides the right one, and position 1 shows both.
        if (position == 0) {
            holder.vLeft.setVisibility(View.GONE);
        } else {
            holder.vLeft.setVisibility(View.VISIBLE);
        }
        // With a single item, position 0 is both first and last, so both spacers are hidden.
        if (position == mDatas.size() - 1) {
            holder.vRight.setVisibility(View.GONE);
        } else {
            holder.vRight.setVisibility(View.VISIBLE);
        }

        ImageLoaderFactory.getLoader().loadImage(mContext, holder.ivAvatar, avatar);
        holder.tvName.setText(name);
        // The click goes on view_background rather than itemView, which is why the switch below
        // matches that id.
        holder.viewBackground.setTag(position);
        holder.viewBackground.setOnClickListener(mClick);
    }

    private final View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When FastClick reports the tap as too quick, the click is dropped before any lookup.
            if (FastClick.isFastClick()) {
                return;
            }
            switch (v.getId()) {

                case R.id.view_background:
                    // The tag holds the position from bind time, and the item is fetched from the
                    // list as it stands at click time.
                    int position = (int) v.getTag();
                    SimpleTrainerInfo item = mDatas.get(position);
                    if (mListener != null) {
                        mListener.clickItem(item);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private class BaseViewHolder extends RecyclerView.ViewHolder {


        private CircleImageView ivAvatar;
        private AutofitTextView tvName;
        private View viewBackground;
        private View vLeft;
        private View vRight;

        private BaseViewHolder(@NonNull View itemView) {
            super(itemView);

            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            viewBackground = itemView.findViewById(R.id.view_background);
            vLeft = itemView.findViewById(R.id.v_left);
            vRight = itemView.findViewById(R.id.v_right);

        }
    }

    /**
     * Callback that receives the clicked trainer as an object.
     */
    public interface Listener {
        void clickItem(SimpleTrainerInfo item);
    }
}
