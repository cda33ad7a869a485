/*
 * Converts weights between kg, g, ton and jin by way of grams: toGram multiplies by a per-unit
 * rate and gramToOtherUnit divides by the same rate. to chains the two steps, and isValidUnit
 * checks a unit against the same four names. The String switches match names exactly, so "KG" is
 * rejected.
 */
package com.torneria.mit.dsp.util;

import com.torneria.dsxp.util.DecimalUtils;
import com.torneria.dsxp.util.StringUtils;
import com.torneria.mit.dsp.MitDspException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;

public class WeightUnits {

    /**
     * The gram value is set to this scale before any division, whatever the target unit.
     */
    public static final int KG_SCALE = 4;

    public static final BigDecimal G_TO_JIN_RATE = BigDecimal.valueOf(500L);
    public static final BigDecimal G_TO_TON_RATE = BigDecimal.valueOf(1000L * 1000L);
    public static final String KG = "kg";
    public static final String G = "g";
    public static final String TON = "ton";
    public static final String JIN = "jin";

    /**
     * An unknown unit throws MitDspException and a null unit makes the switch throw
     * NullPointerException. The product keeps the source's scale, so 2 jin gives 1000 g and 1.5
     * ton gives 1500000.0 g.
     */
    public static BigDecimal toGram(BigDecimal source, String sourceUnit) throws MitDspException {
        if (source == null) {
            return null;
        }
        BigDecimal rate;
        switch (sourceUnit) {
            case KG:
                rate = DecimalUtils.THOUSAND;
                break;
            case G:
                rate = DecimalUtils.ONE;
                break;
            case TON:
                rate = G_TO_TON_RATE;
                break;
            case JIN:
                rate = G_TO_JIN_RATE;
                break;
            default:
                throw new MitDspException("Invalid source unit:" + sourceUnit);
        }
        return source.multiply(rate);
    }

    /**
     * The source is set to scale 4 before dividing, and the quotient keeps that scale. So 1500 g
     * gives 1.5000 kg and 1 g gives 0.0010 jin, with HALF_UP at the 4th decimal. A null source
     * returns null.
     */
    public static BigDecimal gramToOtherUnit(BigDecimal source, String targetUnit) throws MitDspException {
        if (source == null) {
            return null;
        }
        BigDecimal rate;
        switch (targetUnit) {
            case KG:
                rate = DecimalUtils.THOUSAND;
                break;
            case G:
                rate = DecimalUtils.ONE;
                break;
            case TON:
                rate = G_TO_TON_RATE;
                break;
            case JIN:
                rate = G_TO_JIN_RATE;
                break;
            default:
                throw new MitDspException("Invalid source unit:" + targetUnit);
        }
        return source.setScale(KG_SCALE, RoundingMode.HALF_UP)
                .divide(rate, RoundingMode.HALF_UP);
    }

    /**
     * Equal unit names return the source untouched, with no rescaling and no check that the unit
     * is valid. Otherwise a null source passes through both steps as null. Converting 3 jin to kg
     * gives 1500 g and then 1.5000 kg.
     */
    public static BigDecimal to(BigDecimal source, String sourceUnit, String targetUnit) throws MitDspException {
        if (Objects.equals(sourceUnit, targetUnit)) {
            return source;
        }
        BigDecimal gram = toGram(source, sourceUnit);
        return gramToOtherUnit(gram, targetUnit);
    }

    public static boolean isValidUnit(String unit) {
        if (StringUtils.isBlank(unit)) {
            return false;
        }
        switch (unit) {
            case KG:
            case G:
            case TON:
            case JIN:
                return true;
            default:
                return false;
        }
    }

}
