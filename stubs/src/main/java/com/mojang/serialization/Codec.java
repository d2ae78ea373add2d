// Stand-in for DataFixerUpper's Codec: decodes a value from, and encodes it to, any DynamicOps format.
package com.mojang.serialization;

import java.util.function.Function;
import java.util.stream.IntStream;

import com.mojang.datafixers.util.Pair;

public interface Codec<A> {
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    /** A codec whose values are read through this one, then checked and converted. */
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(pair -> ((DataResult<S>) to.apply(pair.getFirst()))
                    .map(value -> Pair.of(value, pair.getSecond())));
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return self.encode(from.apply(input), ops, prefix);
            }
        };
    }

    Codec<IntStream> INT_STREAM = new Codec<>() {
        @Override
        public <T> DataResult<Pair<IntStream, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getIntStream(input).map(stream -> Pair.of(stream, ops.empty()));
        }

        @Override
        public <T> DataResult<T> encode(IntStream input, DynamicOps<T> ops, T prefix) {
            // Returns only the list and ignores prefix, unlike DFU's primitive codecs, which merge
            // the value into prefix and fail unless prefix is empty.
            return DataResult.success(ops.createIntList(input));
        }
    };
}
