// Stand-in for Minecraft's net.minecraft.network.chat.Component (the host is not served here).
package net.minecraft.network.chat;

public interface Component {
    String getString();
    MutableComponent m_6881_();

    static MutableComponent m_237113_(String text) { return MutableComponent.literal(text); }
    static MutableComponent m_237115_(String key) { return MutableComponent.translatable(key, new Object[0]); }
    static MutableComponent m_237110_(String key, Object... args) { return MutableComponent.translatable(key, args); }
    static MutableComponent m_237119_() { return MutableComponent.literal(""); }

    // The host's JSON form of a component: a string, {"text"|"translate", "with", "extra"}, or a
    // list (the first with the rest as siblings). Styles are not read: the text is what shows here.
    class Serializer {
        private Serializer() {}

        // fromJson
        @javax.annotation.Nullable
        public static MutableComponent m_130691_(@javax.annotation.Nullable com.google.gson.JsonElement json) {
            if (json == null || json.isJsonNull()) return null;
            if (json.isJsonPrimitive()) return m_237113_(json.getAsString());
            if (json.isJsonArray()) {
                MutableComponent out = null;
                for (com.google.gson.JsonElement e : json.getAsJsonArray()) {
                    MutableComponent part = m_130691_(e);
                    if (out == null) out = part;
                    else if (part != null) out.m_7220_(part);
                }
                return out;
            }
            com.google.gson.JsonObject o = json.getAsJsonObject();
            MutableComponent out;
            if (o.has("text")) {
                out = m_237113_(o.get("text").getAsString());
            } else if (o.has("translate")) {
                java.util.List<Object> args = new java.util.ArrayList<>();
                if (o.has("with")) {
                    for (com.google.gson.JsonElement a : o.getAsJsonArray("with")) args.add(m_130691_(a));
                }
                out = m_237110_(o.get("translate").getAsString(), args.toArray());
            } else {
                // Objects keyed by "score", "selector", "keybind" or "nbt" also end up here in
                // this stub, though Minecraft reads them as components. The error is an
                // IllegalArgumentException here, where Minecraft throws a JsonParseException.
                throw new IllegalArgumentException("Don't know how to turn " + json + " into a Component");
            }
            if (o.has("extra")) {
                for (com.google.gson.JsonElement e : o.getAsJsonArray("extra")) out.m_7220_(m_130691_(e));
            }
            return out;
        }
    }
}
