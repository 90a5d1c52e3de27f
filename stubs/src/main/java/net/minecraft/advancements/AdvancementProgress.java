// Stand-in for Minecraft's net.minecraft.advancements.AdvancementProgress (the host is not served here).
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

// Which criteria a player has met, and when.
public class AdvancementProgress {
    private final Map<String, Date> criteria = new LinkedHashMap<>();
    private String[][] requirements = new String[0][];

    // update: the advancement's criteria, progress on others dropped.
    public void m_8198_(Map<String, Criterion> criteria, String[][] requirements) {
        this.criteria.keySet().retainAll(criteria.keySet());
        for (String name : criteria.keySet()) this.criteria.putIfAbsent(name, null);
        this.requirements = requirements;
    }

    // isDone: every row has a met criterion.
    public boolean m_8193_() {
        if (requirements.length == 0) return false;
        for (String[] row : requirements) {
            boolean met = false;
            for (String name : row) met |= criteria.get(name) != null;
            if (!met) return false;
        }
        return true;
    }

    // grantProgress: false when unknown or already met.
    public boolean m_8196_(String criterion) {
        if (!criteria.containsKey(criterion) || criteria.get(criterion) != null) return false;
        criteria.put(criterion, new Date());
        return true;
    }

    // getCompletedCriteria
    public Iterable<String> m_8220_() {
        List<String> out = new ArrayList<>();
        criteria.forEach((name, date) -> { if (date != null) out.add(name); });
        return out;
    }

    // getRemainingCriteria
    public Iterable<String> m_8219_() {
        List<String> out = new ArrayList<>();
        criteria.forEach((name, date) -> { if (date == null) out.add(name); });
        return out;
    }

    @Override
    public String toString() {
        return "AdvancementProgress{criteria=" + criteria + "}";
    }
}
