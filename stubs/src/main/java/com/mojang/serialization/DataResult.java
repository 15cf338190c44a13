// Stand-in for the DataFixerUpper class com.mojang.serialization.DataResult: only the members the mod calls, written from its callers.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(R value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        // Built at once; DataFixerUpper keeps the supplier and calls it only when the message is
        // read.
        return new DataResult<>(null, message.get());
    }

    public Optional<R> result() {
        return Optional.ofNullable(value);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public R getOrThrow() {
        if (error != null)
            throw new IllegalStateException(error);
        return value;
    }
}
