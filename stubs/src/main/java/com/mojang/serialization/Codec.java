// Stand-in for DataFixerUpper's com.mojang.serialization.Codec (the host is not served here).
package com.mojang.serialization;

import java.util.function.Function;

// No DataFixerUpper here: a codec only stands for the type it would encode; nothing is encoded.
public interface Codec<A> {
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return new Codec<>() {};
    }
}
