// Stand-in for Minecraft's net.minecraft.nbt.NbtIo (the host is not served here).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() {}

    public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(tag.m_7060_());
        out.writeUTF("");
        tag.m_6434_(out);
    }

    public static CompoundTag m_128928_(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type == Tag.f_178193_) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        Tag tag = readPayload(in, type, 0);
        if (tag instanceof CompoundTag c) return c;
        throw new IOException("Root tag must be a named compound tag");
    }

    static Tag readPayload(DataInput in, byte type, int depth) throws IOException {
        // A tree that is too deep raises an IOException in this stub; Minecraft raises an
        // unchecked exception.
        if (depth > MAX_DEPTH) throw new IOException("Tried to read NBT tag with too high complexity, depth > " + MAX_DEPTH);
        switch (type) {
            case Tag.f_178194_: return ByteTag.m_128266_(in.readByte());
            case Tag.f_178195_: return ShortTag.m_129258_(in.readShort());
            case Tag.f_178196_: return IntTag.m_128679_(in.readInt());
            case Tag.f_178197_: return LongTag.m_128882_(in.readLong());
            case Tag.f_178198_: return FloatTag.m_128566_(in.readFloat());
            case Tag.f_178199_: return DoubleTag.m_128500_(in.readDouble());
            case Tag.f_178201_: return StringTag.m_129297_(in.readUTF());
            case Tag.f_178204_: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.f_178202_: {
                byte elementType = in.readByte();
                int n = in.readInt();
                // This stub raises an IOException here as well, where Minecraft throws an
                // unchecked exception.
                if (elementType == Tag.f_178193_ && n > 0) throw new IOException("Missing type on ListTag");
                List<Tag> list = new ArrayList<>(n);
                for (int i = 0; i < n; i++) list.add(readPayload(in, elementType, depth + 1));
                return new ListTag(list, elementType);
            }
            case Tag.f_178203_: {
                Map<String, Tag> map = new HashMap<>();
                byte t;
                while ((t = in.readByte()) != Tag.f_178193_) {
                    String key = in.readUTF();
                    map.put(key, readPayload(in, t, depth + 1));
                }
                return new CompoundTag(map);
            }
            // Byte-array and long-array payloads end up here as unsupported in this stub, though
            // Minecraft reads both.
            default: throw new IOException("Unsupported NBT tag type " + type);
        }
    }
}
