/*
 * Wraps a `BigDecimal` for protocol use. Equality and hashing follow `BigDecimal`, while `dump`
 * narrows the value to a float, so digits beyond float precision are lost in the encoded bytes.
 */
package com.torneria.mit.dsp.protocol.packet.content.type;

import com.torneria.dsxp.util.DecimalUtils;
import com.torneria.dsxp.util.SmallEndianByteUtils;

import java.math.BigDecimal;
import java.util.Objects;

public class DspDecimal implements DspDataType {
    public static final DspDecimal ZERO = valueOf(BigDecimal.ZERO);
    public static final DspDecimal ONE = valueOf(BigDecimal.ONE);

    public static double doubleValue(DspDecimal dspDecimal, double defVal) {
        // A null wrapper yields `defVal`; otherwise the wrapped value goes to `DecimalUtils` with
        // the same default.
        return dspDecimal == null ? defVal : DecimalUtils.doubleValue(dspDecimal.getVal(), defVal);
    }

    private final BigDecimal val;

    public DspDecimal(BigDecimal val) {
        this.val = val;
    }

    public static DspDecimal valueOf(BigDecimal val) {
        // Returns null rather than wrapping null.
        if (val == null) return null;
        return new DspDecimal(val);
    }

    public static DspDecimal valueOf(double val) {
        // `BigDecimal.valueOf` goes through the double's string form, so 0.1 becomes exactly 0.1
        // with scale 1.
        return new DspDecimal(BigDecimal.valueOf(val));
    }

    @Override
    public byte[] dump() {
        return SmallEndianByteUtils.floatToBytes(val.floatValue());
    }

    public BigDecimal getVal() {
        return val;
    }

    public double doubleValue(double defVal) {
        return val == null ? defVal : val.doubleValue();
    }

    @Override
    public String toString() {
        return DecimalUtils.toString(val);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(val);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DspDecimal)) return false;
        DspDecimal other = (DspDecimal) obj;
        // `BigDecimal` equality includes scale, so 1.0 and 1.00 are unequal here.
        return Objects.equals(other.val, val);
    }
}
