package android.common.lib.logcat;

/**
 * Stack and thread facts for log lines.
 */
class Helper {

    /**
     * The element at the given depth of the current thread's stack, or null when the stack is
     * shorter.
     */
    static StackTraceElement getStackTraceElement(int depth) {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        if (elements == null || depth < 0 || depth >= elements.length) {
            return null;
        }
        return elements[depth];
    }

    static long getThreadId() {
        return Thread.currentThread().getId();
    }
}
