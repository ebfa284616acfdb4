/*
 * Android screen for creating or editing an expense (Gasto), with optional repetition of a new
 * expense over later dates and propagation of edits across a repeated series. onCreate builds the
 * form and fills the category spinner. It then loads the record to edit, either from the EDITAR
 * extra or by the ID_GASTO extra through GastoDao. Saving from the menu validates the form and
 * starts ManterGastoTask, which reads the widgets on the UI thread, writes through GastoDao in the
 * background, and then reports back with a toast, a result code and either closing or clearing the
 * form. The activity fields gastoEditar and tipoRegistroEdicao are shared by the layout setup, the
 * task and its progress dialog, and they decide whether a save is an insert, an edit, a new series
 * or a series update.
 */
package medida.na.gasto.gastonamedida.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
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
import android.widget.Spinner;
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
import medida.na.gasto.gastonamedida.entidade.CategoriaGasto;
import medida.na.gasto.gastonamedida.entidade.Gasto;
import medida.na.gasto.gastonamedida.enums.EnumSimNao;
import medida.na.gasto.gastonamedida.enums.EnumTipoRegistroEdicao;
import medida.na.gasto.gastonamedida.enums.EnumTipoReplicarRegistro;
import medida.na.gasto.gastonamedida.enums.GastoPago;
import medida.na.gasto.gastonamedida.exceptions.ErroaAoGravarDados;
import medida.na.gasto.gastonamedida.persistencia.CategoriaGastoDao;
import medida.na.gasto.gastonamedida.persistencia.GastoDao;
import medida.na.gasto.gastonamedida.util.Util;
import medida.na.gasto.gastonamedida.util.UtilDatas;
import medida.na.gasto.gastonamedida.util.UtilMaskValor;
import medida.na.gasto.gastonamedida.util.UtilMessage;
import medida.na.gasto.gastonamedida.util.UtilValores;

/**
 * Acts as its own listener for the material date picker; picking a date only rewrites the date
 * text, which is parsed again when saving.
 */
public class CadastroGastoActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, DialogInterface.OnCancelListener {

    public static final Integer BROADCAST_ID_GASTOS_DIA = 1;
    public static final String BROADCAST_RECEIVER_GASTOS_DIA = "BROADCAST_RECEIVER_GASTOS_DIA";

    // String com chave para o ID do gasto via intent
    public static final String ID_GASTO  = "ID_GASTO";

    private Toolbar mToolbar;
    private TextView tvData;
    /**
     * Record being edited; null means the form inserts a new expense, and the save menu item picks
     * alterar or incluir on that basis.
     */
    private Gasto gastoEditar;
    /**
     * textViewMesesReplicar holds the total number of entries a new series should have, counting
     * the saved record itself.
     */
    private EditText tvValor, textViewMesesReplicar;
    private TextView tvId;
    private TextView tvDescricao;
    private ToggleButton tbButtonPagoNaoPago;
    private Spinner spinnerCategoria;
    /**
     * How the edited record relates to a repeated series; set only in onCreate when a record is
     * loaded, so it stays null for new expenses.
     */
    private EnumTipoRegistroEdicao tipoRegistroEdicao;
    // Variaveis para manipulacao do DataPiker
    private int year;
    /**
     * Calendar month index, zero-based, filled by initDatePiker from the date text together with
     * year and day.
     */
    private int month;
    private int day;

    public CadastroGastoActivity() {
        gastoEditar = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_open_out_right_activity, R.anim.slide_open_in_right_activity);
        setContentView(R.layout.activity_cadastro_gasto_new);
        iniciarToolbar();
        Intent intent = getIntent();
        // The whole record may arrive serialized under EDITAR; otherwise a record id under
        // ID_GASTO is tried below.
        gastoEditar = (Gasto) intent.getSerializableExtra("EDITAR");
        iniciarComponentesView();
        // Runs before the lookup by ID_GASTO, so the visibility choices it makes for the
        // repetition section see only a record passed under EDITAR.
        prepararComponentesView();
        // The category list must be loaded before carregarDadosEditar, which selects the edited
        // record's category by scanning the spinner items.
        preencherCategoria(null);
        prepararSpinnerTipoReplicar();
        // inicializa mascara para valores
        UtilMaskValor.setaMascara(tvValor);
        if (gastoEditar == null) {
            long idGasto = intent.getLongExtra(ID_GASTO, 0L);
            // A zero or missing id leaves gastoEditar null, so the screen opens as an insert.
            if (idGasto > 0) {
                GastoDao gastoDao = new GastoDao(this);
                try {
                    gastoEditar = gastoDao.consultarGasto(idGasto);
                } catch (ErroaAoGravarDados e) {
                    // If the lookup fails the error is logged and shown, and the screen continues
                    // as a new expense form.
                    Log.d("onCreta", e.getMessage());
                    UtilMessage.toastLong(this, e.getMessage());
                }

            }
        }

        if (intent.getLongExtra(ID_GASTO, 0L) > 0) {
            // aberto a partir de um id: a data do sistema volta a ser o dia atual
            UtilDatas.setDataSistemaRoot(Calendar.getInstance());
        }
        if (gastoEditar != null) {
            // The edit type must be set before any save, since ManterGastoTask and preparaProgress
            // branch on it.
            tipoRegistroEdicao = getTipoRegistroEdicao(gastoEditar);
            carregarDadosEditar();
            //traz o foco para o edit valor e coloca  o texto no final
            tvValor.requestFocus(tvValor.length());
        } else {
            // A new expense starts on the date kept in UtilDatas rather than on the device clock
            // directly.
            tvData.setText(UtilDatas.converteDataString(UtilDatas.getDataSistemaRoot()));
        }
        // Keeps the soft keyboard closed when the screen opens, even though the value field may
        // have taken focus above.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    } //onCreate

    /**
     * The position chosen here is read as tipoReplicar in ManterGastoTask, where positions 0, 1
     * and 2 mean monthly, every 15 days and weekly, so the order of the tipoReplicarDados array
     * must match.
     */
    public void prepararSpinnerTipoReplicar(){
        AppCompatSpinner spinner = (AppCompatSpinner) findViewById(R.id.spinnerTipoReplicar);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.tipoReplicarDados));
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);
    }
    /**
     * Prepara componentes de tela adicionando controles para data e desbilitando componentes
     * do repetir gastos quando o item foi repetido
     */
    public void prepararComponentesView(){
        LinearLayout linearData = (LinearLayout) findViewById(R.id.linearData);
        if (linearData != null) {
            linearData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening is deferred by Util.getDelayItemClick milliseconds through a Handler
                    // on the main thread instead of happening inside the click.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showDateDialog();
                        }
                    }, Util.getDelayItemClick());
                }
            });
        }
        // Aqui será tratado a logica para habilitar ou deshalibitar os componentes do repetir gastos
        LinearLayout linearDadosGastoRepetido = (LinearLayout) findViewById(R.id.linearDadosGastoRepetido);
        final LinearLayout linearRepetirGastos = (LinearLayout) findViewById(R.id.linearRepetirGastos);
        // Three layouts: the original of a series hides the repeat inputs but shows the switch
        // that decides whether edits spread to the copies; a copy hides both; a new or unrepeated
        // expense shows only the repeat inputs.
        if (gastoEditar != null && EnumSimNao.SIM.equals(gastoEditar.getRegistroFoiRepeido())) {
            // se ele estiver editando e foi o gasto original do repetir gastos não permite alterar os dados
            // de replicação
            linearRepetirGastos.setVisibility(View.GONE);
            // coloca listener para facilitar a alteracao do switch ao tocar na linha
            linearDadosGastoRepetido.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SwitchCompat switchCompat = (SwitchCompat) findViewById(R.id.switchAlterarRegistrosRecorrente);
                    switchCompat.setChecked(!switchCompat.isChecked());
                }
            });
        } else if (gastoEditar != null && gastoEditar.getIdOriginalRegestroRepetido() > BigDecimal.ZERO.longValue()) {
            linearRepetirGastos.setVisibility(View.GONE);
            linearDadosGastoRepetido.setVisibility(View.GONE);
        } else {
            linearDadosGastoRepetido.setVisibility(View.GONE);
        }

        // Same deferred opening as the date row, for the dialog that creates a category.
        TextView tvNewCategoria = (TextView) findViewById(R.id.buttonNewCategoria);
        tvNewCategoria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exibeDialogCategoria();
                    }
                }, Util.getDelayItemClick());
            }
        });
    }

    /**
     * The dialog's text field is read only when OK is pressed; cancel closes it without touching
     * the spinner.
     */
    private void exibeDialogCategoria() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // definindo o layout personalizado.
        final View view = getLayoutInflater().inflate(R.layout.entrada_categoria_dialog,null);
        builder.setView(view);
        builder.setTitle(R.string.title_activity_cadastro_categoria_gasto);

        builder.setPositiveButton(R.string.mdtp_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // recupera componente no view do diálogo
                final EditText editTextDescricaoCategoria = (EditText) view.findViewById(R.id.ed_descricao_categoria);
                // adiciona a categoria ao banco
                adicionaCaterogia(editTextDescricaoCategoria.getText().toString());
            }
        });
        builder.setNegativeButton(R.string.cancela,null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Blank or whitespace-only text is rejected with a toast; otherwise the category is inserted,
     * given the id returned by the DAO, and the spinner is reloaded with it selected. Any
     * exception from the insert is caught and shown, leaving the current spinner as it was.
     */
    public void adicionaCaterogia(String descricao) {
        if (!descricao.isEmpty() && descricao.trim().length() > BigDecimal.ZERO.intValue()) {
            // instancia nova categoria e pesistencia
            CategoriaGasto categoria = new CategoriaGasto();
            CategoriaGastoDao dao = new CategoriaGastoDao(this);

            categoria.setDsecricao(descricao);
            try {
                Long gravou = dao.incluir(categoria);
                // The DAO returns a Long id, narrowed to int here for CategoriaGasto.
                categoria.setId(gravou.intValue());
                UtilMessage.toastLong(this, getResources().getString(R.string.categoria_gravada));
                // recarrega categorias
                preencherCategoria(categoria);
            } catch (Exception e) {
                e.printStackTrace();
                UtilMessage.toastLong(this, getResources().getString(R.string.erro_incluir_categoria) +": " + e.getMessage());
            }
        } else {
            UtilMessage.toastLong(this, getResources().getString(R.string.preencha_categoria));
        }
    }

    private void exibeMensagemNaoData() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.aviso);
        builder.setMessage("A data só pode ser Alterada a partir do item que foi feita a replicação");
        builder.setPositiveButton(R.string.mdtp_ok, null);
        builder.show();
    }

    /**
     * The repeated flag wins over the original-id check. Example: flag SIM gives
     * ORIGINAL_REPLICADO even with an original id set; flag not SIM with original id 12 gives
     * ITEM_REPLICADO; neither gives NAO_REPLICADO.
     */
    private EnumTipoRegistroEdicao getTipoRegistroEdicao(Gasto gastoEditar) {
        if (EnumSimNao.SIM.equals(gastoEditar.getRegistroFoiRepeido())) {
            return EnumTipoRegistroEdicao.ORIGINAL_REPLICADO;
        } else if (gastoEditar.getIdOriginalRegestroRepetido() > BigDecimal.ZERO.longValue()) {
            return EnumTipoRegistroEdicao.ITEM_REPLICADO;
        }
        return EnumTipoRegistroEdicao.NAO_REPLICADO;
    }

    public void iniciarComponentesView() {
        tvData = (TextView) findViewById(R.id.tv_data);
        tvValor = (EditText) findViewById(R.id.tv_valor);
        tvId = (TextView) findViewById(R.id.id_gasto);
        tvDescricao = (TextView) findViewById(R.id.tv_descricao);
        tbButtonPagoNaoPago = (ToggleButton) findViewById(R.id.tb_button_pago_nao_pago);
        spinnerCategoria = (Spinner) findViewById(R.id.spinner_categoria);
        // The colour is refreshed on every tap; places that call setChecked in code call
        // controlaCorButton themselves.
        tbButtonPagoNaoPago.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlaCorButton();
            }
        });

        textViewMesesReplicar = (EditText) findViewById(R.id.text_view_meses_replicar);
    }

    public void iniciarToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.tb_cadastro_gasto);
        mToolbar.setTitle(getResources().getString(R.string.title_activity_cadastro_gasto));
        setSupportActionBar(mToolbar);
        // habilita o botao voltar
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Fills the form from gastoEditar; requires preencherCategoria to have run so the spinner
     * holds the categories to match.
     */
    private void carregarDadosEditar() {
        tvId.setText(String.valueOf(gastoEditar.getId()));
        tvValor.setText(UtilValores.converteBigDecimalString(gastoEditar.getValor()));
        tvDescricao.setText(gastoEditar.getDescricao());
        tvData.setText(UtilDatas.converteDataString(gastoEditar.getDataGasto()));
        if (GastoPago.S.equals(this.gastoEditar.getGastoPago())) {
            tbButtonPagoNaoPago.setChecked(true);
        } else {
            tbButtonPagoNaoPago.setChecked(false);
        }

        // setChecked does not go through the click listener, so the colour is set explicitly.
        controlaCorButton();

        // Matches by category id with equals; if no item matches, the spinner keeps its default
        // selection.
        for (int i = 0; i < spinnerCategoria.getCount(); i++) {
            CategoriaGasto cg = (CategoriaGasto) spinnerCategoria.getItemAtPosition(i);
            if (gastoEditar.getCategoria().getId().equals(cg.getId())) {
                spinnerCategoria.setSelection(i);
                break;
            }
        }
    }

    /**
     * Reloads every category from the DAO into a new spinner adapter; pass null to keep the
     * default first selection. Errors while listing are shown as a toast and leave the previous
     * adapter in place.
     */
    private void preencherCategoria(CategoriaGasto categoriaGasto) {
        CategoriaGastoDao categoriaGastoDao = new CategoriaGastoDao(this);
        try {
            List<CategoriaGasto> listaCategoriaGasto = categoriaGastoDao.listar();
            final ArrayAdapter<CategoriaGasto> adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, listaCategoriaGasto);
            adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            spinnerCategoria.setAdapter(adapter);
            // deixa selecionado a categoria recem adicionada
            if (categoriaGasto != null){
                // indexOf finds the new category only if CategoriaGasto equality matches the
                // object just inserted against its reloaded list entry.
                spinnerCategoria.setSelection(listaCategoriaGasto.indexOf(categoriaGasto));
            }
        } catch (Exception e) {
            UtilMessage.toastLong(this, "Erro: " + e.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cadastro_gasto, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, so the menu event is always treated as handled here.
        int id = item.getItemId();
        if (id == R.id.gravar) {
            if (gastoEditar != null) {
                alterar();
            } else {
                incluir();
            }
        } else if( id == android.R.id.home){
            finalizar();
        }
        return true;
    }

    public void finalizar() {
        finish();
    }


    /**
     * Value is checked before description, so at most one field error is set per attempt; a value
     * error hides a missing description until the next save.
     */
    private boolean validarDados() {
        boolean retorno = true;
        String valor   = tvValor.getText().toString();
        String descricao = tvDescricao.getText().toString();
        if ("".equals(valor) || valor.toString().trim().length() == 0) {
            tvValor.setError("Preencha o valor");
            retorno = false;
        } else if ("".equals(descricao) || descricao.toString().trim().length() == 0) {
            tvDescricao.setError("Preencha a descrição");
            retorno = false;
        }
        return retorno;
    }

    /**
     * Date and category are left as they were so several expenses can be entered in a row; the
     * paid toggle goes back to paid.
     */
    public void limparCampos() {
        tvValor.setText(null);
        tvDescricao.setText(null);
        tbButtonPagoNaoPago.setChecked(true);
        textViewMesesReplicar.setText(null);
        controlaCorButton();
    }

    /**
     * Returns a configured dialog when a new series is created or a series record is edited, and a
     * bare one otherwise; callers show it only under their own condition. A new series gets a
     * horizontal bar with max mesesReplicar, e.g. 2 copies give max 2; series edits get an
     * indeterminate dialog with no count.
     */
    private ProgressDialog preparaProgress(Integer mesesReplicar) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        // caso for inclusao ou edicao e for necessario replicar os dados será chamado o progress
        if (mesesReplicar > BigDecimal.ZERO.intValue() || (gastoEditar != null && !EnumTipoRegistroEdicao.NAO_REPLICADO.equals(tipoRegistroEdicao))) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(R.string.aguarde);
            if (gastoEditar != null && !EnumTipoRegistroEdicao.NAO_REPLICADO.equals(tipoRegistroEdicao)) {
                progressDialog.setMessage(getResources().getString(R.string.relicando_alteracoes));
                progressDialog.setIndeterminate(true);
            } else {
                progressDialog.setMessage(getResources().getString(R.string.replicando_gastos)  + " " + mesesReplicar.toString());
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(mesesReplicar);
            }
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);

        }
        return progressDialog;
    } // preparaProgress

    public void incluir(){
        if (validarDados()) {
            new ManterGastoTask("I").execute();
        }

    }

    public void alterar(){
        if (validarDados()) {
            new ManterGastoTask("A").execute();
        }
    }

    /**
     * Parses the date text back into a Calendar, so the picker always starts from whatever the
     * field currently shows.
     */
    public void initDatePiker() {
        final Calendar instance = UtilDatas.convertStringData(tvData.getText().toString());
        year = instance.get(Calendar.YEAR);
        month = instance.get(Calendar.MONTH);
        day = instance.get(Calendar.DAY_OF_MONTH);
    }

    private void showDateDialog(){
        initDatePiker();
        final Calendar calendario = Calendar.getInstance();
        calendario.set(this.year, this.month,this.day);
        DatePickerDialog datePickerDialog = new DatePickerDialog();
        datePickerDialog = DatePickerDialog.newInstance(this,
                calendario.get(Calendar.YEAR),
                calendario.get(Calendar.MONTH),
                calendario.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setOnDateSetListener(this);
        datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        // Calendar months are zero-based, so one is added: day 5 with month index 2 becomes 05/03
        // followed by the year.
        tvData.setText(String.format("%02d",day).toString() + "/" + String.format("%02d",month+1).toString() + "/" + String.format("%02d",year).toString());
    }

    // method que controle a cor do button pago/nao pago
    public void controlaCorButton(){
        // Green for paid (checked), red for unpaid.
        if (tbButtonPagoNaoPago.isChecked())
            tbButtonPagoNaoPago.setTextColor(getResources().getColor(android.R.color.holo_green_light));
        else
            tbButtonPagoNaoPago.setTextColor(getResources().getColor(android.R.color.holo_red_light));
    }


    private class ManterGastoTask extends AsyncTask<Void, Integer, String> {

        private ProgressDialog progressDialog;
        private Gasto gasto;
        /**
         * Number of extra copies to create, after subtracting the saved record from the typed
         * count.
         */
        private Integer mesesReplicar = 0;
        private String acao;
        /**
         * State of the propagation switch at save time; acted on only when editing a record that
         * belongs to a series.
         */
        private boolean replicarAlteracoes;
        /**
         * Spinner position for the repeat interval; in the master-propagation path it is
         * overwritten with the stored type's code.
         */
        private int tipoReplicar;
        /**
         * Whether the repeat section was visible; on update, a hidden section means the stored
         * repeat type is kept.
         */
        private boolean spinnerVisible;

        ManterGastoTask(String acao) {
            this.acao = acao;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (textViewMesesReplicar.getText().toString().trim().length() > 0) {
                // The typed count includes the record itself, so it is reduced by one: typing 3
                // gives 2 copies and a series of 3, while typing 1 gives 0 and a plain save. Text
                // that is not an integer makes Integer.parseInt throw here, outside
                // doInBackground's catch.
                mesesReplicar = Integer.parseInt(textViewMesesReplicar.getText().toString().trim());
                if (mesesReplicar > 0) {
                    mesesReplicar --;
                }
            }
            // pega o estado do switch para definir se irá replicar ou nao
            SwitchCompat switchAlterarRegistrosRecorrente = (SwitchCompat) findViewById(R.id.switchAlterarRegistrosRecorrente);
            replicarAlteracoes = switchAlterarRegistrosRecorrente.isChecked();
            // prepara o progress dialog caso tenha necessidade
            if (mesesReplicar > BigDecimal.ZERO.intValue() ||
                    ( replicarAlteracoes && gastoEditar != null  && !EnumTipoRegistroEdicao.NAO_REPLICADO.equals(tipoRegistroEdicao)) ) {
                progressDialog = preparaProgress(mesesReplicar);
                progressDialog.show();
            }

            gasto = new Gasto();

            final CategoriaGasto categoriaGasto = (CategoriaGasto) spinnerCategoria.getSelectedItem();
            gasto.setCategoria(categoriaGasto);
            gasto.setDescricao(tvDescricao.getText().toString());
            // Value and date are parsed back from their display text by UtilValores and UtilDatas.
            gasto.setValor(UtilValores.converteStringBigDecimal(tvValor.getText().toString()));
            gasto.setDataGasto(UtilDatas.convertStringData(tvData.getText().toString()));
            if (tbButtonPagoNaoPago.isChecked())
                gasto.setGastoPago(GastoPago.S);
            else
                gasto.setGastoPago(GastoPago.N);

            AppCompatSpinner spinner = (AppCompatSpinner) findViewById(R.id.spinnerTipoReplicar);
            LinearLayout linearRepetirGastos = (LinearLayout) findViewById(R.id.linearRepetirGastos);
            if (linearRepetirGastos.getVisibility() == View.VISIBLE) {
                spinnerVisible = true;
            } else {
                spinnerVisible = false;
            }
            // Read on the UI thread because doInBackground must not touch views.
            tipoReplicar = spinner.getSelectedItemPosition();

        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                Long idGravado;
                GastoDao gastoDao = new GastoDao(CadastroGastoActivity.this);
                // se existe quantidade de meses para replicar ou o gasto está sendo editado popula
                // o atributo que defini o registro se foi o registro principal da replicação
                if (mesesReplicar > BigDecimal.ZERO.intValue() ||
                       ( gastoEditar != null && EnumTipoRegistroEdicao.ORIGINAL_REPLICADO.equals(tipoRegistroEdicao) )){
                    gasto.setRegistroFoiRepeido(EnumSimNao.SIM);

                    if (tipoReplicar == 0) {
                        gasto.setTipoReplicarRegistro(EnumTipoReplicarRegistro.MENSALMENTE);
                    } else if (tipoReplicar == 1) {
                        gasto.setTipoReplicarRegistro(EnumTipoReplicarRegistro.QUINZENALMENTE);
                    } else if (tipoReplicar == 2) {
                        gasto.setTipoReplicarRegistro(EnumTipoReplicarRegistro.SEMANALMENTE);
                    }
                }

                // An insert takes the generated id so the copies below can point back to it; an
                // update reuses gastoEditar's id and series numbering.
                if ("I".equals(acao)) {
                    idGravado = gastoDao.incluir(gasto);
                    gasto.setId(idGravado);
                } else {
                    gasto.setId(gastoEditar.getId());
                    gasto.setNumeroReplicado(gastoEditar.getNumeroReplicado());
                    gasto.setQuantidadeReplicado(gastoEditar.getQuantidadeReplicado());
                    // When the repeat section was hidden, the type chosen above is ignored in
                    // favour of the stored one.
                    gasto.setTipoReplicarRegistro(
                            spinnerVisible? gasto.getTipoReplicarRegistro(): gastoEditar.getTipoReplicarRegistro());
                    gastoDao.alterar(gasto);
                } // else

                // The copies below reuse gasto; the caller gets the saved record's date, paid
                // state and number, not the last copy's.
                Calendar dataGravada = gasto.getDataGasto();
                GastoPago gastoPagoGravado = gasto.getGastoPago();
                Integer numeroGravado = gasto.getNumeroReplicado();
                // verifica se deve propagar as alteracoes nos registros repicados
                if (replicarAlteracoes && gastoEditar != null && !EnumTipoRegistroEdicao.NAO_REPLICADO.equals(tipoRegistroEdicao)){
                    if (EnumTipoRegistroEdicao.ITEM_REPLICADO.equals(tipoRegistroEdicao)) {
                        // faz um update de todos os gastos que foram repedios
                        gasto.setIdOriginalRegestroRepetido(gastoEditar.getIdOriginalRegestroRepetido());
                        // For a copy, one DAO call updates the whole series found through its
                        // original id.
                        gastoDao.alterarTodosGastosReplicados(gasto);
                    } else {
                        // se estiver editando o registro mestre e ele foi replicado faz a propagacao
                        Integer quantidadeExcluida = gastoDao.deletarTodosGastosReplicados(gastoEditar.getId());
                        gasto.setIdOriginalRegestroRepetido(gastoEditar.getId());
                        gasto.setQuantidadeReplicado(quantidadeExcluida + 1);//+1 é por causa do registro  master
                        // The clone keeps the master's saved date from being advanced by
                        // configuraDataReplicar, which mutates the Calendar it is given.
                        Calendar dataGasto = (Calendar) gasto.getDataGasto().clone();
                        Integer diaMes = gasto.getDataGasto().get(Calendar.DAY_OF_MONTH);
                        // The interval comes from the stored type's code, which
                        // configuraDataReplicar reads as 0, 1 or 2.
                        tipoReplicar = gasto.getTipoReplicarRegistro().getCodigo();
                        // Copies are inserted with the flag cleared so only the master counts as
                        // the series original.
                        gasto.setRegistroFoiRepeido(null);
                        for (int i = 1; i <= quantidadeExcluida; i++) {
                            dataGasto = configuraDataReplicar(dataGasto, tipoReplicar, diaMes);
                            gasto.setNumeroReplicado(i+1);
                            gasto.setDataGasto(dataGasto);
                            gasto.setGastoPago(GastoPago.N);
                            gastoDao.incluir(gasto);
                        }
                    }
                } else if (mesesReplicar > BigDecimal.ZERO.intValue()) {
                    gasto.setRegistroFoiRepeido(null);
                    gasto.setIdOriginalRegestroRepetido(gasto.getId());
                    gasto.setQuantidadeReplicado(mesesReplicar + 1); //+1 é por causa do registro  master
                    Calendar dataGasto = (Calendar) gasto.getDataGasto().clone();
                    // diaMes keeps the starting day so each monthly step can return to it after a
                    // shorter month.
                    Integer diaMes = gasto.getDataGasto().get(Calendar.DAY_OF_MONTH);
                    for (int i = 1; i <= mesesReplicar; i++) {
                        dataGasto = configuraDataReplicar(dataGasto, tipoReplicar, diaMes);
                        gasto.setDataGasto(dataGasto);
                        gasto.setNumeroReplicado(i+1);
                        gasto.setGastoPago(GastoPago.N);
                        gastoDao.incluir(gasto);
                        publishProgress(i);
                    }
                }
                gasto.setDataGasto(dataGravada);
                gasto.setGastoPago(gastoPagoGravado);
                gasto.setNumeroReplicado(numeroGravado);
                // Success is signalled by the exact string OK; onPostExecute treats anything else
                // as an error message to display.
                return "OK";
            } catch (Exception e) {
                // Any failure, including one partway through the copies, stops the loop and
                // returns the message; records inserted before the failure are not removed here.
                return "Erro: " + e.getMessage();
            }
        }

        /**
         * Advances the given Calendar in place and returns it. 0 adds one month and then sets the
         * day from UtilDatas.pegaUltimoDiaValidoMes for the original day; 1 adds 15 days; 2 adds 7
         * days; any other value returns the date unchanged.
         */
        public Calendar configuraDataReplicar(Calendar dataGasto, int tipoReplicar, int diaMes) {
            if (tipoReplicar == 0) {
                // Calendar.add keeps the result inside the target month, e.g. the 31st plus one
                // month lands on the last day of a 30-day month, before the day is set again.
                dataGasto.add(Calendar.MONTH, 1);
                dataGasto.set(Calendar.DAY_OF_MONTH, UtilDatas.pegaUltimoDiaValidoMes(dataGasto, diaMes).intValue());
            } else if (tipoReplicar == 1) {
                dataGasto.add(Calendar.DAY_OF_MONTH, 15);
            } else if (tipoReplicar == 2) {
                dataGasto.add(Calendar.DAY_OF_MONTH, 7);
            }

            return dataGasto;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Called only from the new-series loop, where the dialog is the horizontal one; the
            // message reads e.g. 1 de 2 using the localized words.
            progressDialog.setProgress(values[0]);
            progressDialog.setMessage(getResources().getString(R.string.replicando_gastos)
                    + " " + values[0].toString() + "  " + getResources().getString(R.string.de) + " " + mesesReplicar.toString());
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if ("OK".equals(s)) {
                // The replicated toast uses the same condition that decided whether several
                // records were written.
                if (mesesReplicar > BigDecimal.ZERO.intValue() ||
                        ( replicarAlteracoes && gastoEditar != null && !EnumTipoRegistroEdicao.NAO_REPLICADO.equals(tipoRegistroEdicao)) ) {
                    UtilMessage.toastNormal(CadastroGastoActivity.this, getResources().getString(R.string.gasto_gravado_replicado));
                } else {
                    UtilMessage.toastNormal(CadastroGastoActivity.this, getResources().getString(R.string.gasto_gravado));
                }
                // An update closes the screen returning result code 2 with the saved Gasto under
                // ALTERADO; an insert stays open for the next entry and returns code 3.
                if ("A".equals(acao)) {
                    final Intent i = new Intent();
                    // envia a intent com o registro alterado para ser tratado no metodo onActivityResult
                    // caso for alteracao e finalisa
                    i.putExtra("ALTERADO", gasto);
                    setResult(2, i);
                    finalizar();
                } else {
                    // caso for inclusao limpar campos
                    limparCampos();
                    // coloca cursor no EditText Valor
                    tvValor.requestFocus();
                    setResult(3);
                }
            } else {
                // On error the form keeps its contents so the save can be retried.
                UtilMessage.toastNormal(CadastroGastoActivity.this, s);
            }
        }
    } // ManterGastoTask


}
