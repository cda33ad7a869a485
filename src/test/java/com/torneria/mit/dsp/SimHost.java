package com.torneria.mit.dsp;

import com.torneria.dspsim.DspDeviceSimulator;
import com.torneria.example.HostExample;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: the device stand-in in-process on an ephemeral port, and the example host running a
 * tree file against it; records every event.
 */
public class SimHost implements AutoCloseable {
    public final DspDeviceSimulator sim;
    public final HostExample host;
    private final List<Object[]> events = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream hostOut = new ByteArrayOutputStream();

    /** Device and tree files are taken from example/ by name, or written from text when they hold a newline. */
    public SimHost(Path dir, String devices, String tree) throws Exception {
        sim = DspDeviceSimulator.start(0, file(dir, "devices.txt", devices), new PrintStream(new ByteArrayOutputStream()));
        host = new HostExample(file(dir, "tree.txt", tree), Map.of("port", String.valueOf(sim.port())),
                dir.resolve("storage.properties"), new PrintStream(hostOut, true, StandardCharsets.UTF_8));
        host.events().addListener((source, id, data) -> events.add(new Object[]{source.identifier(), id, data}));
    }

    private static Path file(Path dir, String name, String content) throws Exception {
        return content.contains("\n") ? Files.writeString(dir.resolve(name), content) : Path.of("example", content);
    }

    /** Runs n DAU cycles, then waits for the asynchronous events they emitted. */
    public void cycles(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            host.cycle();
        }
        host.events().flush();
    }

    /** Payloads of the events with that id, oldest first. */
    @SuppressWarnings("unchecked")
    public <T> List<T> events(int id) {
        List<T> found = new ArrayList<>();
        for (Object[] event : events) {
            if ((int) event[1] == id) {
                found.add((T) event[2]);
            }
        }
        return found;
    }

    public String sim(String command) {
        return sim.command(command);
    }

    public String host(String command) {
        return host.execute(command);
    }

    /** The lines the device stand-in printed that contain the text. */
    public List<String> simLines(String text) {
        List<String> found = new ArrayList<>();
        for (String line : sim.lines()) {
            if (line.contains(text)) {
                found.add(line);
            }
        }
        return found;
    }

    public String hostOutput() {
        return hostOut.toString(StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        host.close();
        sim.close();
    }
}
