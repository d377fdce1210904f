// Stand-in for React Native's bridge, which can't run on a JVM: see README.
package com.facebook.react.bridge;

public interface NativeModule {

    String getName();
}
