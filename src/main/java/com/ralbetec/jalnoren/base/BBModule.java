/*
 * The contract every module implements. ModuleManager keys each module by getModuleName, so two
 * modules with the same name replace each other.
 */
package com.ralbetec.jalnoren.base;

/** A module that offers one implementation; registered in {@link ModuleManager} by its name. */
public abstract class BBModule<T> {

    public abstract T getModuleImpl();

    public abstract String getModuleName();

    public abstract String getVersionName();

    public abstract int getVersionCode();

    public abstract String[] listDependencies();

    public abstract String desc();

    public abstract void release();
}
