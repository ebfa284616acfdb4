package medida.na.gasto.gastonamedida.enums;

import java.io.Serializable;

/**
 * toString is the text stored in operacaoAutomatica.peridiocidadeOperacao and compared with the
 * literals 'Mensal' and 'Semanal' in OperacaoAutomaticaDao.
 */
public enum EnumPeridiocidadeOperacao implements Serializable {
    MENSAL("Mensal"),
    SEMANAL("Semanal");

    private String descricao;

    EnumPeridiocidadeOperacao(String descricao) {
        this.descricao = descricao;
    }

    @Override
    public String toString() {
        // Renaming these texts breaks stored rows and the DAO's literal comparisons. name() still
        // gives the constant's name.
        return descricao;
    }
}
