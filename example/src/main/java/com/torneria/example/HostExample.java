/*
 * Loads a device tree from a text file, builds the DSP driver group on it and runs it from a
 * console: typed lines become host calls and each run prints what changed. The constructor indexes
 * every tree node by identifier, queues the file's "bind" lines, then builds the driver group and
 * its tree. main feeds stdin lines into the shared command queue from a daemon thread while the
 * main thread calls cycle every 100 ms until "quit". Each cycle first runs the queued commands
 * through execute, then one group cycle, then prints the DAU states that changed. describe turns
 * events, states and command results into text by reflection.
 */
package com.torneria.example;

import com.torneria.dsxp.driver.DsxpDauWorker;
import com.torneria.dsxp.driver.DsxpDeviceWorker;
import com.torneria.dsxp.driver.serial.JSerialCommFactory;
import com.torneria.dsxp.event.DsxpEventContext;
import com.torneria.dsxp.event.DsxpEventIds;
import com.torneria.dsxp.storage.DsxpStorage;
import com.torneria.dsxp.tree.DsxpDeviceTree;
import com.torneria.dsxp.tree.DsxpDeviceTreeNode;
import com.torneria.dsxp.tree.DsxpDriverGroupNode;
import com.torneria.dsxp.warehouse.WarehouseManager;
import com.torneria.dsxp.warehouse.component.ShelfBin;
import com.torneria.dsxp.warehouse.component.conf.WarehouseSku;
import com.torneria.dsxp.warehouse.event.WarehouseEventIds;
import com.torneria.dsxp.warehouse.worker.AccessControlDau;
import com.torneria.dsxp.warehouse.worker.InteractionDau;
import com.torneria.dsxp.warehouse.worker.InventoryDau;
import com.torneria.dsxp.warehouse.worker.WarehouseComponentDau;
import com.torneria.dsxp.warehouse.worksheet.Worksheet;
import com.torneria.dsxp.warehouse.worksheet.state.ComponentWorksheetStateValue;
import com.torneria.dsxp.warehouse.worksheet.task.WorksheetItemPerformTask;
import com.torneria.dsxp.warehouse.worksheet.task.WorksheetItemPerformTaskState;
import com.torneria.dsxp.warehouse.worksheet.task.WorksheetPerformTask;
import com.torneria.mit.dsp.MitDspEvents;
import com.torneria.mit.dsp.worker.DspDriverGroupBuilder;
import com.torneria.mit.dsp.worker.dau.hub.DspDiagnosisHubDau;
import com.torneria.mit.dsp.worker.dau.io.DspGateDauWorker;
import com.torneria.mit.dsp.worker.dau.scan.DspScanDauWorker;
import com.torneria.mit.dsp.worker.device.io.light.DspTriColourLightDeviceWorker;
import com.torneria.mit.dsp.worker.device.sensor.SimpleWeightSensor;
import com.torneria.mit.dsp.worker.driver.DspDriverGroupWorker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Does the host's part for trying the plug-in: builds a tree file through DspDriverGroupBuilder,
 * runs the DAU cycles, prints every event and each DAU's state when it changes, and makes the
 * host's calls on typed commands (see README).
 */
public class HostExample {
    private final PrintStream out;
    private final DsxpEventContext events = new DsxpEventContext();
    /**
     * Filled by collect in tree order, keyed by identifier; a repeated identifier replaces the
     * earlier node.
     */
    private final Map<String, DsxpDeviceTreeNode> nodes = new LinkedHashMap<>();
    /**
     * Last printed state text per node identifier, which cycle compares against to print only
     * changes.
     */
    private final Map<String, String> states = new HashMap<>();
    /**
     * If two constants share a value, the one read last gives the name.
     */
    private final Map<Integer, String> eventNames = new HashMap<>();
    /**
     * Written by the stdin thread and drained by the main loop; LinkedBlockingQueue allows both at
     * once.
     */
    private final BlockingQueue<String> commands = new LinkedBlockingQueue<>();
    private final WarehouseManager warehouse = new WarehouseManager();
    private final DspDriverGroupWorker group;
    /**
     * Cleared only by the "quit" command, which ends the loop in main.
     */
    private volatile boolean running = true;

    /**
     * The names are filled and the listener added before the tree is loaded, so any event raised
     * while loading or building is printed by name.
     */
    public HostExample(Path treeFile, Map<String, String> connOverrides, Path storageFile, PrintStream out) throws Exception {
        this.out = out;
        for (Class<?> ids : List.of(DsxpEventIds.class, MitDspEvents.class, WarehouseEventIds.class)) {
            for (Field field : ids.getFields()) {
                // Only static int constants are read, so getInt(null) needs no instance.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
                    eventNames.put(field.getInt(null), field.getName());
                }
            }
        }
        events.addListener((source, id, data) ->
                out.println("event " + eventNames.getOrDefault(id, Integer.toHexString(id)) + " " + source + " " + describe(data, 0)));
        DsxpDriverGroupNode root = TreeFile.load(treeFile, connOverrides, new DsxpDeviceTree(events, new DsxpStorage(storageFile)));
        collect(root);
        // TreeFile skips these lines; queued here, they run at the start of the first cycle, after
        // buildTree has finished.
        Files.readAllLines(treeFile).stream().map(String::strip).filter(l -> l.startsWith("bind ")).forEach(commands::add);
        DspDriverGroupBuilder builder = new DspDriverGroupBuilder(new JSerialCommFactory());
        out.println("driver " + builder.getProperties());
        group = (DspDriverGroupWorker) builder.buildDriverGroup(root);
        group.buildTree();
    }

    /**
     * args[0] is the tree file and each later argument is key=value, e.g. "port=COM3" sets port on
     * every connection; an argument without "=" throws ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> overrides = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            overrides.put(pair[0], pair[1]);
        }
        HostExample host = new HostExample(Path.of(args[0]), overrides, Path.of("dsxp-storage.properties"), System.out);
        // Ends on end of input or "quit" and always queues "quit", so the main loop stops in
        // either case; as a daemon it does not keep the JVM alive while blocked in readLine.
        Thread input = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null && !line.strip().equals("quit"); ) {
                    host.commands.add(line);
                }
            } catch (Exception e) {
                host.out.println("error: " + e);
            }
            host.commands.add("quit");
        });
        input.setDaemon(true);
        input.start();
        while (host.running) {
            host.cycle();
            Thread.sleep(100);
        }
        host.close();
    }

    public DsxpEventContext events() {
        return events;
    }

    public void close() {
        group.destroyTree();
    }

    /** Runs the typed commands that arrived, one DAU cycle, and prints the DAU states that changed. */
    public void cycle() {
        // Every queued command runs before the cycle, so a call made here takes effect in the same
        // runCycle.
        for (String line; (line = commands.poll()) != null; ) {
            out.println(execute(line));
        }
        group.runCycle();
        for (DsxpDeviceTreeNode node : nodes.values()) {
            if (node.getWorker() instanceof DsxpDauWorker) {
                String state = describe(((DsxpDauWorker) node.getWorker()).state(), 0);
                // put returns the previous text, which is null the first time, so every DAU's
                // state is printed once on the first cycle.
                if (!state.equals(states.put(node.identifier(), state))) {
                    out.println("state " + node + " " + state);
                }
            }
        }
    }

    /** Makes the host's call that one typed command names and returns the line to print. */
    public String execute(String line) {
        // A blank line splits to one empty word and ends in "unknown command"; too few words throw
        // ArrayIndexOutOfBoundsException, which the catch below returns as an error line.
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0]) {
                case "bind": {
                    // bind <node> <w2> <w3> <w4> <w5> <number>: the bin takes w2 and w3, the SKU
                    // takes w4, w5 and the number as a BigDecimal.
                    ShelfBin bin = new ShelfBin(w[2], w[3]);
                    bin.setSku(new WarehouseSku(w[4], w[5], null, new BigDecimal(w[6]), null));
                    WarehouseComponentDau dau = worker(w[1]);
                    warehouse.bind(dau, bin);
                    warehouse.propsUpdated(dau, "sku_apw");
                    return "bound " + w[2] + " to " + w[1];
                }
                case "ws": {
                    if (!w[1].equals("start") && !w[1].equals("stop")) {
                        return "error: ws takes start or stop";
                    }
                    // Without a third word the worksheet number is 0.
                    WorksheetPerformTask task = new WorksheetPerformTask(new Worksheet(w.length > 2 ? Integer.parseInt(w[2]) : 0));
                    if (w[1].equals("start")) {
                        group.getWorksheetDriver().onWorksheetStart(task);
                    } else {
                        group.getWorksheetDriver().onWorksheetStop(task);
                    }
                    return "worksheet " + w[1] + " errors " + task.getErrors();
                }
                case "item":
                    return item(w);
                case "calibrate":
                    ((InventoryDau) worker(w[1])).calibrateInventory(new BigDecimal(w[2]));
                    return "calibrated " + w[1];
                case "light": {
                    InteractionDau dau = worker(w[2]);
                    if (w[1].equals("tag")) {
                        dau.lightCtlViaTag(w[3], 0, Integer.parseInt(w[4]));
                    } else {
                        // Integer.decode also takes hex, e.g. "0xFF0000" gives 16711680.
                        dau.lightCtlViaColor(Integer.decode(w[3]), 0, Integer.parseInt(w[4]));
                    }
                    return "light " + w[1] + " " + w[3] + " on " + w[2];
                }
                case "unlock":
                    ((AccessControlDau) worker(w[1])).unlock();
                    return "unlocked " + w[1];
                case "lock":
                    ((AccessControlDau) worker(w[1])).lock();
                    // Only sends the request; "locked" reads the state afterwards through
                    // isLocked.
                    return "locking " + w[1];
                case "locked":
                    return w[1] + " locked " + ((AccessControlDau) worker(w[1])).isLocked();
                case "gate":
                    ((DspGateDauWorker) worker(w[1])).requestOpen(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                    return "gate open requested " + w[1];
                case "reset":
                    ((DspDiagnosisHubDau) worker(w[1])).powerReset();
                    return "power reset " + w[1];
                case "zero":
                    ((SimpleWeightSensor) worker(w[1])).doZero();
                    return "zeroed " + w[1];
                case "tri": {
                    DspTriColourLightDeviceWorker light = worker(w[1]);
                    // Only "1" turns a colour on; any other word turns it off.
                    light.state().setRedOn(w[2].equals("1"));
                    light.state().setYellowOn(w[3].equals("1"));
                    light.state().setBlueOn(w[4].equals("1"));
                    return "tri " + w[1] + " " + w[2] + w[3] + w[4];
                }
                case "order":
                    return w[1] + " order " + ((DspScanDauWorker) worker(w[1])).getOrderNo();
                case "state":
                    return "state " + w[1] + " " + describe(((DsxpDeviceWorker) worker(w[1])).state(), 0);
                case "quit":
                    running = false;
                    return "bye";
                default:
                    return "error: unknown command " + w[0];
            }
        } catch (Exception e) {
            return "error: " + e;
        }
    }

    /**
     * item <start|stop> <node> <taskId> [planQty] [completeQty] [flowDir]; the node's component
     * must be a ShelfBin, otherwise the cast throws and execute returns the error.
     */
    private String item(String[] w) throws Exception {
        WarehouseComponentDau dau = worker(w[2]);
        ShelfBin bin = (ShelfBin) dau.getComponent();
        ComponentWorksheetStateValue worksheet = bin.getWorksheetState();
        // The bin's worksheet state is created on first use, so a later item command finds the
        // tasks added here.
        if (worksheet == null) {
            worksheet = new ComponentWorksheetStateValue();
            bin.setWorksheetState(worksheet);
        }
        WorksheetItemPerformTask task = null;
        for (WorksheetItemPerformTask known : worksheet.getItemTasks()) {
            // The whole list is scanned and the last task with a matching id wins.
            task = known.id().equals(w[3]) ? known : task;
        }
        if (w[1].equals("start")) {
            if (task == null) {
                WorksheetItemPerformTaskState state = new WorksheetItemPerformTaskState();
                // Defaults give a new task plan 1, complete 0 and flow direction 1.
                state.setPlanQty(new BigDecimal(w.length > 4 ? w[4] : "1"));
                state.setCompleteQty(new BigDecimal(w.length > 5 ? w[5] : "0"));
                state.setFlowDir(w.length > 6 ? Integer.parseInt(w[6]) : 1);
                task = new WorksheetItemPerformTask(w[3], state);
                worksheet.getItemTasks().add(task);
            }
            // Only an AccessControlDau returns a result, which is printed; for any other DAU it
            // prints as null.
            Object result = dau instanceof AccessControlDau ? ((AccessControlDau) dau).onWorksheetStart(task) : null;
            if (dau instanceof InteractionDau) {
                ((InteractionDau) dau).onWorksheetStart(task);
            }
            return "item started " + w[3] + " " + describe(result, 0) + " errors " + task.getErrors();
        }
        if (task == null) {
            return "error: unknown task " + w[3];
        }
        // finish is set before the stop call, so the DAU sees the task as finished.
        task.getState().setFinish(true);
        if (dau instanceof AccessControlDau) {
            ((AccessControlDau) dau).onWorksheetStop(task);
        } else {
            ((InteractionDau) dau).onWorksheetStop(task);
        }
        return "item stopped " + w[3];
    }

    /**
     * The cast is unchecked, so a node of the wrong type fails only where the caller uses the
     * result as that type.
     */
    @SuppressWarnings("unchecked")
    public <T> T worker(String identifier) {
        DsxpDeviceTreeNode node = nodes.get(identifier);
        if (node == null) {
            throw new IllegalArgumentException("unknown node " + identifier);
        }
        return (T) node.getWorker();
    }

    /**
     * Preorder: a node is stored before its children, in the order getChildren gives them.
     */
    private void collect(DsxpDeviceTreeNode node) {
        nodes.put(node.identifier(), node);
        node.getChildren().forEach(this::collect);
    }

    /** Values as text; other objects as their getters' and public fields' values, two levels deep. */
    static String describe(Object value, int depth) {
        // depth starts at 0, so objects three levels down print only their toString, which also
        // stops endless recursion on cyclic references.
        if (value == null || value instanceof Number || value instanceof CharSequence || value instanceof Boolean
                || value instanceof Enum || depth > 2) {
            return String.valueOf(value);
        }
        // A Map is not a Collection and goes through the getter path below instead.
        if (value instanceof Collection) {
            List<String> items = new ArrayList<>();
            ((Collection<?>) value).forEach(item -> items.add(describe(item, depth + 1)));
            return items.toString();
        }
        List<String> fields = new ArrayList<>();
        for (Method method : value.getClass().getMethods()) {
            String name = method.getName();
            // Public no-argument instance getters and is-methods, leaving out getClass and
            // getPacketCounter.
            if (method.getParameterCount() == 0 && method.getDeclaringClass() != Object.class && !Modifier.isStatic(method.getModifiers())
                    && (name.startsWith("get") || name.startsWith("is")) && !name.equals("getPacketCounter")) {
                try {
                    // "getWeight" gives "Weight=" and "isOn" gives "On=".
                    fields.add(name.replaceFirst("^(get|is)", "") + "=" + describe(method.invoke(value), depth + 1));
                } catch (Exception e) {
                    // A getter that throws shows its full method name with "?".
                    fields.add(name + "=?");
                }
            }
        }
        for (Field field : value.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                try {
                    fields.add(field.getName() + "=" + describe(field.get(value), depth + 1));
                } catch (Exception e) {
                    fields.add(field.getName() + "=?");
                }
            }
        }
        // Natural String order makes the output independent of reflection order, e.g. isOn true
        // and a public field level 3 give "Light[On=true, level=3]", since capitals sort first.
        fields.sort(null);
        return value.getClass().getSimpleName() + fields;
    }
}
