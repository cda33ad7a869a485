// Stand-in for real DSP devices, used to try and test the mit_dsp plug-in: one simulated bus
// device, its values, and its answers to the commands addressed to it.
package com.torneria.dspsim;

import static com.torneria.dspsim.DspFrames.*;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.TimeUnit;

/**
 * One device of the simulated bus. It answers only from the values its device file and the typed
 * commands gave it; a request it cannot answer gets no reply and one "- ... no reply" line.
 */
final class SimDevice {
    record Feature(int no, long time, int type, int confidence, float gross) {
    }

    static final Set<String> ESL_KINDS = Set.of("esl", "weight_esl", "epl");
    static final Set<String> IO_KINDS = Set.of("discrete_io", "io_board");

    final DspDeviceSimulator sim;
    final String key;     // "3", or "3/0" for address 0 behind the forwarding ESL at 3
    final int addr;
    final int ver;
    final String kind;
    boolean offline;
    final Map<Integer, byte[]> params = new TreeMap<>();
    final Set<Integer> unsupported = new TreeSet<>();
    final Map<Integer, float[]> pages = new TreeMap<>();
    Float weight;
    char stable = 'S';
    float zero;
    int counter;
    final List<Feature> features = new ArrayList<>();
    int nextFeatureNo = 1;
    int eslFlags;
    final Map<Integer, byte[]> eslFields = new TreeMap<>();
    private final Map<Integer, ByteArrayOutputStream> eslPending = new HashMap<>();
    final Map<Integer, Integer> inputs = new TreeMap<>(), outputs = new TreeMap<>();
    int ioError;
    String ioErrorText = "";
    Integer hubStatus;
    String hubMessage = "";
    private int lightNo;

    SimDevice(DspDeviceSimulator sim, String key, int ver, String kind) {
        this.sim = sim;
        this.key = key;
        this.addr = Integer.parseInt(key.substring(key.lastIndexOf('/') + 1));
        this.ver = ver;
        this.kind = kind;
    }

    /** Reply payload for a request frame of the device's own version, or null for no reply. */
    byte[] answer(Frame f) {
        byte[] d = f.data();
        return switch (f.cmd()) {
            case 0x70 -> readV2xParam(d);
            case 0x71 -> writeV2xParam(d);
            case 0x4001 -> v33Params(d);
            case 0x4611 -> features(d);
            case 0x4821 -> lighting(d);
            case 0x68 -> weight == null ? refuse("cmd 0x68: no weight set") : weightRecord();
            case 0x78 -> page(d);
            case 0x66 -> function(d);
            case 0x7a -> {
                sim.print("Z " + key + " do zero [" + hex(d, 8) + "]");
                yield new byte[]{0};
            }
            case 0x6c -> eslField(d);
            case 0x6f -> io(d);
            default -> refuse(String.format("unknown cmd 0x%x", f.cmd()));
        };
    }

    byte[] refuse(String why) {
        sim.print("- " + key + " no reply: " + why);
        return null;
    }

    // ---- parameters ----

    private byte[] readV2xParam(byte[] d) {
        if (d.length < 1) return refuse("cmd 0x70 without id");
        int id = d[0] & 0xFF;
        byte[] v = unsupported.contains(id) ? null : params.get(id);
        if (v == null && id == 0x62) v = le(ver, 4);
        if (v == null) return refuse(String.format("param 0x%02X not set", id));
        return cat(new byte[]{(byte) id}, v);
    }

    private byte[] writeV2xParam(byte[] d) {
        if (d.length < 1) return refuse("cmd 0x71 without id");
        int id = d[0] & 0xFF;
        if (unsupported.contains(id)) return new byte[]{1};
        store(id, slice(d, 1, d.length - 1), "W " + key);
        return new byte[]{0};
    }

    private byte[] v33Params(byte[] d) {
        if (d.length < 2) return refuse("cmd 0x4001 without operation");
        int op = le(d, 0, 2);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(le(op, 2));
        if (op == 0x0F10) {
            for (int i = 2; i + 2 <= d.length; i += 2) {
                int id = le(d, i, 2);
                byte[] v = unsupported.contains(id) ? null : params.get(id);
                out.writeBytes(le(id, 2));
                out.write(v == null ? 1 : 0);
                out.writeBytes(le(v == null ? 0 : v.length, 2));
                if (v != null) out.writeBytes(v);
            }
        } else if (op == 0x1F10) {
            for (int i = 2; i + 4 <= d.length; ) {
                int id = le(d, i, 2), len = le(d, i + 2, 2);
                byte[] v = slice(d, i + 4, Math.min(len, d.length - i - 4));
                i += 4 + len;
                out.writeBytes(le(id, 2));
                if (unsupported.contains(id)) {
                    out.writeBytes(new byte[]{1, 0, 0});
                    sim.print("W " + key + String.format(" param 0x%04X refused (unsupported)", id));
                    continue;
                }
                store(id, v, "W " + key);
                if (id == 0x1280 && kind.equals("host_esl")) calibrate(f32(v, 0));
                out.write(0);
                out.writeBytes(le(v.length, 2));
                out.writeBytes(v);
            }
        } else {
            return refuse(String.format("cmd 0x4001 operation 0x%04X", op));
        }
        return out.toByteArray();
    }

    /**
     * A host ESL given a reference count (0x1280) takes as its tare (0x2262) what it and the devices
     * behind it weigh, less that count of its apw (0x2263).
     */
    private void calibrate(float count) {
        BigDecimal gross = sim.devices.values().stream().filter(x -> (x == this || x.key.startsWith(key + "/")) && x.weight != null)
                .map(x -> new BigDecimal(Float.toString(x.weight))).reduce(BigDecimal.ZERO, BigDecimal::add);
        byte[] apw = params.get(0x2263);
        BigDecimal tare = gross.subtract(new BigDecimal(Float.toString(count)).multiply(new BigDecimal(Float.toString(apw == null ? 0 : f32(apw, 0)))));
        params.put(0x2262, le(Double.doubleToLongBits(tare.doubleValue()), 8));
        sim.print("C " + key + " calibrated to " + count + ": param 0x2262 = double " + tare.doubleValue());
    }

    /** Stores a written parameter (mask/value merge for the flag words 0x1001/0x1011) and prints it. */
    void store(int id, byte[] v, String prefix) {
        byte[] old = params.get(id);
        byte[] nv = v;
        if ((id == 0x1001 || id == 0x1011) && v.length == 8 && old != null && old.length == 8) {
            int m = le(v, 0, 4);
            nv = cat(le(le(old, 0, 4) | m, 4), le((le(old, 4, 4) & ~m) | (le(v, 4, 4) & m), 4));
        }
        params.put(id, nv);
        sim.print(prefix + String.format(" param 0x%s = %s (%s)", Integer.toHexString(id).toUpperCase(), hex(v, 32), decode(v)));
    }

    static String decode(byte[] v) {
        int n = v.length;
        if (n == 0) return "empty";
        if (n == 4) return "int " + le(v, 0, 4) + (Math.abs(le(v, 0, 4)) < 0x1000000 ? "" : ", float " + f32(v, 0));
        if (n == 8) {
            double x = Double.longBitsToDouble(le64(v, 0));
            return String.format("bits mask=0x%X val=0x%X", le(v, 0, 4), le(v, 4, 4)) + (x == 0 || Math.abs(x) > 1e-9 && Math.abs(x) < 1e12 ? ", double " + x : "");
        }
        if (n >= 12 && n == 12 + (le(v, 8, 2) * le(v, 10, 2) + 7) / 8) return "image " + le(v, 8, 2) + "x" + le(v, 10, 2);
        if (n > 8 && printable(v, 8)) return String.format("text \"%s\" fg=0x%08X bg=0x%08X", utf8(v, 8), le(v, 0, 4), le(v, 4, 4));
        if (printable(v, 0)) return "text \"" + utf8(v, 0) + "\"";
        return n + " bytes";
    }

    private static boolean printable(byte[] v, int off) {
        String s = utf8(v, off);
        return !s.isEmpty() && s.chars().noneMatch(c -> c < 0x20 || c == 0xFFFD);
    }

    static String utf8(byte[] v, int off) {
        return new String(v, off, Math.max(0, v.length - off), StandardCharsets.UTF_8);
    }

    // ---- weight, features, pages, functions ----

    private byte[] weightRecord() {
        counter = (counter + 1) & 0xFF;
        String display = String.format(Locale.ROOT, "%8.3f", weight);
        display = display.substring(0, 8);
        return cat(new byte[]{(byte) counter, (byte) stable}, display.getBytes(StandardCharsets.US_ASCII), f32(weight), f32(zero));
    }

    private byte[] features(byte[] d) {
        if (weight == null) return refuse("cmd 0x4611: no weight set");
        if (d.length < 16 || le(d, 0, 2) != 0x4802) return refuse("cmd 0x4611: bad request [" + hex(d, 16) + "]");
        long refTime = le64(d, 2);
        int removeMin = le(d, 10, 4), max = le(d, 14, 2);
        features.removeIf(p -> p.no() <= removeMin);
        int n = Math.min(max, features.size());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(slice(d, 0, 10));
        out.writeBytes(weightRecord());
        out.writeBytes(le(features.size() - n, 2));
        out.writeBytes(le(n, 2));
        for (Feature p : features.subList(0, n)) {
            out.writeBytes(le(p.no(), 4));
            out.writeBytes(le(Math.max(0, refTime - p.time()), 4));
            out.writeBytes(new byte[]{(byte) p.type(), 0, (byte) p.confidence(), 0});
            out.writeBytes(f32(p.gross()));
        }
        return out.toByteArray();
    }

    private byte[] page(byte[] d) {
        float[] v = d.length < 1 ? null : pages.get(d[0] & 0xFF);
        if (v == null) return refuse("cmd 0x78: page " + (d.length < 1 ? "?" : d[0] & 0xFF) + " not set");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (float x : v) out.writeBytes(f32(x));
        return out.toByteArray();
    }

    private byte[] function(byte[] d) {
        if (hubStatus == null) return refuse("cmd 0x66: no status set");
        StringJoiner ps = new StringJoiner(",");
        for (int i = 4; i + 4 <= d.length; i += 4) ps.add(String.valueOf(le(d, i, 4)));
        sim.print("F " + key + " function " + (d.length >= 4 ? le(d, 0, 4) : -1) + " params [" + ps + "] -> status " + hubStatus);
        return cat(new byte[]{(byte) (int) hubStatus}, hubMessage.getBytes(StandardCharsets.UTF_8));
    }

    static String describeLight(byte[] d) {
        return String.format("light color=0x%08X pos=0x%08X mask=0x%08X duration=%d on=%d off=%d", le(d, 2, 4), le(d, 6, 4),
                le(d, 10, 4), le(d, 14, 4), le(d, 18, 2), le(d, 20, 2)) + " addr=[" + hex(slice(d, 22, d.length - 22), 16) + "]";
    }

    private byte[] lighting(byte[] d) {
        if (!kind.equals("host_esl")) return refuse("cmd 0x4821 to a " + kind);
        if (d.length < 22) return refuse("cmd 0x4821: short request");
        sim.print("L " + key + " " + describeLight(d));
        light(le(d, 14, 4));
        return cat(slice(d, 0, 2), new byte[]{0});
    }

    /** A V33 label lit for a positive duration raises bit 0x04 of its 0x1001 until it ends; 0 puts it out. */
    void light(int duration) {
        int no = ++lightNo;
        setFlagBits(0x04, duration > 0);
        if (duration > 0) sim.later(duration, TimeUnit.MILLISECONDS, () -> {
            if (no == lightNo) setFlagBits(0x04, false);
        });
    }

    // ---- simple ESL fields (cmd 0x6c) ----

    private byte[] eslField(byte[] d) {
        if (!ESL_KINDS.contains(kind)) return refuse("cmd 0x6c to a " + kind);
        if (d.length < 3) return refuse("cmd 0x6c: short request");
        int field = d[0] & 0xFF, page = d[1] & 0xFF, total = d[2] & 0xFF;
        if (field == 0x01) return cat(new byte[]{0, 1, (byte) page}, le(eslFlags, 4));
        if (field < 0x80) return refuse(String.format("cmd 0x6c: read of field 0x%02X", field));
        ByteArrayOutputStream buf = page == 0 ? new ByteArrayOutputStream() : eslPending.get(field);
        if (buf == null) return refuse(String.format("cmd 0x6c: field 0x%02X page %d without page 0", field, page));
        eslPending.put(field, buf);
        buf.writeBytes(slice(d, 3, d.length - 3));
        if (page + 1 >= total) {
            eslPending.remove(field);
            sim.print("W " + key + " " + eslWrite(field, buf.toByteArray()));
        }
        return new byte[]{0, (byte) field, (byte) page};
    }

    /** Keeps a complete ESL field write and describes it. */
    String eslWrite(int field, byte[] v) {
        eslFields.put(field, v);
        if (field == 0x81 && v.length >= 4) {
            eslFlags = le(v, 0, 4);
            return String.format("esl flags = 0x%08X", eslFlags);
        }
        if (field == 0x85 && v.length >= 17) {
            return String.format("esl light color=0x%08X pos=0x%08X duration=%d on=%d off=%d", le(v, 1, 4), le(v, 5, 4),
                    le(v, 9, 4), le(v, 13, 2), le(v, 15, 2));
        }
        if (field == 0xC1 && v.length >= 9) return "esl image " + (v.length - 9) + " bytes " + le(v, 5, 2) + "x" + le(v, 7, 2);
        if (field >= 0xA0 && field <= 0xBF && v.length >= 5) {
            return String.format("esl field 0x%02X = \"%s\" color=0x%08X", field, utf8(v, 5), le(v, 1, 4));
        }
        return String.format("esl field 0x%02X = %s", field, hex(v, 32));
    }

    // ---- discrete IO (cmd 0x6f) ----

    private byte[] io(byte[] d) {
        if (!IO_KINDS.contains(kind)) return refuse("cmd 0x6f to a " + kind);
        if (d.length < 22) return refuse("cmd 0x6f: short request");
        int func = le(d, 0, 2), page = le(d, 2, 2), mask = le(d, 4, 4), state = le(d, 8, 4);
        int mode = le(d, 12, 2), delay = le(d, 14, 4), duration = le(d, 18, 4);
        byte[] head = slice(d, 0, 8);
        if (ioError != 0 && func == 0x0102) {
            sim.print("- " + key + " io write refused with error " + ioError + " " + ioErrorText);
            return cat(head, le(state, 4), new byte[]{(byte) ioError}, ioErrorText.getBytes(StandardCharsets.UTF_8));
        }
        int word;
        if (func == 0x0001) {
            word = inputs.getOrDefault(page, 0);
        } else if (func == 0x0002) {
            word = outputs.getOrDefault(page, 0);
        } else if (func == 0x0102) {
            int before = outputs.getOrDefault(page, 0);
            word = (before & ~mask) | (state & mask);
            outputs.put(page, word);
            sim.print(String.format("W %s io page %d out=0x%08X mode %d delay %d duration %d", key, page, word, mode, delay, duration));
            if ((mode == 0x03 || mode == 0x13) && delay + duration > 0) {
                sim.later(delay + duration, TimeUnit.MILLISECONDS, () -> {
                    int now = (outputs.getOrDefault(page, 0) & ~mask) | (before & mask);
                    outputs.put(page, now);
                    sim.print(String.format("W %s io page %d out=0x%08X pulse end", key, page, now));
                });
            }
        } else {
            return refuse(String.format("cmd 0x6f: func 0x%04X", func));
        }
        return cat(head, le(word, 4), new byte[]{0});
    }

    // ---- typed-command helpers ----

    void setFlagBits(int bits, boolean on) {
        if (ver == V33) {
            byte[] old = params.getOrDefault(0x1001, new byte[8]);
            int val = le(old, 4, 4);
            params.put(0x1001, cat(le(le(old, 0, 4) | bits, 4), le(on ? val | bits : val & ~bits, 4)));
        } else {
            eslFlags = on ? eslFlags | bits : eslFlags & ~bits;
        }
    }

    String flagsText() {
        byte[] p = params.get(0x1001);
        return ver == V33 ? (p == null ? "param 0x1001 not set" : String.format("param 0x1001 mask=0x%X val=0x%X", le(p, 0, 4), le(p, 4, 4)))
                : String.format("esl flags 0x%08X", eslFlags);
    }

    String header() {
        return String.format("dev %s ver=0x%x kind=%s%s", key, ver, kind, offline ? " offline" : "");
    }

    String show() {
        StringJoiner s = new StringJoiner("\n");
        s.add(header());
        params.forEach((id, v) -> s.add(String.format("  param 0x%X = %s (%s)", id, hex(v, 32), decode(v))));
        unsupported.forEach(id -> s.add(String.format("  param 0x%X unsupported", id)));
        pages.forEach((p, v) -> s.add("  page " + p + " " + Arrays.toString(v)));
        if (weight != null) s.add(String.format(Locale.ROOT, "  weight %.3f %c zero %.3f counter %d", weight, stable, zero, counter));
        features.forEach(p -> s.add(String.format(Locale.ROOT, "  feature no %d type %d gross %.3f confidence %d time %d", p.no(), p.type(), p.gross(), p.confidence(), p.time())));
        if (ESL_KINDS.contains(kind) || kind.equals("host_esl")) s.add("  " + flagsText());
        eslFields.forEach((f, v) -> s.add(String.format("  esl field 0x%02X = %s", f, hex(v, 32))));
        inputs.forEach((p, w) -> s.add(String.format("  in page %d = 0x%08X", p, w)));
        outputs.forEach((p, w) -> s.add(String.format("  out page %d = 0x%08X", p, w)));
        if (ioError != 0) s.add("  ioerror " + ioError + " " + ioErrorText);
        if (hubStatus != null) s.add("  status " + hubStatus + " " + hubMessage);
        return s.toString();
    }
}
