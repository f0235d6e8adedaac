// Stand-in for the app's server (not to be had): what the endpoint groups share, the model views and payment.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static stubserver.Db.arr;
import static stubserver.Db.bool;
import static stubserver.Db.has;
import static stubserver.Db.num;
import static stubserver.Db.o;
import static stubserver.Db.pick;
import static stubserver.Db.str;

/**
 * Base of the endpoint groups. The views turn stored objects into the JSON the app's models read: keys are the
 * models' field names.
 */
abstract class Api {
    static final String WECHAT = "1";
    static final String ALIPAY = "2";
    static final String EXPERIENCE_CARD = "3";
    static final String BALANCE = "4";
    static final String INTEGRAL = "5";
    static final String VIP_CARD = "6";

    final StubServer srv;
    final Db db;

    Api(StubServer srv) {
        this.srv = srv;
        this.db = srv.db;
    }

    abstract void register();

    void on(String verbs, String path, StubServer.Handler h) {
        srv.on(verbs, path, h);
    }

    static StubServer.Fail fail(String message) {
        return new StubServer.Fail(message);
    }

    static StubServer.Msg msg(Object result, String message) {
        return new StubServer.Msg(result, message);
    }

    // ---------------------------------------------------------------- users

    /** UserInfo; the token only for the user's own sign-in answers. */
    JsonObject user(JsonObject u, boolean withToken) {
        if (u == null) {
            return null;
        }
        JsonObject v = pick(u, "id", "nickName", "avatar", "mobile", "sex", "birthday", "posting", "staff", "recommendRank");
        v.addProperty("age", ageText(u));
        v.addProperty("canRelease", bool(u, "posting"));
        if (withToken) {
            v.addProperty("accessToken", str(u, "accessToken"));
        }
        v.add("member", o("age", ageText(u), "level", Db.i(u, "level"), "trainer", bool(u, "trainer")));
        return v;
    }

    JsonObject user(String id) {
        return user(db.get("users", id), false);
    }

    /** MemberInfo, holding the user. */
    JsonObject member(JsonObject u) {
        return u == null ? null : o("age", ageText(u), "level", Db.i(u, "level"), "trainer", bool(u, "trainer"), "user", user(u, false));
    }

    /** The sex as the sport and college models write it: man / woman (users store "1" / "0"). */
    static String sexWord(JsonObject u) {
        String s = str(u, "sex");
        return "1".equals(s) ? "man" : "0".equals(s) ? "woman" : s;
    }

    static String ageText(JsonObject u) {
        int age = Db.age(str(u, "birthday"));
        return age > 0 ? String.valueOf(age) : "";
    }

    static String name(JsonObject u) {
        if (u == null) {
            return "";
        }
        String m = str(u, "mobile");
        return has(u, "nickName") ? str(u, "nickName") : m.length() >= 11 ? m.substring(0, 3) + "****" + m.substring(7) : m;
    }

    boolean follows(String userId, String followId) {
        return db.first("follows", f -> userId.equals(str(f, "userId")) && followId.equals(str(f, "followId"))) != null;
    }

    // ---------------------------------------------------------------- shops, trainers, courses

    JsonObject shop(JsonObject s) {
        return s == null ? null : pick(s);
    }

    JsonObject trainerOf(String trainerUserId) {
        return db.first("trainers", t -> trainerUserId.equals(str(t, "trainerUserId")));
    }

    /** TrainerInfo with its store and the comments on its courses. */
    JsonObject trainer(JsonObject t) {
        if (t == null) {
            return null;
        }
        JsonObject v = pick(t, "id", "trainerUserId", "nickname", "avatar", "levelName", "description", "shopId", "photoList",
                "certificatePhotoList", "courseHours", "rank");
        v.add("shop", shop(db.get("shops", str(t, "shopId"))));
        String uid = str(t, "trainerUserId");
        List<JsonObject> comments = db.find("courseComments", c -> {
            JsonObject p = plan(str(c, "coursePlanId"));
            return p != null && uid.equals(str(p, "trainerUserId"));
        });
        v.add("comments", Db.array(comments.stream().map(this::comment).collect(Collectors.toList())));
        return v;
    }

    /** SimpleTrainerInfo: its id is the trainer's user id; follow "1" when the viewer follows. */
    JsonObject simpleTrainer(JsonObject t, String viewerId) {
        String uid = str(t, "trainerUserId");
        return o("id", uid, "name", str(t, "name"), "nickname", str(t, "nickname"), "avatar", str(t, "avatar"),
                "introduction", str(t, "introduction"), "follow", follows(viewerId, uid) ? "1" : "0");
    }

    JsonObject plan(String id) {
        JsonObject p = db.get("coursePlans", id);
        return p != null ? p : db.get("collegeCoursePlans", id);
    }

    /** Sign-ups of a course plan: its cards that are paid and not refunded. */
    List<JsonObject> signups(String planId) {
        return db.find("userCards", c -> planId.equals(str(c, "coursePlanId")) && !"3".equals(str(c, "status"))
                && (!has(c, "orderId") || isPaid(db.get("orders", str(c, "orderId")))));
    }

    int booked(String planId) {
        int n = 0;
        for (JsonObject c : signups(planId)) {
            JsonObject order = db.get("orders", str(c, "orderId"));
            n += order == null ? 1 : Math.max(1, Db.i(order, "count"));
        }
        return n;
    }

    /** CoursePlanInfo; full adds trainer, members and the two latest comments. */
    JsonObject plan(JsonObject p, boolean full) {
        if (p == null) {
            return null;
        }
        JsonObject v = pick(p);
        JsonObject course = db.get("courses", str(p, "courseId"));
        if (course != null) {
            for (String k : new String[]{"media", "videosImgUrl", "description", "ruleDescription", "tag"}) {
                if (!v.has(k)) {
                    v.addProperty(k, str(course, k));
                }
            }
            v.addProperty("courseName", str(course, "name"));
            v.addProperty("info", str(course, "cover"));
        }
        JsonObject shop = db.get("shops", str(p, "shopId"));
        JsonObject base = db.get("bases", str(p, "baseId"));
        JsonObject place = shop != null ? shop : base;
        if (shop != null) {
            v.addProperty("shopName", str(shop, "name"));
        }
        if (base != null) {
            v.addProperty("baseName", str(base, "name"));
            v.addProperty("shopName", str(base, "name"));
        }
        v.addProperty("address", str(place, "address"));
        String id = str(p, "id");
        int remain = Math.max(0, Db.i(p, "planPeopleCount") - booked(id));
        v.addProperty("remainCount", remain);
        boolean ended = str(p, "endTime").compareTo(Db.now()) < 0 && Db.i(p, "type") != 1 && Db.i(p, "type") != 5
                || Db.datePart(str(p, "endDate")).compareTo(Db.today()) < 0;
        if (ended) {
            v.addProperty("status", 3);
        }
        if (!has(p, "courseTimeInterval")) {
            v.addProperty("courseTimeInterval", hm(str(p, "startTime")) + "-" + hm(str(p, "endTime")));
        }
        String courseId = str(p, "courseId");
        v.addProperty("totalSigninCount", String.valueOf(db.find("signIns", s -> courseId.equals(str(s, "courseId"))).size()));
        if (full) {
            v.add("trainer", trainer(trainerOf(str(p, "trainerUserId"))));
            JsonArray members = new JsonArray();
            for (JsonObject c : signups(id)) {
                JsonObject u = db.get("users", str(c, "memberUserId"));
                members.add(o("memberUserId", str(u, "id"), "avatar", str(u, "avatar"), "createBy", str(u, "id"), "member", member(u)));
            }
            v.add("signupList", members);
            List<JsonObject> comments = db.find("courseComments", c -> courseId.equals(str(c, "courseId")));
            comments.sort(Db.byStr("createTime").reversed());
            v.add("comments", Db.array(Db.page(comments, 1, 2).stream().map(this::comment).collect(Collectors.toList())));
        } else {
            JsonObject t = trainerOf(str(p, "trainerUserId"));
            v.add("trainer", t == null ? null : pick(t, "id", "trainerUserId", "nickname", "avatar", "levelName", "shopId"));
        }
        return v;
    }

    static String hm(String dateTime) {
        return dateTime.length() >= 16 ? dateTime.substring(11, 16) : dateTime;
    }

    /** CommentInfo. */
    JsonObject comment(JsonObject c) {
        JsonObject u = db.get("users", str(c, "memberUserId"));
        return o("id", str(c, "id"), "createTime", str(c, "createTime"), "memberUserId", str(c, "memberUserId"),
                "coursePlanId", str(c, "coursePlanId"), "content", str(c, "content"), "member", member(u), "user", user(u, false));
    }

    // ---------------------------------------------------------------- cards, orders, tickets, events

    JsonObject order(JsonObject o) {
        return o == null ? null : pick(o, "id", "itemTitle", "paymentType", "unitPrice", "count", "status");
    }

    JsonObject experienceCard(JsonObject ec) {
        if (ec == null) {
            return null;
        }
        JsonObject v = pick(ec, "id", "title", "courseId", "originPrice", "startTime", "endTime", "universal", "giveExperienceCard");
        v.addProperty("shopNames", shopNames(ec));
        return v;
    }

    String shopNames(JsonObject o) {
        return Db.strings(o, "shopIds").stream().map(id -> str(db.get("shops", id), "name")).collect(Collectors.joining("、"));
    }

    JsonObject vipCard(JsonObject vc) {
        if (vc == null) {
            return null;
        }
        JsonObject v = pick(vc, "id", "title", "avatar", "price", "startTime", "endTime");
        v.addProperty("shopIds", String.join(",", Db.strings(vc, "shopIds")));
        v.addProperty("shopNames", shopNames(vc));
        v.addProperty("useToday", true);
        return v;
    }

    /** EventInfo with its sign-up count and the signed-up users. */
    JsonObject event(JsonObject e) {
        if (e == null) {
            return null;
        }
        JsonObject v = pick(e, "id", "name", "imgUrl", "place", "informationId", "startTime", "endTime", "signUpStartTime",
                "signUpEndTime", "limitNumber", "price", "introduce", "activityType");
        String id = str(e, "id");
        List<JsonObject> paid = db.find("regisActivities", r -> id.equals(str(r, "activityId")) && isPaid(db.get("orders", str(r, "orderId"))));
        v.addProperty("signUpNumber", paid.size());
        v.add("userList", Db.array(paid.stream().map(r -> user(str(r, "userId"))).collect(Collectors.toList())));
        return v;
    }

    static boolean isPaid(JsonObject order) {
        return order != null && ("1".equals(str(order, "status")) || "2".equals(str(order, "status")));
    }

    /** TicketDetailInfo: the ticket, its store, whether the user holds it today and the user's use of it. */
    JsonObject ticket(JsonObject t, String userId, JsonObject card) {
        JsonObject v = pick(t, "id", "name", "tags", "pictures", "cover", "price", "shopId", "needElectricSign", "needCommission",
                "availableTime", "description", "rules");
        String id = str(t, "id");
        JsonObject held = card != null ? card : db.first("userCards", c -> userId.equals(str(c, "memberUserId"))
                && id.equals(str(c, "ticketId")) && Db.i(c, "times") > 0 && Db.today().compareTo(str(c, "validUntil")) <= 0
                && isPaid(db.get("orders", str(c, "orderId"))));
        v.addProperty("paid", held != null);
        v.add("shopInfo", shop(db.get("shops", str(t, "shopId"))));
        if (held != null) {
            v.add("ticketUse", o("id", str(held, "id"), "times", Db.i(held, "times"), "totalTimes", Db.i(held, "totalTimes")));
        }
        return v;
    }

    /** OrderCardInfo of a user card. */
    JsonObject card(JsonObject c) {
        JsonObject v = pick(c, "id", "memberUserId", "coursePlanId", "type", "status", "signInNum", "createTime", "qrCode", "avatar");
        v.addProperty("cardId", str(c, "cardId"));
        JsonObject order = db.get("orders", str(c, "orderId"));
        if (order != null) {
            v.add("order", order(order));
        }
        int type = Db.i(c, "type");
        if (type == 0) {
            v.add("card", experienceCard(db.get("experienceCards", str(c, "cardId"))));
        } else if (type == 6) {
            JsonObject vc = db.get("vipCards", str(c, "activityCardId"));
            v.add("activityCard", vipCard(vc));
            v.add("activity", o("id", str(vc, "id"), "name", str(vc, "title"), "imgUrl", str(vc, "avatar"), "price", num(vc, "price"),
                    "startTime", str(vc, "startTime"), "endTime", str(vc, "endTime")));
        } else if (type == 4) {
            v.add("activity", event(db.get("events", str(c, "eventId"))));
        } else if (type == 5) {
            v.add("collegeCoursePlan", plan(db.get("collegeCoursePlans", str(c, "coursePlanId")), false));
            v.add("coursePlan", v.get("collegeCoursePlan"));
        } else if (type == 7) {
            v.add("admissionTicket", ticket(db.get("tickets", str(c, "ticketId")), str(c, "memberUserId"), c));
            if (has(c, "contractId")) {
                v.add("electricContract", o("id", str(c, "contractId"), "contractUrl", ""));
            }
        } else {
            v.add("coursePlan", plan(db.get("coursePlans", str(c, "coursePlanId")), false));
        }
        JsonObject face = db.get("faces", str(c, "userFaceId"));
        if (face != null) {
            v.add("userFace", face(face));
        }
        return v;
    }

    static JsonObject face(JsonObject f) {
        return pick(f, "id", "face", "username", "mobile", "status");
    }

    // ---------------------------------------------------------------- money

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    int integralPerYuan() {
        return Math.max(1, Db.i(db.config, "integralPerYuan") == 0 ? 10 : Db.i(db.config, "integralPerYuan"));
    }

    /** Moves money on the user's balance and records it ("" name = no record). */
    void balance(JsonObject u, double delta, String what) {
        double bal = round2(num(u, "balance") + delta);
        if (bal < 0) {
            throw fail("当前余额不足，请选择其它支付方式");
        }
        u.addProperty("balance", bal);
        double cash = num(u, "cashBalance") + (delta > 0 ? delta : 0);
        u.addProperty("cashBalance", round2(Math.min(cash, bal)));
        if (!what.isEmpty()) {
            db.add("transactions", o("userId", str(u, "id"), "sourceTypeName", what, "price", round2(delta)));
        }
    }

    void integral(JsonObject u, double delta, String what) {
        double left = num(u, "integral") + delta;
        if (left < 0) {
            throw fail("当前积分不足，请选择其它支付方式");
        }
        u.addProperty("integral", left);
        db.add("integrals", o("userId", str(u, "id"), "typeName", what, "integral", delta));
    }

    /**
     * Creates an order and pays it as chosen: balance, points and cards pay at once (refused when short); free
     * items are paid; WeChat Pay and Alipay leave it unpaid with the payloads for the pay apps.
     */
    JsonObject newOrder(JsonObject u, String itemType, String itemId, String title, double unitPrice, int count, double payment,
                        String paymentType, String shopId) {
        JsonObject order = o("userId", str(u, "id"), "itemType", itemType, "itemId", itemId, "itemTitle", title, "unitPrice", unitPrice,
                "count", count, "totalPayment", round2(unitPrice * count), "payment", round2(payment), "paymentType", paymentType,
                "status", "0", "shopId", shopId);
        order.addProperty("id", db.nextId("o"));
        if (payment <= 0) {
            order.addProperty("status", "1");
        } else if (BALANCE.equals(paymentType)) {
            balance(u, -payment, "支付：" + title);
            order.addProperty("status", "1");
        } else if (INTEGRAL.equals(paymentType)) {
            integral(u, -Math.ceil(payment * integralPerYuan()), "积分支付：" + title);
            order.addProperty("status", "1");
        } else if (EXPERIENCE_CARD.equals(paymentType) || VIP_CARD.equals(paymentType)) {
            order.addProperty("status", "1");
        } else if (!WECHAT.equals(paymentType) && !ALIPAY.equals(paymentType)) {
            throw fail("暂不支持该支付方式");
        }
        if ("1".equals(str(order, "status"))) {
            order.addProperty("payTime", Db.now());
        }
        return db.add("orders", order);
    }

    /** The WeChat Pay payload (PayInfo) and the Alipay order text of an unpaid order. */
    JsonObject payPayloads(JsonObject order, JsonObject into) {
        if (isPaid(order)) {
            return into;
        }
        String id = str(order, "id");
        if (WECHAT.equals(str(order, "paymentType"))) {
            // In this stub the sign is just the hex hash code of the order id, and the app id is a
            // fixed value. WeChat Pay's app payment expects a sign computed over these fields with
            // the merchant key, so this stub does not produce a signature the pay app would
            // accept.
            into.add("wechatPaymentInfo", o("appId", "wx-stand-in", "partnerId", "1900000109", "prepayId", "wx-prepay-" + id,
                    "packageValue", "Sign=WXPay", "nonceStr", Long.toHexString(System.nanoTime()),
                    "timeStamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", Integer.toHexString(id.hashCode())));
        } else if (ALIPAY.equals(str(order, "paymentType"))) {
            // This order text has no sign, sign_type, timestamp or version field, and its values
            // are not URL-encoded. Alipay's app payment expects an order string that the server
            // has signed and encoded.
            into.addProperty("alipayPaymentInfo", "app_id=alipay-stand-in&biz_content={\"out_trade_no\":\"" + id
                    + "\",\"total_amount\":\"" + str(order, "payment") + "\",\"subject\":\"" + str(order, "itemTitle")
                    + "\"}&method=alipay.trade.app.pay&charset=utf-8");
        }
        return into;
    }

    /** PayOrderInfo. */
    JsonObject payOrder(JsonObject order) {
        return payPayloads(order, o("order_id", str(order, "id")));
    }

    /** SportPaymentInfo. */
    JsonObject sportPayment(JsonObject order, String signUpTime) {
        return payPayloads(order, o("paymentStatus", isPaid(order) ? "HAS_PAY" : "NOT_PAY", "signUpTime", signUpTime,
                "signInStatus", "0", "signInTime", "", "status", str(order, "status")));
    }

    /** A message into a user's list (types 4 system, 5 course, 6 store, 1/2 sport invitations). */
    void message(String userId, int type, String content, String relateId) {
        String[] names = {"", "约运动邀请", "运动团邀请", "", "系统消息", "课程提醒", "店铺消息"};
        db.add("messages", o("userId", userId, "type", type, "typeName", names[type], "content", content, "status", 0, "relateId", relateId));
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        a.forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    static JsonArray strs(JsonObject o, String key) {
        return arr(o, key);
    }
}
