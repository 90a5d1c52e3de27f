// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf (the host is not served here).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import io.netty.util.ByteProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FriendlyByteBuf extends ByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public static final int f_178333_ = 32767;  // MAX_STRING_LENGTH

    public int m_130242_() {
        int value = 0, size = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 0x7F) << (size++ * 7);
            if (size > 5) throw new RuntimeException("VarInt too big");
        } while ((b & 0x80) == 0x80);
        return value;
    }

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public FriendlyByteBuf m_130077_(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID m_130259_() { return new UUID(readLong(), readLong()); }

    public FriendlyByteBuf m_130070_(String s) { return m_130072_(s, f_178333_); }

    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        // In this stub, a string that is too long throws IllegalArgumentException, both here and
        // in the byte check below; Minecraft throws netty's EncoderException.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        int maxBytes = maxLength * 3;
        if (bytes.length > maxBytes) throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxBytes + ")");
        m_130130_(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public String m_130277_() { return m_130136_(f_178333_); }

    public String m_130136_(int maxLength) {
        int maxBytes = maxLength * 3;
        int len = m_130242_();
        // In this stub, these length checks and the character check below throw
        // IllegalStateException; Minecraft throws netty's DecoderException.
        if (len > maxBytes) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + len + " > " + maxBytes + ")");
        if (len < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        String s = toString(readerIndex(), len, StandardCharsets.UTF_8);
        readerIndex(readerIndex() + len);
        if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public FriendlyByteBuf m_130085_(ResourceLocation location) { return m_130070_(location.toString()); }

    public ResourceLocation m_130281_() { return new ResourceLocation(m_130136_(f_178333_)); }

    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) {
            writeByte(0);
        } else {
            try {
                NbtIo.m_128941_(tag, new ByteBufOutputStream(this));
            } catch (IOException e) {
                // Minecraft wraps this failure in netty's EncoderException; this stub uses
                // IllegalStateException.
                throw new IllegalStateException(e);
            }
        }
        return this;
    }

    public CompoundTag m_130260_() {
        int start = readerIndex();
        if (readByte() == 0) return null;
        readerIndex(start);
        try {
            // This stub reads a tag of any size. Minecraft reads through an accounter capped at 2
            // MiB (2097152 bytes) and fails once that is passed.
            return NbtIo.m_128928_(new ByteBufInputStream(this));
        } catch (IOException e) {
            // Minecraft rethrows the IOException wrapped in a netty codec exception; this stub
            // uses IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    // writeItem: present flag, the item (by registry name here; the host writes its numeric id), count, tag.
    public FriendlyByteBuf m_130055_(net.minecraft.world.item.ItemStack stack) {
        if (stack.m_41619_()) {
            writeBoolean(false);
            return this;
        }
        writeBoolean(true);
        m_130085_(net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()));
        writeByte(stack.m_41613_());
        m_130079_(stack.m_41783_());
        return this;
    }

    // readItem
    public net.minecraft.world.item.ItemStack m_130267_() {
        if (!readBoolean()) return net.minecraft.world.item.ItemStack.f_41583_;
        net.minecraft.world.item.ItemStack stack = new net.minecraft.world.item.ItemStack(
                net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7745_(m_130281_()), readByte());
        stack.m_41751_(m_130260_());
        return stack;
    }

    // ---- ByteBuf, handed on to the wrapped buffer ----
    @Override
    public int refCnt() { return source.refCnt(); }
    @Override
    public boolean release() { return source.release(); }
    @Override
    public boolean release(int a0) { return source.release(a0); }
    @Override
    public ByteBufAllocator alloc() { return source.alloc(); }
    @Override
    public byte[] array() { return source.array(); }
    @Override
    public int arrayOffset() { return source.arrayOffset(); }
    @Override
    public ByteBuf asReadOnly() { return source.asReadOnly(); }
    @Override
    public int bytesBefore(byte a0) { return source.bytesBefore(a0); }
    @Override
    public int bytesBefore(int a0, byte a1) { return source.bytesBefore(a0, a1); }
    @Override
    public int bytesBefore(int a0, int a1, byte a2) { return source.bytesBefore(a0, a1, a2); }
    @Override
    public int capacity() { return source.capacity(); }
    @Override
    public FriendlyByteBuf capacity(int a0) { source.capacity(a0); return this; }
    @Override
    public FriendlyByteBuf clear() { source.clear(); return this; }
    @Override
    public int compareTo(ByteBuf a0) { return source.compareTo(a0); }
    @Override
    public ByteBuf copy() { return source.copy(); }
    @Override
    public ByteBuf copy(int a0, int a1) { return source.copy(a0, a1); }
    @Override
    public FriendlyByteBuf discardReadBytes() { source.discardReadBytes(); return this; }
    @Override
    public FriendlyByteBuf discardSomeReadBytes() { source.discardSomeReadBytes(); return this; }
    @Override
    public ByteBuf duplicate() { return source.duplicate(); }
    @Override
    public int ensureWritable(int a0, boolean a1) { return source.ensureWritable(a0, a1); }
    @Override
    public FriendlyByteBuf ensureWritable(int a0) { source.ensureWritable(a0); return this; }
    @Override
    public boolean equals(Object a0) { return source.equals(a0); }
    @Override
    public int forEachByte(int a0, int a1, ByteProcessor a2) { return source.forEachByte(a0, a1, a2); }
    @Override
    public int forEachByte(ByteProcessor a0) { return source.forEachByte(a0); }
    @Override
    public int forEachByteDesc(int a0, int a1, ByteProcessor a2) { return source.forEachByteDesc(a0, a1, a2); }
    @Override
    public int forEachByteDesc(ByteProcessor a0) { return source.forEachByteDesc(a0); }
    @Override
    public boolean getBoolean(int a0) { return source.getBoolean(a0); }
    @Override
    public byte getByte(int a0) { return source.getByte(a0); }
    @Override
    public FriendlyByteBuf getBytes(int a0, byte[] a1, int a2, int a3) { source.getBytes(a0, a1, a2, a3); return this; }
    @Override
    public FriendlyByteBuf getBytes(int a0, byte[] a1) { source.getBytes(a0, a1); return this; }
    @Override
    public FriendlyByteBuf getBytes(int a0, ByteBuf a1, int a2, int a3) { source.getBytes(a0, a1, a2, a3); return this; }
    @Override
    public FriendlyByteBuf getBytes(int a0, ByteBuf a1, int a2) { source.getBytes(a0, a1, a2); return this; }
    @Override
    public FriendlyByteBuf getBytes(int a0, ByteBuf a1) { source.getBytes(a0, a1); return this; }
    @Override
    public FriendlyByteBuf getBytes(int a0, OutputStream a1, int a2) throws IOException { source.getBytes(a0, a1, a2); return this; }
    @Override
    public FriendlyByteBuf getBytes(int a0, ByteBuffer a1) { source.getBytes(a0, a1); return this; }
    @Override
    public int getBytes(int a0, FileChannel a1, long a2, int a3) throws IOException { return source.getBytes(a0, a1, a2, a3); }
    @Override
    public int getBytes(int a0, GatheringByteChannel a1, int a2) throws IOException { return source.getBytes(a0, a1, a2); }
    @Override
    public char getChar(int a0) { return source.getChar(a0); }
    @Override
    public CharSequence getCharSequence(int a0, int a1, Charset a2) { return source.getCharSequence(a0, a1, a2); }
    @Override
    public double getDouble(int a0) { return source.getDouble(a0); }
    @Override
    public float getFloat(int a0) { return source.getFloat(a0); }
    @Override
    public int getInt(int a0) { return source.getInt(a0); }
    @Override
    public int getIntLE(int a0) { return source.getIntLE(a0); }
    @Override
    public long getLong(int a0) { return source.getLong(a0); }
    @Override
    public long getLongLE(int a0) { return source.getLongLE(a0); }
    @Override
    public int getMedium(int a0) { return source.getMedium(a0); }
    @Override
    public int getMediumLE(int a0) { return source.getMediumLE(a0); }
    @Override
    public short getShort(int a0) { return source.getShort(a0); }
    @Override
    public short getShortLE(int a0) { return source.getShortLE(a0); }
    @Override
    public short getUnsignedByte(int a0) { return source.getUnsignedByte(a0); }
    @Override
    public long getUnsignedInt(int a0) { return source.getUnsignedInt(a0); }
    @Override
    public long getUnsignedIntLE(int a0) { return source.getUnsignedIntLE(a0); }
    @Override
    public int getUnsignedMedium(int a0) { return source.getUnsignedMedium(a0); }
    @Override
    public int getUnsignedMediumLE(int a0) { return source.getUnsignedMediumLE(a0); }
    @Override
    public int getUnsignedShort(int a0) { return source.getUnsignedShort(a0); }
    @Override
    public int getUnsignedShortLE(int a0) { return source.getUnsignedShortLE(a0); }
    @Override
    public boolean hasArray() { return source.hasArray(); }
    @Override
    public boolean hasMemoryAddress() { return source.hasMemoryAddress(); }
    @Override
    public int hashCode() { return source.hashCode(); }
    @Override
    public int indexOf(int a0, int a1, byte a2) { return source.indexOf(a0, a1, a2); }
    @Override
    public ByteBuffer internalNioBuffer(int a0, int a1) { return source.internalNioBuffer(a0, a1); }
    @Override
    public boolean isDirect() { return source.isDirect(); }
    @Override
    public boolean isReadOnly() { return source.isReadOnly(); }
    @Override
    public boolean isReadable() { return source.isReadable(); }
    @Override
    public boolean isReadable(int a0) { return source.isReadable(a0); }
    @Override
    public boolean isWritable() { return source.isWritable(); }
    @Override
    public boolean isWritable(int a0) { return source.isWritable(a0); }
    @Override
    public FriendlyByteBuf markReaderIndex() { source.markReaderIndex(); return this; }
    @Override
    public FriendlyByteBuf markWriterIndex() { source.markWriterIndex(); return this; }
    @Override
    public int maxCapacity() { return source.maxCapacity(); }
    @Override
    public int maxWritableBytes() { return source.maxWritableBytes(); }
    @Override
    public long memoryAddress() { return source.memoryAddress(); }
    @Override
    public ByteBuffer nioBuffer() { return source.nioBuffer(); }
    @Override
    public ByteBuffer nioBuffer(int a0, int a1) { return source.nioBuffer(a0, a1); }
    @Override
    public int nioBufferCount() { return source.nioBufferCount(); }
    @Override
    public ByteBuffer[] nioBuffers() { return source.nioBuffers(); }
    @Override
    public ByteBuffer[] nioBuffers(int a0, int a1) { return source.nioBuffers(a0, a1); }
    @Override
    public ByteOrder order() { return source.order(); }
    @Override
    public ByteBuf order(ByteOrder a0) { return source.order(a0); }
    @Override
    public boolean readBoolean() { return source.readBoolean(); }
    @Override
    public byte readByte() { return source.readByte(); }
    @Override
    public FriendlyByteBuf readBytes(byte[] a0, int a1, int a2) { source.readBytes(a0, a1, a2); return this; }
    @Override
    public FriendlyByteBuf readBytes(byte[] a0) { source.readBytes(a0); return this; }
    @Override
    public FriendlyByteBuf readBytes(ByteBuf a0, int a1, int a2) { source.readBytes(a0, a1, a2); return this; }
    @Override
    public FriendlyByteBuf readBytes(ByteBuf a0, int a1) { source.readBytes(a0, a1); return this; }
    @Override
    public FriendlyByteBuf readBytes(ByteBuf a0) { source.readBytes(a0); return this; }
    @Override
    public FriendlyByteBuf readBytes(OutputStream a0, int a1) throws IOException { source.readBytes(a0, a1); return this; }
    @Override
    public FriendlyByteBuf readBytes(ByteBuffer a0) { source.readBytes(a0); return this; }
    @Override
    public int readBytes(FileChannel a0, long a1, int a2) throws IOException { return source.readBytes(a0, a1, a2); }
    @Override
    public ByteBuf readBytes(int a0) { return source.readBytes(a0); }
    @Override
    public int readBytes(GatheringByteChannel a0, int a1) throws IOException { return source.readBytes(a0, a1); }
    @Override
    public char readChar() { return source.readChar(); }
    @Override
    public CharSequence readCharSequence(int a0, Charset a1) { return source.readCharSequence(a0, a1); }
    @Override
    public double readDouble() { return source.readDouble(); }
    @Override
    public float readFloat() { return source.readFloat(); }
    @Override
    public int readInt() { return source.readInt(); }
    @Override
    public int readIntLE() { return source.readIntLE(); }
    @Override
    public long readLong() { return source.readLong(); }
    @Override
    public long readLongLE() { return source.readLongLE(); }
    @Override
    public int readMedium() { return source.readMedium(); }
    @Override
    public int readMediumLE() { return source.readMediumLE(); }
    @Override
    public ByteBuf readRetainedSlice(int a0) { return source.readRetainedSlice(a0); }
    @Override
    public short readShort() { return source.readShort(); }
    @Override
    public short readShortLE() { return source.readShortLE(); }
    @Override
    public ByteBuf readSlice(int a0) { return source.readSlice(a0); }
    @Override
    public short readUnsignedByte() { return source.readUnsignedByte(); }
    @Override
    public long readUnsignedInt() { return source.readUnsignedInt(); }
    @Override
    public long readUnsignedIntLE() { return source.readUnsignedIntLE(); }
    @Override
    public int readUnsignedMedium() { return source.readUnsignedMedium(); }
    @Override
    public int readUnsignedMediumLE() { return source.readUnsignedMediumLE(); }
    @Override
    public int readUnsignedShort() { return source.readUnsignedShort(); }
    @Override
    public int readUnsignedShortLE() { return source.readUnsignedShortLE(); }
    @Override
    public int readableBytes() { return source.readableBytes(); }
    @Override
    public int readerIndex() { return source.readerIndex(); }
    @Override
    public FriendlyByteBuf readerIndex(int a0) { source.readerIndex(a0); return this; }
    @Override
    public FriendlyByteBuf resetReaderIndex() { source.resetReaderIndex(); return this; }
    @Override
    public FriendlyByteBuf resetWriterIndex() { source.resetWriterIndex(); return this; }
    @Override
    public FriendlyByteBuf retain() { source.retain(); return this; }
    @Override
    public FriendlyByteBuf retain(int a0) { source.retain(a0); return this; }
    @Override
    public ByteBuf retainedDuplicate() { return source.retainedDuplicate(); }
    @Override
    public ByteBuf retainedSlice() { return source.retainedSlice(); }
    @Override
    public ByteBuf retainedSlice(int a0, int a1) { return source.retainedSlice(a0, a1); }
    @Override
    public FriendlyByteBuf setBoolean(int a0, boolean a1) { source.setBoolean(a0, a1); return this; }
    @Override
    public FriendlyByteBuf setByte(int a0, int a1) { source.setByte(a0, a1); return this; }
    @Override
    public FriendlyByteBuf setBytes(int a0, byte[] a1, int a2, int a3) { source.setBytes(a0, a1, a2, a3); return this; }
    @Override
    public FriendlyByteBuf setBytes(int a0, byte[] a1) { source.setBytes(a0, a1); return this; }
    @Override
    public FriendlyByteBuf setBytes(int a0, ByteBuf a1, int a2, int a3) { source.setBytes(a0, a1, a2, a3); return this; }
    @Override
    public FriendlyByteBuf setBytes(int a0, ByteBuf a1, int a2) { source.setBytes(a0, a1, a2); return this; }
    @Override
    public FriendlyByteBuf setBytes(int a0, ByteBuf a1) { source.setBytes(a0, a1); return this; }
    @Override
    public int setBytes(int a0, InputStream a1, int a2) throws IOException { return source.setBytes(a0, a1, a2); }
    @Override
    public FriendlyByteBuf setBytes(int a0, ByteBuffer a1) { source.setBytes(a0, a1); return this; }
    @Override
    public int setBytes(int a0, FileChannel a1, long a2, int a3) throws IOException { return source.setBytes(a0, a1, a2, a3); }
    @Override
    public int setBytes(int a0, ScatteringByteChannel a1, int a2) throws IOException { return source.setBytes(a0, a1, a2); }
    @Override
    public FriendlyByteBuf setChar(int a0, int a1) { source.setChar(a0, a1); return this; }
    @Override
    public int setCharSequence(int a0, CharSequence a1, Charset a2) { return source.setCharSequence(a0, a1, a2); }
    @Override
    public FriendlyByteBuf setDouble(int a0, double a1) { source.setDouble(a0, a1); return this; }
    @Override
    public FriendlyByteBuf setFloat(int a0, float a1) { source.setFloat(a0, a1); return this; }
    @Override
    public FriendlyByteBuf setIndex(int a0, int a1) { source.setIndex(a0, a1); return this; }
    @Override
    public FriendlyByteBuf setInt(int a0, int a1) { source.setInt(a0, a1); return this; }
    @Override
    public FriendlyByteBuf setIntLE(int a0, int a1) { source.setIntLE(a0, a1); return this; }
    @Override
    public FriendlyByteBuf setLong(int a0, long a1) { source.setLong(a0, a1); return this; }
    @Override
    public FriendlyByteBuf setLongLE(int a0, long a1) { source.setLongLE(a0, a1); return this; }
    @Override
    public FriendlyByteBuf setMedium(int a0, int a1) { source.setMedium(a0, a1); return this; }
    @Override
    public FriendlyByteBuf setMediumLE(int a0, int a1) { source.setMediumLE(a0, a1); return this; }
    @Override
    public FriendlyByteBuf setShort(int a0, int a1) { source.setShort(a0, a1); return this; }
    @Override
    public FriendlyByteBuf setShortLE(int a0, int a1) { source.setShortLE(a0, a1); return this; }
    @Override
    public FriendlyByteBuf setZero(int a0, int a1) { source.setZero(a0, a1); return this; }
    @Override
    public FriendlyByteBuf skipBytes(int a0) { source.skipBytes(a0); return this; }
    @Override
    public ByteBuf slice() { return source.slice(); }
    @Override
    public ByteBuf slice(int a0, int a1) { return source.slice(a0, a1); }
    @Override
    public String toString() { return source.toString(); }
    @Override
    public String toString(Charset a0) { return source.toString(a0); }
    @Override
    public String toString(int a0, int a1, Charset a2) { return source.toString(a0, a1, a2); }
    @Override
    public FriendlyByteBuf touch() { source.touch(); return this; }
    @Override
    public FriendlyByteBuf touch(Object a0) { source.touch(a0); return this; }
    @Override
    public ByteBuf unwrap() { return source.unwrap(); }
    @Override
    public int writableBytes() { return source.writableBytes(); }
    @Override
    public FriendlyByteBuf writeBoolean(boolean a0) { source.writeBoolean(a0); return this; }
    @Override
    public FriendlyByteBuf writeByte(int a0) { source.writeByte(a0); return this; }
    @Override
    public FriendlyByteBuf writeBytes(byte[] a0, int a1, int a2) { source.writeBytes(a0, a1, a2); return this; }
    @Override
    public FriendlyByteBuf writeBytes(byte[] a0) { source.writeBytes(a0); return this; }
    @Override
    public FriendlyByteBuf writeBytes(ByteBuf a0, int a1, int a2) { source.writeBytes(a0, a1, a2); return this; }
    @Override
    public FriendlyByteBuf writeBytes(ByteBuf a0, int a1) { source.writeBytes(a0, a1); return this; }
    @Override
    public FriendlyByteBuf writeBytes(ByteBuf a0) { source.writeBytes(a0); return this; }
    @Override
    public int writeBytes(InputStream a0, int a1) throws IOException { return source.writeBytes(a0, a1); }
    @Override
    public FriendlyByteBuf writeBytes(ByteBuffer a0) { source.writeBytes(a0); return this; }
    @Override
    public int writeBytes(FileChannel a0, long a1, int a2) throws IOException { return source.writeBytes(a0, a1, a2); }
    @Override
    public int writeBytes(ScatteringByteChannel a0, int a1) throws IOException { return source.writeBytes(a0, a1); }
    @Override
    public FriendlyByteBuf writeChar(int a0) { source.writeChar(a0); return this; }
    @Override
    public int writeCharSequence(CharSequence a0, Charset a1) { return source.writeCharSequence(a0, a1); }
    @Override
    public FriendlyByteBuf writeDouble(double a0) { source.writeDouble(a0); return this; }
    @Override
    public FriendlyByteBuf writeFloat(float a0) { source.writeFloat(a0); return this; }
    @Override
    public FriendlyByteBuf writeInt(int a0) { source.writeInt(a0); return this; }
    @Override
    public FriendlyByteBuf writeIntLE(int a0) { source.writeIntLE(a0); return this; }
    @Override
    public FriendlyByteBuf writeLong(long a0) { source.writeLong(a0); return this; }
    @Override
    public FriendlyByteBuf writeLongLE(long a0) { source.writeLongLE(a0); return this; }
    @Override
    public FriendlyByteBuf writeMedium(int a0) { source.writeMedium(a0); return this; }
    @Override
    public FriendlyByteBuf writeMediumLE(int a0) { source.writeMediumLE(a0); return this; }
    @Override
    public FriendlyByteBuf writeShort(int a0) { source.writeShort(a0); return this; }
    @Override
    public FriendlyByteBuf writeShortLE(int a0) { source.writeShortLE(a0); return this; }
    @Override
    public FriendlyByteBuf writeZero(int a0) { source.writeZero(a0); return this; }
    @Override
    public int writerIndex() { return source.writerIndex(); }
    @Override
    public FriendlyByteBuf writerIndex(int a0) { source.writerIndex(a0); return this; }
}
