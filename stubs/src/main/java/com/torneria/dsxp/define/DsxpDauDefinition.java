// Stand-in for the host platform's DAU definition.
package com.torneria.dsxp.define;

public class DsxpDauDefinition extends DsxpNodeDefinition {
    private final String dauType;

    public DsxpDauDefinition(String identifier, String dauType) {
        super(identifier);
        this.dauType = dauType;
    }

    public String getDauType() {
        return dauType;
    }
}
