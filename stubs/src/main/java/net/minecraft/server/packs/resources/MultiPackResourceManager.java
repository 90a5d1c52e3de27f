// Stand-in for Minecraft's net.minecraft.server.packs.resources.MultiPackResourceManager (the host is not served here).
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

// The packs are the class-path roots (the mod's resources; vanilla's own data is not here), each
// read under one type folder, "data" or "assets". A later root's file wins, as a later pack's does.
public class MultiPackResourceManager implements ResourceManager {
    private final String type;
    private final List<Path> roots = new ArrayList<>();

    public MultiPackResourceManager(String type) {
        this.type = type;
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path p = Path.of(entry);
            try {
                if (Files.isDirectory(p)) {
                    roots.add(p);
                } else if (Files.isRegularFile(p) && entry.endsWith(".jar")) {
                    FileSystem fs = FileSystems.newFileSystem(p);
                    roots.add(fs.getPath("/"));
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot open the pack " + entry, e);
            }
        }
    }

    // getResource: type/<namespace>/<path>
    @Override
    public Optional<Resource> m_213713_(ResourceLocation location) {
        Optional<Resource> found = Optional.empty();
        for (Path root : roots) {
            Path f = root.resolve(type).resolve(location.m_135827_()).resolve(location.m_135815_());
            if (Files.isRegularFile(f)) found = Optional.of(new Resource(root.toString(), () -> Files.newInputStream(f)));
        }
        return found;
    }

    // listResources: every file under type/<namespace>/<path>/ whose location passes the filter,
    // keyed by its location (<namespace>:<path>/<rest>), in location order.
    public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        m_214160_(path, filter).forEach((id, stack) -> out.put(id, stack.get(stack.size() - 1)));
        return out;
    }

    // listResourceStacks: as listResources, but each location with every root's file, in root order.
    public Map<ResourceLocation, List<Resource>> m_214160_(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, List<Resource>> out = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        for (Path root : roots) {
            Path typeDir = root.resolve(type);
            if (!Files.isDirectory(typeDir)) continue;
            try (Stream<Path> namespaces = Files.list(typeDir)) {
                for (Path ns : namespaces.toList()) {
                    Path dir = ns.resolve(path);
                    if (!Files.isDirectory(dir)) continue;
                    String namespace = ns.getFileName().toString().replace("/", "");
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path f : files.filter(Files::isRegularFile).toList()) {
                            String rel = ns.relativize(f).toString().replace('\\', '/');
                            ResourceLocation id = new ResourceLocation(namespace, rel);
                            if (filter.test(id)) {
                                out.computeIfAbsent(id, k -> new ArrayList<>())
                                        .add(new Resource(root.toString(), () -> Files.newInputStream(f)));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot list " + type + "/*/" + path + " in " + root, e);
            }
        }
        return out;
    }
}
