package com.evriria.sdk.utils;

public class ReflectionUtils {
    /**
     * Tells whether a class, such as a partner SDK's, is on the class path.
     */
    public static boolean canFindClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
