// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket (the host is not served here).
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.ForgeRegistries;

import javax.annotation.Nullable;

public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final BlockEntityType<?> type;
    @Nullable private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, @Nullable CompoundTag tag) {
        this.pos = pos;
        this.type = type;
        this.tag = tag;
    }

    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity blockEntity) {
        CompoundTag tag = blockEntity.m_5995_();
        return new ClientboundBlockEntityDataPacket(blockEntity.m_58899_(), blockEntity.m_58903_(), tag.m_128456_() ? null : tag);
    }

    // The type goes by its registry name (the host writes its numeric id).
    public ClientboundBlockEntityDataPacket(FriendlyByteBuf buf) {
        this(new BlockPos(buf.readInt(), buf.readInt(), buf.readInt()),
                ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(buf.m_130281_()), buf.m_130260_());
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        // The position goes as three ints, twelve bytes in all, where Minecraft packs it into a
        // single long.
        buf.writeInt(pos.m_123341_());
        buf.writeInt(pos.m_123342_());
        buf.writeInt(pos.m_123343_());
        buf.m_130085_(ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(type));
        buf.m_130079_(tag);
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) { listener.handleBlockEntityData(this); }

    public BlockPos m_131703_() { return pos; }

    public BlockEntityType<?> m_195641_() { return type; }

    @Nullable
    public CompoundTag m_131708_() { return tag; }
}
