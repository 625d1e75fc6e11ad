package com.drarivik.duba.socketbinder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Four-byte integer fields of the socket frames.
 */
public class UnitConvert {

    /** The first four bytes of buf as an int; 0 when fewer than four bytes are given. */
    public static int bytes2int(byte[] buf, ByteOrder order) {
        if (buf == null || buf.length < 4) {
            return 0;
        }
        return ByteBuffer.wrap(buf, 0, 4).order(order).getInt();
    }

    public static byte[] int2bytes(int value, ByteOrder order) {
        return ByteBuffer.allocate(4).order(order).putInt(value).array();
    }
}
