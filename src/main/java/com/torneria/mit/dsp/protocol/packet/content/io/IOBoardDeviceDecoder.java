/*
 * Sends a simple I/O command over a DspDriver and turns the reply into a
 * SimpleLockerOperationResult. writeOutPut builds a parameter object for a write to output pins
 * and passes it to sendIOCmd. sendIOCmd serializes it, sends it with a fixed timeout, checks the
 * result code at byte 12 of the reply, and parses the reply with all 32 pin positions filled in. A
 * reply shorter than 13 bytes, or one with a non-zero result code, becomes a MitDspException.
 */
package com.torneria.mit.dsp.protocol.packet.content.io;

import com.torneria.dsxp.util.ByteUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.constants.DiscreteIOMetadata;
import com.torneria.mit.dsp.protocol.constants.DspCommands;
import com.torneria.mit.dsp.protocol.driver.DspDriver;
import com.torneria.mit.dsp.protocol.packet.DataPacket;
import com.torneria.mit.dsp.protocol.packet.DataPacketVersions;
import com.torneria.mit.dsp.protocol.packet.factory.DataPacketContentFactory;

import java.util.Map;

public class IOBoardDeviceDecoder {
    private final DspDriver driver;
    public static final int OK = 0;
    public final int DEFAULT_IO_TIMEOUT = 500;
    public static final int MASK_ALL_POS = -1;
    /**
     * Every parameter and result object is created for this packet version through
     * DataPacketContentFactory.
     */
    private final int protocolVersion = DataPacketVersions.V21;

    public IOBoardDeviceDecoder(DspDriver driver){
        this.driver = driver;
    }

    public SimpleLockerOperationResult sendIOCmd(SimpleLockerOperationParam param) throws MitDspException {
        byte[] content = param.dump();
        ByteUtils.byteHex(content);
        DataPacket dataPacket = driver.sendPacket(DspCommands.V2x.SIMPLE_IO_OPERATION, content, DEFAULT_IO_TIMEOUT);
        // Runs once the send returns, before the reply is examined; if sendPacket throws, this
        // call is skipped.
        param.invalid();
        byte[] resp = dataPacket.data();
        // 13 bytes is the shortest reply that still holds the result code at index 12.
        if (resp == null || resp.length < 13) {
            throw new MitDspException("Invalidate IOOperation response:" + ByteUtils.byteHex(resp));
        }
        // Only a code of exactly 0 goes on to parsing; any other value throws, with a hex dump of
        // the reply.
        int resCode = resp[12];
        if (resCode == OK) {
            SimpleLockerOperationResult res = DataPacketContentFactory.createLockerOperationResult(protocolVersion);
            res.parse(dataPacket.data(), 0);
            // MASK_ALL_POS is -1, which has all 32 bits set, so items gets an entry from the state
            // word for each of positions 0 to 31.
            res.readState(MASK_ALL_POS);
            return res;
        } else {
            throw new MitDspException("Unexpect resCode:[" + resCode + "],packet content=[" + ByteUtils.byteHex(resp) + "]");
        }
    }

    public SimpleLockerOperationParam getLockerOperation() throws MitDspException {
        return DataPacketContentFactory.createLockerOperationParam(protocolVersion);
    }

    /**
     * Each map key must be a pin position from 0 to 31, or put throws before anything is sent, and
     * a null value throws NullPointerException on unboxing. The page is not set here. Example:
     * {0=true, 5=false} sends mask 0x21 and state 0x01.
     */
    public SimpleLockerOperationResult writeOutPut(Map<Integer, Boolean> values, int action, int delay, int duration) throws MitDspException{
        SimpleLockerOperationParam lockerOperationParam = getLockerOperation();
        lockerOperationParam.setFuncCode(DiscreteIOMetadata.FUNC_WRITE_OUT);
        lockerOperationParam.setActionMode(action);
        lockerOperationParam.setDelay(delay);
        lockerOperationParam.setDuration(duration);
        for(Map.Entry<Integer,Boolean> entry:values.entrySet()){
            lockerOperationParam.put(entry.getKey(),entry.getValue());
        }
        return sendIOCmd(lockerOperationParam);
    }
}
