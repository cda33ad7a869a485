/*
 * Runs SimHost on the sensors files to check temperature and humidity readings and their states,
 * the diagnosis hub's refresh timing and power reset, and scanner detection events. Temperature
 * reads are forced through readTemperature, which clears the DAU's last read time so one cycle
 * performs a read, and returns the newest value event.
 */
package com.torneria.mit.dsp;

import com.torneria.mit.dsp.worker.dau.hub.DspDiagnosisHubDau;
import com.torneria.mit.dsp.worker.dau.hub.DspDiagnosisHubDauState;
import com.torneria.mit.dsp.worker.dau.scan.event.DauScanEventData;
import com.torneria.mit.dsp.worker.dau.th.DspTempHumiDauWorker;
import com.torneria.mit.dsp.worker.dau.th.event.TempHumiValueEventData;
import com.torneria.mit.dsp.worker.device.hub.DspDiagnosisHubState;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Temperature sensors, the diagnosis hub and scanners on example/tree-sensors.txt. */
class SensorJobsTest {
    @TempDir
    Path dir;

    /** One TH read now, without waiting out the DAU's five seconds. */
    static TempHumiValueEventData readTemperature(SimHost run) throws Exception {
        ((DspTempHumiDauWorker) run.host.worker("tcp1/th")).state().setLastReadTime(-1);
        // Assumes the cycle published at least one value event; otherwise get(-1) throws.
        run.cycles(1);
        List<TempHumiValueEventData> values = run.events(MitDspEvents.TH_DAU_VALUE);
        return values.get(values.size() - 1);
    }

    @Test
    void temperatureStatesFollowTheValueAndAnUnreachableSensorGivesFive() throws Exception {
        try (SimHost run = new SimHost(dir, "devices-sensors.txt", "tree-sensors.txt")) {
            // The first cycle publishes one value event, from the last sensor read.
            run.cycles(1);
            // the DAU keeps the last sensor's values: th/2 (V33, 21.5)
            assertEquals(21.5, run.<TempHumiValueEventData>events(MitDspEvents.TH_DAU_VALUE).get(0).getTempValue().doubleValue());
            run.cycles(1);
            assertEquals(1, run.events(MitDspEvents.TH_DAU_VALUE).size(), "next read only after five seconds");
            // Pairs of temperature and expected state, e.g. 90.0 gives state 2 and 250.0 state 4.
            double[][] cases = {{25.0, 1}, {90.0, 2}, {-40.0, 3}, {250.0, 4}};
            for (double[] c : cases) {
                // Loads the case's temperature, with humidity 40.0, into the simulator's sensor.
                run.sim("page 2 0 " + c[0] + " 40.0 0 0");
                TempHumiValueEventData value = readTemperature(run);
                assertEquals(c[0], value.getTempValue().doubleValue());
                assertEquals((int) c[1], value.getTempValueState(), "state of " + c[0]);
                // Humidity keeps state 5 in every case, even at 40.0.
                assertEquals(5, value.getHumiValueState());
            }
            run.sim("offline 2");
            TempHumiValueEventData value = readTemperature(run);
            assertEquals(5, value.getTempValueState());
            assertEquals(250.0, value.getTempValue().doubleValue(), "the last value is kept");
        }
    }

    @Test
    void hubValuesRefreshAtTheirIntervalsAndPowerResetReportsTheDeviceStatus() throws Exception {
        try (SimHost run = new SimHost(dir, "devices-sensors.txt", "tree-sensors.txt")) {
            run.sim("trace on");
            run.cycles(1);
            // Reads the hub's device state through the DAU state; the same object is checked after
            // later cycles.
            DspDiagnosisHubState hub = ((DspDiagnosisHubDauState) ((DspDiagnosisHubDau) run.host.worker("tcp1/hub")).state()).getDeviceState();
            assertEquals(24.0, hub.getVoltage());
            assertEquals(1.5, hub.getCurrent());
            assertEquals(3600.0, hub.getDuration());
            // A 1e-5 tolerance because 23.7 is not exact in binary.
            assertEquals(23.7, hub.getVoltageBMin(), 1e-5);
            assertEquals(2, run.simLines("V21 #3 cmd 0x78").size(), "page 0 and page 1");

            run.sim("page 3 0 30.0 2.0 30.1 30.2");
            run.cycles(1);
            // New page-3 values leave the voltage unchanged after one more cycle, and no new hub
            // read is logged.
            assertEquals(24.0, hub.getVoltage(), "primary values wait 15 s");
            assertEquals(2, run.simLines("V21 #3 cmd 0x78").size());

            assertEquals("power reset tcp1/hub", run.host("reset tcp1/hub"));
            // One function 2 call with params [0], answered with status 0.
            assertEquals(1, run.simLines("F 3 function 2 params [0] -> status 0").size());
            run.sim("status 3 1 relay fault");
            String res = run.host("reset tcp1/hub");
            // A non-zero status makes the reset fail with the status text in the reply.
            assertTrue(res.startsWith("error:") && res.contains("relay fault"), res);
        }
    }

    @Test
    void scanEventsEveryTickTurnUndetectedWhenADeviceStopsAnsweringAndOrderIsTheLowestAddress() throws Exception {
        try (SimHost run = new SimHost(dir, "devices-sensors.txt", "tree-sensors.txt")) {
            run.cycles(2);
            List<DauScanEventData> events = run.events(MitDspEvents.SCAN_DAU_DEVICE_DETECTED);
            // Two cycles give two scan events, one per tick; the second is inspected.
            assertEquals(2, events.size());
            List<DauScanEventData.DeviceItem> items = events.get(1).getItems();
            assertEquals("tcp1/scan", events.get(1).getDauUrl());
            // Items come address 5 before 4, yet order reports 4, the lowest address.
            assertEquals(List.of(5, 4), List.of(items.get(0).deviceAddress, items.get(1).deviceAddress));
            assertEquals("SC0005", items.get(0).deviceSn);
            assertEquals(0x0302, items.get(0).deviceType);
            assertTrue(items.get(0).detected && items.get(1).detected);

            run.sim("offline 5");
            run.cycles(1);
            items = run.<DauScanEventData>events(MitDspEvents.SCAN_DAU_DEVICE_DETECTED).get(2).getItems();
            // Device 5 turns undetected in the next event while 4 stays detected.
            assertFalse(items.get(0).detected);
            assertTrue(items.get(1).detected);
            assertEquals("tcp1/scan order 4", run.host("order tcp1/scan"));
            assertTrue(run.hostOutput().contains("deviceSn=SC0004"), "the example prints the items");
        }
    }
}
