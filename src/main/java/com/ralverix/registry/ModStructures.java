/*
 * Registers two structure types, and a piece type for each, on two deferred registers under the
 * "ralverix" namespace. Each type exposes its structure class's CODEC, and each piece type builds
 * that class's Piece. Both registers must be attached to the mod event bus before these handles
 * resolve.
 */
package com.ralverix.registry;

import com.ralverix.world.citadel.KuonCitadelStructure;
import com.ralverix.world.sanctum.DawnlessSanctumStructure;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** Structure types and pieces. */
public final class ModStructures {
    private ModStructures() {}

    public static final DeferredRegister<StructureType<?>> TYPES =
            DeferredRegister.create(Registries.f_256938_, "ralverix");
    public static final DeferredRegister<StructurePieceType> PIECES =
            DeferredRegister.create(Registries.f_256786_, "ralverix");

    /**
     * The outer lambda is the supplier that DeferredRegister calls at registration. The inner
     * lambda is the StructureType itself, whose single method returns the codec.
     */
    public static final RegistryObject<StructureType<DawnlessSanctumStructure>> SANCTUM =
            TYPES.register("dawnless_sanctum", () -> () -> DawnlessSanctumStructure.CODEC);
    /**
     * The cast gives Piece::new its target interface. The Piece constructor must therefore match
     * ContextlessType's single-argument method.
     */
    public static final RegistryObject<StructurePieceType> SANCTUM_PIECE =
            PIECES.register("dawnless_sanctum", () -> (StructurePieceType.ContextlessType) DawnlessSanctumStructure.Piece::new);

    /**
     * The type and the piece share the path "kuon_citadel", but they sit in different registries,
     * so the two ids do not clash.
     */
    public static final RegistryObject<net.minecraft.world.level.levelgen.structure.StructureType<KuonCitadelStructure>> CITADEL =
            TYPES.register("kuon_citadel", () -> () -> KuonCitadelStructure.CODEC);
    public static final RegistryObject<net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType>
            CITADEL_PIECE =
            PIECES.register("kuon_citadel", () -> (StructurePieceType.ContextlessType) KuonCitadelStructure.Piece::new);
}
