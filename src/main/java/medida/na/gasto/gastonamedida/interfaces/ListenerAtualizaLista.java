/*
 * Single-method callback that receives an Event object.
 */
package medida.na.gasto.gastonamedida.interfaces;

import medida.na.gasto.gastonamedida.entidade.Event;

public interface ListenerAtualizaLista {
    void receivedEvent(Event event);
}
