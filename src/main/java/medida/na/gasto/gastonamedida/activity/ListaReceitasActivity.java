package medida.na.gasto.gastonamedida.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import java.util.Calendar;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.adapters.ReceitasAdapter;
import medida.na.gasto.gastonamedida.enums.EnumTipoAgrupamento;
import medida.na.gasto.gastonamedida.enums.EnumTipoOperacao;
import medida.na.gasto.gastonamedida.persistencia.TipoOrdenacaoDaoSqlite;
import medida.na.gasto.gastonamedida.util.UtilDatas;
import medida.na.gasto.gastonamedida.util.UtilValores;

/**
 * Hosts the income list of the month in the "DATA" extra, with the grouping spinner, the
 * footer totals and the button that opens a new income.
 */
public class ListaReceitasActivity extends AppCompatActivity {

    private AppCompatSpinner spinner;
    private ListaReceitasFragment fragment;
    private int posicaoAgrupamento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_receitas);
        Toolbar toolbar = findViewById(R.id.tb_lista_receitas);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prepararSpinner();
        if (savedInstanceState == null) {
            fragment = ListaReceitasFragment.Companion.newInstance((Calendar) getIntent().getSerializableExtra("DATA"));
            getSupportFragmentManager().beginTransaction().replace(R.id.lista_receitas2, fragment).commit();
        } else {
            fragment = (ListaReceitasFragment) getSupportFragmentManager().findFragmentById(R.id.lista_receitas2);
        }
        findViewById(R.id.fab_nova_receita).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilDatas.setDataSistemaRoot(fragment.getDataAtual());
                fragment.startActivityForResult(new Intent(ListaReceitasActivity.this, CadastroReceitaActivity.class), 3);
            }
        });
    }

    /**
     * Position 0 groups by category, 1 by date; it starts at the grouping saved by the last list.
     */
    private void prepararSpinner() {
        spinner = findViewById(R.id.spinner);
        ArrayAdapter<EnumTipoAgrupamento> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, EnumTipoAgrupamento.values());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        try {
            posicaoAgrupamento = new TipoOrdenacaoDaoSqlite(this).buscar(EnumTipoOperacao.RECEITA).getValor();
        } catch (Exception e) {
            posicaoAgrupamento = 0;
        }
        spinner.setSelection(posicaoAgrupamento);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != posicaoAgrupamento) {
                    posicaoAgrupamento = position;
                    fragment.executaBuscaReceitas();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public AppCompatSpinner getSpinner() {
        return spinner;
    }

    /**
     * Totals of the list as shown: all, received and not received.
     */
    public void atualizaValorRodape() {
        ReceitasAdapter adapter = fragment.getAdapter();
        if (adapter == null) {
            return;
        }
        adapter.calcularValoresResumo();
        TextView rodape = findViewById(R.id.tv_rodape);
        rodape.setText(getString(R.string.total) + " " + UtilValores.converteBigDecimalString(adapter.getValorTotal())
                + "   " + getString(R.string.recebido) + " " + UtilValores.converteBigDecimalString(adapter.getValorTotalRecebido())
                + "   " + getString(R.string.nao_recebido) + " " + UtilValores.converteBigDecimalString(adapter.getValorTotalNaoRecebido()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lista_receitas, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The fragment asks for the permission through the activity, so the result goes back to it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
