/*
 * Screen that creates or edits one income category. The optional CategoriaReceita in the "EDITAR"
 * extra decides the mode for the whole life of the activity: with it, the form is prefilled and
 * saving calls alterarCategoria, and without it, saving calls incluirCategoria. Each save is
 * validated by validarDados and written through a new CategoriaReceitaDao. Edits return code 3
 * with the updated object and close the screen, while inserts set code 2 and leave the form ready
 * for another entry.
 */
package medida.na.gasto.gastonamedida.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.entidade.CategoriaReceita;
import medida.na.gasto.gastonamedida.persistencia.CategoriaReceitaDao;

public class CadastroCategoriaReceitaActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    private EditText edDescricao;
    private EditText edId;
    /**
     * Stays null in insert mode. It is only assigned in onCreate, so every save in this activity
     * uses the same operation.
     */
    private CategoriaReceita categoriaEditar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the slide animations to the transition that opens this activity.
        overridePendingTransition(R.anim.slide_open_out_right_activity, R.anim.slide_open_in_right_activity);
        setContentView(R.layout.activity_cadastro_categoria_receita);
        mToolbar = (Toolbar) findViewById(R.id.tb_cadastro_categoria_receita);
        mToolbar.setTitle(getResources().getString(R.string.title_activity_cadastro_categoria_receita));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        edDescricao = findViewById(R.id.ed_descricao_categoria);
        edId = findViewById(R.id.ed_id_categoria_receita);
        // When the extra is absent, the cast result is null and the form opens empty.
        this.categoriaEditar = (CategoriaReceita) getIntent().getSerializableExtra("EDITAR");
        if (this.categoriaEditar != null) {
            edDescricao.setText(categoriaEditar.getDsecricao());
            // The passed entity must have a non-null id, since toString is called on it here.
            edId.setText(categoriaEditar.getId().toString());
            edDescricao.requestFocus(edDescricao.length());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cadastro_categoria_receita, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.gravar) {
            if (this.categoriaEditar == null) {
                incluirCategoria();
            } else {
                alterarCategoria();
            }
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void alterarCategoria() {
        if (validarDados()) {
            // Only the description is taken from the form; the id comes from the entity being
            // edited.
            CategoriaReceita categoriaReceita = new CategoriaReceita();
            CategoriaReceitaDao categoriaReceitaDao = new CategoriaReceitaDao(this);
            categoriaReceita.setDsecricao(edDescricao.getText().toString());
            categoriaReceita.setId(this.categoriaEditar.getId());
            try {
                categoriaReceitaDao.alterar(categoriaReceita);
                Toast.makeText(this, "Categoria alterada", Toast.LENGTH_SHORT)
                        .show();
                Intent data = new Intent();
                data.putExtra("ALTERADO", categoriaReceita);
                // Code 3 with "ALTERADO" lets the caller update the item it sent. On an exception,
                // the toast shows the message and the screen stays open.
                setResult(3, data);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Erro ao alterar Categoria: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void incluirCategoria() {
        if (validarDados()) {
            CategoriaReceita categoriaReceita = new CategoriaReceita();
            CategoriaReceitaDao categoriaReceitaDao = new CategoriaReceitaDao(this);
            categoriaReceita.setDsecricao(edDescricao.getText().toString());
            try {
                categoriaReceitaDao.incluir(categoriaReceita);
                // Code 2 is recorded on every successful insert and persists until the activity
                // closes. Clearing the field lets the user add several categories in one visit.
                setResult(2);
                Toast.makeText(this, "Categoria gravada", Toast.LENGTH_SHORT).show();
                edDescricao.setText("");
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Erro ao incluir Categoria: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    public boolean validarDados() {
        // Whitespace-only text fails after trim, for example "  " has trimmed length 0, so the
        // field shows the error and no write happens.
        if (edDescricao.getText().toString().trim().length() == 0) {
            edDescricao.setError(getResources().getString(R.string.preencha_descricao));
            return false;
        }
        return true;
    }
}
