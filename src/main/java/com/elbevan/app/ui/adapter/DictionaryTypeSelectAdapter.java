/*
 * Backs an editable list of DictionaryTypeInfo tags, where each row has a name, a remove or add
 * button, and a drag handle. mIsAddMode switches every row's button between the add and remove
 * icons. Fixed tags cannot be removed and show no handle. Button taps report tag 0 with the row
 * position, and moveItem reorders the backing list and tells RecyclerView about the move.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.DictionaryTypeInfo;

import java.util.List;

public class DictionaryTypeSelectAdapter extends RecyclerView.Adapter {

    private final LayoutInflater mInflater;
    private final List<DictionaryTypeInfo> mDatas;

    /**
     * Applies to every row at once; changing it through setAddMode does not rebind.
     */
    private boolean mIsAddMode = false;
    private IOnListClickListener mListClick;

    private View.OnClickListener mClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mListClick != null) {
                int position = (int) v.getTag();
                // Only the iv_delete id is handled; taps on any other view carrying mClick do
                // nothing.
                switch (v.getId()) {
                    case R.id.iv_delete:
                        mListClick.onTagClick(0, position);
                        break;
                }
            }
        }
    };

    public DictionaryTypeSelectAdapter(Context context, List<DictionaryTypeInfo> datas) {
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_dictionary_type_select, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private void bindItem(BaseViewHolder holder, int position) {
        final DictionaryTypeInfo info = mDatas.get(position);
        final boolean isFixed = info.isFixed();
        final String name = info.getName();

        holder.tvName.setText(name);
        holder.ivDelete.setTag(position);
        holder.ivDelete.setOnClickListener(mClick);
        // The button is disabled only when the tag is fixed and the adapter is in remove mode:
        // fixed=true, add=false disables it, and any other combination enables it.
        holder.ivDelete.setEnabled(!isFixed || mIsAddMode);
        holder.ivDelete.setImageResource(mIsAddMode ? R.drawable.btn_add_tag : R.drawable.selector_icon_remove_tag_enabled);
        // The drag handle shows only for non-fixed rows in remove mode.
        holder.ivMove.setVisibility(isFixed || mIsAddMode ? View.GONE : View.VISIBLE);
    }

    public void setListClick(IOnListClickListener listener) {
        mListClick = listener;
    }

    /**
     * Does not notify; the caller has to rebind for icons and handles to change.
     */
    public void setAddMode(boolean mode) {
        mIsAddMode = mode;
    }

    /**
     * remove(Object) drops the first element equal to the item, which is the one at fromPosition
     * when the list has no duplicates. For example, moving 1 to 3 in [A,B,C,D,E] gives [A,C,D,E]
     * and then [A,C,D,B,E].
     */
    public void moveItem(int fromPosition, int toPosition) {
        DictionaryTypeInfo item = mDatas.get(fromPosition);
        mDatas.remove(item);
        mDatas.add(toPosition, item);
        notifyItemMoved(fromPosition, toPosition);
    }

    private class BaseViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivDelete;
        private TextView tvName;
        private ImageView ivMove;

        private BaseViewHolder(View itemView) {
            super(itemView);
            ivDelete = (ImageView) itemView.findViewById(R.id.iv_delete);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            ivMove = (ImageView) itemView.findViewById(R.id.iv_move);
        }
    }
}
