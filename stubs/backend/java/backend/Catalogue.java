package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static backend.Backend.obj;
import static backend.Backend.rc;

/**
 * What comes from the seed: the reminder log (api/notification) and recommendations
 * (api/recommendation) each user gets, the services and their pages (api/services,
 * api/service_detail), the reports (api/*_report, api/report_api_list); and the bookings and
 * contact messages sent to the clinic (api/booking).
 */
class Catalogue {
    private final Backend backend;
    private final JSONObject seed;
    private final List<JSONObject> enquiries = new ArrayList<>();

    Catalogue(Backend backend) {
        this.backend = backend;
        this.seed = backend.seed;
    }

    private static LocalDate daysAgo(JSONObject entry) throws JSONException {
        return LocalDate.now().minusDays(entry.getInt("days_ago"));
    }

    /** Gives a new user the seeded reminder log and recommendations, dated from today. */
    void giveTo(Accounts.User u) throws JSONException {
        JSONObject options = seed.getJSONObject("reminderOptions");
        JSONArray reminders = seed.getJSONArray("reminders");
        for (int i = 0; i < reminders.length(); i++) {
            JSONObject e = reminders.getJSONObject(i);
            JSONObject log = obj("id", String.valueOf(backend.nextId()), "title", e.getString("title"),
                    "content", e.getString("content"), "time", daysAgo(e) + " " + e.getString("time"),
                    "extra", new JSONObject(options.toString()));
            respond(log, String.valueOf(e.optInt("response", 0)));
            u.reminders.add(log);
        }
        u.reminders.sort((a, b) -> a.optString("time").compareTo(b.optString("time")));
        JSONArray recommendations = seed.getJSONArray("recommendations");
        for (int i = 0; i < recommendations.length(); i++) {
            JSONObject e = recommendations.getJSONObject(i);
            u.recommendations.add(obj("id", String.valueOf(backend.nextId()), "title", e.getString("title"),
                    "recommendation", e.getString("recommendation"), "supplement", e.getString("supplement"),
                    "date", daysAgo(e).toString()));
        }
        u.recommendations.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
    }

    /** Sets a reminder's response and its label; false if the response is not one of its options. */
    private static boolean respond(JSONObject log, String response) throws JSONException {
        JSONObject extra = log.getJSONObject("extra");
        String[] values = extra.getString("response").split(","), labels = extra.getString("label").split(",");
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(response)) {
                log.put("response", response);
                log.put("label", labels[i]);
                return true;
            }
        }
        return false;
    }

    private JSONObject reminder(String id) {
        for (Accounts.User u : backend.accounts.users.values()) {
            for (JSONObject log : u.reminders) if (log.optString("id").equals(id)) return log;
        }
        return null;
    }

    /** action get_log (a user's day, or one entry by id) or update; answers with error + result. */
    JSONObject notification(Backend.Request r) throws JSONException {
        JSONObject failed = obj("error", 1, "rc", -1, "result", new JSONArray());
        String id = r.get("id");
        if (r.get("action").equals("update")) {
            JSONObject log = reminder(id);
            return log != null && respond(log, r.get("response")) ? obj("error", 0, "rc", 0) : failed;
        }
        if (!r.get("action").equals("get_log")) return failed;
        JSONArray result = new JSONArray();
        if (!id.isEmpty()) {
            JSONObject log = reminder(id);
            if (log == null) return failed;
            result.put(log);
        } else {
            Accounts.User u = backend.accounts.users.get(r.get("uid"));
            if (u == null) return failed;
            String day = Backend.day(r.get("date")).toString();
            for (JSONObject log : u.reminders) if (log.getString("time").startsWith(day)) result.put(log);
        }
        return obj("error", 0, "result", result);
    }

    /** A user's recommendations, newest first, page ap of al items; or one by id alone. */
    JSONObject recommendation(Backend.Request r) {
        if (!r.params.containsKey("uid")) {
            for (Accounts.User u : backend.accounts.users.values()) {
                for (JSONObject e : u.recommendations) if (e.optString("id").equals(r.get("id"))) return obj("rc", 0, "data", e);
            }
            return rc(-1);
        }
        Accounts.User u = backend.accounts.users.get(r.get("uid"));
        int size = r.get("al").isEmpty() ? 10 : Integer.parseInt(r.get("al"));
        int page = r.get("ap").isEmpty() ? 1 : Integer.parseInt(r.get("ap"));
        if (u == null || size < 1 || page < 1) return rc(-1);
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(page * size, u.recommendations.size()); i++) {
            data.put(u.recommendations.get(i));
        }
        return obj("rc", 0, "data", data);
    }

    /** action booking or contact (with msg); stored and printed, as there is no clinic to mail. */
    JSONObject booking(Backend.Request r) {
        if (!r.get("action").matches("booking|contact") || r.get("username").trim().isEmpty()) return rc(-1);
        if (!r.get("phone").matches("\\d{8,11}") || !r.get("sex").matches("[MF]")) return rc(-2);
        JSONObject enquiry = obj("created", Backend.now(), "action", r.get("action"), "username", r.get("username"),
                "phone", r.get("phone"), "sex", r.get("sex"), "service", r.get("service"), "msg", r.get("msg"));
        enquiries.add(enquiry);
        System.out.println("[backend] " + enquiry);
        return rc(0);
    }

    /** A seed file's address on this server. */
    private static String file(Backend.Request r, String name) {
        return r.base + "files/" + name;
    }

    JSONObject services(Backend.Request r) throws JSONException {
        JSONArray banners = new JSONArray();
        for (int i = 0; i < seed.getJSONArray("homeBanner").length(); i++) {
            banners.put(file(r, seed.getJSONArray("homeBanner").getString(i)));
        }
        JSONObject data = obj("homeBanner", banners);
        for (String list : new String[]{"aceServices", "healthManagement"}) {
            JSONArray services = new JSONArray(seed.getJSONArray(list).toString());
            for (int i = 0; i < services.length(); i++) {
                services.getJSONObject(i).put("img", file(r, services.getJSONObject(i).getString("img")));
            }
            data.put(list, services);
        }
        return obj("rc", 0, "data", data);
    }

    /** The page of a service's detail id; rc -3 for an unknown id. */
    JSONObject serviceDetail(Backend.Request r) throws JSONException {
        JSONArray details = seed.getJSONArray("serviceDetails");
        for (int i = 0; i < details.length(); i++) {
            JSONObject d = details.getJSONObject(i);
            if (String.valueOf(d.getInt("id")).equals(r.get("id").trim())) {
                return obj("rc", 0, "data", obj("post_title", d.getString("post_title"),
                        "guid", file(r, d.getString("page")), "post_name", d.getString("post_name")));
            }
        }
        return rc(-3);
    }

    /** InBody reports: the seeded ones are every signed-up user's. */
    JSONObject inbodyReports(Backend.Request r) throws JSONException {
        if (!backend.accounts.users.containsKey(r.get("uid"))) return obj("rc", -1, "msg", "用戶不存在");
        JSONArray seeded = seed.getJSONArray("inbodyReports"), data = new JSONArray();
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject e = seeded.getJSONObject(i);
            data.put(obj("id", String.valueOf(i + 1), "date", daysAgo(e).toString(), "path", file(r, e.getString("path")),
                    "thumb", file(r, e.getString("thumb"))));
        }
        return obj("rc", 0, "data", data);
    }

    /** Drug reports: the seeded ones are every signed-up user's. */
    JSONObject drugReports(Backend.Request r) throws JSONException {
        if (!backend.accounts.users.containsKey(r.get("uid"))) return obj("rc", -1, "msg", "用戶不存在");
        return obj("rc", 0, "data", pdfReports(r, seed.getJSONArray("drugReports"), null));
    }

    /** Test reports, by the full phone (area code and number, digits only). */
    JSONObject testReports(Backend.Request r) throws JSONException {
        if (r.get("phone").trim().isEmpty()) return obj("rc", -1, "msg", "缺少參數");
        return obj("rc", 0, "data", pdfReports(r, seed.getJSONArray("testReports"), r.get("phone")));
    }

    private JSONArray pdfReports(Backend.Request r, JSONArray seeded, String phone) throws JSONException {
        JSONArray data = new JSONArray();
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject e = seeded.getJSONObject(i);
            if (phone != null && !phoneMatches(phone, e)) continue;
            data.put(obj("id", String.valueOf(i + 1), "date", daysAgo(e).toString(), "name", e.getString("name"),
                    "path", file(r, e.getString("file")), "thumb", file(r, e.getString("thumb")),
                    "viewer", r.base + "viewer/" + e.getString("file")));
        }
        return data;
    }

    /** True if the phone's digits are the entry's number, with or without its area code. */
    private static boolean phoneMatches(String phone, JSONObject entry) throws JSONException {
        String digits = phone.replaceAll("\\D", "");
        return digits.equals(entry.getString("phone")) || digits.equals(entry.getString("area_code") + entry.getString("phone"));
    }

    /**
     * The COVID-19 reports of the uid's phone, or of userphone with an id_card prefix (the first 4
     * characters of the ID card); null if the request names neither a known user nor both of those.
     */
    private JSONArray covid19(Backend.Request r) throws JSONException {
        String phone = r.get("userphone").trim(), idCard = r.get("id_card").trim().toUpperCase();
        if (r.params.containsKey("uid")) {
            Accounts.User u = backend.accounts.users.get(r.get("uid"));
            if (u == null) return null;
            phone = u.areaCode + u.phone;
            idCard = "";
        } else if (phone.isEmpty() || idCard.isEmpty()) {
            return null;
        }
        JSONArray seeded = seed.getJSONArray("covid19Reports"), list = new JSONArray();
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject e = seeded.getJSONObject(i);
            String card = e.getString("id_card").toUpperCase();
            if (!phoneMatches(phone, e) || !card.startsWith(idCard)) continue;
            list.put(obj("id_card", card.substring(0, Math.min(4, card.length())),
                    "real_report_date", daysAgo(e).toString(), "title", e.getString("title"),
                    "url", file(r, e.getString("file")), "thumb", file(r, e.getString("thumb")),
                    "viewer", r.base + "viewer/" + e.getString("file")));
        }
        return list;
    }

    JSONObject covid19Reports(Backend.Request r) throws JSONException {
        JSONArray list = covid19(r);
        if (list == null) return obj("rc", -1, "msg", "缺少參數");
        return list.length() == 0 ? obj("rc", -1, "msg", "查無紀錄") : obj("rc", 0, "list", list);
    }

    /** The report sources for a user or a phone + ID card: each an api on this server with its params. */
    JSONObject reportSources(Backend.Request r) throws JSONException {
        JSONArray reports = covid19(r);
        if (reports == null) return obj("rc", -1, "msg", "缺少參數");
        if (!r.params.containsKey("uid") && reports.length() == 0) return obj("rc", -1, "msg", "查無紀錄");
        JSONArray params = new JSONArray();
        for (String key : r.params.containsKey("uid") ? new String[]{"uid"} : new String[]{"id_card", "userphone"}) {
            params.put(obj("key", key, "value", r.get(key).trim()));
        }
        JSONArray sources = seed.getJSONArray("reportSources"), list = new JSONArray();
        for (int i = 0; i < sources.length(); i++) {
            JSONObject s = sources.getJSONObject(i);
            list.put(obj("title", s.getString("title"), "api", r.base + s.getString("api"), "params", params));
        }
        return obj("rc", 0, "list", list);
    }
}
