/*
 * Drives the lock, gate and light DAUs that share one IO board: each test gets a fresh SimHost and
 * one cycle, then sets input pins or error states in the simulator, runs cycles and checks locker
 * states, logged output writes, the board's output word and published events. Timed steps rely on
 * sleeps longer than the configured pulse lengths and delays, and on pushing a locker's expected
 * update time into the past.
 */
package com.torneria.mit.dsp;

import com.torneria.dsxp.warehouse.event.WarehouseEventIds;
import com.torneria.dsxp.warehouse.worksheet.event.WorksheetItemFinishEventData;
import com.torneria.mit.dsp.worker.dau.io.event.GateCheckEventData;
import com.torneria.mit.dsp.worker.device.io.locker.DspPulseLockerDeviceWorker;
import com.torneria.mit.dsp.worker.device.io.locker.LockerStates;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * IO board jobs (lockers, gates, lights) on example/tree-io.txt and example/devices-io.txt: the LK,
 * GATE and LIGHT DAUs share the discrete_io board at bus address 8. Pins of page 0: 0 pulse locker,
 * 1 hold-on locker, 2+3 gate, 4 light "pick", 5 worksheet light "ws", 6/7/8 tri-colour red/yellow/blue.
 */
class IoJobsTest {
    @TempDir
    Path dir;
    SimHost run;
    DspPulseLockerDeviceWorker pulse, hold;

    @BeforeEach
    void start() throws Exception {
        run = new SimHost(dir, "devices-io.txt", "tree-io.txt");
        pulse = run.host.worker("tcp1/lk/pulse");
        hold = run.host.worker("tcp1/lk/hold");
        // Workers are fetched before the first cycle; the same objects are inspected throughout
        // the test.
        run.cycles(1);
    }

    @AfterEach
    void stop() {
        run.close();
    }

    /** The board's page-0 output word as the stand-in holds it. */
    private int out() {
        String show = run.sim("show 8");
        // Extracts eight hex digits after "out page 0 = 0x" and parses them unsigned, so a set top
        // bit does not overflow int.
        return Integer.parseUnsignedInt(show.replaceAll("(?s).*out page 0 = 0x(\\p{XDigit}{8}).*", "$1"), 16);
    }

    @Test
    void itemStartPulsesBothLockersAndAllLockedAgainSubmitsTheRunningBinTask() throws Exception {
        assertTrue(run.host("item start tcp1/lk t1").startsWith("item started t1"));
        // pulse locker: pin 0 high for 500 ms; hold-on locker: pin 1 driven low (reversed) for 3000 ms
        assertEquals(List.of("W 8 io page 0 out=0x00000003 mode 3 delay 0 duration 500",
                "W 8 io page 0 out=0x00000001 mode 3 delay 0 duration 3000"), run.simLines("mode 3"));

        // Arguments read as board, page, pin, level: pin 0 goes high and pin 1 low, so both
        // lockers see themselves open.
        run.sim("in 8 0 0 1");
        run.sim("in 8 0 1 0");
        run.cycles(1);
        assertEquals(List.of(LockerStates.UNLOCKED, LockerStates.UNLOCKED), List.of(pulse.getLockerState(), hold.getLockerState()));
        assertEquals("tcp1/lk locked false", run.host("locked tcp1/lk"));
        assertTrue(run.events(WarehouseEventIds.WORKSHEET_ITEM_FINISH).isEmpty());

        // a tick in which the first locker fails its write while both are open
        run.sim("ioerror 8 5 jammed");
        // An expected update time of 1 lies in the past, so the pulse locker acts in this cycle
        // while the write error is set.
        pulse.state().setExpectedStateUpdateTime(1);
        run.cycles(1);
        // Error code 0 clears the error before the lockers close.
        run.sim("ioerror 8 0");

        run.sim("in 8 0 0 0");
        run.sim("in 8 0 1 1");
        run.cycles(1);
        assertEquals("tcp1/lk locked true", run.host("locked tcp1/lk"));
        WorksheetItemFinishEventData finish = run.<WorksheetItemFinishEventData>events(WarehouseEventIds.WORKSHEET_ITEM_FINISH).get(0);
        assertEquals(List.of("t1"), finish.getTaskIds());
        assertEquals(1, finish.getReason());
    }

    @Test
    void unlockWaitsOutTheBusyWindowAndAnUnansweredUnlockResetsAtItsDeadline() throws Exception {
        run.host("item start tcp1/lk t1");
        run.host("unlock tcp1/lk");
        // The pulse from item start still holds the board, so the unlock waits with only one 500
        // ms write logged.
        assertEquals(LockerStates.UNLOCK_WAITING, pulse.getLockerState());
        assertEquals(1, run.simLines("duration 500").size());
        Thread.sleep(750); // io_pulse_delay 700
        run.cycles(1);
        assertEquals(LockerStates.UNLOCKING, pulse.getLockerState());
        assertEquals(2, run.simLines("duration 500").size());

        pulse.state().setExpectedStateUpdateTime(1); // the 10 s unlock deadline has passed, no input came
        run.cycles(1);
        assertEquals(LockerStates.LOCKING, pulse.getLockerState());
        // Pin 0 of the output word is low once locking starts.
        assertEquals(0, out() & 1);
        run.cycles(1);
        assertEquals(LockerStates.LOCKED, pulse.getLockerState());

        assertEquals("item stopped t1", run.host("item stop tcp1/lk t1"));
        assertEquals(LockerStates.LOCKING, hold.getLockerState());
        // The reply reflects the last tick, so hold's LOCKING only shows as locked after another
        // cycle.
        assertEquals("tcp1/lk locked false", run.host("locked tcp1/lk")); // the last tick's view
        run.cycles(1);
        assertEquals("tcp1/lk locked true", run.host("locked tcp1/lk"));
    }

    @Test
    void theSharedBoardIsReadOncePerCycleAndADeviceErrorCarriesItsDescription() throws Exception {
        run.sim("trace on");
        run.cycles(2);
        // Two cycles give two reads of each input page, though three DAUs use board 8.
        assertEquals(2, run.simLines("> V22 #8 cmd 0x6f [01 00 00 00 FF FF FF FF").size());
        assertEquals(2, run.simLines("> V22 #8 cmd 0x6f [02 00 00 00 FF FF FF FF").size());

        run.sim("ioerror 8 5 jammed");
        // The board error code 5 and its text come back in the exception message as code/text.
        assertEquals("error: com.torneria.mit.dsp.MitDspException: 5/jammed", run.host("unlock tcp1/lk"));
    }

    @Test
    void gateOpenPulsesAllItsPinsThenChecksWithItsRoleWaitsOutABusyBoardAndDropsAnExpiredRequest() throws Exception {
        run.host("gate tcp1/gate 0 300 1000");
        run.cycles(1);
        // One output write for the gate, its duration 300 taken from the command.
        assertEquals(List.of("W 8 io page 0 out=0x0000000E mode 3 delay 0 duration 300"), run.simLines("mode 3"));
        assertTrue(run.events(MitDspEvents.GATE_CHECK).isEmpty());
        // 350 ms outlasts the 300 ms pulse; the check event only comes in the cycle after it ends.
        Thread.sleep(350);
        run.cycles(1);
        List<GateCheckEventData> checks = run.events(MitDspEvents.GATE_CHECK);
        assertEquals(List.of("2 tcp1/gate/g1 tcp1/gate"), checks.stream()
                .map(c -> c.getGateRole() + " " + c.getGateDeviceUri() + " " + c.getDauUri()).toList());

        // an open asked for while the board's high pulse is still busy waits for it, and is not lost
        run.host("gate tcp1/gate 0 300 2000");
        run.cycles(1);
        assertEquals(1, run.simLines("mode 3").size());
        // 450 ms plus the earlier 350 ms passes the 700 ms delay since the first pulse, so the
        // waiting open is sent in this cycle.
        Thread.sleep(450); // io_pulse_delay 700 after the first pulse
        run.cycles(1);
        assertEquals(2, run.simLines("mode 3").size());
        Thread.sleep(350);
        run.cycles(1);
        assertEquals(2, run.events(MitDspEvents.GATE_CHECK).size());

        // An expiry of -1 is already past, so the request is dropped: no third write and no third
        // check.
        run.host("gate tcp1/gate 0 300 -1");
        run.cycles(1);
        Thread.sleep(350);
        run.cycles(1);
        assertEquals(2, run.simLines("mode 3").size());
        assertEquals(2, run.events(MitDspEvents.GATE_CHECK).size());
    }

    @Test
    void lightsFollowTheirInputTagAndWorksheetAndTheTriColourLightTakesItsWishes() throws Exception {
        run.sim("in 8 0 4 1");
        run.cycles(1);
        // Mask 0x30 covers pins 4 and 5: input pin 4 drives only the pick light on pin 4.
        assertEquals(0x10, out() & 0x30);
        run.sim("in 8 0 4 0");
        run.cycles(1);
        assertEquals(0, out() & 0x30);

        run.host("light tag tcp1/light pick 300");
        run.cycles(1);
        assertEquals(0x10, out() & 0x30);
        Thread.sleep(350);
        run.cycles(1);
        assertEquals(0, out() & 0x30);
        // Colour control is refused for an IO light.
        assertEquals("error: com.torneria.dsxp.warehouse.WarehouseException: Unsupported lightCtlViaColor for a io light!",
                run.host("light color tcp1/light 0xFF0000 300"));

        run.host("item start tcp1/light t2");
        run.cycles(1);
        // The worksheet light on pin 5 follows the item start and stop.
        assertEquals(0x20, out() & 0x30);
        run.host("item stop tcp1/light t2");
        run.cycles(1);
        assertEquals(0, out() & 0x30);

        run.host("tri tcp1/light/tri 1 0 1");
        run.cycles(1);
        // Pins 6 to 8 shifted down: red in bit 0, yellow bit 1, blue bit 2, so 1 0 1 gives 0b101.
        assertEquals(0b101, out() >> 6 & 7);
        run.host("tri tcp1/light/tri 0 1 0");
        run.cycles(1);
        assertEquals(0b010, out() >> 6 & 7);
    }
}
