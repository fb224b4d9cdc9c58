package X;

public final class g_2 {
    private g_2() {
    }

    public static StringBuilder m(final String start) {
        final StringBuilder builder = new StringBuilder();
        builder.append(start);
        return builder;
    }
}
