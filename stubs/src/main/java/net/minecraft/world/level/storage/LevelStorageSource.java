// Stand-in for Minecraft's net.minecraft.world.level.storage.LevelStorageSource (the host is not served here).
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

public class LevelStorageSource {
    private final Path baseDir;

    public LevelStorageSource(Path baseDir) {
        this.baseDir = baseDir;
    }

    // levelExists
    public boolean m_78255_(String name) {
        return Files.isDirectory(baseDir.resolve(name));
    }

    // createAccess
    public LevelStorageAccess m_78260_(String name) throws IOException {
        return new LevelStorageAccess(name);
    }

    public class LevelStorageAccess implements AutoCloseable {
        private final Path levelDirectory;

        LevelStorageAccess(String name) {
            this.levelDirectory = baseDir.resolve(name);
        }

        // deleteLevel: removes the world folder and everything in it.
        public void m_78311_() throws IOException {
            if (!Files.exists(levelDirectory)) return;
            try (Stream<Path> all = Files.walk(levelDirectory)) {
                for (Path p : (Iterable<Path>) all.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(p);
                }
            }
        }

        /**
         * Closing releases nothing here, and createAccess takes no lock; Minecraft's access locks
         * the world folder until closed.
         */
        @Override
        public void close() throws IOException {
        }
    }
}
