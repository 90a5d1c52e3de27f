// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootParams (the host is not served here).
package net.minecraft.world.level.storage.loot;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

// What a roll may look at: the host keys these by LootContextParams; here they are fields. The
// tool decides match_tool, the explosion radius survives_explosion.
public record LootParams(ServerLevel level, @Nullable Vec3 origin, @Nullable Entity thisEntity,
                         @Nullable BlockState blockState, @Nullable ItemStack tool, @Nullable Float explosionRadius) {
}
