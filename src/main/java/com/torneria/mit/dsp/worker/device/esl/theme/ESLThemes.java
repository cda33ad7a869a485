/*
 * Registry of named themes, built once during class initialization. The default theme is built
 * first, then the sbx and sew themes copy it and override a few slots, and all three are stored by
 * name. get looks a theme up by name and falls back to the default.
 */
package com.torneria.mit.dsp.worker.device.esl.theme;

import com.torneria.dsxp.util.MapUtils;
import com.torneria.mit.dsp.protocol.constants.DspColors16Bit;

import java.util.Map;

public class ESLThemes
{
    public static final String DEFAULT = "default";

    public static final String SBX = "sbx";

    public static final String SEW = "sew";

    /**
     * Built before THEME_TABLE exists, which works because loadDefaultTheme never touches the
     * table.
     */
    public static final ESLTheme DEFAULT_THEME = loadDefaultTheme();

    private static final Map<String, ESLTheme> THEME_TABLE = MapUtils.newHashMap();

    /**
     * This block must stay after THEME_TABLE's declaration, because static initializers run in
     * textual order and the table would still be null if the block ran earlier.
     */
    static
    {
        loadThemes();
    }

    // colors given as 32-bit ARGB values
    private static ESLTheme loadDefaultTheme()
    {
        ESLTheme theme = new ESLTheme(DEFAULT);
        // Slots 1 to 5 get only a foreground, so their background is DEFAULT_COLOR; slots 6 to 8
        // set both colors.
        theme.withColor(1, ESLColor.of(0xFFFFFFFF))
                .withColor(2, ESLColor.of(0xFF000000))
                .withColor(3, ESLColor.of(0xFF000000))
                .withColor(4, ESLColor.of(0xFFFF0000))
                .withColor(5, ESLColor.of(0xFFFFFFFF))
                .withColor(6, ESLColor.of(DspColors16Bit.RED, DspColors16Bit.WHITE))
                .withColor(7, ESLColor.of(DspColors16Bit.WHITE, DspColors16Bit.RED))
                .withColor(8, ESLColor.of(0xFF000000, 0xFFFFFFFF))
                ;
        return theme;
    }

    private static void loadThemes()
    {
        THEME_TABLE.put(DEFAULT_THEME.getName(), DEFAULT_THEME);
        // for sbx theme
        loadSBXTheme();
        // for sew theme
        loadSEWTheme();
    }

    /**
     * The copy is registered before it is customized, so later withColor calls change the theme
     * already stored in the table.
     */
    private static ESLTheme copyFromDefault(String name)
    {
        ESLTheme theme = DEFAULT_THEME.copyAs(name);
        THEME_TABLE.put(theme.getName(), theme);
        return theme;
    }

    private static void loadSBXTheme()
    {
        ESLTheme theme = copyFromDefault(SBX);
        // Overrides slots 1, 2 and 5; every other slot keeps the default theme's color.
        theme.withColor(2, ESLColor.of(0xFFFFFFFF))
                .withColor(1, ESLColor.of(0xFFFFFFFF))
                .withColor(5, ESLColor.of(0xFF808080))
                ;
    }

    private static void loadSEWTheme()
    {
        // Overrides the same slots as sbx, but slots 1 and 2 get different foregrounds.
        ESLTheme theme = copyFromDefault(SEW);
        theme.withColor(2, ESLColor.of(0xFF000000))
             .withColor(1, ESLColor.of(0xFF000000))
             .withColor(5, ESLColor.of(0xFF808080))
             ;
    }

    /**
     * Both null and an unknown name return DEFAULT_THEME, so callers never get null; get("sbx")
     * returns the registered sbx theme.
     */
    public static ESLTheme get(String name)
    {
        if (name == null) return DEFAULT_THEME;
        ESLTheme theme = THEME_TABLE.get(name);
        return theme == null? DEFAULT_THEME: theme;
    }



}
