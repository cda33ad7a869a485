/*
 * Parses pin layouts and addresses out of slash-separated device IDs. parsePinConf reads the last
 * segment as marks each followed by digits, with 'X' feeding inputPins and 'Y' feeding outputPins
 * in the order they appear. getAddress returns the segment before the last one.
 */
package com.torneria.mit.dsp.util;

import com.torneria.dsxp.util.ListUtils;
import com.torneria.dsxp.util.StringUtils;
import com.torneria.mit.dsp.MitDspException;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IOPinConfUtils {
    private static final Logger log = LoggerFactory.getLogger(IOPinConfUtils.class);

    /**
     * Matches the last two slash-free segments at the end of an ID; group 1 is the one before the
     * last, for example "B12" in "rack/B12/X1Y2".
     */
    public static final Pattern DEVICE_ID_PATTERN = Pattern.compile("([^/]+)/([^/]+)$");


    public static class PinConf{
        public final List<Integer> inputPins = ListUtils.newArrayList();
        public final List<Integer> outputPins = ListUtils.newArrayList();

        /**
         * Any index outside 0 to size-1 yields defVal instead of throwing.
         */
        public int getOutputPin(int index, int defVal){
            if(index >= outputPins.size() || index < 0){
                return defVal;
            }
            return outputPins.get(index);
        }

        public int getInputPin(int index, int defVal){
            if(index >= inputPins.size() || index < 0){
                return defVal;
            }
            return inputPins.get(index);
        }

        public int getFirstInputPin(int defVal){
            return getInputPin(0, defVal);
        }

        public int getFirstOutputPin(int defVal) {
            return getOutputPin(0, defVal);
        }

        @Override
        public String toString() {
            return "CONF["
                    +"in=" + inputPins
                    +",out=" + outputPins
                    + "]";
        }
    }

    public static final String INPUT_PIN_MARK = "X";
    public static final String OUTPUT_PIN_MARK = "Y";

    /**
     * For "dev/X1X2Y10" the segment "X1X2Y10" gives in=[1,2] and out=[10]: index steps past each
     * mark and then past the run of digits read after it.
     */
    public static PinConf parsePinConf(String deviceId) throws MitDspException {
        int lastSlashIndex = deviceId.lastIndexOf('/');
        if(lastSlashIndex>=0){
            deviceId = deviceId.substring(lastSlashIndex + 1);
        }
        PinConf pinConf = new PinConf();
        char[] charSeq = deviceId.toCharArray();
        int index = 0;
        while (index < charSeq.length){
            char mark = charSeq[index];
            index++;
            List<Integer> pins;
            if(mark == 'X'){
                pins = pinConf.inputPins;
            }else if(mark=='Y'){
                pins = pinConf.outputPins;
            } else {
                // Any other character, including a digit with no mark before it, is logged and
                // skipped one character at a time.
                log.warn("[{}]:Invalid mark[{}]", deviceId, mark);
                continue;
            }
            String numberStr = readNextNumber(charSeq, index);
            // A mark with no digits after it adds nothing, and scanning resumes at the character
            // after the mark.
            if(StringUtils.isBlank(numberStr)){
                continue;
            }
            index += numberStr.length();
            int pin = parseInt(numberStr);
            pins.add(pin);
        }
        return pinConf;
    }

    /**
     * Called only with a non-empty run of digits, so the fallback to 0 catches runs too large for
     * an int, such as "X99999999999".
     */
    private static int parseInt(String str){
        try {
            return Integer.parseInt(str);
        }catch (Exception e){
            log.error("Error on parse int[{}],use default 0", str, e);
            return 0;
        }
    }

    /**
     * Advances its own copy of index, so the caller moves forward by the length of the result; the
     * result is empty when index is at the end or points at a character that is not an ASCII
     * digit.
     */
    private static String readNextNumber(char[] charSeq, int index){
        StringBuilder sb = new StringBuilder();
        while (index < charSeq.length){
            char ch = charSeq[index];
            index++;
            if(ch>='0'&&ch<='9'){
                sb.append(ch);
                continue;
            }
            break;
        }
        return sb.toString();
    }

    private static boolean isValidMark(String mark){
        if(StringUtils.isBlank(mark)){
            return false;
        }
        switch (mark){
            case INPUT_PIN_MARK:
            case OUTPUT_PIN_MARK:
                return true;
            default:
                return false;
        }
    }

    /**
     * An ID with no slash, or one ending in a slash, does not match and throws MitDspException.
     */
    public static String getAddress(String deviceId) throws MitDspException {
        Matcher matcher = DEVICE_ID_PATTERN.matcher(deviceId);
        if(!matcher.find()){
            throw new MitDspException("Invalid(format) locker deviceID:" + deviceId);
        }
        String address = matcher.group(1);
        if(StringUtils.isBlank(address)){
            throw new MitDspException("Invalid(format) locker deviceID:" + deviceId);
        }
        return address;
    }
}
