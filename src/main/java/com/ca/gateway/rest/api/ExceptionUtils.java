package com.ca.gateway.rest.api;

public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    /**
     * @return true if the throwable or one of its causes is of the type
     */
    public static boolean causedBy(Throwable throwable, Class<? extends Throwable> type) {
        return getCauseIfCausedBy(throwable, type) != null;
    }

    /**
     * @return the throwable or the first of its causes that is of the type, or null
     */
    public static Throwable getCauseIfCausedBy(Throwable throwable, Class<? extends Throwable> type) {
        // Starts with the throwable itself, so it is returned when it is of the type. A null
        // throwable gives null.
        for (Throwable cause = throwable; cause != null; cause = cause.getCause()) {
            if (type.isInstance(cause)) {
                return cause;
            }
        }
        return null;
    }

    /**
     * @return the last cause of the throwable, or the throwable itself if it has none
     */
    public static Throwable unnestToRoot(Throwable throwable) {
        Throwable root = throwable;
        // Stops at a cause that is its own cause. A null throwable throws NullPointerException.
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        return root;
    }
}
