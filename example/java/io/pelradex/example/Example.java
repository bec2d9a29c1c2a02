package io.pelradex.example;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.activities.PelradexUnityActivity;
import io.pelradex.sdk.activities.PelradexUnityActivityWithAN;
import io.pelradex.sdk.activities.PelradexUnityActivityWithPrime;
import io.pelradex.sdk.activities.interfaces.PelradexActivityInterface;
import io.pelradex.server.GameServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does Unity's part for the SDK, and no more: under Robolectric it starts the stand-in game server,
 * points the SDK at it, launches the chosen activity as Unity's player does, and makes the bridge
 * calls of a calls file on it, one a line: the method name, then its arguments, separated by "|".
 * Each call's return value, the UnitySendMessage lines the SDK printed, and what the call put on
 * screen (a dialog, an activity started) are printed.
 * Run: java ... io.pelradex.example.Example calls.txt [plain|an|prime]
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    public static void main(String[] args) {
        System.setProperty("example.calls", args[0]);
        System.setProperty("example.activity", args.length > 1 ? args[1] : "plain");
        // Robolectric needs the JUnit runner, so the inputs travel as system properties. args[0]
        // must be given.
        Result result = new JUnitCore().run(Example.class);
        result.getFailures().forEach(failure -> System.out.println("Example failed: " + failure.getTrace()));
        // The exit status is 1 when the run had a failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private Activity activity;

    @Test
    public void run() throws Exception {
        GameServer server = new GameServer(new File("example/assets"));
        // Set before the activity is built, so every backend URL the SDK forms points at this
        // server.
        System.setProperty("pelradex.backendUrl", server.start());
        System.out.println("Stand-in game server at " + server.getBaseUrl());
        // The store app's part on a device: its billing service answers the bind.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()),
                new BillingServiceStandIn().onBind(null));

        String kind = System.getProperty("example.activity");
        // Any other value, a typo included, launches the plain activity.
        Class<? extends Activity> type = kind.equals("an") ? PelradexUnityActivityWithAN.class
                : kind.equals("prime") ? PelradexUnityActivityWithPrime.class : PelradexUnityActivity.class;
        // setup() takes the activity through create, start and resume, so the SDK's lifecycle
        // calls have run before the first bridge call.
        activity = Robolectric.buildActivity(type, new Intent(Intent.ACTION_MAIN)).setup().get();
        System.out.println("Launched " + type.getSimpleName());
        settle();

        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("example.calls")), StandardCharsets.UTF_8);
        for (String line : lines) {
            // Blank lines and lines starting with "#" are skipped. A "#" after leading spaces is
            // not a comment and is read as a method name.
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                // The "|" is escaped because split takes a regex. The -1 keeps trailing empty
                // fields, so "setUserId|a|" passes "a" and "".
                call(line.split("\\|", -1));
            }
        }
        server.stop();
    }

    private void call(String[] parts) {
        System.out.println();
        System.out.println("> " + String.join(" | ", parts));
        Method method = find(parts[0], parts.length - 1);
        if (method == null) {
            System.out.println("  cannot call: no bridge method " + parts[0] + " with " + (parts.length - 1) + " arguments");
            return;
        }
        Object[] args = new Object[parts.length - 1];
        try {
            for (int i = 0; i < args.length; i++) {
                args[i] = convert(method.getParameterTypes()[i], parts[i + 1]);
            }
        } catch (RuntimeException e) {
            System.out.println("  cannot call: wrong arguments (" + e + ")");
            return;
        }
        // Taken before the call so that screen prints only a dialog this call opened.
        Dialog before = ShadowDialog.getLatestDialog();
        try {
            Object returned = method.invoke(activity, args);
            settle();
            if (method.getReturnType() != void.class) {
                System.out.println("  returned: " + returned);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // invoke wraps the bridge method's exception in InvocationTargetException, so the
            // cause is printed. A String passed for a parameter type convert does not handle also
            // fails here.
            System.out.println("  failed: " + (e.getCause() != null ? e.getCause() : e));
        }
        screen(before);
    }

    private static Method find(String name, int count) {
        for (Method method : PelradexActivityInterface.class.getMethods()) {
            // The first method with this name and parameter count wins. getMethods has no fixed
            // order, so overloads with the same count are ambiguous.
            if (method.getName().equals(name) && method.getParameterCount() == count) {
                return method;
            }
        }
        return null;
    }

    private static Object convert(Class<?> type, String value) {
        if (type == int.class) {
            return Integer.parseInt(value.trim());
        } else if (type == long.class) {
            return Long.parseLong(value.trim());
        } else if (type == double.class) {
            return Double.parseDouble(value.trim());
        } else if (type == boolean.class) {
            // Only exactly "true" or "false" is accepted; Boolean.parseBoolean would read any typo
            // as false.
            if (!value.trim().matches("true|false")) {
                throw new IllegalArgumentException("not a boolean: " + value);
            }
            return Boolean.parseBoolean(value.trim());
        }
        // Strings are passed untrimmed. The literal "null" becomes null, so the string "null"
        // itself cannot be passed.
        return value.equals("null") ? null : value;
    }

    /** Prints a dialog the call showed and an activity it started. */
    private void screen(Dialog before) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Skips a dialog left by an earlier call and one this call already dismissed.
        if (dialog != null && dialog != before && dialog.isShowing()) {
            StringBuilder text = new StringBuilder("  dialog:");
            texts(dialog.getWindow().getDecorView(), text);
            System.out.println(text);
        }
        Intent started;
        // getNextStartedActivity removes each intent it returns. The loop therefore empties the
        // list, and the next call sees only the activities it started itself.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            String url = started.getDataString() != null ? started.getDataString() : started.getStringExtra("webViewUrl");
            // An implicit intent has no component, so its action is shown instead.
            System.out.println("  started: " + (started.getComponent() != null ? started.getComponent().getShortClassName() : started.getAction())
                    + (url != null ? " " + url : ""));
        }
    }

    /** The texts a dialog shows, in order: title and message as "…", buttons as […]. */
    private static void texts(View view, StringBuilder out) {
        // Button is a TextView, so buttons are caught here and only told apart when appended.
        // Hidden views and empty texts add nothing.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            out.append(view instanceof Button ? " [" + text + "]" : " \"" + text + "\"");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private void settle() {
        // Four rounds, because work run on one looper can post to the other. A chain longer than
        // four hops stays queued until the next settle. The SDK instance is looked up each round
        // because resetContext can replace it, and its handler with it.
        for (int i = 0; i < 4; i++) {
            shadowOf(PelradexSDK.getInstance(activity).handler.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
