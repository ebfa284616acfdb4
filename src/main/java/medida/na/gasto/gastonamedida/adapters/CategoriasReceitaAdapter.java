/*
 * Lists income categories (CategoriaReceita) in a RecyclerView, each row showing the id and
 * description from the list handed to the constructor, which add and remove edit in place.
 * Long-pressing a row records its position and then opens the holder's context menu with edit and
 * delete entries. The code that handles those entries reads getPosition and getCategoriaReceita to
 * find the chosen category. getMaxIdCategoria returns the largest id in the list, or 0 when it is
 * empty.
 */
package medida.na.gasto.gastonamedida.adapters;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.entidade.CategoriaReceita;
import medida.na.gasto.gastonamedida.interfaces.RecyclerViewOnClickListenerHack;

public class CategoriasReceitaAdapter extends RecyclerView.Adapter<CategoriasReceitaAdapter.MyViewHolder>{

    /**
     * Set only by a long press and read back through getPosition; starts at 0.
     */
    private int position;
    private List<CategoriaReceita> mListCategoria;
    private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;
    private LayoutInflater mLayoutInflater;

    public CategoriasReceitaAdapter(Context c, List<CategoriaReceita> l){
        mListCategoria = l;
        mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_categoria_receita, parent, false);

        MyViewHolder myViewHolder = new MyViewHolder(view);

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {

        myViewHolder.id.setText(mListCategoria.get(position).getId().toString());

        myViewHolder.descricaoCategoria.setText(mListCategoria.get(position).getDsecricao());

        myViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Stored first, since returning false passes the press on to the context menu
                // built in onCreateContextMenu, whose choice is then resolved against this
                // position.
                setPosition(myViewHolder.getPosition());
                return false;
            }
        });
    }

    public void removeListItem(int position){
        mListCategoria.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return mListCategoria.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener{
        public TextView id;
        public TextView descricaoCategoria;

        public MyViewHolder(View itemView) {
            super(itemView);

            id = (TextView) itemView.findViewById(R.id.id);

            descricaoCategoria = (TextView) itemView.findViewById(R.id.descricaoCategoria);

            // Registering the holder itself makes each row's long press build the two-entry menu
            // below.
            itemView.setOnCreateContextMenuListener(this);

        }

        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {

            contextMenu.add(0, R.id.editar_categoria, 0, "Editar Categoria");
            contextMenu.add(0, R.id.deletar_categoria, 0, "Excluir Categoria");

        }
    }

    /**
     * Maior ID entre as categorias da lista, exibidas ou nao
     */
    public int getMaxIdCategoria(){
        int maxIdCategoria = 0;
        for (CategoriaReceita categoria : mListCategoria) {
            // Example: ids 2, 9 and 4 give 9, since every entry of the list is compared.
            maxIdCategoria = Math.max(maxIdCategoria, categoria.getId());
        }
        return maxIdCategoria;
    }

    public void setRecyclerViewOnClickListenerHack(RecyclerViewOnClickListenerHack r){
        mRecyclerViewOnClickListenerHack = r;
    }

    /**
     * The item goes to the end of the list; pass the size before the call as position so the
     * notification names that row.
     */
    public void addListItem(CategoriaReceita cat, int position) {
        mListCategoria.add(cat);
        notifyItemInserted(position);
    }

    public CategoriaReceita getCategoriaReceita(int position){
        return mListCategoria.get(position);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
