// Stand-in for the Android support library's ActionBarActivity (appcompat-v7), which no registry
// here serves: a plain Activity, whose platform theme gives the action bar.
package android.support.v7.app;

import android.app.Activity;

/**
 * Lacks getSupportActionBar, which the support library's class provides.
 */
public class ActionBarActivity extends Activity {
}
