// Stand-in for the app's server (not to be had): its data, JSON objects in memory per collection, seeded from seed.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Collections of JSON objects with string ids. Seed strings of the form "@+N", "@-N" or "@+N HH:mm" are dates
 * relative to the day the server starts.
 */
final class Db {
    static final String DATE = "yyyy-MM-dd";
    static final String DATETIME = "yyyy-MM-dd HH:mm:ss";
    /** Insertion order, kept in each object to break ties between equal sort keys; never answered. */
    static final String ORDER = "_n";
    private static final Pattern REL = Pattern.compile("@([+-]\\d+)(?: (\\d\\d:\\d\\d)(:\\d\\d)?)?");

    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    final JsonObject config;
    private int seq = 1000;

    Db(JsonObject seed) {
        JsonObject s = (JsonObject) relative(seed);
        config = s.has("config") ? s.getAsJsonObject("config") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : s.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement el : e.getValue().getAsJsonArray()) {
                    el.getAsJsonObject().addProperty(ORDER, ++seq);
                    list.add(el.getAsJsonObject());
                }
                tables.put(e.getKey(), list);
            }
        }
        for (JsonObject u : all("users")) {
            if (has(u, "accessToken")) {
                tokens.put(str(u, "accessToken"), str(u, "id"));
            }
        }
    }

    private static JsonElement relative(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) {
                o.add(kv.getKey(), relative(kv.getValue()));
            }
            return o;
        } else if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement el : e.getAsJsonArray()) {
                a.add(relative(el));
            }
            return a;
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = REL.matcher(e.getAsString());
            if (m.matches()) {
                String day = day(Integer.parseInt(m.group(1)));
                return new JsonPrimitive(m.group(2) == null ? day : day + " " + m.group(2) + (m.group(3) == null ? ":00" : m.group(3)));
            }
        }
        return e;
    }

    // ---------------------------------------------------------------- store

    List<JsonObject> all(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    List<JsonObject> find(String table, Predicate<JsonObject> p) {
        return all(table).stream().filter(p).collect(Collectors.toList());
    }

    JsonObject first(String table, Predicate<JsonObject> p) {
        return all(table).stream().filter(p).findFirst().orElse(null);
    }

    JsonObject get(String table, String id) {
        return id == null || id.isEmpty() ? null : first(table, o -> id.equals(str(o, "id")));
    }

    /** The object of that id, or a refusal with the message. */
    JsonObject need(String table, String id, String message) {
        JsonObject o = get(table, id);
        if (o == null) {
            throw new StubServer.Fail(message);
        }
        return o;
    }

    JsonObject add(String table, JsonObject o) {
        if (!has(o, "id")) {
            o.addProperty("id", nextId(table.substring(0, Math.min(2, table.length()))));
        }
        if (!has(o, "createTime")) {
            o.addProperty("createTime", now());
        }
        o.addProperty(ORDER, ++seq);
        all(table).add(o);
        return o;
    }

    boolean remove(String table, Predicate<JsonObject> p) {
        return all(table).removeIf(p);
    }

    String nextId(String prefix) {
        return prefix + (++seq);
    }

    // ---------------------------------------------------------------- users and tokens

    String login(JsonObject user) {
        String token = "tk-" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(user, "id"));
        user.addProperty("accessToken", token);
        return token;
    }

    JsonObject userByToken(String token) {
        return token == null ? null : get("users", tokens.get(token));
    }

    JsonObject userByMobile(String mobile) {
        return mobile.isEmpty() ? null : first("users", u -> mobile.equals(str(u, "mobile")));
    }

    // ---------------------------------------------------------------- JSON helpers

    static boolean has(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() && !(o.get(k).isJsonPrimitive() && o.get(k).getAsString().isEmpty());
    }

    static String str(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject o, String k) {
        try {
            return has(o, k) ? o.get(k).getAsDouble() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static int i(JsonObject o, String k) {
        return (int) num(o, k);
    }

    static boolean bool(JsonObject o, String k) {
        return has(o, k) && (o.get(k).getAsJsonPrimitive().isBoolean() ? o.get(k).getAsBoolean() : "1".equals(str(o, k)) || "true".equals(str(o, k)));
    }

    static JsonArray arr(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    static List<String> strings(JsonObject o, String k) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : arr(o, k)) {
            out.add(e.getAsString());
        }
        return out;
    }

    /** Builds an object from key, value pairs (values: JsonElement, String, Number, Boolean, null, or any object gson takes). */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static void put(JsonObject o, String k, Object v) {
        if (v == null) {
            o.add(k, JsonNull.INSTANCE);
        } else if (v instanceof JsonElement) {
            o.add(k, (JsonElement) v);
        } else if (v instanceof String) {
            o.addProperty(k, (String) v);
        } else if (v instanceof Number) {
            o.addProperty(k, (Number) v);
        } else if (v instanceof Boolean) {
            o.addProperty(k, (Boolean) v);
        } else {
            o.add(k, StubServer.GSON.toJsonTree(v));
        }
    }

    /** A copy holding only the keys (all keys when none are named). */
    static JsonObject pick(JsonObject src, String... keys) {
        if (src == null) {
            return null;
        }
        if (keys.length == 0) {
            JsonObject copy = src.deepCopy();
            copy.remove(ORDER);
            return copy;
        }
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (src.has(k)) {
                o.add(k, src.get(k).deepCopy());
            }
        }
        return o;
    }

    static JsonArray array(List<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    /** Page of a list: pageNumber from 1, pageSize (default 10). */
    static <T> List<T> page(List<T> list, int pageNumber, int pageSize) {
        int size = pageSize <= 0 ? 10 : pageSize;
        int from = Math.max(0, (Math.max(pageNumber, 1) - 1) * size);
        return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    /** The ListData shape: list plus page info. */
    static JsonObject listData(List<JsonObject> all, int pageNumber, int pageSize) {
        List<JsonObject> part = page(all, pageNumber, pageSize);
        int size = pageSize <= 0 ? 10 : pageSize;
        return o("list", array(part), "total", all.size(),
                "page", o("pageNumber", Math.max(pageNumber, 1), "pageSize", size, "total", all.size(),
                        "totalPage", (all.size() + size - 1) / size));
    }

    /** By a text key, ties in insertion order (so reversed() puts the newest first). */
    static Comparator<JsonObject> byStr(String key) {
        return Comparator.comparing((JsonObject o) -> str(o, key)).thenComparingDouble(o -> num(o, ORDER));
    }

    // ---------------------------------------------------------------- time

    static String fmt(Date d, String pattern) {
        return new SimpleDateFormat(pattern).format(d);
    }

    static Date parse(String s) {
        for (String p : new String[]{DATETIME, "yyyy-MM-dd HH:mm", DATE, "yyyy-MM", "yyyyMMddHHmmss"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p);
                f.setLenient(false);
                java.text.ParsePosition pos = new java.text.ParsePosition(0);
                Date d = f.parse(s.trim(), pos);
                if (d != null && pos.getIndex() == s.trim().length()) {
                    return d;
                }
            } catch (RuntimeException ignored) {
                // next pattern
            }
        }
        return null;
    }

    static String now() {
        return fmt(new Date(), DATETIME);
    }

    static String today() {
        return fmt(new Date(), DATE);
    }

    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return fmt(c.getTime(), DATE);
    }

    /** The date part (yyyy-MM-dd) of a date or date-time text; "" when it is none. */
    static String datePart(String s) {
        Date d = s == null || s.isEmpty() ? null : parse(s);
        return d == null ? "" : fmt(d, DATE);
    }

    /** Whether the date-time text lies in [start, end] given as dates or date-times ("" = open). */
    static boolean within(String value, String start, String end) {
        String v = datePart(value);
        return !v.isEmpty() && (datePart(start).isEmpty() || v.compareTo(datePart(start)) >= 0)
                && (datePart(end).isEmpty() || v.compareTo(datePart(end)) <= 0);
    }

    static int age(String birthday) {
        Date b = birthday == null || birthday.isEmpty() ? null : parse(birthday);
        if (b == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTime(b);
        int age = now.get(Calendar.YEAR) - c.get(Calendar.YEAR);
        return now.get(Calendar.DAY_OF_YEAR) < c.get(Calendar.DAY_OF_YEAR) ? age - 1 : age;
    }
}
