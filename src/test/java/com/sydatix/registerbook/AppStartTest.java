/*
 * Under Robolectric, checks three things: the app starts as MainApplication under the expected
 * package, RegisterBookPackage lists its modules by these names in this order, and
 * AttachmentModel.setUrl replaces the stored ref.
 */
package com.sydatix.registerbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAsTheManifestSaysAndHandsReactNativeTheThreeModules() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        assertEquals("com.sydatix.registerbook", app.getPackageName());

        List<String> names = new ArrayList<>();
        for (NativeModule module : new RegisterBookPackage().createNativeModules(new ReactApplicationContext(app))) {
            names.add(module.getName());
        }
        // The second module reports the name "DocumentShortcutWidget", not its class name.
        // JavaScript looks native modules up by these reported names.
        assertEquals(Arrays.asList("AlarmModule", "DocumentShortcutWidget", "GetNotificationPermission"), names);
    }

    @Test
    public void setUrlAlsoSetsTheAttachmentsRef() {
        AttachmentModel attachment = new AttachmentModel();
        attachment.setRef("old/ref");
        // The second argument becomes the ref and replaces the "old/ref" set just before.
        attachment.setUrl("https://example.org/a.pdf", "attachments/a.pdf");
        assertEquals("attachments/a.pdf", attachment.getRef());
    }
}
