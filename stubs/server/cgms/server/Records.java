// Stands in for the app's backend (stubs/server): the records of each kind (insulin, diet, medication,
// exercise, fingerstick, CGM, calibration) and the transmitters with their sensor parameters.
package cgms.server;

import cgms.server.Backend.Account;
import cgms.server.Backend.Done;
import cgms.server.Backend.Failure;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Each account's records of a kind carry the ids and the ascending recordIndex (1, 2, 3, ...) that
 * the server assigns. An upload of a record the server already has changes that record: the same
 * recordUuid, or for CGM records the same sensorIndex, eventIndex and deviceTime.
 */
final class Records {
    static final String[] KINDS = {"insulin-record", "diet-record", "medication-record", "exercise-record",
            "blood-glucose-record", "cgm-record", "cgm-cal-record"};
    /** Fields the client keeps for itself; the server neither stores nor takes them. */
    private static final List<String> CLIENT_FIELDS = List.of("idx", "authorizationId", "id", "recordIndex");
    /**
     * The sensor parameters by lifetime in days (the app's "model"), in CgmConfEntity's names. The
     * three lifetimes share the algorithm's base values and differ in expirationTime.
     */
    private static final int[] MODELS = {7, 10, 14};
    private static final Object[][] BASE_PARAMETERS = {
            {"calFactor", 6.0}, {"calFactor1", 6.0}, {"calFactor2", 6.0}, {"calFactor3", 6.0}, {"calFactor4", 6.0},
            {"calFactor5", 6.0}, {"calFactorHours2", 24.0}, {"calFactorHours3", 48.0}, {"calFactorHours4", 72.0},
            {"offsetDefault", 0.0}, {"offset1", 0.0}, {"offset2", 0.0}, {"offset3", 0.0}, {"offset4", 0.0},
            {"offset5", 0.0}, {"offsetHours2", 24.0}, {"offsetHours3", 48.0}, {"offsetHours4", 72.0},
            {"initializationBias", 0.0}, {"isigRef", 20.0}, {"isigNonlinearC1", 1.0}, {"isigNonlinearC0", 0.0},
            {"calFactorLowerScale", 0.5}, {"calFactorUpperScale", 1.5}, {"sensFactorLower", 0.5},
            {"sensFactorUpper", 2.0}, {"realLower", 0.0}, {"realUpper", 100.0}, {"realNewSensor", 50.0},
            {"realRef", 20.0}, {"realRefFactor", 1.0}, {"realRefChangeStartHour", 24.0},
            {"realRefChangePerHour", 0.1}, {"realRefSensChanged", 0.0}, {"imagLower", -50.0}, {"imagUpper", 50.0},
            {"imagRef", 0.0}, {"imagRefFactor", 1.0}, {"imagRefSensChanged", 0.0}, {"imagRefOffset", 0.0}};

    private static final class Device {
        String ownerId;
        final Map<String, Object> fields = new LinkedHashMap<>();
    }

    private final Backend backend;
    /** Records by owner id and kind, e.g. "<id> cgm-record", in recordIndex order. */
    private final Map<String, List<Map<String, Object>>> records = new HashMap<>();
    private final Map<String, Long> lastIndex = new HashMap<>();
    /** Transmitters by id, the most recently registered last. */
    private final Map<String, Device> devices = new LinkedHashMap<>();

    /** The serial numbers of the transmitters registered to an account. */
    List<String> deviceSns(String ownerId) {
        List<String> sns = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.ownerId.equals(ownerId)) sns.add(Json.stringOf(d.fields.get("deviceSn")));
        }
        return sns;
    }

    Records(Backend backend) {
        this.backend = backend;
        for (String kind : KINDS) {
            backend.api("POST", "/" + kind, call -> upload(call, kind, false));
            backend.api("PUT", "/" + kind, call -> upload(call, kind, true));
            backend.api("POST", "/" + kind + "/list", call -> list(call, kind));
        }
        backend.api("GET", "/cgm-record/list-recent", this::recent);
        backend.api("GET", "/cgm-device", call -> {
            Device latest = null;
            for (Device d : devices.values()) {
                if (d.ownerId.equals(call.user.id)) latest = d;
            }
            if (latest == null) throw new Failure(Backend.NOT_FOUND, "No transmitter is registered to this account");
            return latest.fields;
        });
        backend.api("POST", "/cgm-device/register", call -> {
            Map<String, Object> body = call.object();
            String sn = Backend.required(body, "deviceSn");
            Device device = null;
            for (Device d : devices.values()) {
                if (sn.equals(Json.stringOf(d.fields.get("deviceSn")))) device = d;
            }
            if (device == null) {
                device = new Device();
                device.fields.put("id", UUID.randomUUID().toString());
            }
            // A transmitter belongs to the account that registered it last.
            device.ownerId = call.user.id;
            for (Map.Entry<String, Object> e : body.entrySet()) {
                if (!CLIENT_FIELDS.contains(e.getKey())) device.fields.put(e.getKey(), e.getValue());
            }
            String id = (String) device.fields.get("id");
            devices.remove(id);
            devices.put(id, device);
            return device.fields;
        });
        backend.api("POST", "/cgm-device/unregister", call -> {
            Device device = ownDevice(call.user, call.object());
            devices.remove((String) device.fields.get("id"));
            return new Done("The transmitter has been unregistered");
        });
        backend.api("GET", "/cgm-device/parameter", call -> {
            Double model = Json.doubleOf(call.query.get("model"));
            Map<String, Object> parameters = null;
            for (int days : MODELS) {
                if (model != null && model == days) parameters = parameters(days);
            }
            if (parameters == null) throw new Failure(Backend.NOT_FOUND, "No parameters for the sensor model " + call.query.get("model"));
            if (call.query.containsKey("deviceId")) {
                Map<String, Object> which = new HashMap<>();
                which.put("id", call.query.get("deviceId"));
                Device device = ownDevice(call.user, which);
                parameters.put("id", device.fields.get("id"));
                parameters.put("deviceSn", device.fields.get("deviceSn"));
            }
            return parameters;
        });
    }

    List<Map<String, Object>> of(String ownerId, String kind) {
        return records.computeIfAbsent(ownerId + " " + kind, k -> new ArrayList<>());
    }

    void forget(String accountId) {
        records.keySet().removeIf(k -> k.startsWith(accountId + " "));
        lastIndex.keySet().removeIf(k -> k.startsWith(accountId + " "));
        devices.values().removeIf(d -> d.ownerId.equals(accountId));
    }

    /**
     * POST stores new records and changes those the server already has; PUT changes records named by
     * id (or recordUuid). A JSON array gets {"records":[...]} back, one object gets the stored object.
     */
    @SuppressWarnings("unchecked")
    private Object upload(Call call, String kind, boolean put) {
        Object json = call.json();
        boolean single = json instanceof Map;
        List<Object> items = single ? Collections.singletonList(json) : (List<Object>) json;
        List<Map<String, Object>> stored = of(call.user.id, kind);
        List<Object> answer = new ArrayList<>();
        for (Object item : items) {
            if (!(item instanceof Map)) throw new Failure(Backend.BAD_REQUEST, "A record must be a JSON object");
            Map<String, Object> incoming = (Map<String, Object>) item;
            Map<String, Object> record = put ? byId(stored, incoming) : same(stored, kind, incoming);
            if (record == null && put) {
                if (single) throw new Failure(Backend.NOT_FOUND, "No such record");
                continue;
            }
            if (record == null) {
                record = new LinkedHashMap<>();
                record.put("id", UUID.randomUUID().toString());
                long index = lastIndex.merge(call.user.id + " " + kind, 1L, Long::sum);
                record.put("recordIndex", index);
                stored.add(record);
            }
            for (Map.Entry<String, Object> e : incoming.entrySet()) {
                if (!CLIENT_FIELDS.contains(e.getKey()) && e.getValue() != null) record.put(e.getKey(), e.getValue());
            }
            answer.add(record);
        }
        if (single) return answer.get(0);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("records", answer);
        return map;
    }

    private static Map<String, Object> byId(List<Map<String, Object>> stored, Map<String, Object> incoming) {
        String id = Json.stringOf(incoming.get("id"));
        String uuid = Json.stringOf(incoming.get("recordUuid"));
        for (Map<String, Object> r : stored) {
            if (id != null ? id.equals(r.get("id")) : uuid != null && uuid.equals(r.get("recordUuid"))) return r;
        }
        return null;
    }

    private static Map<String, Object> same(List<Map<String, Object>> stored, String kind, Map<String, Object> incoming) {
        if (kind.equals("cgm-record")) {
            String key = cgmKey(incoming);
            for (Map<String, Object> r : stored) {
                if (cgmKey(r).equals(key)) return r;
            }
            return null;
        }
        String uuid = Json.stringOf(incoming.get("recordUuid"));
        if (uuid == null) return null;
        for (Map<String, Object> r : stored) {
            if (uuid.equals(r.get("recordUuid"))) return r;
        }
        return null;
    }

    private static String cgmKey(Map<String, Object> record) {
        Date time = Backend.parseDate(record.get("deviceTime"));
        return Json.longOf(record.get("sensorIndex")) + "/" + Json.longOf(record.get("eventIndex")) + "/"
                + (time != null ? time.getTime() : Json.stringOf(record.get("deviceTime")));
    }

    /**
     * {greaterThan:{recordIndex:N}, lessEqual:{recordIndex:M}, pageSize, sortOrder, authorizationId}:
     * the records in (N, M], ascending by recordIndex unless sortOrder is DESC, at most pageSize, with
     * a pageInfo whose totalCount counts every record in the window.
     */
    @SuppressWarnings("unchecked")
    private Object list(Call call, String kind) {
        Map<String, Object> body = call.object();
        String owner = backend.shares.owner(call.user, body.get("authorizationId"));
        Long above = body.get("greaterThan") instanceof Map ? Json.longOf(((Map<String, Object>) body.get("greaterThan")).get("recordIndex")) : null;
        Long upTo = body.get("lessEqual") instanceof Map ? Json.longOf(((Map<String, Object>) body.get("lessEqual")).get("recordIndex")) : null;
        List<Map<String, Object>> window = window(of(owner, kind), above, upTo);
        if ("DESC".equalsIgnoreCase(Json.stringOf(body.get("sortOrder")))) Collections.reverse(window);
        return page(window, pageSize(body.get("pageSize"), 500), false);
    }

    /**
     * GET /cgm-record/list-recent?recordIndex=N[&authorizationId=]: the most recent pageSize CGM
     * records above N, in ascending order, so that the first is the lowest index returned.
     */
    private Object recent(Call call) {
        String owner = backend.shares.owner(call.user, call.query.get("authorizationId"));
        List<Map<String, Object>> window = window(of(owner, "cgm-record"), Json.longOf(call.query.get("recordIndex")), null);
        return page(window, pageSize(call.query.get("pageSize"), 200), true);
    }

    private static List<Map<String, Object>> window(List<Map<String, Object>> stored, Long above, Long upTo) {
        List<Map<String, Object>> window = new ArrayList<>();
        for (Map<String, Object> r : stored) {
            long index = Json.longOf(r.get("recordIndex"));
            if ((above == null || index > above) && (upTo == null || index <= upTo)) window.add(r);
        }
        return window;
    }

    private static int pageSize(Object value, int otherwise) {
        Long size = Json.longOf(value);
        return size == null || size < 1 ? otherwise : size.intValue();
    }

    private static Map<String, Object> page(List<Map<String, Object>> window, int pageSize, boolean last) {
        int from = last ? Math.max(0, window.size() - pageSize) : 0;
        Map<String, Object> pageInfo = new LinkedHashMap<>();
        pageInfo.put("currentPage", 1);
        pageInfo.put("pageSize", pageSize);
        pageInfo.put("totalCount", window.size());
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("records", new ArrayList<>(window.subList(from, Math.min(window.size(), from + pageSize))));
        map.put("pageInfo", pageInfo);
        return map;
    }

    /** The caller's transmitter named by "id" or "deviceSn". */
    private Device ownDevice(Account user, Map<String, Object> which) {
        String id = Json.stringOf(which.get("id"));
        String sn = Json.stringOf(which.get("deviceSn"));
        for (Device d : devices.values()) {
            if (d.ownerId.equals(user.id) && ((id != null && id.equals(d.fields.get("id")))
                    || (id == null && sn != null && sn.equals(Json.stringOf(d.fields.get("deviceSn")))))) {
                return d;
            }
        }
        throw new Failure(Backend.NOT_FOUND, "No such transmitter on this account");
    }

    private static Map<String, Object> parameters(int days) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("expirationTime", (double) days);
        for (Object[] p : BASE_PARAMETERS) map.put((String) p[0], p[1]);
        return map;
    }
}
