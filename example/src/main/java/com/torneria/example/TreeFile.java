package com.torneria.example;

import com.torneria.dsxp.define.DsxpConnectionDefinition;
import com.torneria.dsxp.define.DsxpDauDefinition;
import com.torneria.dsxp.define.DsxpDeviceDefinition;
import com.torneria.dsxp.define.DsxpNodeDefinition;
import com.torneria.dsxp.tree.DsxpConnectionNode;
import com.torneria.dsxp.tree.DsxpDauNode;
import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.dsxp.tree.DsxpDeviceTree;
import com.torneria.dsxp.tree.DsxpDeviceTreeNode;
import com.torneria.dsxp.tree.DsxpDriverGroupNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

/**
 * Reads a tree definition file, one node a line, nested by indentation:
 * <pre>
 * conn   &lt;id&gt; &lt;tcp|uart&gt; [key=value ...]        (tcp: host, port; uart: port, baud_rate)
 *   dau  &lt;id&gt; &lt;type&gt; [key=value ...]
 *     device &lt;id&gt; &lt;type&gt; &lt;deviceId&gt; [key=value ...]
 *       device ...                                 (devices nest under devices)
 * </pre>
 * Blank lines, lines starting with # and host command lines starting with "bind " (HostExample runs
 * them before the first cycle) are skipped. The overrides are set on every connection, so
 * one file serves any port.
 */
public final class TreeFile {
    private TreeFile() {
    }

    public static DsxpDriverGroupNode load(Path file, Map<String, String> connOverrides, DsxpDeviceTree tree) throws IOException {
        DsxpDriverGroupNode group = new DsxpDriverGroupNode(new DsxpNodeDefinition("mit_dsp"), tree);
        Deque<Object[]> stack = new ArrayDeque<>();
        stack.push(new Object[]{-1, group});
        int lineNo = 0;
        for (String line : Files.readAllLines(file)) {
            lineNo++;
            String text = line.strip();
            if (text.isEmpty() || text.startsWith("#") || text.startsWith("bind ")) {
                continue;
            }
            int indent = line.indexOf(text.charAt(0));
            while ((int) stack.peek()[0] >= indent) {
                stack.pop();
            }
            DsxpDeviceTreeNode parent = (DsxpDeviceTreeNode) stack.peek()[1];
            String[] words = text.split("\\s+");
            DsxpDeviceTreeNode node;
            int props;
            switch (words[0]) {
                case "conn":
                    node = new DsxpConnectionNode(new DsxpConnectionDefinition(words[1], words[2]), (DsxpDriverGroupNode) parent);
                    node.getDef().props().putAll(connOverrides);
                    props = 3;
                    break;
                case "dau":
                    node = new DsxpDauNode(new DsxpDauDefinition(words[1], words[2]), (DsxpConnectionNode) parent);
                    props = 3;
                    break;
                case "device":
                    node = new DsxpDeviceNode(new DsxpDeviceDefinition(words[1], words[2], words[3]), parent);
                    props = 4;
                    break;
                default:
                    throw new IOException(file + ":" + lineNo + ": unknown node kind " + words[0]);
            }
            for (int i = props; i < words.length; i++) {
                String[] pair = words[i].split("=", 2);
                node.getDef().props().putIfAbsent(pair[0], pair.length > 1 ? pair[1] : "");
            }
            stack.push(new Object[]{indent, node});
        }
        return group;
    }
}
