/*
 * Detail payload for a community post: the post itself plus two viewer-specific flags for whether
 * the viewer follows the author and has liked the post.
 */
package com.elbevan.app.model;

public class CommunityNewsDetail {

    /**
     * Plain flags with no logic; false until set.
     */
    private boolean isFollow;
    private CommunityNewsInfo post;
    private boolean isGiveLike;

    public boolean isFollow() {
        return isFollow;
    }

    public void setFollow(boolean follow) {
        isFollow = follow;
    }

    public CommunityNewsInfo getPost() {
        return post;
    }

    public void setPost(CommunityNewsInfo post) {
        this.post = post;
    }

    public boolean isGiveLike() {
        return isGiveLike;
    }

    public void setGiveLike(boolean giveLike) {
        isGiveLike = giveLike;
    }
}
