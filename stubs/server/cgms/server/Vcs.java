// Stands in for the app's backend (stubs/server): the version service, with the update check
// (getAppConfig) and the log upload (uploadLog), which answer outside the app's envelope.
package cgms.server;

import cgms.server.Backend.Raw;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Vcs {
    static final class Log {
        final String appName;
        final String fileName;
        final byte[] data;

        Log(String appName, String fileName, byte[] data) {
            this.appName = appName;
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** The latest release by "project appId os". */
    private final Map<String, Map<String, Object>> releases = new HashMap<>();
    final List<Log> logs = new ArrayList<>();

    Vcs(Backend backend) {
        // The release that is out when the server starts: the app's own version.
        publish("aidex", "cn", "android", "1.0.12", "", false);
        backend.open("GET", "/backend/vcs/version/getAppConfig", call -> {
            String key = call.query.get("project") + " " + call.query.get("appId") + " " + call.query.get("os");
            Map<String, Object> release = releases.get(key);
            if (release == null) return json(404, "No release for " + key, null);
            Map<String, Object> data = new LinkedHashMap<>(release);
            data.put("downloadpath", call.origin() + "/backend/vcs/version/download/" + key.replace(' ', '-')
                    + "-" + release.get("version") + ".apk");
            return json(200, "ok", data);
        });
        // The package of a release: its key, version and description.
        backend.files("/backend/vcs/version/download/", call -> {
            for (Map.Entry<String, Map<String, Object>> e : releases.entrySet()) {
                String name = e.getKey().replace(' ', '-') + "-" + e.getValue().get("version") + ".apk";
                if (call.path.endsWith("/" + name)) {
                    return new Raw(200, "application/vnd.android.package-archive",
                            (name + "\n" + e.getValue().get("description")).getBytes(StandardCharsets.UTF_8));
                }
            }
            return json(404, "No such package", null);
        });
        backend.open("POST", "/backend/vcs/log/uploadLog", call -> {
            String appName = null;
            Call.Part file = null;
            for (Call.Part part : call.parts()) {
                if ("appName".equals(part.name)) appName = new String(part.data, StandardCharsets.UTF_8);
                if ("file".equals(part.name)) file = part;
            }
            if (file == null) return json(400, "The part file is required", null);
            logs.add(new Log(appName, file.fileName, file.data));
            System.out.println("[stand-in backend] log upload from " + appName + ": " + file.fileName + " (" + file.data.length + " bytes)");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("fileName", file.fileName);
            data.put("size", file.data.length);
            return json(200, "ok", data);
        });
    }

    void publish(String project, String appId, String os, String version, String description, boolean force) {
        Map<String, Object> release = new LinkedHashMap<>();
        release.put("version", version);
        release.put("description", description);
        release.put("force", force ? 1 : 0);
        releases.put(project + " " + appId + " " + os, release);
    }

    private static Raw json(int status, String message, Map<String, Object> data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", status == 200 ? 0 : status);
        answer.put("msg", message);
        answer.put("data", data);
        return new Raw(status, "application/json;charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
    }
}
