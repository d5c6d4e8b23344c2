// Stand-in, not the real library: only what this mod calls, written from its callers (no registry serves it).
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import java.util.Arrays;
import java.util.List;

/** A codec here only keeps the parts it was built from; nothing in this build encodes or decodes. */
public class Codec<A> {
    public final List<Object> parts;

    public Codec(Object... parts) {
        this.parts = Arrays.asList(parts);
    }

    public MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this);
    }

    public static <F, S> MapCodec<Either<F, S>> mapEither(MapCodec<F> left, MapCodec<S> right) {
        return new MapCodec<>(left, right);
    }
}
