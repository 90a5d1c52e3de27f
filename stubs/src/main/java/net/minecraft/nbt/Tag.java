// Stand-in for Minecraft's net.minecraft.nbt.Tag (the host is not served here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte f_178193_ = 0;  // TAG_END
    byte f_178194_ = 1;  // TAG_BYTE
    byte f_178195_ = 2;  // TAG_SHORT
    byte f_178196_ = 3;  // TAG_INT
    byte f_178197_ = 4;  // TAG_LONG
    byte f_178198_ = 5;  // TAG_FLOAT
    byte f_178199_ = 6;  // TAG_DOUBLE
    byte f_178201_ = 8;  // TAG_STRING
    byte f_178202_ = 9;  // TAG_LIST
    byte f_178203_ = 10; // TAG_COMPOUND
    byte f_178204_ = 11; // TAG_INT_ARRAY
    byte f_178207_ = 99; // TAG_ANY_NUMERIC

    void m_6434_(DataOutput out) throws IOException;
    byte m_7060_();
    Tag m_6426_();
}
