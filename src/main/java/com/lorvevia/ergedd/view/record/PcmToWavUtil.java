/*
 * Turns a raw PCM file into a WAV file. pcmToWav takes the PCM file's length, writes the header
 * that header() builds from it and the fixed format constants, and then copies the samples
 * unchanged in 8 KB chunks. The write helpers put ASCII tags and little-endian integers into the
 * header array at fixed offsets. One shared instance is reached through getInstance.
 */
package com.lorvevia.ergedd.view.record;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wraps the raw PCM that AudioRecorder captures (SAMPLE_RATE Hz, mono, 16-bit little endian) in a
 * WAV file by writing the 44-byte RIFF header in front of the samples.
 */
public class PcmToWavUtil {

    public static final int SAMPLE_RATE = 16000;
    public static final int CHANNELS = 1;
    public static final int BITS_PER_SAMPLE = 16;

    public static PcmToWavUtil getInstance() {
        return InstanceHolder.instance;
    }

    public static abstract class InstanceHolder {
        /**
         * Java class initialization creates the instance when getInstance first reads this field.
         */
        public static PcmToWavUtil instance = new PcmToWavUtil();
    }

    /**
     * Writes wavPath from pcmPath; with deletePcm the .pcm file is removed afterwards.
     */
    public void pcmToWav(String pcmPath, String wavPath, boolean deletePcm) throws IOException {
        File pcmFile = new File(pcmPath);
        // The length is read before copying because both size fields of the header depend on it.
        long dataLength = pcmFile.length();
        try (InputStream in = new FileInputStream(pcmFile); OutputStream out = new FileOutputStream(wavPath)) {
            out.write(header(dataLength));
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        if (deletePcm) {
            pcmFile.delete();
        }
    }

    public static byte[] header(long dataLength) {
        // 16000 Hz × 1 channel × 16 bits / 8 = 32000 bytes per second.
        int byteRate = SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8;
        byte[] header = new byte[44];
        writeAscii(header, 0, "RIFF");
        // The RIFF size counts everything after its own 8 bytes: data plus the remaining 36 header
        // bytes, so two seconds (64000 bytes) gives 64036.
        writeInt(header, 4, (int) (dataLength + 36));
        writeAscii(header, 8, "WAVE");
        writeAscii(header, 12, "fmt ");
        // The fmt chunk is 16 bytes long, and format 1 marks uncompressed PCM.
        writeInt(header, 16, 16);
        writeShort(header, 20, 1);
        writeShort(header, 22, CHANNELS);
        writeInt(header, 24, SAMPLE_RATE);
        writeInt(header, 28, byteRate);
        // Block align is the bytes per sample frame: 1 × 16 / 8 = 2.
        writeShort(header, 32, CHANNELS * BITS_PER_SAMPLE / 8);
        writeShort(header, 34, BITS_PER_SAMPLE);
        writeAscii(header, 36, "data");
        writeInt(header, 40, (int) dataLength);
        return header;
    }

    public static void writeAscii(byte[] target, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            target[offset + i] = (byte) text.charAt(i);
        }
    }

    public static void writeInt(byte[] target, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            // Lowest byte first: 64036 (0xFA24) is written as 24 FA 00 00.
            target[offset + i] = (byte) (value >> (8 * i));
        }
    }

    public static void writeShort(byte[] target, int offset, int value) {
        // The same little-endian order, cut to two bytes.
        target[offset] = (byte) value;
        target[offset + 1] = (byte) (value >> 8);
    }
}
