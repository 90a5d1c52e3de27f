// Stand-in for Forge's net.minecraftforge.fml.loading.FMLEnvironment (the host is not served here).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** No client is served in the stand-in, so it always runs as a dedicated server. */
    public static final Dist dist = Dist.DEDICATED_SERVER;
}
