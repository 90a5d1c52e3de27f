// Stand-in for Minecraft's net.minecraft.world.level.block.state.StateDefinition (the host is not served here).
package net.minecraft.world.level.block.state;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.Maps;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

public class StateDefinition<O, S extends StateHolder<O, S>> {
    static final Pattern NAME_PATTERN = Pattern.compile("^[a-z0-9_]+$");
    private final O owner;
    private final ImmutableSortedMap<String, Property<?>> propertiesByName;
    private final ImmutableList<S> states;

    // The host also builds a codec from defaultState; the stand-in has no codecs, so it is unused here.
    protected StateDefinition(Function<O, S> defaultState, O owner, Factory<O, S> factory,
            Map<String, Property<?>> properties) {
        this.owner = owner;
        this.propertiesByName = ImmutableSortedMap.copyOf(properties);
        // Every combination of the property values, properties taken in name order.
        List<List<Map.Entry<Property<?>, Comparable<?>>>> combos = new ArrayList<>();
        combos.add(new ArrayList<>());
        for (Property<?> p : propertiesByName.values()) {
            List<List<Map.Entry<Property<?>, Comparable<?>>>> next = new ArrayList<>();
            for (List<Map.Entry<Property<?>, Comparable<?>>> list : combos) {
                for (Comparable<?> v : p.m_6908_()) {
                    List<Map.Entry<Property<?>, Comparable<?>>> l = new ArrayList<>(list);
                    l.add(Maps.immutableEntry(p, v));
                    next.add(l);
                }
            }
            combos = next;
        }
        Map<Map<Property<?>, Comparable<?>>, S> byValues = new LinkedHashMap<>();
        List<S> all = new ArrayList<>();
        for (List<Map.Entry<Property<?>, Comparable<?>>> list : combos) {
            ImmutableMap<Property<?>, Comparable<?>> values = ImmutableMap.copyOf(list);
            S s = factory.m_61102_(owner, values);
            byValues.put(values, s);
            all.add(s);
        }
        for (S s : all) s.m_61133_(byValues);
        this.states = ImmutableList.copyOf(all);
    }

    public S m_61090_() {
        return states.get(0);
    }

    @Override
    public String toString() {
        return "StateDefinition{block=" + owner + ", properties=" + propertiesByName.keySet() + "}";
    }

    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final Map<String, Property<?>> properties = Maps.newHashMap();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> m_61104_(Property<?>... props) {
            for (Property<?> p : props) {
                validateProperty(p);
                properties.put(p.m_61708_(), p);
            }
            return this;
        }

        private <T extends Comparable<T>> void validateProperty(Property<T> p) {
            String name = p.m_61708_();
            if (!NAME_PATTERN.matcher(name).matches()) {
                throw new IllegalArgumentException(owner + " has invalidly named property: " + name);
            }
            Collection<T> values = p.m_6908_();
            if (values.size() <= 1) {
                throw new IllegalArgumentException(owner + " attempted use property " + name + " with <= 1 possible values");
            }
            for (T v : values) {
                String vn = p.m_6940_(v);
                if (!NAME_PATTERN.matcher(vn).matches()) {
                    throw new IllegalArgumentException(owner + " has property: " + name + " with invalidly named value: " + vn);
                }
            }
            if (properties.containsKey(name)) {
                throw new IllegalArgumentException(owner + " has duplicate property: " + name);
            }
        }

        public StateDefinition<O, S> m_61101_(Function<O, S> defaultState, Factory<O, S> factory) {
            return new StateDefinition<>(defaultState, owner, factory, properties);
        }
    }

    // The host's factory also takes a MapCodec; no codecs exist in the stand-in.
    public interface Factory<O, S> {
        S m_61102_(O owner, ImmutableMap<Property<?>, Comparable<?>> values);
    }
}
