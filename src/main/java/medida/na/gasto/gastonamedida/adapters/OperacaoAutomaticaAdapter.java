package medida.na.gasto.gastonamedida.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.entidade.OperacaoAutomatica;
import medida.na.gasto.gastonamedida.enums.EnumPeridiocidadeOperacao;
import medida.na.gasto.gastonamedida.enums.EnumTipoOperacao;
import medida.na.gasto.gastonamedida.enums.GastoPago;
import medida.na.gasto.gastonamedida.enums.ReceitaRecebida;
import medida.na.gasto.gastonamedida.interfaces.InterfaceAcoesAdapterSimples;
import medida.na.gasto.gastonamedida.util.UtilDatas;
import medida.na.gasto.gastonamedida.util.UtilValores;

/**
 * Lists scheduled automatic operations. Each one wraps either an expense or, for any type other
 * than GASTO, an income, and the matching nested object must be non-null.
 */
public class OperacaoAutomaticaAdapter extends RecyclerView.Adapter<OperacaoAutomaticaAdapter.MyViewHolder> {

    private LayoutInflater mLayoutInflater;
    private List<OperacaoAutomatica> mListOperacaoAutomaticas;
    private Context mContext;
    private InterfaceAcoesAdapterSimples mInterfaceAcoesAdapterSimples;

    /**
     * Construtor da classe, integra o adapter com a activity<br>
     * Recebe por parâmetro um List<OperacaoAutomatica> para passar itens para o adapter
     *
     * @param context         Contexto, pode ser Activity ou Fragment
     * @param listItems       Lista com os itens do RecyclerView
     * @param interfaceAdapter Interface simples para o adapter comunicar a activity
     */
    public OperacaoAutomaticaAdapter(Context context, List<OperacaoAutomatica> listItems, InterfaceAcoesAdapterSimples interfaceAdapter) {
        mListOperacaoAutomaticas = listItems;
        mContext = context;
        mInterfaceAcoesAdapterSimples = interfaceAdapter;
        // instancia o layout necessário
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Método obrigatorio a ser implementado, é ele o responsável por inflar
     * o layout do item, retornando um MyViewHolder, isto é,
     * um holder configurado especificamente para aquele layout.
     *
     * @param parent
     * @param viewType
     * @return MyViewHolder
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_operacao_automatica, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Metodo onde as informações de cada item serão carregadas. deve ser realizado o bind
     * do item com a view, exemplo:
     * <b>objeto.setNome( "texto" );</b>
     *
     * @param myViewHolder
     * @param position
     */
    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
        myViewHolder.idOperacao.setText(String.valueOf(mListOperacaoAutomaticas.get(position).getId()));
        String status;
        if (EnumTipoOperacao.GASTO.equals(mListOperacaoAutomaticas.get(position).getTipoOperacao())) {
            myViewHolder.descOperacao.setText(mListOperacaoAutomaticas.get(position).getGasto().getDescricao());
            myViewHolder.valor.setText(UtilValores.converteBigDecimalString(mListOperacaoAutomaticas.get(position).getGasto().getValor()));
            myViewHolder.valor.setTextColor(mContext.getResources().getColor(R.color.red_flat));
            if (GastoPago.N.equals(mListOperacaoAutomaticas.get(position).getGasto().getGastoPago())) {
                status = mContext.getResources().getString(R.string.nao_pago);
            } else {
                status = mContext.getResources().getString(R.string.pago);
            }
        } else {
            myViewHolder.descOperacao.setText(mListOperacaoAutomaticas.get(position).getReceita().getDescricao());
            myViewHolder.valor.setText(UtilValores.converteBigDecimalString(mListOperacaoAutomaticas.get(position).getReceita().getValor()));
            myViewHolder.valor.setTextColor(mContext.getResources().getColor(R.color.green_flat));
            if (ReceitaRecebida.N.equals(mListOperacaoAutomaticas.get(position).getReceita().getReceitRecebida())) {
                status = mContext.getResources().getString(R.string.nao_recebido);
            } else {
                status = mContext.getResources().getString(R.string.recebido);
            }
        }

        String dia;
        // For weekly operations the stored day is zero-based, and 1 is added before
        // UtilDatas.getDescricaoDiaSemana. For example, a stored 0 is passed as 1.
        if (EnumPeridiocidadeOperacao.SEMANAL.equals(mListOperacaoAutomaticas.get(position).getPeridiocidadeOperacao())) {
            dia = UtilDatas.getDescricaoDiaSemana(mListOperacaoAutomaticas.get(position).getDiaResgistrarOpeacao().intValue() + 1);
            myViewHolder.descOperacaoDetalhe.setText(mContext.getString(R.string.efetivado_toda) + dia + mContext.getString(R.string.toda_semana_status) + status);
        } else {
            // For monthly operations, 31 and 32 are special codes for the last business day and
            // the fifth business day. Other values are zero-based days, so a stored 4 is shown as
            // day 5. This means a real day 31 cannot be stored as 30+1 and still be shown as a
            // plain day; the value 31 is never a calendar day here.
            if (mListOperacaoAutomaticas.get(position).getDiaResgistrarOpeacao().intValue() == 31) {
                dia = mContext.getString(R.string.ultimo_dia_util_mes);
            } else if (mListOperacaoAutomaticas.get(position).getDiaResgistrarOpeacao().intValue() == 32) {
                dia = mContext.getString(R.string.quinto_dia_util_mes);
            } else {
                dia = mContext.getString(R.string.dia) + String.valueOf(mListOperacaoAutomaticas.get(position).getDiaResgistrarOpeacao().intValue() + 1);
            }

            myViewHolder.descOperacaoDetalhe.setText(mContext.getString(R.string.efetivado_todo_mes) + dia + mContext.getString(R.string.cada_mes_status) + status);
        }

        // toString() is used for the type and the active flag, so these texts show enum names and
        // are not localized resources.
        myViewHolder.tipo.setText(mListOperacaoAutomaticas.get(position).getTipoOperacao().toString());
        myViewHolder.textStatusOperacao.setText(mListOperacaoAutomaticas.get(position).getOperacaoAtiva().toString());
    }

    @Override
    public int getItemCount() {
        return mListOperacaoAutomaticas.size();
    }

    /**
     * Removes the row from the list passed to the constructor, which the caller shares, and
     * animates the removal.
     */
    public void remover(int position) {
        mListOperacaoAutomaticas.remove(position);
        notifyItemRemoved(position);
    }

    public OperacaoAutomatica getItem(int position) {
        return mListOperacaoAutomaticas.get(position);
    }

    /**
     * Holder que irá instanciar o layout do Item, isto é, as informações
     * que irão aparecer em cada linha
     *
     */

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView descOperacao;
        public TextView idOperacao;
        public TextView descOperacaoDetalhe;
        public TextView tipo;
        public TextView valor;
        public TextView textStatusOperacao;
        public AppCompatButton buttonEditar;
        public AppCompatButton buttonDeletar;

        /**
         * Construtor da classe, recebe uma View que será passada para a
         * classe mãe, RecyclerView.ViewHolder
         *
         * @param view
         */

        public MyViewHolder(View view) {
            super(view);
            descOperacao = (TextView) view.findViewById(R.id.descOperacao);
            idOperacao = (TextView) view.findViewById(R.id.idOperacao);
            descOperacaoDetalhe = (TextView) view.findViewById(R.id.descOperacaoDetalhe);
            tipo = (TextView) view.findViewById(R.id.tipo);
            valor = (TextView) view.findViewById(R.id.valor);
            textStatusOperacao = (TextView) view.findViewById(R.id.textStatusOperacao);
            buttonEditar = (AppCompatButton) view.findViewById(R.id.buttonEditar);
            buttonDeletar = (AppCompatButton) view.findViewById(R.id.buttonDeletar);

            buttonEditar.setOnClickListener(this);
            buttonDeletar.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Both the edit and delete buttons report through the same callback; the receiver
            // tells them apart by the view id. The position is -1 if the click lands during a
            // layout change.
            mInterfaceAcoesAdapterSimples.onClickListener(v, getAdapterPosition());
        }
    }


}
