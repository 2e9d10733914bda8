package com.netease.nimlib.push.packet.marshal;

import com.netease.nimlib.push.packet.PacketHeader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads a packet that Pack wrote, from the front; reading past its end throws
 * BufferUnderflowException.
 */
public class Unpack {
    private final ByteBuffer buffer;

    public Unpack(byte[] data) {
        buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    public byte popByte() {
        return buffer.get();
    }

    public short popShort() {
        return buffer.getShort();
    }

    public void unmarshal(PacketHeader header) {
        header.unmarshal(this);
    }

    @Override
    public String toString() {
        return "Unpack{" + buffer.remaining() + " bytes left}";
    }
}
