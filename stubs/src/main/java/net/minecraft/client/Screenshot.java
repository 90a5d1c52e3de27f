// Stand-in for Minecraft's net.minecraft.client.Screenshot (the host is not served here).
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;

public class Screenshot {
    /** Nothing is drawn, so the image written is a blank one of the target's size. */
    public static void m_92295_(File gameDirectory, String name, RenderTarget target, Consumer<Component> callback) {
        File dir = new File(gameDirectory, "screenshots");
        File file = new File(dir, name);
        BufferedImage image = new BufferedImage(Math.max(1, target.f_83915_), Math.max(1, target.f_83916_),
                BufferedImage.TYPE_INT_RGB);
        try {
            dir.mkdirs();
            ImageIO.write(image, "png", file);
            callback.accept(Component.m_237110_("screenshot.success", file.getName()));
        } catch (IOException e) {
            callback.accept(Component.m_237110_("screenshot.failure", e.getMessage()));
        }
    }
}
