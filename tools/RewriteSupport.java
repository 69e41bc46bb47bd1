/*
 * Copies every entry of the input jar to the output jar under the same name, and passes each class
 * entry through rewrite on the way. The rest of the entry metadata is not carried over. rewrite
 * walks the constant pool one tag at a time and re-emits it, changing only the UTF-8 strings, then
 * copies the rest of the class bytes unchanged.
 */
import java.io.*;
import java.util.*;
import java.util.zip.*;

/**
 * Build step: ARouter 1.5.2 (api and compiler) still names android.support classes. This rewrites
 * those names to their AndroidX counterparts in every class file of a jar, by editing the UTF-8
 * entries of each constant pool. Usage: java tools/RewriteSupport.java in.jar out.jar
 */
public class RewriteSupport {
    /**
     * The slash forms match internal names and descriptors, and the dotted form matches names
     * written out as string constants; every pair is applied to every UTF-8 entry, in this order.
     */
    static final String[][] NAMES = {
        {"android/support/v4/app/ActivityCompat", "androidx/core/app/ActivityCompat"},
        {"android/support/v4/app/ActivityOptionsCompat", "androidx/core/app/ActivityOptionsCompat"},
        {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
        {"android.support.v4.app.Fragment", "androidx.fragment.app.Fragment"},
        {"android/support/annotation/", "androidx/annotation/"},
    };

    public static void main(String[] args) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (e.getName().endsWith(".class")) data = rewrite(data);
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
    }

    static byte[] rewrite(byte[] cls) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(cls));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        // Magic number, then the minor and major version, copied unchanged.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        // The count is one more than the number of pool slots, because slot 0 is unused, so the
        // loop starts at 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    // readUTF and writeUTF use the same length-prefixed modified UTF-8 as
                    // CONSTANT_Utf8, and other constants refer to entries by index, so a longer
                    // replacement shifts nothing else.
                    String s = in.readUTF();
                    for (String[] n : NAMES) s = s.replace(n[0], n[1]);
                    out.writeUTF(s);
                    break;
                case 5: case 6:
                    out.writeLong(in.readLong());
                    // Long and Double take two slots, so the slot after them is skipped.
                    i++;
                    break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    out.writeInt(in.readInt());
                    break;
                case 15:
                    out.writeByte(in.readUnsignedByte());
                    out.writeShort(in.readUnsignedShort());
                    break;
                case 7: case 8: case 16: case 19: case 20:
                    out.writeShort(in.readUnsignedShort());
                    break;
                default:
                    throw new IOException("constant pool tag " + tag);
            }
        }
        // Everything after the pool points into it by index, so it is copied as it is.
        in.transferTo(out);
        return buf.toByteArray();
    }
}
