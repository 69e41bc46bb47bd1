// Stand-in for Luban (not served by any registry), a small working replacement: get() really
// compresses each image it was given - decoded with an inSampleSize that brings the longer side
// to 1280 px or less, then re-encoded as JPEG (quality 60) into the app's cache dir "luban".
// Files under 100 KB and files that are not images are handed back unchanged.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Luban.with returns a Builder, load queues the sources in order, and get turns each source into a
 * file and compresses it, returning one result per source in that order; a content Uri is first
 * copied to a "src_" file in the same cache folder as the outputs, and that copy is not deleted
 * afterwards.
 */
public class Luban {

    private static final long IGNORE_BELOW_BYTES = 100 * 1024;
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<Object> sources = new ArrayList<>();

        Builder(Context context) {
            this.context = context;
        }

        /** Accepts File, String paths and Uri items. */
        public <T> Builder load(List<T> list) {
            sources.addAll(list);
            return this;
        }

        public List<File> get() throws IOException {
            File targetDir = new File(context.getCacheDir(), "luban");
            if (!targetDir.isDirectory() && !targetDir.mkdirs()) {
                throw new IOException("cannot create " + targetDir);
            }
            List<File> results = new ArrayList<>();
            for (Object source : sources) {
                results.add(compress(toFile(source, targetDir), targetDir));
            }
            return results;
        }

        private File toFile(Object source, File targetDir) throws IOException {
            if (source instanceof File) {
                return (File) source;
            }
            if (source instanceof String) {
                return new File((String) source);
            }
            if (source instanceof Uri) {
                Uri uri = (Uri) source;
                if ("file".equals(uri.getScheme())) {
                    return new File(uri.getPath());
                }
                File copy = new File(targetDir, "src_" + UUID.randomUUID());
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    if (in == null) {
                        throw new IOException("cannot open " + uri);
                    }
                    Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                return copy;
            }
            throw new IOException("unsupported image source: " + source);
        }

        private File compress(File file, File targetDir) throws IOException {
            if (!file.isFile()) {
                throw new IOException("no such file: " + file);
            }
            if (file.length() < IGNORE_BELOW_BYTES) {
                return file;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return file;
            }
            int sampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (bitmap == null) {
                return file;
            }
            File out = new File(targetDir, System.currentTimeMillis() + "_" + UUID.randomUUID() + ".jpg");
            try (OutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
            } finally {
                bitmap.recycle();
            }
            return out;
        }
    }
}
