// Stand-in for SVGAPlayer (not served by any registry): reads an .svga file from the app's assets
// and hands the callback an entity with the movie's canvas size, fps and frame count. Both file
// forms are read: a zlib-deflated protobuf movie (2.x) and a zip holding movie.spec JSON (1.x).
// A missing or unreadable file reports onError. Callbacks arrive on the main thread.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void decodeFromAssets(String name, ParseCompletion callback) {
        new Thread(() -> {
            SVGAVideoEntity entity;
            try (InputStream in = context.getAssets().open(name)) {
                entity = parse(readAll(in));
            } catch (Exception e) {
                entity = null;
            }
            SVGAVideoEntity result = entity;
            mainHandler.post(() -> {
                if (result != null) {
                    callback.onComplete(result);
                } else {
                    callback.onError();
                }
            });
        }, "svga-parser").start();
    }

    private static SVGAVideoEntity parse(byte[] bytes) throws Exception {
        if (bytes.length > 4 && bytes[0] == 'P' && bytes[1] == 'K') {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    // Only the movie size, fps and frame count are taken from the spec, and its
                    // sprites and the image files beside it in the zip are passed over, while
                    // SVGAPlayer loads those into the entity it hands back.
                    if (entry.getName().endsWith("movie.spec")) {
                        JSONObject movie = new JSONObject(new String(readAll(zip), StandardCharsets.UTF_8))
                                .getJSONObject("movie");
                        JSONObject box = movie.getJSONObject("viewBox");
                        return new SVGAVideoEntity((float) box.getDouble("width"), (float) box.getDouble("height"),
                                movie.getInt("fps"), movie.getInt("frames"));
                    }
                    if (entry.getName().endsWith("movie.binary")) {
                        return parseMovie(readAll(zip));
                    }
                }
            }
            throw new IOException("no movie in svga zip");
        }
        Inflater inflater = new Inflater();
        inflater.setInput(bytes);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!inflater.finished()) {
            int n = inflater.inflate(buffer);
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                throw new IOException("truncated svga data");
            }
            out.write(buffer, 0, n);
        }
        inflater.end();
        return parseMovie(out.toByteArray());
    }

    /** Reads the movie params message (field 2) out of the protobuf movie. */
    private static SVGAVideoEntity parseMovie(byte[] movie) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(movie).order(ByteOrder.LITTLE_ENDIAN);
        while (in.hasRemaining()) {
            long key = readVarint(in);
            int field = (int) (key >>> 3);
            int wireType = (int) (key & 7);
            if (field == 2 && wireType == 2) {
                int length = (int) readVarint(in);
                ByteBuffer params = ByteBuffer.wrap(movie, in.position(), length).slice().order(ByteOrder.LITTLE_ENDIAN);
                // The loop stops at the params message, so the images and sprites fields of the
                // movie are never read, while SVGAPlayer also decodes those, and they are what its
                // drawable paints.
                return parseParams(params);
            }
            skip(in, wireType);
        }
        throw new IOException("no movie params");
    }

    private static SVGAVideoEntity parseParams(ByteBuffer in) throws IOException {
        float width = 0, height = 0;
        int fps = 0, frames = 0;
        while (in.hasRemaining()) {
            long key = readVarint(in);
            int field = (int) (key >>> 3);
            int wireType = (int) (key & 7);
            if (field == 1 && wireType == 5) {
                width = in.getFloat();
            } else if (field == 2 && wireType == 5) {
                height = in.getFloat();
            } else if (field == 3 && wireType == 0) {
                fps = (int) readVarint(in);
            } else if (field == 4 && wireType == 0) {
                frames = (int) readVarint(in);
            } else {
                skip(in, wireType);
            }
        }
        return new SVGAVideoEntity(width, height, fps, frames);
    }

    private static long readVarint(ByteBuffer in) throws IOException {
        long value = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = in.get();
            value |= (long) (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IOException("bad varint");
    }

    private static void skip(ByteBuffer in, int wireType) throws IOException {
        switch (wireType) {
            case 0: readVarint(in); break;
            case 1: in.position(in.position() + 8); break;
            case 2: int length = (int) readVarint(in); in.position(in.position() + length); break;
            case 5: in.position(in.position() + 4); break;
            default: throw new IOException("bad wire type " + wireType);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
