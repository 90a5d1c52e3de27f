/*
 * Holds fixed names for the mod's two structures, each as a registry key and as a structure tag
 * sharing the same path. They are only identifiers: a lookup by key finds something only if a
 * structure is registered under it.
 */
package com.ralverix.registry;

import com.ralverix.Ralverix;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;

/** Structure keys and structure tags. */
public final class ModWorldgen {
    private ModWorldgen() {}

    public static final ResourceKey<Structure> DAWNLESS_SANCTUM =
            ResourceKey.m_135785_(Registries.f_256944_, Ralverix.id("dawnless_sanctum"));

    /** Structure tag for the sanctum. */
    public static final TagKey<Structure> SANCTUM_TAG =
            TagKey.m_203882_(Registries.f_256944_, Ralverix.id("dawnless_sanctum"));

    public static final ResourceKey<Structure> KUON_CITADEL =
            ResourceKey.m_135785_(Registries.f_256944_, Ralverix.id("kuon_citadel"));
    /**
     * A tag's members come from tag data rather than from this key. The tag can therefore be empty
     * even when KUON_CITADEL resolves.
     */
    public static final TagKey<Structure> CITADEL_TAG =
            TagKey.m_203882_(Registries.f_256944_, Ralverix.id("kuon_citadel"));
}
