/*
 * Tells whether a class of the given name can be loaded; any failure while loading, not just a
 * missing class, counts as absent.
 */
package com.sydedex.ads.utils;

public class ClassUtil {
    public static boolean classExist(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
