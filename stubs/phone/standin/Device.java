// Stands in for the phone under Robolectric: starts activities and services as the app asks, keeps the
// back stack, passes time, and shows and operates the current screen for the session and the tests.
package standin;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

public class Device {
    /** The outside hosts, one each for the whole run: the app keeps their addresses once read. */
    public static Backend backend;
    public static S3Store s3;
    public final Application app = RuntimeEnvironment.getApplication();
    /** The wristband near the phone. */
    public final Band band;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final List<String> events = new ArrayList<>();
    private final NetworkInfo network;
    private int toasts;

    public Device() {
        if (backend == null) {
            try {
                backend = new Backend();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(Backend.URL_SETTING, backend.url());
        }
        if (s3 == null) {
            try {
                s3 = new S3Store();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(S3Store.S3_SETTING, s3.url());
            System.setProperty(S3Store.COGNITO_SETTING, s3.url());
        }
        // a drawn frame takes no time, so the clock moves only as time passes
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(java.time.Duration.ZERO);
        // animations off, as on a phone set up for testing: an animation ends on its first frame
        android.animation.ValueAnimator.setDurationScale(0);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        network = cm.getActiveNetworkInfo();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setAddress("02:00:00:00:00:01");
        band = new Band();
        // a fresh app process: its BLE singletons from an earlier test in this JVM are gone
        forget("ixtatec.YOGo.VikBLELib.BleDeviceManager", "instance");
        forget("ixtatec.YOGo.VikBLELib.BluetoothLe4ExternalService", "mService");
        // and so are the S3 SDK's transfer records and listeners: an upload an earlier test left queued is not ours
        forget("com.amazonaws.mobileconnectors.s3.transferutility.TransferDBUtil", "transferDBBase");
        try {
            ((Map<?, ?>) field("com.amazonaws.mobileconnectors.s3.transferutility.TransferStatusUpdater", "LISTENERS")
                    .get(null)).clear();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            String[] permissions = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // Every permission the manifest requests is granted up front, unlike Android, where
            // dangerous permissions stay denied until the user grants them at run time.
            shadowOf(app).grantPermissions(permissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void forget(String className, String field) {
        try {
            field(className, field).set(null, null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static java.lang.reflect.Field field(String className, String name) {
        try {
            java.lang.reflect.Field f = load(className).getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the launcher activity, as the home screen does. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    public Activity start(Intent intent) {
        startActivity(intent);
        settle();
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : (T) controller.get();
    }

    public void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    /** Lets the given time pass on the main thread, giving background threads real time to answer. */
    public void waitFor(double seconds) {
        // Each step lets 100 ms pass on the main looper but sleeps only 25 ms of real time, plus
        // any wait on background work, so the looper clock runs ahead of the wall clock, unlike a
        // phone. For example, 2.5 s gives 25 steps, which is 2.5 s of looper time and at least 625
        // ms of real time. Zero, or any value under 0.05 s, still takes one full 100 ms step.
        long steps = Math.max(1, Math.round(seconds * 10));
        for (long i = 0; i < steps; i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            awaitBackgroundTasks();
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            settle();
        }
    }

    /**
     * Gives the app's background tasks (AsyncTask) and the uploads it queued (TransferUtility) up to 20 s of real
     * time to finish their work.
     */
    private void awaitBackgroundTasks() {
        java.util.concurrent.ThreadPoolExecutor pool =
                (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        while ((pool.getActiveCount() > 0 || uploading()) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Whether an upload is still waiting or under way, by the SDK's transfer records (the null client only reads). */
    private boolean uploading() {
        return !new TransferUtility(null, app).getTransfersWithTypeAndStates(TransferType.UPLOAD, new TransferState[] {
                TransferState.WAITING, TransferState.IN_PROGRESS, TransferState.RESUMED_WAITING}).isEmpty();
    }

    /** Runs what is due on the main thread and follows the activities and services the app starts or ends. */
    public void settle() {
        boolean changed = true;
        while (changed) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            tidyReceivers();
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                startActivity(next);
                changed = true;
            }
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                startService(next);
                changed = true;
            }
            while ((next = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<? extends Service> controller = services.remove(className(next));
                if (controller != null) {
                    controller.destroy();
                }
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = stack.get(i);
                if (controller.get().isFinishing()) {
                    boolean top = i == stack.size() - 1;
                    stack.remove(i);
                    if (top) {
                        controller.pause();
                    }
                    // The finished activity is stopped and destroyed before the one beneath
                    // restarts and resumes, whereas Android first resumes the activity beneath and
                    // only then stops and destroys the finishing one.
                    controller.stop().destroy();
                    if (top && !stack.isEmpty()) {
                        ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                        below.restart().start().resume().visible();
                        // a result set by the finished activity goes back to the one beneath
                    }
                    changed = true;
                }
            }
        }
    }

    /**
     * As Android does, a receiver registered again with the same filter counts once, and the receivers that a
     * destroyed activity left registered go with it.
     */
    private void tidyReceivers() {
        List<ShadowApplication.Wrapper> all = shadowOf(app).getRegisteredReceivers();
        List<ShadowApplication.Wrapper> keep = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (ShadowApplication.Wrapper wrapper : all) {
            StringBuilder key = new StringBuilder().append(System.identityHashCode(wrapper.broadcastReceiver));
            for (int i = 0; i < wrapper.intentFilter.countActions(); i++) {
                key.append(' ').append(wrapper.intentFilter.getAction(i));
            }
            Object owner = owner(wrapper.broadcastReceiver);
            boolean gone = owner instanceof Activity && ((Activity) owner).isDestroyed();
            if (!gone && seen.add(key.toString())) {
                keep.add(wrapper);
            }
        }
        if (keep.size() < all.size()) {
            shadowOf(app).clearRegisteredReceivers();
            for (ShadowApplication.Wrapper wrapper : keep) {
                wrapper.context.registerReceiver(wrapper.broadcastReceiver, wrapper.intentFilter,
                        wrapper.broadcastPermission, wrapper.scheduler);
            }
        }
    }

    /** The activity (or other object) whose inner class the receiver is, if it is one. */
    private static Object owner(Object receiver) {
        for (java.lang.reflect.Field field : receiver.getClass().getDeclaredFields()) {
            if (field.getName().startsWith("this$")) {
                field.setAccessible(true);
                try {
                    return field.get(receiver);
                } catch (IllegalAccessException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private String className(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            android.content.pm.ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            return info == null ? null : info.serviceInfo.name;
        }
        return component.getClassName();
    }

    private void startService(Intent intent) {
        String name = className(intent);
        if (name == null) {
            events.add("service not found: " + intent);
            return;
        }
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            controller = Robolectric.buildService(load(name).asSubclass(Service.class), intent).create();
            services.put(name, controller);
        }
        // The start id passed is the number of services now running, not a per-service id that
        // grows with each start request as on Android, so a second start of the same service gets
        // the same id as the first. The flags are always 0.
        controller.withIntent(intent).startCommand(0, services.size());
    }

    private void startActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
                // An intent that resolves to no activity, or to one in another package, starts
                // nothing and is only noted for screen(). Android would open the other app or the
                // chooser, or throw ActivityNotFoundException when nothing matches.
                events.add(Intent.ACTION_CHOOSER.equals(intent.getAction())
                        ? "chooser: " + describe((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT))
                          + " title=" + intent.getCharSequenceExtra(Intent.EXTRA_TITLE)
                        : "intent to another app: " + describe(intent));
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent = new Intent(intent).setComponent(component);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> controller : stack) {
                controller.get().finish();
            }
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass().getName().equals(component.getClassName())) {
                    for (int j = singleTop ? i + 1 : i; j < stack.size(); j++) {
                        stack.get(j).get().finish();
                    }
                    if (singleTop) {
                        stack.get(i).newIntent(intent);
                        return;
                    }
                    break;
                }
            }
        }
        // Neither the manifest's launchMode nor FLAG_ACTIVITY_SINGLE_TOP without CLEAR_TOP is
        // looked at, so from here a new instance is pushed even when the top activity has the same
        // class, where Android would give that one onNewIntent instead. FLAG_ACTIVITY_NEW_TASK is
        // not looked at either, and every activity shares this one stack.
        Activity top = current();
        if (top != null && !top.isFinishing()) {
            stack.get(stack.size() - 1).pause();
        }
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(load(component.getClassName()).asSubclass(Activity.class), intent);
        stack.add(controller);
        controller.setup();
        if (top != null && !top.isFinishing()) {
            stack.get(stack.size() - 2).stop();
        }
    }

    private static String describe(Intent intent) {
        if (intent == null) {
            return "(none)";
        }
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getType() != null) {
            text.append(" type=").append(intent.getType());
        }
        if (intent.getData() != null) {
            text.append(" data=").append(intent.getData());
        }
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                text.append(' ').append(key).append('=').append(intent.getExtras().get(key));
            }
        }
        return text.toString();
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void shutdown() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            try {
                stack.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // the app's own onDestroy may fail; the session ends anyway
            }
        }
        stack.clear();
    }

    // ---- the screen -------------------------------------------------------------------------------------

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View root() {
        Dialog dialog = dialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        Activity top = current();
        return top == null ? null : top.getWindow().getDecorView();
    }

    /** The current activity, its visible views, the latest toast, an open dialog and what else happened. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity top = current();
        out.append("== ").append(top == null ? "(no activity)" : top.getClass().getName()).append('\n');
        if (top != null) {
            dump(top.getWindow().getDecorView(), out, "  ");
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("-- dialog ").append(dialog.getClass().getSimpleName()).append('\n');
            dump(dialog.getWindow().getDecorView(), out, "  ");
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        for (String event : events) {
            out.append(event).append('\n');
        }
        events.clear();
        return out.toString();
    }

    public String name(View view) {
        if (view.getId() == View.NO_ID) {
            return "";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private void dump(View view, StringBuilder out, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = describe(view);
        if (line != null) {
            out.append(indent).append(line).append('\n');
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                out.append(indent).append("  [").append(i).append("] ")
                        .append(texts(list.getAdapter().getView(i, null, list))).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), out, indent);
            }
        }
    }

    private String describe(View view) {
        String name = name(view);
        StringBuilder line = new StringBuilder(name.isEmpty() ? "-" : name).append(' ')
                .append(view.getClass().getSimpleName());
        boolean worth = !name.isEmpty() && !(view instanceof ViewGroup && !(view instanceof AdapterView))
                && !(view instanceof android.widget.Space) && !name.startsWith("action_")
                && !name.equals("statusBarBackground") && !name.equals("navigationBarBackground");
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            line.append(" \"").append(text).append('"');
            worth |= text.length() > 0;
        }
        if (view instanceof CompoundButton) {
            line.append(((CompoundButton) view).isChecked() ? " [x]" : " [ ]");
        }
        if (view instanceof android.widget.ImageView) {
            line.append(drawable(" image=", ((android.widget.ImageView) view).getDrawable()))
                    .append(drawable(" background=", view.getBackground()));
        }
        if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
            line.append(" ").append(((ProgressBar) view).getProgress()).append('/').append(((ProgressBar) view).getMax());
        }
        return worth ? line.toString() : null;
    }

    /** The drawable resource's name, if the drawable was loaded from one. */
    private String drawable(String label, android.graphics.drawable.Drawable drawable) {
        int res = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
        return res <= 0 ? "" : label + app.getResources().getResourceEntryName(res);
    }

    private static String texts(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String part = texts(((ViewGroup) view).getChildAt(i));
                if (!part.isEmpty()) {
                    text.append(text.length() > 0 ? " | " : "").append(part);
                }
            }
        }
        return text.toString();
    }

    // ---- finding and operating views --------------------------------------------------------------------

    public View find(String idOrText) {
        View root = root();
        if (root == null) {
            throw new IllegalArgumentException("no screen");
        }
        boolean byText = idOrText.startsWith("\"");
        String key = byText ? idOrText.replaceAll("^\"|\"$", "") : idOrText;
        View found = find(root, key, byText);
        if (found == null && dialog() != null && current() != null) {
            found = find(current().getWindow().getDecorView(), key, byText);
        }
        if (found == null) {
            throw new IllegalArgumentException("not on the screen: " + idOrText);
        }
        return found;
    }

    private View find(View view, String key, boolean byText) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (byText ? view instanceof TextView && ((TextView) view).getText().toString().equals(key)
                : name(view).equals(key)) {
            return view;
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), key, byText);
                if (found != null) {
                    return found;
                }
            }
        }
        if (byText && view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (texts(list.getAdapter().getView(i, null, list)).contains(key)) {
                    pickItem(list, i);
                    return list;
                }
            }
        }
        return null;
    }

    public void tap(String idOrText) {
        View view = find(idOrText);
        if (!(view instanceof AdapterView)) {
            if (!view.performClick() && view.getParent() instanceof View) {
                ((View) view.getParent()).performClick();
            }
        }
        settle();
    }

    public void type(String id, String text) {
        ((EditText) find(id)).setText(text);
        settle();
    }

    public void pick(String id, int position) {
        pickItem((AdapterView<?>) find(id), position);
        settle();
    }

    private void pickItem(AdapterView<?> list, int position) {
        if (list instanceof Spinner) {
            list.setSelection(position);
        } else {
            list.performItemClick(list.getAdapter().getView(position, null, list), position,
                    list.getAdapter().getItemId(position));
        }
    }

    public void seek(String id, int progress) throws Exception {
        SeekBar bar = (SeekBar) find(id);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        if (listener != null) {
            listener.onStartTrackingTouch(bar);
        }
        Method set = ProgressBar.class.getDeclaredMethod("setProgressInternal", int.class, boolean.class, boolean.class);
        set.setAccessible(true);
        set.invoke(bar, progress, true, false);
        if (listener != null) {
            listener.onStopTrackingTouch(bar);
        }
        settle();
    }

    public void date(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    public void menu(String id) {
        int res = app.getResources().getIdentifier(id, "id", app.getPackageName());
        shadowOf(current()).clickMenuItem(res);
        settle();
    }

    public void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            current().onBackPressed();
        }
        settle();
    }

    public Activity startByName(String className, Map<String, String> extras) {
        Intent intent = new Intent().setClassName(app, className);
        for (Map.Entry<String, String> extra : extras.entrySet()) {
            intent.putExtra(extra.getKey(), extra.getValue());
        }
        return start(intent);
    }

    /** An incoming call ringing, as the telephony system broadcasts it. */
    public void ring(String number) {
        app.sendBroadcast(new Intent(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(android.telephony.TelephonyManager.EXTRA_STATE,
                        android.telephony.TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(android.telephony.TelephonyManager.EXTRA_INCOMING_NUMBER, number),
                android.Manifest.permission.READ_PHONE_STATE);
        settle();
    }

    /** An incoming SMS, as the telephony system broadcasts it: one 3GPP SMS-DELIVER PDU with UCS-2 text. */
    public void sms(String number, String text) {
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        String digits = number.replace("+", "");
        pdu.write(0); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        pdu.write(digits.length());
        pdu.write(number.startsWith("+") ? 0x91 : 0x81);
        pdu.write(semiOctets(digits), 0, (digits.length() + 1) / 2);
        pdu.write(0); // protocol identifier
        pdu.write(0x08); // UCS-2
        String stamp = new java.text.SimpleDateFormat("yyMMddHHmmss", java.util.Locale.US).format(new java.util.Date());
        pdu.write(semiOctets(stamp), 0, 6);
        pdu.write(0); // time zone
        // The whole text goes into a single PDU, whereas a network splits a UCS-2 message longer
        // than 70 characters (140 octets) into several parts.
        byte[] body = text.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"),
                android.Manifest.permission.RECEIVE_SMS);
        settle();
    }

    /** Digits two to a byte, low nibble first, padded with F. */
    private static byte[] semiOctets(String digits) {
        byte[] out = new byte[(digits.length() + 1) / 2];
        for (int i = 0; i < digits.length(); i++) {
            out[i / 2] |= (byte) ((digits.charAt(i) - '0') << (i % 2 * 4));
        }
        if (digits.length() % 2 == 1) {
            out[out.length - 1] |= (byte) 0xF0;
        }
        return out;
    }

    /** Carries out one line of the session and returns the screen after it. */
    public String command(String line) throws Exception {
        List<String> words = words(line);
        String verb = words.get(0);
        switch (verb) {
            case "screen":
                break;
            case "tap":
                tap(words.get(1));
                break;
            case "type":
                type(words.get(1), line.trim().replaceFirst("^type\\s+\\S+\\s*", "").replaceAll("^\"|\"$", ""));
                break;
            case "pick":
                pick(words.get(1), Integer.parseInt(words.get(2)));
                break;
            case "seek":
                seek(words.get(1), Integer.parseInt(words.get(2)));
                break;
            case "date":
                date(Integer.parseInt(words.get(1)), Integer.parseInt(words.get(2)), Integer.parseInt(words.get(3)));
                break;
            case "menu":
                menu(words.get(1));
                break;
            case "back":
                back();
                break;
            case "wait":
                waitFor(Double.parseDouble(words.get(1)));
                break;
            case "band":
                String shown = band.command(words.subList(1, words.size()));
                settle();
                return shown;
            case "network":
                setNetwork(words.get(1).equals("on"));
                break;
            case "call":
                ring(words.get(1));
                break;
            case "sms":
                sms(words.get(1), line.trim().replaceFirst("^sms\\s+\\S+\\s*", "").replaceAll("^\"|\"$", ""));
                break;
            case "start":
                Map<String, String> extras = new LinkedHashMap<>();
                for (String pair : words.subList(2, words.size())) {
                    int eq = pair.indexOf('=');
                    extras.put(pair.substring(0, eq), pair.substring(eq + 1).replaceAll("^\"|\"$", ""));
                }
                startByName(words.get(1), extras);
                break;
            case "s3":
                return words.size() > 2 && words.get(1).equals("show")
                        ? s3.show(words.get(2)) : s3.list();
            case "content":
                return content(words);
            default:
                return "unknown command: " + verb;
        }
        return screen();
    }

    /**
     * As `adb shell content`: query, insert, update or delete rows through the app's content providers, with
     * --uri URI, --bind NAME:TYPE:VALUE (type s, i, l, f, d, b or n), --where, --projection A:B, --sort.
     */
    String content(List<String> words) {
        String uri = null, where = null, sort = null;
        String[] projection = null;
        ContentValues values = new ContentValues();
        for (int i = 2; i + 1 < words.size(); i += 2) {
            String value = words.get(i + 1).replaceAll("^\"|\"$", "");
            switch (words.get(i)) {
                case "--uri": uri = value; break;
                case "--where": where = value; break;
                case "--sort": sort = value; break;
                case "--projection": projection = value.split(":"); break;
                case "--bind":
                    String[] bind = value.split(":", 3);
                    String v = bind.length > 2 ? bind[2] : "";
                    switch (bind[1]) {
                        case "i": values.put(bind[0], Integer.parseInt(v)); break;
                        case "l": values.put(bind[0], Long.parseLong(v)); break;
                        case "f": values.put(bind[0], Float.parseFloat(v)); break;
                        case "d": values.put(bind[0], Double.parseDouble(v)); break;
                        case "b": values.put(bind[0], Boolean.parseBoolean(v)); break;
                        case "n": values.putNull(bind[0]); break;
                        default: values.put(bind[0], v);
                    }
                    break;
                default:
                    return "unknown option: " + words.get(i);
            }
        }
        ContentResolver resolver = app.getContentResolver();
        Uri target = Uri.parse(uri);
        switch (words.get(1)) {
            case "insert":
                return "Inserted: " + resolver.insert(target, values) + "\n";
            case "update":
                return "Updated rows: " + resolver.update(target, values, where, null) + "\n";
            case "delete":
                return "Deleted rows: " + resolver.delete(target, where, null) + "\n";
            case "query":
                StringBuilder out = new StringBuilder();
                try (Cursor c = resolver.query(target, projection, where, null, sort)) {
                    while (c.moveToNext()) {
                        out.append("Row: ").append(c.getPosition());
                        for (int col = 0; col < c.getColumnCount(); col++) {
                            out.append(col == 0 ? " " : ", ").append(c.getColumnName(col)).append('=').append(
                                    c.getType(col) == Cursor.FIELD_TYPE_BLOB ? "BLOB" : c.isNull(col) ? "NULL" : c.getString(col));
                        }
                        out.append('\n');
                    }
                }
                return out.length() == 0 ? "No result found.\n" : out.toString();
            default:
                return "unknown content command: " + words.get(1);
        }
    }

    /** Splits on spaces, keeping "quoted text" (quotes included) as one word. */
    static List<String> words(String line) {
        List<String> words = new ArrayList<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"[^\"]*\"|\\S+=\"[^\"]*\"|\\S+").matcher(line);
        while (m.find()) {
            words.add(m.group());
        }
        return words;
    }
}
