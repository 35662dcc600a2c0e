package com.fentetro.laio.common;

public class ConfigallTea {
    /**
     * The teacher's authorisation; null until it is set.
     */
    public static AuthData dpAuthData;

    public static class AuthData {
        public int Code;
    }
}
