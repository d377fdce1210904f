// Stand-in for React Native, which can't run on a JVM: see README.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
