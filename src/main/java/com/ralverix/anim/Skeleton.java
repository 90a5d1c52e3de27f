package com.ralverix.anim;

import java.util.HashMap;
import java.util.Map;

/**
 * A bone hierarchy. Children always have a higher index than their parent (enforced in the
 * constructor), so a single ascending pass can resolve world transforms.
 */
public final class Skeleton {

    public final int count;
    public final String[] names;
    public final int[] parent;
    /** Pivot per bone, flattened xyz. */
    public final float[] pivot;
    private final Map<String, Integer> index = new HashMap<>();

    public Skeleton(String[] names, int[] parent, float[] pivot) {
        this.count = names.length;
        this.names = names;
        this.parent = parent;
        this.pivot = pivot;
        for (int i = 0; i < count; i++) {
            // With duplicate names the later bone wins the lookup.
            index.put(names[i], i);
            // A root needs a negative parent such as -1. Any parent index at or above the bone's
            // own index throws.
            if (parent[i] >= i) {
                throw new IllegalArgumentException("Bone " + names[i] + " is listed before its parent");
            }
        }
    }

    public int idx(String name) {
        Integer i = index.get(name);
        return i == null ? -1 : i;
    }

    public boolean has(String name) {
        return index.containsKey(name);
    }
}
