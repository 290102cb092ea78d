/*
 * Carries one login flag, set at construction and never changed afterwards.
 */
package event;

/**
 * Login state changed.
 */
public class LoginEvent {
    private final boolean loggedIn;

    public LoginEvent(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
