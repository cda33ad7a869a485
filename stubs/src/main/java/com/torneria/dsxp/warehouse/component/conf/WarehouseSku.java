// Stand-in for the host platform's SKU conf of a component; apw is the average piece weight.
package com.torneria.dsxp.warehouse.component.conf;

import java.math.BigDecimal;

public class WarehouseSku {
    private final String no;
    private final String name;
    private final String spec;
    private final BigDecimal apw;
    private final BigDecimal apwToleranceRate;

    public WarehouseSku(String no, String name, String spec, BigDecimal apw, BigDecimal apwToleranceRate) {
        this.no = no;
        this.name = name;
        this.spec = spec;
        this.apw = apw;
        this.apwToleranceRate = apwToleranceRate;
    }

    public String getNo() {
        return no;
    }

    public String getName() {
        return name;
    }

    public String getSpec() {
        return spec;
    }

    public BigDecimal getApw() {
        return apw;
    }

    /** May be null; the caller then uses its own default. */
    public BigDecimal getApwToleranceRate() {
        return apwToleranceRate;
    }
}
