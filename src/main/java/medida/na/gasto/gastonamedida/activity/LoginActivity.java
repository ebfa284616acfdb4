package medida.na.gasto.gastonamedida.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.activity.AutenticacaoLogin.AutenticacaoGoogleActivity;
import medida.na.gasto.gastonamedida.activity.AutenticacaoLogin.RecuperarSenhaActivity;
import medida.na.gasto.gastonamedida.interfaces.IviewBasicActivity;
import medida.na.gasto.gastonamedida.persistencia.UsuarioDaoSQLite;

/**
 * The app password gate. The right password closes it and shows what lies beneath (the main
 * screen, or a notification's back stack when LOCAL_CHAMADA_LOGIN is 2); back leaves the app.
 */
public class LoginActivity extends AppCompatActivity implements IviewBasicActivity {

    private static final int AUTENTICAR_GOOGLE = 1;

    private EditText editSenha;
    private TextInputLayout inputSenha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        pegaReferenciasView();
        setaListeners();
    }

    @Override
    public void pegaReferenciasView() {
        editSenha = findViewById(R.id.editSenhaLogin);
        inputSenha = findViewById(R.id.inputSenhaLogin);
    }

    @Override
    public void iniciaDadosActivty() {
    }

    @Override
    public void setaListeners() {
        findViewById(R.id.buttonEntrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validarSenha();
            }
        });
        findViewById(R.id.buttonEsqueciSenha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(LoginActivity.this, AutenticacaoGoogleActivity.class), AUTENTICAR_GOOGLE);
            }
        });
    }

    private void validarSenha() {
        try {
            if (new UsuarioDaoSQLite(this).validarLogin(editSenha.getText().toString(), this)) {
                finish();
            } else {
                inputSenha.setError(getString(R.string.senha_incorreta));
            }
        } catch (Exception e) {
            inputSenha.setError(getString(R.string.erro) + " " + e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AUTENTICAR_GOOGLE && resultCode == AutenticacaoGoogleActivity.USER_RESULT_ATENTICADO) {
            startActivity(new Intent(this, RecuperarSenhaActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }
}
