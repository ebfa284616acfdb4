/*
 * Keeps one shared instance, created on first getInstance, and a set of ListenerAtualizaLista.
 * dispatchEvent calls receivedEvent on each registered listener, in the HashSet's unspecified
 * order. Adding an equal listener twice keeps a single entry, so it is called once per event.
 */
package medida.na.gasto.gastonamedida.interfaces;

import java.util.HashSet;
import java.util.Set;

import medida.na.gasto.gastonamedida.entidade.Event;

/**
 * Process-wide singleton that forwards list events to every registered listener.
 */
public class Dispatcher {

    private static Dispatcher dispatcher;
    private Set<ListenerAtualizaLista> listenerAtualizaListas = new HashSet<>();

    private Dispatcher() {

    }

    public static Dispatcher getInstance() {

        if (dispatcher == null)
            dispatcher = new Dispatcher();

        return dispatcher;

    }

    public void addListener(ListenerAtualizaLista listener) {

        listenerAtualizaListas.add(listener);

    }

    public void removeListener(ListenerAtualizaLista listener) {

        listenerAtualizaListas.remove(listener);

    }

    public void dispatchEvent(Event event) {

        for (ListenerAtualizaLista list : listenerAtualizaListas) {
            list.receivedEvent(event);
        }
    }

}
