/*
 * Shows the offline layout and finishes itself when its close view is tapped; it holds no state
 * and returns no result to the activity that started it.
 */
package com.jalnoren.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ralbetec.jalnoren.photograph.R;

/** The offline page: asks to check the network settings. */
public class CommonUnNetworkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_un_network_activity);
        findViewById(R.id.un_network_close).setOnClickListener(v -> finish());
    }
}
