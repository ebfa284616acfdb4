/*
 * A plain holder for an Integer id, an EnumAtivoSimNao state, a text description and a Calendar
 * time. It is not Serializable and sets no defaults, so every field is null until its setter runs.
 */
package medida.na.gasto.gastonamedida.entidade;

import java.util.Calendar;

import medida.na.gasto.gastonamedida.enums.EnumAtivoSimNao;

public class HorarioNotificacaoGastos {


    private Integer id;
    private EnumAtivoSimNao ativoSimNao;
    private String descricaoNotificacao;
    private Calendar horarioNotificacao;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public EnumAtivoSimNao getAtivoSimNao() {
        return ativoSimNao;
    }

    public void setAtivoSimNao(EnumAtivoSimNao ativoSimNao) {
        this.ativoSimNao = ativoSimNao;
    }

    public String getDescricaoNotificacao() {
        return descricaoNotificacao;
    }

    public void setDescricaoNotificacao(String descricaoNotificacao) {
        this.descricaoNotificacao = descricaoNotificacao;
    }

    public Calendar getHorarioNotificacao() {
        return horarioNotificacao;
    }

    /**
     * Stores the given Calendar reference, so later changes to that object show through here.
     */
    public void setHorarioNotificacao(Calendar horarioNotificacao) {
        this.horarioNotificacao = horarioNotificacao;
    }
}
