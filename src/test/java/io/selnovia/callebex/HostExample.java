package io.selnovia.callebex;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the plugin in its host and runs the calls of a file, printing every PluginResult:
 * {@code mvn -B -q test -Dtest=HostExample -Dhost.data=<data.json> -Dhost.calls=<calls.json>}.
 * The data file is the stand-ins' starting data; the calls file is {@code [{"action": ..,
 * "args": [..]}, ..]}, each call optionally with "permission" ("granted" or "denied", the answer
 * to a permission request) and "wait" (ms to wait for the callback's release, default 10000).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CalleBexPluginApplication.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        String data = read(System.getProperty("host.data", "src/test/resources/host/data.json"));
        JSONArray calls = new JSONArray(read(System.getProperty("host.calls", "src/test/resources/host/calls.json")));
        Host host = new Host(data, true);
        try {
            for (int i = 0; i < calls.length(); i++) {
                JSONObject call = calls.getJSONObject(i);
                host.run(call.getString("action"), call.optJSONArray("args") != null ? call.getJSONArray("args") : new JSONArray(),
                        call.optString("permission", null), call.optLong("wait", 10000));
            }
        } finally {
            host.stop();
        }
    }

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}
