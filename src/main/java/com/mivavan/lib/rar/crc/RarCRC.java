/*
 * Computes two RAR checksums: a table-driven 32-bit CRC and a 16-bit add-and-rotate sum. Neither
 * one inverts its start value or its result, so callers pick the start value and can chain calls
 * across buffers.
 */
package com.mivavan.lib.rar.crc;

/*
 * CRC routines for RAR archives.
 */
public class RarCRC {

    private static final int[] crcTab = new int[256];

    static {
        for (int i = 0; i < 256; ++i) {
            int c = i;
            for (int j = 0; j < 8; ++j) {
                if ((c & 1) != 0) {
                    c = 0xEDB88320 ^ (c >>> 1);
                } else {
                    c >>>= 1;
                }
            }
            crcTab[i] = c;
        }
    }

    public static int checkCrc(int StartCRC, byte[] data, int offset, int Size) {
        // Limits the count to the bytes left after offset. The & 0xff below removes the sign
        // extension of each byte.
        int totalRead = Math.min(data.length - offset, Size);
        int c = StartCRC;
        for (int i = 0; i < totalRead; i++) {
            c = crcTab[(c ^ data[offset + i]) & 0xff] ^ (c >>> 8);
        }
        return c;
    }

    public static short checkOldCrc(short StartCRC, byte[] data, int Size) {
        int totalRead = Math.min(data.length, Size);
        short c = StartCRC;
        for (int i = 0; i < totalRead; i++) {
            c = (short) ((short) (data[i] & 0xff) + c);
            c &= 0xffff;
            // Rotates left by one bit within 16 bits, for example 0x8001 becomes 0x0003.
            c = (short) (((c & 0xffff) >>> 15) | (c << 1));
            c &= 0xffff;
        }
        return c;
    }
}
