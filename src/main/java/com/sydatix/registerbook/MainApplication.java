/*
 * React Native asks this application class for its host. The host decides which packages supply
 * native modules and whether developer support is on.
 */
package com.sydatix.registerbook;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The app's start: React Native's host lists the core package and the app's own native modules.
 */
public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // False makes React Native run the JavaScript bundled with the app rather than load it
            // from a development server.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // RegisterBookPackage is the package that exposes the app's own modules to JavaScript.
            return Arrays.asList(new MainReactPackage(), new RegisterBookPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
