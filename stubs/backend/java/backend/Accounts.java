package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static backend.Backend.obj;
import static backend.Backend.rc;

/**
 * Users and what is theirs alone: SMS codes (api/sms), sign-up (api/register), sign-in and
 * password reset (api/login), push tokens (api/token), the profile (api/user) and the settings
 * (api/settings). The rc codes are those the app tells apart (api_contract_A.md §1-§6).
 */
class Accounts {
    /**
     * SMS codes are kept as system properties "backend.sms.<phone>.<type>" = "<code> <expiry
     * millis>": one store for the whole JVM, so that a test whose classes another class loader made
     * (Robolectric's) reads the codes of the instance that serves the port.
     */
    private static final String CODES = "backend.sms.";
    private static final long CODE_LIFE = 10 * 60 * 1000L;
    private static final List<String> SMS_TYPES = Arrays.asList("register", "login", "reset_pass", "test_report");

    private final Backend backend;
    private final Random random = new Random();
    final Map<String, User> users = new LinkedHashMap<>();

    /** A user and all the state kept for it. */
    static class User {
        final String id;
        final String phone;
        final String areaCode;
        String email;
        String password;
        String name;
        String sex = "";
        String height = "";
        String weight = "";
        /** The avatar's file name in the uploads dir, or "". */
        String icon = "";
        String token = "";
        final String dueTry = LocalDate.now().plusDays(30).toString();
        /** The paid period's last day, or "" for a user on trial. */
        String dueFee = "";
        final Map<String, String> notification = new LinkedHashMap<>();
        final Map<String, String> target = new LinkedHashMap<>();
        final List<JSONObject> reminders = new ArrayList<>();
        final List<JSONObject> recommendations = new ArrayList<>();
        final List<Records.Rec> records = new ArrayList<>();
        final Map<LocalDate, Integer> steps = new HashMap<>();

        User(String id, String phone, String areaCode, String email, String password, String name) {
            this.id = id;
            this.phone = phone;
            this.areaCode = areaCode;
            this.email = email;
            this.password = password;
            this.name = name;
            for (int i = 0; i < 5; i++) notification.put("noti_" + i, "on");
            target.put("steps", "8000");
            target.put("food", "2000");
            target.put("water", "2000");
            target.put("sleep", "8:00");
        }
    }

    Accounts(Backend backend) throws JSONException {
        this.backend = backend;
        JSONArray seeded = backend.seed.getJSONArray("users");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject u = seeded.getJSONObject(i);
            User user = create(u.getString("phone"), u.getString("area_code"), u.getString("email"), u.getString("password"),
                    u.getString("name"));
            // A seeded user may have paid for days from now, and may have no recommendations.
            if (u.has("paid_days")) user.dueFee = LocalDate.now().plusDays(u.getInt("paid_days")).toString();
            if (!u.optBoolean("recommendations", true)) user.recommendations.clear();
        }
    }

    static String lastCode(String phone, String type) {
        String entry = System.getProperty(CODES + phone + "." + type);
        return entry == null ? null : entry.split(" ")[0];
    }

    /** The user with that phone, with or without its area code, or null. */
    User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone) || (u.areaCode + u.phone).equals(phone)) return u;
        return null;
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (!u.email.isEmpty() && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private User create(String phone, String areaCode, String email, String password, String name) throws JSONException {
        User u = new User(String.valueOf(backend.nextId()), phone, areaCode, email, password, name);
        backend.catalogue.giveTo(u);
        users.put(u.id, u);
        return u;
    }

    private boolean codeMatches(String phone, String type, String code) {
        String entry = System.getProperty(CODES + phone + "." + type);
        if (entry == null || code.isEmpty()) return false;
        String[] p = entry.split(" ");
        return p[0].equals(code) && System.currentTimeMillis() < Long.parseLong(p[1]);
    }

    private static void consume(String phone, String type) {
        System.clearProperty(CODES + phone + "." + type);
    }

    private static JSONObject signedIn(User u) {
        return obj("rc", 0, "data", obj("ID", u.id, "display_name", u.name));
    }

    /** action send_sms or validate, for type register, login, reset_pass or test_report. */
    JSONObject sms(Backend.Request r) {
        String phone = r.get("phone").trim(), type = r.get("type");
        if (phone.isEmpty() || !SMS_TYPES.contains(type)) return rc(-1);
        if (r.get("action").equals("validate")) {
            // Not consumed here: sign-up and reset send the same code again.
            if (r.get("code").isEmpty()) return rc(-1);
            return rc(codeMatches(phone, type, r.get("code").trim()) ? 0 : -2);
        }
        if (!r.get("action").equals("send_sms")) return rc(-1);
        boolean known = byPhone(phone) != null;
        if (type.equals("register") && known) return rc(-4);
        if ((type.equals("login") || type.equals("reset_pass")) && !known) return rc(-3);
        String code = String.format("%06d", random.nextInt(1000000));
        System.setProperty(CODES + phone + "." + type, code + " " + (System.currentTimeMillis() + CODE_LIFE));
        System.out.println("[backend] SMS code for " + phone + " (" + type + "): " + code);
        return rc(0);
    }

    JSONObject register(Backend.Request r) throws JSONException {
        String phone = r.get("userphone").trim(), pass = r.get("userpass"), code = r.get("code").trim();
        String name = r.get("username").trim(), email = r.get("useremail").trim();
        if (phone.isEmpty() || pass.isEmpty() || code.isEmpty() || name.isEmpty()) return rc(-1);
        if (!codeMatches(phone, "register", code)) return rc(-2);
        if (byPhone(phone) != null || (!email.isEmpty() && byEmail(email) != null)) return rc(-3);
        User u = create(phone, r.get("area_code").trim(), email, pass, name);
        setToken(u, r.get("token"));
        consume(phone, "register");
        return signedIn(u);
    }

    /** Password sign-in (username = e-mail or phone), SMS-code sign-in, or action reset_pass. */
    JSONObject login(Backend.Request r) {
        String name = r.get("username").trim(), code = r.get("code").trim();
        if (r.get("action").equals("reset_pass")) {
            if (name.isEmpty() || code.isEmpty() || r.get("np").isEmpty()) return rc(-1);
            if (!codeMatches(name, "reset_pass", code)) return rc(-2);
            User u = byPhone(name);
            if (u == null) return rc(-3);
            u.password = r.get("np");
            consume(name, "reset_pass");
            return rc(0);
        }
        if (name.isEmpty()) return rc(-1);
        User u;
        if (!r.get("userpass").isEmpty()) {
            u = byEmail(name);
            if (u == null) u = byPhone(name);
            if (u == null) return rc(-3);
            if (!u.password.equals(r.get("userpass"))) return rc(-2);
        } else if (!code.isEmpty()) {
            u = byPhone(name);
            if (u == null) return rc(-3);
            if (!codeMatches(name, "login", code)) return rc(-2);
            consume(name, "login");
        } else {
            return rc(-1);
        }
        setToken(u, r.get("token"));
        return signedIn(u);
    }

    private static void setToken(User u, String token) {
        if (!token.isEmpty() && !token.equals("null")) u.token = token;
    }

    JSONObject token(Backend.Request r) {
        User u = users.get(r.get("uid"));
        if (u == null) return rc(-3);
        setToken(u, r.get("apn"));
        return rc(0);
    }

    /** The profile (no action) or one update_* action. */
    JSONObject user(Backend.Request r) throws Exception {
        User u = users.get(r.get("uid"));
        if (u == null) return rc(-3);
        switch (r.get("action")) {
            case "":
                return obj("rc", 0, "data", obj("display_name", u.name,
                        "user_icon", u.icon.isEmpty() ? "" : r.base + "uploads/" + u.icon,
                        "user_sex", u.sex, "user_phone", u.phone, "user_email", u.email,
                        "user_height", u.height, "user_weight", u.weight,
                        "user_has_rcdt", !u.recommendations.isEmpty(), "user_has_paid", !u.dueFee.isEmpty(),
                        "user_expire_try", LocalDate.now().isAfter(LocalDate.parse(u.dueTry)), "user_expire_fee", false,
                        "user_due_try", u.dueTry, "user_due_fee", u.dueFee));
            case "update_nickname":
                String name = r.get("nickname").trim();
                if (name.isEmpty() || name.length() > 20) return rc(-1);
                u.name = name;
                return rc(0);
            case "update_email":
                String email = r.get("email").trim();
                User owner = byEmail(email);
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || (owner != null && owner != u)) return rc(-2);
                u.email = email;
                return rc(0);
            case "update_sex":
                if (!r.get("sex").matches("[MF]")) return rc(-1);
                u.sex = r.get("sex");
                return rc(0);
            case "update_avatar":
                Backend.Upload avatar = r.files.get("avatar");
                if (avatar == null) return rc(-1);
                if (!Backend.isPicture(avatar.data)) return rc(-2);
                u.icon = backend.save(avatar, "avatar_" + backend.nextId());
                return obj("rc", 0, "data", obj("user_icon", r.base + "uploads/" + u.icon));
            case "update_weight":
            case "update_height":
                String key = r.get("action").substring(7);
                if (!r.params.containsKey(key)) return rc(-1);
                String value = r.get(key).trim();
                if (!value.isEmpty()) Backend.number(value);
                if (key.equals("weight")) u.weight = value;
                else u.height = value;
                return rc(0);
            default:
                return rc(-1);
        }
    }

    /** action get (both the notification switches and the targets) or set, type notification|target. */
    JSONObject settings(Backend.Request r) {
        User u = users.get(r.get("uid"));
        if (u == null) return rc(-3);
        if (r.get("action").equals("get")) {
            return obj("rc", 0, "notification", new JSONObject(u.notification), "target", new JSONObject(u.target));
        }
        String key = r.get("key"), value = r.get("value").trim();
        if (!r.get("action").equals("set")) return rc(-1);
        if (r.get("type").equals("notification") && u.notification.containsKey(key) && value.matches("on|off")) {
            u.notification.put(key, value);
            return rc(0);
        }
        if (!r.get("type").equals("target") || !u.target.containsKey(key)) return rc(-1);
        if (key.equals("steps")) value = String.valueOf(Integer.parseInt(value));
        else if (key.equals("sleep")) value = value.isEmpty() ? "" : Backend.hm(Backend.minutes(value));
        else if (!value.isEmpty()) value = Backend.num(Backend.number(value));
        u.target.put(key, value);
        return rc(0);
    }
}
