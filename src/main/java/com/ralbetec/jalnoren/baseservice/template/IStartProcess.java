/*
 * Contract for one start-up step: StartProcessManager keys steps by getTag, orders them by
 * getPriority and calls stopProcess on every registered step together.
 */
package com.ralbetec.jalnoren.baseservice.template;

import android.app.Activity;
import android.os.Bundle;

/** One step of the start-up run on the home screen. */
public interface IStartProcess {

    String getTag();

    /** Higher runs first. */
    int getPriority();

    /** @return true when the step showed something, which ends this start's run. */
    boolean startProcess(Activity activity, Bundle savedInstanceState);

    void stopProcess();
}
