/*
 * Exercises the host against the device simulator: most tests open a SimHost over a device file
 * and a tree file, run host cycles, then check the simulator's logged requests or the host's
 * command replies. The UART test instead starts the simulator itself and bridges a pseudo-terminal
 * to its TCP port with socat, so the host talks to it as to a serial device. Broadcast checks
 * share one polling helper that reads the simulator's log from a given position onwards.
 */
package com.torneria.mit.dsp;

import com.torneria.dspsim.DspDeviceSimulator;
import com.torneria.dsxp.event.DsxpEventIds;
import com.torneria.example.HostExample;
import com.torneria.mit.dsp.protocol.driver.DspDriver;
import com.torneria.mit.dsp.worker.dau.th.DspTempHumiDauWorker;
import com.torneria.mit.dsp.worker.device.th.DspTempHumiSensorWorker;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** TCP and UART connections, device detection and identity, worksheet broadcasts. */
class ConnectionJobsTest {
    @TempDir
    Path dir;

    @Test
    void tcpRequestsAreDummyBytesPlusFrame() throws Exception {
        try (SimHost run = new SimHost(dir, "devices-sensors.txt", "tree-sensors.txt")) {
            run.sim("trace on");
            run.cycles(1);
            // With trace on, lines starting "> V" are the requests the simulator received;
            // requiring more than ten keeps the per-line check from passing on an almost empty
            // list.
            List<String> requests = run.simLines("> V");
            assertTrue(requests.size() > 10);
            requests.forEach(line -> assertTrue(line.contains(" raw 00 00 02 "), line));
        }
    }

    @Test
    void detectsV21AndV33DevicesAndReadsTheirIdentity() throws Exception {
        try (SimHost run = new SimHost(dir, "devices-sensors.txt", "tree-sensors.txt")) {
            run.cycles(1);
            DspDriver v21 = ((DspTempHumiSensorWorker) run.host.worker("tcp1/th/1")).driver();
            DspDriver v33 = ((DspTempHumiSensorWorker) run.host.worker("tcp1/th/2")).driver();
            // Comparing one list of four shows every version in a failure at once: 0x21 with
            // sub-protocol 0 and 0x33 with sub-protocol 2.
            assertEquals(List.of(0x21, 0, 0x33, 2), List.of(v21.protocolVersion(), v21.subProtocolVersion(), v33.protocolVersion(), v33.subProtocolVersion()));
            String v21State = run.host("state tcp1/th/1"), v33State = run.host("state tcp1/th/2");
            assertTrue(v21State.contains("DeviceSn=TH0001") && v21State.contains("FirmwareVersion=258"), v21State);
            assertTrue(v33State.contains("DeviceSn=TH0002") && v33State.contains("DeviceType=1281"), v33State);
        }
    }

    @Test
    void uartGoesThroughThePtyAt150msAndReportsOfflineAfterTenFailuresAndOnlineAgain() throws Exception {
        Path pty = dir.resolve("uart");
        PrintStream quiet = new PrintStream(OutputStream.nullOutputStream());
        try (DspDeviceSimulator sim = DspDeviceSimulator.start(0, Path.of("example/devices-sensors.txt"), quiet)) {
            Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + pty, "tcp:localhost:" + sim.port()).start();
            HostExample host = null;
            try {
                // socat creates the link asynchronously, so this waits up to 100 × 50 ms = 5 s for
                // it to appear before the host opens the port.
                for (int i = 0; i < 100 && !Files.exists(pty); i++) {
                    Thread.sleep(50);
                }
                host = new HostExample(Path.of("example/tree-uart.txt"), Map.of("port", pty.toString()), dir.resolve("storage"), quiet);
                List<Object> online = new CopyOnWriteArrayList<>(), temps = new CopyOnWriteArrayList<>();
                // Connection-state events go to online and every other event id to temps, so temps
                // counts the readings.
                host.events().addListener((source, id, data) -> (id == DsxpEventIds.DEVICE_CONNECTION_STATE ? online : temps).add(data));
                DspTempHumiDauWorker th = host.worker("uart1/th");
                host.cycle();
                host.events().flush();
                assertEquals(List.of(true), online);
                assertEquals(1, temps.size());

                sim.command("offline 1");
                for (int read = 1; read <= 4; read++) {
                    // A last read time of -1 makes the DAU read in this cycle instead of waiting
                    // out its read interval.
                    th.state().setLastReadTime(-1);
                    long start = System.currentTimeMillis();
                    host.cycle();
                    long took = System.currentTimeMillis() - start;
                    // Each cycle makes three tries of 150 ms, so at least 450 ms; the 900 ms bound
                    // leaves slack for scheduling.
                    assertTrue(took >= 450 && took < 900, "three tries of 150 ms: " + took);
                    host.events().flush();
                    // Failures mount by three per cycle: 3, 6 and 9 keep the single true, and the
                    // fourth cycle reaches 12, past ten, so exactly one false is published.
                    assertEquals(read < 4 ? List.of(true) : List.of(true, false), online, "after " + 3 * read + " failures");
                }
                sim.command("online 1");
                th.state().setLastReadTime(-1);
                host.cycle();
                host.events().flush();
                assertEquals(List.of(true, false, true), online);
            } finally {
                // host stays null if the wait or the HostExample constructor threw, so only a
                // built host is closed.
                if (host != null) {
                    host.close();
                }
                socat.destroy();
                // Waiting for socat to exit ensures the bridge is gone before the try block closes
                // the simulator.
                socat.waitFor();
            }
        }
    }

    /** The 30 broadcasts the stand-in printed since line {@code from}, shortened, in order. */
    private static List<String> broadcasts(SimHost run, int from) throws Exception {
        List<String> sent = List.of();
        // Polls up to 100 times, 20 ms apart, until 30 matching lines are seen, and returns
        // whatever it has if they never arrive, so callers must assert the size. The regex strips
        // the group suffix, the "B ff " prefix with an optional "param " and any colour tail.
        for (int i = 0; i < 100 && sent.size() < 30; i++, Thread.sleep(20)) {
            List<String> lines = run.sim.lines();
            sent = lines.subList(from, lines.size()).stream().filter(l -> l.startsWith("B ff "))
                    .map(l -> l.replaceAll(" \\(group.*|^B ff (param )?| color.*", "")).toList();
        }
        return sent;
    }

    @Test
    void worksheetStartAndStopBroadcastPickupModeFloatsAndLightsFiveTimes() throws Exception {
        try (SimHost run = new SimHost(dir, "devices-sensors.txt", "tree-sensors.txt")) {
            // Taking the log size first limits the check to lines this command produced.
            int from = run.sim.lines().size();
            assertEquals("worksheet start errors []", run.host("ws start 2"));
            List<String> sent = broadcasts(run, from);
            List<String> once = List.of("0x1101 = int 769", "0x1102 = int 2");
            // no online host ESL yet: planned and completed as two writes
            for (int i = 0; i < 5; i++) {
                // The five repeats are laid out in blocks: pairs of 0x1101/0x1102 at indexes 0–9,
                // then 0x1270 at 10–14, 0x1271 at 15–19, lights at 20–24 and ESL fields at 25–29.
                assertEquals(once, sent.subList(2 * i, 2 * i + 2));
                assertEquals("0x1270 = float 0.0", sent.get(10 + i));
                assertEquals("0x1271 = float 0.0", sent.get(15 + i));
                assertEquals("light", sent.get(20 + i));
                assertTrue(sent.get(25 + i).startsWith("esl field 0x85"), sent.get(25 + i));
            }
            assertEquals(30, sent.size());

            run.cycles(1); // the host ESL (sub-protocol 3) comes online
            from = run.sim.lines().size();
            run.host("ws start 0");
            sent = broadcasts(run, from);
            // With the host ESL online, ws start 0 writes 0x1102 as int 0 instead of int 2.
            assertEquals("0x1102 = int 0", sent.get(1));
            assertEquals(List.of("0x1271 = float 0.0", "0x1270 = float 0.0", "0x1271 = float 0.0"), sent.subList(10, 13), "one batch");

            from = run.sim.lines().size();
            run.host("ws stop");
            sent = broadcasts(run, from);
            // Stopping turns the fifth pair into 0x1101 = 0 and 0x1102 = 2 while keeping the
            // 30-line total.
            assertEquals(List.of("0x1101 = int 0", "0x1102 = int 2"), sent.subList(8, 10));
            assertEquals(30, sent.size());
        }
    }

    @Test
    void aConnectionThatCannotOpenMarksTheTaskAndTheNextConnectionStillGetsTheBroadcasts() throws Exception {
        // uart0's port is the stand-in's TCP port number, which names no serial port
        try (SimHost run = new SimHost(dir, "devices-sensors.txt", "conn uart0 uart\nconn tcp1 tcp host=localhost\n")) {
            String res = run.host("ws start 0");
            // uart0 fails first, yet all 30 broadcasts still arrive through tcp1; reading from the
            // start of the log works because nothing broadcast before this command.
            assertTrue(res.startsWith("worksheet start errors [uart0: Can not open serial port"), res);
            assertEquals(30, broadcasts(run, 0).size());
        }
    }
}
