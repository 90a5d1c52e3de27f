// Stand-in for Minecraft's net.minecraft.tags.TagLoader (the host is not served here).
package net.minecraft.tags;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;

/**
 * The one tag loader for every kind of tag: the files {@code data/<ns>/tags/<kind>/**.json} on the
 * class path (every pack's copy of a file in pack order; {@code "replace": true} drops what came
 * before; values are ids or {@code #tags}, plain or as {@code {"id": …, "required": …}}), merged
 * over the host's own lists a registry brings (vanilla's data pack is not here). A registry's tags
 * are read once; {@link #bind} hands them to a registry's holders, {@link #contains} answers for
 * Forge's registries, which hold no holders.
 */
public final class TagLoader {
    private static final Map<ResourceKey<?>, Map<ResourceLocation, List<String>>> BUILT_IN = new HashMap<>();
    private static final Map<ResourceKey<?>, Map<ResourceLocation, Set<ResourceLocation>>> LOADED = new HashMap<>();

    private TagLoader() {
    }

    /** The host's folder for a registry's tags (TagManager.getTagDir): five keep their old plural names. */
    public static String directory(ResourceKey<? extends Registry<?>> registry) {
        if (registry.equals(Registries.f_256747_)) return "tags/blocks";
        if (registry.equals(Registries.f_256913_)) return "tags/items";
        if (registry.equals(Registries.f_256939_)) return "tags/entity_types";
        String path = registry.m_135782_().m_135815_();
        if (path.equals("fluid") || path.equals("game_event")) return "tags/" + path + "s";
        return "tags/" + path;
    }

    /**
     * The host's own lists for a registry's tags ("#" names another tag), which the files merge over;
     * they replace any given before, and the registry's tags are read again on next use.
     */
    public static synchronized void builtIn(ResourceKey<? extends Registry<?>> registry, Map<String, List<String>> lists) {
        Map<ResourceLocation, List<String>> tags = new LinkedHashMap<>();
        lists.forEach((tag, values) -> tags.put(new ResourceLocation(tag), List.copyOf(values)));
        BUILT_IN.put(registry, tags);
        LOADED.remove(registry);
    }

    /** Each tag of the registry with the ids it holds, nested tags followed; read on first use. */
    public static synchronized Map<ResourceLocation, Set<ResourceLocation>> tags(ResourceKey<? extends Registry<?>> registry) {
        Map<ResourceLocation, Set<ResourceLocation>> known = LOADED.get(registry);
        if (known != null) return known;
        Map<ResourceLocation, List<String>> lists = new LinkedHashMap<>();
        BUILT_IN.getOrDefault(registry, Map.of()).forEach((tag, values) -> lists.put(tag, new ArrayList<>(values)));
        String dir = directory(registry);
        new MultiPackResourceManager("data").m_214160_(dir, id -> id.m_135815_().endsWith(".json")).forEach((file, stack) -> {
            String path = file.m_135815_().substring(dir.length() + 1, file.m_135815_().length() - ".json".length());
            List<String> values = lists.computeIfAbsent(new ResourceLocation(file.m_135827_(), path), k -> new ArrayList<>());
            for (Resource resource : stack) {
                JsonObject o = read(file, resource).getAsJsonObject();
                if (o.has("replace") && o.get("replace").getAsBoolean()) values.clear();
                for (JsonElement v : o.getAsJsonArray("values")) {
                    values.add(v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString());
                }
            }
        });
        Map<ResourceLocation, Set<ResourceLocation>> out = new LinkedHashMap<>();
        for (ResourceLocation tag : lists.keySet()) out.put(tag, Set.copyOf(resolve(tag, lists, new HashSet<>())));
        LOADED.put(registry, out);
        return out;
    }

    /** Whether the tag holds the id (block states ask by their block's id). */
    public static boolean contains(TagKey<?> tag, ResourceLocation id) {
        return id != null && tags(tag.f_203867_()).getOrDefault(tag.f_203868_(), Set.of()).contains(id);
    }

    /** Binds the registry's tags: each tag gets its holders, each holder learns its tags. */
    public static <T> void bind(MappedRegistry<T> registry) {
        Map<TagKey<T>, List<Holder<T>>> bound = new LinkedHashMap<>();
        tags(registry.m_123023_()).forEach((tag, ids) -> {
            List<Holder<T>> holders = new ArrayList<>();
            for (ResourceLocation id : ids) {
                registry.m_203636_(ResourceKey.m_135785_(registry.m_123023_(), id)).ifPresent(holders::add);
            }
            bound.put(TagKey.m_203882_(registry.m_123023_(), tag), holders);
        });
        registry.bindTags(bound);
    }

    /** Binds the tags of the built-in registries that hold holders (items, blocks, entity types), as a server's data load does. */
    @SuppressWarnings("unchecked")
    public static void bindBuiltIn() {
        net.minecraft.world.item.Items.f_41852_.getClass(); // the game's own items register when Items loads
        bind((MappedRegistry<net.minecraft.world.item.Item>) net.minecraft.core.registries.BuiltInRegistries.f_257033_);
        bind((MappedRegistry<net.minecraft.world.level.block.Block>) net.minecraft.core.registries.BuiltInRegistries.f_256975_);
        bind((MappedRegistry<net.minecraft.world.entity.EntityType<?>>) net.minecraft.core.registries.BuiltInRegistries.f_256780_);
    }

    // The entries a tag holds, nested tags followed (a tag met twice adds nothing more).
    private static Set<ResourceLocation> resolve(ResourceLocation tag, Map<ResourceLocation, List<String>> tags,
                                                 Set<ResourceLocation> seen) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        if (!seen.add(tag)) return out;
        for (String v : tags.getOrDefault(tag, List.of())) {
            if (v.startsWith("#")) out.addAll(resolve(new ResourceLocation(v.substring(1)), tags, seen));
            else out.add(new ResourceLocation(v));
        }
        return out;
    }

    private static JsonElement read(ResourceLocation file, Resource resource) {
        try (Reader r = resource.openAsReader()) {
            return JsonParser.parseReader(r);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file, e);
        }
    }
}
