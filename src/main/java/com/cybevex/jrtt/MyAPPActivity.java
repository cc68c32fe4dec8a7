/*
 * Empty activity that the upgrade setup lists as allowed to show upgrade dialogs.
 */
package com.cybevex.jrtt;

import android.app.Activity;

public class MyAPPActivity extends Activity {

}
