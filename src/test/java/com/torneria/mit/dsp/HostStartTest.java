/*
 * Starts a SimHost on the th files while capturing standard error, checks the order of the build
 * log, then reads the first temperature event and the reply to an unknown command.
 */
package com.torneria.mit.dsp;

import com.torneria.mit.dsp.worker.dau.th.event.TempHumiValueEventData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HostStartTest {
    @TempDir
    Path dir;

    @Test
    void buildsTheTreeParentFirstAndReadsTheTemperatureOfTheDeviceFile() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard error is swapped only for construction and restored in finally, so a failing
        // build still gets it back and later output is not captured.
        System.setErr(new PrintStream(log, true));
        SimHost run;
        try {
            run = new SimHost(dir, "devices-th.txt", "tree-th.txt");
        } finally {
            System.setErr(err);
        }
        try (run) {
            String text = log.toString();
            int createDau = text.indexOf("Create:[tcp1/th{");
            int createSensor = text.indexOf("Create:[tcp1/th/1{");
            int completeDau = text.indexOf("BuildComplete:[tcp1/th{");
            int completeSensor = text.indexOf("BuildComplete:[tcp1/th/1{");
            // Required order: DAU created, sensor created, DAU build complete, sensor build
            // complete; a missing entry gives -1 from indexOf and fails the chain.
            assertTrue(createDau >= 0 && createDau < createSensor && createSensor < completeDau && completeDau < completeSensor, text);

            run.cycles(2);
            List<TempHumiValueEventData> values = run.events(MitDspEvents.TH_DAU_VALUE);
            assertEquals(25.0, values.get(0).getTempValue().doubleValue());
            assertEquals(1, values.get(0).getTempValueState());
            assertEquals("error: unknown command bogus", run.host("bogus 1"));
        }
    }
}
