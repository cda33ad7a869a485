/*
 * Tests the weighing-bin worker end to end. Each test starts the simulated devices from
 * example/devices-wt.txt and a host from example/tree-wt.txt in a fresh temporary directory. It
 * then changes weights, tracker features, label flags and presses through simulator commands and
 * runs DAU cycles. Finally it asserts on the events the host recorded and on the `W` write lines
 * the simulator printed. Each SimHost is closed by try-with-resources, which shuts its sockets
 * between tests. Only storage.properties in the temporary directory outlives a SimHost, which is
 * what the calibration test relies on.
 */
package com.torneria.mit.dsp;

import com.torneria.dsxp.warehouse.component.ShelfBin;
import com.torneria.dsxp.warehouse.component.WarehouseComponent;
import com.torneria.dsxp.warehouse.component.conf.ComponentConfContainer;
import com.torneria.dsxp.warehouse.event.BinInventoryEventData;
import com.torneria.dsxp.warehouse.event.WarehouseEventIds;
import com.torneria.dsxp.warehouse.worksheet.event.WorksheetInventoryEventData;
import com.torneria.dsxp.warehouse.worksheet.event.WorksheetItemFinishEventData;
import com.torneria.mit.dsp.worker.dau.wt.event.WeightInventoryUpdateEventData;
import com.torneria.mit.dsp.worker.dau.wt.event.WeightTraceFeatureEventValue;
import com.torneria.mit.dsp.worker.dau.wt.simple.DspWTSimpleDauWorker;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Weighing bins (WT DAU) on example/tree-wt.txt and example/devices-wt.txt. */
class WeighingBinTest {
    @TempDir
    Path dir;

    /**
     * Neither name holds a newline, so SimHost reads both files from example/ rather than writing
     * them into the temporary directory.
     */
    private SimHost start() throws Exception {
        return new SimHost(dir, "devices-wt.txt", "tree-wt.txt");
    }

    /** WT_INVENTORY payloads of one type (1 traced, 2 measured). */
    private static List<WeightInventoryUpdateEventData> inventories(SimHost run, int type) {
        // Events are kept in arrival order, so after this filter `last` gives the newest inventory
        // of that type.
        return run.<WeightInventoryUpdateEventData>events(MitDspEvents.WT_INVENTORY).stream()
                .filter(e -> e.getType() == type).collect(Collectors.toList());
    }

    private static <T> T last(List<T> list) {
        // On an empty list this asks for index -1 and throws IndexOutOfBoundsException, so a
        // missing event fails the test instead of yielding null.
        return list.get(list.size() - 1);
    }

    @Test
    void weighsTheBinThroughAllSensorsAndWritesTheApwWhereTaken() throws Exception {
        try (SimHost run = start()) {
            run.cycles(2);
            // 1.0 (sensor 2) + 0.5 (sensor 3/0, forwarded by the weight ESL) + 0.5 (tracker 7), apw 0.1
            WeightInventoryUpdateEventData first = last(inventories(run, 2));
            // 2.0 kg at an apw of 0.1 kg gives the 20 pieces checked next.
            assertEquals(2.0, first.getWeightAfter(), 1e-6);
            assertEquals(20, first.getInventoryAfter().intValue());
            // The bin-level event carries the bin code from the tree and the same measured count
            // as the DAU event.
            BinInventoryEventData bin = last(run.events(WarehouseEventIds.BIN_INVENTORY_UPDATE));
            assertEquals("B01", bin.getBinCode());
            assertEquals(20, bin.getMeasuredInventory().intValue());
            // the apw goes to the V33 tracker only; the V21 sensors refuse it before sending
            assertEquals(List.of("W 7 param 0x22D2 = CD CC CC 3D (int 1036831949, float 0.1)"), run.simLines("0x22D2"));

            run.sim("weight 3/0 0.800");
            // Sensor 3/0 goes from 0.5 to 0.8 kg, so the total rises from 2.0 to 2.3 kg, which is
            // 23 pieces at 0.1 kg: a delta of +3.
            run.cycles(2);
            WeightInventoryUpdateEventData next = last(inventories(run, 2));
            assertEquals(20, next.getInventoryBefore().intValue());
            assertEquals(23, next.getInventoryAfter().intValue());
            assertEquals(3, next.getInventoryDelta().intValue());
            assertEquals(23, last(run.<BinInventoryEventData>events(WarehouseEventIds.BIN_INVENTORY_UPDATE)).getMeasuredInventory().intValue());
        }
    }

    @Test
    void turnsTrackerFeaturesIntoTracedInventoryAndTraceFeatureEvents() throws Exception {
        try (SimHost run = start()) {
            run.cycles(2);
            run.sim("feature 7 1 0.500 90");
            run.sim("feature 7 2 0.800 95");
            run.cycles(1);
            WeightInventoryUpdateEventData traced = last(inventories(run, 1));
            // 0.3 kg equals the second gross weight less the first (0.8 − 0.5), and at 0.1 kg per
            // piece that makes the 3 pieces asserted next.
            assertEquals(0.3, traced.getWeightAfter(), 1e-6);
            assertEquals(3, traced.getInventoryAfter().intValue());
            assertEquals(3, last(run.<BinInventoryEventData>events(WarehouseEventIds.BIN_INVENTORY_UPDATE)).getInventory().intValue());
            // Up to here the traced features have produced no trace-feature events.
            assertTrue(run.events(MitDspEvents.WT_TRACE_FEATURE).isEmpty());

            // 12 features: more than one 0x4611 reply holds (10), all read in one tick, none twice
            long before = System.currentTimeMillis();
            for (int i = 0; i < 12; i++) {
                // The weight texts run 0.80, 0.81 … 0.89, 0.810, 0.811, so the last one (i = 11)
                // is 0.811 kg.
                run.sim("feature 7 3 0.8" + i + " 97");
            }
            run.cycles(2);
            List<WeightTraceFeatureEventValue> features = run.events(MitDspEvents.WT_TRACE_FEATURE);
            assertEquals(12, features.size());
            WeightTraceFeatureEventValue f = last(features);
            assertEquals(3, f.getType());
            // These twelve features follow the two above on tracker 7, so the last one carries
            // number 14.
            assertEquals(14, f.getFeatureNo());
            assertEquals(0.811, f.getWeight(), 1e-6);
            assertEquals(97, f.getConfidence());
            // The timestamp must fall between the moment taken before the features were added,
            // with 50 ms of slack, and now.
            assertTrue(f.getTimestamp() >= before - 50 && f.getTimestamp() <= System.currentTimeMillis(), "" + f.getTimestamp());
        }
    }

    @Test
    void writesTheLabelsOnceAndAgainOnlyWhatChanged() throws Exception {
        try (SimHost run = start()) {
            run.cycles(3);
            // flags init write only for the labels that are not initialised (3, 5)
            assertEquals(List.of("W 3 esl flags = 0x00000003", "W 5 esl flags = 0x00000003"), run.simLines("esl flags"));
            for (String esl : List.of("3", "4")) {
                // Labels 3 and 4 get the same six writes: five text fields and one 64x64 image.
                // The flags lines are filtered out because label 3 also received a flags write.
                assertEquals(List.of("W " + esl + " esl field 0xA1 = \"SKU-9\" color=0x00000000",
                        "W " + esl + " esl field 0xA2 = \"Bolts\" color=0x00000000",
                        "W " + esl + " esl field 0xA3 = \"[---]\" color=0x00000000",
                        "W " + esl + " esl field 0xA4 = \"[---]\" color=0x00000000",
                        "W " + esl + " esl field 0xA5 = \"Bin-01\" color=0x00000000",
                        "W " + esl + " esl image 512 bytes 64x64"),
                        run.simLines("W " + esl + " esl ").stream().filter(l -> !l.contains("flags")).collect(Collectors.toList()));
            }
            // Label 5 gets a different set of fields from 3 and 4: 0xA2, 0xB0 and 0xB1.
            assertEquals(List.of("W 5 esl field 0xA2 = \"Bolts\" color=0x00000000",
                    "W 5 esl field 0xB0 = \"[---]\" color=0x00000000",
                    "W 5 esl field 0xB1 = \"[---]\" color=0x00000000"), run.simLines("W 5 esl field"));

            // The count of writes so far marks where the writes caused by the new binding begin.
            int writes = run.simLines("W ").size();
            // The new binding changes only the name to Nuts and keeps the apw at 0.1, so field
            // 0xA2 is the only label field written again.
            run.host("bind tcp1/wt B01 Bin-01 SKU-9 Nuts 0.1");
            run.cycles(2);
            // the sku_apw update that comes with the new binding makes the tracker's apw be written again
            assertEquals(List.of("W 7 param 0x22D2 = CD CC CC 3D (int 1036831949, float 0.1)",
                    "W 3 esl field 0xA2 = \"Nuts\" color=0x00000000",
                    "W 4 esl field 0xA2 = \"Nuts\" color=0x00000000",
                    "W 5 esl field 0xA2 = \"Nuts\" color=0x00000000"), run.simLines("W ").subList(writes, run.simLines("W ").size()));

            // a label that lost its initialisation gets the flags and everything again
            int label4 = run.simLines("W 4 esl").size();
            run.sim("flags 4 0x00");
            run.cycles(1);
            List<String> again = run.simLines("W 4 esl");
            assertEquals("W 4 esl flags = 0x00000003", again.get(label4));
            // The seven new lines are the flags write plus the six field and image writes listed
            // for labels 3 and 4 above.
            assertEquals(7, again.size() - label4);
        }
    }

    @Test
    void worksheetItemFollowsTheWeightAndTheLabelButtonsSubmitIt() throws Exception {
        try (SimHost run = start()) {
            run.cycles(2);
            // The host returns its reply as text, here with no errors.
            assertEquals("item started T1 null errors []", run.host("item start tcp1/wt T1 5 0 1"));
            run.sim("weight 2 1.005"); // below f_delta 0.01: no worksheet update
            run.cycles(2);
            List<WorksheetInventoryEventData> items = run.events(WarehouseEventIds.WORKSHEET_INVENTORY_UPDATE);
            // Only one worksheet update has come so far, with start and end both 20.
            assertEquals(1, items.size());
            assertEquals("B01/T1 20 -> 20", items.get(0).getBinCode() + "/" + items.get(0).getItemTaskId() + " "
                    + items.get(0).getInventoryStart() + " -> " + items.get(0).getInventoryEnd());
            // 0.7 + 0.5 + 0.5 = 1.7 kg, which is 17 pieces, so the item moves from 20 to 17.
            run.sim("weight 2 0.700");
            run.cycles(2);
            items = run.events(WarehouseEventIds.WORKSHEET_INVENTORY_UPDATE);
            assertEquals(2, items.size());
            assertEquals("20 -> 17", items.get(1).getInventoryStart() + " -> " + items.get(1).getInventoryEnd());

            // A press on label 3 and a long press on label 4, handled in the same two cycles, give
            // one finish event for T1.
            run.sim("press 3");
            run.sim("longpress 4");
            run.cycles(2);
            List<WorksheetItemFinishEventData> finished = run.events(WarehouseEventIds.WORKSHEET_ITEM_FINISH);
            assertEquals(1, finished.size());
            assertEquals(List.of("T1"), finished.get(0).getTaskIds());
            assertEquals(2, finished.get(0).getReason());
            assertEquals(List.of("tcp1/wt/3"), run.events(MitDspEvents.WT_ESL_PRESS));
            assertEquals(List.of("tcp1/wt/4"), run.events(MitDspEvents.WT_ESL_LONG_PRESS));
            // Label 3 was written one flags word at initialisation, and the press brings a second
            // one.
            assertEquals(List.of("W 3 esl flags = 0x00000003", "W 3 esl flags = 0x00000003"), run.simLines("W 3 esl flags"));

            // stopped: no more worksheet updates, and a press submits nothing
            assertEquals("item stopped T1", run.host("item stop tcp1/wt T1"));
            run.sim("weight 2 0.500");
            run.sim("press 3");
            run.cycles(2);
            // After the stop, the weight change and the press add no worksheet update and no
            // finish. The press event itself is still recorded, which makes 2 below.
            assertEquals(2, run.events(WarehouseEventIds.WORKSHEET_INVENTORY_UPDATE).size());
            assertEquals(1, run.events(WarehouseEventIds.WORKSHEET_ITEM_FINISH).size());
            assertEquals(2, run.events(MitDspEvents.WT_ESL_PRESS).size());
        }
    }

    @Test
    void calibratesToAReferenceCountRestoresTheTareAtTheNextStartAndCalibratesAgainFromTheGrossWeight() throws Exception {
        try (SimHost run = start()) {
            run.cycles(2);
            assertEquals("calibrated tcp1/wt", run.host("calibrate tcp1/wt 30"));
            run.cycles(2);
            assertEquals(30, last(inventories(run, 2)).getInventoryAfter().intValue());
            // The weight was 2.0 kg and the target is 30 × 0.1 = 3.0 kg, so the stored tare is 2.0
            // − 3.0 = −1.0.
            assertTrue(Files.readString(dir.resolve("storage.properties")).contains("mit_dsp.dau_tare_weight/tcp1/wt=-1.0"));
        }
        try (SimHost again = start()) {
            // The second SimHost uses the same temporary directory, so it reads back the tare
            // stored by the first before any cycle runs.
            DspWTSimpleDauWorker dau = again.host.worker("tcp1/wt");
            assertEquals(-1.0, dau.state().getTareWeight(), 1e-6);
            again.cycles(2);
            assertEquals(30, inventories(again, 2).get(0).getInventoryAfter().intValue());

            // the weight the DAU holds is net of the tare -1.0, so the new tare adds that back
            again.host("calibrate tcp1/wt 25");
            again.cycles(2);
            // The target is 25 × 0.1 = 2.5 kg. The gross weight is 3.0 + (−1.0) = 2.0 kg, so the
            // tare becomes 2.0 − 2.5 = −0.5.
            assertEquals(-0.5, dau.state().getTareWeight(), 1e-6);
            assertEquals(25, last(inventories(again, 2)).getInventoryAfter().intValue());
        }
    }

    @Test
    void roundsTheCountOnceToWholePieces() throws Exception {
        // The tare is written before the start, so the host begins with 0.1 kg already in storage.
        Files.writeString(dir.resolve("storage.properties"), "mit_dsp.dau_tare_weight/tcp1/wt=0.1\n");
        try (SimHost run = start()) {
            run.cycles(1);
            run.host("bind tcp1/wt B01 Bin-01 SKU-9 Bolts 2.0");
            // With 4.0 kg on sensor 2 and 0.5 kg on each of the other two, the gross weight is 5.0
            // kg.
            run.sim("weight 2 4.000");
            run.cycles(2);
            // 5.0 kg less the tare 0.1 is 4.9 kg: 2.45 pieces of 2.0 kg give 2, not 2.5 and then 3
            assertEquals(4.9, last(inventories(run, 2)).getWeightAfter(), 1e-6);
            assertEquals(2, last(inventories(run, 2)).getInventoryAfter().intValue());
        }
    }

    @Test
    void lightsTheLabelsByColourRefusesTagsAndKeepsAShelfBin() throws Exception {
        try (SimHost run = start()) {
            run.cycles(2);
            // The refusal comes back as the text of the host's reply rather than as a thrown
            // exception.
            assertEquals("error: com.torneria.dsxp.warehouse.WarehouseException: Unsupported lightCtlViaTag for ESL dau",
                    run.host("light tag tcp1/wt red 1000"));

            assertEquals("light color 0xFF0000 on tcp1/wt", run.host("light color tcp1/wt 0xFF0000 2000"));
            List<String> on = run.simLines("esl light color=0x00FF0000 pos=0x00000001 duration=2000 on=0 off=0");
            // Each of the three labels 3, 4 and 5 gets the light write; `substring(0, 3)` keeps
            // the `W n` prefix.
            assertEquals(List.of("W 3", "W 4", "W 5"), on.stream().map(l -> l.substring(0, 3)).collect(Collectors.toList()));
            run.cycles(1); // lighting until the end time: the flags get the light bit
            assertEquals(List.of("W 4 esl flags = 0x00000007"), run.simLines("W 4 esl flags"));

            run.host("light color tcp1/wt 0 0");
            // Colour 0 with duration 0 sends one light write per label, with position 0xFFFFFFFF.
            assertEquals(3, run.simLines("esl light color=0x00000000 pos=0xFFFFFFFF duration=0").size());

            DspWTSimpleDauWorker dau = run.host.worker("tcp1/wt");
            ShelfBin bin = (ShelfBin) dau.getComponent();
            assertEquals("B01", bin.code());
            // Binding a component that is not a shelf bin leaves the worker holding the same
            // ShelfBin object.
            dau.onComponentBind(null, new WarehouseComponent() {
                public String code() {
                    return "C1";
                }

                public ComponentConfContainer getConfContainer() {
                    return new ComponentConfContainer();
                }
            });
            assertSame(bin, dau.getComponent());
        }
    }
}
