/*
 * Downloads currency quotes over HTTP in an AsyncTask and shows them in a RecyclerView, with
 * swipe-to-refresh and a fade between a progress spinner and the list. buscaDados checks
 * connectivity first: offline, it shows a no-connection panel, and online, it cancels any previous
 * task and starts a new ConsultaCotacoesTask. The task reshapes the raw response text into a JSON
 * array, parses it with Gson into mListCotacao, and on the UI thread builds a fresh adapter or
 * shows an error toast. The fragment holds the running task so that it can be cancelled when the
 * view is destroyed.
 */
package medida.na.gasto.gastonamedida.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.adapters.CotacaoAdapter;
import medida.na.gasto.gastonamedida.entidade.MoedaCotacao;
import medida.na.gasto.gastonamedida.util.UtilConexao;
import medida.na.gasto.gastonamedida.util.UtilHttp;
import medida.na.gasto.gastonamedida.util.UtilMessage;

public class CotacaoFragment extends Fragment {

    private AdView mAdView;
    private List<MoedaCotacao> mListCotacao;
    /**
     * Only the most recently started task is kept here. buscaDados replaces it on every fetch.
     */
    private ConsultaCotacoesTask mConsultaCotacoesTask;
    private CotacaoAdapter adapter;
    private RecyclerView mRecyclerView;
    private View mProgressView;
    private View mDadosFormView;

    public CotacaoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_cotacao, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        inicializaViews();
        inicializaRecyclerView();
        buscaDados(true);
    }

    /**
     * execurtProgress is true for the first load, which shows the full progress view. It is false
     * for a swipe refresh, which relies on the swipe indicator instead.
     */
    public void buscaDados(boolean execurtProgress) {
        LinearLayout rootLayout = (LinearLayout) getView().findViewById(R.id.linearSemConexao);
        if(UtilConexao.isInterntDisponivel(getActivity())){
            rootLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            // cancel(true) makes AsyncTask skip onPostExecute for the old task, so only the newest
            // fetch updates the list.
            if (mConsultaCotacoesTask != null) {
                mConsultaCotacoesTask.cancel(true);
            }
            mConsultaCotacoesTask = new ConsultaCotacoesTask(execurtProgress);
            mConsultaCotacoesTask.execute();
        }else{
            SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout_cotacao);
            // When offline, the swipe spinner is stopped here, because no task will run to stop
            // it.
            mSwipeRefreshLayout.setRefreshing(false);
            rootLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    public void inicializaViews(){
        mProgressView = getView().findViewById(R.id.my_progress);
        mDadosFormView = getView().findViewById(R.id.fl_reclicler);
        //Swipe to Refresh
        SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout_cotacao);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,R.color.colorPrimary,R.color.colorAccent);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh passes false, so the spinner view is not shown on top of the swipe
                // indicator.
                buscaDados(false);
            }
        });
    }
    public void inicializaRecyclerView(){
        //RecylerView
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.rv_list_cotacao);
        // setHasFixedSize lets RecyclerView skip re-measuring itself when the adapter contents
        // change.
        mRecyclerView.setHasFixedSize(true);
    }



    /**
     * Shows the progress UI and hides the list.
     */
    private void showProgress(final boolean show) {
        //Desbilita o refresh do Swipe
        SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout_cotacao);
        // The swipe indicator is cleared on both calls, when the fetch starts and when it ends.
        mSwipeRefreshLayout.setRefreshing(false);
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set before the fade, and onAnimationEnd sets it again, so the final
            // state holds after the alpha animation finishes.
            mRecyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
            mRecyclerView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mRecyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and Hide the relevant UI components.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mRecyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    public class ConsultaCotacoesTask extends AsyncTask<Void, Void, String> {
        /**
         * Decides in onPreExecute whether to show the progress view. The value comes from
         * buscaDados.
         */
        private boolean executaProgress;

        public ConsultaCotacoesTask(boolean executaProgress){
            this.executaProgress = executaProgress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(executaProgress){
                showProgress(true);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                StringBuffer sb = new StringBuffer();
                sb.append("http://api.promasters.net.br/cotacao/v1/valores");
                try {
                    String valorAux = UtilHttp.getURLConnection(sb.toString());
                    // Each replaceAll removes one quoted currency key, so an entry such as
                    // "USD":{...} becomes a bare {...} object that can stand as an array element.
                    valorAux = valorAux.replaceAll("\"USD\":", "");
                    valorAux = valorAux.replaceAll("\"EUR\":", "");
                    valorAux = valorAux.replaceAll("\"ARS\":", "");
                    valorAux = valorAux.replaceAll("\"GBP\":", "");
                    valorAux = valorAux.replaceAll("\"BTC\":", "");
                    // Drops the first 26 and the last 3 characters at fixed offsets. A response
                    // shorter than 29 characters throws here, and the outer catch turns that into
                    // an "Erro: " result.
                    valorAux = valorAux.substring(26, valorAux.length() - 3);
                    // The brackets turn the comma-separated objects into a JSON array that Gson
                    // can read as a list.
                    valorAux = "[" + valorAux + "]";

                    if (valorAux != null && valorAux.trim().length() > 0) {
                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds MoedaCotacao objects instead of maps.
                        Type type = new TypeToken<ArrayList<MoedaCotacao>>() {}.getType();
                        Gson gson = new Gson();
                        mListCotacao = gson.fromJson(valorAux, type);
                        return "OK";
                    } else {
                        return "Erro ao consultar dados";
                    }
                } catch (Exception e) {
                    // The inner catch rethrows, and the outer catch converts any failure into a
                    // string that starts with "Erro: ". doInBackground therefore never throws, and
                    // onPostExecute always gets a status.
                    throw new Exception(e.getMessage(), e);
                }
            } catch (Exception e) {
                return "Erro: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // Only "OK" rebuilds the list, and a result containing "Erro" shows a toast. In both
            // cases the progress view is hidden afterwards.
            if ("OK".equals(s)) {
                // Each successful fetch creates a new adapter and layout manager rather than
                // updating the old ones.
                adapter = new CotacaoAdapter(getActivity(), mListCotacao);
                LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                mRecyclerView.setLayoutManager(llm);
                mRecyclerView.setAdapter(adapter);
                // An empty parsed list hides the RecyclerView and shows the textRegistro message
                // instead.
                if(mListCotacao.size() > 0){
                    ((TextView)getView().findViewById(R.id.textRegistro)).setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }else{
                    ((TextView)getView().findViewById(R.id.textRegistro)).setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }
            } else if (s.contains("Erro")) {
                UtilMessage.toastLong(getActivity(), s);
            }
            showProgress(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops a late onPostExecute from reaching views that no longer exist
        // after the view is destroyed.
        if (mConsultaCotacoesTask != null) {
            mConsultaCotacoesTask.cancel(true);
            mConsultaCotacoesTask = null;
        }
        super.onDestroyView();
    }
}
