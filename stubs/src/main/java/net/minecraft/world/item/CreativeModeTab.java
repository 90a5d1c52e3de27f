// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab (the host is not served here).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final CreativeModeTab.DisplayItemsGenerator displayItemsGenerator;
    private final Collection<ItemStack> displayItems = new ArrayList<>();

    CreativeModeTab(Component displayName, Supplier<ItemStack> iconGenerator,
            CreativeModeTab.DisplayItemsGenerator displayItemsGenerator) {
        this.displayName = displayName;
        this.iconGenerator = iconGenerator;
        this.displayItemsGenerator = displayItemsGenerator;
    }

    // Forge's no-argument builder.
    public static CreativeModeTab.Builder builder() {
        return new CreativeModeTab.Builder();
    }

    public Collection<ItemStack> m_260957_() {
        return displayItems;
    }

    // buildContents: the tab's items, as its generator lists them (the creative inventory asks when it opens).
    public void m_269498_(CreativeModeTab.ItemDisplayParameters params) {
        displayItems.clear();
        // The items go into a plain list, so a duplicate stack or a stack whose count is not 1 is
        // kept. Minecraft's tab throws an IllegalStateException for either. Forge's
        // BuildCreativeModeTabContentsEvent is not posted here, so other mods cannot add items to
        // the tab.
        displayItemsGenerator.m_257865_(params, displayItems::add);
    }

    public static class Builder {
        private Component displayName = Component.m_237119_();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.f_41583_;
        private CreativeModeTab.DisplayItemsGenerator displayItemsGenerator = (params, out) -> {
        };

        public CreativeModeTab.Builder m_257941_(Component displayName) {
            this.displayName = displayName;
            return this;
        }

        public CreativeModeTab.Builder m_257737_(Supplier<ItemStack> iconGenerator) {
            this.iconGenerator = iconGenerator;
            return this;
        }

        public CreativeModeTab.Builder m_257501_(CreativeModeTab.DisplayItemsGenerator generator) {
            this.displayItemsGenerator = generator;
            return this;
        }

        public CreativeModeTab m_257652_() {
            return new CreativeModeTab(displayName, iconGenerator, displayItemsGenerator);
        }
    }

    public interface Output {
        void m_246342_(ItemStack stack);

        default void m_246326_(ItemLike item) {
            m_246342_(new ItemStack(item));
        }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void m_257865_(CreativeModeTab.ItemDisplayParameters params, CreativeModeTab.Output out);
    }

    // The host's parameters (enabled features, permissions, registry lookup) are not read by the mod.
    public record ItemDisplayParameters() {
    }
}
