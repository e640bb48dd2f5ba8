/*
 * A base activity that routes UI work through one Handler built in onCreate. Callers post messages
 * with the public codes to show a toast, open or close a single progress dialog, refresh a list
 * adapter, show a two-button alert, run a callback on the UI thread, or run a two-press exit.
 * SimpleDialog posts itself when it is constructed, and SimpleProgress posts on show and hide and
 * receives the dialog that was built for it. A static list of live activities lets exitAllActivity
 * finish them all. onResume and onPause manage a user-present receiver so subclasses can react
 * through the lock-screen hooks once the device is usable.
 */
package com.solrivo.simple.factory.reset.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.solrivo.simple.factory.reset.android.R;
import com.solrivo.simple.factory.reset.utils.ViewUnbindHelper;

import java.util.ArrayList;

@SuppressLint({"HandlerLeak", "ShowToast"})
public abstract class CommonActivity extends ActionBarActivity {

    // These are the what values that the handler built in onCreate switches on; each case casts
    // msg.obj to the type its sender puts there, so a message must carry that object.
    public static final int TOAST = 1;
    public static final int PROCESS_START = 2;
    public static final int PROCESS_END = 3;
    public static final int NOTIFY_DATASET_CHANGED = 4;
    public static final int SHOW_SIMPLE_DIALOG = 5;
    public static final int ASYNC_HANDLER = 6;
    public static final int EXIT_TOAST = 7;
    public static final int EXIT_TOAST_CONFIRM = 8;

    // Static registry shared by every instance; addActivity keeps at most one entry per activity,
    // and onDestroy removes it.
    private static final ArrayList<Activity> activityList = new ArrayList<Activity>();
    protected Handler m_CommonHandler;
    protected Dialog m_ProcessDialog;
    protected Toast m_Toast;
    protected Toast m_ExitToast;
    public static final int DEFAULT_POSTDELAY_INTERVAL = 300;

    // Registered in onResume only while the keyguard restricts input. On the user-present
    // broadcast it unregisters itself, so it fires once per unlock, then calls
    // onUserReleaseLockScreen and onReleaseLockScreen. Each step has its own try so a failure in
    // one still lets the next run.
    protected final BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                try {
                    CommonActivity.this.unregisterReceiver(CommonActivity.this.userPresentReceiver);
                } catch (Exception ex) {

                }
                try {
                    CommonActivity.this.onUserReleaseLockScreen();
                } catch (Exception ex) {

                }
                try {
                    CommonActivity.this.onReleaseLockScreen();
                } catch (Exception ex) {

                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler is created here on the main thread, so it is bound to the main looper and
        // every case below runs on the UI thread. Other threads must post messages, and
        // SimpleDialog or SimpleProgress can only be built after onCreate has created it.
        this.m_CommonHandler = new Handler() {
            @Override
            @TargetApi(Build.VERSION_CODES.FROYO)
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Cancels the previous toast before making the new one, so rapid messages
                    // replace each other instead of queueing; msg.obj must be a String.
                    case TOAST: {
                        try {
                            if (CommonActivity.this.m_Toast != null) {
                                CommonActivity.this.m_Toast.cancel();
                            }
                            CommonActivity.this.m_Toast = Toast.makeText(
                                    CommonActivity.this, (String) msg.obj,
                                    Toast.LENGTH_SHORT);
                            CommonActivity.this.m_Toast.show();
                        } catch (Exception e) {

                        }
                        break;
                    }
                    // Only one progress dialog exists at a time. If one is already open, this
                    // start removes any PROCESS_END still queued and keeps the open dialog, so
                    // show A, show B, hide A sent in that order leaves the dialog up. The second
                    // SimpleProgress's title and listeners are not applied, and its getDialog
                    // stays null.
                    case PROCESS_START: {
                        synchronized (this) {
                            try {
                                if (CommonActivity.this.m_ProcessDialog != null) {
                                    removeMessages(PROCESS_END);
                                    break;
                                }
                            } catch (Exception e) {

                            }
                            // Only the title, the cancelable flag and the three listeners are read
                            // from the SimpleProgress; the content comes from the progressing
                            // layout.
                            final SimpleProgress simpleProgress = (SimpleProgress) msg.obj;
                            try {
                                CommonActivity.this.m_ProcessDialog = new Dialog(
                                        CommonActivity.this);
                                CommonActivity.this.m_ProcessDialog
                                        .requestWindowFeature(Window.FEATURE_NO_TITLE);
                                CommonActivity.this.m_ProcessDialog.getWindow()
                                        .setBackgroundDrawable(
                                                new ColorDrawable(Color.TRANSPARENT));
                                CommonActivity.this.m_ProcessDialog
                                        .setContentView(R.layout.progressing);
                                CommonActivity.this.m_ProcessDialog
                                        .setTitle(simpleProgress.getTitle());
                                CommonActivity.this.m_ProcessDialog
                                        .setCancelable(simpleProgress
                                                .getCancelable());
                                CommonActivity.this.m_ProcessDialog
                                        .setOnCancelListener(simpleProgress
                                                .getCancelListener());
                                CommonActivity.this.m_ProcessDialog
                                        .setOnShowListener(simpleProgress
                                                .getShowListener());
                                // The dismiss listener runs after the dismiss, so it frees the
                                // slot only while it still holds this dialog. A dialog shown
                                // again in the meantime stays up.
                                CommonActivity.this.m_ProcessDialog
                                        .setOnDismissListener(new OnDismissListener() {
                                            @Override
                                            public void onDismiss(
                                                    DialogInterface dialog) {
                                                if (CommonActivity.this.m_ProcessDialog == dialog) {
                                                    CommonActivity.this.m_ProcessDialog = null;
                                                }
                                                if (simpleProgress
                                                        .getDismissListener() != null) {
                                                    simpleProgress
                                                            .getDismissListener()
                                                            .onDismiss(dialog);
                                                }
                                            }
                                        });

                                // Hands the dialog back before show, so the caller's show listener
                                // can already reach it through getDialog and isShowing.
                                simpleProgress.setDialog(CommonActivity.this.m_ProcessDialog);
                                CommonActivity.this.m_ProcessDialog.show();

                            } catch (Exception e) {

                            }
                        }
                        break;
                    }
                    // Closes whatever dialog is open, whichever SimpleProgress asked. The slot is
                    // cleared here, so the later dismiss listener finds it no longer equal and
                    // only forwards to the caller's listener.
                    case PROCESS_END: {
                        synchronized (this) {
                            try {
                                if (CommonActivity.this.m_ProcessDialog != null) {
                                    CommonActivity.this.m_ProcessDialog
                                            .dismiss();
                                    CommonActivity.this.m_ProcessDialog = null;
                                }
                            } catch (Exception e) {

                            }
                        }
                        break;
                    }
                    // msg.arg1 is the ListView id and msg.obj the ArrayAdapter. The adapter is
                    // attached only when the list has none, so a list already bound to another
                    // adapter keeps it and only the passed adapter is notified. A missing view
                    // throws inside the try and is ignored.
                    case NOTIFY_DATASET_CHANGED: {
                        try {
                            ListView listView = (ListView) findViewById(msg.arg1);
                            ArrayAdapter<?> arrayAdapter = (ArrayAdapter<?>) msg.obj;
                            if (listView.getAdapter() == null) {
                                listView.setAdapter(arrayAdapter);
                            }
                            arrayAdapter.notifyDataSetChanged();
                        } catch (Exception e) {

                        }

                        break;
                    }

                    // Builds a new alert on each message and keeps no reference to it, so nothing
                    // in this class dismisses it; the buttons use the SimpleDialog's titles and
                    // listeners.
                    case SHOW_SIMPLE_DIALOG: {
                        final SimpleDialog simpleDialog = (SimpleDialog) msg.obj;
                        try {
                            AlertDialog.Builder set = new AlertDialog.Builder(
                                    CommonActivity.this);
                            set.setTitle(simpleDialog.getTitle());
                            set.setMessage(simpleDialog.getMessage());
                            set.setPositiveButton(
                                    simpleDialog.getOkButtonTitle(),
                                    simpleDialog.getOkClickListener());
                            set.setNegativeButton(
                                    simpleDialog.getCancelButtonTitle(),
                                    simpleDialog.getCancelClickListener());
                            set.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    }
                    // Runs the callback on the UI thread with the whole message, so it can also
                    // read arg1, arg2 and the data bundle.
                    case ASYNC_HANDLER: {
                        try {
                            AsyncHandler ah = (AsyncHandler) msg.obj;
                            ah.onHandleMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // Two-press exit. The first press shows a long toast and queues
                    // EXIT_TOAST_CONFIRM 3000 ms later; a second press while that confirm is still
                    // pending cancels the toast and finishes. Pressing at 0 ms and again at 2000
                    // ms exits; pressing again at 3500 ms finds the confirm already handled, so it
                    // starts a new window.
                    case EXIT_TOAST: {
                        try {
                            if (hasMessages(EXIT_TOAST_CONFIRM)) {
                                if (CommonActivity.this.m_ExitToast != null) {
                                    CommonActivity.this.m_ExitToast.cancel();
                                    CommonActivity.this.m_ExitToast = null;
                                }
                                CommonActivity.this.finish();
                            } else {
                                CommonActivity.this.m_ExitToast = Toast.makeText(
                                        CommonActivity.this, (String)msg.obj,
                                        Toast.LENGTH_LONG);
                                CommonActivity.this.m_ExitToast.show();
                                sendMessageDelayed(Message.obtain(this, EXIT_TOAST_CONFIRM), 3000);
                            }
                        } catch (Exception ex) {

                        }
                        break;
                    }
                    // Ends the exit window by hiding the toast; the field keeps the cancelled
                    // toast until the next EXIT_TOAST replaces it.
                    case EXIT_TOAST_CONFIRM: {
                        try {
                            if (CommonActivity.this.m_ExitToast != null) {
                                CommonActivity.this.m_ExitToast.cancel();
                            }
                        } catch (Exception ex) {

                        }
                        break;
                    }
                }
            }

        };

        // Registered only after the handler exists, so exitAllActivity can reach this instance.
        CommonActivity.addActivity(this);
    }

    // Cancels both toasts so they do not stay on screen after the activity closes; the gc call and
    // memory print only log free memory.
    @Override
    public void finish() {
        if (m_Toast != null)
            m_Toast.cancel();

        if (m_ExitToast != null)
            m_ExitToast.cancel();

        System.gc();
        System.out.println("Runtime.getRuntime().freeMemory() = "
                + Runtime.getRuntime().freeMemory());
        super.finish();
    }

    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid,
                                        boolean first) {
        super.onApplyThemeResource(theme, resid, first);
    }


    @Override
    protected void onDestroy() {
        // Removed first so exitAllActivity no longer reaches an activity being destroyed. The open
        // progress dialog is dismissed so its window is not left attached.
        CommonActivity.removeActivity(this);
        if (m_ProcessDialog != null)
            m_ProcessDialog.dismiss();
        // unbind references
        int rootViewId = getRootViewId();
        // The lookup only chooses which message is printed; unbindReferences gets the id either
        // way, and subclasses with another root override getRootViewId.
        View rootView = this.findViewById(rootViewId);
        if (rootView != null) {
            System.out.println("Detect view for unbind References");
        } else {
            System.out.println("No view for unbind References");
        }

        ViewUnbindHelper.unbindReferences(this, getRootViewId());

        System.gc();
        System.out.println("Runtime.getRuntime().freeMemory() = "
                + Runtime.getRuntime().freeMemory());

        super.onDestroy();
    }


    @Override
    protected void onPause() {
        // The receiver may not be registered, because the keyguard was not up in onResume or the
        // receiver already removed itself; unregisterReceiver then throws
        // IllegalArgumentException, which is swallowed.
        try {
            this.unregisterReceiver(userPresentReceiver);
        } catch (Exception ex) {
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With input restricted by the keyguard, the hooks wait for the user-present broadcast.
        // Otherwise the screen is already usable and the hooks run now, so onReleaseLockScreen
        // runs after each resume on one path or the other, and the other two hooks tell which path
        // it was.
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (km.inKeyguardRestrictedInputMode()) {
            this.registerReceiver(userPresentReceiver, new IntentFilter(
                    Intent.ACTION_USER_PRESENT));
        } else {
            onAutoReleaseLockScreen();
            onReleaseLockScreen();
        }
    }

    protected int getRootViewId() {
        return R.id.container;
    }

    public Handler getCommonHandler() {
        return this.m_CommonHandler;
    }

    // Always looks up R.id.container, so overriding getRootViewId does not change what this
    // returns.
    public View getRootView() {
        return this.findViewById(R.id.container);
    }

    protected void onAutoReleaseLockScreen() {

    }

    protected void onUserReleaseLockScreen() {

    }

    protected void onReleaseLockScreen() {

    }

    // Removing before adding keeps one entry per activity; an activity added twice ends up once,
    // at the end of the list.
    public static void addActivity(Activity activity) {
        activityList.remove(activity);
        activityList.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    // CommonActivity.finish leaves the list untouched, and entries are removed later in onDestroy,
    // so the loop does not change the list while iterating over it.
    public static void exitAllActivity() {

        for (Activity activity : activityList) {
            activity.finish();
        }
    }

    // Callback for ASYNC_HANDLER messages; the sender puts the implementation in msg.obj.
    public static interface AsyncHandler {
        void onHandleMessage(Message msg);
    }

    public static class SimpleDialog {

        private String title;
        private String message;
        private String okButtonTitle;
        private String cancelButtonTitle;
        private OnClickListener onOkClickListener;
        private OnClickListener onCancelClickListener;

        public String getTitle() {
            return this.title;
        }

        public String getMessage() {
            return this.message;
        }

        public String getOkButtonTitle() {
            return this.okButtonTitle;
        }

        public String getCancelButtonTitle() {
            return this.cancelButtonTitle;
        }

        public OnClickListener getOkClickListener() {
            return this.onOkClickListener;
        }

        public OnClickListener getCancelClickListener() {
            return this.onCancelClickListener;
        }

        /**
         * Constructing a SimpleDialog shows it. The fields are assigned before the message is sent
         * so they are set by the time the handler reads them.
         */
        public SimpleDialog(Handler commonHandler, String title,
                            String message, String okButtonTitle,
                            String cancelButtonTitle, OnClickListener onOkClickListener,
                            OnClickListener onCancelClickListener) {
            this.title = title;
            this.message = message;
            this.okButtonTitle = okButtonTitle;
            this.cancelButtonTitle = cancelButtonTitle;
            this.onOkClickListener = onOkClickListener;
            this.onCancelClickListener = onCancelClickListener;
            commonHandler
                    .sendMessage(Message.obtain(commonHandler, SHOW_SIMPLE_DIALOG,
                            this));
        }

    }

    // Holds the settings for the shared progress dialog and the handler that shows it. A caller
    // builds one, then calls show and later hide; the handler fills in the dialog once the start
    // message is processed.
    public static class SimpleProgress {

        private Handler handler;
        private String title;
        private String message;
        private boolean indeterminate;
        private boolean cancelable;
        private Dialog dialog;
        private OnCancelListener onCancelListener;
        private OnShowListener onShowListener;
        private OnDismissListener onDismissListener;
        private Object userData;

        public String getTitle() {
            return this.title;
        }

        public String getMessage() {
            return this.message;
        }

        public Boolean getIndeterminate() {
            return this.indeterminate;
        }

        public Boolean getCancelable() {
            return this.cancelable;
        }

        public OnCancelListener getCancelListener() {
            return this.onCancelListener;
        }

        public OnShowListener getShowListener() {
            return this.onShowListener;
        }

        public OnDismissListener getDismissListener() {
            return this.onDismissListener;
        }

        public Object getUserData() {
            return this.userData;
        }

        public Dialog getDialog() {
            return this.dialog;
        }

        /**
         * False until the queued PROCESS_START has run for this object, and false if another
         * dialog was already open, because then no dialog is set here.
         */
        public boolean isShowing() {
            return this.dialog != null && this.dialog.isShowing();
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setIndeterminate(boolean indeterminate) {
            this.indeterminate = indeterminate;
        }

        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }

        public void setCancelListener(OnCancelListener onCancelListener) {
            this.onCancelListener = onCancelListener;
        }

        public void setDismissListener(OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
        }

        public void setUserData(Object userData) {
            this.userData = userData;
        }

        public void setDialog(Dialog dialog) {
            this.dialog = dialog;
        }

        /**
         * Only stores the values; nothing appears until show is called.
         */
        public SimpleProgress(Handler commonHandler, String title,
                              String message, boolean indeterminate, boolean cancelable,
                              OnCancelListener onCancelListener) {
            this.handler = commonHandler;
            this.title = title;
            this.message = message;
            this.indeterminate = indeterminate;
            this.cancelable = cancelable;
            this.onCancelListener = onCancelListener;
        }

        @Deprecated
        public void show() {
            handler.sendMessage(Message.obtain(handler, PROCESS_START, this));
        }

        /**
         * The listener takes effect only if no other progress dialog is open when the start
         * message is handled.
         */
        public void show(OnShowListener onShowListener) {
            this.onShowListener = onShowListener;
            handler.sendMessage(Message.obtain(handler, PROCESS_START, this));
        }

        /**
         * The handler closes whichever progress dialog is open, not only this object's. A
         * PROCESS_START handled while a dialog is still open drops this message if it is still
         * queued.
         */
        public void hide() {
            handler.sendMessage(Message.obtain(handler, PROCESS_END, this));
        }

    }
}
