package medida.na.gasto.gastonamedida.entidade;

import java.io.Serializable;

/**
 * Entidade. toString gives the description, which is what the spinners show; two instances are
 * equal when their ids are.
 */
public class CategoriaGasto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String dsecricao;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDsecricao() {
        return dsecricao;
    }

    public void setDsecricao(String dsecricao) {
        this.dsecricao = dsecricao;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CategoriaGasto && id != null && id.equals(((CategoriaGasto) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return dsecricao;
    }
}
