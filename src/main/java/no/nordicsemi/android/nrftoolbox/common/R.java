package no.nordicsemi.android.nrftoolbox.common;

public final class R {
    public static final class string {
        public static final int bonded = 0x7f0f0079;
        public static final int bonding = 0x7f0f007a;
    }
}
