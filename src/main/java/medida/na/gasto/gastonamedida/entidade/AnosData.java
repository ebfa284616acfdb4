package medida.na.gasto.gastonamedida.entidade;

/**
 * A year that holds expenses or incomes.
 */
public class AnosData {

    private String descricao;
    private int ano;

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public int getAno() {
        return ano;
    }

    public void setAno(int ano) {
        this.ano = ano;
    }
}
