/*
 * Serializes a measurement device's configuration into the payload of the write-configuration
 * command and passes it to the inherited wrapMessage, which adds the frame and checksum. The
 * payload is one ID byte, a two-byte device sampling rate, then eight bytes per channel in list
 * order.
 */
package de.torteria.cermit.encoding;

import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.messages.MessageBuffer;
import de.torteria.cermit.sensorunitmodel.Channel;
import de.torteria.cermit.sensorunitmodel.MeasurementDevice;

public class EncodeWriteMeasurementDeviceCfg extends Encoder {

    public EncodeWriteMeasurementDeviceCfg() {
        super(Controller.getInstance().getProtocolConstants().getCMD_WRITE_MD_CFG());
    }

    /**
     * Generates a message encoding the command {@link Controller#writeMeasurementDeviceCfg(SensorUnit, MeasurementDevice)}
     * Message contains 3 + (8*numberOfChannels) bytes.
     *
     * @param measurementDevice used for getting the configuration of the measurement device.
     * @return encoded message
     */
    public byte[] getMessage(MeasurementDevice measurementDevice) {
        // Two channels give 3 + 16 = 19 bytes; each channel's writes below must total exactly
        // eight bytes (2+1+2+2+1) to fill this size.
        byte[] tempRes = new byte[3 + 8 * measurementDevice.getChannels().size()];
        MessageBuffer buffer = MessageBuffer.wrap(tempRes);
        buffer.put((byte) measurementDevice.getID());
        // The char cast keeps only the low 16 bits, so rates above 65535 wrap.
        buffer.putChar((char) measurementDevice.getSamplingRateHz());
        for (Channel channel : measurementDevice.getChannels()) {
            buffer.putChar((char) channel.getSamplingRateFactor());
            buffer.put((byte) channel.getResolutionBit());
            buffer.putShort((short) channel.getRangeLowerBound());
            buffer.putShort((short) channel.getRangeUpperBound());
            if (channel.isActive()) {
                buffer.put(Controller.getInstance().getProtocolConstants().getBOOL_BYTE_TRUE());
            } else {
                buffer.put(Controller.getInstance().getProtocolConstants().getBOOL_BYTE_FALSE());
            }
        }
        return wrapMessage(tempRes);
    }
}
