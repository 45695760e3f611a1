// Stands in for the wristband: a Bluetooth LE peripheral near the phone. It shows up in a scan, accepts a GATT
// connection, offers the device information service and its vendor services (each notifying characteristic
// with one CCCD), and answers each command frame the app writes with the frames the app parses, built from
// the data it holds (step and sleep records, heart rate, a finger on its electrode). It records what it is
// sent. For a firmware update it offers the buttonless DFU service, restarts into its bootloader (at its
// address + 1) and takes the package over Secure DFU as the DFU library sends it. Its radio side is three
// shadows (Gatt for BluetoothGatt, Air for BluetoothAdapter's LE scan, Scanner for BluetoothLeScanner),
// listed in src/test/resources/robolectric.properties; every answer comes after the app's call has returned.
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;

public class Band {
    public static final String ADDRESS = "C0:00:00:00:00:01";
    public static final String NAME = "YOGo band";
    /** Where its bootloader advertises during a firmware update, as the DFU library looks for it. */
    public static final String BOOTLOADER = "C0:00:00:00:00:02";
    private static final String DFU = "-f315-4f60-9fb8-838830daea50";
    static final String[] SLEEP_TYPES = {"awake", "light", "deep", "rem"};
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** The band near the phone (one per Device). */
    static Band current;

    public String firmware = "F_V0.0.11b";
    /** Switched on; switched off it drops its link, refuses connections and is not seen in a scan. */
    public boolean on = true;
    public boolean finger;
    public int heartRate = 72;
    /** Step records: {epoch ms, steps}. */
    public final List<long[]> steps = new ArrayList<>();
    /** Sleep periods: {start epoch ms, minutes, type 0 awake / 1 light / 2 deep / 3 REM}. */
    public final List<long[]> sleep = new ArrayList<>();
    /** What the app has sent, in words. */
    public final List<String> received = new ArrayList<>();
    private int heightCm = 170;
    private int weightGrams = 65000;
    private String owner = "";

    private final Handler air = new Handler(Looper.getMainLooper());
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final BluetoothGattService bootloaderService =
            service("0000fe59-0000-1000-8000-00805f9b34fb", "c8ec90001" + DFU, "w8ec90002" + DFU);
    /** Every GATT client connected to it (the app's and the DFU library's). */
    private final List<BluetoothGatt> links = new ArrayList<>();
    private boolean bootloader;
    private final ByteArrayOutputStream initPacket = new ByteArrayOutputStream();
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private int object;
    private int receiptEvery;
    private int packets;
    private long imageSize = -1;
    private final Set<UUID> enabled = new HashSet<>();
    private BluetoothGatt gatt;
    private boolean ecg;
    private int ecgSample;

    public Band() {
        current = this;
        services.add(service("0000180a-0000-1000-8000-00805f9b34fb", "r2a29", "r2a24", "r2a26", "r2a27"));
        services.add(service(vendor("cb10"), "icb11", "wcb12", "icb13", "wcb14", "r2a19"));
        services.add(service(vendor("cb20"), "icb21", "wcb22", "icb23", "wcb24"));
        services.add(service(vendor("cb00"), "ncb01"));
        services.add(service(vendor("cb30"), "ncb31", "wcb32"));
        // the ECG channel also names itself, in a user description descriptor after its CCCD
        services.get(services.size() - 1).getCharacteristic(UUID.fromString(vendor("cb31"))).addDescriptor(
                new BluetoothGattDescriptor(UUID.fromString("00002901-0000-1000-8000-00805f9b34fb"),
                        BluetoothGattDescriptor.PERMISSION_READ));
        services.add(service("8e400001" + DFU, "c8e400001" + DFU));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(NAME);
        shadow.setGattConnectionInterceptor(this::accept);
        ShadowBluetoothDevice boot = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BOOTLOADER));
        boot.setName("DfuTarg");
        boot.setGattConnectionInterceptor(this::acceptInBootloader);
    }

    private static String vendor(String id) {
        return "0a10" + id + "-0000-0000-00cb-075582842602";
    }

    /**
     * Characteristics as "r"ead / "w"rite / "n"otify / "i"ndicate / "c"ontrol point (write and notify) + the
     * 16-bit id (vendor ids: "cbXX") or the whole UUID.
     */
    private static BluetoothGattService service(String uuid, String... characteristics) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String c : characteristics) {
            String id = c.substring(1);
            UUID cu = UUID.fromString(id.length() > 4 ? id
                    : id.startsWith("cb") ? vendor(id) : "0000" + id + "-0000-1000-8000-00805f9b34fb");
            int properties = c.charAt(0) == 'r' ? BluetoothGattCharacteristic.PROPERTY_READ
                    : c.charAt(0) == 'w' ? BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                    : c.charAt(0) == 'n' ? BluetoothGattCharacteristic.PROPERTY_NOTIFY
                    : c.charAt(0) == 'c' ? BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_NOTIFY
                    : BluetoothGattCharacteristic.PROPERTY_INDICATE;
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(cu, properties,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            if (c.charAt(0) == 'n' || c.charAt(0) == 'i' || c.charAt(0) == 'c') {
                characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            service.addCharacteristic(characteristic);
        }
        return service;
    }

    // ---- the link ---------------------------------------------------------------------------------------

    /**
     * The phone asked for a GATT connection (connectGatt): the band accepts it once the call has returned. A
     * second client on the phone's link (the DFU library's) is connected beside the app's. In its bootloader
     * the band does not answer at this address.
     */
    private void accept(BluetoothGatt newGatt) {
        if (bootloader || !on) {
            return;
        }
        Gatt shadow = Shadow.extract(newGatt);
        for (BluetoothGattService service : services) {
            shadow.addDiscoverableService(service);
        }
        air.post(() -> {
            links.add(newGatt);
            if (gatt != null) {
                shadow.notifyConnection(ADDRESS);
                return;
            }
            gatt = newGatt;
            enabled.clear();
            shadow.notifyConnection(ADDRESS);
        });
    }

    private void acceptInBootloader(BluetoothGatt newGatt) {
        if (!bootloader) {
            return;
        }
        Gatt shadow = Shadow.extract(newGatt);
        shadow.addDiscoverableService(bootloaderService);
        air.post(() -> {
            links.add(newGatt);
            shadow.notifyConnection(BOOTLOADER);
        });
    }

    public boolean connected() {
        return gatt != null;
    }

    private void disconnected(BluetoothGatt old) {
        links.remove(old);
        if (gatt == old) {
            gatt = null;
            ecg = false;
            enabled.clear();
        }
    }

    private byte[] read(UUID uuid) {
        switch (uuid.toString().substring(4, 8)) {
            case "2a26":
                return firmware.getBytes(StandardCharsets.US_ASCII);
            case "2a24":
                return "A10".getBytes(StandardCharsets.US_ASCII);
            case "2a29":
                return "YOGo".getBytes(StandardCharsets.US_ASCII);
            case "2a27":
                return "H_V1.0".getBytes(StandardCharsets.US_ASCII);
            case "2a19":
                return new byte[] {90};
            default:
                return new byte[0];
        }
    }

    private void descriptorWritten(BluetoothGattDescriptor descriptor) {
        UUID channel = descriptor.getCharacteristic().getUuid();
        if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
            enabled.remove(channel);
        } else {
            enabled.add(channel);
            if (channel.toString().equals(vendor("cb01"))) {
                sendRealTime();
            }
        }
    }

    /** Sends a frame on one of its notifying characteristics, if the phone has enabled it. */
    private void send(String channel, byte[] frame) {
        UUID uuid = UUID.fromString(vendor(channel));
        if (gatt == null || !enabled.contains(uuid)) {
            return;
        }
        for (BluetoothGattService service : services) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
            if (characteristic != null) {
                BluetoothGatt to = gatt;
                air.post(() -> {
                    if (gatt == to) {
                        characteristic.setValue(frame);
                        ((Gatt) Shadow.extract(to)).getGattCallback().onCharacteristicChanged(to, characteristic);
                    }
                });
            }
        }
    }

    // ---- the frames -------------------------------------------------------------------------------------

    /** A command frame written by the app. */
    private void receive(byte[] f) {
        int code = f[0] & 0xFF;
        switch (code) {
            case 0x20:
                received.add(String.format(Locale.US, "time %d-%02d-%02d %02d:%02d", f[1] + 2015, f[2], f[3], f[4], f[5]));
                send("cb11", ack(code));
                break;
            case 0x21:
                heightCm = f[1] & 0xFF;
                weightGrams = (int) u(f, 2, 4);
                received.add("user " + heightCm + " cm " + weightGrams / 1000.0 + " kg");
                send("cb11", ack(code));
                break;
            case 0x23:
                owner = String.format("%02X:%02X:%02X:%02X:%02X:%02X", f[1], f[2], f[3], f[4], f[5], f[6]);
                received.add("bind " + owner);
                send("cb11", ack(code));
                break;
            case 0x30:
                received.add(String.format(Locale.US, "alarm %s mode %d %02d:%02d days %02X id %d",
                        f[1] == 1 ? "on" : "off", f[2], f[6], f[7], f[8] & 0xFF, f[9]));
                send("cb13", ack(code));
                break;
            case 0x36:
                received.add(f[2] == 0 ? "sedentary off" : "sedentary " + f[2] + " min");
                send("cb13", ack(code));
                break;
            case 0x39:
                received.add("SMS");
                break;
            case 0x3A:
                received.add("call");
                break;
            case 0x3B:
                received.add("call answered");
                break;
            case 0x3D:
                received.add("QQ");
                break;
            case 0x3E:
                received.add("WeChat");
                break;
            case 0x40:
            case 0x44:
                received.add(code == 0x40 ? "ECG start" : "breathing start");
                ecg = true;
                send("cb31", new byte[] {0x42, (byte) (finger ? 1 : 0)});
                air.removeCallbacks(stream);
                air.post(stream);
                break;
            case 0x41:
            case 0x45:
                received.add(code == 0x41 ? "ECG stop" : "breathing stop");
                ecg = false;
                air.removeCallbacks(stream);
                break;
            case 0x50:
                received.add("steps asked");
                sendSteps();
                break;
            case 0x54:
                received.add("sleep asked");
                sendSleep();
                break;
            default:
                received.add(String.format("unknown %02X", code));
        }
    }

    private static byte[] ack(int code) {
        return new byte[] {0x7F, (byte) code, 0};
    }

    private static long u(byte[] f, int from, int length) {
        long value = 0;
        for (int i = from; i < from + length; i++) {
            value = value << 8 | (f[i] & 0xFF);
        }
        return value;
    }

    private static void put(byte[] f, int from, int length, long value) {
        for (int i = from + length - 1; i >= from; i--) {
            f[i] = (byte) value;
            value >>= 8;
        }
    }

    /** Time packed as the band keeps it: year-2015, month, day, hour, minute in bits 31-27/26-23/22-18/17-13/12-7. */
    static long packed(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return (long) (c.get(Calendar.YEAR) - 2015) << 27 | (long) (c.get(Calendar.MONTH) + 1) << 23
                | (long) c.get(Calendar.DAY_OF_MONTH) << 18 | (long) c.get(Calendar.HOUR_OF_DAY) << 13
                | (long) c.get(Calendar.MINUTE) << 7;
    }

    private int meters(long n) {
        return (int) Math.round(n * heightCm * 0.415 / 100);
    }

    private int kcal(long n) {
        return (int) Math.round(n * weightGrams / 1000.0 * 0.0005);
    }

    long today() {
        long total = 0;
        String day = day(System.currentTimeMillis());
        for (long[] record : steps) {
            total += day.equals(day(record[0])) ? record[1] : 0;
        }
        return total;
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(millis);
    }

    /** 0x10: today's steps, distance (m) and calories (kcal), u16 each. */
    private void sendRealTime() {
        long n = today();
        byte[] f = new byte[7];
        f[0] = 0x10;
        put(f, 1, 2, Math.min(n, 0xFFFF));
        put(f, 3, 2, Math.min(meters(n), 0xFFFF));
        put(f, 5, 2, Math.min(kcal(n), 0xFFFF));
        send("cb01", f);
    }

    /** 0x51 today's totals (u24) and active minutes (u16), a 0x52 per record, then 0x53. */
    private void sendSteps() {
        long n = today();
        byte[] summary = new byte[14];
        summary[0] = 0x51;
        put(summary, 3, 3, n);
        put(summary, 6, 3, meters(n));
        put(summary, 9, 3, kcal(n));
        put(summary, 12, 2, n / 100);
        send("cb21", summary);
        for (long[] record : steps) {
            byte[] f = new byte[17];
            f[0] = 0x52;
            put(f, 1, 4, packed(record[0]));
            put(f, 5, 2, Math.min(record[1], 0xFFFF));
            put(f, 7, 2, Math.min(meters(record[1]), 0xFFFF));
            put(f, 9, 2, Math.min(kcal(record[1]), 0xFFFF));
            send("cb21", f);
        }
        send("cb21", new byte[] {0x53});
    }

    /** 0x55 (count, first start, last end), a 0x56 per period (type, start, end), then 0x57. */
    private void sendSleep() {
        if (!sleep.isEmpty()) {
            byte[] summary = new byte[10];
            summary[0] = 0x55;
            summary[1] = (byte) sleep.size();
            put(summary, 2, 4, packed(sleep.get(0)[0]));
            long[] last = sleep.get(sleep.size() - 1);
            put(summary, 6, 4, packed(last[0] + last[1] * 60000));
            send("cb23", summary);
        }
        for (long[] period : sleep) {
            byte[] f = new byte[10];
            f[0] = 0x56;
            f[1] = (byte) period[2];
            put(f, 2, 4, packed(period[0]));
            put(f, 6, 4, packed(period[0] + period[1] * 60000));
            send("cb23", f);
        }
        send("cb23", new byte[] {0x57});
    }

    /** 0x43 frames while the ECG runs with a finger on: 18 u8 samples at 250 Hz and a counter byte. */
    private final Runnable stream = new Runnable() {
        @Override
        public void run() {
            if (!ecg || !finger || gatt == null) {
                return;
            }
            byte[] f = new byte[20];
            f[0] = 0x43;
            for (int i = 1; i <= 18; i++) {
                f[i] = (byte) ecgValue(ecgSample++);
            }
            f[19] = (byte) (ecgSample / 18);
            send("cb31", f);
            air.postDelayed(this, 72);
        }
    };

    /** A PQRST beat at the set heart rate around a 128 baseline. */
    int ecgValue(int n) {
        double period = 60.0 / Math.max(30, heartRate);
        double t = (n / 250.0) % period;
        double v = wave(t, 0.10, 0.025, 0.15) + wave(t, 0.20, 0.010, -0.10) + wave(t, 0.22, 0.010, 1.2)
                + wave(t, 0.24, 0.010, -0.25) + wave(t, Math.min(0.45, 0.7 * period), 0.040, 0.30);
        return (int) Math.max(0, Math.min(255, Math.round(128 + 60 * v)));
    }

    private static double wave(double t, double at, double width, double height) {
        return height * Math.exp(-(t - at) * (t - at) / (2 * width * width));
    }

    // ---- the firmware update (Secure DFU) ---------------------------------------------------------------

    /**
     * A write to the buttonless DFU characteristic (01: enter the bootloader), the bootloader's control point
     * or its packet characteristic; false for any other characteristic. The answers are notifications.
     */
    private boolean dfu(BluetoothGatt from, BluetoothGattCharacteristic characteristic, byte[] f) {
        switch (characteristic.getUuid().toString().substring(0, 8)) {
            case "8e400001":
                notify(from, characteristic, new byte[] {0x20, f[0], (byte) (f[0] == 1 ? 1 : 2)});
                if (f[0] == 1) {
                    air.post(() -> restart(true));
                }
                return true;
            case "8ec90001":
                notify(from, characteristic, control(f));
                if (f[0] == 4 && object == 2 && image.size() >= imageSize) {
                    // the whole image is there: the bootloader activates it, then restarts into the new firmware
                    air.postDelayed(() -> {
                        received.add("firmware image " + image.size() + " bytes");
                        firmware = "F_V0.0.11b";
                        restart(false);
                    }, 500);
                }
                return true;
            case "8ec90002":
                (object == 1 ? initPacket : image).write(f, 0, f.length);
                if (receiptEvery > 0 && ++packets % receiptEvery == 0) {
                    notify(from, bootloaderService.getCharacteristic(UUID.fromString("8ec90001" + DFU)),
                            control(new byte[] {3}));
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * A control point request, answered 60 + op code + status (01 success, 02 op code not supported) + data:
     * 06 select object type (max size, offset, CRC32), 01 create object, 02 set the packet receipt
     * notification interval, 03 calculate checksum (offset, CRC32), 04 execute. Offsets and CRCs are over all
     * of the init packet or of the image received so far.
     */
    private byte[] control(byte[] f) {
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        answer.write(0x60);
        answer.write(f[0]);
        answer.write(1);
        switch (f[0]) {
            case 6:
                object = f[1];
                little(answer, object == 1 ? 256 : 4096);
                // fall through: offset and CRC
            case 3:
                ByteArrayOutputStream held = object == 1 ? initPacket : image;
                CRC32 crc = new CRC32();
                crc.update(held.toByteArray());
                little(answer, held.size());
                little(answer, crc.getValue());
                break;
            case 1:
                object = f[1];
                if (object == 1) {
                    initPacket.reset();
                }
                break;
            case 2:
                receiptEvery = f[1] & 0xFF | (f[2] & 0xFF) << 8;
                packets = 0;
                break;
            case 4:
                if (object == 1) {
                    byte[] init = initPacket.toByteArray();
                    imageSize = varint(init, 0, init.length, 1, 2, 7);
                }
                break;
            default:
                byte[] refused = answer.toByteArray();
                refused[2] = 2;
                return refused;
        }
        return answer.toByteArray();
    }

    private static void little(ByteArrayOutputStream out, long value) {
        for (int i = 0; i < 4; i++) {
            out.write((int) (value >> 8 * i));
        }
    }

    /**
     * A varint field of a protobuf message, reached through the field numbers of its enclosing messages (the
     * init packet's app_size is 1/2/7: packet, command, init command); -1 if it is not there.
     */
    static long varint(byte[] p, int from, int to, int... path) {
        int[] at = {from};
        while (at[0] < to) {
            long key = varint(p, at);
            int wire = (int) (key & 7);
            long value = wire == 0 || wire == 2 ? varint(p, at) : wire == 1 ? 8 : 4;
            if (key >>> 3 == path[0] && wire == (path.length == 1 ? 0 : 2)) {
                return path.length == 1 ? value
                        : varint(p, at[0], at[0] + (int) value, Arrays.copyOfRange(path, 1, path.length));
            }
            at[0] += wire == 0 ? 0 : (int) value;
        }
        return -1;
    }

    private static long varint(byte[] p, int[] at) {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = p[at[0]++];
            value |= (long) (b & 0x7F) << shift;
            if (b >= 0) {
                return value;
            }
        }
    }

    private void notify(BluetoothGatt to, BluetoothGattCharacteristic characteristic, byte[] value) {
        characteristic.setValue(value);
        ((Gatt) Shadow.extract(to)).getGattCallback().onCharacteristicChanged(to, characteristic);
    }

    /** The band restarts, into its bootloader or its application: every link drops. */
    private void restart(boolean intoBootloader) {
        for (BluetoothGatt link : new ArrayList<>(links)) {
            ((Gatt) Shadow.extract(link)).notifyDisconnection(bootloader ? BOOTLOADER : ADDRESS);
        }
        links.clear();
        gatt = null;
        ecg = false;
        enabled.clear();
        bootloader = intoBootloader;
        initPacket.reset();
        image.reset();
    }

    // ---- the `band` command -----------------------------------------------------------------------------

    /**
     * band                                    what the band holds and has received
     * band steps [YYYY-MM-DD] HH:MM N [HH:MM N ...]   step records (today unless a date is given)
     * band sleep YYYY-MM-DD HH:MM MINUTES TYPE  a sleep period (awake, light, deep, rem or 0-3)
     * band firmware V | band finger on|off | band hr N | band off | band on
     */
    public String command(List<String> words) throws Exception {
        if (!words.isEmpty()) {
            switch (words.get(0)) {
                case "steps":
                    int i = 1;
                    String date = words.get(1).contains("-") ? words.get(i++) : day(System.currentTimeMillis());
                    for (; i + 1 < words.size(); i += 2) {
                        steps.add(new long[] {time(date, words.get(i)), Long.parseLong(words.get(i + 1))});
                    }
                    sendRealTime();
                    break;
                case "sleep":
                    String type = words.get(4);
                    int t = Arrays.asList(SLEEP_TYPES).indexOf(type.toLowerCase(Locale.US));
                    sleep.add(new long[] {time(words.get(1), words.get(2)), Long.parseLong(words.get(3)),
                            t >= 0 ? t : Integer.parseInt(type)});
                    sleep.sort((a, b) -> Long.compare(a[0], b[0]));
                    break;
                case "firmware":
                    firmware = words.get(1);
                    break;
                case "finger":
                    finger = words.get(1).equals("on");
                    if (ecg) {
                        send("cb31", new byte[] {0x42, (byte) (finger ? 1 : 0)});
                        air.removeCallbacks(stream);
                        air.post(stream);
                    }
                    break;
                case "off":
                    on = false;
                    if (gatt != null) {
                        BluetoothGatt lost = gatt;
                        disconnected(lost);
                        ((Gatt) Shadow.extract(lost)).notifyDisconnection(ADDRESS);
                    }
                    break;
                case "on":
                    on = true;
                    break;
                case "hr":
                    heartRate = Integer.parseInt(words.get(1));
                    break;
                default:
                    return "band: unknown " + words.get(0) + "\n";
            }
        }
        return toString();
    }

    private static long time(String date, String hhmm) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(date + " " + hhmm).getTime();
    }

    @Override
    public String toString() {
        SimpleDateFormat at = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        StringBuilder out = new StringBuilder("band ").append(NAME).append(' ').append(ADDRESS)
                .append(", firmware ").append(firmware).append(connected() ? ", connected" : ", not connected")
                .append(bootloader ? ", in its bootloader (DfuTarg " + BOOTLOADER + ")" : "")
                .append(on ? "" : ", switched off")
                .append(owner.isEmpty() ? "" : ", bound to " + owner).append('\n');
        out.append("  steps:");
        for (long[] record : steps) {
            out.append(' ').append(at.format(record[0])).append(' ').append(record[1]).append(';');
        }
        long n = today();
        out.append(" today ").append(n).append(" steps, ").append(meters(n)).append(" m, ").append(kcal(n))
                .append(" kcal\n  sleep:");
        for (long[] period : sleep) {
            out.append(' ').append(at.format(period[0])).append(' ').append(period[1]).append(" min ")
                    .append(SLEEP_TYPES[(int) period[2] & 3]).append(';');
        }
        out.append("\n  finger ").append(finger ? "on" : "off").append(", heart rate ").append(heartRate)
                .append(ecg ? ", ECG running" : "").append("\n  received: ").append(String.join("; ", received))
                .append('\n');
        return out.toString();
    }

    // ---- the radio (shadows) ----------------------------------------------------------------------------

    /**
     * The phone's GATT client to the band: every request is answered after the call returns. As on Android, a
     * read or write is refused (false) while an earlier one still waits for its answer.
     */
    @Implements(BluetoothGatt.class)
    public static class Gatt extends ShadowBluetoothGatt {
        @RealObject
        private BluetoothGatt real;
        private boolean busy;

        private Band band() {
            return current;
        }

        @Implementation
        protected boolean discoverServices() {
            band().air.post(super::discoverServices);
            return true;
        }

        @Implementation
        protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
            if (busy) {
                return false;
            }
            busy = true;
            band().air.post(() -> {
                busy = false;
                characteristic.setValue(band().read(characteristic.getUuid()));
                getGattCallback().onCharacteristicRead(real, characteristic, BluetoothGatt.GATT_SUCCESS);
            });
            return true;
        }

        @Implementation
        protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
            if (busy) {
                return false;
            }
            busy = true;
            band().air.post(() -> {
                busy = false;
                band().descriptorWritten(descriptor);
                getGattCallback().onDescriptorWrite(real, descriptor, BluetoothGatt.GATT_SUCCESS);
            });
            return true;
        }

        @Implementation
        protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
            if (busy) {
                return false;
            }
            busy = true;
            byte[] frame = characteristic.getValue().clone();
            band().air.post(() -> {
                busy = false;
                getGattCallback().onCharacteristicWrite(real, characteristic, BluetoothGatt.GATT_SUCCESS);
                if (!band().dfu(real, characteristic, frame) && band().gatt == real) {
                    band().receive(frame);
                }
            });
            return true;
        }

        @Implementation
        protected void close() {
            band().disconnected(real);
            super.close();
        }

        @Implementation
        protected void disconnect() {
            band().air.post(() -> {
                band().disconnected(real);
                super.disconnect();
            });
        }
    }

    /** The phone's adapter: an LE scan finds the band while it is not connected. */
    @Implements(BluetoothAdapter.class)
    public static class Air extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
            boolean started = super.startLeScan(serviceUuids, callback);
            Band band = current;
            if (started && band != null) {
                band.air.postDelayed(() -> {
                    if (getLeScanCallbacks().contains(callback) && !band.connected() && band.on && !band.bootloader) {
                        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
                        byte[] record = new byte[5 + name.length];
                        record[0] = 2;
                        record[1] = 1;
                        record[2] = 6;
                        record[3] = (byte) (name.length + 1);
                        record[4] = 9;
                        System.arraycopy(name, 0, record, 5, name.length);
                        callback.onLeScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS), -60, record);
                    }
                }, 300);
            }
            return started;
        }
    }

    /** The phone's LE scanner (as the DFU library scans for the bootloader): it finds the bootloader while it runs. */
    @Implements(BluetoothLeScanner.class)
    public static class Scanner extends ShadowBluetoothLeScanner {
        @Implementation
        protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
            super.startScan(filters, settings, callback);
            Band band = current;
            if (band != null) {
                band.air.postDelayed(() -> {
                    if (getScanCallbacks().contains(callback) && band.bootloader && band.links.isEmpty()) {
                        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(
                                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BOOTLOADER), null, -60, 0));
                    }
                }, 300);
            }
        }
    }
}
