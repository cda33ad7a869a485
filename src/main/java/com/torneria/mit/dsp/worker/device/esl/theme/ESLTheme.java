/*
 * Named table mapping slot indexes to ESLColor values. Chained withColor calls fill it, and
 * getColor reads it with a fallback for empty slots.
 */
package com.torneria.mit.dsp.worker.device.esl.theme;

import com.torneria.dsxp.util.MapUtils;

import java.util.Map;

public class ESLTheme
{
    private final String name;

    private final Map<Integer, ESLColor> colorTable;

    public ESLTheme(String name)
    {
        this.name = name;
        this.colorTable = MapUtils.newHashMap();
    }

    /**
     * Keeps the given map itself, so later withColor calls write into the caller's map.
     */
    public ESLTheme(String name, Map<Integer, ESLColor> colorTable)
    {
        this.name = name;
        this.colorTable = colorTable;
    }

    public String getName()
    {
        return name;
    }

    /**
     * A missing slot yields ESLColor.DEFAULT, so an unset index such as 9 gives 0 for both
     * foreground and background, and this method never returns null.
     */
    public ESLColor getColor(int index)
    {
        ESLColor eslColor = this.colorTable.get(index);
        return eslColor == null? ESLColor.DEFAULT : eslColor;
    }

    public int getBackgroundColor(int index)
    {
        return getColor(index).getBackgroundColor();
    }

    public int getForegroundColor(int index)
    {
        return getColor(index).getForegroundColor();
    }

    /**
     * Replaces any existing entry for the index and returns this for chaining.
     */
    public ESLTheme withColor(int index, ESLColor color)
    {
        this.colorTable.put(index, color);
        return this;
    }

    /**
     * Builds the new theme from MapUtils.newHashMap(colorTable). ESLThemes derives its named
     * variants this way before overriding slots.
     */
    public ESLTheme copyAs(String name)
    {
        return new ESLTheme(name, MapUtils.newHashMap(colorTable));
    }
}
