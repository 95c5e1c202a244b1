/*
 * Holds one constant: the Rate start-up step's priority, 10.
 */
package com.jalnoren.base.constants;

/** Priorities of the start-up steps (StartProcessManager runs higher first). */
public class StartProcessPriority {
    public static final int Rate = 10;
}
