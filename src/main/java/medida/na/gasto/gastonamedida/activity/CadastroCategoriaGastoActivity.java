/*
 * Screen that creates or edits one expense category. onCreate reads an optional CategoriaGasto
 * from the "EDITAR" extra; when one is present, the form is filled and the save menu item routes
 * to alterarCategoria, otherwise to incluirCategoria. Both paths run validarDados first and then
 * write through a new CategoriaGastoDao. An edit returns result code 3 with the saved object and
 * closes the screen, while an insert sets result code 2 and keeps the screen open for further
 * entries.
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
import medida.na.gasto.gastonamedida.entidade.CategoriaGasto;
import medida.na.gasto.gastonamedida.persistencia.CategoriaGastoDao;

public class CadastroCategoriaGastoActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    private EditText edDescricao;
    private EditText edId;
    /**
     * Null means insert mode. It is set once in onCreate from the launching intent and not changed
     * afterwards, so it decides which operation every later save performs.
     */
    private CategoriaGasto categoriaEditar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate so the transition that opens this screen uses the slide animations
        // instead of the default.
        overridePendingTransition(R.anim.slide_open_out_right_activity, R.anim.slide_open_in_right_activity);
        setContentView(R.layout.activity_cadastro_categoria_gasto);
        mToolbar = (Toolbar) findViewById(R.id.tb_cadastro_categoria_gasto);
        mToolbar.setTitle(getResources().getString(R.string.title_activity_cadastro_categoria_gasto));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        edDescricao = findViewById(R.id.ed_descricao_categoria);
        edId = findViewById(R.id.ed_id_categoria_gasto);
        // A missing extra yields null, which leaves the form blank and keeps insert mode.
        this.categoriaEditar = (CategoriaGasto) getIntent().getSerializableExtra("EDITAR");
        if (this.categoriaEditar != null) {
            edDescricao.setText(categoriaEditar.getDsecricao());
            // getId is dereferenced here, so an entity passed for editing must already carry an
            // id.
            edId.setText(categoriaEditar.getId().toString());
            edDescricao.requestFocus(edDescricao.length());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cadastro_categoria_gasto, menu);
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
            // A new object is built from the form text plus the original id, so the edit changes
            // only the description.
            CategoriaGasto categoriaGasto = new CategoriaGasto();
            CategoriaGastoDao categoriaGastoDao = new CategoriaGastoDao(this);
            categoriaGasto.setDsecricao(edDescricao.getText().toString());
            categoriaGasto.setId(this.categoriaEditar.getId());
            try {
                categoriaGastoDao.alterar(categoriaGasto);
                Toast.makeText(this, "Categoria alterada", Toast.LENGTH_SHORT)
                        .show();
                Intent data = new Intent();
                data.putExtra("ALTERADO", categoriaGasto);
                // Code 3 and the "ALTERADO" extra go back to the caller. finish is reached only
                // after a successful write, so a failed update leaves the form open with its text.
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
            CategoriaGasto categoriaGasto = new CategoriaGasto();
            CategoriaGastoDao categoriaGastoDao = new CategoriaGastoDao(this);
            categoriaGasto.setDsecricao(edDescricao.getText().toString());
            try {
                categoriaGastoDao.incluir(categoriaGasto);
                // Code 2 is set on each successful insert, but the activity stays open and the
                // field is cleared for the next entry. Because setResult persists, closing later
                // with the close button still delivers code 2.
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
        // Trimming makes a description of only spaces, such as "   ", count as empty. The error is
        // shown on the field and nothing is written.
        if (edDescricao.getText().toString().trim().length() == 0) {
            edDescricao.setError(getResources().getString(R.string.preencha_descricao));
            return false;
        }
        return true;
    }
}
