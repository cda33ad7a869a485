// Stand-in for the host platform's connection definition.
package com.torneria.dsxp.define;

public class DsxpConnectionDefinition extends DsxpNodeDefinition {
    private final String subProtocol;

    public DsxpConnectionDefinition(String identifier, String subProtocol) {
        super(identifier);
        this.subProtocol = subProtocol;
    }

    public String getSubProtocol() {
        return subProtocol;
    }
}
