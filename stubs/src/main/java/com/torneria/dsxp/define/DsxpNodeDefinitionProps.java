// Stand-in for the host platform's node property bag: a mutable string map, never null.
package com.torneria.dsxp.define;

import java.util.LinkedHashMap;

public class DsxpNodeDefinitionProps extends LinkedHashMap<String, String> {
}
