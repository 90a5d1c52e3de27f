// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceProvider (the host is not served here).
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
    // getResource
    Optional<Resource> m_213713_(ResourceLocation location);

    // openAsReader
    default BufferedReader m_215597_(ResourceLocation location) throws IOException {
        // The game reaches this through getResourceOrThrow, absent here; the exception thrown is
        // the same.
        Optional<Resource> r = m_213713_(location);
        if (r.isEmpty()) throw new FileNotFoundException(location.toString());
        return r.get().openAsReader();
    }
}
