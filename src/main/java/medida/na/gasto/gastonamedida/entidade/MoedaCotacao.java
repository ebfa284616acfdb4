package medida.na.gasto.gastonamedida.entidade;

/**
 * A currency quote as the quotes service sends it; ultima_consulta is in epoch seconds.
 */
public class MoedaCotacao {

    private String nome;
    private Double valor;
    private Long ultima_consulta;

    public String getNome() {
        return nome;
    }

    public Double getValor() {
        return valor;
    }

    public Long getUltima_consulta() {
        return ultima_consulta;
    }
}
