/*
 * Shows a grouped list of expenses in a RecyclerView, where header rows (CabecalhoDivisor) and
 * expense rows (Gasto) share one List<Item> and isSection picks the view type. tipoAgrupamento
 * decides how headers match rows, by category description or by formatted date, and each header's
 * total is recomputed by scanning the whole list whenever it is bound. calcularValoresResumo must
 * run before the total getters, which otherwise return zero or stale sums. Taps and popup-menu
 * choices on an expense row go to InterfaceAcoesAdapterSimples with the row index held in
 * linhaSelecionada, while long presses store the index through setPosition.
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
import medida.na.gasto.gastonamedida.entidade.Gasto;
import medida.na.gasto.gastonamedida.enums.EnumSimNao;
import medida.na.gasto.gastonamedida.enums.EnumTipoAgrupamento;
import medida.na.gasto.gastonamedida.enums.GastoPago;
import medida.na.gasto.gastonamedida.interfaces.InterfaceAcoesAdapterSimples;
import medida.na.gasto.gastonamedida.interfaces.Item;
import medida.na.gasto.gastonamedida.util.UtilDatas;
import medida.na.gasto.gastonamedida.util.UtilValores;

public class GastosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Maior ID entre os gastos da lista
    private long maxIdGasto = 0;
    // criar uma v√°riavel para carregar a int position passando como parametro o getAdapterPosition() do RecyclerView
    private int position;
    /**
     * Index of the last tapped expense row, shared by all holders, so onMenuItemClick reports the
     * row whose options button opened the popup.
     */
    private int linhaSelecionada;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<Item> mListGasto;

    /**
     * Receives taps and menu choices; it must be set before a row is tapped, since both paths call
     * it directly.
     */
    private InterfaceAcoesAdapterSimples mInterfaceAcoesAdapterSimples;

    /**
     * Values returned by getItemViewType and checked in onCreateViewHolder; any other value makes
     * that method throw.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    /**
     * Filled only by calcularValoresResumo and kept unscaled until a getter applies setScale(2).
     */
    private BigDecimal valorTotalPago = BigDecimal.ZERO;
    private BigDecimal valorTotalNaoPago = BigDecimal.ZERO;

    /**
     * POR_CATEGORIA means headers hold category descriptions and rows show their date; any other
     * value means headers hold formatted dates and rows show their category.
     */
    private EnumTipoAgrupamento tipoAgrupamento;

    public GastosAdapter(Context c, List<Item> listGasto, EnumTipoAgrupamento tipoAgrupamento){
        mContext = c;
        mListGasto = listGasto;
        mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.tipoAgrupamento = tipoAgrupamento;
    }

    public void setInterfaceAcoesAdapterSimples(InterfaceAcoesAdapterSimples i){
        mInterfaceAcoesAdapterSimples = i;
    }

    /// -------------------------calcular os valores totais gastos (Gasto)-------------------------
    public void calcularValoresResumo(){

        // Reset first so that repeated calls do not add the same list twice.
        valorTotalPago = BigDecimal.ZERO;
        valorTotalNaoPago = BigDecimal.ZERO;

        // Somar os gastos pagos e nao pagos
        for (Item item : mListGasto) {
            // Header rows carry no amount and are skipped; every other Item is cast to Gasto.
            if (!item.isSection()) {
                Gasto gasto = (Gasto) item;
                // Only GastoPago.S counts as paid; any other value, null included, goes to the
                // unpaid sum. Example: paid 10.00 and 5.50 with unpaid 3.00 give 15.50 and 3.00.
                if(GastoPago.S.equals(gasto.getGastoPago())){
                    valorTotalPago = valorTotalPago.add(gasto.getValor());
                }else{
                    valorTotalNaoPago = valorTotalNaoPago.add(gasto.getValor());
                }
            }
        }
    }

    public BigDecimal calcularValorCategoriaData(String dataFormatada){
        BigDecimal valorCategoria = BigDecimal.ZERO;

        // Somar os gastos da data
        for (Item item : mListGasto) {
            if (!item.isSection()) {
                Gasto gasto = (Gasto) item;
                // Compares the row's date in the same text form the header uses, so a header's
                // text must come from UtilDatas.converteDataString to match any row.
                if(UtilDatas.converteDataString(gasto.getDataGasto()).equals(dataFormatada)){
                    valorCategoria = valorCategoria.add(gasto.getValor());
                }
            }
        }
        return valorCategoria;
    }

    public BigDecimal calcularValorCategoria(String categoria){
        BigDecimal valorCategoria = BigDecimal.ZERO;

        // Calcular dados categorias
        for (Item item : mListGasto) {
            if (!item.isSection()) {
                Gasto gasto = (Gasto) item;
                // Exact, case-sensitive match on the description; a header whose text differs in
                // any character sums to zero.
                if(gasto.getCategoria().getDsecricao().equals(categoria)){
                    valorCategoria = valorCategoria.add(gasto.getValor());
                }
            }
        }

        return valorCategoria;
    }

    // valor total de todos os gastos independente da forma de pagamento
    public BigDecimal getValorTotal(){
        // setScale(2) with no rounding mode throws ArithmeticException when a sum has non-zero
        // digits beyond two decimal places; 12.5 becomes 12.50.
        return valorTotalNaoPago.add(valorTotalPago).setScale(2);
    }

    // valor total de todos os gastos com pagamento NAO PAGO
    public BigDecimal getValorTotalNaoPago(){
        return valorTotalNaoPago.setScale(2);
    }

    // valor total de todos os gastos com pagamento PAGO
    public BigDecimal getValorTotalPago(){
        return valorTotalPago.setScale(2);
    }

    /// -------------------------calcular os valores totais gastos (Gasto)-------------------------

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == TYPE_ITEM) {
            View view = mLayoutInflater.inflate(R.layout.item_gasto2, parent, false);

            viewHolder = new GastosAdapter.MyViewHolder(view);
        } else if (viewType == TYPE_HEADER) {
            View view = mLayoutInflater.inflate(R.layout.section_recycler, parent, false);

            viewHolder = new MyViewHolderHeader(view);
        } else {
            // Reached only if getItemViewType returns something other than the two constants.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        // Section items are the headers; the list is read directly, so position must be in range.
        return mListGasto.get(position).isSection();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof MyViewHolder) {
            Gasto gasto = (Gasto) mListGasto.get(position);

            MyViewHolder myViewHolder = (MyViewHolder) holder;

            // A positive original id marks this expense as a copy of a repeated one, shown as its
            // number and the total count with the R.string.de text between them.
            if (gasto.getIdOriginalRegestroRepetido() > BigDecimal.ZERO.longValue()) {
                myViewHolder.tvDescReplicado.setText(gasto.getNumeroReplicado().toString() +
                                " " + mContext.getResources().getString(R.string.de) + " " + gasto.getQuantidadeReplicado().toString());
            } else {
                if (EnumSimNao.SIM.equals(gasto.getRegistroFoiRepeido())) {
                    // The replication type's code indexes this string array, so each code must be
                    // a valid index in R.array.tipoReplicarDados.
                    String[] tipoReplicarDados = mContext.getResources().getStringArray(R.array.tipoReplicarDados);
                    myViewHolder.tvDescReplicado.setText(mContext.getResources().getString(R.string.gasto_replicado) + " " +
                            tipoReplicarDados[gasto.getTipoReplicarRegistro().getCodigo()]);
                } else {
                    // Cleared explicitly because holders are reused and could still show a
                    // previous row's text.
                    myViewHolder.tvDescReplicado.setText("");
                }
            }

            myViewHolder.descricao.setText(gasto.getDescricao());

            // The row shows whichever grouping field the header does not: under POR_CATEGORIA its
            // date, otherwise its category.
            if(tipoAgrupamento.equals(EnumTipoAgrupamento.POR_CATEGORIA)){
                myViewHolder.tvGataGrupo1.setText(UtilDatas.converteDataString(gasto.getDataGasto()));
                myViewHolder.textLabelCategoria.setText(mContext.getResources().getString(R.string.data));
            }else{
                myViewHolder.tvGataGrupo1.setText(gasto.getCategoria().getDsecricao());
                myViewHolder.textLabelCategoria.setText(mContext.getResources().getString(R.string.categoria));
            }

            myViewHolder.tvGataGrupo1.setVisibility(View.VISIBLE);

            myViewHolder.tipo_gasto.setText(gasto.getCategoria().getDsecricao());

            myViewHolder.valor.setText(UtilValores.converteBigDecimalString(gasto.getValor()));
            // getCorPagoNaoPago gives a color resource id, resolved here through the context's
            // resources.
            myViewHolder.valor.setTextColor(mContext.getResources().getColor(gasto.getCorPagoNaoPago()));

            // se o gasto estiver pago, ${strings__pago =  ~pago~}  se n estiver ${strings__nao_pago = ~NA PAGO~}
            if (GastoPago.S.equals(gasto.getGastoPago())) {
                myViewHolder.textViewGastoPagoNaoPago.setText(R.string.pago);
            } else {
                myViewHolder.textViewGastoPagoNaoPago.setText(R.string.nao_pago);
            }

            // Tracks the largest id among bound rows; getMaxIdGasto also covers rows that were
            // never bound.
            if (maxIdGasto < gasto.getId()) {
                maxIdGasto = gasto.getId();
            }

            // Hidden rows are laid out as GONE but stay in the list, so they still count in the
            // sums, in getItemCount and in positions.
            if (gasto.isVisible()) {
                ((MyViewHolder) holder).itemView.setVisibility(View.VISIBLE);
            } else {
                ((MyViewHolder) holder).itemView.setVisibility(View.GONE);
            }

        } else if (holder instanceof MyViewHolderHeader) {
            CabecalhoDivisor cabecalhoDivisor = (CabecalhoDivisor) mListGasto.get(position);

            MyViewHolderHeader myViewHolder = (MyViewHolderHeader) holder;

            // Setar e calcular o valor do CabecalhoDivisor
            myViewHolder.sectionText.setText(cabecalhoDivisor.getDescricao());

            if(tipoAgrupamento.equals(EnumTipoAgrupamento.POR_CATEGORIA)){
                // The computed total is stored on the header object before display, so
                // getCabecalhoDivisor later returns it as of the last bind.
                cabecalhoDivisor.setValorCategoria(calcularValorCategoria(cabecalhoDivisor.getDescricao()));
            }else{
                cabecalhoDivisor.setValorCategoria(calcularValorCategoriaData(cabecalhoDivisor.getDescricao()));
            }
            myViewHolder.sectionValor.setText(UtilValores.converteBigDecimalString(cabecalhoDivisor.getValorCategoria()));
        }


        // Read at press time, so items moved without a rebind still give the row's position.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // NO_POSITION shows up while the row is being removed or the adapter is changing,
                // and then the stored position is left as it was. Returning false lets the long
                // press continue to any other handling.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) setPosition(holder.getAdapterPosition());

                return false;
            }
        });
    }

    /**
     * Folds every expense into maxIdGasto, which is never lowered, so the result is the largest id
     * seen since the adapter was created, even after that row is removed.
     */
    public long getMaxIdGasto(){
        // every row counts, drawn or not
        for (Item item : mListGasto) {
            if (!item.isSection() && maxIdGasto < ((Gasto) item).getId()) maxIdGasto = ((Gasto) item).getId();
        }
        return maxIdGasto;
    }


    public void removeListItem(int position){
        // Edits the caller's list in place; the summary totals are not recomputed here, and header
        // totals change only on their next bind.
        mListGasto.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return mListGasto.size();
    }


    public void addListItem(Gasto gasto, int position) {
        // The expense is appended at the end; position should be the list's size before the call
        // for the notification to name the new row.
        mListGasto.add(gasto);
        notifyItemInserted(position);
    }

    public Gasto getGasto(int position){
        // Throws ClassCastException if the position holds a header.
        return (Gasto) mListGasto.get(position);
    }

    public CabecalhoDivisor getCabecalhoDivisor(int position){
        return (CabecalhoDivisor) mListGasto.get(position);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public class MyViewHolderHeader extends RecyclerView.ViewHolder {

        public TextView sectionValor;
        public TextView sectionText;

        public MyViewHolderHeader(View itemView) {
            super(itemView);

            sectionValor = (TextView) itemView.findViewById(R.id.section_valor);
            sectionText = (TextView) itemView.findViewById(R.id.section_text);

            // Desativar o clique e LongClick da secao... nao precisamos disto.
            sectionText.setOnClickListener(null);
            // Clears the handlers on the header's text views only; the header's whole row still
            // gets the long-press listener set in onBindViewHolder.
            sectionText.setOnLongClickListener(null);
            sectionText.setLongClickable(false);

            sectionValor.setOnClickListener(null);
            sectionValor.setOnLongClickListener(null);
            sectionValor.setLongClickable(false);
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener{

        public TextView descricao;
        public TextView tipo_gasto;
        public TextView valor;
        public TextView textViewGastoPagoNaoPago;
        public TextView tvGataGrupo1;
        public ImageView dotOptions;
        public RelativeLayout relativeItemGasto;

        public TextView tvDescReplicado;

        public TextView textLabelCategoria;

        public MyViewHolder(View itemView) {
            super(itemView);

            descricao = (TextView) itemView.findViewById(R.id.descricao);

            tipo_gasto = (TextView) itemView.findViewById(R.id.tipo_gasto);
            valor = (TextView) itemView.findViewById(R.id.valor);
            textViewGastoPagoNaoPago = (TextView) itemView.findViewById(R.id.textViewGastoPagoNaoPago);

            tvGataGrupo1 = (TextView) itemView.findViewById(R.id.tv_data_grupo1);

            dotOptions = (ImageView) itemView.findViewById(R.id.dot_options);
            relativeItemGasto = (RelativeLayout) itemView.findViewById(R.id.relative_item_gasto);

            tvDescReplicado = (TextView) itemView.findViewById(R.id.tv_desc_replicado);


            textLabelCategoria = (TextView) itemView.findViewById(R.id.text_label_categoria);

            // Both the options dot and the row body route into onClick, which tells them apart by
            // view id.
            dotOptions.setOnClickListener(this);
            relativeItemGasto.setOnClickListener(this);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // linhaSelecionada was set by the tap that opened this popup; returning true marks the
            // choice as handled.
            mInterfaceAcoesAdapterSimples.onMenuItemClick(item, linhaSelecionada);
            return true;

        }

        @Override
        public void onClick(View view) {
            // NO_POSITION (-1) during a layout change: the tap is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // Saved in the adapter field before the popup is shown, so onMenuItemClick, called
            // later, knows which row it belongs to.
            linhaSelecionada = getAdapterPosition();
            if (view.getId() == R.id.dot_options) {
                // The below code uses a custom menu style
                ContextThemeWrapper ctw = new ContextThemeWrapper(view.getContext(), R.style.PopupMenu);
                // Initializing the popup menu and giving the reference as current context
                PopupMenu popupMenu = new PopupMenu(ctw, view);

                // Inflar o menu conforme o gasto esteja pago ou nao (sem situacao conta como nao pago)
                if (!GastoPago.S.equals(((Gasto) mListGasto.get(linhaSelecionada)).getGastoPago())) {
                    // A row that is not paid inflates the menu named "pago", and a paid row
                    // inflates the one named "nao_pago".
                    popupMenu.inflate(R.menu.menu_context_item_gasto_pago);
                } else {
                    popupMenu.inflate(R.menu.menu_context_item_gasto_nao_pago);
                }

                popupMenu.setOnMenuItemClickListener(this);

                // Aligns the popup to the end edge of the options dot.
                popupMenu.setGravity(Gravity.END);

                // Showing the popup menu
                popupMenu.show();
            } else {
                // Any other view wired to this listener, here the row's RelativeLayout, goes to
                // the listener with the row index.
                mInterfaceAcoesAdapterSimples.onClickListener(view, linhaSelecionada);
            }
        }
    }
}
