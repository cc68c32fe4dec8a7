/*
 * Runs the app under Robolectric the way a Unity host would. play sets the clock, prepares the
 * device, launches the launcher activity, then runs the call file line by line, printing each line
 * with its result or its error. run turns each line into a command (call, new, start, back, get,
 * set, tap, idle). Results named after "->", and objects made by new, are kept in a map and
 * referred to later as @name. invoke and construct pick a method or constructor by name and
 * argument count, and convert and value turn the text arguments into the parameter types. After
 * each successful line, activities the app started are launched and finished ones are popped from
 * a stack, so activity names the top screen.
 */
package host;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: the Unity host. Android (Robolectric) creates the Application and launches the manifest's
 * launcher activity; then the game's calls are played from the file that the property "calls" names
 * (examples/game-calls.txt when none). The property "device.storage" names a folder whose
 * files are copied onto the device's external storage first. The SDK classes are instrumented so that their clock is
 * the one that "idle" moves on. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "unnamed")
public class UnityHost {
    /**
     * Values that the calls have named, looked up by the text after @.
     */
    private final Map<String, Object> objects = new HashMap<>();
    private Activity activity;
    /**
     * Stack of running screens whose top is the current activity. closeFinishedActivities never
     * pops the last one, so the launcher screen stays at the bottom.
     */
    private final Deque<ActivityController<Activity>> screens = new ArrayDeque<>();

    @Test
    public void play() throws Exception {
        // Sets the emulated wall clock to the real current time, so the app starts from the
        // present time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        setUpDevice();
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first activity that answers a launcher intent in the app's package becomes the first
        // screen. If there is none, get(0) throws an index error.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        start(Class.forName(launcher.activityInfo.name), main);
        String calls = System.getProperty("calls", "examples/game-calls.txt");
        // The examples folder is served over HTTP. $SERVER in each call line is replaced by the
        // server's base URL with its trailing slash removed.
        MockWebServer files = serve(new File("examples"));
        try (BufferedReader in = new BufferedReader(new FileReader(calls))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim().replace("$SERVER", files.url("").toString().replaceAll("/$", ""));
                // Blank lines and lines starting with # are skipped, checked after trimming and
                // substitution.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                // A failing line only prints its error and play goes on with the next line; for a
                // reflective call the cause is printed, not the wrapper. Started and finished
                // activities are handled only after a line succeeds.
                try {
                    Object result = run(line);
                    System.out.println("= " + result);
                    launchStartedActivities();
                    closeFinishedActivities();
                } catch (InvocationTargetException e) {
                    System.out.println("! " + e.getCause());
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
            }
        }
    }

    /** The host's local server: it serves the files under the folder (as $SERVER in the calls) and prints each request. */
    public static MockWebServer serve(final File folder) throws Exception {
        // The server is started before the dispatcher is set, because base needs the bound port.
        final MockWebServer server = new MockWebServer();
        server.start();
        final String base = server.url("").toString().replaceAll("/$", "");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                System.out.println("server " + request.getMethod() + " " + request.getPath());
                // The query string is cut off and the path is read inside the folder, so
                // /a/b.json?x=1 maps to folder/a/b.json. A missing file gets an empty response,
                // and a read error gets a 500.
                File file = new File(folder, request.getPath().replaceAll("[?].*", ""));
                try {
                    if (!file.isFile()) {
                        return new MockResponse();
                    }
                    byte[] body = Files.readAllBytes(file.toPath());
                    String text = new String(body, StandardCharsets.UTF_8);
                    // A served file may name the server itself.
                    return text.contains("$SERVER") ? new MockResponse().setBody(text.replace("$SERVER", base))
                            : new MockResponse().setBody(new Buffer().write(body));
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        return server;
    }

    /** Registers the device stand-ins and copies the phone's files onto external storage. */
    public static void setUpDevice() throws Exception {
        // Registers the MediaStoreProvider class under the "media" authority.
        Robolectric.setupContentProvider(device.MediaStoreProvider.class, "media");
        // The device's decoder: every media file plays for one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A bind to the advertising-id service intent is answered with the binder of the local
        // AdvertisingIdService, under a component in the service's package.
        Intent adId = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(adId,
                new ComponentName("com.google.android.gms", device.AdvertisingIdService.class.getName()),
                Robolectric.setupService(device.AdvertisingIdService.class).onBind(adId));
        // Files.walk visits a directory before its contents, so each directory is created before
        // its files are copied into it. Files that already exist are replaced.
        String folder = System.getProperty("device.storage");
        if (folder != null) {
            Path from = new File(folder).toPath();
            Path to = Environment.getExternalStorageDirectory().toPath();
            try (Stream<Path> files = Files.walk(from)) {
                for (Path f : (Iterable<Path>) files::iterator) {
                    Path target = to.resolve(from.relativize(f).toString());
                    if (Files.isDirectory(f)) {
                        Files.createDirectories(target);
                    } else {
                        Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    private Object run(String line) throws Exception {
        String keep = null;
        int arrow = line.lastIndexOf(" -> ");
        if (arrow >= 0) {
            keep = line.substring(arrow + 4).trim();
            line = line.substring(0, arrow).trim();
        }
        String[] words = line.split("\\s+");
        Object result = null;
        switch (words[0]) {
            case "call": {
                String[] args = Arrays.copyOfRange(words, 3, words.length);
                if (words[1].equals("activity")) {
                    result = invoke(activity.getClass(), activity, words[2], args);
                } else if (words[1].startsWith("@")) {
                    Object target = objects.get(words[1].substring(1));
                    result = invoke(target.getClass(), target, words[2], args);
                } else {
                    result = invoke(Class.forName(words[1]), null, words[2], args);
                }
                break;
            }
            // For "new name Class args" the second word is the name and the third the class; the
            // object is stored even without an arrow.
            case "new": {
                result = construct(Class.forName(words[2]), Arrays.copyOfRange(words, 3, words.length));
                objects.put(words[1], result);
                break;
            }
            // Each key=value word becomes an extra: level=3 is put as an int because the value is
            // an optionally negative integer, name=a as a string. A word without = fails with an
            // index error.
            case "start": {
                Intent intent = new Intent();
                for (int i = 2; i < words.length; i++) {
                    String[] kv = words[i].split("=", 2);
                    if (kv[1].matches("-?\\d+")) {
                        intent.putExtra(kv[0], Integer.parseInt(kv[1]));
                    } else {
                        intent.putExtra(kv[0], kv[1]);
                    }
                }
                result = start(Class.forName(words[1]), intent);
                break;
            }
            case "back":
                activity.onBackPressed();
                break;
            // get and set find the field on the stored object's class or any superclass, private
            // ones included; set converts the text to the field's type.
            case "get": {
                Object target = objects.get(words[1].substring(1));
                Field field = field(target.getClass(), words[2]);
                field.setAccessible(true);
                result = field.get(target);
                break;
            }
            case "set": {
                Object target = objects.get(words[1].substring(1));
                Field field = field(target.getClass(), words[2]);
                field.setAccessible(true);
                field.set(target, value(field.getType(), words[3]));
                break;
            }
            // Sends a down event and then an up event 50 ms later at the same point to the current
            // decor view, so a click lands on whatever view lies there.
            case "tap": {
                View screen = activity.getWindow().getDecorView();
                float x = Float.parseFloat(words[1]);
                float y = Float.parseFloat(words[2]);
                long t = SystemClock.uptimeMillis();
                screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                break;
            }
            // "idle N" moves the main looper on by N ms in steps of at most 50, sleeping 5 ms of
            // real time before each step; "idle 120" moves 50, 50, then 20. The final idle runs
            // whatever is due, so a bare "idle" only runs pending tasks.
            case "idle": {
                long ms = words.length > 1 ? Long.parseLong(words[1]) : 0;
                // The clock moves on in steps, with a little real time for the app's own threads to post back.
                for (long done = 0; done < ms; done += 50) {
                    Thread.sleep(5);
                    shadowOf(Looper.getMainLooper()).idleFor(Math.min(50, ms - done), TimeUnit.MILLISECONDS);
                }
                shadowOf(Looper.getMainLooper()).idle();
                break;
            }
            default:
                throw new IllegalArgumentException("unknown line: " + line);
        }
        // A null result is stored too. A later @name then finds null, and value treats the word as
        // plain text.
        if (keep != null) {
            objects.put(keep, result);
        }
        return result;
    }

    /** Android launches what the app started: this app's activities become the current one, others are printed. */
    private void launchStartedActivities() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        // Drains every intent started since the last line. Only intents aimed at a component in
        // this app's package become new screens; the others are only printed.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("started " + next);
            if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                start(Class.forName(next.getComponent().getClassName()), next);
            }
        }
    }

    /** Android destroys a finished activity, and the one below it is current again. */
    private void closeFinishedActivities() {
        // Pops finished screens from the top while more than one remains. Each is destroyed and
        // the looper idled, so its teardown tasks run before the screen below becomes current.
        while (screens.size() > 1 && screens.peek().get().isFinishing()) {
            ActivityController<Activity> finished = screens.pop();
            finished.pause().stop().destroy();
            System.out.println("finished " + finished.get().getClass().getName());
            shadowOf(Looper.getMainLooper()).idle();
            activity = screens.peek().get();
        }
    }

    /**
     * Searches declared fields from the class up through its superclasses, so when a name is
     * hidden the nearest declaration wins.
     */
    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    return f;
                }
            }
        }
        throw new NoSuchFieldException(cls.getName() + "." + name);
    }

    @SuppressWarnings("unchecked")
    private Activity start(Class<?> cls, Intent intent) {
        // Sets the component on the given intent so the activity receives it as its launch intent.
        // The set-up screen is then pushed and made current.
        intent.setClass(RuntimeEnvironment.getApplication(), cls);
        ActivityController<Activity> screen = Robolectric.buildActivity((Class<Activity>) cls, intent).setup();
        screens.push(screen);
        activity = screen.get();
        return activity;
    }

    /**
     * Walks from the class up through its superclasses and takes the first declared method whose
     * name and argument count match and whose arguments convert. With no target the method must be
     * static. An overload whose types reject the arguments is skipped. getDeclaredMethods returns
     * methods in no set order, so which of several fitting overloads is chosen is not fixed.
     */
    private Object invoke(Class<?> cls, Object target, String name, String[] args) throws Exception {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length
                        && (target != null || Modifier.isStatic(m.getModifiers()))) {
                    Object[] values = convert(m.getParameterTypes(), args);
                    if (values != null) {
                        m.setAccessible(true);
                        return m.invoke(target, values);
                    }
                }
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name + " with " + args.length + " arguments");
    }

    /**
     * Takes the first declared constructor with the right argument count that accepts the
     * converted arguments, private ones included.
     */
    private Object construct(Class<?> cls, String[] args) throws Exception {
        for (Constructor<?> c : cls.getDeclaredConstructors()) {
            if (c.getParameterCount() == args.length) {
                Object[] values = convert(c.getParameterTypes(), args);
                if (values != null) {
                    c.setAccessible(true);
                    return c.newInstance(values);
                }
            }
        }
        throw new NoSuchMethodException(cls.getName() + " constructor with " + args.length + " arguments");
    }

    /** The arguments as the parameter types, or null when one does not fit. */
    private Object[] convert(Class<?>[] types, String[] args) {
        // If any one argument fails to convert, the whole candidate is rejected by returning null,
        // and the caller tries the next one.
        Object[] values = new Object[args.length];
        try {
            for (int i = 0; i < args.length; i++) {
                values[i] = value(types[i], args[i]);
            }
        } catch (RuntimeException | ClassNotFoundException e) {
            return null;
        }
        return values;
    }

    private Object value(Class<?> type, String arg) throws ClassNotFoundException {
        if (arg.startsWith("@")) {
            Object o = objects.get(arg.substring(1));
            if (o != null && type.isInstance(o)) {
                return o;
            }
        }
        if ((arg.equals("activity") || arg.equals("context")) && type.isInstance(activity)) {
            return activity;
        }
        if (arg.startsWith("proxy:")) {
            Class<?> iface = Class.forName(arg.substring(6));
            if (!type.isAssignableFrom(iface)) {
                throw new IllegalArgumentException(arg);
            }
            // The proxy implements only the named interface and hands every callback to a Printer.
            return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface}, new Printer());
        }
        if (type.isEnum()) {
            return enumValue(type, arg);
        }
        if (arg.equals("null") && !type.isPrimitive()) {
            return null;
        }
        if (type == String.class || type == CharSequence.class || type == Object.class) {
            return arg;
        }
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(arg);
        }
        if (type == long.class || type == Long.class) {
            return Long.parseLong(arg);
        }
        if (type == float.class || type == Float.class) {
            return Float.parseFloat(arg);
        }
        if (type == double.class || type == Double.class) {
            return Double.parseDouble(arg);
        }
        if (type == boolean.class || type == Boolean.class) {
            if (!arg.equals("true") && !arg.equals("false")) {
                throw new IllegalArgumentException(arg);
            }
            return Boolean.parseBoolean(arg);
        }
        throw new IllegalArgumentException(arg + " is no " + type.getName());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> type, String name) {
        return Enum.valueOf((Class) type, name);
    }

    /** What Unity's AndroidJavaProxy does: each callback reaches the game; here it is printed. */
    private static class Printer implements InvocationHandler {
        /**
         * Object's own methods are answered here so the proxy can be compared, hashed and printed:
         * equals by identity, hashCode by identity hash, toString as "proxy".
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "proxy";
            }
            // args is null for a method with no parameters, which prints as [].
            List<Object> list = args == null ? new ArrayList<>() : Arrays.asList(args);
            System.out.println("callback " + method.getDeclaringClass().getSimpleName() + "." + method.getName() + list);
            Class<?> r = method.getReturnType();
            // The zero of a primitive return type (false, 0, 0L, 0.0...), null for the rest.
            return r.isPrimitive() && r != void.class ? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(r, 1), 0) : null;
        }
    }
}
