/*
 * A map from module name to module, kept in registration order and guarded by the class lock.
 * Registering under a name already taken replaces the earlier module, and getModule returns null
 * for an unknown name.
 */
package com.ralbetec.jalnoren.base;

import java.util.LinkedHashMap;
import java.util.Map;

/** Registry of the app's modules, by module name. */
public class ModuleManager {

    private static final Map<String, BBModule<?>> modules = new LinkedHashMap<>();

    public static synchronized void register(BBModule<?> module) {
        modules.put(module.getModuleName(), module);
    }

    public static synchronized boolean contain(String name) {
        return modules.containsKey(name);
    }

    public static synchronized BBModule<?> getModule(String name) {
        return modules.get(name);
    }
}
