// Stand-in for the Flutter engine: it runs no Dart and only holds the messenger of its channels.
package io.flutter.embedding.engine;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * Flutter's engine requires a Context; this one needs none.
 */
public class FlutterEngine {
    private final BinaryMessenger dartExecutor = new BinaryMessenger();

    public BinaryMessenger getDartExecutor() {
        return dartExecutor;
    }
}
