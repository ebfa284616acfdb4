/*
 * Sends Event objects to every registered ListenerAtualizaResumo through one lazily created shared
 * instance. Listeners register and unregister themselves, and the set drops duplicate
 * registrations.
 */
package medida.na.gasto.gastonamedida.interfaces;

import java.util.HashSet;
import java.util.Set;

import medida.na.gasto.gastonamedida.entidade.Event;

public class DispatcherResumo {

    private static DispatcherResumo dispatcher;
    private Set<ListenerAtualizaResumo> listenerAtualizaListas = new HashSet<>();

    private DispatcherResumo() {

    }

    public static DispatcherResumo getInstance() {

        if (dispatcher == null)
            dispatcher = new DispatcherResumo();

        return dispatcher;

    }

    public void addListener(ListenerAtualizaResumo listener) {

        listenerAtualizaListas.add(listener);

    }

    public void removeListener(ListenerAtualizaResumo listener) {

        listenerAtualizaListas.remove(listener);

    }

    /**
     * Iteration order is unspecified. A listener that adds or removes listeners during dispatch
     * can make the fail-fast HashSet iterator throw.
     */
    public void dispatchEvent(Event event) {

        for (ListenerAtualizaResumo list : listenerAtualizaListas) {
            list.receivedEventResumo(event);
        }
    }

}
