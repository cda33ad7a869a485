// Stand-in for the host platform's component name conf; toString is the name.
package com.torneria.dsxp.warehouse.component.conf;

public class ComponentName {
    private final String name;

    public ComponentName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
