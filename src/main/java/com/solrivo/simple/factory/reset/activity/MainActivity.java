/*
 * Shows the main layout and has AdmobUtils fill its ad slots on creation, then releases
 * AdmobUtils' ads on destroy before the base class tears the activity down.
 */
package com.solrivo.simple.factory.reset.activity;

import android.os.Bundle;
import android.os.Message;

import com.solrivo.simple.factory.reset.android.R;
import com.solrivo.simple.factory.reset.utils.AdmobUtils;

// The launcher screen: the ad containers under the shared handler, and back twice to exit.
public class MainActivity extends CommonActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AdmobUtils.makeAdver(this);
    }

    @Override
    public void onBackPressed() {
        // Back does not call super here; the shared handler receives EXIT_TOAST with the exit text
        // and decides whether to show the toast or finish.
        getCommonHandler().sendMessage(Message.obtain(getCommonHandler(), EXIT_TOAST,
                getString(R.string.exit_toast)));
    }

    @Override
    protected void onDestroy() {
        AdmobUtils.onDestroy();
        super.onDestroy();
    }
}
