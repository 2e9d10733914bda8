/*
 * Grows its buffer as values are appended. It hands out what was written without moving the write
 * position, so writing may go on after getData or toByteArray.
 */
package com.netease.nimlib.push.packet.marshal;

import com.netease.nimlib.push.packet.PacketHeader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Writes a packet, little-endian; a string is its UTF-8 byte count (int) and its bytes.
 */
public class Pack {
    private ByteBuffer buffer = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);

    private void ensure(int more) {
        if (buffer.remaining() < more) {
            // The new capacity is twice the old or just enough, whichever is larger. At position
            // 60 of 64, a string's 4-byte count fills the rest, and its 10 bytes then need a
            // larger buffer: max(128, 74) gives 128.
            ByteBuffer bigger = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, buffer.position() + more))
                    .order(ByteOrder.LITTLE_ENDIAN);
            // Flipping limits the copy to the bytes written so far, and bigger keeps the same
            // position after the copy.
            buffer.flip();
            bigger.put(buffer);
            buffer = bigger;
        }
    }

    public void putByte(byte value) {
        ensure(1);
        buffer.put(value);
    }

    public void putShort(short value) {
        ensure(2);
        buffer.putShort(value);
    }

    public void putInt(int value) {
        ensure(4);
        buffer.putInt(value);
    }

    public void putString(String value) {
        // The count is of UTF-8 bytes, not characters: "é" writes the count 2, then two bytes.
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        putInt(bytes.length);
        ensure(bytes.length);
        buffer.put(bytes);
    }

    public void put(PacketHeader header) {
        header.marshal(this);
    }

    public void put(ByteBuffer data) {
        ensure(data.remaining());
        buffer.put(data);
    }

    /**
     * What has been written so far, as a read-only view.
     */
    public ByteBuffer getData() {
        ByteBuffer data = buffer.duplicate();
        data.flip();
        return data.asReadOnlyBuffer();
    }

    public byte[] toByteArray() {
        ByteBuffer data = getData();
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        return bytes;
    }
}
