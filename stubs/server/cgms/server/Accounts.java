// Stands in for the app's backend (stubs/server): accounts, SMS codes, sessions, profile, health data,
// glucose targets, preferences and dictionaries.
package cgms.server;

import cgms.server.Backend.Account;
import cgms.server.Backend.Done;
import cgms.server.Backend.Failure;
import cgms.server.Backend.Raw;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Accounts {
    static final long CODE_LIFETIME_MS = 5 * 60 * 1000;
    private static final String[][] GENDER = {{"1", "Male"}, {"2", "Female"}};
    private static final String[][] DIABETES_TYPE = {{"1", "Type 1"}, {"2", "Type 2"}, {"3", "Gestational"}, {"4", "Other"}};
    private static final String[][] EXERCISE_INTENSITY = {{"1", "Light"}, {"2", "Moderate"}, {"3", "Vigorous"}};
    private static final String[][] COMPLICATIONS_TYPE = {{"1", "Retinopathy"}, {"2", "Nephropathy"}, {"3", "Neuropathy"},
            {"4", "Cardiovascular disease"}, {"5", "Diabetic foot"}};

    private static final class Code {
        final String code;
        final long expiresAt;

        Code(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    private final Backend backend;
    private final SecureRandom random = new SecureRandom();
    /** Codes by purpose and phone, e.g. "login 13800000001". */
    private final Map<String, Code> codes = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    /** One health record, one glucose target and one preference record per account id. */
    final Map<String, Map<String, Object>> health = new HashMap<>();
    final Map<String, Map<String, Object>> targets = new HashMap<>();
    final Map<String, Map<String, Object>> preferences = new HashMap<>();

    Accounts(Backend backend) {
        this.backend = backend;
        String api = Backend.API;
        backend.open("POST", api + "/register-verification-code", call -> {
            String phone = phone(call.object());
            if (backend.byPhone(phone) != null) throw new Failure(Backend.TAKEN, "This phone number is already registered");
            return send("register", phone);
        });
        backend.open("POST", api + "/register", call -> {
            Map<String, Object> body = call.object();
            String phone = phone(body);
            String password = Backend.required(body, "password");
            check("register", phone, body);
            if (backend.byPhone(phone) != null) throw new Failure(Backend.TAKEN, "This phone number is already registered");
            Account account = new Account();
            account.phone = phone;
            account.password = password;
            backend.accounts.put(account.id, account);
            return account.toJson();
        });
        backend.open("POST", api + "/login-verification-code", call -> send("login", phone(call.object())));
        backend.open("POST", api + "/login", call -> {
            Map<String, Object> body = call.object();
            Account account;
            if (body.containsKey("username")) {
                account = backend.byUsername(Backend.required(body, "username"));
                String password = Json.stringOf(body.get("password"));
                if (account == null || account.password == null || !account.password.equalsIgnoreCase(password)) {
                    throw new Failure(Backend.BAD_PASSWORD, "The username or password is incorrect");
                }
            } else {
                String phone = phone(body);
                check("login", phone, body);
                account = backend.byPhone(phone);
                if (account == null) {
                    // A code login of an unknown number opens an account without a password.
                    account = new Account();
                    account.phone = phone;
                    backend.accounts.put(account.id, account);
                }
            }
            account.loginTimes++;
            account.lastLoginTime = Backend.formatDate(new Date());
            backend.openSession(call, account);
            return account.toJson();
        });
        backend.api("GET", "/me", call -> call.user.toJson());
        backend.api("GET", "/refresh-token", call -> {
            backend.openSession(call, call.user);
            return new Done("The token has been renewed");
        });
        backend.open("POST", api + "/change-password-verification-code", call -> {
            String phone = phone(call.object());
            if (backend.byPhone(phone) == null) throw new Failure(Backend.NO_ACCOUNT, "No account has this phone number");
            return send("change-password", phone);
        });
        backend.open("POST", api + "/change-password", call -> {
            Map<String, Object> body = call.object();
            String phone = phone(body);
            String password = Backend.required(body, "password");
            check("change-password", phone, body);
            Account account = backend.byPhone(phone);
            if (account == null) throw new Failure(Backend.NO_ACCOUNT, "No account has this phone number");
            account.password = password;
            return new Done("The password has been changed");
        });
        backend.api("POST", "/change-phone-number-verification-code", call -> {
            String phone = phone(call.object());
            if (backend.byPhone(phone) != null) throw new Failure(Backend.TAKEN, "This phone number is already registered");
            return send("change-phone", phone);
        });
        backend.api("POST", "/change-phone-number", call -> {
            Map<String, Object> body = call.object();
            String phone = phone(body);
            check("change-phone", phone, body);
            if (backend.byPhone(phone) != null) throw new Failure(Backend.TAKEN, "This phone number is already registered");
            call.user.phone = phone;
            return new Done("The phone number has been changed");
        });
        backend.api("POST", "/set-password", call -> {
            call.user.password = Backend.required(call.object(), "password");
            return new Done("The password has been set");
        });
        backend.api("POST", "/profile", call -> {
            for (Call.Part part : call.parts()) {
                if (!"file".equals(part.name)) continue;
                String path = "avatar/" + call.user.id + "-" + UUID.randomUUID().toString().substring(0, 8) + ".jpg";
                avatars.remove(call.user.profile);
                avatars.put(path, part.data);
                call.user.profile = path;
                return call.user.toJson();
            }
            throw new Failure(Backend.BAD_REQUEST, "The part file is required");
        });
        // The app shows the avatar from Url.rootUrl + UserEntity.profile.
        backend.files("/backend/aidex/avatar/", call -> {
            byte[] image = avatars.get(call.path.substring("/backend/aidex/".length()));
            return image == null ? new Raw(404, "text/plain", "no such image".getBytes())
                    : new Raw(200, "image/jpeg", image);
        });
        backend.api("GET", "/user-health", call -> list(health.get(call.user.id)));
        backend.api("POST", "/user-health", call -> updateHealth(call, false));
        backend.api("PUT", "/user-health", call -> updateHealth(call, true));
        backend.api("GET", "/user-health-target", call -> list(targets.get(call.user.id)));
        backend.api("POST", "/user-health-target", call -> update(targets, call, false, "glucoseUpper", "glucoseLower"));
        backend.api("PUT", "/user-health-target", call -> update(targets, call, true, "glucoseUpper", "glucoseLower"));
        backend.api("GET", "/user-preference", call -> list(preferences.get(call.user.id)));
        backend.api("POST", "/user-preference", call -> list(update(preferences, call, false, "guidanceDone")));
        backend.api("PUT", "/user-preference", call -> list(update(preferences, call, true, "guidanceDone")));
        backend.open("GET", api + "/gender", call -> dictionary(GENDER));
        backend.open("GET", api + "/diabetes-type", call -> dictionary(DIABETES_TYPE));
        backend.open("GET", api + "/exercise-intensity", call -> dictionary(EXERCISE_INTENSITY));
        backend.open("GET", api + "/complications-type", call -> dictionary(COMPLICATIONS_TYPE));
        backend.api("GET", "/find-user", call -> {
            String username = call.query.get("username");
            Account account = username == null ? null : backend.byUsername(username.trim());
            if (account == null) throw new Failure(Backend.NO_ACCOUNT, "No user has this phone number or email address");
            return account.toJson();
        });
        backend.api("POST", "/cancel", call -> {
            String password = Backend.required(call.object(), "password");
            Account account = call.user;
            if (account.password == null || !account.password.equalsIgnoreCase(password)) {
                throw new Failure(Backend.BAD_PASSWORD, "The password is incorrect");
            }
            backend.accounts.remove(account.id);
            backend.endSessions(account.id);
            avatars.remove(account.profile);
            health.remove(account.id);
            targets.remove(account.id);
            preferences.remove(account.id);
            backend.shares.forget(account.id);
            backend.records.forget(account.id);
            return new Done("The account has been deleted");
        });
    }

    private static String phone(Map<String, Object> body) {
        String phone = Backend.required(body, "phoneNumber");
        if (!phone.matches("\\d+")) throw new Failure(Backend.BAD_REQUEST, "The phone number is not valid");
        return phone;
    }

    /** "Sends" a six-digit code by printing it, and keeps it for five minutes. */
    private Done send(String purpose, String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(purpose + " " + phone, new Code(code, System.currentTimeMillis() + CODE_LIFETIME_MS));
        lastCodes.put(phone, code);
        System.out.println("[stand-in backend] SMS to " + phone + " (" + purpose + "): your verification code is " + code);
        return new Done("The verification code has been sent");
    }

    /** A code is good once, for its purpose and phone, until it expires. */
    private void check(String purpose, String phone, Map<String, Object> body) {
        Code code = codes.get(purpose + " " + phone);
        String given = Json.stringOf(body.get("verificationCode"));
        if (code == null || code.expiresAt < System.currentTimeMillis() || !code.code.equals(given == null ? "" : given.trim())) {
            throw new Failure(Backend.BAD_CODE, "The verification code is wrong or has expired");
        }
        codes.remove(purpose + " " + phone);
    }

    /** The BaseList shape: {"records":[...]}, empty when the account has no such record. */
    private static Map<String, Object> list(Map<String, Object> record) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("records", record == null ? Collections.emptyList() : Collections.singletonList(record));
        return map;
    }

    /**
     * POST creates the account's record or changes the one it has; PUT changes the record its "id"
     * names. Only the given fields change.
     */
    private static Map<String, Object> update(Map<String, Map<String, Object>> store, Call call, boolean put, String... fields) {
        Map<String, Object> body = call.object();
        Map<String, Object> record = store.get(call.user.id);
        if (put && (record == null || !record.get("id").equals(Json.stringOf(body.get("id"))))) {
            throw new Failure(Backend.NOT_FOUND, "No such record");
        }
        if (record == null) {
            record = new LinkedHashMap<>();
            record.put("id", UUID.randomUUID().toString());
            store.put(call.user.id, record);
        }
        for (String field : fields) {
            if (!body.containsKey(field)) continue;
            Object value = body.get(field);
            record.put(field, field.equals("guidanceDone") ? Json.isTrue(value) : Json.doubleOf(value));
        }
        return record;
    }

    private Map<String, Object> updateHealth(Call call, boolean put) {
        Map<String, Object> body = call.object();
        Map<String, Object> record = health.get(call.user.id);
        if (put && (record == null || !record.get("id").equals(Json.stringOf(body.get("id"))))) {
            throw new Failure(Backend.NOT_FOUND, "No such record");
        }
        if (record == null) {
            record = new LinkedHashMap<>();
            record.put("id", UUID.randomUUID().toString());
            health.put(call.user.id, record);
        }
        for (Map.Entry<String, Object> e : body.entrySet()) {
            String field = e.getKey();
            Object value = e.getValue();
            switch (field) {
                case "id":
                case "idx":
                case "genderStr":
                    break;
                case "gender":
                case "diabetesType":
                    record.put(field, Json.longOf(value));
                    break;
                case "guidanceDone":
                    record.put(field, Json.isTrue(value));
                    break;
                case "glucoseLower":
                case "glucoseUpper":
                    record.put(field, Json.doubleOf(value));
                    break;
                default:
                    record.put(field, Json.stringOf(value));
            }
        }
        record.put("genderStr", name(GENDER, record.get("gender")));
        return record;
    }

    private static String name(String[][] dictionary, Object index) {
        for (String[] entry : dictionary) {
            if (entry[0].equals(Json.stringOf(index))) return entry[1];
        }
        return null;
    }

    private static Map<String, Object> dictionary(String[][] entries) {
        List<Object> records = new ArrayList<>();
        for (String[] entry : entries) {
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("index", Integer.parseInt(entry[0]));
            bean.put("name", entry[1]);
            records.add(bean);
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("records", records);
        return map;
    }
}
