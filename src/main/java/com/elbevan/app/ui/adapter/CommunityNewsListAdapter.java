/*
 * Binds each CommunityNewsInfo in a caller-owned list to one feed card: avatar, name, vip badge,
 * time, age with a sex icon, distance, text, a nested photo grid, like and comment counts, an
 * optional video player and a follow button. Taps reach the host through two hooks. The shared
 * mClick handler reads the position stored in each view's tag and reports to an
 * IOnListClickListener. The more icon reports to the Listener. Coordinates from setCoordinate and
 * the flag from setIsAttention are read only inside bindItem, so rows already on screen keep the
 * old values until they are bound again.
 */
package com.elbevan.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbevan.app.R;
import com.elbevan.app.model.CommunityNewsInfo;
import com.elbevan.app.model.UserInfo;
import com.elbevan.app.model.VideoInfo;
import com.elbevan.app.ui.dictionary.FullScreenPlayVideoActivity;
import com.elbevan.app.widget.DividerGridItemDecoration;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;
import com.elbevan.app.widget.videoview.MyVideoPlayerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CommunityNewsListAdapter extends RecyclerView.Adapter {
    private final Context mContext;
    /**
     * Held by reference, not copied; the caller changes this list and notifies the adapter, and
     * getItemCount reads its size directly.
     */
    private final List<CommunityNewsInfo> mDatas;
    private final LayoutInflater mInflater;
    private IOnListClickListener mListClick;
    /**
     * When true, the age text is blanked and every other user's post is drawn as already followed,
     * whatever info.isFollow() says.
     */
    private boolean mIsAttention;
    /**
     * Compared case-insensitively with each post author's id to decide whether the follow button
     * appears and what mIsOriginazer is passed to clickMore.
     */
    private String mUserId;
    /**
     * Both coordinates stay 0.0 until setCoordinate is called, and are passed to getDistance on
     * every bind.
     */
    private double mCurrentLongitude;
    private double mCurrentLatitude;
    /**
     * Request code handed to FullScreenPlayVideoActivity.show when inline playback starts.
     */
    private final static int REQUEST_CODE_FULL_SCREEN = 103;
    private CommunityNewsListAdapter.Listener mListener;

    /**
     * Callback for taps on the more icon; mIsOriginazer tells it whether the author id matched
     * mUserId at the last bind.
     */
    public interface Listener{
        public   void   clickMore(int position, View view, boolean mIsOriginazer);
    }


    public void setmListener(Listener l){
        this.mListener=l;
    }

    /**
     * A null userId matches no author, because equalsIgnoreCase(null) is false, so every post with
     * a non-empty author id counts as another user's.
     */
    public CommunityNewsListAdapter(Context context, List<CommunityNewsInfo> datas,String userId) {
        mContext = context;
        mDatas = datas;
        mUserId=userId;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_community_news_list, viewGroup, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem(((BaseViewHolder) viewHolder), position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * One handler serves the avatar area, more icon, follow button and whole card; the view id
     * picks the tag code sent to onTagClick (0 avatar, 1 more, 2 follow), and any other id, the
     * card itself, goes to onItemClick.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListClick != null) {
                // Works because bindItem sets an Integer tag on every view it hands this listener.
                int position = (int) v.getTag();
                int id = v.getId();
                switch (id) {
                    case R.id.cl_avatar:
                        mListClick.onTagClick(0, v, position);
                        break;
                    case R.id.iv_more:
                        if(mListener==null) {
                            mListClick.onTagClick(1, v, position);
                        }
                        break;
                    case R.id.cl_attention:
                        mListClick.onTagClick(2, v, position);
                        break;
                    default:
                        mListClick.onItemClick(position);
                        break;
                }
            }
        }
    };

    /**
     * Reads every displayed value from the item first, then writes every view on each call,
     * because holders are recycled and any view left untouched would still show the previous post.
     */
    private void bindItem(BaseViewHolder vh, int position) {
        CommunityNewsInfo info = mDatas.get(position);
        UserInfo user = info.getUser();
        String avatarUrl = info.getNewsUserAvatar();

        String userName = info.getNewsUserNickname();
        int vipResId = info.getNewsUserVipsResourceId();
        String datetime = info.getFriendlyDatetime();

        int sexResId = info.getNewsUserSexResourceId();
        // Bounds are set because setCompoundDrawables, unlike the WithIntrinsicBounds variant,
        // draws nothing for a drawable without bounds.
        Drawable drawable = ContextCompat.getDrawable(mContext, sexResId);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        // In attention mode the age text is empty, but the sex icon is still set as its left
        // drawable below.
        String age = mIsAttention ? "" : info.getNewsUserAge();
        String distance = info.getDistance(mCurrentLongitude, mCurrentLatitude);
        String content = info.getContent();
        List<String> photoList = info.getPhotoList();
        boolean isLiked = info.isGiveLike();
        String likeCount = info.getLikeNumber();
        String commentCount = info.getCommentAndReadNumber();
        String videoUrls = info.getVideoUrl();
        String videoUrlImgs = info.getVideoImgUrl();

        // Replaced on every bind; onPlaying reads vh.mVideoList when it fires, so it sends the
        // video of whichever post this holder bound last.
        vh.mVideoList=new ArrayList<>();

        // A null or empty URL hides the player; otherwise a one-item VideoInfo list is built for
        // the full-screen screen.
        if(videoUrls !=null&& videoUrls.length()>0){
            vh.mVideoView.setVisibility(View.VISIBLE);
            vh.mVideoView.setVideoUrl(videoUrls);
            vh.mVideoView.setCover(videoUrlImgs);
            vh.mVideoList.clear();
            VideoInfo   videoInfo=new VideoInfo();
            videoInfo.setVideos(videoUrls);
            vh.mVideoList.add(videoInfo);
            vh.mVideoView.setPlayListener(new MyVideoPlayerView.OnPlayListener() {
                @Override
                public void onPlaying() {
                    // Starting inline playback opens the full-screen player at index 0 of the
                    // one-item list; the cast throws unless the adapter's Context is an Activity.
                    FullScreenPlayVideoActivity.show((Activity) mContext, REQUEST_CODE_FULL_SCREEN, vh.mVideoList,0);
                }

                @Override
                public void onStop() {

                }

                @Override
                public void onAutoComplete() {

                }
            });
        }else{
            vh.mVideoView.setVisibility(View.GONE);
        }

        ImageLoaderFactory.getLoader().loadImage(mContext, vh.ivAvatar, avatarUrl);
        vh.tvName.setText(userName);
        vh.ivVip.setImageResource(vipResId);
        // A resource id of 0 hides the badge; any other id shows it.
        vh.ivVip.setVisibility(vipResId == 0 ? View.GONE : View.VISIBLE);
        vh.tvDatetime.setText(datetime);
        vh.tvDatetime.setVisibility(View.VISIBLE);
        vh.tvAge.setText(age);
        vh.tvAge.setCompoundDrawables(drawable, null, null, null);
        vh.tvAge.setVisibility(View.VISIBLE);
        vh.tvDistance.setText(distance);
        vh.tvDistance.setVisibility(View.VISIBLE);
        vh.tvContent.setText(content);

        // Clears the grid's child views, then refills the holder's list in place, because
        // mPhotoAdapter holds that same list object and only sees changes made to it.
        vh.rvPhotoList.removeAllViews();
        vh.mPhotoList.clear();
        vh.mPhotoList.addAll(photoList);
        // With the post set, a photo tap reports the whole post instead of the photo's position
        // and URL.
        vh.mPhotoAdapter.setNewsInfo(info);
        vh.mPhotoAdapter.notifyDataSetChanged();

        // Like state is shown through the selected flag on both the icon and the count.
        vh.ivLike.setSelected(isLiked);
        vh.tvLike.setSelected(isLiked);
        vh.tvLike.setText(likeCount);
        vh.tvComment.setText(commentCount);

        // Positions are stored at bind time, so a row that moves without being rebound reports its
        // old position.
        vh.clAvatar.setTag(position);
        vh.clAvatar.setOnClickListener(mClick);

        vh.ivMore.setVisibility(View.VISIBLE);
        vh.ivMore.setTag(position);
        vh.ivMore.setOnClickListener(mClick);

        vh.itemView.setTag(position);
        vh.itemView.setOnClickListener(mClick);

        // The follow button is only shown for posts by other users
        boolean isOtherMomo = false;
        // A missing user or empty author id leaves isOtherMomo false and mIsOriginazer at its
        // value from this holder's previous bind (false for a new holder).
        if (user != null) {
            if(!TextUtils.isEmpty(user.getId())) {
                if (!(user.getId()).equalsIgnoreCase(mUserId)) {
                    isOtherMomo = true;
                    vh.mIsOriginazer=false;
                } else {
                    vh.mIsOriginazer=true;
                }
            }
        }

        if (isOtherMomo) {
            vh.clAttention.setVisibility(View.VISIBLE);
            // Followed is true when the post says so or the adapter is in attention mode; it sets
            // the selected flag, chooses one of two labels and hides ivAttention.
            vh.clAttention.setSelected(info.isFollow() || mIsAttention);
            vh.tvAttention.setText(info.isFollow() || mIsAttention ? "已关注" : "关注");
            vh.ivAttention.setVisibility(info.isFollow() || mIsAttention ? View.GONE : View.VISIBLE);
            vh.clAttention.setTag(position);
            vh.clAttention.setOnClickListener(mClick);
        } else {
            vh.clAttention.setVisibility(View.GONE);
        }


        // Replaces the mClick handler set on ivMore above, so taps on it reach only
        // Listener.clickMore, and nothing is reported while no Listener is set.
        vh.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    mListener.clickMore(position,v,vh.mIsOriginazer);
                }
            }
        });
    }

    /**
     * Only stores the values; distances change when rows are next bound.
     */
    public void setCoordinate(double longitude, double latitude) {
        mCurrentLongitude = longitude;
        mCurrentLatitude = latitude;
    }

    /**
     * Only stores the flag; age and follow state change when rows are next bound.
     */
    public void setIsAttention(boolean isAttention) {
        mIsAttention = isAttention;
    }

    /**
     * Call this before rows are created: each holder's photo adapter copies mListClick in its
     * constructor, so holders made earlier keep the old, possibly null, listener for photo taps.
     */
    public void setListClick(IOnListClickListener listClick) {
        mListClick = listClick;
    }

    /**
     * Non-static so it can reach mContext and mListClick; each row owns its photo list and photo
     * adapter, which bindItem refills.
     */
    private class BaseViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout clAvatar;
        private CircleImageView ivAvatar;
        private TextView tvName;
        private ImageView ivVip;
        private ImageView ivMore;
        private ConstraintLayout clAttention;
        private ImageView ivAttention;
        private TextView tvAttention;
        private TextView tvDatetime;
        private TextView tvAge;
        private TextView tvDistance;
        private TextView tvContent;
        private RecyclerView rvPhotoList;
        private ImageView ivLike;
        private TextView tvLike;
        private TextView tvComment;

        private ArrayList<VideoInfo> mVideoList;
        private MyVideoPlayerView mVideoView;

        private List<String> mPhotoList = new ArrayList<>();
        private CommunityPhotoListAdapter mPhotoAdapter;
        /**
         * Whether the viewer wrote the post this holder last bound; read by the more-icon click.
         */
        private boolean mIsOriginazer;

        private BaseViewHolder(View itemView) {
            super(itemView);
            mPhotoAdapter = new CommunityPhotoListAdapter(mContext, mPhotoList);
            mPhotoAdapter.setListClick(mListClick);
            clAvatar = itemView.findViewById(R.id.cl_avatar);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            ivVip = itemView.findViewById(R.id.iv_vip);
            ivMore = itemView.findViewById(R.id.iv_more);
            clAttention = itemView.findViewById(R.id.cl_attention);
            ivAttention = itemView.findViewById(R.id.iv_attention);
            tvAttention = itemView.findViewById(R.id.tv_attention);
            tvDatetime = itemView.findViewById(R.id.tv_datetime);
            tvAge = itemView.findViewById(R.id.tv_age);
            tvDistance = itemView.findViewById(R.id.tv_distance);
            tvContent = itemView.findViewById(R.id.tv_content);
            rvPhotoList = itemView.findViewById(R.id.rv_photo_list);
            ivLike = itemView.findViewById(R.id.iv_like);
            tvLike = itemView.findViewById(R.id.tv_like);
            tvComment = itemView.findViewById(R.id.tv_comment);
            mVideoView=itemView.findViewById(R.id.videoView);
            // Three columns, and CommunityPhotoListAdapter shows at most nine photos, so the grid
            // never has more than three rows.
            rvPhotoList.setLayoutManager(new GridLayoutManager(mContext, 3));
            // Nested scrolling is off so that a drag starting on the grid scrolls the outer feed.
            rvPhotoList.setNestedScrollingEnabled(false);
            rvPhotoList.setHasFixedSize(true);
            rvPhotoList.setFocusable(false);
            rvPhotoList.addItemDecoration(new DividerGridItemDecoration().size(8, 8));
            rvPhotoList.setAdapter(mPhotoAdapter);
        }
    }
}
