/*
 * Immutable pair of a foreground and a background color, plus integer constants used as slot
 * indexes in a theme's color table. ESLThemes fills slots 1 to 8 with literal indexes that match
 * these constants.
 */
package com.torneria.mit.dsp.worker.device.esl.theme;

public class ESLColor
{
    /**
     * These are slot keys passed to ESLTheme.getColor, not color values.
     */
    public static final int SKU_NO = 0x01;
    public static final int SKU_NAME = 0x02;
    public static final int INVENTORY_COUNT = 0x03;
    public static final int INVENTORY_COUNT_ERROR = 0x04;
    public static final int BIN_NO = 0x05;
    public static final int SKU_SPEC = 0x06;
    public static final int SALE_PRICE= 0x06;
    public static final int SALE_DISCOUNT= 0x07;
    public static final int IMAGE = 0x08;


    /**
     * Used as the background by the one-argument factory and for both sides of DEFAULT, which
     * ESLTheme returns for empty slots.
     */
    public static final int DEFAULT_COLOR = 0x00;

    public static final ESLColor DEFAULT = ESLColor.of(DEFAULT_COLOR, DEFAULT_COLOR);

    private final int foregroundColor;
    private final int backgroundColor;

    public static ESLColor of(int foregroundColor, int backgroundColor)
    {
        return new ESLColor(foregroundColor, backgroundColor);
    }

    /**
     * Only the foreground is given; the background becomes DEFAULT_COLOR.
     */
    public static ESLColor of(int foregroundColor)
    {
        return new ESLColor(foregroundColor, DEFAULT_COLOR);
    }

    public ESLColor(int foregroundColor, int backgroundColor)
    {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
    }

    public int getForegroundColor()
    {
        return foregroundColor;
    }

    public int getBackgroundColor()
    {
        return backgroundColor;
    }
}
