// Stand-in for the app's server (not to be had): accounts, SMS codes, sign-in, uploads and the "me" pages.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import static stubserver.Db.bool;
import static stubserver.Db.has;
import static stubserver.Db.num;
import static stubserver.Db.o;
import static stubserver.Db.pick;
import static stubserver.Db.str;

final class AccountApi extends Api {
    private static final long CODE_MILLIS = 10 * 60 * 1000;
    private final Map<String, Long> codeTimes = new HashMap<>();
    private final Set<String> usedAuthCodes = new HashSet<>();
    private final Random random = new Random();

    AccountApi(StubServer srv) {
        super(srv);
    }

    @Override
    void register() {
        // ------------------------------------------------ SMS codes and sign-in
        on("POST", "common/captcha/sendSms", r -> sendCode(mobile(r)));
        on("POST", "common/captcha/sendResetSms", r -> {
            if (db.userByMobile(mobile(r)) == null) {
                throw fail("该手机号未注册");
            }
            return sendCode(mobile(r));
        });
        on("POST", "common/captcha/checkCode", r -> {
            checkCode(r, false);
            return msg(null, "验证成功");
        });
        on("POST", "user/mobileLogin", r -> {
            JsonObject u = db.userByMobile(mobile(r));
            if (u == null) {
                throw fail("该手机号未注册");
            }
            if (!str(u, "password").equals(r.s("password"))) {
                throw fail("密码错误");
            }
            return signIn(u);
        });
        on("POST", "user/smsLogin", r -> {
            checkCode(r, true);
            JsonObject u = db.userByMobile(mobile(r));
            return signIn(u != null ? u : newUser(mobile(r), "", ""));
        });
        on("POST", "user/register", r -> {
            String mobile = mobile(r);
            String password = r.need("password", "登录密码不能为空");
            if (password.length() < 6 || password.length() > 11) {
                throw fail("登录密码格式为：6-11位数字、字母、符号");
            }
            if (db.userByMobile(mobile) != null) {
                throw fail("该手机号已注册，请直接登录");
            }
            checkCode(r, true);
            JsonObject u = newUser(mobile, password, r.s("username").equals(mobile) ? "" : r.s("username"));
            return msg(signIn(u), "注册成功");
        });
        on("POST", "user/resetByMobile", r -> {
            JsonObject u = db.userByMobile(mobile(r));
            if (u == null) {
                throw fail("该手机号未注册");
            }
            checkCode(r, true);
            u.addProperty("password", r.need("password", "登录密码不能为空"));
            return msg(user(u, false), "重置成功");
        });
        on("POST", "user/changeMobile/v143", r -> {
            JsonObject u = r.user();
            String mobile = mobile(r);
            JsonObject other = db.userByMobile(mobile);
            if (other != null && other != u) {
                throw fail("该手机号已被其他账号绑定");
            }
            checkCode(r, true);
            u.addProperty("mobile", mobile);
            return user(u, true);
        });
        on("POST", "social/wechat/appLogin", r -> {
            String openId = authAccount(r.s("code"), "wx-auth-");
            JsonObject u = db.first("users", x -> openId.equals(str(x, "wechatId")));
            if (u == null) {
                u = newUser(null, "", "微信用户" + openId.substring(Math.max(0, openId.length() - 4)));
                u.addProperty("wechatId", openId);
            }
            return signIn(u);
        });
        on("POST", "social/alipay/appLogin", r -> {
            authAccount(r.s("code"), "ali-auth-");
            // Here the Alipay account id is taken as the client sends it, once the code has
            // passed. With Alipay's real sign-in, a server gets the user id by exchanging the auth
            // code with Alipay.
            String aliId = r.need("userId", "支付宝授权失败");
            JsonObject u = db.first("users", x -> aliId.equals(str(x, "alipayId")));
            if (u == null) {
                u = newUser(null, "", "支付宝用户" + aliId.substring(Math.max(0, aliId.length() - 4)));
                u.addProperty("alipayId", aliId);
            }
            return signIn(u);
        });
        on("GET", "userSocial/queryWayBoundWay", r -> {
            JsonObject u = r.user();
            JsonArray ways = new JsonArray();
            if (has(u, "wechatId")) {
                ways.add("微信");
            }
            if (has(u, "alipayId")) {
                ways.add("支付宝");
            }
            return ways;
        });
        on("POST", "userSocial/wechatBound", r -> msg(bind(r.user(), "wechatId", authAccount(r.s("code"), "wx-auth-"), "微信"), "绑定成功"));
        on("POST", "userSocial/aliPayBound", r -> {
            authAccount(r.s("code"), "ali-auth-");
            return msg(bind(r.user(), "alipayId", r.need("openId", "支付宝授权失败"), "支付宝"), "绑定成功");
        });

        // ------------------------------------------------ profile
        on("GET", "user/info", r -> user(r.user(), true));
        on("GET", "member/getByUserId/{userId}", r -> member(db.need("users", r.s("userId"), "用户不存在")));
        on("POST", "user/updateUser", r -> {
            JsonObject u = r.user();
            if (r.vars.containsKey("nickName") && r.s("nickName").isEmpty()) {
                throw fail("请输入昵称");
            }
            for (String k : new String[]{"nickName", "avatar", "sex", "birthday"}) {
                if (r.has(k)) {
                    u.addProperty(k, r.s(k));
                }
            }
            return msg(null, "保存成功");
        });
        on("POST", "user/modifyPass", r -> {
            JsonObject u = r.user();
            if (!str(u, "password").equals(r.s("password"))) {
                throw fail("当前密码错误");
            }
            String pass = r.need("newPass", "请输入新密码");
            if (pass.length() < 6 || pass.length() > 11) {
                throw fail("密码格式为：6-11位数字、字母、符号");
            }
            u.addProperty("password", pass);
            return msg(null, "修改成功");
        });
        on("POST", "mineConduct/getMineMessage", r -> {
            JsonObject u = r.actor("userId");
            String id = str(u, "id");
            return o("courseSigninNum", db.find("signIns", s -> id.equals(str(s, "userId"))).size(), "coin", num(u, "balance"),
                    "fansCount", db.find("follows", f -> id.equals(str(f, "followId"))).size(), "recommendRank", Db.i(u, "recommendRank"),
                    "user", user(u, false));
        });
        on("GET", "user/getUserScore", r -> {
            JsonObject u = r.user();
            int score = score(u);
            return o("score", String.valueOf(score), "isDateAble", score >= Db.i(db.config, "publishScore"));
        });
        on("POST", "certification/getCurrentUser", r -> {
            String id = r.user().get("id").getAsString();
            JsonObject c = db.first("certifications", x -> id.equals(str(x, "userId")));
            return c == null ? null : pick(c, "realName", "idCardNumber", "idCardPositive", "idCardReverse", "certificatePictures");
        });
        on("POST", "certification/saveCertification", r -> {
            JsonObject u = r.user();
            JsonObject in = r.json();
            if (!has(in, "realName")) {
                throw fail("请输入真实姓名");
            }
            if (!str(in, "idCardNumber").matches("\\d{17}[\\dXx]")) {
                throw fail("证件号码有误，请重新输入");
            }
            if (!has(in, "idCardPositive") || !has(in, "idCardReverse")) {
                throw fail("请上传身份证正反面照片");
            }
            String id = str(u, "id");
            db.remove("certifications", x -> id.equals(str(x, "userId")));
            JsonObject c = pick(in, "realName", "idCardNumber", "idCardPositive", "idCardReverse", "certificatePictures");
            c.addProperty("userId", id);
            c.addProperty("status", "审核中");
            db.add("certifications", c);
            return msg(null, "认证资料已提交，人工人员审核中...");
        });

        // ------------------------------------------------ uploads
        on("POST", "upload/fileApp", r -> upload(r, false));
        on("POST", "upload/videoCover", r -> upload(r, true));

        // ------------------------------------------------ common
        on("GET", "common/app/checkAndroid/{versionCode}", r -> {
            int code = r.i("versionCode", 0);
            JsonObject newest = null;
            boolean force = false;
            for (JsonObject v : list(Db.arr(db.config, "versions"))) {
                if (Db.i(v, "versionCode") > code) {
                    force |= "1".equals(str(v, "forceUpdate"));
                    if (newest == null || Db.i(v, "versionCode") > Db.i(newest, "versionCode")) {
                        newest = v;
                    }
                }
            }
            return o("hasUpdate", newest == null ? "0" : "1", "forceUpdate", force ? "1" : "0",
                    "updateUrl", newest == null ? "" : str(newest, "updateUrl"));
        });
        on("POST", "content/getByTag", r -> {
            JsonObject contents = db.config.getAsJsonObject("contents");
            if (!contents.has(r.s("tag"))) {
                throw fail("内容不存在");
            }
            return o("content", str(contents, r.s("tag")));
        });
        on("POST", "common/door/open", r -> {
            JsonObject u = r.actor("userId");
            JsonObject shop = db.need("shops", r.s("shopId"), "二维码错误");
            String uid = str(u, "id");
            String shopId = str(shop, "id");
            boolean allowed = uid.equals(str(shop, "ownerUserId")) || shopId.equals(str(trainerOf(uid), "shopId"))
                    || db.first("userCards", c -> uid.equals(str(c, "memberUserId")) && !"3".equals(str(c, "status"))
                    && cardShops(c).contains(shopId)) != null;
            if (!allowed) {
                throw fail("您在该门店暂无有效的课程或门票");
            }
            db.add("doorOpens", o("userId", uid, "shopId", shopId, "deviceId", r.s("deviceId")));
            return msg(null, "开门成功，欢迎光临" + str(shop, "name"));
        });
        on("POST", "region/findByName", r -> Db.array(db.find("regions", x -> bool(x, "open") && str(x, "name").contains(r.s("name")))
                .stream().map(x -> o("id", str(x, "id"), "name", str(x, "name"), "choose", false)).collect(Collectors.toList())));
        on("GET", "region/getLevelOneRegion", r -> cities("0", false));
        on("GET", "region/getByParentId/{parentId}", r -> cities(r.s("parentId"), false));
        on("POST", "region/getByParentId", r -> cities(r.s("parentId"), "1".equals(r.s("containChildren"))));
        on("POST", "region/findProvincesByName", r -> Db.array(db.find("regions", x -> "0".equals(str(x, "parentId"))
                && str(x, "name").contains(r.s("name"))).stream().map(x -> location(x, true)).collect(Collectors.toList())));
        on("POST", "region/currentWeather", r -> weather(r.d("lng"), r.d("lat")));
        on("POST", "ad/getByTag", r -> banners(b -> r.s("tag").equals(str(b, "tag"))));
        on("GET", "ad/startAd", r -> banners(b -> "START".equals(str(b, "tag"))));
        on("POST", "ad/getByShop", r -> banners(b -> "SHOP".equals(str(b, "tag")) && r.s("shopId").equals(str(b, "shopId"))));

        // ------------------------------------------------ configuration
        on("GET", "configuration/getWithdrawalConfig", r -> o("withdrawalRules", str(db.config, "withdrawalRules")));
        on("GET", "configuration/getRecharge", r -> db.config.get("recharge"));
        on("GET", "configuration/getRechargeRules", r -> db.config.get("rechargeRules"));
        on("GET", "rechargePolicy/getRechargePolicy", r -> Db.array(db.all("rechargePolicies").stream().map(Db::pick).collect(Collectors.toList())));
        on("POST", "configuration/getReviewOrBuildLink", r -> {
            JsonObject links = db.config.getAsJsonObject("webLinks");
            if (!links.has(r.s("type"))) {
                throw fail("链接不存在");
            }
            String url = str(links, r.s("type"));
            return o("url", url + (url.contains("?") ? "&" : "?") + "userId=" + r.s("id"));
        });

        // ------------------------------------------------ money and points
        on("GET", "balance/getBalance/{userId}", r -> {
            JsonObject u = r.userParam("userId");
            String id = str(u, "id");
            List<JsonObject> list = db.find("transactions", t -> id.equals(str(t, "userId")));
            list.sort(Db.byStr("createTime").reversed());
            return o("balanceSum", num(u, "balance"), "cashbalanceSum", num(u, "cashBalance"), "userBalanceList",
                    Db.array(list.stream().map(t -> pick(t, "sourceTypeName", "price", "createTime")).collect(Collectors.toList())));
        });
        on("GET", "userIntegral/getUserIntegral/{userId}", r -> o("integral", num(r.userParam("userId"), "integral")));
        on("POST", "integral/queryDataByPage", r -> pageOf(r, "integrals", "typeName", "integral", "createTime"));
        on("POST", "sportReward/queryDataByPage", r -> pageOf(r, "rewards", "content", "createTime"));
        on("GET", "integral/appSignUp/{userId}", r -> {
            JsonObject u = r.actor("userId");
            String id = str(u, "id");
            if (db.first("integrals", i -> id.equals(str(i, "userId")) && "每日签到".equals(str(i, "typeName"))
                    && Db.today().equals(Db.datePart(str(i, "createTime")))) != null) {
                throw fail("今天已签到");
            }
            integral(u, Db.i(db.config, "signInPoints"), "每日签到");
            return msg(o("integral", num(u, "integral")), "签到成功，积分+" + Db.i(db.config, "signInPoints"));
        });
        on("POST", "withdrawal/queryPoundage", r -> {
            double price = positive(r, "price", "请输入提现金额");
            double fee = round2(Math.max(num(db.config, "minPoundage"), price * num(db.config, "poundageRate")));
            return o("cost", round2(price - fee), "poundage", fee);
        });
        on("POST", "withdrawal/saveApply", r -> {
            JsonObject u = r.user();
            double price = positive(r, "price", "请输入提现金额");
            if (price > num(u, "cashBalance")) {
                throw fail("可提现余额不足");
            }
            r.need("account", "请输入提现账号");
            r.need("extractName", "请输入姓名");
            if ("2".equals(r.s("extractType"))) {
                r.need("bankName", "请输入银行名称");
            }
            double fee = round2(Math.max(num(db.config, "minPoundage"), price * num(db.config, "poundageRate")));
            u.addProperty("cashBalance", round2(num(u, "cashBalance") - price));
            balance(u, -price, "提现");
            db.add("withdrawals", o("userId", str(u, "id"), "price", price, "poundage", fee, "account", r.s("account"),
                    "extractName", r.s("extractName"), "extractType", r.s("extractType"), "bankName", r.s("bankName"), "status", "审核中"));
            return msg(null, "提交成功");
        });
        on("POST", "order/recharge", r -> {
            JsonObject u = r.actor("userId");
            double price = positive(r, "payment", "请输入充值金额");
            JsonObject policy = db.get("rechargePolicies", r.s("rechargePolicyId"));
            if (policy != null && Math.abs(num(policy, "price") - price) > 0.001) {
                throw fail("充值金额与所选套餐不符");
            }
            String type = r.s("paymentType");
            if (!WECHAT.equals(type) && !ALIPAY.equals(type)) {
                throw fail("暂不支持该支付方式");
            }
            JsonObject order = newOrder(u, "recharge", policy == null ? "" : str(policy, "id"), "余额充值", price, 1, price, type, "");
            return payOrder(order);
        });

        // ------------------------------------------------ messages
        on("POST", "homeMessage/getMessageList", r -> {
            List<JsonObject> list = db.all("homeMessages").stream().sorted(Db.byStr("createTime").reversed()).collect(Collectors.toList());
            return Db.array(Db.page(list, r.i("pageNumber", 1), r.i("pageSize", 10)).stream()
                    .map(m -> pick(m, "itemType", "name", "content")).collect(Collectors.toList()));
        });
        on("POST", "sportMessage/getMessageList", r -> {
            String id = str(r.userParam("userId"), "id");
            String type = r.s("type");
            List<JsonObject> list = db.find("messages", m -> id.equals(str(m, "userId")) && inType(m, type));
            list.sort(Db.byStr("createTime").reversed());
            JsonObject data = Db.listData(list, r.i("pageNumber", 1), r.i("pageSize", 10));
            JsonArray rows = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("list")) {
                JsonObject m = e.getAsJsonObject();
                JsonObject v = pick(m, "id", "type", "typeName", "content", "status", "createTime");
                v.addProperty("sendId", str(m, "id"));
                v.add("messageextres", o("id", str(m, "relateId")));
                rows.add(v);
            }
            data.add("list", rows);
            unread(id, data);
            data.getAsJsonArray("list").forEach(e -> db.get("messages", str(e.getAsJsonObject(), "id")).addProperty("status", 1));
            return data;
        });
        on("POST", "sportMessage/getMessageCount", r -> unread(str(r.userParam("userId"), "id"), new JsonObject()));
        on("GET", "sportMessage/recycleAll/{userId}/{msgType}", r -> {
            String id = str(r.userParam("userId"), "id");
            db.remove("messages", m -> id.equals(str(m, "userId")) && inType(m, r.s("msgType")));
            return msg(null, "清空成功");
        });
        on("GET", "sportMessage/recycle/{sendIds}", r -> {
            String uid = str(r.user(), "id");
            Set<String> ids = new HashSet<>(List.of(r.s("sendIds").split(",")));
            if (!db.remove("messages", m -> uid.equals(str(m, "userId")) && ids.contains(str(m, "id")))) {
                throw fail("消息不存在");
            }
            return msg(null, "删除成功");
        });

        // ------------------------------------------------ faces
        on("POST", "face/list", r -> {
            String uid = str(r.user(), "id");
            return Db.array(db.find("faces", f -> uid.equals(str(f, "userId"))).stream().map(Api::face).collect(Collectors.toList()));
        });
        on("POST", "face/save", r -> {
            JsonObject u = r.user();
            String face = r.need("face", "请上传用户照片");
            db.add("faces", o("userId", str(u, "id"), "username", r.need("username", "请填写用户名称"),
                    "mobile", r.need("mobile", "请填写用户联系电话"), "face", face, "status", "success"));
            return msg(null, "提交成功");
        });
        on("POST", "face/updateFace", r -> {
            JsonObject f = ownFace(r, r.s("id"));
            f.addProperty("face", r.need("face", "请上传用户照片"));
            f.addProperty("status", "success");
            return msg(null, "提交成功");
        });
        on("DELETE", "face/delByIds/{id}", r -> {
            JsonObject f = ownFace(r, r.s("id"));
            db.remove("faces", x -> x == f);
            return msg(null, "删除成功");
        });
        on("POST", "userCard/changeUserFace", r -> {
            String uid = str(r.user(), "id");
            JsonObject card = db.first("userCards", c -> r.s("relateId").equals(str(c, "id")) && uid.equals(str(c, "memberUserId")));
            if (card == null || Db.i(card, "type") != 7) {
                throw fail("该卡券不支持更换人脸");
            }
            JsonObject f = ownFace(r, r.s("userFaceId"));
            if (!"success".equals(str(f, "status"))) {
                throw fail("该人脸照片未通过审核，请重新上传");
            }
            card.addProperty("userFaceId", str(f, "id"));
            return face(f);
        });

        // ------------------------------------------------ feedback
        on("POST", "feedback/save", r -> {
            JsonObject u = r.actor("userId");
            String content = r.need("content", "请输入您对产品的意见");
            if ("2".equals(r.s("type")) && db.get("shops", r.s("shopId")) == null) {
                throw fail("请选择反馈的门店");
            }
            db.add("feedbacks", o("userId", str(u, "id"), "type", r.s("type"), "shopId", r.s("shopId"), "content", content,
                    "image", r.s("image"), "status", 0));
            return msg(null, "提交成功");
        });
        on("POST", "feedback/queryDataByPage", r -> {
            JsonObject owner = r.userParam("ownerUserId");
            String shopId = r.s("shopId");
            JsonObject shop = db.need("shops", shopId, "暂无我的店铺");
            if (!str(owner, "id").equals(str(shop, "ownerUserId"))) {
                throw fail("无权查看该门店的反馈");
            }
            List<JsonObject> list = db.find("feedbacks", f -> shopId.equals(str(f, "shopId"))
                    && (!r.has("status") || r.s("status").equals(str(f, "status"))));
            list.sort(Db.byStr("createTime").reversed());
            JsonObject data = Db.listData(list, r.i("pageNumber", 1), r.i("pageSize", 10));
            JsonArray rows = new JsonArray();
            data.getAsJsonArray("list").forEach(e -> {
                JsonObject f = e.getAsJsonObject();
                JsonObject v = pick(f, "status", "createTime", "content", "image");
                v.addProperty("userName", name(db.get("users", str(f, "userId"))));
                rows.add(v);
            });
            data.add("list", rows);
            return data;
        });
    }

    // ---------------------------------------------------------------- helpers

    private static String mobile(StubServer.Req r) {
        String m = r.s("mobile");
        if (!m.matches("1\\d{10}")) {
            throw fail("请输入正确的手机号码");
        }
        return m;
    }

    private Object sendCode(String mobile) {
        Long last = codeTimes.get(mobile);
        if (last != null && System.currentTimeMillis() - last < 1000 && StubServer.lastSmsCode(mobile) != null) {
            throw fail("发送过于频繁，请稍后再试");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        StubServer.sendSms(mobile, code);
        codeTimes.put(mobile, System.currentTimeMillis());
        return msg(null, "验证码已发送");
    }

    private void checkCode(StubServer.Req r, boolean consume) {
        String mobile = mobile(r);
        String code = r.need("code", "请输入验证码");
        Long at = codeTimes.get(mobile);
        if (!code.equals(StubServer.lastSmsCode(mobile)) || at == null || System.currentTimeMillis() - at > CODE_MILLIS) {
            throw fail("验证码错误或已过期");
        }
        if (consume) {
            codeTimes.remove(mobile);
        }
    }

    /** The account in a sign-in auth code of the WeChat or Alipay stand-in; each code works once. */
    private String authAccount(String code, String prefix) {
        // Here the account is read from the code's own text, between the prefix and the first dot,
        // and this method itself refuses a code that was used before. With WeChat's real sign-in,
        // a server instead trades the code with WeChat's OAuth service for the account's openid,
        // and WeChat makes each code good for one use.
        if (!code.startsWith(prefix) || !usedAuthCodes.add(code)) {
            throw fail("授权失败，请重新授权");
        }
        String rest = code.substring(prefix.length());
        return rest.contains(".") ? rest.substring(0, rest.indexOf('.')) : rest;
    }

    private Object bind(JsonObject u, String key, String account, String what) {
        JsonObject other = db.first("users", x -> account.equals(str(x, key)));
        if (other != null && other != u) {
            throw fail("该" + what + "已绑定其他账号");
        }
        u.addProperty(key, account);
        return null;
    }

    private JsonObject newUser(String mobile, String password, String nickName) {
        return db.add("users", o("id", db.nextId("2000"), "mobile", mobile, "password", password, "nickName", nickName, "avatar", "",
                "sex", "1", "birthday", "", "balance", 0, "cashBalance", 0, "integral", 0, "level", 1, "posting", true,
                "staff", false, "trainer", false, "recommendRank", 0, "score", 40));
    }

    private JsonObject signIn(JsonObject u) {
        db.login(u);
        return user(u, true);
    }

    private int score(JsonObject u) {
        String id = str(u, "id");
        return Db.i(u, "score") + (db.first("certifications", c -> id.equals(str(c, "userId"))) != null ? 20 : 0);
    }

    private Object upload(StubServer.Req r, boolean video) {
        r.user();
        if (r.files.isEmpty()) {
            throw fail("请选择要上传的文件");
        }
        String field = r.files.containsKey("file") ? "file" : r.files.keySet().iterator().next();
        String url = srv.saveFile(r.fileNames.get(field), r.files.get(field));
        String cover = video ? url.replaceAll("\\.[^./]+$", "") + "_cover.png" : url;
        return o("url", url, "imgUrl", cover);
    }

    private JsonArray cities(String parentId, boolean children) {
        return Db.array(db.find("regions", x -> parentId.equals(str(x, "parentId"))).stream()
                .map(x -> location(x, children)).collect(Collectors.toList()));
    }

    /** LocationInfo (CityInfo reads id and name of the same). */
    private JsonObject location(JsonObject region, boolean children) {
        JsonObject v = o("id", str(region, "id"), "name", str(region, "name"));
        if (!"0".equals(str(region, "parentId"))) {
            v.addProperty("parentId", str(region, "parentId"));
        }
        if (children) {
            v.add("children", cities(str(region, "id"), false));
        }
        return v;
    }

    /** Weather worked out from the place and the season: warmer south and in summer, cooler at night. */
    private JsonObject weather(double lng, double lat) {
        if (lng == 0 && lat == 0) {
            throw fail("定位失败，无法获取天气");
        }
        Calendar c = Calendar.getInstance();
        double season = Math.cos((c.get(Calendar.DAY_OF_YEAR) - 200) / 365.0 * 2 * Math.PI);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        double t = 26 - Math.abs(lat - 18) * 0.6 + season * 7 + (hour >= 10 && hour <= 16 ? 3 : -2);
        int temp = (int) Math.round(t);
        int aqi = 20 + (int) Math.abs((lng * 7 + lat * 3 + c.get(Calendar.DAY_OF_YEAR)) % 80);
        String icon = temp >= 30 ? "sunny" : temp >= 18 ? "cloudy" : "overcast";
        return o("temperature", temp + "°", "airQuality", (aqi <= 50 ? "优" : "良") + "-" + aqi,
                "weatherIcon", StubServer.HOST + "img/weather_" + icon + ".png", "backgroundImage", StubServer.HOST + "img/weather_bg_" + icon + ".gif",
                "outdoorActivities", temp > 34 || temp < 0 ? "-不宜户外运动-" : "-宜户外跑步-",
                "humidity", String.valueOf(55 + (int) Math.abs(lat * 13 % 35)), "winddirection", new String[]{"东", "南", "西", "北"}[(int) Math.abs(lng) % 4],
                "windpower", String.valueOf(1 + (int) Math.abs(lat) % 4));
    }

    private JsonArray banners(java.util.function.Predicate<JsonObject> p) {
        return Db.array(db.find("banners", p).stream().sorted(Comparator.comparingInt(b -> Db.i(b, "sort")))
                .map(b -> pick(b, "id", "picture", "jumpValue", "jumpUrl")).collect(Collectors.toList()));
    }

    private JsonObject pageOf(StubServer.Req r, String table, String... keys) {
        String id = str(r.userParam("userId"), "id");
        List<JsonObject> list = db.find(table, x -> id.equals(str(x, "userId")));
        list.sort(Db.byStr("createTime").reversed());
        JsonObject data = Db.listData(list, r.i("pageNumber", 1), r.i("pageSize", 10));
        data.add("list", Db.array(list(data.getAsJsonArray("list")).stream().map(x -> pick(x, keys)).collect(Collectors.toList())));
        return data;
    }

    private static double positive(StubServer.Req r, String key, String message) {
        double v = r.d(key);
        if (v <= 0) {
            throw fail(message);
        }
        return v;
    }

    /** Type 4 (system) also lists the sport invitations (types 1 and 2). */
    private static boolean inType(JsonObject m, String type) {
        int t = Db.i(m, "type");
        return type.isEmpty() || type.equals(String.valueOf(t)) || "4".equals(type) && (t == 1 || t == 2);
    }

    private JsonObject unread(String userId, JsonObject into) {
        List<JsonObject> mine = db.find("messages", m -> userId.equals(str(m, "userId")) && Db.i(m, "status") == 0);
        into.addProperty("systemUnread", mine.stream().filter(m -> inType(m, "4")).count());
        into.addProperty("courseUnread", mine.stream().filter(m -> Db.i(m, "type") == 5 || Db.i(m, "type") == 6).count());
        return into;
    }

    private JsonObject ownFace(StubServer.Req r, String id) {
        String uid = str(r.user(), "id");
        JsonObject f = db.get("faces", id);
        if (f == null || !uid.equals(str(f, "userId"))) {
            throw fail("用户信息不存在");
        }
        return f;
    }

    /** The stores a user card is good for. */
    private List<String> cardShops(JsonObject c) {
        if (has(c, "ticketId")) {
            return List.of(str(db.get("tickets", str(c, "ticketId")), "shopId"));
        }
        JsonObject p = db.get("coursePlans", str(c, "coursePlanId"));
        if (p != null) {
            return List.of(str(p, "shopId"));
        }
        JsonObject vc = db.get("vipCards", str(c, "activityCardId"));
        return Db.strings(vc != null ? vc : db.get("experienceCards", str(c, "cardId")), "shopIds");
    }
}
