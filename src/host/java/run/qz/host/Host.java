// The start: plays Dart and Android for the app under Robolectric (Flutter's engine does not exist
// here). It launches MainActivity, binds TProxyService to the plugin as Android would, then reads one
// line at a time from standard input and prints every reply and every call the plugins make to Dart.
//   CHANNEL METHOD [JSON-ARGUMENTS]      a call from Dart, e.g.  vpn_service start {"node":"n1",...}
//   !vpn-permission ok|deny             the user's answer to the VPN-permission dialog
//   !intent ACTION [JSON-EXTRAS]        an intent to TProxyService, e.g. !intent hev.sockstun.DISCONNECT
//   !screen off|on|present              the screen broadcasts
//   !network lost|available             the network monitor's callbacks
//   !revoke                             the user revokes the VPN
//   !relaunch                           the activity is closed and launched again
//   !wait MS                            lets MS milliseconds pass
package run.qz.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.VpnService;
import android.os.Looper;
import hev.htproxy.TProxyService;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;
import run.qz.qz_app.MainActivity;

/**
 * JUnitCore runs this class through the Robolectric runner, so session() executes inside a
 * simulated Android environment where shadowOf and the Robolectric builders work.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {
    private Application app;
    /**
     * The single TProxyService object: open() hands its binder to bind requests, and pump, !intent
     * and !revoke call it directly, so every path reaches the same instance.
     */
    private TProxyService service;
    /**
     * Replaced by each relaunch, so every use reads activity.get() at the moment of the call
     * instead of keeping the activity.
     */
    private ActivityController<MainActivity> activity;
    /**
     * Last notification text printed, empty meaning no foreground notification; pump prints only
     * on a change, so nothing appears until the first notification.
     */
    private String notification = "";
    /**
     * The started-for-result intent that matched VpnService.prepare, held until a !vpn-permission
     * line answers it; while set, call() stops waiting for a reply.
     */
    private ShadowActivity.IntentForResult vpnDialog;

    public static void main(String[] args) {
        // Exit status 0 when the session test passes and 1 otherwise.
        System.exit(JUnitCore.runClasses(Host.class).wasSuccessful() ? 0 : 1);
    }

    /** Where replies, calls to Dart and the notification are shown. */
    public PrintStream out = System.out;

    /**
     * The only test: opens the app once, then handles standard input line by line; the run ends
     * when input closes.
     */
    @Test
    public void session() throws Exception {
        open();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) line(line);
    }

    /** Creates TProxyService, makes it the one a bind reaches, and launches MainActivity. */
    public void open() {
        app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, TProxyService.class);
        // The service is built here rather than by a bind, so the object that answers binds is the
        // same one that later receives start commands.
        service = Robolectric.buildService(TProxyService.class).create().get();
        // Any bindService for TProxyService's component now gets this binder back, which is how
        // the plugin reaches the service.
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));
        launch();
    }

    /** Handles one line of input. */
    public void line(String line) {
        // Blank lines are skipped. A leading ! splits into a command name and one argument string;
        // other lines split into at most three parts so JSON arguments may hold spaces, e.g.
        // vpn_service start {"a": 1} gives the channel, the method and {"a": 1}.
        line = line.trim();
        if (line.isEmpty()) return;
        // Any failure, such as bad JSON or a line with only a channel, prints with a host: prefix
        // and the next line is still read.
        try {
            if (line.startsWith("!")) command(line.substring(1).split("\\s+", 2));
            else call(line.split("\\s+", 3));
        } catch (Exception e) {
            out.println("host: " + e);
        }
    }

    private void launch() {
        // setup() takes the activity through create, start and resume, so the engine exists before
        // the listener that prints outgoing calls is installed.
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        activity.get().getFlutterEngine().getDartExecutor().setDartListener((channel, call) ->
                out.println("dart <- " + channel + " " + call.method + " " + show(call.arguments)));
        // Prints the resource name of the theme the activity received, so a theme change shows up
        // in the output.
        out.println("launched MainActivity (theme " + app.getResources().getResourceEntryName(
                shadowOf(activity.get()).callGetThemeResId()) + ")");
        // 300 ms lets start-up work posted to the main looper run before the next input line.
        pump(300);
    }

    private void call(String[] parts) throws Exception {
        // A third part may be any JSON value and is converted by fromJson; without one the method
        // receives null arguments.
        Object args = parts.length > 2 ? fromJson(new JSONTokener(parts[2]).nextValue()) : null;
        String label = parts[0] + " " + parts[1] + ": ";
        // One-element array so the anonymous Result can set a flag that the enclosing method
        // reads.
        boolean[] answered = {false};
        activity.get().getFlutterEngine().getDartExecutor().send(parts[0], new MethodCall(parts[1], args),
                new MethodChannel.Result() {
                    @Override public void success(Object result) { reply(label + "success " + show(result)); }

                    @Override public void error(String code, String message, Object details) {
                        reply(label + "error " + code + " " + message);
                    }

                    @Override public void notImplemented() { reply(label + "not implemented"); }

                    private void reply(String text) {
                        answered[0] = true;
                        out.println(text);
                    }
                });
        // Pumps in 20 ms steps until a reply arrives, a VPN permission dialog opens, or 10 seconds
        // of wall time pass; the dialog stops the wait because a start that needs permission may
        // reply only after !vpn-permission. Past the limit nothing is printed.
        for (long end = System.currentTimeMillis() + 10_000; !answered[0] && vpnDialog == null && System.currentTimeMillis() < end; ) {
            pump(20);
        }
        // A further 300 ms lets service starts and notification changes that follow the reply show
        // before the next input.
        pump(300);
    }

    private void command(String[] parts) throws Exception {
        // A command without an argument gets an empty string; revoke and relaunch need none, while
        // wait with none fails in parseLong and line() prints the error.
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "vpn-permission": {
                ShadowActivity.IntentForResult asked = vpnDialog;
                if (asked == null) {
                    out.println("host: no permission dialog is open");
                    return;
                }
                // Cleared before the result is delivered, so a second answer reports that no
                // dialog is open.
                vpnDialog = null;
                boolean ok = arg.equals("ok");
                // On ok, later VpnService.prepare calls return null, so the next start does not
                // open the dialog again; a refusal leaves the prepare result as it was.
                if (ok) ShadowVpnService.setPrepareResult(null);
                // Any argument other than ok is delivered as RESULT_CANCELED.
                shadowOf(activity.get()).receiveResult(asked.intent, ok ? android.app.Activity.RESULT_OK
                        : android.app.Activity.RESULT_CANCELED, null);
                break;
            }
            case "intent": {
                String[] a = arg.split("\\s+", 2);
                // JSON numbers become long extras and every other value its toString, booleans
                // included; e.g. {"port":1080,"node":"n1"} puts 1080L and "n1".
                Intent intent = new Intent(app, TProxyService.class).setAction(a[0]);
                if (a.length > 1) {
                    JSONObject extras = new JSONObject(a[1]);
                    for (Iterator<String> k = extras.keys(); k.hasNext(); ) {
                        String key = k.next();
                        Object v = extras.get(key);
                        if (v instanceof Number) intent.putExtra(key, ((Number) v).longValue());
                        else intent.putExtra(key, v.toString());
                    }
                }
                // Delivered straight to the service with flags 0 and start id 1, not through
                // startService.
                service.onStartCommand(intent, 0, 1);
                break;
            }
            // Any argument other than off or on sends ACTION_USER_PRESENT, e.g. !screen present.
            case "screen":
                app.sendBroadcast(new Intent(arg.equals("off") ? Intent.ACTION_SCREEN_OFF
                        : arg.equals("on") ? Intent.ACTION_SCREEN_ON : Intent.ACTION_USER_PRESENT));
                break;
            case "network": {
                ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
                // Each registered callback gets onLost for lost and onAvailable for any other
                // argument, both with the current active network.
                for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
                    if (arg.equals("lost")) cb.onLost(cm.getActiveNetwork());
                    else cb.onAvailable(cm.getActiveNetwork());
                }
                break;
            }
            case "revoke":
                service.onRevoke();
                break;
            case "relaunch":
                // The old activity is taken down to destroyed before a new one is built; launch()
                // then installs the print listener on the new engine.
                activity.pause().stop().destroy();
                launch();
                break;
            case "wait":
                // pump already ran for the requested time, so returning skips the trailing 300 ms;
                // an unknown command returns for the same reason.
                pump(Long.parseLong(arg));
                return;
            default:
                out.println("host: unknown command " + parts[0]);
                return;
        }
        // Other commands get 300 ms for the app to react before the next line.
        pump(300);
    }

    /** Runs the main looper for ms of real time, delivers the services the app starts, shows the notification. */
    private void pump(long ms) {
        // Each step advances the main looper by exactly the wall time since the previous step, so
        // delays the app posts fire on real time; with the 10 ms sleep, pump(300) takes about 30
        // steps.
        for (long last = System.currentTimeMillis(), end = last + ms; last < end; ) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last)); // the app's clock keeps pace
            last = now;
            // Each activity started for result is compared with the intent VpnService.prepare
            // gives now; a match becomes the pending dialog, anything else is only printed by
            // action, and when prepare gives null none can match.
            for (ShadowActivity.IntentForResult d; (d = shadowOf(activity.get()).getNextStartedActivityForResult()) != null; ) {
                Intent prepare = VpnService.prepare(app);
                if (prepare != null && prepare.filterEquals(d.intent)) vpnDialog = d;
                else out.println("host: the app asks for " + d.intent.getAction());
            }
            // Queued starts that name TProxyService go to the existing instance; starts of other
            // services are taken off the queue and not run.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (TProxyService.class.getName().equals(i.getComponent().getClassName())) service.onStartCommand(i, 0, 1);
            }
            // A stopped foreground state counts as no notification, and each change is printed
            // once with newlines turned into spaces.
            Notification n = shadowOf(service).getLastForegroundNotification();
            String text = n == null || shadowOf(service).isForegroundStopped() ? ""
                    : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
            if (!text.equals(notification)) {
                notification = text;
                out.println("notification: " + (text.isEmpty() ? "(none)" : text.replace("\n", " ")));
            }
            // An interrupt ends pumping at once, before the end time.
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Turns org.json values recursively into HashMap, ArrayList and boxed values, with
     * JSONObject.NULL becoming null, so method calls carry plain Java collections.
     */
    private static Object fromJson(Object v) throws Exception {
        if (v instanceof JSONObject) {
            Map<String, Object> m = new HashMap<>();
            JSONObject o = (JSONObject) v;
            for (Iterator<String> k = o.keys(); k.hasNext(); ) {
                String key = k.next();
                m.put(key, fromJson(o.get(key)));
            }
            return m;
        }
        if (v instanceof JSONArray) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) v).length(); i++) l.add(fromJson(((JSONArray) v).get(i)));
            return l;
        }
        return v == JSONObject.NULL ? null : v;
    }

    /**
     * Formats a value for printing: null prints as null, strings are quoted and escaped, and maps,
     * lists and numbers print in their JSON form through JSONObject.wrap.
     */
    private static String show(Object o) {
        Object w = JSONObject.wrap(o);
        return w == null || w == JSONObject.NULL ? "null" : w instanceof String ? JSONObject.quote((String) w) : w.toString();
    }
}
