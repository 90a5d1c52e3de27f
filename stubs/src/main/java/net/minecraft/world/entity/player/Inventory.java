// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory (the host is not served here).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int[] f_150068_ = new int[] { 0, 1, 2, 3 };

    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
    public final List<ItemStack> f_35975_ = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_));
    public final List<ItemStack> f_35976_ = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
    public int f_35977_;
    public final Player f_35978_;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    // The slots as the host numbers them: the 36 of the main inventory, the 4 of armour, then the
    // off hand.
    @Override
    public int m_6643_() {
        return f_35974_.size() + f_35975_.size() + f_35976_.size();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        List<ItemStack> list = slot < 36 ? f_35974_ : slot < 40 ? f_35975_ : f_35976_;
        int i = slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40;
        return slot >= 0 && i < list.size() ? list.get(i) : ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // Unlike the host, which ignores a slot past the end, a slot above 40 throws here.
        List<ItemStack> list = slot < 36 ? f_35974_ : slot < 40 ? f_35975_ : f_35976_;
        list.set(slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40, stack);
    }

    /** Merges into matching stacks first, then fills free slots; true when anything went in. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int before = stack.m_41613_();
        // Unlike the host, which tries the selected slot and off hand first, only main slots are
        // merged into here.
        for (int i = 0; i < this.f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack slot = this.f_35974_.get(i);
            // The host also compares NBT tags here.
            if (!slot.m_41619_() && slot.m_150930_(stack.m_41720_()) && slot.m_41613_() < slot.m_41741_()) {
                int moved = Math.min(stack.m_41613_(), slot.m_41741_() - slot.m_41613_());
                slot.m_41764_(slot.m_41613_() + moved);
                stack.m_41774_(moved);
            }
        }
        for (int i = 0; i < this.f_35974_.size() && !stack.m_41619_(); i++) {
            if (this.f_35974_.get(i).m_41619_()) {
                this.f_35974_.set(i, stack.m_41777_());
                stack.m_41764_(0);
            }
        }
        // A creative player's full inventory does not swallow the stack, unlike the host.
        return stack.m_41613_() < before;
    }

    // removeItem: the slot that holds this very stack is emptied.
    public void m_36057_(ItemStack stack) {
        for (List<ItemStack> list : List.of(f_35974_, f_35975_, f_35976_)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == stack) {
                    list.set(i, ItemStack.f_41583_);
                    return;
                }
            }
        }
    }

    // dropAll: every stack is thrown around the player and its slot emptied.
    public void m_36071_() {
        for (List<ItemStack> list : List.of(f_35974_, f_35975_, f_35976_)) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack stack = list.get(i);
                if (stack.m_41619_()) continue;
                this.f_35978_.m_7197_(stack, true, false);
                list.set(i, ItemStack.f_41583_);
            }
        }
    }

    public void m_150072_(DamageSource source, float damage, int[] slots) {
        if (damage <= 0.0F) return;
        int wear = Math.max(1, (int) (damage / 4.0F));
        for (int slot : slots) {
            ItemStack stack = this.f_35975_.get(slot);
            // Unlike the host, fire wears fire-resistant armour too, and breaking sends no event.
            if (stack.m_41720_() instanceof ArmorItem) {
                stack.m_41622_(wear, this.f_35978_, p -> {});
            }
        }
    }
}
