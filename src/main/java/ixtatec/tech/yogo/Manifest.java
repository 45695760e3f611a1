/*
 * Holds two Android permission names as string constants inside a nested permission class.
 */
package ixtatec.tech.yogo;

public final class Manifest {
    public static final class permission {
        public static final String MOUNT_UNMOUNT_FILESYSTEMS="android.permission.MOUNT_UNMOUNT_FILESYSTEMS";
        public static final String WRITE_EXTERNAL_STORAGE="android.permission.WRITE_EXTERNAL_STORAGE";
}
    
}
