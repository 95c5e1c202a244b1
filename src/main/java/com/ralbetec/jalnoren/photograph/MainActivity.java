/*
 * Home-screen activity that builds its layout from the view binding, registers itself with App,
 * hosts the plugin magic view and a centred NineLogoGrid, and forwards lifecycle events to the
 * update helper, the parent-center insert manager, the activity-result manager and the start-up
 * steps.
 */
package com.ralbetec.jalnoren.photograph;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.jalnoren.app.App;
import com.jalnoren.plugin.magicview.PluginMagicView;
import com.jalnoren.plugin.ninelogo.ui.NineLogoGrid;
import com.jalnoren.plugin.googleupdate.common.AppUpdateHelper;
import com.jalnoren.plugin.parentcenterinsert.ParentCenterInsertManager;
import com.ralbetec.jalnoren.baseservice.BBActivityResultManager;
import com.ralbetec.jalnoren.baseservice.manager.StartProcessManager;
import com.ralbetec.jalnoren.photograph.databinding.MainBinding;

/** The launcher activity: the home screen. */
public class MainActivity extends Activity {

    private MainBinding binding;
    private PluginMagicView magicView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = MainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        App.get().mainActivity = this;
        // Built in onCreate so that onResume and onDestroy can always call it; it receives the
        // update helper's init result.
        magicView = new PluginMagicView(binding.getRoot(), AppUpdateHelper.INSTANCE.init());
        RelativeLayout.LayoutParams centre = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centred vertically and horizontally, full width and only as tall as its content.
        centre.addRule(RelativeLayout.CENTER_IN_PARENT);
        binding.getRoot().addView(new NineLogoGrid(this), centre);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both update states are checked on every return to the foreground.
        AppUpdateHelper.INSTANCE.checkFlexibleUpdateState();
        AppUpdateHelper.INSTANCE.checkImmediateUpdateState();
        ParentCenterInsertManager.getInstance().onResume(this);
        magicView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ParentCenterInsertManager.getInstance().onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BBActivityResultManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every registered start-up step is stopped when this activity goes, whether or not it
        // showed.
        StartProcessManager.getInstance().stopProcesses();
        magicView.onDestroy();
    }
}
