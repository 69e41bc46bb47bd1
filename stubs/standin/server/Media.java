package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Small valid files made in code: PNG images, WAV audio, MP4 videos (a still frame and a tune), SRT
 * and LRC text, zip archives; and the scoring of recorded audio.
 */
final class Media {

    static final int RATE = 8000;

    private Media() {
    }

    /* ---------------------------------------------------------------- images */

    /** A 96x96 PNG whose colours and disc come from the name. */
    static byte[] png(String name) {
        return png(name, 96, 96);
    }

    static byte[] png(String name, int width, int height) {
        int h = name.hashCode();
        int[] bg = {80 + (h & 0x7f), 80 + ((h >> 7) & 0x7f), 80 + ((h >> 14) & 0x7f)};
        int[] fg = {255 - bg[0] / 3, 255 - bg[1] / 3, 255 - bg[2] / 3};
        int radius = 20 + ((h >>> 21) & 15);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                int dx = x - width / 2, dy = y - height / 2;
                int[] c = dx * dx + dy * dy <= radius * radius ? fg : bg;
                raw.write(c[0]);
                raw.write(c[1]);
                raw.write(c[2]);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteBuffer ihdr = ByteBuffer.allocate(13);
        ihdr.putInt(width).putInt(height).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        pngChunk(out, "IHDR", ihdr.array());
        pngChunk(out, "IDAT", deflate(raw.toByteArray()));
        pngChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater(9);
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return out.toByteArray();
    }

    /** A 1x1 transparent GIF, the answer to tracking beacons. */
    static byte[] gif() {
        return new byte[]{'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, (byte) 0xff, (byte) 0xff,
                (byte) 0xff, 0, 0, 0, '!', (byte) 0xf9, 4, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2,
                'D', 1, 0, ';'};
    }

    /* ---------------------------------------------------------------- audio */

    /** 16-bit mono PCM at 8 kHz: a tune of soft tones picked from the seed, filling the duration. */
    static short[] tune(String seed, double seconds) {
        int total = (int) (seconds * RATE);
        short[] pcm = new short[total];
        double[] scale = {261.6, 293.7, 329.6, 349.2, 392.0, 440.0, 493.9, 523.3};
        int h = seed.hashCode();
        int noteLen = RATE / 2;
        for (int start = 0, n = 0; start < total; start += noteLen, n++) {
            double f = scale[Math.floorMod(h + n * 7 + (h >> (n % 16)), scale.length)];
            for (int i = 0; i < noteLen && start + i < total; i++) {
                double env = Math.min(1.0, Math.min(i, noteLen - i) / 400.0);
                pcm[start + i] = (short) (Math.sin(2 * Math.PI * f * i / RATE) * 6000 * env);
            }
        }
        return pcm;
    }

    /** A short spoken-like sound for a word: one tone burst per syllable. */
    static short[] word(String text) {
        int syllables = Math.max(1, text.toLowerCase(Locale.ROOT).replaceAll("[^aeiouy]+", " ").trim().split(" ").length);
        return tune(text, 0.35 * syllables + 0.3);
    }

    static byte[] wav(short[] pcm) {
        ByteBuffer b = ByteBuffer.allocate(44 + pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.length * 2);
        b.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
        b.putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.length * 2);
        for (short s : pcm) b.putShort(s);
        return b.array();
    }

    private static final int VIDEO_WIDTH = 640, VIDEO_HEIGHT = 360;

    /**
     * An MP4 (ISO base media file) of the given duration: a video track of one PNG frame
     * (VIDEO_WIDTH x VIDEO_HEIGHT, its size in the track header) and a track of 16-bit PCM
     * ('sowt'); the stand-in video for an episode.
     */
    static byte[] mp4(String seed, double seconds) {
        short[] pcm = tune(seed, seconds);
        byte[] samples = new byte[pcm.length * 2];
        ByteBuffer.wrap(samples).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(pcm);
        byte[] frame = png(seed, VIDEO_WIDTH, VIDEO_HEIGHT);
        int durationMs = (int) Math.round(seconds * 1000);
        byte[] ftyp = box("ftyp", cat("isom".getBytes(StandardCharsets.US_ASCII), be(512),
                "isomiso2mp41".getBytes(StandardCharsets.US_ASCII)));
        byte[] moov = moov(durationMs, pcm.length, frame.length, 0);
        moov = moov(durationMs, pcm.length, frame.length, ftyp.length + moov.length + 8);
        return cat(ftyp, moov, box("mdat", cat(samples, frame)));
    }

    private static byte[] moov(int durationMs, int sampleCount, int frameSize, int dataOffset) {
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        byte[] mvhd = box("mvhd", cat(be(0), be(0), be(0), be(1000), be(durationMs), be(0x10000),
                be16(0x100), new byte[10], be(matrix), new byte[24], be(3)));
        byte[] tkhd = box("tkhd", cat(be(0x3), be(0), be(0), be(1), be(0), be(durationMs), new byte[8],
                be16(0), be16(0), be16(0x100), be16(0), be(matrix), be(0), be(0)));
        byte[] mdhd = box("mdhd", cat(be(0), be(0), be(0), be(RATE), be(sampleCount), be16(0x55c4), be16(0)));
        byte[] hdlr = box("hdlr", cat(be(0), be(0), "soun".getBytes(StandardCharsets.US_ASCII), new byte[12],
                "SoundHandler\0".getBytes(StandardCharsets.US_ASCII)));
        byte[] smhd = box("smhd", cat(be(0), be16(0), be16(0)));
        byte[] dinf = box("dinf", box("dref", cat(be(0), be(1), box("url ", be(1)))));
        byte[] sowt = box("sowt", cat(new byte[6], be16(1), new byte[8], be16(1), be16(16), be16(0), be16(0),
                be(RATE << 16)));
        byte[] stbl = box("stbl", cat(
                box("stsd", cat(be(0), be(1), sowt)),
                box("stts", cat(be(0), be(1), be(sampleCount), be(1))),
                box("stsc", cat(be(0), be(1), be(1), be(sampleCount), be(1))),
                box("stsz", cat(be(0), be(2), be(sampleCount))),
                box("stco", cat(be(0), be(1), be(dataOffset)))));
        byte[] minf = box("minf", cat(smhd, dinf, stbl));
        byte[] trak = box("trak", cat(tkhd, box("mdia", cat(mdhd, hdlr, minf))));
        return box("moov", cat(mvhd, trak, videoTrak(durationMs, frameSize, dataOffset + sampleCount * 2, matrix)));
    }

    /** Track 2: one PNG frame ('png ') shown for the whole duration. */
    private static byte[] videoTrak(int durationMs, int frameSize, int frameOffset, int[] matrix) {
        byte[] tkhd = box("tkhd", cat(be(0x3), be(0), be(0), be(2), be(0), be(durationMs), new byte[8],
                be16(0), be16(0), be16(0), be16(0), be(matrix), be(VIDEO_WIDTH << 16), be(VIDEO_HEIGHT << 16)));
        byte[] mdhd = box("mdhd", cat(be(0), be(0), be(0), be(1000), be(durationMs), be16(0x55c4), be16(0)));
        byte[] hdlr = box("hdlr", cat(be(0), be(0), "vide".getBytes(StandardCharsets.US_ASCII), new byte[12],
                "VideoHandler\0".getBytes(StandardCharsets.US_ASCII)));
        byte[] entry = box("png ", cat(new byte[6], be16(1), new byte[16], be16(VIDEO_WIDTH), be16(VIDEO_HEIGHT),
                be(0x480000), be(0x480000), be(0), be16(1), new byte[32], be16(24), be16(0xffff)));
        byte[] stbl = box("stbl", cat(
                box("stsd", cat(be(0), be(1), entry)),
                box("stts", cat(be(0), be(1), be(1), be(durationMs))),
                box("stsc", cat(be(0), be(1), be(1), be(1), be(1))),
                box("stsz", cat(be(0), be(0), be(1), be(frameSize))),
                box("stco", cat(be(0), be(1), be(frameOffset)))));
        byte[] minf = box("minf", cat(box("vmhd", cat(be(1), new byte[8])),
                box("dinf", box("dref", cat(be(0), be(1), box("url ", be(1))))), stbl));
        return box("trak", cat(tkhd, box("mdia", cat(mdhd, hdlr, minf))));
    }

    private static byte[] box(String type, byte[] payload) {
        return cat(be(payload.length + 8), type.getBytes(StandardCharsets.US_ASCII), payload);
    }

    private static byte[] be(int... values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * 4);
        for (int v : values) b.putInt(v);
        return b.array();
    }

    private static byte[] be16(int v) {
        return new byte[]{(byte) (v >> 8), (byte) v};
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.writeBytes(p);
        return out.toByteArray();
    }

    /* ---------------------------------------------------------------- text files */

    /** SRT text from [start, end, english, chinese] lines; lang is en, zh or bi (both). */
    static String srt(List<Object[]> lines, String lang) {
        StringBuilder sb = new StringBuilder();
        int i = 1;
        for (Object[] line : lines) {
            sb.append(i++).append("\r\n")
                    .append(srtTime((Double) line[0])).append(" --> ").append(srtTime((Double) line[1])).append("\r\n");
            if (!"zh".equals(lang)) sb.append(line[2]).append("\r\n");
            if (!"en".equals(lang)) sb.append(line[3]).append("\r\n");
            sb.append("\r\n");
        }
        return sb.toString();
    }

    private static String srtTime(double seconds) {
        long ms = Math.round(seconds * 1000);
        return String.format(Locale.ROOT, "%02d:%02d:%02d,%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }

    /** LRC text from [time, text] lines. */
    static String lrc(String title, List<Object[]> lines) {
        StringBuilder sb = new StringBuilder("[ti:").append(title).append("]\n");
        for (Object[] line : lines) {
            long cs = Math.round((Double) line[0] * 100);
            sb.append(String.format(Locale.ROOT, "[%02d:%02d.%02d]", cs / 6000, cs / 100 % 60, cs % 100))
                    .append(line[1]).append('\n');
        }
        return sb.toString();
    }

    /* ---------------------------------------------------------------- archives */

    /** A zip with the given entries (name, content pairs). */
    static byte[] zip(String... entries) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (int i = 0; i + 1 < entries.length; i += 2) {
                    ZipEntry entry = new ZipEntry(entries[i]);
                    entry.setTime(0);
                    zip.putNextEntry(entry);
                    zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small HTML game: the child taps the word that is asked for. */
    static String gameHtml(String name, List<String> words) {
        StringBuilder list = new StringBuilder();
        for (String w : words) list.append(list.length() == 0 ? "" : ",").append('"').append(w).append('"');
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + name + "</title><style>body{font-family:sans-serif;text-align:center}"
                + "button{font-size:24px;margin:8px;padding:12px 20px;border-radius:16px}</style></head><body>"
                + "<h1>" + name + "</h1><p id=\"ask\"></p><div id=\"board\"></div><p id=\"score\">0</p><script>"
                + "var words=[" + list + "],score=0,target;"
                + "function round(){target=words[Math.floor(Math.random()*words.length)];"
                + "document.getElementById('ask').textContent='Find: '+target;var b=document.getElementById('board');b.innerHTML='';"
                + "words.slice().sort(function(){return Math.random()-0.5}).forEach(function(w){var e=document.createElement('button');"
                + "e.textContent=w;e.onclick=function(){if(w===target){score++;document.getElementById('score').textContent=score;}round();};"
                + "b.appendChild(e);});}round();</script></body></html>";
    }

    /**
     * The VIP purchase page: one button per goods entry (id, price), each asking the app's "native"
     * bridge to pay for it; the page greets the user the app reports through onInitSuccess.
     */
    static String vipHtml(Map<String, String> goods) {
        StringBuilder buttons = new StringBuilder();
        for (Map.Entry<String, String> g : goods.entrySet()) {
            buttons.append("<button onclick=\"pay('").append(g.getKey()).append("','").append(g.getValue()).append("')\">")
                    .append(g.getKey()).append(" ¥").append(g.getValue()).append("</button>");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>开通会员</title></head><body>"
                + "<h1>开通会员</h1><p id=\"user\"></p>" + buttons + "<p id=\"result\"></p><script>"
                + "function onInitSuccess(s){var i=JSON.parse(s);document.getElementById('user').textContent="
                + "i.user.isLogined?(i.user.username+(i.user.is_vip?' 会员至 '+i.user.vip_expire_date:' 未开通')):'未登录';}"
                + "function onLoginComplete(r){if(r==='ok'){window.native.initUserInfoAndHardware();}}"
                + "function onPaymentSuccess(r){document.getElementById('result').textContent=r==='ok'?'支付成功':'支付未完成';"
                + "window.native.initUserInfoAndHardware();}"
                + "function pay(id,amount){window.native.callPayment(JSON.stringify({goods_id:id,pay_type:'1',title:'vip',amount:amount}));}"
                + "window.native.initUserInfoAndHardware();</script></body></html>";
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /* ---------------------------------------------------------------- scoring */

    /** What was measured in one uploaded recording. */
    static final class Analysis {
        double seconds;
        double voicedSeconds;
        double loudness;
    }

    /**
     * Reads a WAV (or, failing that, raw 16-bit mono PCM at 16 kHz, the recorder's own format) and
     * measures its length, the time above the noise floor and the mean level of that time.
     */
    static Analysis analyse(byte[] audio) {
        Analysis a = new Analysis();
        if (audio == null || audio.length < 4) return a;
        int rate = 16000, channels = 1, bits = 16, start = 0, length = audio.length;
        ByteBuffer b = ByteBuffer.wrap(audio).order(ByteOrder.LITTLE_ENDIAN);
        if (audio.length > 12 && "RIFF".equals(new String(audio, 0, 4, StandardCharsets.US_ASCII))) {
            int pos = 12;
            while (pos + 8 <= audio.length) {
                String id = new String(audio, pos, 4, StandardCharsets.US_ASCII);
                int size = b.getInt(pos + 4);
                if ("fmt ".equals(id)) {
                    channels = Math.max(1, b.getShort(pos + 10));
                    rate = Math.max(1, b.getInt(pos + 12));
                    bits = b.getShort(pos + 22);
                } else if ("data".equals(id)) {
                    start = pos + 8;
                    length = Math.max(0, Math.min(size, audio.length - start));
                    break;
                }
                pos += 8 + Math.max(0, size) + (size & 1);
            }
        }
        int bytesPerSample = bits <= 8 ? 1 : 2;
        int frameSamples = rate / 50;
        int totalSamples = length / (bytesPerSample * channels);
        a.seconds = totalSamples / (double) rate;
        double peak = 0;
        int frames = Math.max(0, totalSamples / Math.max(1, frameSamples));
        double[] rms = new double[frames];
        for (int f = 0; f < frames; f++) {
            double sum = 0;
            for (int i = 0; i < frameSamples; i++) {
                int off = start + ((f * frameSamples + i) * channels) * bytesPerSample;
                double v = bytesPerSample == 1 ? ((audio[off] & 0xff) - 128) / 128.0 : b.getShort(off) / 32768.0;
                sum += v * v;
            }
            rms[f] = Math.sqrt(sum / frameSamples);
            peak = Math.max(peak, rms[f]);
        }
        double floor = Math.max(0.01, peak * 0.15);
        int voiced = 0;
        double level = 0;
        for (double r : rms) {
            if (r >= floor) {
                voiced++;
                level += r;
            }
        }
        a.voicedSeconds = voiced / 50.0;
        a.loudness = voiced == 0 ? 0 : level / voiced;
        return a;
    }

    /**
     * A 0-100 score: how well the voiced time matches the time the text takes to say, and how clearly
     * it was spoken. Silence scores 0.
     */
    static double score(Analysis a, String text) {
        if (a.voicedSeconds <= 0) return 0;
        String t = text == null ? "" : text.trim();
        int words = t.isEmpty() ? 1 : t.split("\\s+").length;
        double expected = 0.2 + 0.45 * words;
        double fit = Math.min(a.voicedSeconds / expected, expected / a.voicedSeconds);
        double clarity = Math.min(1.0, a.loudness / 0.08);
        double score = 100 * (0.7 * fit + 0.3 * clarity);
        return Math.round(Math.max(0, Math.min(100, score)) * 10) / 10.0;
    }

    static int stars(double score) {
        return score >= 85 ? 3 : score >= 60 ? 2 : score >= 30 ? 1 : 0;
    }
}
