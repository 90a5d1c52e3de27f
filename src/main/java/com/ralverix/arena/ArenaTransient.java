package com.ralverix.arena;

/**
 * Marks an entity that belongs to an arena's staging and must never leak out of it.
 * {@link ArenaHeart} clears these when a fight ends and never sweeps them as stray mobs.
 */
public interface ArenaTransient {
}
