// Stand-in for Minecraft's net.minecraft.util.GsonHelper (the host is not served here).
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public class GsonHelper {
    private GsonHelper() {}

    public static String m_13906_(JsonObject json, String key) {
        if (!json.has(key)) throw new JsonSyntaxException("Missing " + key + ", expected to find a string");
        JsonElement e = json.get(key);
        if (e.isJsonPrimitive()) return e.getAsString();
        // The message quotes the element itself, where the game names the element's JSON type.
        throw new JsonSyntaxException("Expected " + key + " to be a string, was " + e);
    }
}
