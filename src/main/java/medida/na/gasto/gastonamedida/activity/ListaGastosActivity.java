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
import medida.na.gasto.gastonamedida.adapters.GastosAdapter;
import medida.na.gasto.gastonamedida.enums.EnumTipoAgrupamento;
import medida.na.gasto.gastonamedida.enums.EnumTipoOperacao;
import medida.na.gasto.gastonamedida.persistencia.TipoOrdenacaoDaoSqlite;
import medida.na.gasto.gastonamedida.util.UtilDatas;
import medida.na.gasto.gastonamedida.util.UtilValores;

/**
 * Hosts the expense list of the month in the "DATA" extra, with the grouping spinner, the
 * footer totals and the button that opens a new expense.
 */
public class ListaGastosActivity extends AppCompatActivity {

    private AppCompatSpinner spinner;
    private ListaGastosFragment fragment;
    private int posicaoAgrupamento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_gastos);
        Toolbar toolbar = findViewById(R.id.tb_lista_gastos);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prepararSpinner();
        if (savedInstanceState == null) {
            fragment = ListaGastosFragment.Companion.newInstance((Calendar) getIntent().getSerializableExtra("DATA"));
            getSupportFragmentManager().beginTransaction().replace(R.id.lista_gastos2, fragment).commit();
        } else {
            fragment = (ListaGastosFragment) getSupportFragmentManager().findFragmentById(R.id.lista_gastos2);
        }
        findViewById(R.id.fab_novo_gasto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilDatas.setDataSistemaRoot(fragment.getDataAtual());
                fragment.startActivityForResult(new Intent(ListaGastosActivity.this, CadastroGastoActivity.class), 3);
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
            posicaoAgrupamento = new TipoOrdenacaoDaoSqlite(this).buscar(EnumTipoOperacao.GASTO).getValor();
        } catch (Exception e) {
            posicaoAgrupamento = 0;
        }
        spinner.setSelection(posicaoAgrupamento);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != posicaoAgrupamento) {
                    posicaoAgrupamento = position;
                    fragment.executaBuscaGasto();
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
     * Totals of the list as shown: all, paid and not paid.
     */
    public void atualizaValorRodape() {
        GastosAdapter adapter = fragment.getAdapter();
        if (adapter == null) {
            return;
        }
        adapter.calcularValoresResumo();
        TextView rodape = findViewById(R.id.tv_rodape);
        rodape.setText(getString(R.string.total) + " " + UtilValores.converteBigDecimalString(adapter.getValorTotal())
                + "   " + getString(R.string.pago) + " " + UtilValores.converteBigDecimalString(adapter.getValorTotalPago())
                + "   " + getString(R.string.nao_pago) + " " + UtilValores.converteBigDecimalString(adapter.getValorTotalNaoPago()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lista_gastos, menu);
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
