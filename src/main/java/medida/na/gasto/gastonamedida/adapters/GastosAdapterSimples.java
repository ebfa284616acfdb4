/*
 * Shows a list of expenses split into section headers and expense rows in a RecyclerView, and
 * keeps totals for the paid and unpaid expenses. Each entry of the one Item list is either a
 * section (CabecalhoDivisor, drawn as a header) or a Gasto row, and getItemViewType,
 * onCreateViewHolder and onBindViewHolder all branch on Item.isSection(). Header totals are summed
 * again at bind time, matched by category name or by formatted date depending on the grouping. Row
 * taps and menu choices go to the InterfaceAcoesAdapterSimples set with
 * setInterfaceAcoesAdapterSimples, with the tapped row held in linhaSelecionada.
 */
package medida.na.gasto.gastonamedida.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.List;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.entidade.CabecalhoDivisor;
import medida.na.gasto.gastonamedida.entidade.Gasto;
import medida.na.gasto.gastonamedida.enums.EnumSimNao;
import medida.na.gasto.gastonamedida.enums.EnumTipoAgrupamento;
import medida.na.gasto.gastonamedida.enums.GastoPago;
import medida.na.gasto.gastonamedida.interfaces.InterfaceAcoesAdapterSimples;
import medida.na.gasto.gastonamedida.interfaces.Item;
import medida.na.gasto.gastonamedida.util.UtilDatas;
import medida.na.gasto.gastonamedida.util.UtilValores;

public class GastosAdapterSimples extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * The same list object the caller passed in, not a copy, so removals and additions here also
     * change the caller's list.
     */
    private List<Item> mListGasto;
    private LayoutInflater mLayoutInflater;
    private InterfaceAcoesAdapterSimples mInterfaceAcoesAdapterSimples;
    /**
     * Row of the last tap, shared by every row holder; onMenuItemClick reports this row, not the
     * row that owns the menu.
     */
    private int linhaSelecionada;
    private EnumTipoAgrupamento tipoAgrupamento;
    /**
     * Running maximum of Gasto ids; it only grows, so an id stays counted even after its row is
     * removed.
     */
    private long maxIdGasto = 0;
    /**
     * Adapter position of the last long-pressed row, set by the long-click listener added in
     * onBindViewHolder.
     */
    private int position;
    /**
     * Both totals stay zero or stale until calcularValoresResumo runs; the getters never recompute
     * them.
     */
    private BigDecimal valorTotalPago = BigDecimal.ZERO;
    private BigDecimal valorTotalNaoPago = BigDecimal.ZERO;

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    /**
     * Construtor da classe, integra o adapter com a activity<br>
     * Recebe por parâmetro um List<Item> para passar itens para o adapter
     *
     * @param context                    Contexto, pode ser Activity ou Fragment
     * @param listItems                  Lista com os itens do RecyclerView
     * @param tipoPeriodoVisualizacaoGasto Tipo da Visualização aualizada dos gastos
     */
    public GastosAdapterSimples(Context context, List<Item> listItems, EnumTipoAgrupamento tipoPeriodoVisualizacaoGasto) {
        this.mContext = context;
        mListGasto = listItems;

        // instancia o layout necessário
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tipoAgrupamento = tipoPeriodoVisualizacaoGasto;
    }

    public void setInterfaceAcoesAdapterSimples(InterfaceAcoesAdapterSimples interfaceAcoesAdapterSimples) {
        this.mInterfaceAcoesAdapterSimples = interfaceAcoesAdapterSimples;
    }


    /**
     * Resets both totals and sums every Gasto row, skipping headers; rows paid with GastoPago.S go
     * to the paid total and all others to the unpaid one. For example, rows of 10.00 (S), 5.50 (N)
     * and 2.00 (N) give 10.00 paid and 7.50 unpaid.
     */
    public void calcularValoresResumo() {
        valorTotalPago = BigDecimal.ZERO;
        valorTotalNaoPago = BigDecimal.ZERO;
        for (Item p : mListGasto) {
            if (!p.isSection()) {
                Gasto gasto = (Gasto) p;
                if (GastoPago.S.equals(gasto.getGastoPago())) {
                    valorTotalPago = valorTotalPago.add(gasto.getValor());
                } else {
                    valorTotalNaoPago = valorTotalNaoPago.add(gasto.getValor());
                }
            }
        }
    }


    /**
     * Sums the rows whose date, formatted by UtilDatas.converteDataString, equals the given text;
     * used for headers when grouping is not by category, so a header's text must match that exact
     * format or the sum is zero.
     */
    public BigDecimal calcularValorCategoriaData(String dataGasto) {
        BigDecimal valor = BigDecimal.ZERO;

        for (Item p : mListGasto) {
            if (!p.isSection()) {
                Gasto gasto = (Gasto) p;
                if (UtilDatas.converteDataString(gasto.getDataGasto()).equals(dataGasto)) {
                    valor = valor.add(gasto.getValor());
                }
            }

        }

        return valor;
    }


    /**
     * Sums the rows whose category description equals the header title. For example, a header
     * "Mercado" over rows of 10.50 and 4.25 gives 14.75.
     */
    public BigDecimal calcularValorCategoria(String titulo) {
        BigDecimal valor = BigDecimal.ZERO;

        for (Item p : mListGasto) {
            if (!p.isSection()) {
                Gasto gasto = (Gasto) p;
                if (gasto.getCategoria().getDsecricao().equals(titulo)) {
                    valor = valor.add(gasto.getValor());
                }
            }

        }

        return valor;
    }


    /**
     * setScale(2) is called without a rounding mode, so it throws ArithmeticException if a total
     * has nonzero digits past the second decimal place.
     */
    public BigDecimal getValorTotal() {
        return valorTotalNaoPago.add(valorTotalPago).setScale(2);
    }

    public BigDecimal getValorTotalNaoPago() {
        return valorTotalNaoPago.setScale(2);
    }

    public BigDecimal getValorTotalPago() {
        return valorTotalPago.setScale(2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any view type other than TYPE_ITEM or TYPE_HEADER ends in the RuntimeException below.
        if (viewType == TYPE_ITEM) {
            View view = mLayoutInflater.inflate(R.layout.item_gasto_simples2, parent, false);
            return new MyViewHolder(view);
        } else if (viewType == TYPE_HEADER) {
            View view = mLayoutInflater.inflate(R.layout.section_recycler, parent, false);
            return new MyViewHolderHeader(view);
        } else throw new RuntimeException("there is no type that matches the type "
                + viewType + " + make sure your using types correctly");
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;
        return TYPE_ITEM;
    }

    /**
     * The position must be inside the list; a position out of range throws from List.get.
     */
    private boolean isPositionHeader(int position) {
        return mListGasto.get(position).isSection();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The holder type follows getItemViewType, so this cast of the list entry to Gasto matches
        // the row kind.
        if (holder instanceof MyViewHolder) {
            Gasto gasto = (Gasto) mListGasto.get(position);
            final MyViewHolder vh = (MyViewHolder) holder;
            // A row copied from another row (original id above 0) shows "number, the R.string.de
            // text, total count"; a row that was itself repeated shows its repeat type, taken from
            // the tipoReplicarDados array at the index of its type code; any other row clears the
            // text so that a reused holder does not keep the previous row's label.
            if (gasto.getIdOriginalRegestroRepetido() > BigDecimal.ZERO.longValue()) {
                vh.tvDescReplicado.setText(gasto.getNumeroReplicado().toString() + " " + mContext.getResources().getString(R.string.de) + " " + gasto.getQuantidadeReplicado().toString());
            } else if (EnumSimNao.SIM.equals(gasto.getRegistroFoiRepeido())) {
                String[] valuesTipoReplicar = mContext.getResources().getStringArray(R.array.tipoReplicarDados);
                vh.tvDescReplicado.setText(mContext.getResources().getString(R.string.gasto_replicado) + " " + valuesTipoReplicar[gasto.getTipoReplicarRegistro().getCodigo().intValue()]);
            } else {
                vh.tvDescReplicado.setText("");
            }
            vh.descricao.setText(gasto.getDescricao());
            // With category grouping the header already names the category, so the row shows its
            // date instead; otherwise it shows the category. The text size is only set in the else
            // branch.
            if (tipoAgrupamento.equals(EnumTipoAgrupamento.POR_CATEGORIA)) {
                vh.tvGataGrupo1.setText(UtilDatas.converteDataString(gasto.getDataGasto()));
            } else {
                vh.tvGataGrupo1.setText(gasto.getCategoria().getDsecricao());
                vh.tvGataGrupo1.setTextSize(14);
            }
            vh.tvGataGrupo1.setVisibility(View.VISIBLE);

            vh.tipo_gasto.setText(gasto.getCategoria().getDsecricao());
            vh.valor.setText(UtilValores.converteBigDecimalString(gasto.getValor()));

            vh.valor.setTextColor(mContext.getResources().getColor(gasto.getCorPagoNaoPago()));
            // A paid row hides the pay button and an unpaid one shows it; both branches set the
            // view, because holders are reused.
            if (GastoPago.S.equals(gasto.getGastoPago())) {
                vh.textViewGastoPagoNaoPago.setText(R.string.pago);
                vh.buttonPagar.setVisibility(View.GONE);
            } else {
                vh.textViewGastoPagoNaoPago.setText(R.string.nao_pago);
                vh.buttonPagar.setVisibility(View.VISIBLE);
            }
            // seta o id do gasto maximo
            if (maxIdGasto < gasto.getId()) {
                maxIdGasto = gasto.getId();
            }


            // Hidden rows keep their list position and count in every total, but their view is
            // GONE.
            if (gasto.isVisible()) {
                vh.itemView.setVisibility(View.VISIBLE);
            } else {
                vh.itemView.setVisibility(View.GONE);
            }


        } else if (holder instanceof MyViewHolderHeader) {
            CabecalhoDivisor cabecalhoDivisor = (CabecalhoDivisor) mListGasto.get(position);
            MyViewHolderHeader vh = (MyViewHolderHeader) holder;
            vh.sectionText.setText(cabecalhoDivisor.getDescricao());
            if (tipoAgrupamento.equals(EnumTipoAgrupamento.POR_CATEGORIA)) {
                // The header's sum is stored on the CabecalhoDivisor itself before it is shown, so
                // the value read back from getValorCategoria reflects the list at the last bind.
                cabecalhoDivisor.setValorCategoria(calcularValorCategoria(cabecalhoDivisor.getDescricao()));
            } else {
                cabecalhoDivisor.setValorCategoria(calcularValorCategoriaData(cabecalhoDivisor.getDescricao()));
            }

            vh.sectionValor.setText(UtilValores.converteBigDecimalString(cabecalhoDivisor.getValorCategoria()));
        }

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                // Read at press time, so rows moved without a rebind still give the right position.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) setPosition(holder.getAdapterPosition());
                // Returning false leaves the long press unconsumed, so other long-press handling
                // on the view still runs.
                return false;
            }
        });
    }

    public long getMaxIdGasto() {
        // every row counts, drawn or not
        for (Item item : mListGasto) {
            // Rows that are never bound still count, so the result is the highest Gasto id in the
            // list, or the earlier running maximum if that is higher; it is 0 when there are no
            // rows.
            if (!item.isSection() && maxIdGasto < ((Gasto) item).getId()) maxIdGasto = ((Gasto) item).getId();
        }
        return maxIdGasto;
    }

    /**
     * Remove o item na posicao indicada
     *
     * @param position
     */
    public void removeListItem(int position) {
        // Only the backing list and the removed slot change; headers and totals above are not
        // recalculated until they are bound again or calcularValoresResumo runs.
        mListGasto.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Retorna o tamanho da listagem
     */
    @Override
    public int getItemCount() {
        return mListGasto.size();
    }

    /**
     * Adiciona um item ao final da lista
     *
     * @param item Item a ser adicionado
     */
    public void addListItem(Gasto item, int position) {

        // The item is always appended to the end of the list; the position argument is only passed
        // on to notifyItemInserted.
        mListGasto.add(item);
        notifyItemInserted(position);
    }

    /**
     * Throws ClassCastException when the entry at that position is a header.
     */
    public Gasto getGasto(int position) {
        return (Gasto) mListGasto.get(position);
    }

    /**
     * Throws ClassCastException when the entry at that position is an expense row.
     */
    public CabecalhoDivisor getCabecalhoDivisor(int position) {
        return (CabecalhoDivisor) mListGasto.get(position);
    }


    /**
     * Retorna a posição do último item pressionado longamente
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Holder que irá instanciar o layout do Item, isto é, as informações
     * que irão aparecer em cada linha
     *
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        public TextView descricao;
        public TextView tipo_gasto;
        public TextView valor;
        public TextView textViewGastoPagoNaoPago;
        public TextView tvGataGrupo1;
        public RelativeLayout relativeItemGasto;
        public TextView tvDescReplicado;
        public Button buttonPagar;

        /**
         * Construtor da classe, recebe uma View que será passada para a
         * classe mãe, RecyclerView.ViewHolder
         *
         * @param view
         */

        public MyViewHolder(View view) {
            super(view);
            descricao = (TextView) view.findViewById(R.id.descricao);
            tipo_gasto = (TextView) view.findViewById(R.id.tipo_gasto);
            valor = (TextView) view.findViewById(R.id.valor);
            textViewGastoPagoNaoPago = (TextView) view.findViewById(R.id.textViewGastoPagoNaoPago);
            tvGataGrupo1 = (TextView) view.findViewById(R.id.tv_data_grupo1);
            relativeItemGasto = (RelativeLayout) view.findViewById(R.id.relative_item_gasto);
            tvDescReplicado = (TextView) view.findViewById(R.id.tv_desc_replicado);
            buttonPagar = (Button) view.findViewById(R.id.buttonPagar);

            // Only the pay button and the row layout get this holder as their click listener.
            buttonPagar.setOnClickListener(this);
            relativeItemGasto.setOnClickListener(this);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Passes the position saved by the last onClick to the listener, which must have been
            // set before any menu is shown.
            mInterfaceAcoesAdapterSimples.onMenuItemClick(item, linhaSelecionada);
            return true;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be NO_POSITION (-1) during a layout change: the tap is ignored.
            if (this.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            linhaSelecionada = this.getAdapterPosition();
            // Clicks on the options view open a themed popup whose menu depends on whether the row
            // is paid; every other click, including the pay button, goes straight to the listener
            // with the row position.
            if (v.getId() == R.id.dot_options) {
                Context wrapper = new ContextThemeWrapper(v.getContext(), R.style.PopupMenu);
                PopupMenu popup = new PopupMenu(wrapper, v);

                Gasto gasto = (Gasto) mListGasto.get(linhaSelecionada);

                if (gasto.getGastoPago().equals(GastoPago.N)) {
                    popup.inflate(R.menu.menu_context_item_gasto_pago);
                } else {
                    popup.inflate(R.menu.menu_context_item_gasto_nao_pago);
                }

                popup.setOnMenuItemClickListener(this);
                popup.setGravity(Gravity.END);

                popup.show();
            } else {
                mInterfaceAcoesAdapterSimples.onClickListener(v, linhaSelecionada);
            }
        }
    }

    /**
     * Holder que irá instanciar o layout do cabeçalho de cada seção
     *
     */
    public class MyViewHolderHeader extends RecyclerView.ViewHolder {

        public TextView sectionText;
        public TextView sectionValor;


        public MyViewHolderHeader(View view) {
            super(view);
            sectionValor = (TextView) view.findViewById(R.id.section_valor);
            sectionText = (TextView) view.findViewById(R.id.section_text);

            // Header text views get no click or long-click handling, so taps on a header do not
            // reach the row actions.
            sectionText.setOnClickListener(null);
            sectionText.setOnLongClickListener(null);
            sectionText.setLongClickable(false);

            sectionValor.setOnClickListener(null);
            sectionValor.setOnLongClickListener(null);
            sectionValor.setLongClickable(false);
        }
    }
}
