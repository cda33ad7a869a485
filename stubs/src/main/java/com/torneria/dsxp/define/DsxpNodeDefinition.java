// Stand-in for the host platform's node definition: identifier and props shared by every getter.
package com.torneria.dsxp.define;

public class DsxpNodeDefinition {
    private final String identifier;
    private final DsxpNodeDefinitionProps props = new DsxpNodeDefinitionProps();

    public DsxpNodeDefinition(String identifier) {
        this.identifier = identifier;
    }

    public String identifier() {
        return identifier;
    }

    public DsxpNodeDefinitionProps props() {
        return props;
    }

    @Override
    public String toString() {
        return identifier + props;
    }
}
