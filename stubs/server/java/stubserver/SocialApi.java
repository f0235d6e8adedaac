// Stand-in for the app's server (not to be had): the community, follows, the sports dictionary, tutorials, competitions and events.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import static stubserver.Db.bool;
import static stubserver.Db.has;
import static stubserver.Db.num;
import static stubserver.Db.o;
import static stubserver.Db.pick;
import static stubserver.Db.str;

/**
 * Registers request handlers on an in-memory Db for posts and their comments, likes, reports and
 * hidden posts; follows; dictionary articles and their comments and collections; tutorials;
 * competitions; and event sign-ups. Each handler reads parameters through StubServer.Req and
 * returns Gson objects, or throws fail with a user-facing message. List routes filter a table with
 * db.find, sort it, page it with Db.listData or Db.page, then map each row through the view
 * helpers post, article or tutorial. Those helpers work out like, comment and follow counts by
 * scanning tables each time they run. Detail routes raise readNum or readingNumber on the stored
 * row itself.
 */
final class SocialApi extends Api {
    private final Random random = new Random();

    SocialApi(StubServer srv) {
        super(srv);
    }

    @Override
    void register() {
        // ------------------------------------------------ posts
        on("POST", "post/getHotPostList", r -> {
            String uid = viewer(r);
            double lng = r.d("lng");
            double lat = r.d("lat");
            boolean near = r.has("lng") && r.has("lat");
            List<JsonObject> list = db.find("posts", p -> visible(p, uid) && (!near || VenueApi.distance(lng, lat, p) <= 50000));
            list.sort(near ? Db.byStr("createTime").reversed() : Comparator.comparingDouble((JsonObject p) -> -heat(p)));
            return posts(r, list, uid);
        });
        on("POST", "post/getFollowPostList", r -> {
            String uid = viewer(r);
            List<JsonObject> list = db.find("posts", p -> visible(p, uid) && follows(uid, str(p, "userId")));
            list.sort(Db.byStr("createTime").reversed());
            return posts(r, list, uid);
        });
        on("POST", "post/getPersonPostList", r -> {
            JsonObject owner = db.need("users", r.need("userId", "用户不存在"), "用户不存在");
            String oid = str(owner, "id");
            String reader = r.has("readUserId") ? r.s("readUserId") : r.uid();
            List<JsonObject> list = db.find("posts", p -> oid.equals(str(p, "userId")));
            list.sort(Db.byStr("createTime").reversed());
            JsonObject data = posts(r, list, reader);
            data.addProperty("avatar", str(owner, "avatar"));
            data.addProperty("nickName", name(owner));
            data.addProperty("followCount", db.find("follows", f -> oid.equals(str(f, "userId"))).size());
            data.addProperty("fansCount", db.find("follows", f -> oid.equals(str(f, "followId"))).size());
            data.addProperty("age", ageText(owner));
            data.addProperty("level", Db.i(owner, "level"));
            data.addProperty("sex", str(owner, "sex"));
            data.addProperty("isFollow", follows(reader, oid));
            return data;
        });
        on("POST", "post/getPostDetail", r -> {
            String uid = viewer(r);
            JsonObject p = db.need("posts", r.s("postId"), "动态不存在或已删除");
            p.addProperty("readNum", Db.i(p, "readNum") + 1);
            return o("isFollow", follows(uid, str(p, "userId")), "post", post(p, uid), "isGiveLike", liked("post", str(p, "id"), uid));
        });
        on("POST", "post/getPostCommentList", r -> {
            String parent = r.s("lastCommentId");
            List<JsonObject> list = db.find("postComments", c -> r.s("postId").equals(str(c, "postId")) && parent.equals(str(c, "lastCommentId")));
            list.sort(parent.isEmpty() ? Db.byStr("createTime").reversed() : Db.byStr("createTime"));
            JsonObject data = Db.listData(list, r.i("pageNumber", 1), r.i("pageSize", 10));
            data.add("list", Db.array(list(data.getAsJsonArray("list")).stream().map(c -> {
                String cid = str(c, "id");
                return o("id", cid, "content", str(c, "content"), "commentTime", str(c, "createTime"),
                        "communityNewsCommentNumber", db.find("postComments", x -> cid.equals(str(x, "lastCommentId"))).size(),
                        "user", user(str(c, "userId")));
            }).collect(Collectors.toList())));
            return data;
        });
        on("POST", "post/savePost", r -> {
            JsonObject u = r.actor("userId");
            if (!bool(u, "posting")) {
                throw fail("您暂无发帖权限");
            }
            String content = r.need("content", "请输入动态内容");
            JsonArray photos = new JsonArray();
            if (r.has("imgUrl")) {
                JsonElement e = JsonParser.parseString(r.s("imgUrl"));
                for (JsonElement ph : e.isJsonArray() ? e.getAsJsonArray() : new JsonArray()) {
                    String url = ph.isJsonObject() ? str(ph.getAsJsonObject(), "url") : ph.getAsString();
                    if (!url.isEmpty()) {
                        photos.add(o("url", url));
                    }
                }
            }
            if (photos.size() > 9) {
                throw fail("最多上传9张图片");
            }
            db.add("posts", o("userId", str(u, "id"), "content", content, "imgUrl", photos.size() == 0 ? "" : photos.toString(),
                    "lng", r.d("lng"), "lat", r.d("lat"), "readNum", 0, "videoUrl", r.s("videoUrl"), "videoImgUrl", r.s("videoImgUrl")));
            return msg(null, "提交成功");
        });
        on("DELETE", "post/delByIds/{id}", r -> {
            String uid = str(r.user(), "id");
            JsonObject p = db.need("posts", r.s("id"), "动态不存在或已删除");
            if (!uid.equals(str(p, "userId"))) {
                throw fail("只能删除自己的动态");
            }
            String pid = str(p, "id");
            db.remove("posts", x -> x == p);
            db.remove("postComments", c -> pid.equals(str(c, "postId")));
            return msg(null, "删除成功");
        });
        on("POST", "postComment/savePostComment", r -> {
            JsonObject u = r.actor("userId");
            JsonObject p = db.need("posts", r.s("postId"), "动态不存在或已删除");
            String content = r.need("content", "请输入留言");
            if (r.has("lastCommentId")) {
                db.need("postComments", r.s("lastCommentId"), "评论不存在");
            }
            db.add("postComments", o("postId", str(p, "id"), "userId", str(u, "id"), "lastCommentId", r.s("lastCommentId"), "content", content));
            if (!str(u, "id").equals(str(p, "userId"))) {
                message(str(p, "userId"), 4, name(u) + "评论了您的动态：" + content, str(p, "id"));
            }
            return msg(null, "提交成功");
        });
        on("POST", "postComment/deleteComment", r -> deleteComment(r, "postComments", "userId", c -> str(db.get("posts", str(c, "postId")), "userId")));
        on("POST", "postReport/savePostReport", r -> {
            String reporter = r.has("reportId") ? r.s("reportId") : str(r.user(), "id");
            JsonObject p = db.need("posts", r.s("postId"), "动态不存在或已删除");
            if (db.first("reports", x -> str(p, "id").equals(str(x, "postId")) && reporter.equals(str(x, "reportId"))) != null) {
                throw fail("您已举报过该动态");
            }
            db.add("reports", o("postId", str(p, "id"), "posterId", str(p, "userId"), "reportId", reporter, "reportType", r.s("reportType")));
            return msg(null, "举报成功");
        });
        on("POST", "postNoLike/save", r -> {
            String uid = str(r.actor("userId"), "id");
            JsonObject p = db.need("posts", r.s("noLikeId"), "动态不存在或已删除");
            db.add("hiddenPosts", o("userId", uid, "postId", str(p, "id")));
            return msg(null, "将减少此类动态推荐");
        });
        on("POST", "postGiveLike/giveLike", r -> like(r, "post", db.need("posts", r.s("postId"), "动态不存在或已删除")));

        // ------------------------------------------------ follows
        on("POST", "userFollow/follow", r -> {
            String uid = str(r.actor("userId"), "id");
            JsonObject to = db.need("users", r.s("followId"), "用户不存在");
            if (uid.equals(str(to, "id"))) {
                throw fail("不能关注自己");
            }
            if (follows(uid, str(to, "id"))) {
                throw fail("已关注");
            }
            db.add("follows", o("userId", uid, "followId", str(to, "id")));
            return msg(null, "关注成功");
        });
        on("POST", "userFollow/cancelFollow", r -> {
            String uid = str(r.actor("userId"), "id");
            if (!db.remove("follows", f -> uid.equals(str(f, "userId")) && r.s("followId").equals(str(f, "followId")))) {
                throw fail("未关注该用户");
            }
            return msg(null, "已取消关注");
        });
        on("POST", "userFollow/fansList", r -> people(r, "followId", "userId"));
        on("POST", "userFollow/followList", r -> people(r, "userId", "followId"));

        // ------------------------------------------------ dictionary
        on("GET", "title/getTitleListByState", r -> Db.array(db.all("titles").stream().sorted(Comparator.comparingInt(t -> Db.i(t, "sort")))
                .map(t -> pick(t, "id", "delFlag", "name", "code", "title", "isFixed", "sort", "isShow")).collect(Collectors.toList())));
        on("POST", "information/findInformationListByTitle", r -> {
            String uid = r.uid();
            JsonObject title = db.get("titles", r.s("titleId"));
            String key = r.s("name");
            List<JsonObject> list = db.find("articles", a -> (title == null || bool(title, "aggregate") || str(title, "id").equals(str(a, "titleId")))
                    && (key.isEmpty() || (str(a, "name") + str(a, "content")).contains(key)));
            list.sort(Db.byStr("publishTime").reversed());
            return Db.array(Db.page(list, r.i("pageNumber", 1), r.i("pageSize", 10)).stream().map(a -> article(a, uid, false))
                    .collect(Collectors.toList()));
        });
        on("POST", "information/getInformationById", r -> {
            JsonObject a = db.need("articles", r.s("informationId"), "资讯不存在");
            a.addProperty("readingNumber", String.valueOf(Db.i(a, "readingNumber") + 1));
            return article(a, r.has("userId") ? r.s("userId") : r.uid(), true);
        });
        on("POST", "information/randInformationByTitleId", r -> {
            List<JsonObject> list = db.find("articles", a -> !r.has("titleId") || r.s("titleId").equals(str(a, "titleId")));
            Collections.shuffle(list, random);
            return Db.array(Db.page(list, 1, 4).stream().map(a -> article(a, r.uid(), false)).collect(Collectors.toList()));
        });
        on("POST", "informationGiveLike/saveGiveLike", r -> like(r, "info", db.need("articles", r.s("informationId"), "资讯不存在")));
        on("POST", "informationGiveLike/cancelGiveLike", r -> {
            String uid = str(r.actor("userId"), "id");
            if (!db.remove("likes", l -> "info".equals(str(l, "kind")) && r.s("informationId").equals(str(l, "targetId")) && uid.equals(str(l, "userId")))) {
                throw fail("您还没有点赞");
            }
            return msg(null, "已取消点赞");
        });
        on("POST", "informationComment/saveInformationComment", r -> {
            JsonObject u = r.actor("commentUserId");
            JsonObject a = db.need("articles", r.s("informationId"), "资讯不存在");
            String content = r.need("content", "请输入留言");
            if (r.has("lastCommentId")) {
                db.need("infoComments", r.s("lastCommentId"), "评论不存在");
            }
            db.add("infoComments", o("informationId", str(a, "id"), "commentUserId", str(u, "id"), "lastCommentId", r.s("lastCommentId"),
                    "content", content));
            return msg(null, "提交成功");
        });
        on("POST", "informationComment/getPostCommentList", r -> {
            String parent = r.s("lastCommentId");
            List<JsonObject> list = db.find("infoComments", c -> r.s("informationId").equals(str(c, "informationId"))
                    && parent.equals(str(c, "lastCommentId")));
            list.sort(parent.isEmpty() ? Db.byStr("createTime").reversed() : Db.byStr("createTime"));
            JsonObject data = Db.listData(list, r.i("pageNumber", 1), r.i("pageSize", 10));
            data.add("list", Db.array(list(data.getAsJsonArray("list")).stream().map(c -> {
                String cid = str(c, "id");
                JsonObject v = pick(c, "id", "commentUserId", "informationId", "createTime", "content");
                v.addProperty("commentNum", db.find("infoComments", x -> cid.equals(str(x, "lastCommentId"))).size());
                v.add("commentUser", user(str(c, "commentUserId")));
                return v;
            }).collect(Collectors.toList())));
            return data;
        });
        on("POST", "informationComment/deleteComment", r -> deleteComment(r, "infoComments", "commentUserId", c -> ""));
        on("POST", "collect/saveCollection", r -> {
            String uid = str(r.actor("userId"), "id");
            String rid = r.s("resourceId");
            if (db.get("articles", rid) == null && db.get("tutorials", rid) == null) {
                throw fail("收藏的内容不存在");
            }
            if (db.first("collections", c -> uid.equals(str(c, "userId")) && rid.equals(str(c, "resourceId"))) != null) {
                throw fail("已收藏");
            }
            JsonObject c = db.add("collections", o("userId", uid, "resourceId", rid, "titleId", r.s("titleId")));
            return msg(str(c, "id"), "已收藏");
        });
        on("POST", "collect/cancelCollection", r -> {
            String uid = str(r.user(), "id");
            if (!db.remove("collections", c -> r.s("id").equals(str(c, "id")) && uid.equals(str(c, "userId")))) {
                throw fail("收藏不存在");
            }
            return msg(null, "已取消收藏");
        });
        on("GET", "collect/getCollectListByUserId/{userId}", r -> {
            String uid = str(r.actor("userId"), "id");
            List<JsonObject> list = db.find("collections", c -> uid.equals(str(c, "userId")));
            list.sort(Db.byStr("createTime").reversed());
            JsonArray out = new JsonArray();
            for (JsonObject c : list) {
                JsonObject a = db.get("articles", str(c, "resourceId"));
                JsonObject t = db.get("tutorials", str(c, "resourceId"));
                JsonObject title = db.get("titles", str(a != null ? a : t, "titleId"));
                JsonObject tv = pick(title, "id", "name", "code");
                if (tv != null) {
                    tv.add("titleType", pick(title, "id", "name", "code"));
                }
                out.add(o("id", str(c, "id"), "title", tv, "information", a == null ? null : article(a, uid, false),
                        "tutorial", t == null ? null : tutorial(t, uid)));
            }
            return out;
        });

        // ------------------------------------------------ tutorials
        on("POST", "tutorial/getTutorialList", r -> {
            String uid = r.has("userId") ? r.s("userId") : r.uid();
            List<JsonObject> list;
            if (r.has("parentId")) {
                list = Db.page(db.find("tutorials", t -> r.s("parentId").equals(str(t, "titleId"))), r.i("pageNumber", 1), r.i("pageSize", 10));
            } else {
                String id = r.s("titleId");
                list = db.find("tutorials", t -> id.isEmpty() || id.equals(str(t, "childTitleId")) || id.equals(str(t, "titleId")));
            }
            return Db.array(list.stream().map(t -> tutorial(t, uid)).collect(Collectors.toList()));
        });
        on("POST", "tutorial/getTutorial", r -> tutorial(db.need("tutorials", r.s("tid"), "教程不存在"), r.has("userId") ? r.s("userId") : r.uid()));
        on("POST", "tutorial/findBySportType", r -> Db.array(db.find("tutorials", t -> r.s("type").equalsIgnoreCase(str(t, "sportType")))
                .stream().map(t -> tutorial(t, r.uid())).collect(Collectors.toList())));
        on("POST", "tutorial/isBuyTutorial", r -> {
            String uid = str(r.userParam("userId"), "id");
            JsonObject order = bought(r.s("tutorialId"), uid);
            return order == null ? null : order(order);
        });

        // ------------------------------------------------ competitions and events
        on("POST", "competition/search", r -> {
            List<JsonObject> list = db.find("competitions", c -> Db.datePart(str(c, "time")).compareTo(Db.today()) >= 0);
            list.sort(Db.byStr("time"));
            return o("list", Db.array(Db.page(list, r.i("pageNumber", 1), r.i("pageSize", 10)).stream().map(c -> pick(c, "id", "title", "banner"))
                    .collect(Collectors.toList())), "total", list.size());
        });
        on("POST", "activity/search", r -> {
            List<JsonObject> list = new ArrayList<>(db.all("events"));
            list.sort(Db.byStr("startTime").reversed());
            return Db.array(Db.page(list, r.i("pageNumber", 1), r.i("pageSize", 10)).stream().map(e -> {
                JsonObject v = pick(e, "id", "name", "imgUrl", "place", "startTime", "endTime", "activityType");
                java.util.Date start = Db.parse(str(e, "startTime"));
                v.addProperty("apart", start == null ? 0 : Math.max(0, (int) Math.ceil((start.getTime() - System.currentTimeMillis()) / 86400000.0)));
                return v;
            }).collect(Collectors.toList()));
        });
        on("GET", "activity/getConductDetail/{eventId}", r -> event(db.need("events", r.s("eventId"), "活动不存在")));
        on("POST", "regisActivities/getUserActivitiesState", r -> {
            String uid = str(r.userParam("userId"), "id");
            JsonObject reg = db.first("regisActivities", x -> r.s("activitiesId").equals(str(x, "activityId")) && uid.equals(str(x, "userId")));
            if (reg == null) {
                return o("regisActivities", null, "order", null);
            }
            return o("regisActivities", pick(reg, "name", "mobile", "gender", "identification", "avatar"),
                    "order", order(db.get("orders", str(reg, "orderId"))));
        });
        on("POST", "regisActivities/saveActivities", r -> {
            JsonObject u = r.actor("userId");
            JsonObject e = db.need("events", r.s("activityId"), "活动不存在");
            String name = r.need("name", "请输入姓名");
            if (Db.i(e, "activityType") != 2) {
                if (!r.s("mobile").matches("1\\d{10}")) {
                    throw fail("请输入正确的手机号码");
                }
                if (!r.s("identification").matches("\\d{17}[\\dXx]")) {
                    throw fail("请输入正确的身份证号码");
                }
            }
            if (str(e, "signUpEndTime").compareTo(Db.now()) < 0) {
                throw fail("已结束报名");
            }
            if (str(e, "signUpStartTime").compareTo(Db.now()) > 0) {
                throw fail("报名尚未开始");
            }
            String eid = str(e, "id");
            String uid = str(u, "id");
            JsonObject reg = db.first("regisActivities", x -> eid.equals(str(x, "activityId")) && uid.equals(str(x, "userId")));
            if (reg != null && isPaid(db.get("orders", str(reg, "orderId")))) {
                throw fail("您已报名该活动");
            }
            if (reg == null) {
                reg = db.add("regisActivities", o("activityId", eid, "userId", uid, "orderId", ""));
            }
            for (String k : new String[]{"name", "mobile", "gender", "identification", "avatar"}) {
                reg.addProperty(k, r.s(k));
            }
            reg.addProperty("name", name);
            return msg(null, "报名成功");
        });
    }

    // ---------------------------------------------------------------- helpers

    private static String viewer(StubServer.Req r) {
        return r.has("userId") ? r.s("userId") : r.uid();
    }

    private boolean visible(JsonObject p, String uid) {
        return db.first("hiddenPosts", h -> uid.equals(str(h, "userId")) && str(p, "id").equals(str(h, "postId"))) == null;
    }

    private double heat(JsonObject p) {
        String id = str(p, "id");
        return num(p, "readNum") + 10 * db.find("likes", l -> "post".equals(str(l, "kind")) && id.equals(str(l, "targetId"))).size()
                + 20 * db.find("postComments", c -> id.equals(str(c, "postId"))).size();
    }

    private boolean liked(String kind, String id, String uid) {
        return db.first("likes", l -> kind.equals(str(l, "kind")) && id.equals(str(l, "targetId")) && uid.equals(str(l, "userId"))) != null;
    }

    private int likes(String kind, String id) {
        return db.find("likes", l -> kind.equals(str(l, "kind")) && id.equals(str(l, "targetId"))).size();
    }

    private Object like(StubServer.Req r, String kind, JsonObject target) {
        String uid = str(r.userParam("userId"), "id");
        if (liked(kind, str(target, "id"), uid)) {
            throw fail("您已点过赞");
        }
        db.add("likes", o("kind", kind, "targetId", str(target, "id"), "userId", uid));
        return msg(null, "点赞成功");
    }

    /** CommunityNewsInfo. */
    private JsonObject post(JsonObject p, String viewer) {
        String id = str(p, "id");
        JsonObject u = db.get("users", str(p, "userId"));
        JsonObject v = pick(p, "id", "content", "imgUrl", "lng", "lat", "readNum", "createTime", "videoUrl", "videoImgUrl");
        v.addProperty("giveLikeNum", likes("post", id));
        v.addProperty("commentNum", db.find("postComments", c -> id.equals(str(c, "postId"))).size());
        v.add("member", member(u));
        v.add("user", user(u, false));
        v.addProperty("isGiveLike", liked("post", id, viewer));
        v.addProperty("follow", follows(viewer, str(u, "id")));
        return v;
    }

    private JsonObject posts(StubServer.Req r, List<JsonObject> list, String viewer) {
        JsonObject data = Db.listData(list, r.i("pageNumber", 1), r.i("pageSize", 10));
        data.add("list", Db.array(list(data.getAsJsonArray("list")).stream().map(p -> post(p, viewer)).collect(Collectors.toList())));
        return data;
    }

    /** Fans (who follow the user) or follows (whom the user follows), as UserInfo. */
    private Object people(StubServer.Req r, String key, String other) {
        String uid = str(r.userParam("userId"), "id");
        List<JsonObject> list = db.find("follows", f -> uid.equals(str(f, key)));
        list.sort(Db.byStr("createTime").reversed());
        return Db.array(Db.page(list, r.i("pageNumber", 1), r.i("pageSize", 10)).stream().map(f -> user(str(f, other)))
                .filter(java.util.Objects::nonNull).collect(Collectors.toList()));
    }

    private Object deleteComment(StubServer.Req r, String table, String ownerKey, java.util.function.Function<JsonObject, String> postOwner) {
        String uid = str(r.actor("userId"), "id");
        JsonObject c = db.need(table, r.s("commentId"), "评论不存在");
        if (!uid.equals(str(c, ownerKey)) && !uid.equals(postOwner.apply(c))) {
            throw fail("只能删除自己的评论");
        }
        String cid = str(c, "id");
        db.remove(table, x -> x == c || cid.equals(str(x, "lastCommentId")));
        return msg("删除成功", "删除成功");
    }

    /** DictionaryNewsInfo: counts and the viewer's like and collection; full adds the content. */
    private JsonObject article(JsonObject a, String viewer, boolean full) {
        String id = str(a, "id");
        JsonObject v = pick(a, "id", "name", "titleId", "cover", "source", "state", "publishTime", "readingNumber", "webUrl", "dynamic");
        v.addProperty("readCount", Db.i(a, "readingNumber"));
        v.addProperty("commentCount", db.find("infoComments", c -> id.equals(str(c, "informationId"))).size());
        v.addProperty("giveLikeCount", likes("info", id));
        v.addProperty("isGiveLike", liked("info", id, viewer));
        JsonObject c = db.first("collections", x -> id.equals(str(x, "resourceId")) && viewer.equals(str(x, "userId")));
        v.addProperty("isCollection", c != null);
        v.addProperty("collectionId", c == null ? "" : str(c, "id"));
        if (!has(a, "webUrl")) {
            v.addProperty("webUrl", StubServer.HOST + "elbevan/article_detail.html?informationId=" + id);
        }
        if (full) {
            v.addProperty("content", str(a, "content"));
        }
        return v;
    }

    private JsonObject bought(String tutorialId, String uid) {
        return db.first("orders", o -> "2".equals(str(o, "itemType")) && tutorialId.equals(str(o, "itemId")) && uid.equals(str(o, "userId")) && isPaid(o));
    }

    /** DictionaryKnowledgeInfo; payState once bought (or free). */
    private JsonObject tutorial(JsonObject t, String viewer) {
        JsonObject v = pick(t, "titleId", "id", "imgUrl", "name", "price", "introduce", "tutorialVideo", "videosImgUrl");
        List<JsonObject> videos = list(Db.arr(t, "tutorialVideo"));
        v.addProperty("videos", videos.isEmpty() ? "" : str(videos.get(0), "videos"));
        v.addProperty("payState", num(t, "price") <= 0 || bought(str(t, "id"), viewer) != null);
        return v;
    }
}
