/*
 * Binds PersonalTrainerInfo entries into rows with avatar, nickname, description and a price text.
 * The price is shown exactly as the model supplies it. Both the row and its price view get the
 * same position tag and the same shared click listener. The listener tells the two apart by view
 * id: a price tap goes to onTagClick with tag index 0, and any other tap goes to onItemClick.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.PersonalTrainerInfo;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class PersonalTrainerListAdapter extends RecyclerView.Adapter {

    private final LayoutInflater mInflater;
    private final List<PersonalTrainerInfo> mDatas;
    private final Context mContext;

    private IOnListClickListener mListClick;

    public PersonalTrainerListAdapter(Context context, List<PersonalTrainerInfo> mDatas) {
        this.mContext = context;
        this.mDatas = mDatas;
        this.mInflater = LayoutInflater.from(context);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_personal_trainer_list, parent, false);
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

        PersonalTrainerInfo item = mDatas.get(position);

        String avatar = item.getAvatar();
        String nickname = item.getNickname();
        String description = item.getDescription();
        String personalTrainerPrice = item.getPersonalTrainerPrice();

        ImageLoaderFactory.getLoader().loadImage(mContext, holder.ivAvatar, avatar);
        holder.tvName.setText(nickname);
        holder.tvDescription.setText(description);
        holder.tvPrice.setText(personalTrainerPrice);

        // Both views need the position tag because mClick reads it from whichever view was tapped.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mClick);
        // The price view handles its own click, so tapping it reports onTagClick and not the row
        // click.
        holder.tvPrice.setTag(position);
        holder.tvPrice.setOnClickListener(mClick);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener set, taps on either view do nothing.
            if (mListClick != null) {
                int position = (int) v.getTag();
                switch (v.getId()) {

                    case R.id.tv_price:
                        // 0 is the tag index given for the price action; the row position follows
                        // it.
                        mListClick.onTagClick(0, position);
                        break;
                    default:
                        mListClick.onItemClick(position);
                        break;
                }
            }
        }
    };

    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {


        private CircleImageView ivAvatar;
        private TextView tvName;
        private TextView tvDescription;
        private TextView tvPrice;


        private BaseViewHolder(@NonNull View itemView) {
            super(itemView);

            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvDescription = itemView.findViewById(R.id.tv_description);
            tvPrice = itemView.findViewById(R.id.tv_price);

        }
    }

}
