package medida.na.gasto.gastonamedida.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;
import java.util.List;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.entidade.AnosData;
import medida.na.gasto.gastonamedida.fragment.CategoriasFragment;
import medida.na.gasto.gastonamedida.fragment.ListaCategoriasReceitasFragment;
import medida.na.gasto.gastonamedida.fragment.OperacoesAutomaticasFragment;
import medida.na.gasto.gastonamedida.fragment.ConfiguracoesFragment;
import medida.na.gasto.gastonamedida.fragment.CotacaoFragment;
import medida.na.gasto.gastonamedida.fragment.PrincipalFragment;
import medida.na.gasto.gastonamedida.negocio.OperacaoAutomaticaNegocio;
import medida.na.gasto.gastonamedida.persistencia.GastoDao;
import medida.na.gasto.gastonamedida.util.Util;
import medida.na.gasto.gastonamedida.util.UtilDatas;
import medida.na.gasto.gastonamedida.util.UtilMessage;

/**
 * Launcher: the month pager of PrincipalFragment, and a menu that opens the other screens in its
 * place; back returns to the pager.
 */
public class PrincipalActivity extends AppCompatActivity {

    private PrincipalFragment principalFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // only the launcher's start: a notification's back stack carries its own login
        if (savedInstanceState == null && Intent.ACTION_MAIN.equals(getIntent().getAction()) && Util.verificarUsarLogin(this)) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        setContentView(R.layout.activity_principal);
        Toolbar toolbar = findViewById(R.id.tb_principal);
        setSupportActionBar(toolbar);
        new OperacaoAutomaticaNegocio(this).verificarAtivarBroadcast();
        if (savedInstanceState == null) {
            principalFragment = new PrincipalFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container_principal, principalFragment, "PRINCIPAL").commit();
        } else {
            principalFragment = (PrincipalFragment) getSupportFragmentManager().findFragmentByTag("PRINCIPAL");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_principal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_escolher_ano) {
            escolherAno();
            return true;
        } else if (id == R.id.menu_categorias_gastos) {
            exibirFragment(new CategoriasFragment());
            return true;
        } else if (id == R.id.menu_categorias_receitas) {
            exibirFragment(new ListaCategoriasReceitasFragment());
            return true;
        } else if (id == R.id.menu_operacoes_automaticas) {
            exibirFragment(OperacoesAutomaticasFragment.newInstance(new Bundle()));
            return true;
        } else if (id == R.id.menu_configuracoes) {
            exibirFragment(new ConfiguracoesFragment());
            return true;
        } else if (id == R.id.menu_cotacoes) {
            exibirFragment(new CotacaoFragment());
            return true;
        } else if (id == R.id.menu_grafico_anual) {
            Intent intent = new Intent(this, GraficoGastosReceitasAnuaisActivity.class);
            intent.putExtra(GraficoGastosReceitasAnuaisActivity.ARG_PARAM1, principalFragment.getDataFragmentVisivel());
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a screen in place of the month pager; back returns to the pager.
     */
    private void exibirFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        findViewById(R.id.tabLayout).setVisibility(View.GONE);
        fm.beginTransaction().replace(R.id.container_principal, fragment).addToBackStack(null).commit();
    }

    /**
     * The years that hold expenses or incomes; the one chosen becomes the pager's year.
     */
    private void escolherAno() {
        final List<AnosData> anos;
        try {
            anos = new GastoDao(this).listarTodosAnos();
        } catch (Exception e) {
            UtilMessage.toastLong(this, getString(R.string.erro) + " " + e.getMessage());
            return;
        }
        String[] descricoes = new String[anos.size()];
        for (int i = 0; i < anos.size(); i++) {
            descricoes[i] = String.valueOf(anos.get(i).getAno());
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.escolher_ano)
                .setItems(descricoes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mudarAno(anos.get(which).getAno());
                    }
                })
                .show();
    }

    private void mudarAno(int ano) {
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Calendar data = (Calendar) UtilDatas.getDataSistemaRoot().clone();
        data.set(Calendar.YEAR, ano);
        UtilDatas.setDataSistemaRoot(data);
        principalFragment.setMudandoMes(true);
        // the old pager leaves first, so the new fragment finds only its own in the activity
        getSupportFragmentManager().beginTransaction().remove(principalFragment).commitNow();
        principalFragment = new PrincipalFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.container_principal, principalFragment, "PRINCIPAL").commit();
    }

    /**
     * The fragments ask for permissions through the activity, so the results go back to them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
