/*
 * Turns a header into bytes through Pack and back through Unpack. marshal and unmarshal handle the
 * fields in the same order, so a change to one order must be made in the other.
 */
package com.netease.nimlib.push.packet;

import com.netease.nimlib.push.packet.marshal.Pack;
import com.netease.nimlib.push.packet.marshal.Unpack;

/**
 * The header that starts every packet: service id, command id, serial id, tag and result code
 * (0 in requests), little-endian, 7 bytes.
 */
public class PacketHeader {
    private byte serviceId;
    private byte commandId;
    private short serialId;
    private byte tag;
    private short resCode;

    /**
     * Used when a reply is read: unmarshal then fills every field.
     */
    public PacketHeader() {
    }

    public PacketHeader(byte serviceId, byte commandId, short serialId) {
        this.serviceId = serviceId;
        this.commandId = commandId;
        this.serialId = serialId;
    }

    public short getResCode() {
        return resCode;
    }

    /**
     * Service 2, command 2 and serial 1 write the bytes 02 02 01 00 00 00 00, with each short's
     * low byte first.
     */
    public void marshal(Pack pack) {
        pack.putByte(serviceId);
        pack.putByte(commandId);
        pack.putShort(serialId);
        pack.putByte(tag);
        pack.putShort(resCode);
    }

    public void unmarshal(Unpack unpack) {
        serviceId = unpack.popByte();
        commandId = unpack.popByte();
        serialId = unpack.popShort();
        tag = unpack.popByte();
        resCode = unpack.popShort();
    }

    @Override
    public String toString() {
        return "PacketHeader{sid=" + serviceId + ", cid=" + commandId + ", serial=" + serialId
                + ", tag=" + tag + ", resCode=" + resCode + '}';
    }
}
