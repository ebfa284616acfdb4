/*
 * Builds one month's summary page. onCreate reads the month Calendar from the arguments,
 * onCreateView inflates the layout, registers the page with DispatcherResumo and wires the two
 * list buttons, and each onResume or dispatched event reloads everything through carregarResumo.
 * That method pulls the paid, unpaid, received and pending totals from GastoDao and ReceitaDao and
 * derives the balance. When the carry-over setting is on, it adds the balance brought from earlier
 * months, computed recursively and cached in saldoDaViradaMes, then fills three RecyclerViews. A
 * row's pay button writes through the DAOs and broadcasts an event, so every registered page
 * refreshes.
 */
package medida.na.gasto.gastonamedida.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.activity.CadastroGastoActivity;
import medida.na.gasto.gastonamedida.activity.CadastroReceitaActivity;
import medida.na.gasto.gastonamedida.activity.ListaGastosActivity;
import medida.na.gasto.gastonamedida.activity.ListaReceitasActivity;
import medida.na.gasto.gastonamedida.adapters.GastosAdapterSimples;
import medida.na.gasto.gastonamedida.adapters.ReceitasAdapterSimples;
import medida.na.gasto.gastonamedida.entidade.AnosData;
import medida.na.gasto.gastonamedida.entidade.Event;
import medida.na.gasto.gastonamedida.entidade.Gasto;
import medida.na.gasto.gastonamedida.entidade.Receita;
import medida.na.gasto.gastonamedida.entidade.SaldoDaViradaMes;
import medida.na.gasto.gastonamedida.enums.EnumAtivoSimNao;
import medida.na.gasto.gastonamedida.enums.EnumTipoAgrupamento;
import medida.na.gasto.gastonamedida.enums.GastoPago;
import medida.na.gasto.gastonamedida.enums.ReceitaRecebida;
import medida.na.gasto.gastonamedida.exceptions.ErroaAoGravarDados;
import medida.na.gasto.gastonamedida.interfaces.DispatcherResumo;
import medida.na.gasto.gastonamedida.interfaces.InterfaceAcoesAdapterSimples;
import medida.na.gasto.gastonamedida.interfaces.Item;
import medida.na.gasto.gastonamedida.interfaces.ListenerAtualizaResumo;
import medida.na.gasto.gastonamedida.persistencia.GastoDao;
import medida.na.gasto.gastonamedida.persistencia.ReceitaDao;
import medida.na.gasto.gastonamedida.persistencia.SaldoDaViradaMesDaoSqlite;
import medida.na.gasto.gastonamedida.util.UtilMessage;
import medida.na.gasto.gastonamedida.util.UtilValores;

/**
 * One page of the month pager: the month's expenses and incomes, its balance as the settings say,
 * the expenses to pay, the overdue ones and the incomes to receive, each with its pay button, and
 * the buttons that open the month's lists.
 */
public class ResumoFragment extends Fragment implements ListenerAtualizaResumo {

    /**
     * Key under which newInstance stores the month and under which onCreate and getDataAtual read
     * it back.
     */
    private static final String ARG_PARAM1 = "param1";

    /**
     * The month this page sums up; set once in onCreate and passed to every DAO query and to the
     * list screens.
     */
    private Calendar dataAtual;
    /**
     * Root of the inflated layout; every findViewById here goes through it, so the methods that
     * use it work only after onCreateView.
     */
    private View view;

    /**
     * The Calendar travels in the arguments Bundle, which the framework restores when it recreates
     * the fragment, so dataAtual is rebuilt after recreation too.
     */
    public static ResumoFragment newInstance(Calendar data) {
        ResumoFragment fragment = new ResumoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the fragment was built through newInstance, otherwise getArguments gives
        // null and this line throws.
        dataAtual = (Calendar) getArguments().getSerializable(ARG_PARAM1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_resumo, container, false);
        // Registered here and removed in onDestroyView, so the listener lives as long as the view
        // and events stop once the view is gone.
        DispatcherResumo.getInstance().addListener(this);
        abrirLista(R.id.buttonVerGastos, ListaGastosActivity.class);
        abrirLista(R.id.buttonVerReceitas, ListaReceitasActivity.class);
        return view;
    }

    /**
     * The button opens the list of this page's month.
     */
    private void abrirLista(int idBotao, final Class<?> lista) {
        view.findViewById(idBotao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list screen gets this page's Calendar under the "DATA" extra, so it opens on
                // the same month.
                startActivity(new Intent(getContext(), lista).putExtra("DATA", dataAtual));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up what was saved in the edit forms opened from the
        // rows.
        carregarResumo();
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super so no dispatched event reaches a page whose view is being torn
        // down.
        DispatcherResumo.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void receivedEventResumo(Event event) {
        // The event's contents are ignored; any event reloads the page, so a pay tap on one page
        // refreshes every registered page.
        carregarResumo();
    }

    /**
     * The page's month from its arguments: the pager may hold a page object it never created.
     */
    public Calendar getDataAtual() {
        // Reads the arguments rather than dataAtual, so it answers even before onCreate has run.
        return (Calendar) getArguments().getSerializable(ARG_PARAM1);
    }

    private void carregarResumo() {
        // DAOs are built per load from the current Context; the lists after the try block reuse
        // them even if a total failed.
        GastoDao gastoDao = new GastoDao(getContext());
        ReceitaDao receitaDao = new ReceitaDao(getContext());
        try {
            // Four totals for dataAtual: paid and unpaid expenses, then received and pending
            // incomes.
            BigDecimal pagos = gastoDao.listarTotalPagoNaoPago(dataAtual, GastoPago.S);
            BigDecimal naoPagos = gastoDao.listarTotalPagoNaoPago(dataAtual, GastoPago.N);
            BigDecimal recebidas = receitaDao.listarTotalRecebidoNaoRecebido(dataAtual, ReceitaRecebida.S);
            BigDecimal aReceber = receitaDao.listarTotalRecebidoNaoRecebido(dataAtual, ReceitaRecebida.N);
            mostrarValor(R.id.textGastosPagos, pagos);
            mostrarValor(R.id.textGastosNaoPagos, naoPagos);
            mostrarValor(R.id.textReceitasRecebidas, recebidas);
            mostrarValor(R.id.textReceitasAReceber, aReceber);

            // The balance mode lives in a private preferences file; a stored 1 means the forecast
            // balance, anything else, including the default 0 when unset, means the realised one.
            SharedPreferences preferencias = getContext().getSharedPreferences(getString(R.string.chave_modo_calculo_saldo), Context.MODE_PRIVATE);
            boolean previsto = preferencias.getInt(getString(R.string.tipo_calcula_saldo), 0) == 1;
            BigDecimal saldo = saldo(recebidas, pagos, aReceber, naoPagos, previsto);
            // The carried-over row is shown and added only when the stored parameter is SIM;
            // otherwise the row is hidden and saldo is the month alone.
            boolean manterSaldo = new SaldoDaViradaMesDaoSqlite(getContext()).buscarParametroManterSaldo() == EnumAtivoSimNao.SIM;
            view.findViewById(R.id.linearSaldoAnterior).setVisibility(manterSaldo ? View.VISIBLE : View.GONE);
            if (manterSaldo) {
                // a mudança do modo de cálculo pede que os saldos guardados sejam refeitos
                boolean recalcular = preferencias.getBoolean(getString(R.string.chave_indica_alteracao_tipo_calculo_saldo), false);
                // usarGuardado false makes this month's carry always recomputed, while earlier
                // months may come from the cache.
                BigDecimal saldoAnterior = saldoDaVirada(dataAtual, previsto, false, recalcular, primeiroAno(gastoDao));
                // The flag is cleared after one run, so only the first page loaded after a mode
                // change rebuilds the whole cached chain with recalcular true.
                preferencias.edit().putBoolean(getString(R.string.chave_indica_alteracao_tipo_calculo_saldo), false).apply();
                mostrarValor(R.id.textSaldoAnterior, saldoAnterior);
                // Example: month balance 500 and a carry of 200 show a total of 700.
                saldo = saldo.add(saldoAnterior);
            }
            mostrarValor(R.id.textSaldo, saldo);
        } catch (ErroaAoGravarDados e) {
            // Any failure in the totals skips the rest of the balance, leaving those fields as
            // they were, but the three lists below still load.
            UtilMessage.toastLong(getContext(), getString(R.string.erro) + " " + e.getMessage());
        }

        // Both lists query unpaid expenses (GastoPago.N) for dataAtual; the DAO method called
        // decides which fall due and which are overdue.
        carregarGastos(R.id.rvGastosApagar, gastoDao.listaGastosApagar(dataAtual, GastoPago.N));
        carregarGastos(R.id.rvGastosAtrasados, gastoDao.listaGastosAtrasados(dataAtual, GastoPago.N));
        carregarReceitas(receitaDao.listarReceitasAReceber(dataAtual));
    }

    /**
     * Incomes less expenses: only the confirmed ones, or all of them when previsto.
     */
    private BigDecimal saldo(BigDecimal recebidas, BigDecimal pagos, BigDecimal aReceber, BigDecimal naoPagos, boolean previsto) {
        // Example: recebidas 1000, pagos 400, aReceber 200, naoPagos 300 give 600 realised, or 600
        // + 200 - 300 = 500 when previsto.
        BigDecimal saldo = recebidas.subtract(pagos);
        return previsto ? saldo.add(aReceber).subtract(naoPagos) : saldo;
    }

    /**
     * The month's own balance in the chosen mode; when not previsto the pending totals are not
     * even queried and zero stands in for them, which saldo ignores anyway.
     */
    private BigDecimal saldoDoMes(Calendar mes, boolean previsto) throws ErroaAoGravarDados {
        GastoDao gastoDao = new GastoDao(getContext());
        ReceitaDao receitaDao = new ReceitaDao(getContext());
        return saldo(receitaDao.listarTotalRecebidoNaoRecebido(mes, ReceitaRecebida.S), gastoDao.listarTotalPagoNaoPago(mes, GastoPago.S),
                previsto ? receitaDao.listarTotalRecebidoNaoRecebido(mes, ReceitaRecebida.N) : BigDecimal.ZERO,
                previsto ? gastoDao.listarTotalPagoNaoPago(mes, GastoPago.N) : BigDecimal.ZERO, previsto);
    }

    /**
     * The balance carried into mes: the previous month's own balance plus what that month carried
     * in. It is kept in saldoDaViradaMes; a kept value is reused for the months before, unless
     * recalcular, while the month asked for is always worked out again.
     */
    private BigDecimal saldoDaVirada(Calendar mes, boolean previsto, boolean usarGuardado, boolean recalcular, int primeiroAno) throws ErroaAoGravarDados {
        // Works on a clone so the caller's Calendar is untouched; with the day set to 1, anterior
        // is the first of the previous month, and January steps back to December of the year
        // before.
        Calendar anterior = (Calendar) mes.clone();
        anterior.set(Calendar.DAY_OF_MONTH, 1);
        anterior.add(Calendar.MONTH, -1);
        // Ends the recursion: with primeiroAno 2020, mes January 2020 gives anterior December 2019
        // and a carry of zero.
        if (anterior.get(Calendar.YEAR) < primeiroAno) {
            return BigDecimal.ZERO;
        }
        SaldoDaViradaMesDaoSqlite saldoDao = new SaldoDaViradaMesDaoSqlite(getContext());
        // Cache key is mes's year and its Calendar month number, which counts from 0 for January.
        SaldoDaViradaMes guardado = saldoDao.buscar(mes.get(Calendar.YEAR), mes.get(Calendar.MONTH));
        // Only nested calls pass usarGuardado true, so a cached row cuts the recursion short for
        // earlier months unless recalcular forces the chain all the way back to primeiroAno.
        if (usarGuardado && !recalcular && guardado != null) {
            return guardado.getValorSaldo();
        }
        // Carry into mes = own balance of anterior + carry into anterior; for example 300 earned
        // in anterior plus 200 carried into it give 500.
        BigDecimal valor = saldoDoMes(anterior, previsto).add(saldoDaVirada(anterior, previsto, true, recalcular, primeiroAno));
        // A missing row is inserted, a found one is updated with the new value, so reruns
        // overwrite instead of adding rows for the same month.
        if (guardado == null) {
            guardado = new SaldoDaViradaMes();
            guardado.setAno(mes.get(Calendar.YEAR));
            guardado.setMesAtual(mes.get(Calendar.MONTH));
            guardado.setMesAnterior(anterior.get(Calendar.MONTH));
            guardado.setValorSaldo(valor);
            saldoDao.inserir(guardado);
        } else {
            guardado.setValorSaldo(valor);
            saldoDao.alterar(guardado);
        }
        return valor;
    }

    /**
     * The first year that holds expenses or incomes; no balance comes from before it.
     */
    private int primeiroAno(GastoDao gastoDao) throws ErroaAoGravarDados {
        try {
            List<AnosData> anos = gastoDao.listarTodosAnos();
            // The first entry of listarTodosAnos is taken as the earliest year; with no years at
            // all the page's own year is used, so carries start from its January.
            return anos.isEmpty() ? dataAtual.get(Calendar.YEAR) : anos.get(0).getAno();
        } catch (Exception e) {
            // Any failure is rewrapped as ErroaAoGravarDados so the catch in carregarResumo shows
            // it as a toast.
            throw new ErroaAoGravarDados(e.getMessage());
        }
    }

    private void mostrarValor(int id, BigDecimal valor) {
        TextView textView = view.findViewById(id);
        // Formatted by UtilValores as a pt-BR amount with two decimals.
        textView.setText(UtilValores.converteBigDecimalString(valor));
    }

    private void carregarGastos(int idLista, final List<Item> gastos) {
        // Rows are grouped by category; the adapter reports taps through AcoesPagar.
        final GastosAdapterSimples adapter = new GastosAdapterSimples(getContext(), gastos, EnumTipoAgrupamento.POR_CATEGORIA);
        adapter.setInterfaceAcoesAdapterSimples(new AcoesPagar() {
            @Override
            void pagar(int posicao) throws Exception {
                // Marks the expense at the tapped position paid and saves the whole object back;
                // AcoesPagar then broadcasts the refresh.
                Gasto gasto = adapter.getGasto(posicao);
                gasto.setGastoPago(GastoPago.S);
                new GastoDao(getContext()).alterar(gasto);
            }

            @Override
            Intent editar(int posicao) {
                // The expense itself travels under "EDITAR" for the form to load.
                return new Intent(getContext(), CadastroGastoActivity.class).putExtra("EDITAR", adapter.getGasto(posicao));
            }
        });
        prepararLista(idLista, adapter);
    }

    private void carregarReceitas(final List<Item> receitas) {
        final ReceitasAdapterSimples adapter = new ReceitasAdapterSimples(getContext(), receitas, EnumTipoAgrupamento.POR_CATEGORIA);
        adapter.setInterfaceAcoesAdapterSimples(new AcoesPagar() {
            @Override
            void pagar(int posicao) throws Exception {
                // Same as for expenses: the income is marked received, saved, and the refresh
                // follows in AcoesPagar.
                Receita receita = adapter.getReceita(posicao);
                receita.setReceitRecebida(ReceitaRecebida.S);
                new ReceitaDao(getContext()).alterar(receita);
            }

            @Override
            Intent editar(int posicao) {
                return new Intent(getContext(), CadastroReceitaActivity.class).putExtra("EDITAR", adapter.getReceita(posicao));
            }
        });
        prepararLista(R.id.rvReceitasAReceber, adapter);
    }

    /**
     * Shared by the expense and income lists; each RecyclerView gets its own vertical
     * LinearLayoutManager.
     */
    private void prepararLista(int idLista, RecyclerView.Adapter adapter) {
        RecyclerView recyclerView = view.findViewById(idLista);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * The pay button marks the row paid or received; every page then shows the new values. A tap
     * on the row opens its form, and the page shows the saved values when it resumes.
     */
    private abstract class AcoesPagar implements InterfaceAcoesAdapterSimples {

        abstract void pagar(int posicao) throws Exception;

        abstract Intent editar(int posicao);

        @Override
        public void onClickListener(View view, int posicao) {
            // Only the buttonPagar view pays; any other click on the row opens the form from
            // editar.
            if (view.getId() == R.id.buttonPagar) {
                try {
                    pagar(posicao);
                    // The event goes out only after the save returns, so a failed save changes no
                    // page and just shows the toast.
                    DispatcherResumo.getInstance().dispatchEvent(new Event("AtualizarResumo"));
                } catch (Exception e) {
                    UtilMessage.toastLong(getContext(), getString(R.string.erro) + " " + e.getMessage());
                }
            } else {
                startActivity(editar(posicao));
            }
        }

        @Override
        public void onMenuItemClick(MenuItem item, int posicao) {
        }
    }
}
