/*
 * Setup steps an activity implements: fetch views, load data, attach listeners.
 */
package medida.na.gasto.gastonamedida.interfaces;

public interface IviewBasicActivity {

    void pegaReferenciasView();

    void iniciaDadosActivty();

    void setaListeners();
}
