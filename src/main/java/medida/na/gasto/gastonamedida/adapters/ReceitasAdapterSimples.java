/*
 * Binds one shared list of section headers (CabecalhoDivisor) and income rows (Receita) to a
 * RecyclerView, using a compact row layout with a receive button that appears only on not-received
 * rows. The view type comes from isSection(), and each header's total is worked out at bind time
 * by scanning the list for rows with a matching category name or formatted date, per the grouping
 * mode. Taps on the button or the row body reach the InterfaceAcoesAdapterSimples listener with
 * the adapter position; long presses save a position for getPosition. Summary totals are rebuilt
 * by calcularValoresResumo, and getMaxIdReceita reports the largest id among rows bound so far.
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
import medida.na.gasto.gastonamedida.entidade.Receita;
import medida.na.gasto.gastonamedida.enums.EnumSimNao;
import medida.na.gasto.gastonamedida.enums.EnumTipoAgrupamento;
import medida.na.gasto.gastonamedida.enums.ReceitaRecebida;
import medida.na.gasto.gastonamedida.interfaces.InterfaceAcoesAdapterSimples;
import medida.na.gasto.gastonamedida.interfaces.Item;
import medida.na.gasto.gastonamedida.util.UtilDatas;
import medida.na.gasto.gastonamedida.util.UtilValores;

public class ReceitasAdapterSimples extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_ITEM = 1;
    public static final int TYPE_HEADER = 0;
    private Context mContext;
    /**
     * The caller's list itself, not a copy; removals and additions here change it in place, and
     * all positions index into it.
     */
    private List<Item> mListReceita;
    /**
     * Set through setInterfaceAcoesAdapterSimples before rows are tapped, since the click paths
     * call it directly.
     */
    private InterfaceAcoesAdapterSimples mInterfaceAcoesAdapterSimples;
    private LayoutInflater mLayoutInflater;
    /**
     * Raised in onBindViewHolder, so it covers only rows that have been bound; read through
     * getMaxIdReceita.
     */
    private long maxIdReceita = 0;
    /**
     * Written by the long-click listener from onBindViewHolder and read through getPosition.
     */
    private int position;
    private BigDecimal valorTotalRecebido = BigDecimal.ZERO;
    private BigDecimal valorTotalNaoRecebido = BigDecimal.ZERO;
    /**
     * POR_CATEGORIA makes headers total by category and rows show their date; any other value
     * totals by date and rows show their category.
     */
    private EnumTipoAgrupamento tipoAgrupamento;
    /**
     * Last tapped adapter position, one field shared by all holders; onMenuItemClick reads it
     * after the tap that opened the popup.
     */
    private int linhaSelecionada;

    public ReceitasAdapterSimples(Context pContext, List<Item> pListReceita, EnumTipoAgrupamento tipoAgrupamento) {
        this.mListReceita = pListReceita;
        mContext = pContext;
        mLayoutInflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.tipoAgrupamento = tipoAgrupamento;
    }

    public void setInterfaceAcoesAdapterSimples(InterfaceAcoesAdapterSimples pInterfaceAcoesAdapter) {
        this.mInterfaceAcoesAdapterSimples = pInterfaceAcoesAdapter;
    }

    /**
     * Row holder whose receive button and row body both route to onClick; the listener receives
     * the clicked view, so it can tell them apart by id.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

        public TextView valor, descricao, tipoReceita, receitaPagoNaoPago, tvDataGrupo1, tvDescReplicado;
        public RelativeLayout relativeItemReceita;
        public Button buttonReceber;

        public MyViewHolder(View view) {
            super(view);
            descricao = (TextView) view.findViewById(R.id.descricao);
            tipoReceita = (TextView) view.findViewById(R.id.tipo_receita);
            valor = (TextView) view.findViewById(R.id.valor);
            receitaPagoNaoPago = (TextView) view.findViewById(R.id.text_view_recebida_sim_nao);
            tvDataGrupo1 = (TextView) view.findViewById(R.id.tv_data_grupo1);
            relativeItemReceita = (RelativeLayout) view.findViewById(R.id.relative_item_receita);
            tvDescReplicado = (TextView) view.findViewById(R.id.tv_desc_replicado);

            buttonReceber = (Button) view.findViewById(R.id.buttonPagar);
            buttonReceber.setOnClickListener(this);

            relativeItemReceita.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Read at click time so inserts and removals do not shift the target; it is -1 while a
            // layout is pending, and the tap is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            linhaSelecionada = getAdapterPosition();
            // A view with the dot_options id opens a themed popup anchored to it; other views,
            // here the button and the row body, are forwarded to the listener with the stored
            // position.
            if (view.getId() == R.id.dot_options) {
                ContextThemeWrapper wrapper = new ContextThemeWrapper(view.getContext(), R.style.PopupMenu);

                PopupMenu popupMenu = new PopupMenu(wrapper, view);
                // ReceitaRecebida.N rows get one menu and every other state the other.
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
            // Returns true so the menu click counts as handled.
            mInterfaceAcoesAdapterSimples.onMenuItemClick(menuItem, linhaSelecionada);
            return true;
        }
    }

    public class MyViewHolderHeader extends RecyclerView.ViewHolder {
        public TextView sectionText;
        public TextView sectionValor;

        /**
         * Both header text views have their click and long-click listeners cleared, so a header
         * row reacts to no taps of its own.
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
     * Type 1 inflates the compact income row and type 0 the section header, both unattached so
     * RecyclerView can attach them; any other type throws.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;

        if (viewType == TYPE_ITEM) {
            view = mLayoutInflater.inflate(R.layout.item_receita_simples2, viewGroup, false);
            return new MyViewHolder(view);
        } else if (viewType == TYPE_HEADER) {
            view = mLayoutInflater.inflate(R.layout.section_recycler, viewGroup, false);
            return new MyViewHolderHeader(view);
        }

        throw new RuntimeException("there is no type that matches the type "
                + viewType + " + make sure your using types correctly");
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;
        return TYPE_ITEM;
    }

    /**
     * A position is a header exactly when its item's isSection() is true.
     */
    private boolean isPositionHeader(int position) {
        if (mListReceita.get(position).isSection()) {
            return true;
        }
        return false;

    }

    /**
     * Unchecked cast: calling it on a Receita position throws ClassCastException.
     */
    public CabecalhoDivisor getCabecalhoDivisor(int pPosition) {
        CabecalhoDivisor vCabecalhoDivisor =
                (CabecalhoDivisor) mListReceita.get(pPosition);
        return vCabecalhoDivisor;
    }

    /**
     * Call after the list changes and before reading the totals, whose getters only read these
     * fields. Example: 80.00 in state S plus two rows of 20.00 in state N give received 80.00, not
     * received 40.00 and total 120.00.
     */
    public void calcularValoresResumo() {
        valorTotalRecebido = BigDecimal.ZERO;
        valorTotalNaoRecebido = BigDecimal.ZERO;

        for (Item vItem : mListReceita) {
            if (!vItem.isSection()) {
                Receita vReceita = (Receita) vItem;
                // Only the string form "S" counts as received; every other state adds to the
                // not-received total.
                if ("S".equals(vReceita.getReceitRecebida().toString())) {
                    valorTotalRecebido = valorTotalRecebido.add(vReceita.getValor());
                } else {
                    valorTotalNaoRecebido = valorTotalNaoRecebido.add(vReceita.getValor());

                }
            }
        }
    }

    /**
     * Header total for date grouping: adds each row whose formatted date equals the header text
     * exactly, or returns zero if none do.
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
     * Header total for category grouping: adds each row whose category description equals the
     * text. Each header bind repeats a full pass over the list.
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
     * setScale(2) pads 7.5 to 7.50 but throws ArithmeticException for a value with more than two
     * nonzero decimals, since no rounding mode is given.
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
     * RecyclerView reuses holders, so every shown field and the button's visibility are set in
     * each branch, or a row would keep values from the one shown before.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof MyViewHolder) {
            Receita vReceita = (Receita) mListReceita.get(position);
            MyViewHolder vMyViewHolder = (MyViewHolder) holder;

            // A positive original-record id means the row is a copy and shows "number <de>
            // quantity", e.g. "3 <de> 12". Failing that, a SIM repetition flag shows the
            // repetition label plus the tipoReplicarDados entry at index getCodigo(), which must
            // be a valid index into that array.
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
                // Clears any replication text a reused holder still shows.
                vMyViewHolder.tvDescReplicado.setText("");
            }


            vMyViewHolder.descricao.setText(vReceita.getDescricao());

            // With category grouping the row shows its date, since the header already names the
            // category; otherwise it shows the category name at 14 sp.
            if (tipoAgrupamento.equals(EnumTipoAgrupamento.POR_CATEGORIA)) {
                vMyViewHolder.tvDataGrupo1.setText(UtilDatas.converteDataString(vReceita.getData()));
            } else {
                vMyViewHolder.tvDataGrupo1.setText(vReceita.getCategoriaReceita().getDsecricao());
                vMyViewHolder.tvDataGrupo1.setTextSize(14);
            }


            vMyViewHolder.tipoReceita.setText(vReceita.getCategoriaReceita().getDsecricao());
            vMyViewHolder.valor.setText(UtilValores.converteBigDecimalString(vReceita.getValor()));
            // The color comes from a resource id given by getCorReceitRecebidaNaoRecebida.
            vMyViewHolder.valor.setTextColor(mContext.getResources().getColor(vReceita.getCorReceitRecebidaNaoRecebida().intValue()));
            if ("S".equals(vReceita.getReceitRecebida().toString())) {
                vMyViewHolder.receitaPagoNaoPago.setText(R.string.recebido);
                // The receive button is hidden once a row is received and shown again for every
                // not-received row.
                vMyViewHolder.buttonReceber.setVisibility(View.GONE);
            } else {
                vMyViewHolder.receitaPagoNaoPago.setText(R.string.nao_recebido);
                vMyViewHolder.buttonReceber.setVisibility(View.VISIBLE);
            }
            if (maxIdReceita < vReceita.getId()) {
                maxIdReceita = vReceita.getId();
            }
        } else if (holder instanceof MyViewHolderHeader) {
            CabecalhoDivisor vSection = (CabecalhoDivisor) mListReceita.get(position);
            MyViewHolderHeader headerHolder = (MyViewHolderHeader) holder;
            headerHolder.sectionText.setText(vSection.getDescricao());
            // The header total is recomputed here and stored on the CabecalhoDivisor, so it
            // matches the list at the moment of binding.
            if (tipoAgrupamento.equals(EnumTipoAgrupamento.POR_CATEGORIA)) {
                vSection.setValorCategoria(calcularValorCategoria(vSection.getDescricao()));
            } else {
                vSection.setValorCategoria(calcularValorCategoriaData(vSection.getDescricao()));
            }
            headerHolder.sectionValor.setText(UtilValores.converteBigDecimalString(vSection.getValorCategoria()));
        }

        // Attached on each bind for both row types; returning false leaves the long press
        // unconsumed for any other handler on the view.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View pView) {
                setPosition(holder.getPosition());
                return false;
            }
        });
    }

    /**
     * Autoboxed largest id among rows bound so far, 0 before any bind.
     */
    public Long getMaxIdReceita() {
        return maxIdReceita;
    }

    /**
     * Removes from the shared list and animates it; the summary totals stay as they were until
     * calcularValoresResumo runs again.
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
     * The item is appended while the insertion is announced at pPosition, so pass the list size
     * from before the call for the two to agree.
     */
    public void addListItem(Receita pReceita, int pPosition) {
        mListReceita.add(pReceita);
        notifyItemInserted(pPosition);
    }

    /**
     * Unchecked cast: a header position throws ClassCastException.
     */
    public Receita getReceita(int pPosicao) {
        return (Receita) mListReceita.get(pPosicao);
    }

    /**
     * Position saved by the most recent long press, or 0 if none has happened.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
