package com.sydatix.registerbook;

import com.facebook.react.bridge.PromiseImpl;

import java.util.Arrays;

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
}
