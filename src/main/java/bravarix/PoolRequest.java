/*
 * Represents one waiting open on a pool slot, and prints as the requesting thread's name.
 */
package bravarix;

class PoolRequest {
    private final String threadName;

    PoolRequest(String threadName) {
        this.threadName = threadName;
    }

    @Override
    public String toString() {
        return threadName;
    }
}
