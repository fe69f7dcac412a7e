package compat;

public final class CompatState {
    public static int level;
}
