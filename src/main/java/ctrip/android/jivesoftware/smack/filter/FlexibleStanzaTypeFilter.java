/*
 * Filters stanzas by the class a subclass gives as its type argument, then passes the stanzas of
 * that class to acceptSpecific for the rest of the test.
 */
package ctrip.android.jivesoftware.smack.filter;

import ctrip.android.jivesoftware.smack.packet.Stanza;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Accepts stanzas of the type S named in the subclass's declaration, then asks acceptSpecific.
 */
public abstract class FlexibleStanzaTypeFilter<S extends Stanza> implements StanzaFilter {

    private final Class<?> stanzaType;

    protected FlexibleStanzaTypeFilter() {
        // Only the direct superclass is read: class F extends FlexibleStanzaTypeFilter<Message>
        // yields Message.class, while a raw subclass or a type variable argument leaves
        // Stanza.class, which matches every stanza.
        Type superclass = getClass().getGenericSuperclass();
        Class<?> type = Stanza.class;
        if (superclass instanceof ParameterizedType) {
            Type argument = ((ParameterizedType) superclass).getActualTypeArguments()[0];
            if (argument instanceof Class) {
                type = (Class<?>) argument;
            }
        }
        this.stanzaType = type;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final boolean accept(Stanza stanza) {
        // isInstance is false for null, so a null stanza is rejected without calling
        // acceptSpecific, and the unchecked cast runs only after the class check passed.
        return stanzaType.isInstance(stanza) && acceptSpecific((S) stanza);
    }

    protected abstract boolean acceptSpecific(S stanza);
}
