package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.obj;
import static backend.Backend.rc;

/**
 * A user's daily records per date (api/daily: water, food, sleep, sport and the day's steps) with
 * their sums, the chart series computed from them (api/daily_chart), and the food photo upload
 * (api/calorie). Water is in ml, food in kcal, sleep and sport in minutes shown as "H:MM"
 * (api_contract_B.md §2-§4).
 */
class Records {
    private static final List<String> KINDS = Arrays.asList("water", "food", "sleep", "sport", "steps");
    private static final List<String> INTENSITIES = Arrays.asList("low", "medium", "high");
    private static final DateTimeFormatter LABEL = DateTimeFormatter.ofPattern("MM/dd");

    private final Backend backend;
    /** Uploaded food photos: attachment id to file name in the uploads dir. */
    private final Map<Integer, String> attachments = new HashMap<>();

    /** One water, food, sleep or sport record. */
    static class Rec {
        String id;
        String kind;
        LocalDate date;
        String created;
        /** ml, kcal or minutes. */
        double value;
        String unit = "";
        String title = "";
        String count = "";
        int image;
    }

    Records(Backend backend) {
        this.backend = backend;
    }

    /** action get (one key, or every section when there is none), set (a list for a key) or delete. */
    JSONObject daily(Backend.Request r) throws JSONException {
        Accounts.User u = backend.accounts.users.get(r.get("uid"));
        if (u == null) return obj("rc", -1, "msg", "用戶不存在");
        String action = r.get("action"), key = r.get("key");
        if (action.equals("delete")) {
            return rc(u.records.removeIf(x -> x.id.equals(r.get("id"))) ? 0 : -1);
        }
        LocalDate date = Backend.day(r.get("date"));
        if (action.equals("set") && KINDS.contains(key)) return set(u, key, date, r);
        if (!action.equals("get")) return rc(-1);
        if (key.isEmpty()) {
            boolean any = u.steps.getOrDefault(date, 0) > 0;
            for (Rec x : u.records) any |= x.date.equals(date);
            JSONObject all = obj("rc", 0, "flag", any, "stool", obj("switch", "off"));
            for (String kind : KINDS) all.put(kind, section(u, kind, date, r).put("switch", "on"));
            return all;
        }
        if (!KINDS.contains(key)) return rc(-1);
        return section(u, key, date, r).put("rc", 0);
    }

    /** A kind's sum, target and records on a day (and for sport the minutes per intensity). */
    private JSONObject section(Accounts.User u, String kind, LocalDate date, Backend.Request r) throws JSONException {
        String target = u.target.containsKey(kind) ? u.target.get(kind) : "";
        if (kind.equals("steps")) return obj("sum", String.valueOf(u.steps.getOrDefault(date, 0)), "target", target);
        boolean time = kind.equals("sleep") || kind.equals("sport");
        JSONArray data = new JSONArray();
        for (Rec x : u.records) {
            if (!x.kind.equals(kind) || !x.date.equals(date)) continue;
            JSONObject item = obj("id", x.id, "value", time ? Backend.hm(x.value) : Backend.num(x.value),
                    "unit", x.unit, "created", x.created);
            if (kind.equals("food")) {
                item.put("title", x.title).put("count", x.count);
                if (attachments.containsKey(x.image)) {
                    item.put("image", new JSONArray().put(r.base + "uploads/" + attachments.get(x.image)));
                }
            }
            data.put(item);
        }
        double sum = total(u, kind, date, null);
        JSONObject section = obj("sum", time ? Backend.hm(sum) : Backend.num(sum), "target", target, "data", data);
        if (kind.equals("sport")) {
            JSONObject extra = new JSONObject();
            for (String level : INTENSITIES) extra.put(level, Backend.hm(total(u, kind, date, level)));
            section.put("extra", extra);
        }
        return section;
    }

    /** The day's total of a kind (of one sport intensity if unit is given); steps as counted. */
    private static double total(Accounts.User u, String kind, LocalDate date, String unit) {
        if (kind.equals("steps")) return u.steps.getOrDefault(date, 0);
        double sum = 0;
        for (Rec x : u.records) {
            if (x.kind.equals(kind) && x.date.equals(date) && (unit == null || unit.equals(x.unit))) sum += x.value;
        }
        return sum;
    }

    /**
     * Adds every item of the JSON list, or none if one is invalid (a value that is not a positive
     * number or "H:MM", a sport unit that is not an intensity). Steps replace the day's count.
     */
    private JSONObject set(Accounts.User u, String kind, LocalDate date, Backend.Request r) throws JSONException {
        JSONArray list = new JSONArray(r.get("list").isEmpty() ? "[]" : r.get("list"));
        if (kind.equals("steps")) {
            String value = list.length() > 0 ? list.getJSONObject(0).getString("value") : r.get("value");
            if (!value.matches("\\d+")) return rc(-1);
            u.steps.put(date, Integer.parseInt(value));
            return rc(0);
        }
        List<Rec> added = new ArrayList<>();
        JSONArray ids = new JSONArray();
        try {
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                Rec x = new Rec();
                x.kind = kind;
                x.date = date;
                x.created = Backend.now();
                String value = item.optString("value").trim();
                x.value = kind.equals("sleep") || kind.equals("sport") ? Backend.minutes(value) : Backend.number(value);
                x.unit = item.optString("unit");
                if (kind.equals("food")) {
                    x.title = item.optString("title");
                    x.count = item.has("count") ? Backend.num(Backend.number(item.get("count").toString())) : "";
                    x.image = item.optInt("image");
                } else if (x.value <= 0 || (kind.equals("sport") && !INTENSITIES.contains(x.unit))) {
                    return obj("rc", -1, "msg", "數值不正確");
                }
                x.id = String.valueOf(backend.nextId());
                ids.put(x.id);
                added.add(x);
            }
        } catch (IllegalArgumentException e) {
            return obj("rc", -1, "msg", "數值不正確");
        }
        if (added.isEmpty()) return rc(-1);
        u.records.addAll(added);
        return obj("rc", 0, "ids", ids);
    }

    /**
     * A chart series ending today: week = 7 days, month = 30 days, season = 13 weeks (each the
     * daily average of its 7 days, labelled by its first day). Sport gives one series per intensity.
     */
    JSONObject chart(Backend.Request r) throws JSONException {
        Accounts.User u = backend.accounts.users.get(r.get("uid"));
        String key = r.get("key"), action = r.get("action");
        int days = action.equals("week") ? 7 : action.equals("month") ? 30 : action.equals("season") ? 91 : 0;
        int bucket = action.equals("season") ? 7 : 1;
        if (u == null || days == 0 || !KINDS.contains(key)) return rc(-1);
        LocalDate today = LocalDate.now();
        JSONArray x = new JSONArray(), y = new JSONArray();
        JSONObject extra = obj("low", new JSONArray(), "medium", new JSONArray(), "high", new JSONArray());
        for (LocalDate start = today.minusDays(days - 1); !start.isAfter(today); start = start.plusDays(bucket)) {
            x.put(start.format(LABEL));
            y.put(point(u, key, start, bucket, null));
            if (key.equals("sport")) {
                for (String level : INTENSITIES) extra.getJSONArray(level).put(point(u, key, start, bucket, level));
            }
        }
        JSONObject data = obj("xLabels", x, "yLabels", y);
        if (key.equals("sport")) data.put("extra", extra);
        return obj("rc", 0, "data", data);
    }

    /** The daily average over the days from start, as the chart reads it. */
    private static String point(Accounts.User u, String key, LocalDate start, int days, String unit) {
        double sum = 0;
        for (int i = 0; i < days; i++) sum += total(u, key, start.plusDays(i), unit);
        double average = sum / days;
        if (key.equals("sleep") || key.equals("sport")) return Backend.hm(average);
        return key.equals("steps") ? String.valueOf(Math.round(average)) : Backend.num(average);
    }

    /**
     * The food photo: a picture is saved and answered from the seed's food table (a stand-in for
     * recognition); anything that is not a picture is food that cannot be recognised.
     */
    JSONObject calorie(Backend.Request r) throws Exception {
        Backend.Upload image = r.files.get("image");
        if (image == null) return obj("rc", -1, "flag", false, "is_food", false, "results", new JSONArray());
        if (!Backend.isPicture(image.data)) {
            return obj("rc", 0, "flag", true, "is_food", false, "attach_pid", 0, "results", new JSONArray());
        }
        int id = backend.nextId();
        attachments.put(id, backend.save(image, "food_" + id));
        return obj("rc", 0, "flag", true, "is_food", true, "attach_pid", id, "results", backend.seed.getJSONArray("foods"));
    }
}
