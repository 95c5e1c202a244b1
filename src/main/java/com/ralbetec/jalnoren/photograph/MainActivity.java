package com.ralbetec.jalnoren.photograph;

import android.app.Activity;
import android.os.Bundle;

import com.jalnoren.app.App;
import com.ralbetec.jalnoren.baseservice.manager.StartProcessManager;
import com.ralbetec.jalnoren.photograph.databinding.MainBinding;

/** The launcher activity: the home screen. */
public class MainActivity extends Activity {

    private MainBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = MainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        App.get().mainActivity = this;
        StartProcessManager.getInstance().startProcesses(this, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StartProcessManager.getInstance().stopProcesses();
    }
}
