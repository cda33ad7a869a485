// Stand-in for real DSP devices, used to try and test the mit_dsp plug-in: plays a bus of DSP
// devices (scales, trackers, ESLs, IO boards, scanners, sensors, hubs) on a loopback TCP port.
package com.torneria.dspsim;

import static com.torneria.dspsim.DspFrames.*;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Collectors;

/**
 * DSP device stand-in. Usage: {@code DspDeviceSimulator <port> <deviceFile>} (port 0 = any free
 * port); prints {@code listening on <port>}, then runs the typed commands read from stdin (see
 * {@code help}) until EOF or {@code quit}.
 *
 * <p>Device file: plain text, one statement a line, {@code #} starts a comment.
 * <pre>
 * dev &lt;addr&gt; ver=&lt;0x21|0x22|0x23|0x33&gt; kind=&lt;kind&gt; [offline]
 *     kinds as the plug-in's device types: th_sensor scan weight_sensor weight_tracker esl weight_esl
 *     epl host_esl discrete_io io_board diagnosis_hub; a device behind a forwarding ESL is written
 *     &lt;parent&gt;/&lt;addr&gt;, e.g. "dev 3/0 ver=0x21 kind=weight_sensor" (declare the parent first)
 * &lt;addr&gt; &lt;command&gt; &lt;args&gt;    any value command below, with the address moved to the front:
 * 3 param 0x52 str TH0001       V2x one-byte or V33 two-byte id; types int float double str
 * 6 param 0x1001 bits 0x3F 0x03  bits &lt;mask&gt; &lt;val&gt;, hex &lt;bytes&gt;, unsupported (code 1 on read and write)
 * 1 page 0 25.0 40.0 0 0        0x78 x-sensor page: floats
 * 3/0 weight 1.250 S 0.0        0x68 / 0x4611 weight: kg, stable flag S/D/E, zero offset
 * 7 feature 3 1.250 100         tracker feature: type, gross kg, confidence
 * 4 flags 0x02                  ESL state flags (field 0x01; param 0x1001 for a V33 label)
 * 8 inputs 0 0x00000001         IO input word of a page (outputs likewise)
 * 9 status 0 OK                 0x66 function result: status, message
 * </pre>
 * Writes are kept and printed as {@code W <addr> ...}; broadcasts (address 0xFF, never answered)
 * as {@code B ff ...}; requests left unanswered as {@code - <addr> no reply: ...}; ignored frames as
 * {@code ! ...}. The host's leading {@code 00 00} and any other junk before a 0x02 is skipped.
 */
public final class DspDeviceSimulator implements Closeable {
    static final String HELP = String.join("\n",
            "weight <addr> <kg> [S|D|E] [zeroKg]     set the weight (0x68, 0x4611)",
            "page <addr> <page> <v1> <v2> ...        set an x-sensor page (0x78)",
            "param <addr> <id> <type> <value...>     types: int float double str bits hex unsupported",
            "feature <addr> <type> <grossKg> [conf]  append a tracker weight feature (now, next number)",
            "flags <addr> <word>                     set the ESL state flags",
            "press <addr> | longpress <addr>         set ESL press bit 0x20 / long-press bit 0x10",
            "in <addr> <page> <pin> <0|1>            raise or drop an IO input pin",
            "inputs|outputs <addr> <page> <word>     set a whole IO page word",
            "ioerror <addr> <code> [text]            answer IO writes with this result (0 = ok)",
            "status <addr> <code> [message]          0x66 function result",
            "offline <addr> | online <addr>          stop / restart answering",
            "dev <addr> ver=<v> kind=<kind>          add a device",
            "show <addr> | list | trace on|off | help | quit");

    final Map<String, SimDevice> devices = new LinkedHashMap<>();
    private final List<String> lines = new ArrayList<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "dspsim-timer"));
    private final PrintStream out;
    private ServerSocket server;
    private volatile boolean trace, closed;

    private DspDeviceSimulator(PrintStream out) {
        this.out = out;
    }

    public static DspDeviceSimulator start(int port, Path deviceFile, PrintStream out) throws IOException {
        DspDeviceSimulator sim = new DspDeviceSimulator(out);
        sim.load(deviceFile);
        sim.server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        sim.print("listening on " + sim.port());
        daemon(sim::acceptLoop, "dspsim-accept").start();
        return sim;
    }

    public int port() {
        return server.getLocalPort();
    }

    public List<String> lines() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    /** Runs one typed command; prints and returns its result, or a one-line error. */
    public String command(String line) {
        String[] t = line.trim().split("\\s+");
        if (t[0].isEmpty() || t[0].startsWith("#")) return "";
        String res;
        try {
            res = exec(t);
        } catch (RuntimeException e) {
            res = "error: " + (e.getMessage() == null ? e.toString() : e.getMessage());
        }
        for (String l : res.split("\n")) print(l);
        return res;
    }

    @Override
    public void close() {
        closed = true;
        timer.shutdownNow();
        List<Closeable> all = new ArrayList<>(clients);
        all.add(server);
        for (Closeable c : all) {
            try {
                if (c != null) c.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: DspDeviceSimulator <port> <deviceFile>");
            System.exit(2);
        }
        DspDeviceSimulator sim;
        try {
            sim = start(Integer.parseInt(args[0]), Path.of(args[1]), System.out);
        } catch (IllegalArgumentException | IOException e) {
            System.err.println("error: " + e.getMessage());
            System.exit(1);
            return;
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String l = in.readLine(); l != null && !l.trim().equals("quit"); l = in.readLine()) sim.command(l);
        sim.close();
    }

    // ---- output and timing ----

    void print(String line) {
        synchronized (lines) {
            lines.add(line);
            out.println(line);
        }
    }

    /** Runs an action later under the simulator lock (IO pulse end). */
    void later(long delay, TimeUnit unit, Runnable action) {
        timer.schedule(() -> {
            synchronized (this) {
                action.run();
            }
        }, delay, unit);
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    // ---- connections ----

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket s = server.accept();
                clients.add(s);
                print("client connected " + s.getRemoteSocketAddress());
                daemon(() -> serve(s), "dspsim-conn").start();
            } catch (IOException e) {
                if (!closed) print("! accept failed: " + e.getMessage());
            }
        }
    }

    private void serve(Socket s) {
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream o = s.getOutputStream();
            for (Frame f = DspFrames.read(in); f != null; f = DspFrames.read(in)) {
                byte[] reply;
                synchronized (this) {
                    reply = handle(f);
                }
                if (reply != null) {
                    o.write(reply);
                    o.flush();
                }
            }
        } catch (IOException e) {
            if (!closed) print("! connection error: " + e.getMessage());
        }
        clients.remove(s);
        if (!closed) print("client disconnected " + s.getRemoteSocketAddress());
    }

    private byte[] handle(Frame f) {
        if (trace) print("> " + f.describe() + " raw " + hex(f.raw(), 24));
        if (f.error() != null) {
            print("! ignored frame (" + f.error() + "): " + hex(f.raw(), 48));
            return null;
        }
        if (f.addr() == 0xFF) {
            broadcast(f);
            return null;
        }
        SimDevice d = devices.get(String.valueOf(f.addr()));
        if (d == null) {
            if (trace) print("- no device at address " + f.addr());
            return null;
        }
        byte[] r = answerFrame(d, f);
        if (trace && r != null) print("< " + hex(r, 48));
        return r;
    }

    /** The whole reply frame of a device to a frame addressed to it, or null. */
    private byte[] answerFrame(SimDevice d, Frame f) {
        if (d.offline) return null;
        byte[] data = f.data();
        if (f.ver() == V21 && f.cmd() == 0x70 && data.length == 1 && data[0] == 0x62) {
            return encode(V21, f.addr(), 0x50, cat(new byte[]{0x62}, le(d.ver, 4)));
        }
        if (f.ver() != d.ver) {
            print(String.format("- %s no reply: V%x frame to a V%x device (cmd 0x%x)", d.key, f.ver(), d.ver, f.cmd()));
            return null;
        }
        byte[] p = f.cmd() == 0x79 ? forward(d, f) : d.answer(f);
        return p == null ? null : encode(d.ver, f.addr(), slaveCmd(f.cmd()), p);
    }

    /** 0x79: data [port][child frame]; answers [port][child reply frame]. */
    private byte[] forward(SimDevice parent, Frame f) {
        byte[] data = f.data();
        if (data.length < 2) return parent.refuse("cmd 0x79 without a child frame");
        Frame c;
        try {
            c = DspFrames.read(new ByteArrayInputStream(data, 1, data.length - 1));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (c == null || c.error() != null) {
            print("! " + parent.key + " ignored forwarded frame (" + (c == null ? "incomplete" : c.error()) + "): " + hex(data, 48));
            return null;
        }
        if (trace) print(">> " + parent.key + " port " + data[0] + ": " + c.describe());
        SimDevice child = devices.get(parent.key + "/" + c.addr());
        if (child == null) return parent.refuse("cmd 0x79: no device " + parent.key + "/" + c.addr());
        byte[] r = answerFrame(child, c);
        return r == null ? null : cat(new byte[]{data[0]}, r);
    }

    private void broadcast(Frame f) {
        byte[] d = f.data();
        List<SimDevice> family = devices.values().stream()
                .filter(x -> !x.key.contains("/") && !x.offline && (f.ver() == V33) == (x.ver == V33))
                .collect(Collectors.toList());
        if (f.ver() == V33 && f.cmd() == 0x4001 && d.length >= 4 && (le(d, 0, 2) == 0x9111 || le(d, 0, 2) == 0x9211)) {
            boolean isFloat = le(d, 0, 2) == 0x9211;
            for (int i = 4; i + 7 <= d.length; i += 7) {
                int id = le(d, i, 2), a = d[i + 2] & 0xFF;
                byte[] v = slice(d, i + 3, 4);
                List<String> to = new ArrayList<>();
                for (SimDevice x : family) {
                    if ((a == 0xFF || a == x.addr) && !x.unsupported.contains(id)) {
                        x.params.put(id, v);
                        to.add(x.key);
                    }
                }
                print(String.format("B ff param 0x%04X = %s (group 0x%X, addr 0x%X) -> %s", id,
                        isFloat ? "float " + f32(v, 0) : "int " + le(v, 0, 4), le(d, 2, 2), a, to));
            }
        } else if (f.ver() == V33 && f.cmd() == 0x4821 && d.length >= 22) {
            print("B ff " + SimDevice.describeLight(d) + " -> " + keys(family, "host_esl"));
            family.stream().filter(x -> x.kind.equals("host_esl")).forEach(x -> x.light(le(d, 14, 4)));
        } else if (f.cmd() == 0x6c && d.length >= 3 && (d[0] & 0xFF) >= 0x80) {
            List<SimDevice> esls = family.stream().filter(x -> SimDevice.ESL_KINDS.contains(x.kind)).collect(Collectors.toList());
            String what = "";
            for (SimDevice x : esls) what = x.eslWrite(d[0] & 0xFF, slice(d, 3, d.length - 3));
            print("B ff " + (esls.isEmpty() ? String.format("esl field 0x%02X", d[0] & 0xFF) : what) + " -> " + keys(esls, null));
        } else {
            print("B ff ignored: " + f.describe());
        }
    }

    private static List<String> keys(List<SimDevice> list, String kind) {
        return list.stream().filter(x -> kind == null || x.kind.equals(kind)).map(x -> x.key).collect(Collectors.toList());
    }

    // ---- device file and typed commands ----

    private void load(Path file) throws IOException {
        List<String> all = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (int i = 0; i < all.size(); i++) {
            String l = all.get(i).replaceAll("#.*", "").trim();
            if (l.isEmpty()) continue;
            String[] t = l.split("\\s+");
            if (!t[0].equals("dev") && t.length >= 2) { // "<addr> <command> args" -> "<command> <addr> args"
                String a = t[0];
                t[0] = t[1];
                t[1] = a;
            }
            try {
                exec(t);
            } catch (RuntimeException e) {
                throw new IllegalArgumentException(file + ":" + (i + 1) + ": " + e.getMessage(), e);
            }
        }
    }

    private static String norm(String key) {
        StringJoiner s = new StringJoiner("/");
        for (String p : key.split("/")) s.add(String.valueOf(num(p)));
        return s.toString();
    }

    private static int num(String s) {
        return Long.decode(s).intValue();
    }

    private SimDevice dev(String[] t) {
        if (t.length < 2) throw new IllegalArgumentException("missing address");
        SimDevice d = devices.get(norm(t[1]));
        if (d == null) throw new IllegalArgumentException("no device " + t[1]);
        return d;
    }

    private static void need(String[] t, int n, String usage) {
        if (t.length < n) throw new IllegalArgumentException("usage: " + usage);
    }

    private static String rest(String[] t, int from) {
        return from >= t.length ? "" : String.join(" ", Arrays.copyOfRange(t, from, t.length));
    }

    private synchronized String exec(String[] t) {
        switch (t[0]) {
            case "help":
                return HELP;
            case "list":
                return devices.values().stream().map(SimDevice::header).collect(Collectors.joining("\n"));
            case "trace":
                trace = t.length > 1 && t[1].equals("on");
                return "trace " + (trace ? "on" : "off");
            case "dev": {
                need(t, 4, "dev <addr> ver=<v> kind=<kind> [offline]");
                String key = norm(t[1]);
                Map<String, String> kv = new HashMap<>();
                for (String s : Arrays.copyOfRange(t, 2, t.length)) kv.put(s.replaceAll("=.*", ""), s.replaceAll("^[^=]*=?", ""));
                int ver = num(kv.getOrDefault("ver", "0"));
                if (!isV2x(ver) && ver != V33) throw new IllegalArgumentException("ver must be 0x21, 0x22, 0x23 or 0x33");
                if (key.contains("/") && !devices.containsKey(key.substring(0, key.indexOf('/'))))
                    throw new IllegalArgumentException("parent of " + key + " not declared");
                if (devices.containsKey(key)) throw new IllegalArgumentException("device " + key + " declared twice");
                SimDevice d = new SimDevice(this, key, ver, kv.getOrDefault("kind", "device"));
                d.offline = kv.containsKey("offline");
                devices.put(key, d);
                return d.header();
            }
            case "show":
                return dev(t).show();
            case "offline":
            case "online":
                dev(t).offline = t[0].equals("offline");
                return dev(t).header();
            case "weight": {
                need(t, 3, "weight <addr> <kg> [S|D|E] [zeroKg]");
                SimDevice d = dev(t);
                d.weight = Float.parseFloat(t[2]);
                if (t.length > 3) d.stable = t[3].toUpperCase().charAt(0);
                if (t.length > 4) d.zero = Float.parseFloat(t[4]);
                return String.format(Locale.ROOT, "%s weight %.3f %c zero %.3f", d.key, d.weight, d.stable, d.zero);
            }
            case "page": {
                need(t, 4, "page <addr> <page> <v1> ...");
                float[] v = new float[t.length - 3];
                for (int i = 0; i < v.length; i++) v[i] = Float.parseFloat(t[i + 3]);
                dev(t).pages.put(num(t[2]), v);
                return dev(t).key + " page " + num(t[2]) + " " + Arrays.toString(v);
            }
            case "param": {
                need(t, 4, "param <addr> <id> <type> <value...>");
                SimDevice d = dev(t);
                int id = num(t[2]);
                if (t[3].equals("unsupported")) {
                    d.unsupported.add(id);
                    d.params.remove(id);
                    return String.format("%s param 0x%X unsupported", d.key, id);
                }
                need(t, 5, "param <addr> <id> <type> <value...>");
                byte[] v = switch (t[3]) {
                    case "int" -> le(num(t[4]), 4);
                    case "float" -> f32(Double.parseDouble(t[4]));
                    case "double" -> le(Double.doubleToLongBits(Double.parseDouble(t[4])), 8);
                    case "str" -> rest(t, 4).getBytes(StandardCharsets.UTF_8);
                    case "bits" -> {
                        need(t, 6, "param <addr> <id> bits <mask> <val>");
                        yield cat(le(num(t[4]), 4), le(num(t[5]), 4));
                    }
                    case "hex" -> unhex(rest(t, 4));
                    default -> throw new IllegalArgumentException("unknown type " + t[3]);
                };
                d.unsupported.remove(id);
                d.params.put(id, v);
                return String.format("%s param 0x%X = %s (%s)", d.key, id, hex(v, 32), SimDevice.decode(v));
            }
            case "feature": {
                need(t, 4, "feature <addr> <type> <grossKg> [confidence]");
                SimDevice d = dev(t);
                SimDevice.Feature p = new SimDevice.Feature(d.nextFeatureNo++, System.currentTimeMillis(), num(t[2]),
                        t.length > 4 ? num(t[4]) : 100, Float.parseFloat(t[3]));
                d.features.add(p);
                return String.format(Locale.ROOT, "%s feature no %d type %d gross %.3f confidence %d", d.key, p.no(), p.type(), p.gross(), p.confidence());
            }
            case "flags": {
                need(t, 3, "flags <addr> <word>");
                SimDevice d = dev(t);
                if (d.ver == V33) d.params.put(0x1001, cat(le(0x3F, 4), le(num(t[2]), 4)));
                else d.eslFlags = num(t[2]);
                return d.key + " " + d.flagsText();
            }
            case "press":
            case "longpress": {
                SimDevice d = dev(t);
                d.setFlagBits(t[0].equals("press") ? 0x20 : 0x10, true);
                return d.key + " " + d.flagsText();
            }
            case "in": {
                need(t, 5, "in <addr> <page> <pin> <0|1>");
                SimDevice d = dev(t);
                int page = num(t[2]), bit = 1 << num(t[3]), w = d.inputs.getOrDefault(page, 0);
                d.inputs.put(page, num(t[4]) != 0 ? w | bit : w & ~bit);
                return String.format("%s in page %d = 0x%08X", d.key, page, d.inputs.get(page));
            }
            case "inputs":
            case "outputs": {
                need(t, 4, t[0] + " <addr> <page> <word>");
                SimDevice d = dev(t);
                (t[0].equals("inputs") ? d.inputs : d.outputs).put(num(t[2]), num(t[3]));
                return String.format("%s %s page %d = 0x%08X", d.key, t[0], num(t[2]), num(t[3]));
            }
            case "ioerror": {
                need(t, 3, "ioerror <addr> <code> [text]");
                SimDevice d = dev(t);
                d.ioError = num(t[2]);
                d.ioErrorText = rest(t, 3);
                return d.key + " ioerror " + d.ioError + " " + d.ioErrorText;
            }
            case "status": {
                need(t, 3, "status <addr> <code> [message]");
                SimDevice d = dev(t);
                d.hubStatus = num(t[2]);
                d.hubMessage = rest(t, 3);
                return d.key + " status " + d.hubStatus + " " + d.hubMessage;
            }
            case "quit":
                close();
                return "bye";
            default:
                throw new IllegalArgumentException("unknown command " + t[0] + " (try help)");
        }
    }
}
