/*
 * Contract for list entries that report whether they are a section and whether they are visible.
 */
package medida.na.gasto.gastonamedida.interfaces;

public interface Item {

    boolean isSection();

    boolean isVisible();

}
