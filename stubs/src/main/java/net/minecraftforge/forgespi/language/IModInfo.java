// Stand-in for Forge's net.minecraftforge.forgespi.language.IModInfo (the host is not served here).
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    String getModId();
}
