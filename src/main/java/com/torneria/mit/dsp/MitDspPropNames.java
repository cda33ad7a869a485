/*
 * Collects the string keys under which device properties are read and written, grouped into nested
 * classes by kind of device. The keys are plain constants with no lookup logic. The same string
 * can appear in more than one group, so a key alone does not tell which group it came from.
 */
package com.torneria.mit.dsp;

public class MitDspPropNames {

    public static class WeightSensor {

        public static final String ALGORITHM_MODE = "algo_mode";
        public static final String ALGORITHM_OBJECT_TYPE = "algo_obj_type";

        /**
         * Same string as ESL.TRACKER_ENABLE; both are "tracker".
         */
        public static final String TRACKER_ENABLE = "tracker";

    }

    public static class ESL {

        public static final String THEME = "theme";
        public static final String IMAGE_ENABLE = "image_enable";

        public static final String TRACKER_ENABLE = "tracker";

    }

    public static class LightDau {

        /**
         * MitDspConstants.DEFAULT_WORKSHEET_LIGHT_TAG holds "red", the same string as
         * DiscreteIoDevice.RED.
         */
        public static final String WORKSHEET_LIGHT_TAG = "ws_light";

    }

    /**
     * The pin keys here carry an io_ prefix, while RED, YELLOW, BLUE and TAG are bare words with
     * no prefix.
     */
    public static class DiscreteIoDevice {

        public static final String INPUT_PAGES = "io_input_pages";
        public static final String OUTPUT_PAGES = "io_output_pages";
        public static final String PULSE_DELAY = "io_pulse_delay";

        public static final String IO_INPUT_REVERS = "io_input_reverse";
        public static final String IO_OUTPUT_REVERS = "io_output_reverse";
        public static final String IO_OUTPUT_DELAY = "io_output_delay";
        public static final String IO_PULSE_DURATION = "io_pulse_duration";

        public static final String IO_PIN_PAGE = "io_pin_page";
        public static final String IO_GATE_ROLE = "io_gate_role";

        public static final String RED = "red";
        public static final String YELLOW = "yellow";
        public static final String BLUE = "blue";

        public static final String TAG = "tag";

    }

    /**
     * Apart from the f_ filter keys, these keys are spelled out in full, such as weight_ and
     * inventory_.
     */
    public static class WTDAU {

        public static final String HOST_MODE = "host_mode";

        public static final String WEIGHT_INC = "weight_inc";
        public static final String WEIGHT_UNIT = "weight_unit";
        public static final String WEIGHT_TARE = "weight_tare";
        public static final String WEIGHT_DECIMALS = "weight_decimals";

        public static final String INVENTORY_START = "inventory_start";

        public static final String INVENTORY_FROM = "inventory_from";

        public static final String CNT_UNIT = "cnt_unit";
        public static final String CNT_INC = "cnt_inc";

        public static final String FILTER_ENABLE = "f_enable";
        public static final String FILTER_DELTA = "f_delta";
        public static final String FILTER_TTL = "f_ttl";

    }

}
