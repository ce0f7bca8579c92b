/*
 * Stand-in for the XXPermissions permission helper, which no registry here serves: it only keeps
 * the scoped-storage flag that CaptureTool sets.
 */
package com.hjq.permissions;

public final class XXPermissions {
    private static boolean scopedStorage;

    public static void setScopedStorage(boolean scopedStorage) {
        XXPermissions.scopedStorage = scopedStorage;
    }
}
