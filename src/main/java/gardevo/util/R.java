package gardevo.util;

public final class R {

    public static final class string {
        /** Application name
         */
        public static final int app_name=0x7f07009a;
    }
}
