/*
 * Feeds a RecyclerView from one shared list of Item objects that mixes section headers
 * (CabecalhoDivisor) with income rows (Receita), choosing a layout per position from isSection().
 * Each header gets its total at bind time by scanning the whole list for rows whose category name
 * or formatted date matches the header text, depending on the grouping mode given at construction.
 * Row taps and popup-menu choices go to the InterfaceAcoesAdapterSimples listener with the adapter
 * position, and long presses store a position that getPosition later returns. Received and
 * not-received totals live in fields and change only when calcularValoresResumo runs.
 */
package medida.na.gasto.gastonamedida.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.List;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.entidade.CabecalhoDivisor;
import medida.na.gasto.gastonamedida.entidade.Receita;
import medida.na.gasto.gastonamedida.enums.EnumSimNao;
import medida.na.gasto.gastonamedida.enums.EnumTipoAgrupamento;
import medida.na.gasto.gastonamedida.enums.ReceitaRecebida;
import medida.na.gasto.gastonamedida.interfaces.InterfaceAcoesAdapterSimples;
import medida.na.gasto.gastonamedida.interfaces.Item;
import medida.na.gasto.gastonamedida.util.UtilDatas;
import medida.na.gasto.gastonamedida.util.UtilValores;

public class ReceitasAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_ITEM = 1;
    public static final int TYPE_HEADER = 0;
    private Context mContext;
    /**
     * The caller's list itself, not a copy: removeListItem and addListItem change it in place, and
     * every position this adapter handles indexes into it.
     */
    private List<Item> mListReceita;
    /**
     * Must be set through setInterfaceAcoesAdapterSimples before any row is tapped, since onClick
     * and onMenuItemClick call it directly.
     */
    private InterfaceAcoesAdapterSimples mInterfaceAcoesAdapterSimples;
    private LayoutInflater mLayoutInflater;
    /**
     * Largest Receita id among rows bound so far, raised in onBindViewHolder; rows never scrolled
     * into view are not counted.
     */
    private long maxIdReceita = 0;
    /**
     * Position of the last long-pressed view, written by the long-click listener attached in
     * onBindViewHolder.
     */
    private int position;
    /**
     * Totals split by receipt state, reset and rebuilt only by calcularValoresResumo.
     */
    private BigDecimal valorTotalRecebido = BigDecimal.ZERO;
    private BigDecimal valorTotalNaoRecebido = BigDecimal.ZERO;
    /**
     * Decides both the row's secondary field and how headers are totalled: POR_CATEGORIA totals by
     * category, any other value totals by date.
     */
    private EnumTipoAgrupamento tipoAgrupamento;
    /**
     * Last tapped adapter position, shared by all holders because they are inner classes writing
     * this one field; onMenuItemClick reads it after the popup opened by that same tap.
     */
    private int linhaSelecionada;

    public ReceitasAdapter(Context pContext, List<Item> pListReceita, EnumTipoAgrupamento tipoAgrupamento) {
        this.mListReceita = pListReceita;
        mContext = pContext;
        mLayoutInflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.tipoAgrupamento = tipoAgrupamento;
    }

    public void setInterfaceAcoesAdapterSimples(InterfaceAcoesAdapterSimples pInterfaceAcoesAdapter) {
        this.mInterfaceAcoesAdapterSimples = pInterfaceAcoesAdapter;
    }

    /**
     * Row holder; both the options dot and the row body send their clicks to onClick, which tells
     * them apart by view id.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

        public TextView valor, descricao, tipoReceita, receitaPagoNaoPago, tvDataGrupo1, tvDescReplicado, textLabelCategoria;
        public ImageView dotOptions;
        public RelativeLayout relativeItemReceita;

        public MyViewHolder(View view) {
            super(view);
            descricao = (TextView) view.findViewById(R.id.descricao);
            tipoReceita = (TextView) view.findViewById(R.id.tipo_receita);
            valor = (TextView) view.findViewById(R.id.valor);
            receitaPagoNaoPago = (TextView) view.findViewById(R.id.text_view_recebida_sim_nao);
            tvDataGrupo1 = (TextView) view.findViewById(R.id.tv_data_grupo1);
            dotOptions = (ImageView) view.findViewById(R.id.dot_options);
            relativeItemReceita = (RelativeLayout) view.findViewById(R.id.relative_item_receita);
            tvDescReplicado = (TextView) view.findViewById(R.id.tv_desc_replicado);
            textLabelCategoria = (TextView) view.findViewById(R.id.text_label_categoria);


            dotOptions.setOnClickListener(this);
            relativeItemReceita.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Read at click time rather than bind time so the index stays right after inserts or
            // removals; it is NO_POSITION (-1) while a layout is pending, and the tap is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            linhaSelecionada = getAdapterPosition();
            // The dot opens a themed popup anchored to it, aligned to the end; any other click,
            // the row body, goes straight to the listener.
            if (view.getId() == R.id.dot_options) {
                ContextThemeWrapper wrapper = new ContextThemeWrapper(view.getContext(), R.style.PopupMenu);

                PopupMenu popupMenu = new PopupMenu(wrapper, view);
                // The menu resource depends on the row's receipt state: ReceitaRecebida.N gets one
                // menu, every other state the other. The cast holds because only item rows use
                // this holder.
                if (((Receita) mListReceita.get(linhaSelecionada)).getReceitRecebida().equals(ReceitaRecebida.N)) {
                    popupMenu.inflate(R.menu.menu_context_item_receita_recebida);
                } else {
                    popupMenu.inflate(R.menu.menu_context_item_receita_nao_recebido);
                }
                popupMenu.setOnMenuItemClickListener(this);
                popupMenu.setGravity(Gravity.END);
                popupMenu.show();
            } else {
                mInterfaceAcoesAdapterSimples.onClickListener(view, linhaSelecionada);
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Returning true marks the menu click as handled.
            mInterfaceAcoesAdapterSimples.onMenuItemClick(menuItem, linhaSelecionada);
            return true;
        }
    }

    public class MyViewHolderHeader extends RecyclerView.ViewHolder {
        public TextView sectionText;
        public TextView sectionValor;

        /**
         * Header rows are display-only: click and long-click listeners on both text views are
         * cleared and long-click is disabled.
         */
        public MyViewHolderHeader(View view) {
            super(view);
            sectionText = (TextView) view.findViewById(R.id.section_text);
            sectionText.setOnClickListener(null);
            sectionText.setOnLongClickListener(null);
            sectionText.setLongClickable(false);

            sectionValor = (TextView) view.findViewById(R.id.section_valor);
            sectionValor.setOnClickListener(null);
            sectionValor.setOnLongClickListener(null);
            sectionValor.setLongClickable(false);

        }
    }

    /**
     * Type 1 inflates the income row layout and type 0 the section layout, both with attachToRoot
     * false because RecyclerView attaches them itself; any other type throws.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;

        if (viewType == TYPE_ITEM) {
            view = mLayoutInflater.inflate(R.layout.item_receita2, viewGroup, false);
            return new MyViewHolder(view);
        } else if (viewType == TYPE_HEADER) {
            view = mLayoutInflater.inflate(R.layout.section_recycler, viewGroup, false);
            return new MyViewHolderHeader(view);
        }

        throw new RuntimeException("there is no type that matches the type "
                + viewType + " + make sure your using types correctly");
    }

    /**
     * Any item whose isSection() is true is a header; everything else is bound as a Receita.
     */
    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;
        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        if (mListReceita.get(position).isSection()) {
            return true;
        }
        return false;

    }

    /**
     * Casts without checking, so a position holding a Receita throws ClassCastException.
     */
    public CabecalhoDivisor getCabecalhoDivisor(int pPosition) {
        CabecalhoDivisor vCabecalhoDivisor =
                (CabecalhoDivisor) mListReceita.get(pPosition);
        return vCabecalhoDivisor;
    }

    /**
     * Must run after the list changes and before the three getters, which only read the fields.
     * Example: rows 100.00 in state S and 50.50 in state N give received 100.00, not received
     * 50.50 and total 150.50; headers are skipped.
     */
    public void calcularValoresResumo() {
        valorTotalRecebido = BigDecimal.ZERO;
        valorTotalNaoRecebido = BigDecimal.ZERO;

        for (Item vItem : mListReceita) {
            if (!vItem.isSection()) {
                Receita vReceita = (Receita) vItem;
                // Compares the enum's string form with "S"; every other state, N included, counts
                // as not received.
                if ("S".equals(vReceita.getReceitRecebida().toString())) {
                    valorTotalRecebido = valorTotalRecebido.add(vReceita.getValor());
                } else {
                    valorTotalNaoRecebido = valorTotalNaoRecebido.add(vReceita.getValor());
                }
            }
        }
    }

    /**
     * Sums rows whose date, formatted by UtilDatas.converteDataString, equals the header text
     * exactly; used as the header total when grouping by date. Returns zero when nothing matches.
     */
    public BigDecimal calcularValorCategoriaData(String pCategoriaData) {
        BigDecimal valorCategoria = BigDecimal.ZERO;

        for (Item vItem : mListReceita) {
            if (!vItem.isSection()) {
                Receita vReceita = (Receita) vItem;
                if (UtilDatas.converteDataString(vReceita.getData()).equals(pCategoriaData)) {
                    valorCategoria = valorCategoria.add(vReceita.getValor());
                }

            }
        }

        return valorCategoria;
    }

    /**
     * Sums rows whose category description equals the given text; used as the header total when
     * grouping by category. Each call walks the whole list, so binding k headers costs k full
     * passes.
     */
    public BigDecimal calcularValorCategoria(String pCategoria) {
        BigDecimal valorCategoria = BigDecimal.ZERO;

        for (Item vItem : mListReceita) {
            if (!vItem.isSection()) {
                Receita vReceita = (Receita) vItem;
                if (vReceita.getCategoriaReceita().getDsecricao().equals(pCategoria)) {
                    valorCategoria = valorCategoria.add(vReceita.getValor());
                }
            }
        }
        return valorCategoria;
    }

    /**
     * setScale(2) with no rounding mode pads to two decimals (10.5 becomes 10.50) but throws
     * ArithmeticException when a value has more than two nonzero decimals, so stored values must
     * keep at most two.
     */
    public BigDecimal getValorTotal() {
        return valorTotalNaoRecebido.add(valorTotalRecebido).setScale(2);
    }

    public BigDecimal getValorTotalNaoRecebido() {
        return valorTotalNaoRecebido.setScale(2);
    }

    public BigDecimal getValorTotalRecebido() {
        return valorTotalRecebido.setScale(2);
    }

    /**
     * Each shown field is set on every bind, in every branch, because RecyclerView reuses holders
     * and anything left untouched would keep the previous row's content.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof MyViewHolder) {
            Receita vReceita = (Receita) mListReceita.get(position);
            MyViewHolder vMyViewHolder = (MyViewHolder) holder;

            // An original-record id above zero marks a copy and shows its sequence, e.g. number 2
            // and quantity 5 give "2 <de> 5" with the R.string.de text. Otherwise a SIM repetition
            // flag shows the repetition label plus the tipoReplicarDados entry at index
            // getCodigo(), which must lie inside that array.
            if (vReceita.getIdOriginalRegestroRepetido() > BigDecimal.ZERO.longValue()) {
                //registro foi replicado
                vMyViewHolder.tvDescReplicado.setText(vReceita.getNumeroReplicado().toString()
                        + " " + mContext.getResources().getString(R.string.de) + " " +
                        vReceita.getQuantidadeReplicado().toString());
            } else if (EnumSimNao.SIM.equals(vReceita.getRegistroFoiRepeido())) {
                //foi gerado por conta de uma repetição
                String[] vTextoReplicado = mContext.getResources().getStringArray(R.array.tipoReplicarDados);
                vMyViewHolder.tvDescReplicado.setText(mContext.getResources().getString(R.string.gasto_replicado)
                        + " " + vTextoReplicado[vReceita.getTipoReplicarRegistro().getCodigo().intValue()]);
            } else {
                // Clears text a recycled holder may still show from a replicated row.
                vMyViewHolder.tvDescReplicado.setText("");
            }


            vMyViewHolder.descricao.setText(vReceita.getDescricao());

            // When grouping by category the header already names it, so the row shows its date
            // under the date label; otherwise it shows the category under the category label.
            if (tipoAgrupamento.equals(EnumTipoAgrupamento.POR_CATEGORIA)) {
                vMyViewHolder.tvDataGrupo1.setText(UtilDatas.converteDataString(vReceita.getData()));
                vMyViewHolder.textLabelCategoria.setText(mContext.getResources().getString(R.string.data));
            } else {
                vMyViewHolder.tvDataGrupo1.setText(vReceita.getCategoriaReceita().getDsecricao());
                vMyViewHolder.textLabelCategoria.setText(mContext.getResources().getString(R.string.categoria));
            }

            vMyViewHolder.tipoReceita.setText(vReceita.getCategoriaReceita().getDsecricao());
            vMyViewHolder.valor.setText(UtilValores.converteBigDecimalString(vReceita.getValor()));
            // getCorReceitRecebidaNaoRecebida supplies a color resource id, which
            // Resources.getColor resolves to the color value.
            vMyViewHolder.valor.setTextColor(mContext.getResources().getColor(vReceita.getCorReceitRecebidaNaoRecebida().intValue()));
            if ("S".equals(vReceita.getReceitRecebida().toString())) {
                vMyViewHolder.receitaPagoNaoPago.setText(R.string.recebido);
            } else {
                vMyViewHolder.receitaPagoNaoPago.setText(R.string.nao_recebido);
            }
            if (maxIdReceita < vReceita.getId()) {
                maxIdReceita = vReceita.getId();
            }
        } else if (holder instanceof MyViewHolderHeader) {
            CabecalhoDivisor vSection = (CabecalhoDivisor) mListReceita.get(position);
            MyViewHolderHeader headerHolder = (MyViewHolderHeader) holder;
            headerHolder.sectionText.setText(vSection.getDescricao());
            // The header total is recomputed on each bind and written back into the
            // CabecalhoDivisor, so it reflects the list as it stands at bind time.
            if (tipoAgrupamento.equals(EnumTipoAgrupamento.POR_CATEGORIA)) {
                vSection.setValorCategoria(calcularValorCategoria(vSection.getDescricao()));
            } else {
                vSection.setValorCategoria(calcularValorCategoriaData(vSection.getDescricao()));
            }
            headerHolder.sectionValor.setText(UtilValores.converteBigDecimalString(vSection.getValorCategoria()));
        }

        // Attached on every bind, headers included; returning false leaves the press unconsumed so
        // other long-click handling on the view still runs.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View pView) {
                setPosition(holder.getPosition());
                return false;
            }
        });
    }

    /**
     * Removes from the shared list and animates the removal; the summary totals stay as they were
     * until calcularValoresResumo runs again.
     */
    public void removeListItem(int index) {
        mListReceita.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        return mListReceita.size();
    }

    /**
     * The item always goes to the end of the list while the insertion is announced at pPosition,
     * so callers pass the former list size to keep the two in step.
     */
    public void addListItem(Receita pReceita, int pPosition) {
        mListReceita.add(pReceita);
        notifyItemInserted(pPosition);
    }

    /**
     * Casts without checking; a header position throws ClassCastException.
     */
    public Receita getReceita(int pPosicao) {
        return (Receita) mListReceita.get(pPosicao);
    }

    /**
     * Position saved by the last long press, or 0 before any.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
