/*
 * Drives MainActivity under Robolectric to pin down what CommonActivity's shared handler does with
 * each message: toasts, the progress dialog held in one shared slot, list refresh, simple dialogs,
 * async callbacks and the two-press exit. Other tests cover the release callbacks that depend on
 * the keyguard, the static activity registry behind exitAllActivity and what destroy leaves of the
 * view tree. Messages go through send(), which idles the main looper so each handler step has run
 * before the assertions.
 */
package com.solrivo.simple.factory.reset.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solrivo.simple.factory.reset.activity.CommonActivity.SimpleDialog;
import com.solrivo.simple.factory.reset.activity.CommonActivity.SimpleProgress;
import com.solrivo.simple.factory.reset.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest {

    /**
     * The controller is kept so a test can take this same activity through pause, stop and
     * destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Handler handler;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        handler = activity.getCommonHandler();
        // Draining the messages queued during setup, such as ad load results, keeps them from
        // landing inside a test.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(int what, Object obj) {
        // Message.obtain with a target fills what and obj only, so arg1 and arg2 stay 0.
        handler.sendMessage(Message.obtain(handler, what, obj));
        idle();
    }

    @Test
    public void toastShowsTheTextAndCancelsTheOneBefore() {
        send(CommonActivity.TOAST, "first");
        // The first toast is captured before the second message so the test can check that the
        // handler cancels it rather than letting both show.
        Toast first = ShadowToast.getLatestToast();
        send(CommonActivity.TOAST, "second");

        assertEquals("second", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(first).isCancelled());
    }

    @Test
    public void progressShowsTheSharedDialogAndHidesOnceOrTwice() {
        // The title is "Working", and the fifth argument, false, is what leaves the dialog
        // non-cancelable in the check below.
        SimpleProgress progress = new SimpleProgress(handler, "Working", null, true, false, null);
        progress.show(null);
        idle();

        Dialog dialog = progress.getDialog();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(progress.isShowing());
        assertEquals("Working", shadowOf(dialog).getTitle());
        assertFalse(shadowOf(dialog).isCancelable());
        // The dialog's content view must hold the ProgressBar itself as its first child.
        assertTrue(((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar);

        // Hiding twice must be harmless, because the second hide finds the slot already empty.
        progress.hide();
        progress.hide();
        idle();
        assertFalse(dialog.isShowing());

        // Showing after a hide builds a new dialog instead of reusing the dismissed one.
        progress.show(null);
        idle();
        assertNotSame(dialog, progress.getDialog());
        assertTrue(progress.isShowing());

        // A hide followed at once by a show, with no idle between them, must still end with the
        // progress showing, so the queued hide can't dismiss the newer dialog.
        progress.hide();
        progress.show(null);
        idle();
        assertTrue(progress.isShowing());
    }

    @Test
    public void cancellingTheProgressCallsItsListenersAndFreesTheSlot() {
        // calls[0] counts cancels and calls[1] counts dismisses; an array lets the anonymous
        // listeners change them.
        final int[] calls = new int[2];
        SimpleProgress progress = new SimpleProgress(handler, "Working", null, true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        calls[0]++;
                    }
                });
        progress.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                calls[1]++;
            }
        });
        progress.show(null);
        idle();
        Dialog first = progress.getDialog();
        // This cancels the dialog as the user would. Dialog.cancel also dismisses it, which is
        // what fires the dismiss listener.
        first.cancel();
        idle();

        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
        // A fresh show after the cancel must bring up a new dialog, proving the cancel freed the
        // slot.
        progress.show(null);
        idle();
        assertNotSame(first, progress.getDialog());
        assertTrue(progress.isShowing());
    }

    @Test
    public void secondStartKeepsTheDialogAndDropsAQueuedEnd() {
        SimpleProgress progress = new SimpleProgress(handler, "Working", null, true, false, null);
        progress.show(null);
        idle();
        Dialog dialog = progress.getDialog();
        // A PROCESS_END for this progress is queued one second ahead, and another progress starts
        // before it fires.
        handler.sendMessageDelayed(Message.obtain(handler, CommonActivity.PROCESS_END, progress), 1000);

        new SimpleProgress(handler, "Other", null, true, false, null).show(null);
        // Two seconds of looper time let the queued end run. The first dialog must still be the
        // latest one and still showing, so the second start neither replaced it nor let the old
        // end close it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(dialog.isShowing());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void listRefreshAttachesTheAdapterOnceThenNotifies() {
        ListView list = new ListView(activity);
        // The message carries only this id, in arg1, so the list needs an id and must be inside
        // the activity's tree to be found.
        list.setId(View.generateViewId());
        ((ViewGroup) activity.getRootView()).addView(list);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
        ArrayAdapter<String> other = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
        final int[] changes = new int[1];
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });

        // The first refresh attaches the adapter and triggers exactly one onChanged.
        handler.sendMessage(Message.obtain(handler, CommonActivity.NOTIFY_DATASET_CHANGED, list.getId(), 0, adapter));
        idle();
        assertSame(adapter, list.getAdapter());
        assertEquals(1, changes[0]);

        // A refresh naming another adapter must leave the first one attached, because a list that
        // already has an adapter keeps it.
        handler.sendMessage(Message.obtain(handler, CommonActivity.NOTIFY_DATASET_CHANGED, list.getId(), 0, other));
        idle();
        assertSame(adapter, list.getAdapter());
    }

    @Test
    public void simpleDialogShowsOkAndCancel() {
        final int[] clicked = new int[1];
        // Constructing a SimpleDialog is enough to show it; nothing else is called before the
        // idle.
        new SimpleDialog(handler, "Title", "Message", "Go", "Stop", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicked[0]++;
            }
        }, null);
        idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Message", shadowOf(dialog).getMessage());
        assertEquals("Stop", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        // Clicking the positive button must run the click listener passed to the constructor.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, clicked[0]);
    }

    @Test
    public void asyncHandlerGetsTheMessage() {
        final int[] args = new int[1];
        CommonActivity.AsyncHandler asyncHandler = new CommonActivity.AsyncHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                args[0] = msg.arg1;
            }
        };
        // arg1 is set so the check can show the callback receives the whole message, not only its
        // object.
        handler.sendMessage(Message.obtain(handler, CommonActivity.ASYNC_HANDLER, 42, 0, asyncHandler));
        idle();

        assertEquals(42, args[0]);
    }

    @Test
    public void backTwiceFinishes() {
        // The first press only shows the exit toast and leaves the activity running.
        activity.onBackPressed();
        idle();
        assertEquals(activity.getString(R.string.exit_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A second press inside the exit window finishes the activity.
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAfterTheWindowShowsTheToastAgain() {
        activity.onBackPressed();
        idle();
        Toast first = ShadowToast.getLatestToast();
        // 3001 ms of looper time carries past the exit window, so the next press shows a new toast
        // instead of finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3001));

        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        assertNotSame(first, ShadowToast.getLatestToast());
    }

    /**
     * Counts each lock-screen callback so the tests can see which ones ran and how often.
     */
    public static class LockActivity extends MainActivity {
        int auto;
        int user;
        int release;

        @Override
        protected void onAutoReleaseLockScreen() {
            auto++;
        }

        @Override
        protected void onUserReleaseLockScreen() {
            user++;
        }

        @Override
        protected void onReleaseLockScreen() {
            release++;
        }
    }

    @Test
    public void unlockedResumeRunsTheCallbacksAtOnce() {
        // With the keyguard not restricting input, resume runs the automatic and the general
        // release callbacks straight away and never the user one.
        LockActivity unlocked = Robolectric.buildActivity(LockActivity.class).setup().get();

        assertEquals(1, unlocked.auto);
        assertEquals(0, unlocked.user);
        assertEquals(1, unlocked.release);
    }

    @Test
    public void lockedResumeWaitsForTheUserThenRunsOnce() {
        // Putting the shadow KeyguardManager into restricted input mode makes the next activity
        // resume as if the screen were locked.
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE))
                .setinRestrictedInputMode(true);
        LockActivity locked = Robolectric.buildActivity(LockActivity.class).setup().get();
        idle();
        assertEquals(0, locked.release);

        locked.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        // The second ACTION_USER_PRESENT must change nothing: the counts below show one user
        // release and one general release, never the automatic one.
        locked.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertEquals(0, locked.auto);
        assertEquals(1, locked.user);
        assertEquals(1, locked.release);
    }

    @Test
    public void exitAllFinishesEveryRegisteredActivity() {
        // Each activity built here registers itself when created, so the registry now holds three.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity removed = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Removing one activity from the static registry keeps exitAllActivity from finishing it.
        CommonActivity.removeActivity(removed);

        CommonActivity.exitAllActivity();
        assertTrue(activity.isFinishing());
        assertTrue(second.isFinishing());
        assertFalse(removed.isFinishing());
    }

    @Test
    public void destroyUnregistersAndUnbindsTheTree() {
        ViewGroup container = (ViewGroup) activity.getRootView();
        View top = activity.findViewById(R.id.admob_top);
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Destroying the activity unbinds its tree: the root container is emptied and the click
        // listener on the view inside it is cleared.
        controller.pause().stop().destroy();
        assertEquals(0, container.getChildCount());
        assertFalse(top.hasOnClickListeners());

        // After destroy the activity is no longer registered, so exitAllActivity must not finish
        // it.
        CommonActivity.exitAllActivity();
        assertFalse(activity.isFinishing());
    }
}
