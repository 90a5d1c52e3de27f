// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps (the host is not served here).
package com.mojang.serialization;

// The host's ops read and write one data format (JsonOps, NbtOps); the stand-in's codecs read JSON
// only, so the ops just say which context a value is read in.
public interface DynamicOps<T> {
}
