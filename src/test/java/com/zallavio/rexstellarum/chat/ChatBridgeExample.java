/*
 * Drives translate, render and compose once each, in that order. Each step idles the main looper,
 * so its listener line prints before the next step starts. The PNG bytes are written to the file
 * named by the png property. Finally, the Send button is pressed to show what compose delivers.
 */
package com.zallavio.rexstellarum.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: plays the game's part on Robolectric's device. It calls the jobs with the input given
 * as system properties and prints what each listener gets.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatBridgeExample {
    @Test
    public void run() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String message = System.getProperty("message", "hola amigo 👋 gracias");
        // Boolean.getBoolean is true only when the allowMobile property equals "true", ignoring
        // case; if it is unset, it is false.
        ChatBridge149.translate(activity, "example", message, System.getProperty("target", "en"),
                Boolean.getBoolean("allowMobile"), (status, text) -> System.out.println("translate: " + status + " " + text));
        shadowOf(Looper.getMainLooper()).idle();

        // Renders the text property, or the message by default, at width 512.
        byte[] png = ChatBridge149.render(System.getProperty("text", message), 512, 32, 0xff000000, 0);
        try (FileOutputStream output = new FileOutputStream(System.getProperty("png", "chat.png"))) {
            output.write(png);
        }
        System.out.println("render: " + png.length + " bytes");

        ChatBridge149.compose(activity, message, "Chat", "Send", "Cancel",
                (status, text) -> System.out.println("compose: " + status + " " + text));
        shadowOf(Looper.getMainLooper()).idle();
        // The player presses Send.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
