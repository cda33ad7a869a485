/*
 * Checks the hosted-bin set-up against the simulator's write log: each test starts a SimHost on
 * the hwt files and runs three cycles, then reads back what was written to a given address and
 * parameter id, or the last inventory event of a bin. Values written as floats are compared in the
 * simulator's printed form, raw int bits followed by the float.
 */
package com.torneria.mit.dsp;

import com.torneria.dsxp.warehouse.event.BinInventoryEventData;
import com.torneria.dsxp.warehouse.event.WarehouseEventIds;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Host ESL and hosted weighing bins (set-up, counts, item start, calibration, colour light) on example/tree-hwt.txt. */
class HostEslTest {
    /**
     * The printed form of a float write of 0.1, raw bits then value, shared by several parameters.
     */
    private static final String FLOAT_0_1 = "int 1036831949, float 0.1";

    @TempDir
    Path dir;

    /** The tree file's bind lines bind the bins before the first cycle; the cycles then host them. */
    private SimHost start() throws Exception {
        SimHost run = new SimHost(dir, "devices-hwt.txt", "tree-hwt.txt");
        // Tests count writes made up to and after these three cycles, so changing the count
        // changes their expected sizes.
        run.cycles(3);
        return run;
    }

    /** What the stand-in printed for each write of the parameter, e.g. {@code int 2}. */
    private static List<String> writes(SimHost run, String addr, int id) {
        // Matches lines for this address and upper-case hex id, then keeps only the text in the
        // last parentheses, e.g. "int 2"; an empty list means no write was logged.
        return run.simLines(String.format("W %s param 0x%X = ", addr, id)).stream()
                .map(l -> l.replaceAll("^.*? \\((.*)\\)$", "$1")).collect(Collectors.toList());
    }

    private static BigDecimal lastMeasured(SimHost run, String bin) {
        List<BinInventoryEventData> events = run.events(WarehouseEventIds.BIN_INVENTORY_UPDATE);
        // Keeps the last inventory event for the bin; orElseThrow fails the test when the bin
        // never reported.
        return events.stream().filter(e -> e.getBinCode().equals(bin)).reduce((a, b) -> b).orElseThrow().getMeasuredInventory();
    }

    @Test
    void hostingIsSetUpOnceAndTheHostedBinsCountWhatTheyWeigh() throws Exception {
        try (SimHost run = start()) {
            // cluster mode: two sensors from address 1, one sensor at address 0
            assertEquals(List.of("int 1", "int 1", "int 2"),
                    List.of(writes(run, "1", 0x2165).get(0), writes(run, "1", 0x2166).get(0), writes(run, "1", 0x2167).get(0)));
            assertEquals(List.of("int 0", "int 0", "int 1"),
                    List.of(writes(run, "2", 0x2165).get(0), writes(run, "2", 0x2166).get(0), writes(run, "2", 0x2167).get(0)));
            // set-up once: host mode 0 unsaved, apw to the sensors and the ESL, hosting params
            assertEquals(List.of("int 0"), writes(run, "1", 0x1160));
            assertEquals(List.of(FLOAT_0_1), writes(run, "1/1", 0x22D2));
            assertEquals(List.of(FLOAT_0_1), writes(run, "1/2", 0x22D2));
            // Index 1: the second write of 0x2263 is the one carrying 0.1.
            assertEquals(FLOAT_0_1, writes(run, "1", 0x2263).get(1));
            assertEquals(List.of("int 2"), writes(run, "1", 0x2160));
            assertEquals("int 1065353216, float 1.0", writes(run, "1", 0x2264).get(0));
            assertEquals("int 1008981770, float 0.01", writes(run, "1", 0x2265).get(0));
            assertTrue(writes(run, "1", 0x2366).get(0).startsWith("text \"BOX\""));  // the DAU's cnt_unit
            assertTrue(writes(run, "2", 0x2366).get(0).startsWith("text \"PCS\""));
            // texts only when changed; weight and count only while host mode was 0; image once
            assertEquals(2, writes(run, "1", 0x1301).size());
            assertTrue(writes(run, "1", 0x1301).get(1).startsWith("text \"Bin01\""));
            assertTrue(writes(run, "1", 0x1303).get(1).startsWith("text \"Screws\""));
            assertEquals(1, writes(run, "1", 0x1311).size());
            assertEquals(1, writes(run, "1", 0x1401).size());
            // Address 2's refusal of 0x1401 is logged once as its own line, apart from accepted
            // writes.
            assertEquals(1, run.simLines("W 2 param 0x1401 refused").size());
            assertEquals(List.of("int 1259902592, float 1.0E7"), writes(run, "1", 0x2281));
            // host ESL + its sensors, less the tare read from 0x2262: (1.1 + 0.5 + 0.6 - 0.1) / 0.1
            assertTrue(run.hostOutput().contains("TareWeight=0.1"));
            assertEquals(21, lastMeasured(run, "B-01").intValue());
            assertEquals(10, lastMeasured(run, "B-02").intValue());
        }
    }

    @Test
    void stateFlagsAreResolvedAndAReInitRewritesTheDisplayWithoutWeightTexts() throws Exception {
        try (SimHost run = start()) {
            // Sets address 1's flags, then a press, before two cycles resolve them.
            run.sim("flags 1 0x06");  // not initialised, enabled, lit
            run.sim("press 1");
            run.cycles(2);
            // initialised set, the label's own lighting bit kept, press bit cleared
            assertEquals(List.of("bits mask=0x3F val=0x7"), writes(run, "1", 0x1001));
            // The press is reported once, carrying the worker's URI.
            assertEquals(List.of("tcp1/hwt/1"), run.events(MitDspEvents.WT_ESL_PRESS));
            // A re-init rewrites 0x1301, 0x1401 and 0x2280 once more, while 0x1311 and 0x1321 stay
            // at one write, so weight texts are not resent.
            assertEquals(3, writes(run, "1", 0x1301).size());
            assertEquals(2, writes(run, "1", 0x1401).size());
            assertEquals(2, writes(run, "1", 0x2280).size());
            assertEquals(1, writes(run, "1", 0x1311).size());
            assertEquals(1, writes(run, "1", 0x1321).size());
        }
    }

    @Test
    void itemStartWritesThePickupParamsAndMarksADeviceErrorOnTheTask() throws Exception {
        try (SimHost run = start()) {
            // Quantities 5 and 2 are written negated as floats, -5.0 to 0x1270 and -2.0 to 0x1271.
            assertEquals("item started T1 null errors []", run.host("item start tcp1/hwt T1 5 2 2"));
            assertEquals(List.of("int -1063256064, float -5.0"), writes(run, "1", 0x1270));
            assertEquals(List.of("int -1073741824, float -2.0"), writes(run, "1", 0x1271));
            assertEquals(List.of("int 769"), writes(run, "1", 0x1101));
            assertEquals(List.of("int 1"), writes(run, "1", 0x1102));

            run.host("item start tcp1/wtc T2 3 1 1");  // sub-protocol 1: quantities only
            // Address 2 gets the plain 3.0 in 0x1270 and no 0x1101 or 0x1102 writes.
            assertEquals(List.of("int 1077936128, float 3.0"), writes(run, "2", 0x1270));
            assertEquals(List.of(), writes(run, "2", 0x1101));
            assertEquals(List.of(), writes(run, "2", 0x1102));

            run.sim("offline 1");
            // With address 1 offline the item still reports started, but its error list is not
            // empty.
            String res = run.host("item start tcp1/hwt T3 1 0 1");
            assertTrue(res.startsWith("item started T3") && !res.endsWith("errors []"), res);
        }
    }

    @Test
    void calibrationSetsTheLabelsTareSoTheCountHoldsAndAColourLightsTheHostEslForItsDuration() throws Exception {
        try (SimHost run = start()) {
            assertEquals("calibrated tcp1/hwt", run.host("calibrate tcp1/hwt 20"));
            run.cycles(2);
            assertEquals(List.of("int 1101004800, float 20.0"), writes(run, "1", 0x1280));
            // the label's tare: (1.1 + 0.5 + 0.6) - 20 * 0.1
            assertTrue(run.hostOutput().contains("TareWeight=0.2"));
            assertEquals(20, lastMeasured(run, "B-01").intValue());
            run.sim("weight 1 1.6");
            run.cycles(2);
            // Raising address 1 from 1.1 to 1.6 gives (1.6 + 0.5 + 0.6 - 0.2) / 0.1 = 25 with the
            // tare set by calibration.
            assertEquals(25, lastMeasured(run, "B-01").intValue());

            assertEquals("light color 0x00FF00 on tcp1/hwt", run.host("light color tcp1/hwt 0x00FF00 300"));
            // The colour is printed zero-padded to eight hex digits, with position 1, full mask
            // and the 300 ms duration.
            assertEquals(1, run.simLines("L 1 light color=0x0000FF00 pos=0x00000001 mask=0xFFFFFFFF duration=300").size());
            run.cycles(2);
            // the label times its own light: its lighting bit is read and never written cleared
            assertTrue(run.sim("show 1").contains("0x1001 mask=0x3F val=0x7"));
            // 400 ms outlasts the 300 ms light, after which the value reads 0x3.
            Thread.sleep(400);
            run.cycles(1);
            assertTrue(run.sim("show 1").contains("0x1001 mask=0x3F val=0x3"));
            assertEquals(List.of(), writes(run, "1", 0x1001));

            assertEquals("light color 0 on tcp1/hwt", run.host("light color tcp1/hwt 0 0"));
            // Colour 0 with duration 0 goes out with a different colour, position and mask, as a
            // single light command.
            assertEquals(1, run.simLines("L 1 light color=0xFF000000 pos=0xFFFFFFFF mask=0x00000000 duration=0").size());

            run.sim("offline 1");
            // Offline, calibration fails with a WarehouseException and no second 0x1280 write is
            // logged.
            assertTrue(run.host("calibrate tcp1/hwt 20").startsWith("error: com.torneria.dsxp.warehouse.WarehouseException"));
            assertEquals(1, writes(run, "1", 0x1280).size());
        }
    }
}
