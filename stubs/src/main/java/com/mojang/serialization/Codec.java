// Stand-in for DataFixerUpper's com.mojang.serialization.Codec (the host is not served here).
package com.mojang.serialization;

import java.util.function.Function;

// Only reading is modelled, and only from JSON: the host's codec also encodes, works over any
// DynamicOps and returns a DataResult; here a malformed input throws.
@FunctionalInterface
public interface Codec<A> {
    // parse: the value the input describes; the ops carry what the input may refer to (registries).
    A parse(DynamicOps<com.google.gson.JsonElement> ops, com.google.gson.JsonElement input);

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return (ops, input) -> to.apply(parse(ops, input));
    }
}
