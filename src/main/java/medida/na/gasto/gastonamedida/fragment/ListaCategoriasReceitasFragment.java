/*
 * Shows the stored income categories in a vertical list and keeps that list in step with the
 * category form activity. onViewCreated finds the views, wires the listeners and loads every
 * category from CategoriaReceitaDao into a CategoriasReceitaAdapter. A tap on a row, caught by the
 * nested RecyclerViewTouchListener, or the edit entry of the context menu opens the form with
 * request code 3 and records the row in positionEdicao; the add button opens it with request code
 * 2. onActivityResult reads the result code to append new rows, rename the row at positionEdicao
 * or delete it, so positionEdicao must be set before each edit launch.
 */
package medida.na.gasto.gastonamedida.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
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
import medida.na.gasto.gastonamedida.activity.CadastroCategoriaReceitaActivity;
import medida.na.gasto.gastonamedida.adapters.CategoriasReceitaAdapter;
import medida.na.gasto.gastonamedida.entidade.CategoriaReceita;
import medida.na.gasto.gastonamedida.exceptions.ErroaAoGravarDados;
import medida.na.gasto.gastonamedida.interfaces.IviewBasicActivity;
import medida.na.gasto.gastonamedida.interfaces.RecyclerViewOnClickListenerHack;
import medida.na.gasto.gastonamedida.persistencia.CategoriaReceitaDao;
import medida.na.gasto.gastonamedida.util.Util;
import medida.na.gasto.gastonamedida.util.UtilMessage;

/**
 * Implements RecyclerViewOnClickListenerHack so the touch listener can call back onClickListener
 * with the tapped row.
 */
public class ListaCategoriasReceitasFragment extends Fragment implements RecyclerViewOnClickListenerHack, IviewBasicActivity {
    private RecyclerView mRecyclerView;
    private FloatingActionButton mFloatingActionButton;
    private List<CategoriaReceita> mListCategorias;
    /**
     * Row index of the category sent to the form for editing; onActivityResult needs it for result
     * codes 3 and 4, since the returned extra carries the category but not its row.
     */
    private int positionEdicao;
    /**
     * Extra keys under which the form returns the deleted category (result code 4) or the altered
     * one (result code 3).
     */
    private final String DELETAR = "DELETAR";
    private final String ALTERADO ="ALTERADO";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_categorias_receita, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        pegaReferenciasView();
        setaListeners();
        // Order matters: setaListeners and iniciaDadosActivty both use mRecyclerView, which
        // pegaReferenciasView assigns.
        iniciaDadosActivty();
    }

    @Override
    public void pegaReferenciasView() {
        mFloatingActionButton = (FloatingActionButton) getView().findViewById(R.id.fab_nova_categoria_receita);
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.rv_list_categorias_receitas);
    }

    @Override
    public void setaListeners() {
        // Single taps on rows reach onClickListener through this gesture-based listener.
        mRecyclerView.addOnItemTouchListener(new RecyclerViewTouchListener(getActivity(), mRecyclerView, this));

        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CadastroCategoriaReceitaActivity.class);
                // Request code 2 pairs with result code 2 in onActivityResult, which then appends
                // the newly saved categories.
                startActivityForResult(intent, 2);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // && binds tighter than ||, so any downward scroll hides the button, and an upward
                // scroll hides it only while it is shown.
                if (dy > 0 || dy < 0 && mFloatingActionButton.isShown())
                    mFloatingActionButton.hide();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The button comes back once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mFloatingActionButton.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    @Override
    public void iniciaDadosActivty() {
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);
        listarCategorias();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 is the add form and request 3 the edit form; result 3 means altered and result
        // 4 means deleted. Any other pair, such as a cancelled form, changes nothing.
        if (requestCode == 2 && resultCode == 2) {
            addListaNovasCategorias();
        } else if (requestCode == 3 && resultCode == 3) {
            CategoriaReceita categoriaReceita = (CategoriaReceita) data.getSerializableExtra(ALTERADO);
            CategoriasReceitaAdapter adapter = (CategoriasReceitaAdapter) mRecyclerView.getAdapter();
            // Only the description is copied onto the row object at positionEdicao, and then the
            // whole adapter is redrawn.
            adapter.getCategoriaReceita(positionEdicao).setDsecricao(categoriaReceita.getDsecricao());
            adapter.notifyDataSetChanged();
        } else if (requestCode == 3 && resultCode == 4) {
            CategoriaReceita categoriaReceita = (CategoriaReceita) data.getSerializableExtra(DELETAR);
            // The database delete runs here, using the id of the returned category and the row
            // saved in positionEdicao.
            deletarCategoria(categoriaReceita.getId(), positionEdicao);
        }
    }

    /**
     * Appends the categories the DAO returns for the adapter's highest id instead of reloading the
     * whole list. Each one goes in at index mListCategorias.size(), which is read again on every
     * pass. Any exception only shows its message in a snackbar.
     */
    private void addListaNovasCategorias() {
        CategoriaReceitaDao dao = new CategoriaReceitaDao(getActivity());
        CategoriasReceitaAdapter adapter = (CategoriasReceitaAdapter) mRecyclerView.getAdapter();
        try {
            List<CategoriaReceita> listaRetornar = dao.listar(adapter.getMaxIdCategoria());
            for (int i = 0; i < listaRetornar.size(); i++) {
                adapter.addListItem(listaRetornar.get(i), mListCategorias.size());
            }
        } catch (Exception e) {
            UtilMessage.showSnackBarSimplesLong(getView(), "Erro: " + e.getMessage());
        }
    }

    /**
     * Builds a new adapter on the full DAO list and keeps that list in mListCategorias, whose size
     * addListaNovasCategorias uses as its insert index. On failure the snackbar shows the error
     * and no adapter is set.
     */
    private void listarCategorias() {
        CategoriaReceitaDao dao = new CategoriaReceitaDao(getActivity());
        try {
            mListCategorias = dao.listar();
            CategoriasReceitaAdapter adapter = new CategoriasReceitaAdapter(getActivity(), mListCategorias);
            mRecyclerView.setAdapter(adapter);
        } catch (Exception e) {
            UtilMessage.showSnackBarSimplesLong(getView(), "Erro: " + e.getMessage());
        }
    }

    @Override
    public void onClickListener(View view, final int position) {
        // The form opens after Util.getDelayItemClick() milliseconds rather than at once. The
        // position is captured as final, and the row is read from the adapter only when the
        // Runnable runs.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CategoriasReceitaAdapter adapter = (CategoriasReceitaAdapter) mRecyclerView.getAdapter();
                CategoriaReceita categoriaReceita = adapter.getCategoriaReceita(position);
                positionEdicao = position;
                Intent intent = new Intent(getActivity(), CadastroCategoriaReceitaActivity.class);
                intent.putExtra("EDITAR", categoriaReceita);
                startActivityForResult(intent, 3);
            }
        }, Util.getDelayItemClick());
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position;
        try {
            // The adapter holds the position of the row whose context menu was opened. If reading
            // it throws, the event goes to the default handling.
            position = ((CategoriasReceitaAdapter) mRecyclerView.getAdapter()).getPosition();
        } catch (Exception e) {
            return super.onContextItemSelected(item);
        }
        CategoriasReceitaAdapter adapter = (CategoriasReceitaAdapter) mRecyclerView.getAdapter();
        CategoriaReceita categoriaReceita = adapter.getCategoriaReceita(position);
        switch (item.getItemId()) {
            case R.id.editar_categoria:{
                Intent intent = new Intent(getActivity(), CadastroCategoriaReceitaActivity.class);
                intent.putExtra("EDITAR", categoriaReceita);
                // Recorded as in the tap path, so onActivityResult can update or remove the right
                // row.
                positionEdicao = position;
                startActivityForResult(intent, 3);
                break;
            }
            case R.id.deletar_categoria:{
                deletarCategoria(categoriaReceita.getId(), position);
                break;
            }

        }
        // Reached for any item id once the position was read, so the event always counts as
        // handled.
        return true;
    }

    private void vibrar() {
        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        long[] fPadrao = new long[]{
                0, 40, 300, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
                1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        // The array alternates wait and vibrate durations in milliseconds, starting with a wait;
        // -1 plays the pattern once without repeating.
        v.vibrate(fPadrao, -1);
    }

    private void deletarCategoria(Integer id, int position) {
        CategoriaReceitaDao dao = new CategoriaReceitaDao(getActivity());
        CategoriasReceitaAdapter adapter = (CategoriasReceitaAdapter) mRecyclerView.getAdapter();
        // The row leaves the adapter only after excluir succeeds, so a failed delete leaves the
        // list as it was. Only ErroaAoGravarDados is caught here, and its message is appended to
        // the error text.
        try {
            dao.excluir(id);
            adapter.removeListItem(position);
            UtilMessage.showSnackBarSimplesLong(getView(), getResources().getString(R.string.categoria_excluida));
        } catch (ErroaAoGravarDados e) {
            e.printStackTrace();
            UtilMessage.showSnackBarSimplesLong(getView(), getResources().getString(R.string.erro_excluir_categoria) + e.getMessage());
        }
    }


    /**
     * Turns raw touches on the RecyclerView into single-tap callbacks that carry the tapped child
     * view and its position.
     */
    public static class RecyclerViewTouchListener implements RecyclerView.OnItemTouchListener {
        private Context mContext;
        private GestureDetector mGestureDetector;
        private RecyclerViewOnClickListenerHack mRecyclerViewOnClickListenerHack;

        public RecyclerViewTouchListener(Context context, final RecyclerView rv, RecyclerViewOnClickListenerHack rvoclh) {
            mContext = context;
            mRecyclerViewOnClickListenerHack = rvoclh;
            mGestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Null when the tap lands on empty space, for example below the last row; then
                    // no callback fires.
                    View cv = rv.findChildViewUnder(e.getX(), e.getY());
                    if (cv != null && mRecyclerViewOnClickListenerHack != null) {
                        mRecyclerViewOnClickListenerHack.onClickListener(cv, rv.getChildPosition(cv));
                    }
                    return (true);
                }

            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            mGestureDetector.onTouchEvent(e);
            // Every event feeds the detector, but returning false lets the RecyclerView keep
            // scrolling and lets its children receive touches as usual.
            return (false);
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
