/*
 * Adapter that shows a grid of picture paths as square cells. While the list holds fewer than
 * mMaxSize entries, it adds one trailing "add" cell. A single shared click listener reads each
 * clicked view's position tag. Clicks on a picture's delete icon call Listener.del. A cell click
 * calls showBigPic for a real picture or addPic for the trailing cell. With no listener set,
 * clicks do nothing. The host owns the list and must notify the adapter after changing it, except
 * through moveItem.
 */
package com.elbevan.app.widget.photoView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.utils.DisplayUtils;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import java.util.List;

public class AddPictureListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<String> mList;
    private LayoutInflater mInflater;
    private Listener mListener;


    public interface Listener {
        void addPic();

        void del(int position);

        void showBigPic(int position);
    }

    /**
     * Cap on picture cells; setMaxSize changes it.
     */
    private int mMaxSize = 5;
    private View.OnClickListener mClick =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete icons and whole cells share this listener; the view id tells them
                    // apart.
                    if (v.getId() == R.id.iv_delete) {
                        final int position = (int) v.getTag();
                        if (mListener != null) {
                            mListener.del(position);
                        }
                    } else {
                        if (mListener != null) {
                            int position = (int) v.getTag();
                            // A position at or past the list size can only be the trailing add
                            // cell.
                            if (position < mList.size()) {
                                mListener.showBigPic(position);
                            } else {
                                mListener.addPic();
                            }
                        }
                    }
                }
            };

    /**
     * Cell side in pixels: a 1080-wide screen gives (1080 - 30) / 3 = 350.
     */
    private final int mWidthHeight = (DisplayUtils.getScreenWidth() - 30) / 3;

    public AddPictureListAdapter(Context context, List<String> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    public Listener getmListener() {
        return mListener;
    }

    public void setmListener(Listener mListener) {
        this.mListener = mListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(R.layout.item_add_picture_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BaseViewHolder viewHolder = (BaseViewHolder) holder;
        bindNoHeadItem(viewHolder, position);
    }

    private void bindNoHeadItem(BaseViewHolder viewHolder, int position) {
        // A real picture: load it and show a delete icon tagged with its position.
        if (position < mList.size()) {
            String picture = mList.get(position);
            ImageLoaderFactory.getLoader().loadImage(mContext, viewHolder.ivPicture, picture);
            viewHolder.ivDelete.setVisibility(View.VISIBLE);
            // The tag is the only way the shared listener learns which row was hit.
            viewHolder.ivDelete.setTag(position);
            viewHolder.ivDelete.setOnClickListener(mClick);
        } else {
            // The add cell uses a drawable resource id instead of a path and has no delete icon.
            ImageLoaderFactory.getLoader()
                    .loadImage(mContext, viewHolder.ivPicture, Integer.valueOf(R.drawable.ic_add_gray_24));
            viewHolder.ivDelete.setVisibility(View.GONE);
        }
        // The cell tag is rewritten on every bind, so recycled holders report their current row.
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(mClick);
    }

    @Override
    public int getItemCount() {
        // For example, 3 pictures with a cap of 5 give 4 cells (3 plus add), and 5 pictures give
        // exactly 5 with no add cell. Entries beyond the cap are not shown.
        return mList.size() < mMaxSize ? mList.size() + 1 : mMaxSize;
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {

        private View itemView;

        private CardView cvCardPositive;
        private ImageView ivPicture;
        private ImageView ivDelete;

        private BaseViewHolder(View view) {
            super(view);
            itemView = view;
            cvCardPositive = (CardView) view.findViewById(R.id.cv_card_positive);
            ivPicture = (ImageView) view.findViewById(R.id.iv_picture);
            ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
            // These layout params exist because the item was inflated against the parent; they
            // force each cell to the computed square size.
            itemView.getLayoutParams().width = mWidthHeight;
            itemView.getLayoutParams().height = mWidthHeight;
        }
    }

    public void setMaxSize(int maxSize) {
        this.mMaxSize = maxSize;
    }

    /**
     * Removes the path by value, reinserts it at toPosition, and reports a single move, so
     * RecyclerView animates it instead of rebinding every row.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final String path = mList.get(fromPosition);
        mList.remove(path);
        mList.add(toPosition, path);
        notifyItemMoved(fromPosition, toPosition);
    }

}
