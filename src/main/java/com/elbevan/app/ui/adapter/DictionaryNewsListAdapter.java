/*
 * Feeds a RecyclerView from a list of DictionaryNewsInfo and picks one of three row layouts per
 * item: a horizontal strip of matches with ticket and mall buttons, a three-column grid of
 * trainers with a "more" link, or a plain news row. getItemViewType picks the type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder dispatches by holder class
 * to that holder's setData, which reads mDatas itself. Row-level clicks go through the shared
 * mClick, and clicks inside the nested lists go through per-holder listeners. Both forward to the
 * optional IOnListClickListener. The data list is kept by reference, so a caller that changes it
 * must call the notify methods afterwards.
 */
package com.elbevan.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.CompetitionInfo;
import com.elbevan.app.model.DictionaryNewsInfo;
import com.elbevan.app.model.SimpleTrainerInfo;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

import java.util.ArrayList;
import java.util.List;

public class DictionaryNewsListAdapter extends RecyclerView.Adapter {

    /**
     * View type codes; they are only compared with each other in onCreateViewHolder, so the values
     * just need to differ.
     */
    private static final int TYPE_NEWS = 0;
    private static final int TYPE_TRAINER = 1;
    private static final int TYPE_MATCH = 2;

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final List<DictionaryNewsInfo> mDatas;
    /**
     * Stays null until setListClick is called; every click path checks for null, so taps before
     * then are dropped.
     */
    private IOnListClickListener mListClick;

    /**
     * One handler serves every row; it needs each clicked view to carry its adapter position as an
     * Integer tag, set in setData, and uses the view id to tell which control was hit.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mListClick != null) {
                final int position = (int) v.getTag();
                switch (v.getId()) {
                    // The ticket button and the "more" link both report tag 0 and the mall button
                    // reports tag 1, each with the row position rather than an item.
                    case R.id.rl_ticket:
                    case R.id.tv_more:
                        mListClick.onTagClick(0, position);
                        break;

                    case R.id.rl_mall:
                        mListClick.onTagClick(1, position);
                        break;

                    // Any other id, in practice a news row's itemView, reports the
                    // DictionaryNewsInfo at the tagged position.
                    default:
                        DictionaryNewsInfo info = mDatas.get(position);
                        mListClick.onItemClick(info);
                        break;
                }
            }
        }
    };

    public DictionaryNewsListAdapter(Context context, List<DictionaryNewsInfo> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * A match list counts only at position 0. Any other item with a non-null trainer list is a
     * trainer row, and everything else is news, including a position 0 item that has neither list.
     * For example, position 3 with both lists set yields TYPE_TRAINER.
     */
    @Override
    public int getItemViewType(int position) {
        final DictionaryNewsInfo info = mDatas.get(position);
        final List<SimpleTrainerInfo> trainerList = info.getTrainerList();

        if (position == 0 && info.getMatchList() != null) {
            return TYPE_MATCH;
        } else if (trainerList != null) {
            return TYPE_TRAINER;
        } else {
            return TYPE_NEWS;
        }
    }

    /**
     * Any type other than MATCH or NEWS falls through to the trainer layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (TYPE_MATCH == viewType) {
            View view = mInflater.inflate(R.layout.item_dictionary_news_recommend_match, parent, false);
            return new MatchViewHolder(view);
        } else if (viewType == TYPE_NEWS) {
            View view = mInflater.inflate(R.layout.item_dictionary_news_list, parent, false);
            return new NewsViewHolder(view);
        } else {
            View view = mInflater.inflate(R.layout.item_dictionary_news_recommend_trainer, parent, false);
            return new TrainerViewHolder(view);
        }
    }

    /**
     * Dispatches on the holder's class instead of viewType; a holder type that is not listed is
     * left unbound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NewsViewHolder) {
            NewsViewHolder newsViewHolder = (NewsViewHolder) holder;
            newsViewHolder.setData(position);
        } else if (holder instanceof TrainerViewHolder) {
            TrainerViewHolder trainerViewHolder = (TrainerViewHolder) holder;
            trainerViewHolder.setData(position);
        } else if (holder instanceof MatchViewHolder) {
            MatchViewHolder matchViewHolder = (MatchViewHolder) holder;
            matchViewHolder.setData(position);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setListClick(IOnListClickListener listener) {
        mListClick = listener;
    }

    private class NewsViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private ImageView ivCover;
        private ImageView ivPlay;
        private TextView tvReadNumber;
        private TextView tvDatetime;

        private NewsViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            ivPlay = (ImageView) itemView.findViewById(R.id.iv_play);
            tvReadNumber = (TextView) itemView.findViewById(R.id.tv_read_number);
            tvDatetime = (TextView) itemView.findViewById(R.id.tv_datetime);
        }

        private void setData(int position) {
            final DictionaryNewsInfo info = mDatas.get(position);

            final String name = info.getName();
            final String cover = info.getCover();
            final String readNumber = info.getReadNumberText();
            final String datetime = info.getFriendlyDatetime();
            final boolean isDynamic = info.isDynamic();

            tvTitle.setText(name);
            ImageLoaderFactory.getLoader().loadImage(mContext, ivCover, cover);
            // GONE rather than INVISIBLE, so the play badge takes no space on static items.
            ivPlay.setVisibility(isDynamic ? View.VISIBLE : View.GONE);
            tvReadNumber.setText(readNumber);
            tvDatetime.setText(datetime);

            // Tag and listener are set again on every bind because a recycled view still carries
            // the position of the row it showed before.
            itemView.setTag(position);
            itemView.setOnClickListener(mClick);
        }
    }

    /**
     * Each trainer holder owns a private copy list that backs its own nested grid adapter, so
     * recycled holders never share trainer data.
     */
    private class TrainerViewHolder extends RecyclerView.ViewHolder {

        /**
         * Turns a position in the nested grid into the SimpleTrainerInfo itself before passing it
         * on, so the outer listener gets the trainer rather than an inner index.
         */
        private final IOnListClickListener mTrainerClick = new OnListClickListener() {

            @Override
            public void onItemClick(int position) {
                if (mListClick != null) {
                    final SimpleTrainerInfo info = mTrainerList.get(position);
                    mListClick.onItemClick(info);
                }
            }

            @Override
            public void onTagClick(int tag, int position) {
                if (mListClick != null) {
                    final SimpleTrainerInfo info = mTrainerList.get(position);
                    mListClick.onTagClick(tag, info);
                }
            }
        };

        /**
         * Must stay declared above mTrainerAdapter: field initializers run in textual order, and
         * moving it below would hand null to the adapter's constructor.
         */
        private final List<SimpleTrainerInfo> mTrainerList = new ArrayList<>();
        private final RecyclerView rvTrainerList;

        /**
         * The list object passed here is never replaced; setData only clears and refills it.
         */
        private final RecommendTrainerListAdapter mTrainerAdapter = new RecommendTrainerListAdapter(mContext, mTrainerList);
        private final TextView tvMore;

        private TrainerViewHolder(View itemView) {
            super(itemView);
            mTrainerAdapter.setListClick(mTrainerClick);

            tvMore = itemView.findViewById(R.id.tv_more);
            rvTrainerList = itemView.findViewById(R.id.rv_trainer_list);
            // Three columns. Nested scrolling is off so the grid does not scroll on its own inside
            // the outer list.
            rvTrainerList.setLayoutManager(new GridLayoutManager(mContext, 3));
            rvTrainerList.setNestedScrollingEnabled(false);
            rvTrainerList.setHasFixedSize(true);
            rvTrainerList.setFocusable(false);
            rvTrainerList.setAdapter(mTrainerAdapter);
        }

        /**
         * Only reached for items that getItemViewType classed as trainer rows, whose trainer list
         * is non-null, so addAll is not given null.
         */
        private void setData(int position) {
            final DictionaryNewsInfo info = mDatas.get(position);
            final List<SimpleTrainerInfo> trainerList = info.getTrainerList();

            // The "more" link reports the outer row position through mClick with tag 0.
            tvMore.setTag(position);
            tvMore.setOnClickListener(mClick);

            // Old children and entries are cleared before refilling, so a recycled holder shows
            // only this row's trainers.
            rvTrainerList.removeAllViews();
            mTrainerList.clear();
            mTrainerList.addAll(trainerList);
            mTrainerAdapter.notifyDataSetChanged();
        }
    }

    private class MatchViewHolder extends RecyclerView.ViewHolder {

        /**
         * Works like the trainer listener: it turns a strip position into the CompetitionInfo at
         * that index.
         */
        private final IOnListClickListener mMatchClick = new OnListClickListener() {

            @Override
            public void onItemClick(int position) {
                if (mListClick != null) {
                    final CompetitionInfo info = mMatchList.get(position);
                    mListClick.onItemClick(info);
                }
            }

            @Override
            public void onTagClick(int tag, int position) {
                if (mListClick != null) {
                    final CompetitionInfo info = mMatchList.get(position);
                    mListClick.onTagClick(tag, info);
                }
            }
        };

        /**
         * Declared above mMatchAdapter for the same initialization-order reason as the trainer
         * list.
         */
        private final List<CompetitionInfo> mMatchList = new ArrayList<>();
        private final RecyclerView rvMatchList;

        private final RecommendMatchListAdapter mMatchAdapter = new RecommendMatchListAdapter(mContext, mMatchList);
        private final RelativeLayout rlTicket;
        private final RelativeLayout rlMall;

        private MatchViewHolder(View itemView) {
            super(itemView);
            mMatchAdapter.setListClick(mMatchClick);

            rvMatchList = itemView.findViewById(R.id.rv_match_list);
            // A horizontal LinearLayoutManager makes the matches a side-scrolling strip.
            LinearLayoutManager manager = new LinearLayoutManager(mContext);
            manager.setOrientation(RecyclerView.HORIZONTAL);
            rvMatchList.setLayoutManager(manager);
            rvMatchList.setFocusable(false);
            rvMatchList.setAdapter(mMatchAdapter);

            rlMall = itemView.findViewById(R.id.rl_mall);
            rlTicket = itemView.findViewById(R.id.rl_ticket);
        }

        private void setData(int position) {
            // Repeats getItemViewType's rule, so a match holder bound at any other position shows
            // nothing new.
            if (position == 0) {
                final DictionaryNewsInfo info = mDatas.get(position);
                final List<CompetitionInfo> matchList = info.getMatchList();

                rlTicket.setTag(position);
                rlTicket.setOnClickListener(mClick);
                rlMall.setTag(position);
                rlMall.setOnClickListener(mClick);

                // With a null match list the strip keeps whatever it showed before.
                if (matchList != null) {
                    rvMatchList.removeAllViews();
                    mMatchList.clear();
                    mMatchList.addAll(matchList);
                    mMatchAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
