package io.pelradex.sdk;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.pelradex.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in game server on a free loopback port, points the SDK at it and gives each
 * test a fresh SDK: the SDK's singletons are static, so they are cleared between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final File ASSETS = new File("example/assets");
    protected GameServer server;
    protected Context context;
    protected PelradexSDK sdk;

    @Before
    public void startSdk() throws Exception {
        // Static singletons from the previous test are cleared before anything else, so
        // getInstance below builds a new SDK instead of returning the old one.
        clearSingletons();
        ShadowLog.clear();
        server = new GameServer(ASSETS);
        // start() returns the base URL. It is set before the SDK is created two lines down.
        System.setProperty("pelradex.backendUrl", server.start());
        context = RuntimeEnvironment.getApplication();
        sdk = PelradexSDK.getInstance(context);
    }

    @After
    public void stopServer() {
        server.stop();
        // The image loader is set up once per process; each test's application sets it up anew.
        ImageLoader.getInstance().destroy();
    }

    /** The player accepts the privacy policy: the event gate opens. */
    protected void consent() {
        sdk.savePrivValue(3);
        settle();
    }

    /** Lets the SDK's background thread (where events are sent) and the main looper run dry. */
    protected void settle() {
        // Work on one looper can post to the other, so each round idles both. Hand-offs chained
        // deeper than four rounds stay queued.
        for (int i = 0; i < 4; i++) {
            shadowOf(sdk.handler.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The requests the server received under that event name. */
    protected List<JsonObject> received(String name) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject request : server.getReceived()) {
            // Every received request must carry a string "name"; one without makes this throw.
            if (request.get("name").getAsString().equals(name)) {
                found.add(request);
            }
        }
        return found;
    }

    /** The data of each UnitySendMessage the SDK made with that method name. */
    protected List<String> unity(String method) {
        List<String> found = new ArrayList<>();
        // The trailing space ends the method name, so "LoginSuccessful" does not also match a
        // longer method that starts with it.
        String prefix = "UnitySendMessage PelradexSDK." + method + " ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(prefix)) {
                found.add(item.msg.substring(prefix.length()));
            }
        }
        return found;
    }

    protected static void clearSingletons() throws Exception {
        // Only classes compiled under target/classes in this package are reset. Classes loaded
        // from elsewhere keep their statics.
        Path root = Paths.get("target/classes");
        List<Path> classes;
        try (Stream<Path> walk = Files.walk(root.resolve("io/pelradex/sdk"))) {
            classes = walk.filter(p -> p.toString().endsWith(".class")).collect(java.util.stream.Collectors.toList());
        }
        for (Path path : classes) {
            // Example: target/classes/io/pelradex/sdk/PelradexSDK$1.class becomes
            // io.pelradex.sdk.PelradexSDK$1.
            String name = root.relativize(path).toString().replace('/', '.').replaceAll("\\.class$", "");
            // false: the class is loaded without running its static initializers.
            Class<?> type = Class.forName(name, false, SdkTestBase.class.getClassLoader());
            for (Field field : type.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Only mutable statics are touched; final ones keep their values.
                if (!Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
                    continue;
                }
                field.setAccessible(true);
                // Only fields typed as their own class, the singleton holders, are nulled. Statics
                // of other object types are left as they are.
                if (field.getType() == type) {
                    // The old SDK's handler thread is told to quit before its reference is
                    // dropped; otherwise every test would leave one running.
                    if (type == PelradexSDK.class && field.get(null) != null) {
                        ((PelradexSDK) field.get(null)).handlerThread.quitSafely();
                    }
                    field.set(null, null);
                } else if (field.getType() == boolean.class) {
                    field.setBoolean(null, false);
                } else if (field.getType() == int.class) {
                    field.setInt(null, 0);
                }
            }
        }
    }
}
