// Stand-in, not the real library: only what this mod calls, written from its callers (no registry serves it).
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

public class MapCodec<A> extends Codec<A> {
    public MapCodec(Object... parts) {
        super(parts);
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return new MapCodec<>(this, to, from);
    }

    public MapCodec<A> withLifecycle(Lifecycle lifecycle) {
        return new MapCodec<>(this, lifecycle);
    }

    public Codec<A> codec() {
        return new Codec<>(this);
    }
}
