/*
 * Opens DialogUtils' dialogs on a MainActivity and reads each one back through Robolectric's
 * latest AlertDialog. The checks cover title, message, which buttons are visible and their labels,
 * and which value a click reports. The shared listener writes the clicked button or item into
 * which.
 */
package com.solrivo.simple.factory.reset.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.solrivo.simple.factory.reset.activity.MainActivity;
import com.solrivo.simple.factory.reset.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    private MainActivity activity;
    /**
     * -100 is a start value that no button constant or list position takes, so a click that never
     * reaches the listener is noticed.
     */
    private final int[] which = {-100};
    private final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int item) {
            which[0] = item;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(AlertDialog dialog, int button) {
        // AlertDialog hides a button that has no label, so a hidden button counts as absent and
        // yields null.
        return dialog.getButton(button).getVisibility() == View.VISIBLE
                ? dialog.getButton(button).getText().toString() : null;
    }

    @Test
    public void showMsgAsksYesOrNoAndCantBeCancelled() {
        DialogUtils.showMsg(activity, R.string.exit_toast, listener);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title "Notice" comes from DialogUtils itself, since only the message resource is
        // passed in.
        assertEquals("Notice", shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.exit_toast), shadowOf(dialog).getMessage());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Yes", text(dialog, AlertDialog.BUTTON_POSITIVE));
        assertEquals("No", text(dialog, AlertDialog.BUTTON_NEGATIVE));
    }

    @Test
    public void showDialogHasOkAloneUnlessAnOkListenerIsGiven() {
        DialogUtils.showDialog(activity, R.string.popup_title_noti, R.string.exit_toast);
        AlertDialog plain = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("OK", text(plain, AlertDialog.BUTTON_POSITIVE));
        assertEquals(null, text(plain, AlertDialog.BUTTON_NEGATIVE));

        DialogUtils.showDialog(activity, R.string.popup_title_noti, R.string.exit_toast, listener);
        AlertDialog withCancel = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cancel", text(withCancel, AlertDialog.BUTTON_NEGATIVE));
        withCancel.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive click reaches the given listener with BUTTON_POSITIVE as its which value.
        assertEquals(AlertDialog.BUTTON_POSITIVE, which[0]);
    }

    @Test
    public void singleChoiceListsTheArrayAndReportsTheChoice() {
        DialogUtils.showDialog(activity, android.R.array.emailAddressTypes, R.string.popup_title_noti, 1, listener);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notice", shadowOf(dialog).getTitle());
        assertEquals(activity.getResources().getStringArray(android.R.array.emailAddressTypes).length,
                shadowOf(dialog).getItems().length);
        // The fourth argument, 1, is the item checked when the dialog opens.
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        // Clicking item 2 passes its position, 2, to the listener.
        shadowOf(dialog).clickOnItem(2);
        assertEquals(2, which[0]);
    }
}
