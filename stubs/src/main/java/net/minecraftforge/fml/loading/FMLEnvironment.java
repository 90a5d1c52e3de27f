// Stand-in for Forge's net.minecraftforge.fml.loading.FMLEnvironment (the host is not served here).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** Set by the start that runs (net.minecraft.server.Main, the client's Main) before the mod loads. */
    public static Dist dist = Dist.DEDICATED_SERVER;
}
