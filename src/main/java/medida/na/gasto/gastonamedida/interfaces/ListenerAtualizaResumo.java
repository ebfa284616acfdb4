/*
 * Callback that DispatcherResumo.dispatchEvent calls with each Event it sends.
 */
package medida.na.gasto.gastonamedida.interfaces;

import medida.na.gasto.gastonamedida.entidade.Event;

public interface ListenerAtualizaResumo {
    void receivedEventResumo(Event event);
}
