/*
 * Screen for entering or editing one income record (Receita) with its value, description, date,
 * received flag and category, and optionally repeating it monthly, every 15 days or weekly.
 * onCreate fills the category spinner, decides between insert and edit mode from the intent
 * extras, and shows or hides the repeat and propagate-changes sections by how the record was
 * repeated. Saving validates the fields and runs ManterReceitaTask. The task reads the views on
 * the UI thread, writes through ReceitaDao in the background, and then either returns the changed
 * record to the caller or clears the form for another entry. The receitaEditar and
 * tipoRegistroEdicao fields, set in onCreate, decide every later choice between insert and update.
 */
package medida.na.gasto.gastonamedida.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.entidade.CategoriaReceita;
import medida.na.gasto.gastonamedida.entidade.Receita;
import medida.na.gasto.gastonamedida.enums.EnumSimNao;
import medida.na.gasto.gastonamedida.enums.EnumTipoRegistroEdicao;
import medida.na.gasto.gastonamedida.enums.EnumTipoReplicarRegistro;
import medida.na.gasto.gastonamedida.enums.ReceitaRecebida;
import medida.na.gasto.gastonamedida.exceptions.ErroaAoGravarDados;
import medida.na.gasto.gastonamedida.persistencia.CategoriaReceitaDao;
import medida.na.gasto.gastonamedida.persistencia.ReceitaDao;
import medida.na.gasto.gastonamedida.util.Util;
import medida.na.gasto.gastonamedida.util.UtilDatas;
import medida.na.gasto.gastonamedida.util.UtilMaskValor;
import medida.na.gasto.gastonamedida.util.UtilMessage;
import medida.na.gasto.gastonamedida.util.UtilValores;

/**
 * Acts as its own date-set listener, so a chosen date goes straight back into tvData; the cancel
 * callback does nothing.
 */
public class CadastroReceitaActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, DialogInterface.OnCancelListener {

    /**
     * Intent extra key holding the id of an income to load from the database for editing; an id of
     * 0 or less means nothing is loaded.
     */
    public static final String ID_RECEITA = "idReceita";

    /**
     * year, month and day are only scratch values filled by initDatePiker from tvData just before
     * the date dialog opens; month is zero-based as in Calendar.
     */
    private int year;
    private int month;
    private int day;
    private Toolbar mToolbar;
    private TextView tvData;
    private TextView tvDescricao;
    private TextView tvId;
    private EditText editValor;
    private ToggleButton tbButtonRecebidoNaoRecebido;
    /**
     * Null means insert mode; when set, saving updates this record and its id, replication numbers
     * and repeat type are carried into the saved copy.
     */
    private Receita receitaEditar = null;
    private AppCompatSpinner spinnerCategoria;
    private TextView textViewMesesReplicar;
    /**
     * Set only in edit mode; ManterReceitaTask checks it to decide whether to show progress and
     * whether to propagate changes to repeated records.
     */
    private EnumTipoRegistroEdicao tipoRegistroEdicao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate so the slide animation applies to this activity's
        // entrance.
        overridePendingTransition(R.anim.slide_open_out_right_activity, R.anim.slide_open_in_right_activity);
        setContentView(R.layout.activity_cadastro_receita_new);

        mToolbar = (Toolbar) findViewById(R.id.tb_cadastro_receita);
        mToolbar.setTitle(getResources().getString(R.string.title_activity_cadastro_receita));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvDescricao = (TextView) findViewById(R.id.tv_descricao);
        tvData = (TextView) findViewById(R.id.tv_data);
        editValor = (EditText) findViewById(R.id.tv_valor);
        tvId = (TextView) findViewById(R.id.id_receita);
        tbButtonRecebidoNaoRecebido = (ToggleButton) findViewById(R.id.tb_button_recebido_nao_recebido);
        spinnerCategoria = (AppCompatSpinner) findViewById(R.id.spinner_categoria);
        textViewMesesReplicar = (TextView) findViewById(R.id.text_view_meses_replicar);
        // The toggle's text colour follows its state (green for received, red for not), so every
        // change of the checked state is followed by controlaCorButton.
        tbButtonRecebidoNaoRecebido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlaCorButton();
            }
        });

        Intent intent = getIntent();

        LinearLayout linearData = (LinearLayout) findViewById(R.id.linearData);

        if (linearData != null) {
            linearData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The date dialog opens after the app's click delay, which lets the row's
                    // touch feedback finish first.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            showDateDialog();
                        }
                    }, Util.getDelayItemClick());

                }
            });

        }

        // The spinner must hold its categories before carregarDadosEditar runs, because that
        // method finds the edited record's category by walking the spinner items.
        preencherCategoria(null);

        UtilMaskValor.setaMascara(editValor);

        if (receitaEditar == null) {
            // A record found by this id becomes the edited record; a lookup error is logged and
            // shown as a toast, and the screen then stays in insert mode.
            long idReceita = intent.getLongExtra(ID_RECEITA, 0l);

            if (idReceita > 0) {
                ReceitaDao receitaDao = new ReceitaDao(CadastroReceitaActivity.this);
                try {
                    receitaEditar = receitaDao.consultarReceita(idReceita);
                } catch (ErroaAoGravarDados erro) {
                    Log.d("onCreta", erro.getMessage());
                    UtilMessage.toastLong(CadastroReceitaActivity.this, erro.getMessage());
                }
            }
        }

        // When an ID_GASTO extra greater than zero is present, the app-wide root date is reset to
        // now before being read for the default date below.
        if (intent.getLongExtra("ID_GASTO", 0) > 0l) {
            UtilDatas.setDataSistemaRoot(Calendar.getInstance());
        }

        // An EDITAR extra takes the place of what was loaded by id above; with neither, the screen
        // works in insert mode.
        if (intent.hasExtra("EDITAR")) {
            receitaEditar = (Receita) intent.getSerializableExtra("EDITAR");
        }

        if (receitaEditar != null) {

            // The edit type is worked out once here and reused by the save task, so it reflects
            // the record as loaded, not any later changes on screen.
            tipoRegistroEdicao = getTipoRegistroEdicao(receitaEditar);

            carregarDadosEditar();

            // Passes the text length so the focus request lands on the value field after the
            // loaded amount.
            editValor.requestFocus(editValor.length());

        } else {

            // In insert mode the date starts as the app-wide root date, not necessarily today.
            tvData.setText(UtilDatas.converteDataString(UtilDatas.getDataSistemaRoot()));

        }

        Util.hideKeyboard(this, tvDescricao);
        Util.hideKeyboard(this, editValor);

        // Together with the two hideKeyboard calls, this stops the soft keyboard opening on its
        // own when the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        LinearLayout linearReceitaTela = (LinearLayout) findViewById(R.id.linearDadosReceitaRepetido);
        LinearLayout linearRepetirGastos = (LinearLayout) findViewById(R.id.linearRepetirReceitas);

        // The original of a repeated series cannot be repeated again, so the repeat section is
        // hidden and the row with the "change repeated records" switch stays visible; tapping
        // anywhere on that row flips the switch.
        if (receitaEditar != null && EnumSimNao.SIM.equals(receitaEditar.getRegistroFoiRepeido())) {
            linearRepetirGastos.setVisibility(View.GONE);


            linearReceitaTela.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SwitchCompat switchCompat = (SwitchCompat) findViewById(R.id.switchAlterarRegistrosRecorrente);

                    switchCompat.setChecked(!switchCompat.isChecked());

                }
            });

        } else {

            // A copy inside a series (original id above zero) shows neither section; new records
            // and unrepeated edits keep only the repeat section.
            if (receitaEditar != null && receitaEditar.getIdOriginalRegestroRepetido() > BigDecimal.ZERO.longValue()) {
                linearRepetirGastos.setVisibility(View.GONE);
                linearReceitaTela.setVisibility(View.GONE);
            } else {
                linearReceitaTela.setVisibility(View.GONE);
            }

        }

        prepararComponentesView();
        prepararSpinnerTipoReplicar();
    }


    private void prepararComponentesView() {

        TextView textViewButtonNewCategoriaGasto = (TextView) findViewById(R.id.buttonNewCategoria);

        // Tapping "new category" opens the entry dialog after the same click delay used for the
        // date row.
        textViewButtonNewCategoriaGasto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        exibeDialogCategoria();

                    }
                }, Util.getDelayItemClick());

            }
        });

    }

    private void exibeDialogCategoria() {

        AlertDialog.Builder builder = new AlertDialog.Builder(CadastroReceitaActivity.this);

        // The dialog's view is kept final so the OK handler can read the typed description from
        // it.
        final View view = getLayoutInflater().inflate(R.layout.entrada_categoria_dialog, null);

        builder.setView(view);

        builder.setTitle(R.string.title_activity_cadastro_categoria_gasto);
        builder.setPositiveButton(R.string.mdtp_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                EditText editDescricao = (EditText) view.findViewById(R.id.ed_descricao_categoria);
                adicionaCaterogia(editDescricao.getText().toString());
            }
        });

        builder.setNegativeButton(R.string.cancela, null);

        builder.create().show();
    }

    /**
     * Rejects empty or whitespace-only text with a toast; otherwise inserts the category, stores
     * the id returned by the DAO, and reloads the spinner with the new category selected. Any
     * insert failure is caught and shown with its message.
     */
    public void adicionaCaterogia(String descricao) {
        if (!descricao.isEmpty() && descricao.trim().length() > BigDecimal.ZERO.intValue()) {

            CategoriaReceita categoria = new CategoriaReceita();
            CategoriaReceitaDao categoriaDao = new CategoriaReceitaDao(this);

            categoria.setDsecricao(descricao);

            try {
                categoria.setId(categoriaDao.incluir(categoria).intValue());
                UtilMessage.toastLong(CadastroReceitaActivity.this, getResources().getString(R.string.categoria_gravada));
                preencherCategoria(categoria);
            } catch (Exception e) {
                e.printStackTrace();
                UtilMessage.toastLong(CadastroReceitaActivity.this, getResources().getString(R.string.erro_incluir_categoria) + ": " + e.getMessage());
            }

        } else {
            UtilMessage.toastLong(CadastroReceitaActivity.this, getResources().getString(R.string.preencha_categoria));
        }
    }

    /**
     * The "was repeated" flag is checked first, so a record marked SIM counts as the series
     * original even when it also carries an original id; only unflagged records with an original
     * id above zero become ITEM_REPLICADO.
     */
    private EnumTipoRegistroEdicao getTipoRegistroEdicao(Receita receitaEdicao) {
        EnumTipoRegistroEdicao tipoRegistroEdicao = EnumTipoRegistroEdicao.NAO_REPLICADO;

        if (EnumSimNao.SIM.equals(receitaEdicao.getRegistroFoiRepeido())) {
            tipoRegistroEdicao = EnumTipoRegistroEdicao.ORIGINAL_REPLICADO;
        } else if (receitaEdicao.getIdOriginalRegestroRepetido() > BigDecimal.ZERO.longValue()) {
            tipoRegistroEdicao = EnumTipoRegistroEdicao.ITEM_REPLICADO;
        }

        return tipoRegistroEdicao;
    }

    /**
     * The array's positions matter: ManterReceitaTask maps position 0, 1 and 2 to monthly,
     * every-15-days and weekly repetition.
     */
    public void prepararSpinnerTipoReplicar() {
        AppCompatSpinner spinnerTipoReplicar = (AppCompatSpinner) findViewById(R.id.spinnerTipoReplicar);


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(CadastroReceitaActivity.this,
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.tipoReplicarDados));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerTipoReplicar.setAdapter(adapter);


    }

    private void exibeMensagemNaoData() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CadastroReceitaActivity.this);
        builder.setTitle(R.string.aviso);
        // Shown nowhere in this class; it tells the user that the date can only be changed from
        // the record the repetition was made from.
        builder.setMessage("A data só pode ser Alterada a partir do item que foi feita a replicação");
        builder.setPositiveButton(R.string.mdtp_ok, null);
        builder.show();
    }

    /**
     * Parses whatever date is currently in tvData, so the picker opens on the date shown rather
     * than on today.
     */
    public void initDatePiker() {

        String data = tvData.getText().toString();

        Calendar calendar = UtilDatas.convertStringData(data);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    private void showDateDialog() {
        initDatePiker();

        Calendar now = Calendar.getInstance();
        // The stored parts are put into a Calendar and read back before being handed to the
        // picker.
        now.set(year, month, day);

        DatePickerDialog datePickerDialog = new DatePickerDialog();
        datePickerDialog = DatePickerDialog.newInstance(CadastroReceitaActivity.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH));
        // Registers this activity so onDateSet receives the chosen date.
        datePickerDialog.setOnDateSetListener(CadastroReceitaActivity.this);

        datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
    }

    private void carregarDadosEditar() {
        tvId.setText(String.valueOf(receitaEditar.getId()));
        editValor.setText(UtilValores.converteBigDecimalString(receitaEditar.getValor()));
        tvDescricao.setText(receitaEditar.getDescricao());
        tvData.setText(UtilDatas.converteDataString(receitaEditar.getData()));

        // Any value other than S, null included, shows the record as not received.
        if (ReceitaRecebida.S.equals(receitaEditar.getReceitRecebida())) {
            tbButtonRecebidoNaoRecebido.setChecked(true);
        } else {
            tbButtonRecebidoNaoRecebido.setChecked(false);
        }

        controlaCorButton();

        // Matches by category id, so a category equal in content but loaded as a different object
        // is still found; if no id matches, the spinner keeps its default selection.
        for (int i = 0; i < spinnerCategoria.getCount(); i++) {

            CategoriaReceita categoria = (CategoriaReceita) spinnerCategoria.getItemAtPosition(i);

            if (receitaEditar.getCategoriaReceita().getId().equals(categoria.getId())) {

                spinnerCategoria.setSelection(i);

                break;
            }

        }

    }

    /**
     * Reloads every category from the DAO into a new adapter, replacing the old one; a non-null
     * argument is then selected by its index in the new list. Any load error only produces a
     * toast.
     */
    private void preencherCategoria(CategoriaReceita categoria) {
        CategoriaReceitaDao dao = new CategoriaReceitaDao(CadastroReceitaActivity.this);
        try {
            List<CategoriaReceita> lista = dao.listar();
            ArrayAdapter<CategoriaReceita> adapter = new ArrayAdapter<>(CadastroReceitaActivity.this,
                    android.R.layout.simple_spinner_item, lista);
            adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            spinnerCategoria.setAdapter(adapter);
            if (categoria != null) {
                // indexOf compares with equals, so the newly inserted category must equal its copy
                // in the reloaded list for the selection to find it.
                int pos = lista.indexOf(categoria);
                spinnerCategoria.setSelection(pos);
            }
        } catch (Exception e) {
            UtilMessage.toastLong(CadastroReceitaActivity.this, "Erro: " + e.getMessage());
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cadastro_receita, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // One save action serves both modes: a loaded record is updated, otherwise a new one is
        // inserted. The home button closes the screen; every item reports the event as handled.
        if (id == R.id.gravar) {
            if (receitaEditar != null) {
                alterar();
            } else {
                incluir();
            }
        } else if (id == android.R.id.home) {
            finalizar();
        }

        return true;
    }

    /**
     * From Lollipop on, finishAfterTransition lets the shared exit animation run; older versions
     * just finish.
     */
    public void finalizar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    /**
     * The value is checked before the description, so at most one error is shown per attempt; a
     * whitespace-only entry fails the same as an empty one.
     */
    private boolean validarDados() {
        String valor = editValor.getText().toString();
        String descricao = tvDescricao.getText().toString();
        if ("".equals(valor) || valor.toString().trim().length() == 0) {
            editValor.setError("Preencha o valor");
            return false;
        }
        if ("".equals(descricao) || descricao.toString().trim().length() == 0) {
            tvDescricao.setError("Preencha a descrição");
            return false;
        }
        return true;
    }

    /**
     * After an insert the form returns to its starting state: received is switched back on and its
     * colour refreshed, and the repeat count is cleared. Date and category are left as they were,
     * for quick repeated entries.
     */
    public void limparCampos() {
        editValor.setText(null);
        tvDescricao.setText(null);
        tbButtonRecebidoNaoRecebido.setChecked(true);
        textViewMesesReplicar.setText(null);
        controlaCorButton();
    }

    /**
     * "I" tells ManterReceitaTask to insert; nothing runs unless validation passes.
     */
    public void incluir() {
        boolean sucesso = validarDados();
        if (sucesso) {
            ManterReceitaTask manterReceitaTask = new ManterReceitaTask("I");
            manterReceitaTask.execute();
        }
    }

    /**
     * "A" tells ManterReceitaTask to update receitaEditar, using the same validation as insert.
     */
    public void alterar() {

        boolean sucesso = validarDados();
        if (sucesso) {
            ManterReceitaTask manterReceitaTask = new ManterReceitaTask("A");
            manterReceitaTask.execute();
        }

    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, so 1 is added: day 5 with monthOfYear 0 becomes "05/01/"
        // followed by the year, the same dd/MM/yyyy text that UtilDatas.convertStringData reads
        // back.
        tvData.setText(new StringBuilder()
                .append(String.format("%02d", dayOfMonth))
                .append("/")
                .append(String.format("%02d", monthOfYear + 1))
                .append("/")
                .append(String.format("%02d", year)).toString());
    }

    public void controlaCorButton() {
        if (tbButtonRecebidoNaoRecebido.isChecked()) {
            tbButtonRecebidoNaoRecebido.setTextColor(getResources().getColor(android.R.color.holo_green_light));
        } else {
            tbButtonRecebidoNaoRecebido.setTextColor(getResources().getColor(android.R.color.holo_red_light));
        }
    }


    @Override
    public void onCancel(DialogInterface dialog) {

    }

    /**
     * onPreExecute reads every view into fields on the UI thread; doInBackground uses only those
     * fields and the DAO; onPostExecute handles the result back on the UI thread. The string
     * result is either "OK" or "Erro " plus the exception message.
     */
    private class ManterReceitaTask extends AsyncTask<Void, Integer, String> {

        /**
         * Number of extra copies to create, which is the count typed by the user minus one, or 0
         * when the field is blank.
         */
        private Integer mesesReplicar = 0;
        private Receita receita;
        private ProgressDialog progressDialog;
        private String acao = "I";
        /**
         * Records whether the repeat section was visible, because only then may an update replace
         * the stored repeat type with the spinner's choice.
         */
        private boolean spinnerVisible;
        private int tipoReplicar;
        private boolean replicarAlteracoes;

        ManterReceitaTask(String acao) {
            this.acao = acao;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The typed count includes the record being saved, so 3 becomes 2 extra copies; blank
            // text leaves 0.
            if (textViewMesesReplicar.getText().toString().trim().length() > 0) {
                mesesReplicar = Integer.parseInt(textViewMesesReplicar.getText().toString().trim());
                if (mesesReplicar > 0) {
                    //não repica no primero registro, somente no registros posteriores
                    mesesReplicar = mesesReplicar - 1;
                }

            }

            // The switch exists in the layout even when its row is hidden, so it can be read in
            // every mode; it stays off unless the user turns it on.
            SwitchCompat switchCompat = (SwitchCompat) findViewById(R.id.switchAlterarRegistrosRecorrente);
            replicarAlteracoes = switchCompat.isChecked();

            // A blocking dialog appears only when there is real replication work: new copies to
            // create, or the switch on while editing a record that belongs to a series.
            if (mesesReplicar > BigDecimal.ZERO.intValue() || (replicarAlteracoes && receitaEditar != null && !(EnumTipoRegistroEdicao.NAO_REPLICADO.equals(tipoRegistroEdicao)))) {

                progressDialog = new ProgressDialog(CadastroReceitaActivity.this);
                progressDialog.setTitle(R.string.aguarde);

                // Propagating changes has no known length, so the dialog spins; creating copies
                // shows a bar from 0 to mesesReplicar.
                if (receitaEditar != null && !EnumTipoRegistroEdicao.NAO_REPLICADO.equals(tipoRegistroEdicao)) {
                    progressDialog.setMessage(getResources().getString(R.string.relicando_alteracoes));
                    progressDialog.setIndeterminate(true);
                } else {
                    progressDialog.setMessage(getResources().getString(R.string.replicando_receitas) + " " + mesesReplicar);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setMax(mesesReplicar);
                }

                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            // A fresh Receita is built from the form every time, so an update writes all the form
            // fields over the stored record.
            receita = new Receita();

            CategoriaReceita categoria = (CategoriaReceita) spinnerCategoria.getSelectedItem();

            receita.setCategoriaReceita(categoria);
            receita.setDescricao(tvDescricao.getText().toString());
            receita.setValor(UtilValores.converteStringBigDecimal(editValor.getText().toString().trim()));
            receita.setData(UtilDatas.convertStringData(tvData.getText().toString()));

            if (tbButtonRecebidoNaoRecebido.isChecked()) {
                receita.setReceitRecebida(ReceitaRecebida.S);
            } else {
                receita.setReceitRecebida(ReceitaRecebida.N);
            }


            AppCompatSpinner spinnerTipoReplicar = (AppCompatSpinner) findViewById(R.id.spinnerTipoReplicar);
            LinearLayout linearReceitaRepetida = (LinearLayout) findViewById(R.id.linearRepetirReceitas);
            // so altera o tipo replicar caso a linear de replicar esteja visivel
            if (linearReceitaRepetida.getVisibility() == View.VISIBLE) {
                spinnerVisible = true;
            } else {
                spinnerVisible = false;
            }

            // The position is read even when the spinner is hidden; in that case the update path
            // keeps the stored type instead.
            tipoReplicar = spinnerTipoReplicar.getSelectedItemPosition();
        }

        @Override
        protected String doInBackground(Void... params) {

            try {

                ReceitaDao receitaDao = new ReceitaDao(CadastroReceitaActivity.this);

                // A record that starts new copies, or an edited series original, is flagged as
                // repeated and given the type chosen at spinner position 0, 1 or 2.
                if ((mesesReplicar > BigDecimal.ZERO.intValue()) || (receitaEditar != null && EnumTipoRegistroEdicao.ORIGINAL_REPLICADO.equals(tipoRegistroEdicao))) {
                    receita.setRegistroFoiRepeido(EnumSimNao.SIM);

                    if (tipoReplicar == 0) {
                        receita.setTipoReplicarRegistro(EnumTipoReplicarRegistro.MENSALMENTE);
                    } else if (tipoReplicar == 1) {
                        receita.setTipoReplicarRegistro(EnumTipoReplicarRegistro.QUINZENALMENTE);
                    } else if (tipoReplicar == 2) {
                        receita.setTipoReplicarRegistro(EnumTipoReplicarRegistro.SEMANALMENTE);
                    }
                }

                // After the insert, the generated id is put on the object because the copies below
                // refer back to it as their original.
                if ("I".equals(acao)) {
                    Long idReceitaIncluida = receitaDao.incluir(receita);
                    receita.setId(idReceitaIncluida);
                } else {

                    // The update keeps the edited record's id and its place in the series; only
                    // the form fields and, when allowed, the repeat type change.
                    receita.setId(receitaEditar.getId());
                    receita.setNumeroReplicado(receitaEditar.getNumeroReplicado());
                    receita.setQuantidadeReplicado(receitaEditar.getQuantidadeReplicado());

                    // caso o spinner nao esteja visivel nao altera o tipo de replicar
                    EnumTipoReplicarRegistro tipoReplicar = receitaEditar.getTipoReplicarRegistro();
                    if (spinnerVisible) {
                        tipoReplicar = receita.getTipoReplicarRegistro();
                    }


                    receita.setTipoReplicarRegistro(tipoReplicar);

                    receitaDao.alterar(receita);
                }

                // The copies below reuse receita; the caller gets the saved record's date, received
                // state and number, not the last copy's.
                Calendar dataGravada = receita.getData();
                ReceitaRecebida recebidaGravada = receita.getReceitRecebida();
                Integer numeroGravado = receita.getNumeroReplicado();
                // Changes are pushed to the rest of the series only with the switch on while
                // editing a record that is part of a series.
                if (replicarAlteracoes && receitaEditar != null && !(EnumTipoRegistroEdicao.NAO_REPLICADO.equals(tipoRegistroEdicao))) {


                    if (EnumTipoRegistroEdicao.ITEM_REPLICADO.equals(tipoRegistroEdicao)) {

                        // Editing a copy updates every record of its series through the DAO, using
                        // the original's id taken from the edited copy.
                        receita.setIdOriginalRegestroRepetido(receitaEditar.getIdOriginalRegestroRepetido());

                        receitaDao.alterarTodasReceitasReplicadas(receita);

                    } else {

                        // Editing the original rebuilds the series: the old copies are deleted and
                        // the same number is inserted again from the new values. For example, 3
                        // deleted copies give quantity 4 and new copies numbered 2, 3 and 4.
                        Integer quantidadeDeletadas = receitaDao.deletarTodasReceitaReplicados(receitaEditar.getId());
                        receita.setIdOriginalRegestroRepetido(receitaEditar.getId());
                        receita.setQuantidadeReplicado(quantidadeDeletadas + 1);
                        Calendar calendarData = (Calendar) receita.getData().clone();
                        Integer diaMes = receita.getData().get(Calendar.DAY_OF_MONTH);
                        // The period comes from the original's stored type code, not from the
                        // spinner, which is hidden for originals.
                        int tipoReplicar = receita.getTipoReplicarRegistro().getCodigo();
                        // The copies are not flagged as repeated themselves; only the original
                        // carries that flag.
                        receita.setRegistroFoiRepeido(null);

                        for (int i = 1; i <= quantidadeDeletadas; i++) {

                            // calendarData is a clone of the original's date, so the saved
                            // original's Calendar is not moved. Every inserted copy is one period
                            // after the one before it.
                            calendarData = configuraDataReplicar(calendarData, tipoReplicar, diaMes);

                            receita.setData(calendarData);
                            receita.setNumeroReplicado(i + 1);

                            // Every copy, new or rebuilt, starts as not received, whatever was
                            // chosen for the saved record.
                            receita.setReceitRecebida(ReceitaRecebida.N);

                            receitaDao.incluir(receita);
                            publishProgress(i);
                        }
                    }

                } else if (mesesReplicar > BigDecimal.ZERO.intValue()) {
                    receita.setRegistroFoiRepeido(null);
                    // New copies point to the record just saved as their original, and each is
                    // numbered from 2 up to mesesReplicar + 1.
                    receita.setIdOriginalRegestroRepetido(receita.getId());
                    receita.setQuantidadeReplicado(mesesReplicar + 1);
                    Calendar calendarData = (Calendar) receita.getData().clone();
                    Integer diaMes = receita.getData().get(Calendar.DAY_OF_MONTH);

                    for (int i = 1; i <= mesesReplicar; i++) {

                        // Each step starts from the previous copy's date, but passes the first
                        // record's day so monthly steps are worked out from that day.
                        calendarData = configuraDataReplicar(calendarData, tipoReplicar, diaMes);

                        receita.setData(calendarData);
                        receita.setNumeroReplicado(i + 1);

                        receita.setReceitRecebida(ReceitaRecebida.N);

                        receitaDao.incluir(receita);
                        publishProgress(i);
                    }
                }
                // Restoring these fields means onPostExecute returns the saved record as it was
                // written, not as the last copy was.
                receita.setData(dataGravada);
                receita.setReceitRecebida(recebidaGravada);
                receita.setNumeroReplicado(numeroGravado);

                return "OK";
            } catch (Exception e) {
                // Any failure, a DAO error included, ends the task with this message instead of an
                // exception, and onPostExecute shows it as a toast.
                return "Erro " + e.getMessage();
            }
        }

        /**
         * método responsável por calcular a data a replicar, conforme o tipo selecionado para replicar.
         * mensalmente add 1 mês na data, quinzenalmente add 15 dias e semanalmente 7 dias
         */
        public Calendar configuraDataReplicar(Calendar calendarData, int tipoReplicar, int diaMes) {

            // mensalmente
            if (tipoReplicar == 0) {

                // Calendar.add clamps the day when the next month is shorter, for example day 31
                // becomes day 30, so the day is then set again from the helper, which is given the
                // first record's day.
                calendarData.add(Calendar.MONTH, 1);

                calendarData.set(Calendar.DAY_OF_MONTH, UtilDatas.pegaUltimoDiaValidoMes(calendarData, diaMes));

                // quinzenalmente
            } else if (tipoReplicar == 1) {

                //fixo para adicionar 15
                calendarData.add(Calendar.DAY_OF_MONTH, 15);

            } else if (tipoReplicar == 2) {

                // semanalmente
                calendarData.add(Calendar.DAY_OF_MONTH, 7);
            }

            // Returns the same Calendar it was given after moving it; any other type value leaves
            // the date unchanged.
            return calendarData;
        }

        @Override
        protected void onProgressUpdate(final Integer... values) {
            // Sets the bar to the current copy number and shows progress as that number out of
            // mesesReplicar.
            progressDialog.setProgress(values[0]);
            progressDialog.setMessage(getResources().getString(R.string.replicando_receitas) + " " + values[0].toString() + "  " + getResources().getString(R.string.de) + " " + mesesReplicar);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (progressDialog != null) {
                // The dialog exists only when onPreExecute decided there was replication work.
                progressDialog.dismiss();
            }
            if ("OK".equals(s)) {

                // The same condition as in onPreExecute picks the "saved and replicated" message
                // over the plain "saved" one.
                if ((mesesReplicar > BigDecimal.ZERO.intValue()) || (replicarAlteracoes && receitaEditar != null && !(EnumTipoRegistroEdicao.NAO_REPLICADO.equals(tipoRegistroEdicao)))) {
                    UtilMessage.toastNormal(CadastroReceitaActivity.this, getResources().getString(R.string.receita_gravada_replicada));
                } else {
                    UtilMessage.toastNormal(CadastroReceitaActivity.this, getResources().getString(R.string.receita_gravada));
                }
                if ("A".equals(acao)) {
                    Intent intent = new Intent();
                    // After an update, the caller receives the changed record under "ALTERADO"
                    // with result code 2 and this screen closes.
                    intent.putExtra("ALTERADO", receita);
                    setResult(2, intent);
                    finalizar();
                } else {
                    limparCampos();
                    editValor.requestFocus();
                    // After an insert the screen stays open and cleared for the next entry; result
                    // code 3 tells the caller that something was added.
                    setResult(3);
                }

            } else {
                // On failure nothing is cleared or closed, so the user can correct the data and
                // save again.
                UtilMessage.toastNormal(CadastroReceitaActivity.this, s);
            }
        }
    }
}
