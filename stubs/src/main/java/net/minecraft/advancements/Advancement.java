// Stand-in for Minecraft's net.minecraft.advancements.Advancement (the host is not served here).
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.advancements.critereon.DeserializationContext;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

// Id, parent, display, criteria and requirements; rewards are not modelled (a file with rewards
// is an error when read).
public class Advancement {
    private final ResourceLocation id;
    @Nullable
    private final Advancement parent;
    @Nullable
    private final DisplayInfo display;
    private final Map<String, Criterion> criteria;
    private final String[][] requirements;
    private final List<Advancement> children = new ArrayList<>();
    private final Component chatComponent;

    public Advancement(ResourceLocation id, @Nullable Advancement parent, @Nullable DisplayInfo display,
                       Map<String, Criterion> criteria, String[][] requirements) {
        this.id = id;
        this.parent = parent;
        this.display = display;
        this.criteria = Map.copyOf(criteria);
        this.requirements = requirements;
        if (parent != null) parent.children.add(this);
        if (display == null) {
            this.chatComponent = Component.m_237113_(id.toString());
        } else {
            MutableComponent title = display.m_14977_().m_6881_();
            // Unlike Minecraft, this stub gives the bracketed title no hover event; in the game,
            // hovering over it shows the title and description in the frame's colour.
            this.chatComponent = Component.m_237110_("chat.square_brackets", title).m_130940_(display.m_14992_().m_15552_());
        }
    }

    // getId
    public ResourceLocation m_138327_() {
        return id;
    }

    // getDisplay
    @Nullable
    public DisplayInfo m_138320_() {
        return display;
    }

    // getCriteria
    public Map<String, Criterion> m_138325_() {
        return criteria;
    }

    // getRequirements: each row is met by any one of its criteria; all rows must be met.
    public String[][] m_138329_() {
        return requirements;
    }

    // getChatComponent: "[title]" in the frame's colour.
    public Component m_138330_() {
        return chatComponent;
    }

    @Override
    public String toString() {
        return "SimpleAdvancement{id=" + id + ", parent=" + (parent == null ? "null" : parent.id) + ", display=" + display
                + ", criteria=" + criteria.keySet() + "}";
    }

    /** The file's parts, read before the parent is known (Advancement.Builder in the host). */
    public static class Builder {
        @Nullable
        final ResourceLocation parentId;
        @Nullable
        final DisplayInfo display;
        final Map<String, Criterion> criteria;
        final String[][] requirements;

        private Builder(@Nullable ResourceLocation parentId, @Nullable DisplayInfo display, Map<String, Criterion> criteria,
                        String[][] requirements) {
            this.parentId = parentId;
            this.display = display;
            this.criteria = criteria;
            this.requirements = requirements;
        }

        @Nullable
        public ResourceLocation parentId() {
            return parentId;
        }

        // build: with the parent found (null for a root).
        public Advancement m_138403_(ResourceLocation id, @Nullable Advancement parent) {
            return new Advancement(id, parent, display, criteria, requirements);
        }

        // fromJson: parent, display, criteria (at least one) and requirements (by default every
        // criterion in a row of its own).
        public static Builder m_138380_(JsonObject json, DeserializationContext context) {
            if (json.has("rewards")) throw new IllegalArgumentException("Advancement rewards are not modelled");
            ResourceLocation parent = json.has("parent") ? new ResourceLocation(json.get("parent").getAsString()) : null;
            DisplayInfo display = json.has("display") ? DisplayInfo.m_14981_(json.getAsJsonObject("display")) : null;
            JsonObject criteriaJson = json.getAsJsonObject("criteria");
            if (criteriaJson == null || criteriaJson.size() == 0) throw new IllegalArgumentException("Advancement criteria cannot be empty");
            Map<String, Criterion> criteria = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : criteriaJson.entrySet()) {
                criteria.put(e.getKey(), Criterion.m_11417_(e.getValue().getAsJsonObject(), context));
            }
            String[][] requirements;
            // Each listed name must be a criterion. Minecraft also rejects a criterion that
            // appears in no row, but this stub accepts it, and such a criterion never affects
            // completion.
            if (json.has("requirements")) {
                JsonArray rows = json.getAsJsonArray("requirements");
                requirements = new String[rows.size()][];
                for (int i = 0; i < rows.size(); i++) {
                    JsonArray row = rows.get(i).getAsJsonArray();
                    requirements[i] = new String[row.size()];
                    for (int j = 0; j < row.size(); j++) {
                        String name = row.get(j).getAsString();
                        if (!criteria.containsKey(name)) throw new IllegalArgumentException("Unknown required criterion '" + name + "'");
                        requirements[i][j] = name;
                    }
                }
            } else {
                requirements = criteria.keySet().stream().map(name -> new String[] { name }).toArray(String[][]::new);
            }
            return new Builder(parent, display, criteria, requirements);
        }
    }
}
