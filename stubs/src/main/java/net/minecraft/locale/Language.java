// Stand-in for Minecraft's net.minecraft.locale.Language (the host is not served here).
package net.minecraft.locale;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.server.packs.resources.MultiPackResourceManager;

/**
 * The English table every side reads, as Forge's server-side language has it: each
 * {@code assets/<ns>/lang/en_us.json} on the class path. Vanilla's own table is not here; the few
 * host strings the stand-in itself prints are written below.
 */
public abstract class Language {
    private static final Map<String, String> HOST = Map.of(
            "chat.type.advancement.task", "%s has made the advancement %s",
            "chat.type.advancement.goal", "%s has reached the goal %s",
            "chat.type.advancement.challenge", "%s has completed the challenge %s",
            "chat.square_brackets", "[%s]");

    private static volatile Language instance;

    // getInstance
    public static Language m_128107_() {
        Language l = instance;
        if (l == null) {
            synchronized (Language.class) {
                if (instance == null) instance = loadDefault();
                l = instance;
            }
        }
        return l;
    }

    // getOrDefault(key, fallback)
    public abstract String m_118919_(String key, String fallback);

    // has
    public abstract boolean m_6722_(String key);

    // getOrDefault: a missing key reads as itself.
    public String m_6834_(String key) {
        return m_118919_(key, key);
    }

    private static Language loadDefault() {
        Map<String, String> table = new HashMap<>(HOST);
        MultiPackResourceManager assets = new MultiPackResourceManager("assets");
        assets.m_214159_("lang", id -> id.m_135815_().equals("lang/en_us.json")).forEach((file, resource) -> {
            try (Reader r = resource.openAsReader()) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                    table.put(e.getKey(), e.getValue().getAsString());
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read " + file, e);
            }
        });
        return new Language() {
            @Override
            public String m_118919_(String key, String fallback) {
                return table.getOrDefault(key, fallback);
            }

            @Override
            public boolean m_6722_(String key) {
                return table.containsKey(key);
            }
        };
    }
}
