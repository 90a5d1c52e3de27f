// Stand-in for Minecraft's net.minecraft.nbt.CollectionTag (the host is not served here).
package net.minecraft.nbt;

import java.util.AbstractList;

public abstract class CollectionTag<T extends Tag> extends AbstractList<T> implements Tag {
}
