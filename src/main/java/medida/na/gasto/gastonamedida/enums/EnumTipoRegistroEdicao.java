package medida.na.gasto.gastonamedida.enums;

/**
 * What kind of record a form is editing: a plain one, the original of a series, or a copy.
 */
public enum EnumTipoRegistroEdicao {
    /**
     * Declaration order gives ordinal(). Keep it wherever ordinals are stored or compared.
     */
    NAO_REPLICADO,
    ORIGINAL_REPLICADO,
    ITEM_REPLICADO
}
