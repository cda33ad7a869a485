/*
 * Parses a field-operation reply starting at pos. The layout is resCode, fieldId and page as
 * single bytes, then all remaining bytes to the end of the array as value. SUCCESS is the resCode
 * value 0 to compare against getResCode(). Unlike the fast-pickup result, value stays null when no
 * bytes follow the header.
 */
package com.torneria.mit.dsp.protocol.packet.content.esl;

import com.torneria.dsxp.util.ByteUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.packet.content.DataPacketContentCache;
import com.torneria.mit.dsp.protocol.packet.content.SlaverDataPacketContent;

public class SimpleEslFieldOperationResult extends SlaverDataPacketContent {
    public static final int SUCCESS = 0; 
    private int resCode;
    private int fieldId;
    private int page;
    private byte[] value;

    public SimpleEslFieldOperationResult(DataPacketContentCache cache) {
        super(cache);
    }

    @Override
    public void reset() {
        resCode = 0;
        fieldId = 0;
        page = 0;
        value = null;
    }

    @Override
    public void parse(byte[] data, int pos) throws MitDspException {
        // Requires at least 3 bytes from pos; otherwise indexing throws
        // ArrayIndexOutOfBoundsException.
        resCode = ByteUtils.byteToInt(data[pos++]);
        fieldId = ByteUtils.byteToInt(data[pos++]);
        page = ByteUtils.byteToInt(data[pos++]);

        // Cleared first, so a recycled object never keeps the previous reply's value when this
        // reply has none.
        value = null;
        // pos already points past the 3 header bytes
        int len = data.length - pos;
        if (len <= 0) {
            return;
        }

        // With length 8 and a start pos of 2, pos is 5 here, len is 3, and bytes 5-7 are copied.
        value = new byte[len];
        System.arraycopy(data, pos, value, 0, len);
    }

    public int getResCode() {
        return resCode;
    }

    public int getFieldId() {
        return fieldId;
    }

    public int getPage() {
        return page;
    }

    public byte[] getValue() {
        return value;
    }
}
