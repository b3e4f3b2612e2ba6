/*
 * Groups the authentication types: a checked Error, an AuthState value made of a username and a
 * state, and a listener that receives a new AuthState. AuthState.loggedWith and the one-argument
 * constructor both build a logged-in state with no session key. logout() changes an existing
 * instance in place, setting the anonymous name and LOGGED_OUT.
 */
package com.gartaria.android.device.api.device.auth;

public interface DeviceAuth {

    class Error extends Exception{
        public Error(String message) {
            super(message);
        }
    }

    class AuthState {
        public enum State {
            LOGGED_IN, LOGGED_OUT
        }

        public static final String ANONYMOUS_USER = "anonymous";
        public static final String ADMIN_USER = "admin";
        public static final String SUPERVISOR_USER = "supervisor";

        /**
         * Shared logged-out instance. AuthState fields are public and mutable, so any change made
         * through this reference is seen by every holder.
         */
        public static AuthState ANONYMOUS = new AuthState(ANONYMOUS_USER, State.LOGGED_OUT);

        public String username;
        public State state;

        /**
         * Set only through the three-argument constructor; it plays no part in equals or hashCode.
         */
        private byte[] sessionKey;

        public static AuthState loggedWith(String profile) {
            return new AuthState(profile, State.LOGGED_IN, null);
        }

        public boolean isLoggedIn() {
            return state.equals(AuthState.State.LOGGED_IN);
        }

        /**
         * True only when logged in and the username matches exactly, using case-sensitive
         * String.equals.
         */
        public boolean isLoggedIn(String profileName) {
            return state.equals(AuthState.State.LOGGED_IN) && username.equals(profileName);
        }

        public void logout() {
            this.state = State.LOGGED_OUT;
            this.username = ANONYMOUS_USER;
        }

        public AuthState(String username) {
            this(username, State.LOGGED_IN, null);
        }

        public AuthState(String username, State state) {
            this(username, state, null);
        }

        public AuthState(String username, State state, byte[] sessionKey) {
            this.username = username;
            this.state = state;
            this.sessionKey = sessionKey;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AuthState authState = (AuthState) o;

            // Null-tolerant comparison: two null usernames count as equal.
            if (username != null ? !username.equals(authState.username) : authState.username != null)
                return false;
            return state == authState.state;

        }

        @Override
        public int hashCode() {
            int result = username != null ? username.hashCode() : 0;
            result = 31 * result + (state != null ? state.hashCode() : 0);
            return result;
        }
    }

    interface AuthStateListener {
        void onAuthStateChanged(AuthState state);
    }
}
