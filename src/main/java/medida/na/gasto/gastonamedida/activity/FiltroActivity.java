/*
 * Lets the user narrow expenses or income by category and by a status, then returns the choice to
 * the caller. The launching intent supplies the origin, the categories chosen earlier, an optional
 * status and a reference date. onCreate reloads the categories for that date from GastoDao or
 * ReceitaDao, marks the earlier choices, binds them to a checkbox list and wires the buttons. The
 * filter button and the clear button each return RESULT_OK with CATEGORIAS_FILTRO and TIPO_FILTRO
 * extras and close the screen.
 */
package medida.na.gasto.gastonamedida.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.adapters.FiltroCategoriasAdapter;
import medida.na.gasto.gastonamedida.entidade.CategoriaFiltro;
import medida.na.gasto.gastonamedida.enums.GastoPago;
import medida.na.gasto.gastonamedida.enums.ReceitaRecebida;
import medida.na.gasto.gastonamedida.persistencia.GastoDao;
import medida.na.gasto.gastonamedida.persistencia.ReceitaDao;

public class FiltroActivity extends AppCompatActivity {

    /**
     * These strings are the extra keys used both in the launching intent and in the result intent.
     */
    public static String CATEGORIAS_FILTRO = "CATEGORIAS_FILTRO";

    public static String ORIGEM_FILTRO = "ORIGEM_FILTRO";

    public static String TIPO_FILTRO = "TIPO_FILTRO";

    /**
     * Only the first entry is ever compared with ORIGEM_FILTRO; any other value, including a
     * missing extra, is handled as income.
     */
    public static String[] ORIGEM = {"GASTO", "RECEITA"};

    public static String DATA_FILTRO = "DATA_FILTRO";

    /**
     * Replaced in converterItensFilro by the list loaded for the date. After onCreate it holds
     * every category of that period with its selection flag, not only the ones the caller sent.
     */
    private List<CategoriaFiltro> categoriasFiltro;

    private Calendar dataAtual;

    /**
     * Only one of these two is used, depending on the origin, and that one is what TIPO_FILTRO
     * carries back.
     */
    private GastoPago tipoGastoPago;

    private ReceitaRecebida tipoReceitaRecebida;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_open_out_right_activity, R.anim.slide_open_in_right_activity);
        setContentView(R.layout.activity_filtro);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.categoriasFiltro = (ArrayList<CategoriaFiltro>) getIntent().getSerializableExtra(CATEGORIAS_FILTRO);
        // The initial status is read only when the caller sends one. Otherwise both fields stay
        // null until a radio button is tapped, and null may be returned as TIPO_FILTRO. Income
        // hides the status group whether or not a status was sent.
        if (getIntent().getSerializableExtra(TIPO_FILTRO) != null || !ORIGEM[0].equals(getIntent().getSerializableExtra(ORIGEM_FILTRO))) {
            if (ORIGEM[0].equals(getIntent().getSerializableExtra(ORIGEM_FILTRO))) {
                this.tipoGastoPago = (GastoPago) getIntent().getSerializableExtra(TIPO_FILTRO);
            } else {
                CardView cardView = findViewById(R.id.cardRadioButons);
                cardView.setVisibility(View.GONE);
                this.tipoReceitaRecebida = (ReceitaRecebida) getIntent().getSerializableExtra(TIPO_FILTRO);
            }
        }
        // dataAtual must be assigned before converterItensFilro queries by date. The list must
        // then be converted before preencherItensFiltro builds the adapter from it.
        this.dataAtual = (Calendar) getIntent().getSerializableExtra(DATA_FILTRO);
        converterItensFilro();
        preencherItensFiltro();
        preparaListeners();
        // Runs after the status fields are read so it can pre-check the matching radio button.
        preparaRadioButtons();
    }

    /**
     * Prepara os radioButons.
     */
    public void preparaRadioButtons() {
        final RadioButton rbTodos = (RadioButton) findViewById(R.id.radioTodos);
        rbTodos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The origin is read again from the intent on each click, and each button writes
                // only the field for that origin.
                if (ORIGEM[0].equals(getIntent().getSerializableExtra(ORIGEM_FILTRO))) {
                    tipoGastoPago = GastoPago.T;
                } else {
                    tipoReceitaRecebida = ReceitaRecebida.T;
                }
            }
        });
        final RadioButton rbPagos = (RadioButton) findViewById(R.id.radioPagos);
        rbPagos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ORIGEM[0].equals(getIntent().getSerializableExtra(ORIGEM_FILTRO))) {
                    tipoGastoPago = GastoPago.S;
                } else {
                    tipoReceitaRecebida = ReceitaRecebida.S;
                }
            }
        });
        final RadioButton rbNPagos = (RadioButton) findViewById(R.id.radioNaoPagos);
        rbNPagos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ORIGEM[0].equals(getIntent().getSerializableExtra(ORIGEM_FILTRO))) {
                    tipoGastoPago = GastoPago.N;
                } else {
                    tipoReceitaRecebida = ReceitaRecebida.N;
                }
            }
        });
        // A null status leaves every button unchecked, for example when an expense filter is
        // opened with no TIPO_FILTRO.
        if (ORIGEM[0].equals(getIntent().getSerializableExtra(ORIGEM_FILTRO))) {
            if (this.tipoGastoPago != null) {
                if (GastoPago.T.equals(this.tipoGastoPago)) {
                    rbTodos.setChecked(true);
                } else if (GastoPago.S.equals(this.tipoGastoPago)) {
                    rbPagos.setChecked(true);
                } else if (GastoPago.N.equals(this.tipoGastoPago)) {
                    rbNPagos.setChecked(true);
                }
            }

        } else {
            if (this.tipoReceitaRecebida != null) {
                if (ReceitaRecebida.T.equals(this.tipoReceitaRecebida)) {
                    rbTodos.setChecked(true);
                } else if (ReceitaRecebida.S.equals(this.tipoReceitaRecebida)) {
                    rbPagos.setChecked(true);
                } else if (ReceitaRecebida.N.equals(this.tipoReceitaRecebida)) {
                    rbNPagos.setChecked(true);
                }
            }
        }

    }

    /**
     * Cria os listeners da activity.
     */
    public void preparaListeners() {
        final AppCompatButton btnFiltrar = (AppCompatButton) findViewById(R.id.button_fitrar);
        btnFiltrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aplicarFiltro();
            }
        });
        final AppCompatButton btnLimpar = (AppCompatButton) findViewById(R.id.button_limpar);
        btnLimpar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                limparFiltro();
            }
        });
    }

    /**
     * Limpa os filtros aplicados.
     */
    public void limparFiltro() {
        // Clearing ignores what is ticked and returns an empty category list and status T, the
        // value radioTodos sets. Both fields are reset, but only the one for the origin is sent.
        List<CategoriaFiltro> resultado = new ArrayList<>();
        final Intent data = new Intent();
        this.tipoGastoPago = GastoPago.T;
        this.tipoReceitaRecebida = ReceitaRecebida.T;
        data.putExtra(CATEGORIAS_FILTRO, (ArrayList<CategoriaFiltro>) resultado);
        if (ORIGEM[0].equals(getIntent().getSerializableExtra(ORIGEM_FILTRO))) {
            data.putExtra(TIPO_FILTRO, this.tipoGastoPago);
        } else {
            data.putExtra(TIPO_FILTRO, this.tipoReceitaRecebida);
        }
        setResult(RESULT_OK, data);
        finalizar();
    }

    /**
     * Aplica os filtros selecionados.
     */
    public void aplicarFiltro() {
        final ListView listView = (ListView) findViewById(R.id.list_filtro);
        final List<CategoriaFiltro> resultado = new ArrayList<>();
        // Selection is read from the adapter items, which the row click listener keeps in step
        // with the checkboxes. With five categories of which items 1 and 3 are ticked, the result
        // holds those two in list order; with none ticked, the list is empty.
        FiltroCategoriasAdapter adapter = (FiltroCategoriasAdapter) listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).isSelecionado()) {
                resultado.add(adapter.getItem(i));
            }
        }
        final Intent data = new Intent();
        data.putExtra(CATEGORIAS_FILTRO, (ArrayList<CategoriaFiltro>) resultado);
        if (ORIGEM[0].equals(getIntent().getSerializableExtra(ORIGEM_FILTRO))) {
            data.putExtra(TIPO_FILTRO, this.tipoGastoPago);
        } else {
            data.putExtra(TIPO_FILTRO, this.tipoReceitaRecebida);
        }
        setResult(RESULT_OK, data);
        finalizar();
    }

    /**
     * Finaliza a atividade.
     */
    public void finalizar() {
        finish();
    }

    /**
     * Preenche a lista de filtros.
     */
    public void preencherItensFiltro() {
        final ListView listView = (ListView) findViewById(R.id.list_filtro);
        // The adapter is built from the converted list, so the checkboxes start from the flags set
        // in converterItensFilro.
        final FiltroCategoriasAdapter adapter = new FiltroCategoriasAdapter(this, this.categoriasFiltro);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppCompatCheckBox ac = view.findViewById(R.id.checkbox_selecionado);
                // A tap anywhere on the row toggles its checkbox. The new state is written to both
                // the adapter item and categoriasFiltro at the same position, so the two agree.
                boolean ckeck = !ac.isChecked();
                ac.setChecked(ckeck);
                adapter.getItem(position).setSelecionado(ac.isChecked());
                FiltroActivity.this.categoriasFiltro.get(position).setSelecionado(ac.isChecked());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaving this way sets no result, so the caller receives RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Converte os itens do filtro.
     */
    public void converterItensFilro() {
        Intent intent = getIntent();
        List<CategoriaFiltro> novaLista;
        // Categories are loaded for dataAtual from the DAO that matches the origin.
        if (ORIGEM[0].equals(intent.getSerializableExtra(ORIGEM_FILTRO))) {
            GastoDao daoGasto = new GastoDao(this);
            novaLista = daoGasto.listarCategoriasPorData(dataAtual);
        } else {
            ReceitaDao daoReceita = new ReceitaDao(this);
            novaLista = daoReceita.listarCategoriasPorData(dataAtual);
        }
        for (CategoriaFiltro cf : novaLista) {
            // contains uses CategoriaFiltro.equals to match a reloaded category with one the
            // caller sent, so categoriasFiltro must hold a list here. Sent categories absent for
            // this date are dropped, and unmatched reloaded ones keep the flag the DAO gave them.
            if (this.categoriasFiltro.contains(cf)) {
                cf.setSelecionado(true);
            }
        }
        this.categoriasFiltro = novaLista;
    }
}
