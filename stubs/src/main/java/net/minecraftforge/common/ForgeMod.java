// Stand-in for Forge's net.minecraftforge.common.ForgeMod (the host is not served here).
package net.minecraftforge.common;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryObject;

public class ForgeMod {

    private static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "forge");

    public static final RegistryObject<Attribute> ENTITY_REACH = ATTRIBUTES.register("entity_reach",
            () -> new RangedAttribute("forge.entity_reach", 3.0D, 0.0D, 1024.0D));

    // Forge registers its attributes on its own mod bus; no "forge" mod is discovered here, so the
    // class fires that registration itself when first used.
    static {
        IEventBus bus = new EventBus();
        ATTRIBUTES.register(bus);
        bus.post(new RegisterEvent(ResourceKey.m_135788_(new ResourceLocation("attribute")), ForgeRegistries.ATTRIBUTES, null));
    }
}
