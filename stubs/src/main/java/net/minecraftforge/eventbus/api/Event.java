// Stand-in for the host's Event: base of all bus events, with cancelling and results.
package net.minecraftforge.eventbus.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class Event {
    @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE) @Inherited @Documented
    public @interface HasResult {}

    public enum Result { DENY, DEFAULT, ALLOW }

    private boolean canceled;
    private Result result = Result.DEFAULT;
    private EventPriority phase;

    public Event() {}

    /** True when the class (or a superclass) carries {@link Cancelable}. */
    public boolean isCancelable() {
        return getClass().isAnnotationPresent(Cancelable.class);
    }

    public boolean isCanceled() { return canceled; }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException(
                    "Attempted to call Event#setCanceled() on a non-cancelable event of type: " + getClass().getName());
        }
        canceled = cancel;
    }

    public boolean hasResult() {
        return getClass().isAnnotationPresent(HasResult.class);
    }

    public Result getResult() { return result; }

    public void setResult(Result value) { result = value; }

    public EventPriority getPhase() { return phase; }

    /**
     * Forge's setPhase rejects null and any phase that is not after the current one; this stub
     * accepts any value, which lets EventBus set it again for each listener.
     */
    public void setPhase(EventPriority value) { phase = value; }
}
