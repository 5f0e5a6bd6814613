/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant for code to reference.
 */
package countdown.app;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String C2D_MESSAGE = "countdown.app.permission.C2D_MESSAGE";

        public permission() {
        }
    }
}
