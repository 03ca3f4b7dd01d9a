package android.common.lib.permission;

/**
 * Handed to an IRationale: execute() goes on to the system request, cancel() reports the current
 * state without asking.
 */
public interface IRequest {
    void execute();

    void cancel();
}
