/*
 * Base class for sensor devices that use two V2x commands through the worker's driver: reading a
 * page of float values and running a numbered function with integer parameters. Each method builds
 * a byte payload, sends it with driver().sendPacket and decodes the reply. MitDspException is
 * thrown when a value reply has the wrong length or a function reply reports failure.
 */
package com.torneria.mit.dsp.worker.device.x;

import com.torneria.dsxp.tree.DsxpDeviceNode;
import com.torneria.dsxp.util.ByteUtils;
import com.torneria.dsxp.util.SmallEndianByteUtils;
import com.torneria.mit.dsp.MitDspException;
import com.torneria.mit.dsp.protocol.constants.DspCommands;
import com.torneria.mit.dsp.protocol.constants.DspOperationResCode;
import com.torneria.mit.dsp.protocol.packet.DataPacket;
import com.torneria.mit.dsp.worker.device.AbstractDspDeviceWorker;

public abstract class DspXSensorDevice extends AbstractDspDeviceWorker {
    public DspXSensorDevice(DsxpDeviceNode node) {
        super(node);
    }

    /**
     * The request is the single page-number byte. The reply is cut into 4-byte groups, each
     * converted by SmallEndianByteUtils.bytesToFloat and widened to double. A 12-byte reply gives
     * 3 values read at offsets 0, 4 and 8. A zero-length reply passes the length check and returns
     * an empty array.
     */
    public double[] readXSensorValuePage(byte pageNum) throws MitDspException {
        byte[] packetContent = {pageNum};

        DataPacket resp = driver().sendPacket(DspCommands.V2x.READ_X_SENSOR_VALUE, packetContent);

        byte[] data = resp.data();
        if (data == null || data.length % 4 != 0) {
            throw new MitDspException("Invalid response :" + ByteUtils.byteHex(data));
        }

        // 解析数据
        int count = data.length / 4;

        double[] values = new double[count];

        for (int offset = 0; offset < data.length; offset += 4) {
            values[offset / 4] = SmallEndianByteUtils.bytesToFloat(data, offset, 4);
        }

        return values;
    }

    /**
     * The payload is the code followed by each parameter, 4 bytes apiece. Two parameters make 12
     * bytes, with the code at 0 and the parameters at 4 and 8, while an empty array sends only the
     * code. The timeout is handed to sendPacket unchanged.
     */
    public void doFunction(int funcCode, int[] params, int timeout) throws MitDspException {

        byte[] content = new byte[4 + (params.length * 4)];

        SmallEndianByteUtils.intToBytes(funcCode, content, 0, 4);
        for (int i = 0; i < params.length; i++) {
            SmallEndianByteUtils.intToBytes(params[i], content, 4 * (i + 1), 4);
        }

        DataPacket resp = driver().sendPacket(DspCommands.V2x.DO_FUNC, content, timeout);

        byte[] respData = resp.data();
        assert respData != null && respData.length >= 1;
        byte statusCode = respData[0];
        // On failure, any bytes after the status byte are decoded as the message text using the
        // platform default charset. A reply holding only the status byte gives "Error:" followed
        // by that byte's signed value.
        if (!DspOperationResCode.isSuccess(statusCode)) {
            String msg;
            if (respData.length > 1) {
                msg = new String(respData, 1, respData.length - 1);
            } else {
                msg = "Error:" + statusCode;
            }
            throw new MitDspException(msg);
        }
    }
}
