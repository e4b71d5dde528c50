package com.sydatix.registerbook;

import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.PromiseImpl;

import java.util.Arrays;
import java.util.function.Consumer;

/**
 * What a module's promise settles with, taken the way React Native's bridge takes it.
 */
final class PromiseResult {

    Object value;
    boolean resolved;
    final PromiseImpl promise = new PromiseImpl(
            args -> {
                resolved = true;
                value = args[0];
            },
            args -> {
                throw new AssertionError("rejected: " + Arrays.toString(args));
            });

    /** Runs a module call with a fresh promise and gives the value it resolved with. */
    static Object resolvedValue(Consumer<PromiseResult> call) {
        PromiseResult result = new PromiseResult();
        call.accept(result);
        assertTrue("not resolved", result.resolved);
        return result.value;
    }
}
