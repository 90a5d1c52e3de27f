// Stand-in for Forge's class loading (modlauncher's TransformingClassLoader; the host is not served here).
package net.minecraftforge.fml.loading;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.List;

/**
 * Loads the class path itself (not through the application loader) and refuses the given
 * packages, as a dedicated server's class path has no client classes: a class that reaches for
 * one fails there with NoClassDefFoundError.
 */
public class SidedClassLoader extends URLClassLoader {
    public static final List<String> CLIENT_ONLY = List.of("net.minecraft.client.", "com.mojang.blaze3d.", "net.minecraftforge.client.");

    private final List<String> refused;

    public SidedClassLoader(List<String> refused) {
        super("server", classPath(), ClassLoader.getPlatformClassLoader());
        this.refused = refused;
    }

    private static URL[] classPath() {
        String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] urls = new URL[entries.length];
        try {
            for (int i = 0; i < entries.length; i++) urls[i] = Path.of(entries[i]).toUri().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        return urls;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String r : refused) {
            if (name.startsWith(r)) throw new ClassNotFoundException(name + " (client-only: not on a dedicated server)");
        }
        return super.loadClass(name, resolve);
    }

    /**
     * Runs main's main(args) again inside a SidedClassLoader that refuses the client-only classes,
     * unless it already runs in one. True when it ran there (the caller returns).
     */
    public static boolean relaunch(Class<?> main, String[] args) {
        if (main.getClassLoader().getClass().getName().equals(SidedClassLoader.class.getName())) return false;
        SidedClassLoader loader = new SidedClassLoader(CLIENT_ONLY);
        Thread.currentThread().setContextClassLoader(loader);
        try {
            Class.forName(main.getName(), true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException re) throw re;
            if (e.getCause() instanceof Error err) throw err;
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot start " + main.getName() + " in the server class loader", e);
        }
        return true;
    }
}
