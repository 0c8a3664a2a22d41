/*
 * Exercises the three text-entry paths the engine can open: the soft-keyboard field, the edit bar
 * with its send button, and the message box. Each test starts a fresh game and clears the log.
 * Results are read from the return codes of the JAVA_ calls or from Game.engine and Game.log, and
 * layout views are looked up by resource name.
 */
package com.solneren.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TextInputTest {
    private PDMainActivity activity;
    private PDNativeMethods n;

    @Before
    public void startGame() {
        activity = Game.start();
        n = activity.getNativeMethods();
        Game.clearLog();
    }

    /**
     * Resolves the id by name through getIdentifier; it gives null once the view has been removed,
     * which the close checks rely on.
     */
    private <T extends View> T view(String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    @Test
    public void softKeyboardReadsEditsAndCloses() {
        // The initial text is cut to the maximum length of 5, giving hello, and the 1 in the fifth
        // argument selects the email-address input type.
        n.JAVA_KeyboardInit("hello world", 5, 0, 0, 1, 0, 0);
        EditText field = n.getSoftKeyboard().maintxt;
        assertEquals("hello", field.getText().toString());
        assertEquals(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT, field.getInputType());
        // A read returns 1 while the field is open and sends its text as keyboardResult. After
        // close it returns 0 and sends the last text trimmed, so "hi " becomes hi.
        assertEquals(1, n.JAVA_KeyboardRead());
        assertEquals("hello", Game.engine("keyboardResult"));

        n.JAVA_KeyboardSetText("hi ");
        // A width of 300.7 becomes a maximum width of 300.
        n.JAVA_KeyboardSetEditTextPosition(10, 20, 300.7f, 40);
        assertEquals(10f, field.getX(), 0);
        assertEquals(20f, field.getY(), 0);
        assertEquals(300, field.getMaxWidth());

        n.JAVA_KeyboardClose();
        assertEquals(0, n.JAVA_KeyboardRead());
        assertEquals("hi", Game.engine("keyboardResult"));
        assertNull(field.getParent());

        n.JAVA_KeyboardReadHeight();
        assertEquals("0", Game.engine("JNIkeyboardHeight"));
    }

    @Test
    public void imeDoneTellsTheEngineAndClosesTheField() {
        n.JAVA_KeyboardInit("name", 20, 0, 0, 0, 0, 0);
        EditText field = n.getSoftKeyboard().maintxt;
        // Done on the IME calls keyboardReturn and then getKeyboardExitOnReturn; here the field is
        // closed and dropped.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(Game.log().contains("keyboardReturn()\ngetKeyboardExitOnReturn()\n"));
        assertNull(n.getSoftKeyboard().maintxt);
        assertEquals(0, n.JAVA_KeyboardRead());
        assertEquals("name", Game.engine("keyboardResult"));
    }

    @Test
    public void editBarSendsItsTextOnceAndPassesTheLiveTextOtherwise() {
        // A second open while the bar is showing is ignored, so the hint comes from the first
        // call; the bar spans the whole screen width.
        n.JAVA_EWIN_OpenWindow("Say something", "hello", 10, 0, 0, 0, 0);
        n.JAVA_EWIN_OpenWindow("Ignored", "", 10, 0, 0, 0, 0);
        EditText field = view("edittext");
        assertEquals("Say something", field.getHint().toString());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels,
                view("edittextlayout").getLayoutParams().width);

        // Before a send, a read returns 0 but still passes the live text and its length. After the
        // send it returns 1 once with the sent text while the field is emptied, and the next read
        // is 0 with empty text.
        assertEquals(0, n.JAVA_EWIN_ReadWindow());
        assertEquals("hello,5", Game.engine("JNISetEWinString"));
        view("edittextsend").performClick();
        assertEquals("", field.getText().toString());
        assertEquals(1, n.JAVA_EWIN_ReadWindow());
        assertEquals("hello,5", Game.engine("JNISetEWinString"));
        assertEquals(0, n.JAVA_EWIN_ReadWindow());
        assertEquals(",0", Game.engine("JNISetEWinString"));

        // Empty text is not sent without ALLOWEMPTY; the IME's done sends.
        view("edittextsend").performClick();
        assertEquals(0, n.JAVA_EWIN_ReadWindow());
        field.setText("héllo");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(1, n.JAVA_EWIN_ReadWindow());
        // The length counts UTF-8 bytes: h, é, l, l, o give 1+2+1+1+1 = 6.
        assertEquals("héllo,6", Game.engine("JNISetEWinString"));

        assertEquals(0, n.JAVA_EWIN_GetKeyboardActive());
        assertEquals(0, n.JAVA_EWIN_GetKeyboardClosed());
        n.JAVA_EWIN_CloseWindow();
        assertNull(view("edittextlayout"));
        assertEquals(0, n.JAVA_EWIN_ReadWindow());
        assertEquals(0, n.JAVA_EWIN_GetCurrentHeight());
    }

    @Test
    public void editBarUndoesEditsPastTheMaximumLengthInCodePoints() {
        // The maximum of 3 counts code points: a, the emoji (two chars) and é make three, so the
        // appended b is undone. With flag 0x4 an empty field is sent, and the read returns 1 with
        // ",0".
        n.JAVA_EWIN_OpenWindow("", "", 3, 0, 0, 0, 0x4);
        EditText field = view("edittext");
        field.setText("a😀é");
        assertEquals("a😀é", field.getText().toString());
        field.append("b");
        assertEquals("a😀é", field.getText().toString());

        field.setText("");
        view("edittextsend").performClick();
        assertEquals(1, n.JAVA_EWIN_ReadWindow());
        assertEquals(",0", Game.engine("JNISetEWinString"));
    }

    /**
     * Opens a box with the given negative label, null for none, and returns the dialog Robolectric
     * saw shown last.
     */
    private AlertDialog box(String cancel) {
        n.JAVA_MessageBox("Quit?", "Leave the match?", "Yes", cancel);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private String results() {
        // Runs the work posted to the main looper so the result is in the log before the log is
        // filtered down to messageBoxResult lines.
        shadowOf(Looper.getMainLooper()).idle();
        return Game.log().replaceAll("(?m)^(?!messageBoxResult).*\n", "");
    }

    @Test
    public void messageBoxReportsExactlyOneResult() {
        AlertDialog dialog = box("No");
        assertEquals("Leave the match?", shadowOf(dialog).getMessage().toString());
        // The positive button reports 1 and the negative reports 2, each exactly once.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("messageBoxResult(1)\n", results());

        Game.clearLog();
        box("No").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("messageBoxResult(2)\n", results());
    }

    @Test
    public void messageBoxBackReportsTheNegativeOnceAndClosesTheBoxSoTheNextShows() {
        AlertDialog dialog = box("No");
        // A second box asked for while one is showing is not shown; the latest dialog is still the
        // first.
        box("Other");
        assertEquals(dialog, ShadowAlertDialog.getLatestDialog());
        // Back, down and up, reports the negative result 2 once and dismisses the box, after which
        // a new box shows.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("messageBoxResult(2)\n", results());
        assertFalse(dialog.isShowing());
        AlertDialog next = box("Other");
        assertTrue(next != dialog && next.isShowing());
    }

    @Test
    public void messageBoxWithoutANegativeLabelCannotBeCancelled() {
        AlertDialog dialog = box(null);
        // With no negative label the box cannot be cancelled.
        assertFalse(shadowOf(dialog).isCancelable());
    }
}
