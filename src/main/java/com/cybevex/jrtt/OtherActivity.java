/*
 * Activity with no behavior beyond the default creation step.
 */
package com.cybevex.jrtt;

import android.app.Activity;
import android.os.Bundle;

public class OtherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
