// Stand-in for the app's server (not to be had): stores, trainers, courses, the college, tickets, cards, orders and sign-ins.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static stubserver.Db.bool;
import static stubserver.Db.has;
import static stubserver.Db.num;
import static stubserver.Db.o;
import static stubserver.Db.pick;
import static stubserver.Db.str;

final class VenueApi extends Api {
    private static final String[] SLOT_HOURS = {"09", "10", "11", "14", "15", "16", "17", "19", "20", "21"};

    VenueApi(StubServer srv) {
        super(srv);
    }

    @Override
    void register() {
        // ------------------------------------------------ stores
        on("GET", "shop/getRecommendList/v200", r -> shops(s -> bool(s, "recommend")));
        on("GET", "shop/getAll", r -> shops(s -> true));
        on("GET", "shop/getByRegionId/v200", r -> {
            String city = r.s("cityId");
            String region = r.has("regionId") && !"-1".equals(r.s("regionId")) && !r.s("regionId").equals(city) ? r.s("regionId") : "";
            return shops(s -> (city.isEmpty() || city.equals(str(s, "cityId")) || city.equals(str(s, "regionId")))
                    && (region.isEmpty() || region.equals(str(s, "regionId")))
                    && (!r.has("typeId") || Db.strings(s, "typeIds").contains(r.s("typeId"))));
        });
        on("GET", "shop/getShop/v200/{storeId}", r -> shop(db.need("shops", r.s("storeId"), "门店不存在")));
        on("POST", "shop/recentlyShop", r -> {
            double lng = r.d("lng");
            double lat = r.d("lat");
            JsonObject near = db.all("shops").stream().min(Comparator.comparingDouble(s -> distance(lng, lat, s))).orElse(null);
            if (near == null) {
                throw fail("当前地区暂无门店");
            }
            return o("shopId", str(near, "id"), "shopName", str(near, "name"), "city", str(db.get("regions", str(near, "cityId")), "name"));
        });
        on("GET", "shop/faceDeviceCount/{id}", r -> Db.i(db.need("shops", r.s("id"), "门店不存在"), "faceDeviceCount"));
        on("POST", "shop/getUserShopList/v200", r -> {
            String id = str(r.userParam("userId"), "id");
            return shops(s -> id.equals(str(s, "ownerUserId")));
        });
        on("POST", "shop/getShopIncome", r -> shopIncome(r));

        // ------------------------------------------------ trainers
        on("GET", "shop/personalList/{id}", r -> {
            String shopId = r.s("id");
            return Db.array(db.find("trainers", t -> shopId.equals(str(t, "shopId"))).stream()
                    .map(t -> simpleTrainer(t, r.uid())).collect(Collectors.toList()));
        });
        on("GET", "trainer/getTrainerByShopId/{storeId}", r -> {
            String shopId = r.s("storeId");
            return Db.array(db.find("trainers", t -> shopId.equals(str(t, "shopId"))).stream()
                    .map(t -> pick(t, "trainerUserId", "nickname", "avatar", "description", "unitPrice")).collect(Collectors.toList()));
        });
        on("GET", "trainer/getDetail/{trainerId}", r -> trainer(findTrainer(r.s("trainerId"))));
        on("GET", "trainer/getDetailByTrainerUserId/{userId}", r -> trainer(findTrainer(r.s("userId"))));
        on("POST", "trainer/v2/newTalentList", r -> Db.array(Db.page(db.all("trainers"), r.i("pageNumber", 1), r.i("pageSize", 10))
                .stream().map(t -> simpleTrainer(t, r.has("userId") ? r.s("userId") : r.uid())).collect(Collectors.toList())));
        on("POST", "trainer/myRecommendUser", r -> {
            String id = str(r.user(), "id");
            return Db.array(db.find("users", u -> id.equals(str(u, "recommendUserId"))).stream().map(u -> user(u, false)).collect(Collectors.toList()));
        });
        on("POST", "trainer/teachingList", r -> {
            String trainer = r.s("trainerUserId");
            Map<String, JsonObject> courses = new LinkedHashMap<>();
            for (JsonObject p : db.find("coursePlans", p -> Db.i(p, "type") == 2 && trainer.equals(str(p, "trainerUserId"))
                    && (!r.has("shopId") || r.s("shopId").equals(str(p, "shopId"))))) {
                JsonObject c = db.get("courses", str(p, "courseId"));
                courses.putIfAbsent(str(c, "id"), o("id", str(c, "id"), "name", str(c, "name"), "cover", str(c, "cover"),
                        "unitPrice", String.valueOf(num(p, "unitPrice"))));
            }
            return Db.array(new ArrayList<>(courses.values()));
        });
        on("POST", "trainer/getTrainerIncome", r -> trainerIncome(r));

        // ------------------------------------------------ courses
        on("GET", "coursePlan/getRecommendList", r -> plans(db.find("coursePlans", p -> bool(p, "isHot") && Db.i(p, "type") <= 1
                && !ended(p)), false));
        on("POST", "coursePlan/getList", r -> {
            String type = r.s("type");
            String day = Db.datePart(r.s("day"));
            return plans(db.find("coursePlans", p -> (!r.has("shopId") || r.s("shopId").equals(str(p, "shopId")))
                    && (!r.has("trainerUserId") || r.s("trainerUserId").equals(str(p, "trainerUserId")))
                    && (type.isEmpty() ? Db.i(p, "type") <= 1 : type.equals(str(p, "type")))
                    && onDay(p, day)), false);
        });
        on("POST", "coursePlan/qrCodeCoursePlan", r -> {
            String uid = str(r.user(), "id");
            String day = r.has("day") ? Db.datePart(r.s("day")) : Db.today();
            return plans(db.find("coursePlans", p -> (!r.has("shopId") || r.s("shopId").equals(str(p, "shopId"))) && onDay(p, day)
                    && db.first("userCards", c -> uid.equals(str(c, "memberUserId")) && str(p, "id").equals(str(c, "coursePlanId"))
                    && paidCard(c)) != null), false);
        });
        on("GET", "coursePlan/getDetail/{courseId}", r -> plan(db.need("coursePlans", r.s("courseId"), "课程不存在"), true));
        on("GET", "course/getAllBasicInfo", r -> Db.array(db.find("courses", c -> Db.i(c, "type") == 2).stream()
                .map(c -> pick(c, "id", "name")).collect(Collectors.toList())));
        on("POST", "course/teachingCourse", r -> {
            JsonObject c = db.need("courses", r.s("courseId"), "课程不存在");
            JsonObject shop = db.get("shops", r.s("shopId"));
            String id = str(c, "id");
            JsonObject v = pick(c, "name", "media", "videosImgUrl", "tag", "description", "ruleDescription");
            v.addProperty("shopName", str(shop, "name"));
            v.addProperty("address", str(shop, "address"));
            v.addProperty("totalSigninCount", String.valueOf(db.find("signIns", s -> id.equals(str(s, "courseId"))).size()));
            return v;
        });
        on("POST", "courseComment/findCourseComment", r -> comments(r, false));
        on("POST", "collegeCourseComment/findCourseComment", r -> comments(r, true));
        on("POST", "courseComment/saveCourseComment", r -> saveComment(r, false));
        on("POST", "collegeCourseComment/saveCourseComment", r -> saveComment(r, true));

        // ------------------------------------------------ personal-training slots
        on("POST", "coursePlan/v2/period", r -> {
            String day = Db.datePart(r.s("date"));
            List<JsonObject> slots = db.find("coursePlans", p -> Db.i(p, "type") == 2 && r.s("trainerUserId").equals(str(p, "trainerUserId"))
                    && r.s("courseId").equals(str(p, "courseId")) && (!r.has("shopId") || r.s("shopId").equals(str(p, "shopId")))
                    && day.equals(Db.datePart(str(p, "startTime"))));
            slots.sort(Db.byStr("startTime"));
            return Db.array(slots.stream().map(p -> period(p, booked(str(p, "id")) > 0 ? "paid" : ended(p) ? "overdue" : "free"))
                    .collect(Collectors.toList()));
        });
        on("POST", "coursePlan/v2/personalPeriod", r -> {
            JsonObject me = r.user();
            String uid = str(me, "id");
            String day = Db.datePart(r.need("date", "请选择日期"));
            JsonArray out = new JsonArray();
            for (String h : SLOT_HOURS) {
                String start = day + " " + h + ":00:00";
                String end = day + " " + String.format("%02d", Integer.parseInt(h) + 1) + ":00:00";
                JsonObject mine = db.first("coursePlans", p -> uid.equals(str(p, "trainerUserId")) && start.equals(str(p, "startTime")));
                JsonObject v;
                if (mine != null && Db.i(mine, "type") == 2 && r.s("courseId").equals(str(mine, "courseId"))) {
                    boolean paid = booked(str(mine, "id")) > 0;
                    v = period(mine, end.compareTo(Db.now()) < 0 ? "overdue" : paid ? "busy" : "arrange");
                    v.addProperty("paid", paid ? "paid" : "");
                    v.addProperty("isChoose", true);
                } else {
                    v = o("startTime", start, "endTime", end, "period", h + ":00", "unitPrice", num(db.get("courses", r.s("courseId")), "unitPrice"),
                            "status", mine != null ? "busy" : start.compareTo(Db.now()) < 0 ? "overdue" : "free",
                            "courseId", r.s("courseId"), "shopId", r.s("shopId"), "isChoose", false);
                }
                out.add(v);
            }
            return out;
        });
        on("POST", "coursePlan/updatePersonalPlan", r -> {
            JsonObject me = r.user();
            for (JsonElement e : parseList(r.s("deleteList"))) {
                deleteSlot(me, e.getAsString());
            }
            for (JsonElement e : parseList(r.s("saveList"))) {
                addSlot(me, e.getAsJsonObject());
            }
            return msg(null, "保存成功");
        });
        on("POST", "coursePlan/addPersonalPlan", r -> {
            JsonObject me = r.user();
            for (JsonElement e : parseList(r.s("json"))) {
                addSlot(me, e.getAsJsonObject());
            }
            return msg(null, "保存成功");
        });
        on("DELETE", "coursePlan/deleteCoursePlan/{id}", r -> {
            deleteSlot(r.user(), r.s("id"));
            return msg(null, "删除成功");
        });
        on("POST", "coursePlan/queryPersonalPlan", r -> {
            String trainer = r.has("userId") ? r.s("userId") : r.uid();
            String day = Db.datePart(r.s("date"));
            return Db.array(db.find("coursePlans", p -> Db.i(p, "type") == 2 && trainer.equals(str(p, "trainerUserId"))
                    && (!r.has("courseId") || r.s("courseId").equals(str(p, "courseId")))
                    && (!r.has("shopId") || r.s("shopId").equals(str(p, "shopId")))
                    && (day.isEmpty() || day.equals(Db.datePart(str(p, "startTime")))))
                    .stream().map(p -> pick(p, "id", "startTime", "endTime", "unitPrice")).collect(Collectors.toList()));
        });
        on("POST", "coursePlan/judgePersonalPlanByDate", r -> {
            String trainer = r.has("userId") ? r.s("userId") : r.uid();
            String at = r.need("startDate", "请选择时间");
            JsonObject clash = db.first("coursePlans", p -> trainer.equals(str(p, "trainerUserId"))
                    && str(p, "startTime").compareTo(at) <= 0 && str(p, "endTime").compareTo(at) > 0);
            return clash == null ? null : pick(clash, "id", "startTime", "endTime", "unitPrice");
        });
        on("POST", "coursePlan/signInRecords", r -> {
            String uid = str(r.user(), "id");
            String day = Db.datePart(r.s("date"));
            return Db.array(db.find("signIns", s -> uid.equals(str(s, "trainerUserId"))
                    && (!r.has("shopId") || r.s("shopId").equals(str(s, "shopId")))
                    && (!r.has("courseId") || r.s("courseId").equals(str(s, "courseId")))
                    && (day.isEmpty() || day.equals(Db.datePart(str(s, "time"))))).stream()
                    .map(s -> {
                        JsonObject u = db.get("users", str(s, "userId"));
                        return o("name", name(u), "avatar", str(u, "avatar"), "time", str(s, "time"));
                    }).collect(Collectors.toList()));
        });
        on("POST", "coursePlan/getSportIncome", r -> sportData(r));
        on("GET", "staffCommission/mySummaryCommission/{month}", r -> commissionSums(r, str(r.user(), "id"), "", r.s("month")));
        on("POST", "staffCommission/shopSummaryCommission", r -> commissionSums(r, "", ownShop(r), r.s("date")));
        on("POST", "staffCommissionDetail/myDetailCommission", r -> commissionRows(r, str(r.user(), "id"), ""));
        on("POST", "staffCommissionDetail/shopDetailCommission", r -> commissionRows(r, "", ownShop(r)));

        // ------------------------------------------------ college
        on("POST", "collegeCoursePlan/getList", r -> {
            String day = Db.datePart(r.s("day"));
            // the college trainer page sends the trainer's store as baseId: only a base narrows the list
            return plans(db.find("collegeCoursePlans", p -> (db.get("bases", r.s("baseId")) == null || r.s("baseId").equals(str(p, "baseId")))
                    && (!r.has("trainerUserId") || r.s("trainerUserId").equals(str(p, "trainerUserId"))) && onDay(p, day)), false);
        });
        on("GET", "collegeCoursePlan/getDetail/{courseId}", r -> plan(db.need("collegeCoursePlans", r.s("courseId"), "课程不存在"), true));
        on("GET", "baseManage/getByRegionId/{cityId}", r -> bases(b -> r.s("cityId").equals(str(b, "cityId"))
                || r.s("cityId").equals(str(b, "regionId"))));
        on("POST", "baseManage/findByProvincesId", r -> bases(b -> !r.has("id") || r.s("id").equals(str(b, "provinceId"))));
        on("GET", "baseManage/getBaseManage/{baseId}", r -> pick(db.need("bases", r.s("baseId"), "基地不存在")));
        on("POST", "collegeCertificate/search", r -> {
            String name = r.s("userName");
            String idCard = r.s("idCard");
            if (!r.has("userId") && name.isEmpty() && idCard.isEmpty()) {
                throw fail("身份证或姓名不能同时为空");
            }
            List<JsonObject> found = db.find("certificates", c -> (!r.has("baseId") || r.s("baseId").equals(str(c, "baseId")))
                    && (r.has("userId") ? r.s("userId").equals(str(c, "id"))
                    : (name.isEmpty() || name.equals(str(c, "name"))) && (idCard.isEmpty() || idCard.equalsIgnoreCase(str(c, "idCard")))));
            if (found.isEmpty()) {
                throw fail("未查询到证书信息");
            }
            return o("userList", Db.array(found.stream().map(c -> pick(c, "id", "name", "age", "sex", "avatar")).collect(Collectors.toList())),
                    "certificates", Db.array(found.stream().map(c -> pick(c, "certificateCode", "certificatePictures")).collect(Collectors.toList())));
        });

        // ------------------------------------------------ tickets
        on("POST", "admissionTicket/search", r -> {
            String uid = r.uid();
            return Db.array(db.find("tickets", t -> r.s("shopId").equals(str(t, "shopId"))).stream()
                    .map(t -> pick(ticket(t, uid, null), "id", "name", "tags", "pictures", "cover", "price", "paid", "shopId",
                            "needElectricSign", "needCommission")).collect(Collectors.toList()));
        });
        on("POST", "admissionTicket/detail", r -> ticket(db.need("tickets", r.s("id"), "门票不存在"), r.uid(), null));
        on("POST", "admissionTicket/order", r -> orderTicket(r));
        on("POST", "admissionTicket/writeOff", r -> writeOff(r));
        on("GET", "electricContract/getContractById/{id}", r -> {
            JsonObject c = db.need("contracts", r.s("id"), "合同不存在");
            return StubServer.HOST + "contract/" + str(c, "id") + ".pdf";
        });

        // ------------------------------------------------ cards
        on("GET", "userCard/getListByUserId/{userId}", r -> {
            String id = str(r.userParam("userId"), "id");
            List<JsonObject> cards = db.find("userCards", c -> id.equals(str(c, "memberUserId")) && !"3".equals(str(c, "status"))
                    && (Db.i(c, "type") != 7 || paidCard(c)));
            cards.sort(Db.byStr("createTime").reversed());
            return Db.array(cards.stream().map(this::card).collect(Collectors.toList()));
        });
        on("POST", "card/getByLocation", r -> {
            String uid = str(r.userParam("userId"), "id");
            double lng = r.d("lng");
            double lat = r.d("lat");
            double radius = r.d("distance");
            List<JsonObject> near = db.find("experienceCards", ec -> Db.today().compareTo(Db.datePart(str(ec, "endTime"))) <= 0
                    && (lng == 0 || radius <= 0 || Db.strings(ec, "shopIds").stream().anyMatch(s -> distance(lng, lat, db.get("shops", s)) <= radius)));
            return Db.array(near.stream().map(ec -> {
                String id = str(ec, "id");
                int remain = Math.max(0, Db.i(ec, "total") - db.find("userCards", c -> id.equals(str(c, "cardId"))).size());
                boolean mine = db.first("userCards", c -> id.equals(str(c, "cardId")) && uid.equals(str(c, "memberUserId"))) != null;
                JsonObject v = pick(ec, "id", "title", "originPrice", "startTime", "endTime");
                v.addProperty("remainCount", remain);
                v.addProperty("shopName", shopNames(ec));
                v.addProperty("disable", mine || remain == 0);
                return v;
            }).collect(Collectors.toList()));
        });
        on("POST", "userCard/receive", r -> {
            JsonObject u = r.actor("memberUserId");
            JsonObject ec = db.need("experienceCards", r.s("cardId"), "体验卡不存在");
            String id = str(ec, "id");
            if (db.first("userCards", c -> id.equals(str(c, "cardId")) && str(u, "id").equals(str(c, "memberUserId"))) != null) {
                throw fail("您已领取过该体验卡");
            }
            if (db.find("userCards", c -> id.equals(str(c, "cardId"))).size() >= Db.i(ec, "total")) {
                throw fail("体验卡已领完");
            }
            db.add("userCards", o("memberUserId", str(u, "id"), "type", 0, "cardId", id, "status", "1"));
            return msg(null, "领取成功");
        });
        on("POST", "userCard/giveCard", r -> {
            JsonObject me = r.user();
            JsonObject card = ownCard(me, c -> r.s("cardId").equals(str(c, "id")));
            if (Db.i(card, "type") != 0 || !"1".equals(str(card, "status"))) {
                throw fail("该卡券不可赠送");
            }
            card.addProperty("memberUserId", str(receiver(me, r.s("phone")), "id"));
            return msg(null, "赠送成功");
        });
        on("POST", "courseSignup/giveupCourse", r -> {
            JsonObject me = r.user();
            JsonObject card = ownCard(me, c -> r.s("orderId").equals(str(c, "orderId")));
            JsonObject order = db.get("orders", str(card, "orderId"));
            if (!"1".equals(str(order, "status")) || Db.i(card, "signInNum") > 0) {
                throw fail("已签到或未支付的课程不可赠送");
            }
            JsonObject to = receiver(me, r.s("phone"));
            card.addProperty("memberUserId", str(to, "id"));
            order.addProperty("userId", str(to, "id"));
            message(str(to, "id"), 5, name(me) + "赠送给您一节「" + str(order, "itemTitle") + "」，请在卡包查看", "");
            return msg(null, "赠送成功");
        });
        on("POST", "userCard/cardRefund", r -> refund(r));
        on("POST", "userCardRules/findByRelate", r -> rules(r.s("type"), r.s("relateId")));
        on("GET", "userCardRules/getRulesByType/{id}", r -> rules(r.s("id"), ""));

        // ------------------------------------------------ orders and sign-in
        on("POST", "order/submit", r -> submit(r));
        on("POST", "trainer/course/sign", r -> {
            JsonObject staff = r.user();
            JsonObject card = db.first("userCards", c -> r.need("qrCode", "二维码错误").equals(str(c, "qrCode")));
            if (card == null || Db.i(card, "type") == 7) {
                throw fail("二维码错误或已失效");
            }
            JsonObject p = plan(str(card, "coursePlanId"));
            String sid = str(staff, "id");
            if (!sid.equals(str(p, "trainerUserId")) && !sid.equals(str(db.get("shops", str(p, "shopId")), "ownerUserId"))) {
                throw fail("您不是该课程的教练，无权签到");
            }
            JsonObject member = db.get("users", str(card, "memberUserId"));
            signIn(card, member);
            return msg(null, "签到成功：" + name(member) + " · " + str(db.get("courses", str(p, "courseId")), "name"));
        });
        on("POST", "courseSignin/signin", r -> {
            JsonObject member = r.actor("memberUserId");
            String planId = r.need("coursePlanId", "二维码错误");
            JsonObject card = db.first("userCards", c -> planId.equals(str(c, "coursePlanId")) && str(member, "id").equals(str(c, "memberUserId"))
                    && !"3".equals(str(c, "status")));
            if (card == null) {
                throw fail("您未预约该课程");
            }
            signIn(card, member);
            return msg(null, "签到成功");
        });
    }

    // ---------------------------------------------------------------- stores and trainers

    private JsonArray shops(Predicate<JsonObject> p) {
        return Db.array(db.find("shops", p).stream().map(this::shop).collect(Collectors.toList()));
    }

    private JsonArray bases(Predicate<JsonObject> p) {
        return Db.array(db.find("bases", p).stream().map(Db::pick).collect(Collectors.toList()));
    }

    /** Metres between a point and a store (0 when the point is unknown). */
    static double distance(double lng, double lat, JsonObject shop) {
        if (shop == null) {
            return Double.MAX_VALUE;
        }
        double r = 6371000;
        double dLat = Math.toRadians(num(shop, "lat") - lat);
        double dLng = Math.toRadians(num(shop, "lng") - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(num(shop, "lat"))) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    private JsonObject findTrainer(String id) {
        JsonObject t = db.get("trainers", id);
        if (t == null) {
            t = trainerOf(id);
        }
        if (t == null) {
            throw fail("教练信息获取失败，请返回重试");
        }
        return t;
    }

    // ---------------------------------------------------------------- courses

    private boolean ended(JsonObject p) {
        int type = Db.i(p, "type");
        return type == 1 || type == 5 ? Db.datePart(str(p, "endDate")).compareTo(Db.today()) < 0 : str(p, "endTime").compareTo(Db.now()) < 0;
    }

    /** A group or personal course on that day; a camp or college course running on or after it. */
    private static boolean onDay(JsonObject p, String day) {
        if (day.isEmpty()) {
            return true;
        }
        int type = Db.i(p, "type");
        if (type == 1 || type == 5) {
            return Db.datePart(str(p, "endDate")).compareTo(day) >= 0;
        }
        return day.equals(Db.datePart(str(p, "startTime")));
    }

    private JsonArray plans(List<JsonObject> list, boolean full) {
        list.sort(Db.byStr("startTime"));
        return Db.array(list.stream().map(p -> plan(p, full)).collect(Collectors.toList()));
    }

    private JsonObject period(JsonObject p, String status) {
        JsonObject v = pick(p, "id", "startTime", "endTime", "unitPrice", "courseId", "shopId");
        v.addProperty("period", str(p, "startTime").substring(11, 16));
        v.addProperty("status", status);
        v.addProperty("paid", "paid".equals(status) ? "paid" : "");
        return v;
    }

    private static JsonArray parseList(String json) {
        if (json.isEmpty()) {
            return new JsonArray();
        }
        JsonElement e = JsonParser.parseString(json);
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private void addSlot(JsonObject trainer, JsonObject in) {
        String uid = str(trainer, "id");
        if (!bool(trainer, "trainer")) {
            throw fail("您不是教练，无法安排私教时间");
        }
        JsonObject course = db.need("courses", str(in, "courseId"), "暂无课程信息");
        JsonObject shop = db.need("shops", str(in, "shopId"), "暂无店铺信息");
        String start = normal(str(in, "startTime"));
        String end = normal(str(in, "endTime"));
        if (start.isEmpty() || end.compareTo(start) <= 0) {
            throw fail("时间段设置错误");
        }
        if (start.compareTo(Db.now()) < 0) {
            throw fail("不能安排已过去的时间段");
        }
        if (db.first("coursePlans", p -> uid.equals(str(p, "trainerUserId")) && str(p, "startTime").compareTo(end) < 0
                && str(p, "endTime").compareTo(start) > 0) != null) {
            throw fail(start.substring(11, 16) + " 与已有课程冲突");
        }
        double price = num(in, "unitPrice") > 0 ? num(in, "unitPrice") : num(course, "unitPrice");
        db.add("coursePlans", o("id", db.nextId("cp"), "courseId", str(course, "id"), "type", 2, "shopId", str(shop, "id"), "trainerUserId", uid,
                "unitPrice", price, "startDate", Db.datePart(start), "endDate", end, "startTime", start, "endTime", end,
                "planPeopleCount", 1, "status", 1));
    }

    private void deleteSlot(JsonObject trainer, String id) {
        JsonObject p = db.get("coursePlans", id);
        if (p == null || Db.i(p, "type") != 2 || !str(trainer, "id").equals(str(p, "trainerUserId"))) {
            throw fail("时间段不存在");
        }
        if (booked(id) > 0) {
            throw fail("已有会员预约的时间段不可取消");
        }
        db.remove("coursePlans", x -> x == p);
    }

    private static String normal(String time) {
        java.util.Date d = time.isEmpty() ? null : Db.parse(time);
        return d == null ? "" : Db.fmt(d, Db.DATETIME);
    }

    private JsonArray comments(StubServer.Req r, boolean college) {
        String courseId = r.s("courseId");
        List<JsonObject> list = db.find("courseComments", c -> bool(c, "college") == college
                && (courseId.equals(str(c, "courseId")) || courseId.equals(str(c, "coursePlanId"))));
        list.sort(Db.byStr("createTime").reversed());
        return Db.array(Db.page(list, r.i("pageNumber", 1), r.i("pageSize", 10)).stream().map(this::comment).collect(Collectors.toList()));
    }

    private Object saveComment(StubServer.Req r, boolean college) {
        JsonObject u = r.actor("memberUserId");
        String content = r.need("content", "课程评价不能为空");
        String courseId = r.s("courseId");
        String uid = str(u, "id");
        JsonObject card = db.first("userCards", c -> uid.equals(str(c, "memberUserId")) && paidCard(c) && (Db.i(c, "type") == 5) == college
                && (courseId.isEmpty() || courseId.equals(str(plan(str(c, "coursePlanId")), "courseId"))));
        if (card == null) {
            throw fail("您还没有上过该课程，无法评价");
        }
        JsonObject p = plan(str(card, "coursePlanId"));
        db.add("courseComments", o("coursePlanId", str(p, "id"), "courseId", str(p, "courseId"), "memberUserId", uid, "content", content,
                "college", college));
        return msg(null, "评价成功");
    }

    // ---------------------------------------------------------------- cards and orders

    private boolean paidCard(JsonObject c) {
        JsonObject order = db.get("orders", str(c, "orderId"));
        return !"3".equals(str(c, "status")) && (order == null || isPaid(order));
    }

    private JsonObject ownCard(JsonObject me, Predicate<JsonObject> p) {
        String uid = str(me, "id");
        JsonObject card = db.first("userCards", c -> uid.equals(str(c, "memberUserId")) && p.test(c));
        if (card == null) {
            throw fail("卡券不存在");
        }
        return card;
    }

    private JsonObject receiver(JsonObject me, String phone) {
        if (phone.isEmpty()) {
            throw fail("请输入您要赠送用户的手机号码");
        }
        JsonObject to = db.userByMobile(phone);
        if (to == null) {
            throw fail("该手机号未注册");
        }
        if (to == me) {
            throw fail("不能赠送给自己");
        }
        return to;
    }

    private Object rules(String type, String relateId) {
        if ("admissionTicket".equals(type)) {
            JsonObject t = db.get("tickets", relateId);
            if (t != null) {
                return str(t, "rules") + str(db.config.getAsJsonObject("cardRules"), type);
            }
        }
        JsonObject all = db.config.getAsJsonObject("cardRules");
        if (!all.has(type)) {
            throw fail("暂无使用规则");
        }
        return str(all, type);
    }

    private Object refund(StubServer.Req r) {
        JsonObject u = r.actor("memberUserId");
        JsonObject card = ownCard(u, c -> r.s("orderId").equals(str(c, "orderId")));
        JsonObject order = db.get("orders", str(card, "orderId"));
        JsonObject p = plan(str(card, "coursePlanId"));
        if (!isPaid(order) || "2".equals(str(order, "status")) || Db.i(card, "signInNum") > 0) {
            throw fail("已签到或未支付的课程不可退课");
        }
        if (p != null && str(p, "startTime").compareTo(Db.now()) <= 0) {
            throw fail("课程已开始，无法退课");
        }
        double paid = num(order, "payment");
        if (BALANCE.equals(str(order, "paymentType"))) {
            balance(u, paid, "退课退款：" + str(order, "itemTitle"));
        } else if (INTEGRAL.equals(str(order, "paymentType"))) {
            integral(u, Math.ceil(paid * integralPerYuan()), "退课退还：" + str(order, "itemTitle"));
        } else if (EXPERIENCE_CARD.equals(str(order, "paymentType"))) {
            JsonObject used = db.get("userCards", str(order, "userCardId"));
            if (used != null) {
                used.addProperty("status", "1");
            }
        }
        order.addProperty("status", "3");
        card.addProperty("status", "3");
        income(p, -paid, -Math.max(1, Db.i(order, "count")), 0);
        return msg(null, "退课成功");
    }

    private Object submit(StubServer.Req r) {
        JsonObject u = r.actor("userId");
        String itemType = r.s("itemType");
        String paymentType = r.s("paymentType");
        if ("0".equals(itemType) || "3".equals(itemType)) {
            return coursePayment(r, u, "3".equals(itemType), paymentType);
        } else if ("1".equals(itemType)) {
            JsonObject e = db.need("events", r.s("itemId"), "活动不存在");
            String eid = str(e, "id");
            JsonObject reg = db.first("regisActivities", x -> eid.equals(str(x, "activityId")) && str(u, "id").equals(str(x, "userId")));
            if (reg == null) {
                throw fail("请先填写报名信息");
            }
            JsonObject old = db.get("orders", str(reg, "orderId"));
            if (isPaid(old)) {
                throw fail("您已报名该活动");
            }
            JsonObject ev = event(e);
            if (Db.i(ev, "limitNumber") > 0 && Db.i(ev, "signUpNumber") >= Db.i(ev, "limitNumber")) {
                throw fail("已报满");
            }
            if (str(e, "signUpEndTime").compareTo(Db.now()) < 0) {
                throw fail("已结束报名");
            }
            if (old != null) {
                db.remove("orders", x -> x == old);
                db.remove("userCards", c -> str(old, "id").equals(str(c, "orderId")));
            }
            double price = num(e, "price");
            JsonObject order = newOrder(u, "1", eid, str(e, "name"), price, 1, price, price <= 0 ? "0" : paymentType, "");
            reg.addProperty("orderId", str(order, "id"));
            db.add("userCards", o("memberUserId", str(u, "id"), "type", 4, "eventId", eid, "orderId", str(order, "id"), "status", "1"));
            return payOrder(order);
        } else if ("2".equals(itemType)) {
            JsonObject t = db.need("tutorials", r.s("itemId"), "教程不存在");
            String tid = str(t, "id");
            if (db.first("orders", o -> "2".equals(str(o, "itemType")) && tid.equals(str(o, "itemId")) && str(u, "id").equals(str(o, "userId"))
                    && isPaid(o)) != null) {
                throw fail("您已购买该教程");
            }
            double price = num(t, "price");
            return payOrder(newOrder(u, "2", tid, str(t, "name"), price, 1, price, paymentType, ""));
        }
        throw fail("暂不支持该商品类型");
    }

    private Object coursePayment(StubServer.Req r, JsonObject u, boolean college, String paymentType) {
        JsonObject p = db.need(college ? "collegeCoursePlans" : "coursePlans", r.s("itemId"), "课程不存在");
        String pid = str(p, "id");
        if (ended(p) || !college && Db.i(p, "type") != 1 && str(p, "startTime").compareTo(Db.now()) < 0) {
            throw fail("课程已结束报名");
        }
        int count = Math.max(1, r.i("count", 1));
        String uid = str(u, "id");
        JsonObject userCard = null;
        JsonObject vip = null;
        if (EXPERIENCE_CARD.equals(paymentType) || VIP_CARD.equals(paymentType)) {
            count = 1;
        }
        int remain = Db.i(p, "planPeopleCount") - booked(pid);
        if (remain <= 0) {
            throw fail("已报满");
        }
        if (count > remain) {
            throw fail("名额不足，仅剩" + remain + "名");
        }
        if (Db.i(p, "type") == 1 && !r.has("avatar")) {
            throw fail("请选择正面自拍照");
        }
        double price = num(p, "unitPrice");
        double payment = round2(price * count);
        if (EXPERIENCE_CARD.equals(paymentType)) {
            userCard = db.get("userCards", r.s("userCardId"));
            JsonObject ec = userCard == null ? null : db.get("experienceCards", str(userCard, "cardId"));
            if (ec == null || !uid.equals(str(userCard, "memberUserId")) || !"1".equals(str(userCard, "status"))) {
                throw fail("体验卡不可用");
            }
            if (!(str(p, "courseId").equals(str(ec, "courseId")) || bool(ec, "universal") || bool(ec, "giveExperienceCard"))
                    || num(ec, "originPrice") < price || Db.today().compareTo(Db.datePart(str(ec, "endTime"))) > 0) {
                throw fail("该体验卡不能用于此课程");
            }
            payment = 0;
        } else if (VIP_CARD.equals(paymentType)) {
            String vcId = r.s("activityCardId");
            vip = db.first("userCards", c -> uid.equals(str(c, "memberUserId")) && Db.i(c, "type") == 6 && vcId.equals(str(c, "activityCardId")));
            JsonObject vc = db.get("vipCards", vcId);
            if (vip == null || vc == null || Db.today().compareTo(Db.datePart(str(vc, "endTime"))) > 0) {
                throw fail("VIP卡不可用");
            }
            if (!Db.strings(vc, "shopIds").contains(str(p, "shopId"))) {
                throw fail("该VIP卡不适用于此门店");
            }
            if (Db.today().equals(str(vip, "lastUsed"))) {
                throw fail("VIP卡今日已使用");
            }
            payment = 0;
        }
        String title = str(db.get("courses", str(p, "courseId")), "name");
        JsonObject order = newOrder(u, college ? "3" : "0", pid, title, price, count, payment, paymentType,
                str(p, "shopId").isEmpty() ? str(p, "baseId") : str(p, "shopId"));
        if (userCard != null) {
            userCard.addProperty("status", "2");
            order.addProperty("userCardId", str(userCard, "id"));
        }
        if (vip != null) {
            vip.addProperty("lastUsed", Db.today());
        }
        int type = college ? 5 : Db.i(p, "type") + 1;
        String[] signKinds = {"", "coursePlan/sign", "trainingCourse/sing", "personalTrainning/sign", "", "collegeCourse/sign"};
        JsonObject card = db.add("userCards", o("id", db.nextId("uc"), "memberUserId", uid, "type", type, "coursePlanId", pid,
                "orderId", str(order, "id"), "status", "1", "signInNum", 0, "avatar", r.s("avatar")));
        card.addProperty("qrCode", StubServer.HOST + "platform/" + signKinds[type] + "?card=" + str(card, "id") + "&code="
                + UUID.randomUUID().toString().substring(0, 8));
        if (isPaid(order)) {
            income(p, payment, count, userCard != null ? 1 : 0);
            message(uid, 5, "您已成功预约「" + title + "」，上课时间 " + str(p, "startTime").substring(0, 16) + "，请准时到场。", pid);
        }
        return payOrder(order);
    }

    /** Keeps the store and trainer income of a course up to date. */
    private void income(JsonObject p, double payment, int people, int cards) {
        if (p == null || !has(p, "shopId")) {
            return;
        }
        String pid = str(p, "id");
        JsonObject in = db.first("incomes", x -> pid.equals(str(x, "coursePlanId")));
        if (in == null) {
            String[] kinds = {"group", "camp", "personal"};
            in = db.add("incomes", o("shopId", str(p, "shopId"), "trainerUserId", str(p, "trainerUserId"), "coursePlanId", pid,
                    "name", str(db.get("courses", str(p, "courseId")), "name"), "kind", kinds[Math.min(2, Db.i(p, "type"))],
                    "payment", 0, "trainerCost", 0, "signNum", 0, "vipNum", 0, "cardNum", 0, "paidNum", 0, "date", Db.datePart(str(p, "startTime"))));
        }
        in.addProperty("payment", round2(num(in, "payment") + payment));
        in.addProperty("trainerCost", round2(num(in, "trainerCost") + payment * 0.3));
        in.addProperty("paidNum", Db.i(in, "paidNum") + people);
        in.addProperty("cardNum", Db.i(in, "cardNum") + cards);
    }

    private void signIn(JsonObject card, JsonObject member) {
        JsonObject order = db.get("orders", str(card, "orderId"));
        if ("3".equals(str(card, "status")) || order != null && !isPaid(order)) {
            throw fail("该课程未支付或已退课");
        }
        JsonObject p = plan(str(card, "coursePlanId"));
        String today = Db.today();
        int type = Db.i(p, "type");
        boolean onToday = type == 1 || type == 5 ? Db.within(today, str(p, "startDate"), str(p, "endDate"))
                : today.equals(Db.datePart(str(p, "startTime")));
        if (!onToday) {
            throw fail("不在上课日期，无法签到");
        }
        String cid = str(card, "id");
        if (db.first("signIns", s -> cid.equals(str(s, "cardId")) && today.equals(Db.datePart(str(s, "time")))) != null) {
            throw fail("今天已签到");
        }
        db.add("signIns", o("userId", str(member, "id"), "cardId", cid, "coursePlanId", str(p, "id"), "shopId", str(p, "shopId"),
                "courseId", str(p, "courseId"), "trainerUserId", str(p, "trainerUserId"), "time", Db.now()));
        card.addProperty("signInNum", Db.i(card, "signInNum") + 1);
        if (order != null) {
            order.addProperty("status", "2");
        }
        JsonObject in = db.first("incomes", x -> str(p, "id").equals(str(x, "coursePlanId")));
        if (in != null) {
            in.addProperty("signNum", Db.i(in, "signNum") + 1);
        }
    }

    // ---------------------------------------------------------------- tickets

    private Object orderTicket(StubServer.Req r) {
        JsonObject u = r.user();
        JsonObject t = db.need("tickets", r.s("id"), "门票不存在");
        String day = Db.datePart(r.has("date") ? r.s("date") : Db.today());
        if (day.isEmpty() || day.compareTo(Db.today()) < 0) {
            throw fail("请选择有效的使用日期");
        }
        int count = Math.max(1, Math.min(100, r.i("count", 1)));
        JsonObject shop = db.get("shops", str(t, "shopId"));
        JsonObject face = null;
        if (Db.i(shop, "faceDeviceCount") > 0) {
            face = db.get("faces", r.s("userFaceId"));
            if (face == null || !str(u, "id").equals(str(face, "userId"))) {
                throw fail("请选择用户信息");
            }
        }
        if (bool(t, "needElectricSign") && !r.has("userSign")) {
            throw fail("请先签署电子合同");
        }
        String tid = str(t, "id");
        if (num(t, "price") <= 0 && db.first("userCards", c -> tid.equals(str(c, "ticketId")) && str(u, "id").equals(str(c, "memberUserId"))
                && paidCard(c)) != null) {
            throw fail("每人限领一次");
        }
        double price = num(t, "price");
        String payType = r.s("paymentType");
        JsonObject order = newOrder(u, "ticket", tid, str(t, "name"), price, count, price * count, payType, str(t, "shopId"));
        if (WECHAT.equals(payType) || ALIPAY.equals(payType)) {
            // the app has no free path: a free ticket ordered through WeChat Pay or Alipay goes through the pay app too
            order.addProperty("status", "0");
            order.remove("payTime");
        }
        JsonObject card = db.add("userCards", o("id", db.nextId("uc"), "memberUserId", str(u, "id"), "type", 7, "ticketId", tid,
                "orderId", str(order, "id"), "status", "1", "times", Db.i(t, "times") * count, "totalTimes", Db.i(t, "times") * count,
                "validUntil", Db.fmt(new java.util.Date(Db.parse(day).getTime() + (Math.max(1, Db.i(t, "validDays")) - 1) * 86400000L), Db.DATE),
                "userFaceId", face == null ? "" : str(face, "id"), "recommendedUserId", r.s("recommendedUserId")));
        card.addProperty("qrCode", StubServer.HOST + "platform/admissionTicket/sign?card=" + str(card, "id") + "&code="
                + UUID.randomUUID().toString().substring(0, 8));
        if (r.has("userSign")) {
            JsonObject contract = db.add("contracts", o("userId", str(u, "id"), "ticketId", tid, "cardId", str(card, "id"), "sign", r.s("userSign")));
            card.addProperty("contractId", str(contract, "id"));
        }
        if (isPaid(order) && price > 0) {
            JsonObject in = db.add("incomes", o("shopId", str(t, "shopId"), "trainerUserId", "", "coursePlanId", "", "name", str(t, "name"),
                    "kind", "ticket", "payment", round2(price * count), "trainerCost", 0, "signNum", 0, "vipNum", 0, "cardNum", 0,
                    "paidNum", count, "date", Db.today()));
            commission(r.s("recommendedUserId"), t, price * count, in);
        }
        return sportPayment(order, Db.now());
    }

    /** A staff member who shared a ticket gets a tenth of it. */
    private void commission(String staffId, JsonObject t, double amount, JsonObject in) {
        JsonObject staff = db.get("users", staffId);
        if (staff != null && bool(staff, "staff") && bool(t, "needCommission")) {
            db.add("commissions", o("userId", staffId, "shopId", str(t, "shopId"), "orderTitle", str(t, "name"), "orderTime", Db.now(),
                    "orderAmount", round2(amount), "commission", round2(amount * 0.1)));
        }
    }

    private Object writeOff(StubServer.Req r) {
        JsonObject staff = r.user();
        JsonObject card = db.first("userCards", c -> Db.i(c, "type") == 7 && r.need("qrCode", "二维码错误").equals(str(c, "qrCode")));
        if (card == null) {
            throw fail("二维码错误或已失效");
        }
        JsonObject t = db.get("tickets", str(card, "ticketId"));
        JsonObject shop = db.get("shops", str(t, "shopId"));
        String sid = str(staff, "id");
        if (!sid.equals(str(shop, "ownerUserId")) && !str(shop, "id").equals(str(trainerOf(sid), "shopId"))) {
            throw fail("您不是该门店的工作人员，无权核销");
        }
        if (!isPaid(db.get("orders", str(card, "orderId")))) {
            throw fail("该门票未支付");
        }
        if (Db.today().compareTo(str(card, "validUntil")) > 0) {
            throw fail("该门票已过期");
        }
        if (Db.i(card, "times") <= 0) {
            throw fail("该门票次数已用完");
        }
        card.addProperty("times", Db.i(card, "times") - 1);
        db.add("signIns", o("userId", str(card, "memberUserId"), "cardId", str(card, "id"), "shopId", str(shop, "id"),
                "courseId", "", "trainerUserId", "", "ticketId", str(t, "id"), "time", Db.now()));
        return msg(null, "核销成功：" + str(t, "name") + "，剩余" + Db.i(card, "times") + "次");
    }

    // ---------------------------------------------------------------- income and data

    private Object shopIncome(StubServer.Req r) {
        JsonObject me = r.user();
        JsonObject shop = db.need("shops", r.s("shopId"), "暂无我的店铺");
        if (!str(me, "id").equals(str(shop, "ownerUserId"))) {
            throw fail("无权查看该门店的收益");
        }
        List<JsonObject> rows = db.find("incomes", x -> str(shop, "id").equals(str(x, "shopId"))
                && Db.within(str(x, "date"), r.s("startDate"), r.s("endDate")));
        rows.sort(Db.byStr("date").reversed());
        double total = 0;
        double cost = 0;
        double course = 0;
        double ticket = 0;
        double group = 0;
        double personal = 0;
        double camp = 0;
        int people = 0;
        int cards = 0;
        JsonArray list = new JsonArray();
        for (JsonObject x : rows) {
            double pay = num(x, "payment");
            String kind = str(x, "kind");
            total += pay;
            cost += num(x, "trainerCost");
            people += Db.i(x, "paidNum");
            cards += Db.i(x, "cardNum");
            if ("ticket".equals(kind)) {
                ticket += pay;
            } else {
                course += pay;
            }
            group += "group".equals(kind) ? pay : 0;
            personal += "personal".equals(kind) ? pay : 0;
            camp += "camp".equals(kind) ? pay : 0;
            JsonObject p = plan(str(x, "coursePlanId"));
            String start = p == null ? str(x, "date") + " 00:00:00" : str(p, "startTime");
            String end = p == null ? str(x, "date") + " 23:59:59" : str(p, "endTime");
            list.add(o("name", str(x, "name"), "title", str(x, "name"), "courseName", str(x, "name"), "start_time", start, "end_time", end,
                    "startTime", start, "endTime", end, "courseTimeInterval", hm(start) + "-" + hm(end), "payment", pay,
                    "realIncome", round2(pay - num(x, "trainerCost")), "trainerCost", num(x, "trainerCost"), "courseIncome", "ticket".equals(kind) ? 0 : pay,
                    "signNum", Db.i(x, "signNum"), "signinCount", Db.i(x, "signNum"), "vipNum", Db.i(x, "vipNum"), "cardNum", Db.i(x, "cardNum"),
                    "cardSignupCount", Db.i(x, "cardNum"), "paidNum", Db.i(x, "paidNum"), "signupCount", Db.i(x, "paidNum")));
        }
        JsonObject data = Db.listData(list(list), 1, Math.max(1, list.size()));
        data.addProperty("totalRealIncome", round2(total - cost));
        data.addProperty("totalTrainerCost", round2(cost));
        data.addProperty("totalCourseIncome", round2(course));
        data.addProperty("admissionTicket", round2(ticket));
        data.addProperty("experienceCards", cards);
        data.addProperty("groupCourseIncome", round2(group));
        data.addProperty("personalIncome", round2(personal));
        data.addProperty("campIncome", round2(camp));
        data.addProperty("total", people);
        data.add("sumMap", o("sumPayment", round2(total), "trainerPayMent", round2(cost), "courseInMoney", round2(course), "admissionTicket", round2(ticket),
                "totalRealIncome", round2(total - cost), "totalTrainerCost", round2(cost), "totalCourseIncome", round2(course)));
        return data;
    }

    private Object trainerIncome(StubServer.Req r) {
        JsonObject me = r.user();
        String tid = r.has("trainerUserId") ? r.s("trainerUserId") : str(me, "id");
        List<JsonObject> all = db.find("incomes", x -> has(x, "trainerUserId") && Db.within(str(x, "date"), r.s("startDate"), r.s("endDate")));
        Map<String, double[]> byTrainer = new LinkedHashMap<>();
        for (JsonObject x : all) {
            double[] s = byTrainer.computeIfAbsent(str(x, "trainerUserId"), k -> new double[2]);
            s[0] += num(x, "trainerCost");
            s[1] += Db.i(x, "signNum");
        }
        double[] mine = byTrainer.getOrDefault(tid, new double[2]);
        int houseRank = 1 + (int) byTrainer.values().stream().filter(s -> s[0] > mine[0]).count();
        int peopleRank = 1 + (int) byTrainer.values().stream().filter(s -> s[1] > mine[1]).count();
        List<JsonObject> rows = all.stream().filter(x -> tid.equals(str(x, "trainerUserId"))).sorted(Db.byStr("date").reversed())
                .map(x -> {
                    JsonObject p = plan(str(x, "coursePlanId"));
                    return o("courseName", str(x, "name"), "courseDatetime", p == null ? str(x, "date") : str(p, "startTime").substring(0, 16),
                            "storeName", str(db.get("shops", str(x, "shopId")), "name"), "signInCount", Db.i(x, "signNum"));
                }).collect(Collectors.toList());
        JsonObject data = Db.listData(rows, 1, Math.max(1, rows.size()));
        data.add("sumMap", o("sumPayment", round2(mine[0]), "houseRank", byTrainer.containsKey(tid) ? houseRank : 0,
                "peopleRank", byTrainer.containsKey(tid) ? peopleRank : 0, "trainerPayMent", round2(mine[0])));
        return data;
    }

    /** My sport data: attended courses (types 0-3) and recorded tracks (4 run, 5 walk, 6 ride). */
    private Object sportData(StubServer.Req r) {
        String uid = str(r.userParam("userId"), "id");
        List<JsonObject> rows = new ArrayList<>();
        java.util.Set<String> days = new java.util.TreeSet<>();
        double kcal = 0;
        for (JsonObject s : db.find("signIns", s -> uid.equals(str(s, "userId")) && has(s, "coursePlanId")
                && Db.within(str(s, "time"), r.s("startDate"), r.s("endDate")))) {
            JsonObject p = plan(str(s, "coursePlanId"));
            if (p == null) {
                continue;
            }
            int type = Db.i(p, "type") == 5 ? 3 : Db.i(p, "type");
            JsonObject place = db.get("shops", str(p, "shopId"));
            int hours = Math.max(1, (int) Math.round((Db.parse(str(p, "endTime")).getTime() - Db.parse(str(p, "startTime")).getTime()) / 3600000.0));
            kcal += 300 * hours;
            days.add(Db.datePart(str(s, "time")));
            rows.add(o("hours", hours, "name", str(db.get("courses", str(p, "courseId")), "name"),
                    "shopName", place != null ? str(place, "name") : str(db.get("bases", str(p, "baseId")), "name"),
                    "startDate", str(p, "startDate"), "endDate", type == 1 || type == 3 ? str(p, "endDate") : str(p, "endTime"),
                    "courseTimeInterval", hm(str(p, "startTime")) + "-" + hm(str(p, "endTime")), "km", "", "type", type, "at", str(s, "time")));
        }
        String[] kinds = {"RUNNING", "WALKING", "CYCLING"};
        for (JsonObject t : db.find("traces", t -> uid.equals(str(t, "userId")) && Db.within(str(t, "startTime"), r.s("startDate"), r.s("endDate")))) {
            int type = 4 + java.util.Arrays.asList(kinds).indexOf(str(t, "type"));
            kcal += num(t, "energy");
            days.add(Db.datePart(str(t, "startTime")));
            rows.add(o("hours", 0, "name", str(t, "type"), "shopName", new String[]{"跑步", "健走", "骑行"}[Math.max(0, type - 4)] + " " + hm(str(t, "startTime")),
                    "startDate", str(t, "startTime"), "endDate", str(t, "endTime"), "courseTimeInterval", hm(str(t, "startTime")) + "-" + hm(str(t, "endTime")),
                    "km", str(t, "km"), "type", type, "at", str(t, "startTime")));
        }
        rows.sort(Db.byStr("at").reversed());
        rows.forEach(x -> x.remove("at"));
        JsonObject data = Db.listData(rows, 1, Math.max(1, rows.size()));
        data.addProperty("calorie", (int) Math.round(kcal));
        data.addProperty("day", days.size());
        return data;
    }

    // ---------------------------------------------------------------- commissions

    private String ownShop(StubServer.Req r) {
        JsonObject shop = db.need("shops", r.s("shopId"), "暂无我的店铺");
        if (!str(r.user(), "id").equals(str(shop, "ownerUserId"))) {
            throw fail("无权查看该门店的提成");
        }
        return str(shop, "id");
    }

    private List<JsonObject> commissions(String userId, String shopId, String month) {
        String m = month.length() >= 7 ? month.substring(0, 7) : Db.today().substring(0, 7);
        List<JsonObject> list = db.find("commissions", c -> (userId.isEmpty() || userId.equals(str(c, "userId")))
                && (shopId.isEmpty() || shopId.equals(str(c, "shopId"))) && str(c, "orderTime").startsWith(m));
        list.sort(Db.byStr("orderTime").reversed());
        return list;
    }

    /** StaffCommission per store (mine) or per staff member (a store's), in the month. */
    private Object commissionSums(StubServer.Req r, String userId, String shopId, String month) {
        Map<String, JsonObject> sums = new LinkedHashMap<>();
        for (JsonObject c : commissions(userId, shopId, month)) {
            String key = shopId.isEmpty() ? str(c, "shopId") : str(c, "userId");
            JsonObject s = sums.computeIfAbsent(key, k -> o("userName", name(db.get("users", str(c, "userId"))),
                    "shopName", str(db.get("shops", str(c, "shopId")), "name"), "commissionMonth", str(c, "orderTime").substring(0, 7),
                    "totalCommission", BigDecimal.ZERO));
            s.addProperty("totalCommission", s.get("totalCommission").getAsBigDecimal().add(money(num(c, "commission"))));
        }
        return Db.array(new ArrayList<>(sums.values()));
    }

    /** MPPage of StaffCommissionDetail. */
    private Object commissionRows(StubServer.Req r, String userId, String shopId) {
        List<JsonObject> rows = commissions(userId, shopId, r.s("date")).stream().map(c -> o("orderTitle", str(c, "orderTitle"),
                "orderTime", str(c, "orderTime"), "orderAmount", money(num(c, "orderAmount")), "commission", money(num(c, "commission")),
                "shopName", str(db.get("shops", str(c, "shopId")), "name"), "userName", name(db.get("users", str(c, "userId")))))
                .collect(Collectors.toList());
        int size = r.i("pageSize", 15);
        return o("records", Db.array(Db.page(rows, r.i("pageNumber", 1), size)), "total", rows.size(), "size", size,
                "current", r.i("pageNumber", 1), "pages", (rows.size() + size - 1) / size);
    }

    static BigDecimal money(double v) {
        return BigDecimal.valueOf(v).setScale(2, java.math.RoundingMode.HALF_UP);
    }
}
