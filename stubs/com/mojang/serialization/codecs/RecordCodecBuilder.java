// Stand-in, not the real library: only what this mod calls, written from its callers (no registry serves it).
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Function3;
import com.mojang.serialization.Codec;
import com.mojang.serialization.Lifecycle;
import com.mojang.serialization.MapCodec;
import java.util.function.Function;

/** One field of a record codec: its map codec and the getter that reads it from the record. */
public class RecordCodecBuilder<O, F> {
    public final MapCodec<F> field;
    public final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    /**
     * Only one- and three-field groups exist here; the library offers groups of up to sixteen
     * fields.
     */
    public static final class Instance<O> {
        public <A> P1<O, A> group(RecordCodecBuilder<O, A> a) {
            return new P1<>(a);
        }

        public <A, B, C> P3<O, A, B, C> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
            return new P3<>(a, b, c);
        }

        public <A> Function<A, O> stable(Function<A, O> constructor) {
            return constructor;
        }

        public <A, B, C> Function3<A, B, C, O> stable(Function3<A, B, C, O> constructor) {
            return constructor;
        }
    }

    public record P1<O, A>(RecordCodecBuilder<O, A> a) {
        public Codec<O> apply(Instance<O> instance, Function<A, O> constructor) {
            return new Codec<>(a, constructor, Lifecycle.stable());
        }
    }

    public record P3<O, A, B, C>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
        public Codec<O> apply(Instance<O> instance, Function3<A, B, C, O> constructor) {
            return new Codec<>(a, b, c, constructor, Lifecycle.stable());
        }
    }
}
