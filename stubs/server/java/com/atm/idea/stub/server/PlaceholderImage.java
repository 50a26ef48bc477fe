package com.atm.idea.stub.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * 功能：后端替身（代替应用后端的图片地址）的占位图片：按名字生成一张单色小 PNG，颜色由名字的哈希决定。
 */
public class PlaceholderImage {

    private static final int SIZE = 32;

    public static byte[] png(String name) throws IOException {
        int h = name.hashCode();
        // 取中间亮度的颜色，避免太暗
        byte r = (byte) (0x40 + ((h >> 16) & 0xff) / 2);
        byte g = (byte) (0x40 + ((h >> 8) & 0xff) / 2);
        byte b = (byte) (0x40 + (h & 0xff) / 2);

        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < SIZE; y++) {
                z.write(0); // 行过滤方式：无
                for (int x = 0; x < SIZE; x++) {
                    z.write(r);
                    z.write(g);
                    z.write(b);
                }
            }
        }

        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(SIZE);
        d.writeInt(SIZE);
        d.writeByte(8); // 位深
        d.writeByte(2); // RGB
        d.writeByte(0);
        d.writeByte(0);
        d.writeByte(0);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(out);
        o.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(o, "IHDR", ihdr.toByteArray());
        chunk(o, "IDAT", raw.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }
}
