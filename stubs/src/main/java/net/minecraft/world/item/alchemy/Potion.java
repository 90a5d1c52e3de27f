// Stand-in for Minecraft's net.minecraft.world.item.alchemy.Potion (the host is not served here).
package net.minecraft.world.item.alchemy;

import java.util.List;
import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffectInstance;

public class Potion {
    @Nullable
    private final String name;
    private final List<MobEffectInstance> effects;

    public Potion(@Nullable String name, MobEffectInstance... effects) {
        this.name = name;
        this.effects = List.of(effects);
    }

    // getEffects: the potion's own instances (copied by whoever applies them).
    public List<MobEffectInstance> m_43488_() {
        return effects;
    }
}
