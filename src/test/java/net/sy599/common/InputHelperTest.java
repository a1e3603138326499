package net.sy599.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import harness.AppTestBase;

/** JS's InputHelper.getInputStr / setLength: the modal input dialog and what JS is told. */
public class InputHelperTest extends AppTestBase {

    /**
     * Calls getInputStr as JS does and runs whileOpen inside the dialog's own loop. A device leaves
     * that nested Looper.loop() through the exception the dialog throws; Robolectric instead parks
     * its main looper as crashed, so once the dialog has ended another thread puts the looper back
     * to its initial state and the loop returns as on a device.
     */
    private void input(String prefill, Consumer<Dialog> whileOpen) {
        Thread main = Thread.currentThread();
        AtomicBoolean ended = new AtomicBoolean();
        AtomicReference<Throwable> failed = new AtomicReference<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            Dialog d = latestDialog();
            try {
                whileOpen.accept(d);
            } catch (Throwable t) {
                failed.set(t);
                view(d, "cancelBtn").performClick();
            }
            ended.set(true);
        });
        new Thread(() -> {
            try {
                while (!ended.get() || main.getState() != Thread.State.WAITING) {
                    Thread.sleep(5);
                }
                Object looper = Shadow.extract(Looper.getMainLooper());
                Method reset = looper.getClass().getDeclaredMethod("resetLooperToInitialState");
                reset.setAccessible(true);
                reset.invoke(looper);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }).start();
        InputHelper.getInputStr(prefill);
        idle();
        if (failed.get() != null) {
            throw new AssertionError(failed.get());
        }
    }

    private EditText prompt(Dialog d) {
        return view(d, "promptLbl");
    }

    @Test
    public void okSendsTheEncodedTextCutToALengthSetBefore() {
        launch();
        InputHelper.setLength(6);
        input("hi", d -> {
            assertTrue(d.isShowing());
            assertEquals("hi", prompt(d).getText().toString());
            prompt(d).setText("中 b+c'xyz");
            view(d, "okBtn").performClick();
        });
        assertEquals("SdkUtil.setTextInput('%E4%B8%AD%20b%2Bc%27')", jsCalls().get(jsCalls().size() - 1));
    }

    @Test
    public void cancelSendsEmptyTextAndALengthSetDuringTheDialogApplies() {
        launch();
        String longPrefill = "abcdefghijklmnopqrstuvwxyz0123";
        input(longPrefill, d -> {
            // the prefill widens the default 24-character limit
            assertEquals(longPrefill, prompt(d).getText().toString());
            InputHelper.setLength(2);
            prompt(d).setText("xyz");
            assertEquals("xy", prompt(d).getText().toString());
            view(d, "cancelBtn").performClick();
        });
        assertEquals("SdkUtil.setTextInput('')", jsCalls().get(jsCalls().size() - 1));
    }
}
