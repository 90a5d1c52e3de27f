// Stand-in for Forge's net.minecraftforge.fml.loading.moddiscovery.Scanner (the host is not served here).
package net.minecraftforge.fml.loading.moddiscovery;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Reads the class-level annotations of a mod file's classes from their class files, without
 * loading them (as Forge's ASM scan does), so a client-only class is never touched on a server.
 */
public final class Scanner {
    /** Annotation type as a descriptor (e.g. {@code Lnet/minecraftforge/fml/common/Mod;}); clazz as a binary name. */
    public record AnnotationData(String annotationType, String clazz, Map<String, Object> values) {
    }

    /** An enum constant in an annotation value: its type descriptor and constant name. */
    public record EnumData(String desc, String value) {
    }

    private static final String[] HOST = {"net/minecraft/", "net/minecraftforge/", "com/mojang/"};

    private Scanner() {
    }

    /** Every class-level annotation of the classes under root, host packages left out. */
    public static List<AnnotationData> scan(Path root) throws IOException {
        List<AnnotationData> out = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                String rel = root.relativize(f).toString().replace('\\', '/');
                if (!rel.endsWith(".class") || isHost(rel)) continue;
                out.addAll(read(Files.readAllBytes(f)));
            }
        }
        return out;
    }

    private static boolean isHost(String path) {
        for (String h : HOST) if (path.startsWith(h)) return true;
        return false;
    }

    static List<AnnotationData> read(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        in.skipBytes(8);
        int count = in.readUnsignedShort();
        Object[] cp = new Object[count];
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            switch (tag) {
                case 1 -> cp[i] = in.readUTF();
                case 3 -> cp[i] = in.readInt();
                case 4 -> cp[i] = in.readFloat();
                case 5 -> { cp[i] = in.readLong(); i++; }
                case 6 -> { cp[i] = in.readDouble(); i++; }
                case 7 -> cp[i] = new int[]{in.readUnsignedShort()};
                case 8, 16, 19, 20 -> in.skipBytes(2);
                case 15 -> in.skipBytes(3);
                default -> in.skipBytes(4); // field/method/interface refs, name-and-type, (invoke)dynamic
            }
        }
        in.skipBytes(2);
        String clazz = ((String) cp[((int[]) cp[in.readUnsignedShort()])[0]]).replace('/', '.');
        in.skipBytes(2);
        in.skipBytes(2 * in.readUnsignedShort());
        // Fields and methods are skipped along with their attributes, so their annotations never
        // reach the result, whereas Forge's scan also records annotations on fields and methods.
        for (int members = 0; members < 2; members++) { // fields, then methods
            for (int n = in.readUnsignedShort(); n > 0; n--) {
                in.skipBytes(6);
                skipAttributes(in);
            }
        }
        List<AnnotationData> out = new ArrayList<>();
        for (int n = in.readUnsignedShort(); n > 0; n--) {
            String name = (String) cp[in.readUnsignedShort()];
            int length = in.readInt();
            if (!name.equals("RuntimeVisibleAnnotations")) {
                in.skipBytes(length);
                continue;
            }
            for (int a = in.readUnsignedShort(); a > 0; a--) {
                String type = (String) cp[in.readUnsignedShort()];
                out.add(new AnnotationData(type, clazz, elements(in, cp)));
            }
        }
        return out;
    }

    private static void skipAttributes(DataInputStream in) throws IOException {
        for (int n = in.readUnsignedShort(); n > 0; n--) {
            in.skipBytes(2);
            in.skipBytes(in.readInt());
        }
    }

    private static Map<String, Object> elements(DataInputStream in, Object[] cp) throws IOException {
        Map<String, Object> values = new LinkedHashMap<>();
        for (int n = in.readUnsignedShort(); n > 0; n--) {
            String key = (String) cp[in.readUnsignedShort()];
            values.put(key, value(in, cp));
        }
        return values;
    }

    private static Object value(DataInputStream in, Object[] cp) throws IOException {
        int tag = in.readUnsignedByte();
        return switch (tag) {
            case 'e' -> new EnumData((String) cp[in.readUnsignedShort()], (String) cp[in.readUnsignedShort()]);
            case '@' -> {
                String type = (String) cp[in.readUnsignedShort()];
                yield new AnnotationData(type, null, elements(in, cp));
            }
            case '[' -> {
                List<Object> list = new ArrayList<>();
                for (int n = in.readUnsignedShort(); n > 0; n--) list.add(value(in, cp));
                yield list;
            }
            case 'Z' -> ((Integer) cp[in.readUnsignedShort()]) != 0;
            // Byte, char and short values come back as Integer, and class values come back as
            // descriptor strings, where the ASM reader behind Forge's scan gives Byte, Character,
            // Short and Type.
            default -> cp[in.readUnsignedShort()]; // s (text), c (class descriptor) and the numbers
        };
    }
}
