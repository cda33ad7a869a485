// Stand-in for real DSP devices, used to try and test the mit_dsp plug-in: the simulator's own
// framing of the DSP wire protocol, written independently of the plug-in's codec classes.
package com.torneria.dspsim;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * DSP frames as the simulator reads and writes them.
 * <pre>
 * V2x (0x21/0x22/0x23): 02 AA LEN VER ADDR CMD DATA(n) CS(k)          LEN = 3 + n + k
 *   V21 k=1 XOR(ver,addr,cmd,data)
 *   V22 k=2 s=~(ver+addr+cmd+sum(data)); [s][xor ^ s]
 *   V23 k=3 CRC-16/Modbus(ver,addr,cmd,data) low, high; then xor ^ low ^ high
 * V33:  02 BB LEN(u16 LE, = n + 6) 33 ADDR CMD(u16 LE) DATA(n) CRC-16/Modbus LE over VER..DATA
 * </pre>
 */
final class DspFrames {
    static final int STX = 0x02, H2_V2X = 0xAA, H2_V33 = 0xBB, V21 = 0x21, V22 = 0x22, V23 = 0x23, V33 = 0x33;

    /** One decoded frame; {@code error} is set (and the other fields may be partial) for a frame to ignore. */
    record Frame(int ver, int addr, int cmd, byte[] data, byte[] raw, String error) {
        String describe() {
            return String.format("V%x #%d cmd 0x%x [%s]", ver, addr, cmd, hex(data, 48));
        }
    }

    private DspFrames() {
    }

    static boolean isV2x(int ver) {
        return ver == V21 || ver == V22 || ver == V23;
    }

    static int checksumLen(int ver) {
        return ver == V21 ? 1 : ver == V22 ? 2 : ver == V23 ? 3 : -1;
    }

    /** Slave (reply) form of a master command: 0x70 -> 0x50, 0x4001 -> 0x8001. */
    static int slaveCmd(int cmd) {
        return cmd <= 0x7a ? cmd & ~0x20 : (cmd & ~0x4000) | 0x8000;
    }

    static byte[] encode(int ver, int addr, int cmd, byte[] data) {
        if (data == null) data = new byte[0];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (ver == V33) {
            byte[] body = cat(new byte[]{(byte) V33, (byte) addr, (byte) cmd, (byte) (cmd >> 8)}, data);
            int crc = crc16(body, body.length);
            out.writeBytes(new byte[]{STX, (byte) H2_V33, (byte) (data.length + 6), (byte) ((data.length + 6) >> 8)});
            out.writeBytes(body);
            out.writeBytes(new byte[]{(byte) crc, (byte) (crc >> 8)});
        } else {
            byte[] body = cat(new byte[]{(byte) ver, (byte) addr, (byte) cmd}, data);
            out.writeBytes(new byte[]{STX, (byte) H2_V2X, (byte) (3 + data.length + checksumLen(ver))});
            out.writeBytes(body);
            out.writeBytes(v2xChecksum(ver, body, body.length));
        }
        return out.toByteArray();
    }

    static byte[] v2xChecksum(int ver, byte[] body, int n) {
        int xor = 0, sum = 0;
        for (int i = 0; i < n; i++) {
            xor ^= body[i] & 0xFF;
            sum += body[i] & 0xFF;
        }
        if (ver == V21) return new byte[]{(byte) xor};
        if (ver == V22) {
            int s = ~sum;
            return new byte[]{(byte) s, (byte) (xor ^ s)};
        }
        int crc = crc16(body, n);
        return new byte[]{(byte) crc, (byte) (crc >> 8), (byte) (xor ^ crc ^ (crc >> 8))};
    }

    /** CRC-16/Modbus: init 0xFFFF, reflected polynomial 0xA001. */
    static int crc16(byte[] b, int n) {
        int crc = 0xFFFF;
        for (int i = 0; i < n; i++) {
            crc ^= b[i] & 0xFF;
            for (int j = 0; j < 8; j++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
        }
        return crc;
    }

    /**
     * Reads the next frame: skips to a 0x02 followed by a known second header. Returns null at the
     * end of the stream, a frame with {@code error} set for a bad length, version or checksum. The
     * frame's {@code raw} starts with the bytes skipped before it (the host's {@code 00 00}).
     */
    static Frame read(InputStream in) throws IOException {
        ByteArrayOutputStream skipped = new ByteArrayOutputStream();
        int b = in.read();
        while (true) {
            if (b < 0) return null;
            if (b != STX) {
                skipped.write(b);
                b = in.read();
                continue;
            }
            int h = in.read();
            if (h == H2_V2X || h == H2_V33) {
                Frame f = h == H2_V2X ? readV2x(in) : readV33(in);
                return f == null ? null : new Frame(f.ver, f.addr, f.cmd, f.data, cat(skipped.toByteArray(), f.raw), f.error);
            }
            skipped.write(b);
            b = h; // not a frame start: keep scanning (h may itself be 0x02)
        }
    }

    private static Frame readV2x(InputStream in) throws IOException {
        int len = in.read();
        if (len < 0) return null;
        byte[] body = in.readNBytes(len);
        byte[] raw = cat(new byte[]{STX, (byte) H2_V2X, (byte) len}, body);
        if (body.length < len) return null;
        int ver = len > 0 ? body[0] & 0xFF : -1, k = checksumLen(ver);
        if (k < 0 || len < 3 + k) return new Frame(ver, -1, -1, new byte[0], raw, "bad V2x version/length");
        int n = len - k;
        byte[] data = slice(body, 3, n - 3);
        Frame f = new Frame(ver, body[1] & 0xFF, body[2] & 0xFF, data, raw, null);
        byte[] cs = v2xChecksum(ver, body, n);
        for (int i = 0; i < k; i++) {
            if (cs[i] != body[n + i]) return new Frame(f.ver, f.addr, f.cmd, data, raw, "bad checksum");
        }
        return f;
    }

    private static Frame readV33(InputStream in) throws IOException {
        byte[] lb = in.readNBytes(2);
        if (lb.length < 2) return null;
        int len = (lb[0] & 0xFF) | (lb[1] & 0xFF) << 8;
        if (len < 6 || len > 10240) return new Frame(V33, -1, -1, new byte[0], cat(new byte[]{STX, (byte) H2_V33}, lb), "bad V33 length");
        byte[] body = in.readNBytes(len);
        byte[] raw = cat(new byte[]{STX, (byte) H2_V33, lb[0], lb[1]}, body);
        if (body.length < len) return null;
        int ver = body[0] & 0xFF, n = len - 2;
        Frame f = new Frame(ver, body[1] & 0xFF, le(body, 2, 2), slice(body, 4, n - 4), raw, null);
        if (ver != V33) return new Frame(ver, f.addr, f.cmd, f.data, raw, "bad V33 version");
        int crc = crc16(body, n);
        if ((byte) crc != body[n] || (byte) (crc >> 8) != body[n + 1]) return new Frame(ver, f.addr, f.cmd, f.data, raw, "bad checksum");
        return f;
    }

    // ---- little-endian and byte helpers ----

    static int le(byte[] b, int off, int n) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--) v = (v << 8) | (b[off + i] & 0xFF);
        return v;
    }

    static long le64(byte[] b, int off) {
        long v = 0;
        for (int i = 7; i >= 0; i--) v = (v << 8) | (b[off + i] & 0xFF);
        return v;
    }

    static byte[] le(long v, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (v >> (8 * i));
        return b;
    }

    static byte[] f32(double v) {
        return le(Float.floatToIntBits((float) v), 4);
    }

    static float f32(byte[] b, int off) {
        return Float.intBitsToFloat(le(b, off, 4));
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.writeBytes(p);
        return out.toByteArray();
    }

    static byte[] slice(byte[] b, int off, int n) {
        byte[] r = new byte[Math.max(0, n)];
        System.arraycopy(b, off, r, 0, r.length);
        return r;
    }

    static String hex(byte[] b, int max) {
        if (b == null) return "";
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < Math.min(b.length, max); i++) s.append(i > 0 ? " " : "").append(String.format("%02X", b[i] & 0xFF));
        if (b.length > max) s.append(" ... (").append(b.length).append(" bytes)");
        return s.toString();
    }

    static byte[] unhex(String s) {
        s = s.replaceAll("[\\s:]", "");
        if (s.startsWith("0x") || s.startsWith("0X")) s = s.substring(2);
        if (s.length() % 2 != 0) throw new IllegalArgumentException("odd hex length: " + s);
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
