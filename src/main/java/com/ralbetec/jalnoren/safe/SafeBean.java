/*
 * Immutable holder of fourteen strings, each set once by the constructor from the parameter of the
 * same name.
 */
package com.ralbetec.jalnoren.safe;

/**
 * The safe-info event's value: AioloConfig's fourteen safe-info values, in its order.
 */
public class SafeBean {
    /**
     * All fields are final Strings with no setters, so each value is fixed for the object's life.
     */
    private final String packageName, privateName, abstractName, continueName, strictfpName, volatileName,
            interfaceName, transientName, implementsName, instanceofName, bValue, aValue, protectedName,
            synchronizedName;

    public SafeBean(String packageName, String privateName, String abstractName, String continueName,
                    String strictfpName, String volatileName, String interfaceName, String transientName,
                    String implementsName, String instanceofName, String bValue, String aValue,
                    String protectedName, String synchronizedName) {
        // Every parameter is a String, so arguments passed in the wrong order still compile and
        // land in the wrong fields.
        this.packageName = packageName;
        this.privateName = privateName;
        this.abstractName = abstractName;
        this.continueName = continueName;
        this.strictfpName = strictfpName;
        this.volatileName = volatileName;
        this.interfaceName = interfaceName;
        this.transientName = transientName;
        this.implementsName = implementsName;
        this.instanceofName = instanceofName;
        this.bValue = bValue;
        this.aValue = aValue;
        this.protectedName = protectedName;
        this.synchronizedName = synchronizedName;
    }
}
