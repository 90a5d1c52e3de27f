// Stand-in for Minecraft's net.minecraft.server.MinecraftServer (the host is not served here).
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.loot.LootDataManager;

// Holds its levels, player list and data managers. The tick loop that runs the queued tasks,
// networking and saving are not modelled yet.
public abstract class MinecraftServer implements Executor {
    protected final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Queue<Runnable> pendingTasks = new ArrayDeque<>();
    private final RegistryAccess registryAccess;
    private final PlayerList playerList;
    private final StructureTemplateManager structureTemplateManager = new StructureTemplateManager();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final RecipeManager recipeManager = new RecipeManager();
    private final LootDataManager lootData = new LootDataManager();
    private final Commands commands = new Commands();

    protected MinecraftServer(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
        this.playerList = new PlayerList(this);
    }

    // Queued for the server thread, as the host does from other threads.
    @Override
    public void execute(Runnable task) {
        pendingTasks.add(task);
    }

    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public RegistryAccess m_206579_() {
        return registryAccess;
    }

    // getStructureManager
    public StructureTemplateManager m_236738_() {
        return structureTemplateManager;
    }

    public ServerAdvancementManager m_129889_() {
        return advancements;
    }

    public RecipeManager m_129894_() {
        return recipeManager;
    }

    // getLootData
    public LootDataManager m_278653_() {
        return lootData;
    }

    public Commands m_129892_() {
        return commands;
    }
}
