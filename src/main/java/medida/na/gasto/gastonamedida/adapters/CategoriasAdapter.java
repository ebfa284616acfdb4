/*
 * Shows expense categories in a RecyclerView, one row per CategoriaGasto with its id and
 * description. It reads straight from the list given to the constructor and edits that list in
 * place on add and remove. A long press first stores the row's position through setPosition, then
 * lets the press go on to open the context menu each holder registers; whoever handles the edit
 * and delete entries reads getPosition and getCategoria to know which category was chosen.
 * getMaxIdCategoria scans the whole list for the highest id.
 */
package medida.na.gasto.gastonamedida.adapters;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.entidade.CategoriaGasto;
import medida.na.gasto.gastonamedida.interfaces.RecyclerViewOnClickListenerHack;

public class CategoriasAdapter extends RecyclerView.Adapter<CategoriasAdapter.MyViewHolder>{

    /**
     * Row of the last long press; 0 until one happens, and not adjusted when rows are later added
     * or removed.
     */
    private int position;
    private List<CategoriaGasto> mListCategoriaGasto;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public CategoriasAdapter(Context c, List<CategoriaGasto> l){
        mListCategoriaGasto = l;
        mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = c;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_categoria, parent, false);

        MyViewHolder myViewHolder = new MyViewHolder(view);

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {

        // getId yields an object, so it is turned into text; passing an int to setText would be
        // read as a string resource id.
        myViewHolder.id.setText(mListCategoriaGasto.get(position).getId().toString());

        myViewHolder.descricaoCategoriaGasto.setText(mListCategoriaGasto.get(position).getDsecricao());

        myViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Stored before returning false, because false lets the long press continue on to
                // the context menu, so the position is ready before a menu entry can be chosen.
                setPosition(myViewHolder.getPosition());
                return false;
            }
        });
    }

    /**
     * Removes from the same list object the caller passed in, so the caller's list shrinks too; an
     * out-of-range position throws before any notification.
     */
    public void removeListItem(int position){
        mListCategoriaGasto.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return mListCategoriaGasto.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener{

        public TextView id;

        public TextView descricaoCategoriaGasto;

        public MyViewHolder(View itemView) {
            super(itemView);

            id = (TextView) itemView.findViewById(R.id.id);

            descricaoCategoriaGasto = (TextView) itemView.findViewById(R.id.descricaoCategoria);

            itemView.setOnCreateContextMenuListener(this);

        }

        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;

            contextMenu.add(0, R.id.editar_categoria, 0, "Editar Categoria");
            contextMenu.add(0, R.id.deletar_categoria, 0, "Excluir Categoria");
            
        }
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r){
        mRecyclerViewOnClickListenerHack = r;
    }

    /**
     * Maior ID entre as categorias da lista, exibidas ou nao
     */
    public int getMaxIdCategoria(){
        // Starting at 0 makes an empty list give 0; for ids 3, 7 and 5 the running maximum goes 3,
        // 7, 7.
        int maxIdCategoria = 0;
        for (CategoriaGasto categoria : mListCategoriaGasto) {
            maxIdCategoria = Math.max(maxIdCategoria, categoria.getId());
        }
        return maxIdCategoria;
    }

    /**
     * The item is appended to the end of the list; the notified position names that row only when
     * it equals the list's size before the call.
     */
    public void addListItem(CategoriaGasto cat, int position) {
        mListCategoriaGasto.add(cat);
        notifyItemInserted(position);
    }

    public CategoriaGasto getCategoria(int position){
        return mListCategoriaGasto.get(position);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
