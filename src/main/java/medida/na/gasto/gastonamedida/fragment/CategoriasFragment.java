/*
 * Lists the stored expense categories in a RecyclerView and keeps that list in step with
 * CadastroCategoriaGastoActivity, which is opened for a new category (request code 2) or to edit
 * an existing one (request code 3). onActivityResult applies what came back: it appends new rows,
 * changes a row's description, or deletes the category from the DAO and from the adapter.
 * positionEdicao is the shared state that links a launch to its result, since it records which row
 * was opened. onViewCreated must fetch the views before wiring listeners and loading data, because
 * both of those steps use the view fields.
 */
package medida.na.gasto.gastonamedida.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.activity.CadastroCategoriaGastoActivity;
import medida.na.gasto.gastonamedida.adapters.CategoriasAdapter;
import medida.na.gasto.gastonamedida.entidade.CategoriaGasto;
import medida.na.gasto.gastonamedida.exceptions.ErroaAoGravarDados;
import medida.na.gasto.gastonamedida.interfaces.IviewBasicActivity;
import medida.na.gasto.gastonamedida.interfaces.RecyclerViewOnClickListenerHack;
import medida.na.gasto.gastonamedida.persistencia.CategoriaGastoDao;
import medida.na.gasto.gastonamedida.util.Util;
import medida.na.gasto.gastonamedida.util.UtilMessage;

/**
 * The IviewBasicActivity methods are the setup steps called from onViewCreated. The
 * RecyclerViewOnClickListenerHack callback receives row taps from the nested
 * RecyclerViewTouchListener.
 */
public class CategoriasFragment extends Fragment  implements RecyclerViewOnClickListenerHack,IviewBasicActivity {
    private FloatingActionButton mFloatingActionButton;
    private RecyclerView mRecyclerView;
    /**
     * DELETAR and ALTERADO are the intent extra keys that onActivityResult uses to read the
     * deleted or edited category from the result.
     */
    private final String DELETAR = "DELETAR";
    private final String ALTERADO = "ALTERADO";
    /**
     * This is set just before the editor is started with request code 3. onActivityResult relies
     * on it to find the row to update or remove, so nothing may change it between the launch and
     * the result.
     */
    private int positionEdicao;
    /**
     * The list returned by listarCategorias and handed to the adapter. Its size is used as the
     * insert index for newly added categories.
     */
    private List<CategoriaGasto> mListCategorias;

    public CategoriasFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_categorias, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // This must run first, because setaListeners and iniciaDadosActivty dereference
        // mFloatingActionButton and mRecyclerView.
        pegaReferenciasView();
        setaListeners();
        iniciaDadosActivty();
    }


    @Override
    public void setaListeners() {
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), CadastroCategoriaGastoActivity .class);
                // Request code 2 marks the new-category flow. onActivityResult acts on it only
                // when the result code is also 2.
                startActivityForResult(it, 2);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // && binds tighter than ||, so any downward scroll (dy > 0) hides the button, an
                // upward scroll hides it only while it is shown, and dy == 0 does nothing.
                if (dy > 0 || dy < 0 && mFloatingActionButton.isShown()) {
                    mFloatingActionButton.hide();
                }
            }
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The button comes back once scrolling stops, so it is hidden only while the list
                // moves.
                if ( newState == RecyclerView.SCROLL_STATE_IDLE ) {
                    mFloatingActionButton.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    @Override
    public void iniciaDadosActivty() {
        // Passing this as the callback is how single taps on rows reach onClickListener.
        mRecyclerView.addOnItemTouchListener(new CategoriasFragment.RecyclerViewTouchListener(getActivity(),mRecyclerView,this));
        LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity());
        linearLayout.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayout);
        // This installs the CategoriasAdapter that every later handler casts back out of
        // mRecyclerView.getAdapter().
        listarCategorias();
    }

    @Override
    public void pegaReferenciasView() {
        //Campos
        mFloatingActionButton = (FloatingActionButton) getView().findViewById(R.id.fab_nova_categoria);
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.rv_list_categorias);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Cadastrou uma nova categoria
        if(requestCode == 2 && resultCode == 2){
            addListaNovasCategorias();
        }else if(requestCode == 3 && resultCode == 3){//Editou a categoria
            CategoriaGasto categoriaEditada =(CategoriaGasto) data.getSerializableExtra(ALTERADO);
            CategoriasAdapter categoriaAdapter =((CategoriasAdapter)mRecyclerView.getAdapter());
            // Only the description is copied onto the existing row object, and then the whole list
            // is redrawn.
            categoriaAdapter.getCategoria(positionEdicao).setDsecricao(categoriaEditada.getDsecricao());
            categoriaAdapter.notifyDataSetChanged();
        }else if(requestCode == 3 && resultCode == 4){
            CategoriaGasto categoriaExcluida =(CategoriaGasto) data.getSerializableExtra(DELETAR);
            // A deletion chosen inside the editor reuses deletarCategoria with the row saved in
            // positionEdicao.
            deletarCategoria(categoriaExcluida.getId(),positionEdicao);
        }

    }

    private void listarCategorias(){
        CategoriaGastoDao categoriaGastoDao = new CategoriaGastoDao(getActivity());
        try {
            mListCategorias = categoriaGastoDao.listar();
            CategoriasAdapter categoriasAdapter = new CategoriasAdapter(getActivity(),mListCategorias);
            mRecyclerView.setAdapter(categoriasAdapter);
        } catch (Exception e) {
            // On failure the message is shown and no adapter is installed.
            UtilMessage.showSnackBarSimplesLong(getView(),"Erro: " + e.getMessage());
        }
    }

    private void addListaNovasCategorias(){
        CategoriaGastoDao categoriaGastoDao = new CategoriaGastoDao(getActivity());
        CategoriasAdapter categoriasAdapter = ((CategoriasAdapter)mRecyclerView.getAdapter());
        try {
            // Queries the DAO with the adapter's highest category id, then appends each returned
            // category.
            List<CategoriaGasto> list = categoriaGastoDao.listar(categoriasAdapter.getMaxIdCategoria());
            for (int i =0; i < list.size();i++){
                // The insert index is read from mListCategorias.size() on every pass. For example,
                // with 5 rows shown, the first new item goes to index 5.
                categoriasAdapter.addListItem(list.get(i),mListCategorias.size());
            }
        } catch (Exception e) {
            UtilMessage.showSnackBarSimplesLong(getView(),"Erro: " + e.getMessage());
        }
    }

    @Override
    public void onClickListener(View view, final int position) {
        // Opening the editor waits Util.getDelayItemClick() milliseconds. The row is looked up
        // only when the runnable runs, using the position captured in the final parameter.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CategoriaGasto categoriaGasto = ((CategoriasAdapter)mRecyclerView.getAdapter()).getCategoria(position);
                // This is remembered so that onActivityResult can find the same row when the
                // editor returns.
                positionEdicao = position;
                Intent it = new Intent(getActivity(),CadastroCategoriaGastoActivity.class);
                it.putExtra("EDITAR",categoriaGasto);
                startActivityForResult(it, 3);
            }
        }, Util.getDelayItemClick());

    }

    /**
     * The database delete runs first, and the row is removed from the adapter only if excluir
     * returns normally. On ErroaAoGravarDados the row stays and the error text is appended to the
     * message.
     */
    private void deletarCategoria(Integer id,int position){
        CategoriasAdapter categoriasAdapter = ((CategoriasAdapter)mRecyclerView.getAdapter());
        try {
            CategoriaGastoDao categoriaGastoDao =new CategoriaGastoDao(getActivity());
            categoriaGastoDao.excluir(id);
            categoriasAdapter.removeListItem(position);
            UtilMessage.showSnackBarSimplesLong(getView(), getResources().getString(R.string.categoria_excluida));
        } catch (ErroaAoGravarDados e) {
            e.printStackTrace();
            UtilMessage.showSnackBarSimplesLong(getView(), getResources().getString(R.string.erro_excluir_categoria)+e.getMessage());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int positionItemClick;
        try {
            // The adapter reports which row the context menu was opened on. If that throws, the
            // event goes to super and nothing is handled here.
            positionItemClick = ((CategoriasAdapter) mRecyclerView.getAdapter()).getPosition();
        }catch (Exception e){
            return super.onContextItemSelected(item);
        }
        CategoriaGasto categoriaGasto = ((CategoriasAdapter)mRecyclerView.getAdapter()).getCategoria(positionItemClick);
        switch (item.getItemId()) {
            // Editing follows the same steps as onClickListener, but without the delay. Deleting
            // calls deletarCategoria straight away, without opening the editor.
            case R.id.editar_categoria:
                positionEdicao = positionItemClick;
                Intent it = new Intent(getActivity(),CadastroCategoriaGastoActivity.class);
                it.putExtra("EDITAR",categoriaGasto);
                startActivityForResult(it, 3);
                break;
            case R.id.deletar_categoria:
                deletarCategoria(categoriaGasto.getId(),positionItemClick);
                break;
        }
        // Once a position is obtained, true is returned for every menu item id, including ids that
        // match no case.
        return true;
    }


    /**
     * Turns single taps detected by a GestureDetector into onClickListener calls that carry the
     * tapped child's position.
     */
    public static class RecyclerViewTouchListener implements RecyclerView.OnItemTouchListener {
        private Context mContext;
        private GestureDetector mGestureDetector;
        private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

        public RecyclerViewTouchListener(Context c, final RecyclerView rv, RecyclerViewOnClickListenerHack rvoclh){
            mContext = c;
            mRecyclerViewOnClickListenerHack = rvoclh;

            mGestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener(){
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Finds the child view under the tap coordinates. It is null when the tap
                    // lands outside every row, and then no callback is made.
                    View cv = rv.findChildViewUnder(e.getX(), e.getY());

                    if(cv != null && mRecyclerViewOnClickListenerHack != null){
                        // getChildPosition converts the tapped child view into its position in the
                        // list.
                        mRecyclerViewOnClickListenerHack.onClickListener(cv, rv.getChildPosition(cv));
                    }

                    return(true);
                }

            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Every event is fed to the detector, but false is returned, so the RecyclerView keeps
            // handling scrolling itself and onTouchEvent below is never reached.
            mGestureDetector.onTouchEvent(e);
            return(false);
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

}
