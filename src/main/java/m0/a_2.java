package m0;

import java.util.Objects;

public final class a_2 {
    private a_2() {
    }

    public static boolean w(final String first, final String second) {
        return Objects.equals(first, second);
    }
}
