package medida.na.gasto.gastonamedida.entidade;

import java.io.Serializable;

/**
 * A category offered in the filter screen; two instances are equal when their ids are, so an
 * earlier selection is found again in a freshly read list.
 */
public class CategoriaFiltro implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String descricao;
    private boolean selecionado;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public boolean isSelecionado() {
        return selecionado;
    }

    public void setSelecionado(boolean selecionado) {
        this.selecionado = selecionado;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CategoriaFiltro && id != null && id.equals(((CategoriaFiltro) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
