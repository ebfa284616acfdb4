/*
 * Shows the automatic operations from OperacaoAutomaticaNegocio in a list and lets the user add,
 * edit and delete them. Each view creation, and each form result code 2, starts
 * ListarOperacoesTask. That task shows a progress indicator, loads the operations and checks the
 * broadcast in the background. Back on the main thread it builds a fresh adapter, toggles the
 * empty-list text and turns the broadcast off when nothing is left. Adding and editing both open
 * CadastroOperacaoAutomaticaActivity with request code NOVA_OPERACAO, and deleting goes through a
 * confirmation dialog.
 */
package medida.na.gasto.gastonamedida.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.math.BigDecimal;
import java.util.ArrayList;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.activity.CadastroOperacaoAutomaticaActivity;
import medida.na.gasto.gastonamedida.adapters.OperacaoAutomaticaAdapter;
import medida.na.gasto.gastonamedida.entidade.OperacaoAutomatica;
import medida.na.gasto.gastonamedida.enums.EnumTipoOperacao;
import medida.na.gasto.gastonamedida.interfaces.InterfaceAcoesAdapterSimples;
import medida.na.gasto.gastonamedida.interfaces.IviewBasicActivity;
import medida.na.gasto.gastonamedida.negocio.OperacaoAutomaticaNegocio;
import medida.na.gasto.gastonamedida.util.UtilMessage;

public class OperacoesAutomaticasFragment extends Fragment implements IviewBasicActivity, InterfaceAcoesAdapterSimples {
    private View mFormView;
    private View mProgressView;
    private FloatingActionButton mFloatingActionButton;
    private RecyclerView mRecyclerView;
    /**
     * Filled by ListarOperacoesTask on a background thread and handed to the adapter; edit and
     * delete index it by adapter position.
     */
    private ArrayList<OperacaoAutomatica> mOperacaoAutomaticas;
    private OperacaoAutomaticaNegocio mOperacaoAutomaticaNegocio;
    private static final int NOVA_OPERACAO = 1;
    /**
     * Latest load, kept so onDestroyView can cancel it; each reload overwrites it.
     */
    private AsyncTask<String, Void, String> listarOperacoesTask;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onViewCreated starts the first load that uses it.
        mOperacaoAutomaticaNegocio = new OperacaoAutomaticaNegocio(getContext());
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.operacoes_automaticas_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        pegaReferenciasView();
        setaListeners();
        // The load starts only after the references and listeners are set, because onPostExecute
        // and showProgress use mRecyclerView, mFormView and mProgressView.
        listarOperacoesTask = new ListarOperacoesTask().execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still running draws nothing on the view that is gone; onViewCreated loads again.
        listarOperacoesTask.cancel(false);
    }

    private void configuraExibiTextRegidtro(){
        TextView textViewRegistros = (TextView) getView().findViewById(R.id.textRegistro);
        TextView textViewRegistrosAux = (TextView) getView().findViewById(R.id.textRegistro);
        // BigDecimal.ZERO.intValue() is 0, so the text shows only for an empty list. Both TextView
        // variables point to the same view.
        if(mOperacaoAutomaticas.size() == BigDecimal.ZERO.intValue()){
            textViewRegistrosAux.setVisibility(View.VISIBLE);
        } else {
            textViewRegistrosAux.setVisibility(View.GONE);
        }
    }

    public void onErro(Exception e) {
        UtilMessage.showMessagDialog(getContext(), getResources().getString(R.string.erro), e.getMessage(), true);
    }

    private void novaOperacao(){
        Intent intent = new Intent(getContext(), CadastroOperacaoAutomaticaActivity.class);
        // Result code 2 from this request triggers a full reload in onActivityResult.
        startActivityForResult(intent, NOVA_OPERACAO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Adding and editing both use NOVA_OPERACAO, so either one reloads the whole list. Any
        // other result code, such as a cancel, changes nothing.
        if(requestCode == NOVA_OPERACAO && resultCode == 2){
            listarOperacoesTask = new ListarOperacoesTask().execute();
        }
    }

    @Override
    public void iniciaDadosActivty() {

    }

    @Override
    public void pegaReferenciasView() {
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.recyclerOperacoesAutomaticas);
        mFloatingActionButton = (FloatingActionButton) getView().findViewById(R.id.fabNovaOperacaoAutomatica);
        mProgressView = getView().findViewById(R.id.login_progress);
        // mFormView is the same RecyclerView, so showProgress swaps the list with the progress
        // indicator.
        mFormView = getView().findViewById(R.id.recyclerOperacoesAutomaticas);
    }

    @Override
    public void setaListeners() {
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                novaOperacao();
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Hides the button on a downward scroll, or on an upward scroll while it is shown,
                // since && binds tighter than ||. It returns when scrolling goes idle.
                if (dy > 0 || dy < 0 && mFloatingActionButton.isShown())
                    mFloatingActionButton.hide();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mFloatingActionButton.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

    }

    /**
     * Factory that attaches the given bundle to a new fragment as its arguments.
     */
    public static OperacoesAutomaticasFragment newInstance(Bundle argumentos) {
        OperacoesAutomaticasFragment operacoesAutomaticasFragment = new OperacoesAutomaticasFragment();
        operacoesAutomaticasFragment.setArguments(argumentos);
        return operacoesAutomaticasFragment;
    }

    public void onMessageToast(String message) {
        // The snackbar is anchored to the view_operacoes_automatcas layout inside this fragment.
        UtilMessage.showSnackBarSimplesLong(getView().findViewById(R.id.view_operacoes_automatcas), message);
    }

    /**
     * Each load builds a new layout manager and adapter. Passing this as the callback makes the
     * row buttons call back onClickListener.
     */
    public void iniciaRecycler(ArrayList<OperacaoAutomatica> operacaoAutomaticas) {
        mOperacaoAutomaticas = operacaoAutomaticas;
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(llm);
        OperacaoAutomaticaAdapter adapter = new OperacaoAutomaticaAdapter(getContext(), operacaoAutomaticas, this);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onClickListener(View view, int position) {
        // Dispatches on which button of the row was clicked; any other view id is ignored.
        switch (view.getId()) {
            case R.id.buttonEditar: {
                editarOperacao(position);
                break;
            }
            case R.id.buttonDeletar: {
                verificarDeletarOperacao(position);
                break;
            }
        }
    }

    @Override
    public void onMenuItemClick(MenuItem item, int position) {

    }

    private void deletarOperacao(int position) {
        try {
            // The entry is read before the adapter removes the row, so the message below still
            // knows its type. The delete in OperacaoAutomaticaNegocio comes before the adapter
            // change, so if it throws, the rows stay as they were and the error dialog shows.
            OperacaoAutomatica operacaoAutomatica = mOperacaoAutomaticas.get(position);
            mOperacaoAutomaticaNegocio.deletarOperacaoAutomatica(operacaoAutomatica);
            OperacaoAutomaticaAdapter adapter = (OperacaoAutomaticaAdapter) mRecyclerView.getAdapter();
            adapter.remover(position);
            // GASTO gets the expense message; every other type gets the income message.
            if (operacaoAutomatica.getTipoOperacao().equals(EnumTipoOperacao.GASTO)) {
                onMessageToast(getString(R.string.gasto_fixo_excluido));
            } else {
                onMessageToast(getString(R.string.receita_fixa_excluida));
            }
            // Checked again after the removal, so the empty-list text appears when the last entry
            // goes.
            configuraExibiTextRegidtro();
        } catch (Exception e) {
            onErro(e);
        }

    }

    private void verificarDeletarOperacao(final int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        // The dialog is not cancelable, so only its buttons close it. Deletion runs only from the
        // positive button; the negative one just dismisses.
        alertDialogBuilder
                .setTitle(R.string.deletar_operacao)
                .setMessage(R.string.message_confirma_deletar_operacao)
                .setCancelable(false)
                .setPositiveButton(R.string.sim_deletar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deletarOperacao(position);
                    }
                })
                .setNegativeButton(R.string.cancelar, null).show();
    }

    private void editarOperacao(int position) {
        OperacaoAutomatica operacaoAutomatica = mOperacaoAutomaticas.get(position);
        Intent intent = new Intent(getContext(), CadastroOperacaoAutomaticaActivity.class);
        intent.putExtra("EDITAR", operacaoAutomatica);
        // Uses the same request code as a new operation, so a saved edit also reloads the list.
        startActivityForResult(intent, NOVA_OPERACAO);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // From this API level, the list and the progress indicator cross-fade over the platform
        // short animation time. Visibility is set at once and set again when each animation ends,
        // so the final state matches show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            mFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // Older versions switch visibility at once, with no animation.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    private class ListarOperacoesTask extends AsyncTask<String, Void, String> {
        /**
         * Kept so that onPostExecute, on the main thread, can show the error caught in the
         * background.
         */
        private Exception exception;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected String doInBackground(String... string) {
            try {
                // Runs off the main thread; the list is stored in the fragment field, where
                // onPostExecute reads it.
                mOperacaoAutomaticas = mOperacaoAutomaticaNegocio.listarOperacoes();
                mOperacaoAutomaticaNegocio.verificarAtivarBroadcast();
                // "OK" marks success. On failure the exception message is returned instead, and
                // onPostExecute treats any value other than "OK", null included, as an error.
                return "OK";
            } catch (Exception e) {
                this.exception = e;
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String resultado) {
            super.onPostExecute(resultado);
            if ("OK".equals(resultado)) {
                iniciaRecycler(mOperacaoAutomaticas);
                configuraExibiTextRegidtro();
                // With no operations left, the broadcast is switched off.
                if(mOperacaoAutomaticas.size() == BigDecimal.ZERO.intValue()){
                    mOperacaoAutomaticaNegocio.desativarBroadcastOperacao();
                }
            } else {
                onErro(this.exception);
            }
            // Runs in both branches, so the progress indicator always goes away.
            showProgress(false);
        }
    }


}
