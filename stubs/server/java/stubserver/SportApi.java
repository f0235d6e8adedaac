// Stand-in for the app's server (not to be had): date sports, team sports, their sign-up and sign-in, and track records.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static stubserver.Db.bool;
import static stubserver.Db.has;
import static stubserver.Db.num;
import static stubserver.Db.o;
import static stubserver.Db.pick;
import static stubserver.Db.str;

/**
 * Registers the same set of handlers twice, once for date sports and once for team sports, by
 * looping over the two kinds and binding each route to the dateSports or teamSports table. It then
 * adds routes for publishing, updating, limits, the user's own sports and tracks. Actions that
 * only the originator may take go through own, which loads the sport and rejects any other user.
 * Sign-in needs a code that getSignQrCode stored in the sport's qrCodes array and that has not
 * passed its five-minute QR_MILLIS expiry, plus a HAS_PAY sportJoins row. signUp creates an order
 * with newOrder and marks the join HAS_PAY or NOT_PAY according to isPaid. The member and sign-in
 * lists, built by joins, count only HAS_PAY rows, and for date sports only those of the given day.
 */
final class SportApi extends Api {
    private static final List<String> TYPES = List.of("RUNNING", "WALKING", "CYCLING");
    private static final String[] TYPE_NAMES = {"跑步", "健走", "骑行"};
    private static final long QR_MILLIS = 5 * 60 * 1000;
    private static final String[] DATE_FIELDS = {"startDate", "startTime", "endTime", "sportType", "city", "startAddress", "price",
            "description", "attentionDescription", "banner", "isFilter", "filterSex", "filterMinAge", "filterMaxAge", "filterMinKm",
            "filterMaxKm", "repeatDay"};
    private static final String[] TEAM_FIELDS = {"banner", "title", "activityStartTime", "activityEndTime", "jointStartEndTime", "sportType",
            "maxNum", "city", "startAddress", "totalKm", "price", "freeBack", "activityPlanPicture", "description", "attentionDescription"};

    SportApi(StubServer srv) {
        super(srv);
    }

    @Override
    void register() {
        for (String kind : new String[]{"date", "team"}) {
            String base = kind + "Sport/";
            String table = kind + "Sports";
            boolean date = "date".equals(kind);
            on("POST", base + "search", r -> page(r, db.find(table, s -> matches(r, s, date) && !expired(s, date)), date));
            on("GET", base + "findById/{sportID}", r -> detail(sport(table, r.s("sportID")), date));
            on("GET", base + "getSignQrCode/{id}", r -> {
                JsonObject s = own(r, table, r.s("id"));
                String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                JsonArray codes = new JsonArray();
                long now = System.currentTimeMillis();
                list(Db.arr(s, "qrCodes")).stream().filter(c -> num(c, "until") >= now).forEach(codes::add);
                codes.add(o("code", code, "until", System.currentTimeMillis() + QR_MILLIS));
                s.add("qrCodes", codes);
                return o("qrCode", StubServer.HOST + "platform/sign/" + kind + "Sport?id=" + str(s, "id") + "&day=" + Db.today() + "&code=" + code);
            });
            on("GET", base + "getRecommendUsers/{id}", r -> {
                JsonObject s = own(r, table, r.s("id"));
                List<String> joined = joins(s, "").stream().map(j -> str(j, "userId")).collect(Collectors.toList());
                String origin = str(s, "originatorId");
                List<JsonObject> users = db.find("users", u -> !origin.equals(str(u, "id")) && !joined.contains(str(u, "id")));
                users.sort((a, b) -> Boolean.compare(follows(str(b, "id"), origin), follows(str(a, "id"), origin)));
                return Db.array(Db.page(users, 1, 20).stream().map(u -> member(u, null)).collect(Collectors.toList()));
            });
            on("POST", base + "inviteUsers", r -> {
                JsonObject me = r.user();
                JsonObject s = own(r, table, r.s("id"));
                int n = 0;
                for (String uid : r.need("userIds", "请选择邀请的用户").split(",")) {
                    if (db.get("users", uid.trim()) != null) {
                        message(uid.trim(), date ? 1 : 2, name(me) + (date ? "约你一起" + typeName(s) : "邀你加入「" + str(s, "title") + "」"), str(s, "id"));
                        n++;
                    }
                }
                if (n == 0) {
                    throw fail("请选择邀请的用户");
                }
                return msg(null, "邀请成功");
            });
            on("POST", base + "signIn", r -> {
                JsonObject me = r.user();
                String qr = r.need("qrCode", "二维码错误");
                Map<String, String> q = StubServer.query(qr.contains("?") ? qr.substring(qr.indexOf('?') + 1) : "");
                JsonObject s = db.get(table, q.get("id"));
                long now = System.currentTimeMillis();
                boolean valid = s != null && qr.contains("sign/" + kind + "Sport") && Db.arr(s, "qrCodes").size() > 0
                        && list(Db.arr(s, "qrCodes")).stream().anyMatch(c -> str(c, "code").equals(q.get("code")) && num(c, "until") >= now);
                if (!valid) {
                    throw fail("签到二维码已失效，请让发起人刷新后重试");
                }
                String day = date ? Db.today() : "";
                JsonObject join = db.first("sportJoins", j -> str(s, "id").equals(str(j, "sportId")) && str(me, "id").equals(str(j, "userId"))
                        && (!date || day.equals(str(j, "day"))) && "HAS_PAY".equals(str(j, "paymentStatus")));
                if (join == null) {
                    throw fail(date ? "您未报名今天的活动" : "您未报名该活动");
                }
                if (has(join, "signInTime")) {
                    throw fail("您已签到");
                }
                join.addProperty("signInTime", Db.now());
                return msg(o("qrCode", qr), "签到成功");
            });
            on("POST|GET", date ? "dateSport/findJoinMember" : "teamSport/findJoinMember/{sportID}", r -> {
                JsonObject s = sport(table, date ? r.s("id") : r.s("sportID"));
                return Db.array(joins(s, date ? Db.datePart(r.s("day")) : "").stream().map(j -> member(db.get("users", str(j, "userId")), j))
                        .collect(Collectors.toList()));
            });
            on("POST|GET", date ? "dateSport/getSignInMember" : "teamSport/getSignInMember/{sportID}", r -> {
                JsonObject s = sport(table, date ? r.s("id") : r.s("sportID"));
                String day = date ? (r.has("day") ? Db.datePart(r.s("day")) : Db.today()) : "";
                List<JsonObject> all = joins(s, day);
                return o("signedUser", Db.array(all.stream().filter(j -> has(j, "signInTime")).map(j -> member(db.get("users", str(j, "userId")), j))
                                .collect(Collectors.toList())),
                        "unSignUser", Db.array(all.stream().filter(j -> !has(j, "signInTime")).map(j -> member(db.get("users", str(j, "userId")), j))
                                .collect(Collectors.toList())));
            });
            on(date ? "DELETE" : "GET", base + "deleteById/{id}", r -> {
                JsonObject s = own(r, table, r.s("id"));
                if (!joins(s, "").isEmpty() && !expired(s, date)) {
                    throw fail("已有用户报名参与，活动不可删除");
                }
                db.remove(table, x -> x == s);
                return msg(null, "删除成功");
            });
            on("POST", base + "signUp", r -> signUp(r, table, date));
        }
        on("POST", "dateSport/saveDateSport", r -> {
            JsonObject me = canPublish(r.user());
            JsonObject s = dateFields(new JsonObject(), JsonParser.parseString(r.need("json", "请填写活动信息")).getAsJsonObject());
            s.addProperty("originatorId", str(me, "id"));
            db.add("dateSports", s);
            return msg(o("id", str(s, "id")), "发布成功");
        });
        on("POST", "dateSport/updateDateSport", r -> {
            JsonObject in = JsonParser.parseString(r.need("json", "请填写活动信息")).getAsJsonObject();
            dateFields(own(r, "dateSports", str(in, "id")), in);
            return msg(null, "修改成功");
        });
        on("POST", "teamSport/saveTeamSport", r -> {
            JsonObject me = canPublish(r.user());
            JsonObject s = teamFields(new JsonObject(), r);
            s.addProperty("originatorId", str(me, "id"));
            db.add("teamSports", s);
            return msg(o("id", str(s, "id")), "发布成功");
        });
        on("POST", "teamSport/updateTeamSport", r -> {
            teamFields(own(r, "teamSports", r.s("id")), r);
            return msg(null, "修改成功");
        });
        on("GET", "dateSport/getAgeLimit", r -> db.config.get("ageLimit"));
        on("GET", "dateSport/getKmLimit", r -> db.config.get("kmLimit"));
        on("GET", "teamSport/getLimit", r -> db.config.get("teamLimit"));
        on("POST", "sport/mySport", r -> {
            String uid = str(r.user(), "id");
            List<JsonObject> rows = new ArrayList<>();
            for (boolean date : new boolean[]{true, false}) {
                String table = date ? "dateSports" : "teamSports";
                for (JsonObject s : db.find(table, s -> matches(r, s, date))) {
                    boolean mine = uid.equals(str(s, "originatorId"));
                    boolean joined = db.first("sportJoins", j -> str(s, "id").equals(str(j, "sportId")) && uid.equals(str(j, "userId"))) != null;
                    if (mine || joined) {
                        rows.add(o("id", str(s, "id"), "sportClass", date ? 1 : 0, "title", date ? typeName(s) + " · " + str(s, "startAddress") : str(s, "title"),
                                "banner", str(s, "banner"), "sportType", str(s, "sportType"), "sportTimeRang", timeRange(s, date),
                                "startAddress", str(s, "startAddress"), "join", joined && !mine, "createTime", str(s, "createTime")));
                    }
                }
            }
            rows.sort(Db.byStr("createTime").reversed());
            rows.forEach(x -> x.remove("createTime"));
            return o("list", Db.array(Db.page(rows, r.i("pageNumber", 1), r.i("pageSize", 10))), "pageNumber", r.i("pageNumber", 1),
                    "pageSize", r.i("pageSize", 10));
        });

        // ------------------------------------------------ tracks
        on("POST", "sport/trace/save", r -> {
            JsonObject me = r.user();
            String type = r.s("type").toUpperCase();
            if (!TYPES.contains(type)) {
                throw fail("运动类型错误");
            }
            double km = number(r.s("km"));
            if (km < 0) {
                throw fail("运动数据错误");
            }
            if (!r.has("startTime")) {
                throw fail("运动数据错误");
            }
            JsonObject t = db.add("traces", o("userId", str(me, "id"), "type", type, "startTime", r.s("startTime"),
                    "endTime", r.has("endTime") ? r.s("endTime") : Db.now(), "km", String.valueOf(round2(km)),
                    "energy", String.valueOf(Math.round(number(r.s("energy")))), "step", String.valueOf(Math.round(number(r.s("step"))))));
            return msg(o("id", str(t, "id")), "保存成功");
        });
        on("POST", "sport/trace/get", r -> {
            String uid = str(r.user(), "id");
            String type = r.s("sportType").toUpperCase();
            String since = Db.day(-30);
            double total = 0;
            double month = 0;
            for (JsonObject t : db.find("traces", t -> uid.equals(str(t, "userId")) && (type.isEmpty() || type.equals(str(t, "type"))))) {
                total += number(str(t, "km"));
                month += Db.datePart(str(t, "startTime")).compareTo(since) >= 0 ? number(str(t, "km")) : 0;
            }
            return o("km", String.format("%.2f", total), "lastMonthKm", String.format("%.2f", month));
        });
    }

    // ---------------------------------------------------------------- lists and views

    private JsonObject sport(String table, String id) {
        return db.need(table, id, "活动不存在或已删除");
    }

    /** A sport of the signed-in user, who must be its originator. */
    private JsonObject own(StubServer.Req r, String table, String id) {
        JsonObject s = sport(table, id);
        if (!str(r.user(), "id").equals(str(s, "originatorId"))) {
            throw fail("只有发起人可以操作");
        }
        return s;
    }

    private static String cityName(String city) {
        String c = city.trim();
        return c.length() > 1 && c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }

    private boolean matches(StubServer.Req r, JsonObject s, boolean date) {
        String key = r.s("searchKey");
        JsonObject origin = db.get("users", str(s, "originatorId"));
        return (!r.has("city") || cityName(r.s("city")).equals(cityName(str(s, "city"))))
                && (!r.has("sportType") || r.s("sportType").equalsIgnoreCase(str(s, "sportType")))
                && (key.isEmpty() || (str(s, "title") + str(s, "description") + str(s, "startAddress") + name(origin)).contains(key));
    }

    private static boolean expired(JsonObject s, boolean date) {
        if (!date) {
            return str(s, "activityEndTime").compareTo(Db.now()) < 0;
        }
        String last = Db.strings(s, "repeatDay").stream().max(String::compareTo).orElse(str(s, "startDate"));
        return Db.datePart(last).compareTo(Db.today()) < 0;
    }

    private JsonObject page(StubServer.Req r, List<JsonObject> list, boolean date) {
        list.sort(Db.byStr("createTime").reversed());
        return o("list", Db.array(Db.page(list, r.i("pageNumber", 1), r.i("pageSize", 10)).stream().map(s -> view(s, date))
                .collect(Collectors.toList())), "pageNumber", r.i("pageNumber", 1), "pageSize", r.i("pageSize", 10));
    }

    /** DateSportInfo, or TeamSportInfo (with originator name and avatar). */
    private JsonObject view(JsonObject s, boolean date) {
        if (date) {
            JsonObject v = pick(s, "id", "originatorId");
            for (String k : DATE_FIELDS) {
                if (s.has(k)) {
                    v.add(k, s.get(k).deepCopy());
                }
            }
            return v;
        }
        JsonObject origin = db.get("users", str(s, "originatorId"));
        JsonObject v = pick(s, "id", "title", "banner", "sportType", "activityStartTime", "activityEndTime", "originatorId");
        v.addProperty("originatorName", name(origin));
        v.addProperty("originatorHeader", str(origin, "avatar"));
        return v;
    }

    /** DateSportDetailInfo / TeamSportDetailInfo: the sport, its originator's sport record and its members. */
    private JsonObject detail(JsonObject s, boolean date) {
        JsonObject v = view(s, date);
        JsonObject u = db.get("users", str(s, "originatorId"));
        String uid = str(u, "id");
        double km = 0;
        double hours = 0;
        for (JsonObject t : db.find("traces", t -> uid.equals(str(t, "userId")))) {
            km += number(str(t, "km"));
            java.util.Date a = Db.parse(str(t, "startTime"));
            java.util.Date b = Db.parse(str(t, "endTime"));
            hours += a == null || b == null ? 0 : (b.getTime() - a.getTime()) / 3600000.0;
        }
        v.add("originatorUser", o("name", name(u), "sex", sexWord(u), "level", String.valueOf(Db.i(u, "level")), "age", ageText(u),
                "sportTime", String.format("%.1f", hours), "sportKm", String.format("%.1f", km), "avatar", str(u, "avatar"),
                "birthday", str(u, "birthday")));
        if (!date) {
            for (String k : TEAM_FIELDS) {
                if (s.has(k) && !v.has(k)) {
                    v.add(k, s.get(k).deepCopy());
                }
            }
            v.addProperty("joinNum", String.valueOf(joins(s, "").size()));
            String deadline = str(s, "jointStartEndTime");
            v.addProperty("joinLastTime", "报名截止：" + (deadline.length() >= 16 ? deadline.substring(5, 16) : deadline));
            v.addProperty("qrCode", "http://app-host.example:8888/elbevan/guide.html?path=elbevan://teamSport?id=" + str(s, "id"));
        }
        return v;
    }

    /** Paid members of a sport (of one day for date sports when a day is given). */
    private List<JsonObject> joins(JsonObject s, String day) {
        return db.find("sportJoins", j -> str(s, "id").equals(str(j, "sportId")) && "HAS_PAY".equals(str(j, "paymentStatus"))
                && (day.isEmpty() || day.equals(str(j, "day"))));
    }

    /** SportJoinMemberInfo (also SportRecommendUserInfo). */
    private JsonObject member(JsonObject u, JsonObject join) {
        return o("id", str(u, "id"), "name", name(u), "age", ageText(u), "avatar", str(u, "avatar"), "sex", sexWord(u),
                "signedTime", join == null ? "" : str(join, "signInTime"), "signInTime", join == null ? "" : str(join, "signInTime"));
    }

    private static String typeName(JsonObject s) {
        int i = TYPES.indexOf(str(s, "sportType"));
        return i < 0 ? "运动" : TYPE_NAMES[i];
    }

    private static String timeRange(JsonObject s, boolean date) {
        if (date) {
            List<String> days = Db.strings(s, "repeatDay");
            String first = days.isEmpty() ? str(s, "startDate") : days.get(0);
            return first + " " + str(s, "startTime") + "-" + str(s, "endTime");
        }
        return hm(str(s, "activityStartTime")).isEmpty() ? "" : str(s, "activityStartTime").substring(0, 16) + "-" + hm(str(s, "activityEndTime"));
    }

    private static double number(String text) {
        Matcher m = Pattern.compile("-?\\d+(\\.\\d+)?").matcher(text == null ? "" : text);
        return m.find() ? Double.parseDouble(m.group()) : 0;
    }

    // ---------------------------------------------------------------- publish

    private JsonObject canPublish(JsonObject u) {
        String id = str(u, "id");
        int score = Db.i(u, "score") + (db.first("certifications", c -> id.equals(str(c, "userId"))) != null ? 20 : 0);
        if (score < Db.i(db.config, "publishScore")) {
            throw fail("您当前的认证评分未达到要求，无法发起活动！");
        }
        return u;
    }

    private JsonObject dateFields(JsonObject s, JsonObject in) {
        String[][] required = {{"banner", "请上传封面图"}, {"startDate", "请选择开始日期"}, {"startTime", "请选择可约时段"}, {"endTime", "请选择可约时段"},
                {"sportType", "请选择运动类型"}, {"city", "请选择集合区域"}, {"startAddress", "请填写集合地点详细地址"},
                {"description", "请填写活动介绍"}, {"attentionDescription", "请填写注意事项"}};
        for (String[] q : required) {
            if (!has(in, q[0])) {
                throw fail(q[1]);
            }
        }
        if (!TYPES.contains(str(in, "sportType").toUpperCase())) {
            throw fail("请选择运动类型");
        }
        if (Db.arr(in, "repeatDay").size() == 0) {
            throw fail("请选择可约日期");
        }
        if (str(in, "endTime").compareTo(str(in, "startTime")) <= 0) {
            throw fail("结束时间必须晚于开始时间");
        }
        for (String k : DATE_FIELDS) {
            if (in.has(k)) {
                s.add(k, in.get(k).deepCopy());
            }
        }
        s.addProperty("sportType", str(in, "sportType").toUpperCase());
        JsonArray days = new JsonArray();
        Db.strings(in, "repeatDay").stream().map(Db::datePart).filter(d -> !d.isEmpty()).sorted().distinct().forEach(days::add);
        s.add("repeatDay", days);
        s.addProperty("startDate", Db.datePart(str(in, "startDate")));
        return s;
    }

    private JsonObject teamFields(JsonObject s, StubServer.Req r) {
        String[][] required = {{"banner", "请上传封面图"}, {"title", "请输入活动名称"}, {"activityStartTime", "请配置活动时间段"},
                {"activityEndTime", "请配置活动时间段"}, {"jointStartEndTime", "请配置报名截止时间"}, {"sportType", "请选择运动类型"},
                {"maxNum", "请填写可参与人数"}, {"city", "请选择集合区域"}, {"startAddress", "请填写集合地点详细地址"},
                {"totalKm", "请填写活动的跑步里程"}, {"price", "请填写活动价格"}, {"activityPlanPicture", "请上传路线规划图"},
                {"description", "请填写活动介绍"}, {"attentionDescription", "请填写注意事项"}};
        for (String[] q : required) {
            r.need(q[0], q[1]);
        }
        String start = r.s("activityStartTime");
        if (r.s("activityEndTime").compareTo(start) <= 0) {
            throw fail("活动时间段设置错误，请重新设置");
        }
        if (r.s("jointStartEndTime").compareTo(start) > 0) {
            throw fail("截止时间不能晚于活动开始时间");
        }
        JsonObject limit = db.config.getAsJsonObject("teamLimit");
        if (r.i("maxNum", 0) <= 0 || r.i("maxNum", 0) > Db.i(limit, "maxNum")) {
            throw fail("可参与人数为1-" + Db.i(limit, "maxNum") + "人");
        }
        if (r.d("freeBack") > r.d("price")) {
            throw fail("退还金额不能大于活动价格");
        }
        for (String k : TEAM_FIELDS) {
            if (k.equals("maxNum")) {
                s.addProperty(k, r.i(k, 0));
            } else if (k.equals("totalKm") || k.equals("price") || k.equals("freeBack")) {
                s.addProperty(k, r.d(k));
            } else {
                s.addProperty(k, r.s(k));
            }
        }
        s.addProperty("sportType", r.s("sportType").toUpperCase());
        return s;
    }

    // ---------------------------------------------------------------- sign-up

    private Object signUp(StubServer.Req r, String table, boolean date) {
        JsonObject me = r.user();
        JsonObject s = sport(table, r.s("id"));
        String uid = str(me, "id");
        if (uid.equals(str(s, "originatorId"))) {
            throw fail("不能报名自己发起的活动");
        }
        String day = "";
        if (date) {
            day = Db.datePart(r.need("day", "请选择报名日期"));
            if (!Db.strings(s, "repeatDay").contains(day) && !day.equals(str(s, "startDate")) || day.compareTo(Db.today()) < 0) {
                throw fail("该日期不可报名");
            }
            if (bool(s, "isFilter")) {
                if (has(s, "filterSex") && !str(s, "filterSex").equals(sexWord(me))) {
                    throw fail("您不符合该活动的性别要求");
                }
                int age = Db.age(str(me, "birthday"));
                if (has(s, "filterMinAge") && age < number(str(s, "filterMinAge")) || has(s, "filterMaxAge") && age > number(str(s, "filterMaxAge"))) {
                    throw fail("您不符合该活动的年龄要求");
                }
            }
        } else {
            if (str(s, "jointStartEndTime").compareTo(Db.now()) < 0) {
                throw fail("报名已截止");
            }
            if (joins(s, "").size() >= Db.i(s, "maxNum")) {
                throw fail("报名人数已满");
            }
        }
        String d = day;
        JsonObject old = db.first("sportJoins", j -> str(s, "id").equals(str(j, "sportId")) && uid.equals(str(j, "userId")) && d.equals(str(j, "day")));
        if (old != null && "HAS_PAY".equals(str(old, "paymentStatus"))) {
            throw fail("您已报名");
        }
        if (old != null) {
            db.remove("sportJoins", j -> j == old);
        }
        double price = num(s, "price");
        String title = date ? typeName(s) + " · " + str(s, "startAddress") : str(s, "title");
        JsonObject order = newOrder(me, date ? "dateSport" : "teamSport", str(s, "id"), title, price, 1, price,
                price <= 0 ? "0" : r.s("paymentType"), "");
        JsonObject join = db.add("sportJoins", o("kind", date ? "date" : "team", "sportId", str(s, "id"), "userId", uid, "day", day,
                "orderId", str(order, "id"), "paymentStatus", isPaid(order) ? "HAS_PAY" : "NOT_PAY"));
        if (isPaid(order)) {
            message(str(s, "originatorId"), 4, name(me) + "报名了您发起的「" + title + "」" + (date ? "（" + day + "）" : ""), str(s, "id"));
        }
        return sportPayment(order, str(join, "createTime"));
    }
}
