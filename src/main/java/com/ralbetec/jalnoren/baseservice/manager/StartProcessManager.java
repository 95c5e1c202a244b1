/*
 * Keeps a process-wide, tag-unique list of start-up steps and runs them in descending priority
 * until one reports that it showed something. The list is guarded by the instance lock, but both
 * run methods copy it under the lock and call the steps outside it, so a step may call addProcess
 * without blocking; a step added during a run is only seen by the next run.
 */
package com.ralbetec.jalnoren.baseservice.manager;

import android.app.Activity;
import android.os.Bundle;

import com.ralbetec.jalnoren.base.proxy.LogUtil;
import com.ralbetec.jalnoren.baseservice.template.IStartProcess;

import java.util.ArrayList;
import java.util.List;

/**
 * Start-up steps, run in the rate slot of the home screen's start-up window chain (RatePao),
 * highest priority first, until one step shows something (returns true); the others wait for the
 * next start.
 */
public class StartProcessManager {

    private static final String TAG = "StartProcessManager";
    private static final StartProcessManager instance = new StartProcessManager();
    private final List<IStartProcess> processes = new ArrayList<>();

    public static StartProcessManager getInstance() {
        return instance;
    }

    public synchronized void addProcess(IStartProcess process) {
        // A step whose tag is already present is ignored, keeping the first one added.
        for (IStartProcess p : processes) {
            if (p.getTag().equals(process.getTag())) {
                return;
            }
        }
        processes.add(process);
    }

    /** Runs the steps for this start; returns the tag of the step that showed, or null. */
    public String startProcesses(Activity activity, Bundle savedInstanceState) {
        List<IStartProcess> ordered;
        synchronized (this) {
            ordered = new ArrayList<>(processes);
        }
        // List.sort is stable: priorities 5, 10, 5 run the 10 first, then the two 5s in the order
        // they were added.
        ordered.sort((a, b) -> Integer.compare(b.getPriority(), a.getPriority()));
        for (IStartProcess process : ordered) {
            if (process.startProcess(activity, savedInstanceState)) {
                LogUtil.d(TAG, "shown: " + process.getTag());
                return process.getTag();
            }
        }
        return null;
    }

    /** The home activity is gone: every step stops. */
    public void stopProcesses() {
        List<IStartProcess> all;
        synchronized (this) {
            all = new ArrayList<>(processes);
        }
        for (IStartProcess process : all) {
            process.stopProcess();
        }
    }
}
