/*
 * Provides the screen for creating, editing and deleting an automatic operation, which is either a
 * recurring expense (Gasto) or a recurring income (Receita) with a periodicity and a registration
 * day. onCreate reads an optional operation from the intent: when one is present, the form is
 * filled from it and the delete menu appears; otherwise the form starts empty with the expense box
 * checked. Categories load in AsyncTasks whose results fill the shared category spinner, and in
 * edit mode the stored category is also selected. Saving rebuilds the operation from the widgets
 * in getOperacao and hands it to OperacaoAutomaticaNegocio. After a successful save or delete, the
 * screen sets its result code and closes.
 */
package medida.na.gasto.gastonamedida.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.entidade.CategoriaGasto;
import medida.na.gasto.gastonamedida.entidade.CategoriaReceita;
import medida.na.gasto.gastonamedida.entidade.Gasto;
import medida.na.gasto.gastonamedida.entidade.OperacaoAutomatica;
import medida.na.gasto.gastonamedida.entidade.Receita;
import medida.na.gasto.gastonamedida.enums.EnumPeridiocidadeOperacao;
import medida.na.gasto.gastonamedida.enums.EnumSimNao;
import medida.na.gasto.gastonamedida.enums.EnumTipoOperacao;
import medida.na.gasto.gastonamedida.enums.GastoPago;
import medida.na.gasto.gastonamedida.enums.ReceitaRecebida;
import medida.na.gasto.gastonamedida.interfaces.IviewBasicActivity;
import medida.na.gasto.gastonamedida.negocio.CategoriaGastoNegocio;
import medida.na.gasto.gastonamedida.negocio.CategoriaReceitaNegocio;
import medida.na.gasto.gastonamedida.negocio.OperacaoAutomaticaNegocio;
import medida.na.gasto.gastonamedida.persistencia.CategoriaGastoDao;
import medida.na.gasto.gastonamedida.persistencia.CategoriaReceitaDao;
import medida.na.gasto.gastonamedida.util.Util;
import medida.na.gasto.gastonamedida.util.UtilMaskValor;
import medida.na.gasto.gastonamedida.util.UtilMessage;
import medida.na.gasto.gastonamedida.util.UtilValores;

public class CadastroOperacaoAutomaticaActivity extends AppCompatActivity implements IviewBasicActivity, View.OnFocusChangeListener
{
    /**
     * Business layer that persists the operation on save, update and delete.
     */
    private OperacaoAutomaticaNegocio mOperacaoAutomaticaNegocio;
    /**
     * Operation being edited, or null in create mode; this null check decides the menu, the save
     * path and whether stored values are pre-selected.
     */
    private OperacaoAutomatica mOperacaoAutomatica;
    /**
     * Used by ListarCategoriasGastoTask on a background thread to load expense categories.
     */
    private CategoriaGastoNegocio mCategoriaGastoNegocio;
    private CategoriaReceitaNegocio mCategoriaReceitaNegocio;

    /**
     * Intent extra key under which the caller passes a serialized OperacaoAutomatica to open the
     * screen in edit mode.
     */
    public static final String EDITAR = "EDITAR";
    public static final String BROADCAST_RECEIVER_OPERACOES_AUTOMATICAS = "BROADCAST_RECEIVER_OPERACOES_AUTOMATICAS";
    /**
     * Result code passed to setResult after a successful save, update or delete, so the caller can
     * tell that the list changed.
     */
    public static final int ID_BROADCAST_RECEIVER_OPERACOES_AUTOMATICAS = 2;

    private AppCompatCheckBox checkGasto;
    private AppCompatCheckBox checkReceita;
    private EditText editValor;
    private ToggleButton buttonPagoNaoPago;
    private EditText textDescricao;
    /**
     * Holds CategoriaGasto items or CategoriaReceita items, depending on which checkbox is active;
     * getOperacao casts the selected item to match.
     */
    private AppCompatSpinner spinnerCategoria;
    private AppCompatSpinner spinnerPeridiocidade;
    /**
     * Its items are month days or week days, depending on the periodicity spinner, and the
     * selected position itself is stored as the registration day.
     */
    private AppCompatSpinner spinnerDiaRegistrarOperacao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transition is overridden before the content view is set, so the opening animation is
        // applied to this activity.
        overridePendingTransition(R.anim.slide_open_out_right_activity, R.anim.slide_open_in_right_activity);
        setContentView(R.layout.activity_cadastro_operacao_automatica);
        // Views must be bound before the edit or create branch runs, because both write into these
        // widgets.
        pegaReferenciasView();
        mCategoriaGastoNegocio     = new CategoriaGastoNegocio(this);
        mOperacaoAutomaticaNegocio = new OperacaoAutomaticaNegocio(this);
        mCategoriaReceitaNegocio   = new CategoriaReceitaNegocio(this);
        // Null when no extra was sent, which selects create mode below.
        mOperacaoAutomatica = (OperacaoAutomatica) getIntent().getSerializableExtra(EDITAR);
        if (mOperacaoAutomatica != null){
            setaDadosOperacaoEditar();
        }else {
            iniciaDadosActivty();
        }
        // Listeners are attached after the initial values are set, so filling the form does not
        // trigger the checkbox click handlers.
        setaListeners();
    }

    /**
     * Copies the edited operation into the form: type checkboxes, value, description, paid or
     * received toggle, category, periodicity and day.
     */
    private void setaDadosOperacaoEditar() {
        if (mOperacaoAutomatica != null){
            checkGasto.setChecked(EnumTipoOperacao.GASTO.equals(mOperacaoAutomatica.getTipoOperacao()));
            checkReceita.setChecked(EnumTipoOperacao.RECEITA.equals(mOperacaoAutomatica.getTipoOperacao()));
            if (EnumTipoOperacao.GASTO.equals(mOperacaoAutomatica.getTipoOperacao())){
                // Only the Gasto side is read for expenses and only the Receita side for income;
                // the other side is not touched.
                editValor.setText(UtilValores.converteBigDecimalString(mOperacaoAutomatica.getGasto().getValor()));
                textDescricao.setText(mOperacaoAutomatica.getGasto().getDescricao());
                buttonPagoNaoPago.setChecked(GastoPago.S.equals(mOperacaoAutomatica.getGasto().getGastoPago()));
                if (GastoPago.S.equals(mOperacaoAutomatica.getGasto().getGastoPago())){
                    buttonPagoNaoPago.setText(R.string.pago);
                }else {
                    buttonPagoNaoPago.setText(R.string.nao_pago);
                }
                // Passing true makes the task select the operation's stored category once the list
                // arrives, since the adapter does not exist until then.
                new ListarCategoriasGastoTask(true).execute();
            }else if (EnumTipoOperacao.RECEITA.equals(mOperacaoAutomatica.getTipoOperacao())){
                editValor.setText(UtilValores.converteBigDecimalString(mOperacaoAutomatica.getReceita().getValor()));
                textDescricao.setText(mOperacaoAutomatica.getReceita().getDescricao());
                // The toggle's on and off labels switch to the received wording before setChecked,
                // so the label shown for each state fits an income.
                buttonPagoNaoPago.setTextOn(getString(R.string.recebido));
                buttonPagoNaoPago.setTextOff(getString(R.string.nao_recebido));
                buttonPagoNaoPago.setChecked(ReceitaRecebida.S.equals(mOperacaoAutomatica.getReceita().getReceitRecebida()));
                if (ReceitaRecebida.S.equals(mOperacaoAutomatica.getReceita().getReceitRecebida())){
                    buttonPagoNaoPago.setText(R.string.recebido);
                }else {
                    buttonPagoNaoPago.setText(R.string.nao_recebido);
                }
                new ListarCategoriasReceitaTask(true).execute();
            }
            // The periodicity adapter must be set before a selection can be made on it.
            preencherPeridiocidadeOperacao();
            selecionaPeridiocidadeOper();
            // MENSAL loads the month-day list; every other periodicity loads the week-day list,
            // and the stored day index is then selected in whichever list was loaded.
            if (EnumPeridiocidadeOperacao.MENSAL.equals(mOperacaoAutomatica.getPeridiocidadeOperacao())){
                preencherDiaMesOperacaoTempo();
                selecionarDiaMesOperacaoTempo();
            }else {
                preencherDiaSemanaOperacaoTempo();
                selecionarDiaSemanaOperacaoTempo();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete item is added only in edit mode; the save item is always present.
        if (mOperacaoAutomatica != null){
            getMenuInflater().inflate(R.menu.menu_deletar,menu);
        }
        getMenuInflater().inflate(R.menu.menu_gravar,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar home button, shown as a close icon, leaves without saving.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.deletar:
                verificaDeletarOperacao();
                return true;
            case R.id.gravar:
                gravarOperacaa();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Asks for confirmation first; the dialog cannot be cancelled by tapping outside, so the user
     * must pick delete or cancel.
     */
    private void verificaDeletarOperacao() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.deletar_operacao)
                .setMessage(R.string.message_confirma_deletar_operacao)
                .setCancelable(false)
                .setPositiveButton(R.string.sim_deletar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deletarOperacao();
                    }
                })
                .setNegativeButton(R.string.cancelar, null).show();
    }

    /**
     * Deletes the edited operation and shows a message that matches its type; any exception is
     * shown in an error dialog, and the screen then stays open.
     */
    private void deletarOperacao() {
        if (mOperacaoAutomatica != null){
            try {
                mOperacaoAutomaticaNegocio.deletarOperacaoAutomatica(mOperacaoAutomatica);
                if (mOperacaoAutomatica.getTipoOperacao().equals(EnumTipoOperacao.GASTO)){
                    onMessageToast(getString(R.string.gasto_fixo_excluido));
                }else {
                    onMessageToast(getString(R.string.receita_fixa_excluida));
                }
                // The result is set before onBackPressed so that the caller receives it when the
                // activity finishes.
                setResult(ID_BROADCAST_RECEIVER_OPERACOES_AUTOMATICAS);
                onBackPressed();
            } catch (Exception e) {
                onErro(e);
            }
        }
    }

    /**
     * Validates the form, builds the operation from the widgets, then updates it in edit mode or
     * inserts it in create mode; only a successful call sets the result and closes the screen.
     */
    private void gravarOperacaa() {
        if (validarCampos()){
            // In edit mode this is the same instance as mOperacaoAutomatica, now holding the
            // form's values.
            OperacaoAutomatica operAutomatica = getOperacao();
            if (mOperacaoAutomatica != null){
                try {
                    mOperacaoAutomaticaNegocio.alterarOperacaoAutomatica(operAutomatica);
                    if (operAutomatica.getTipoOperacao().equals(EnumTipoOperacao.GASTO)){
                        onMessageToast(getString(R.string.gasto_fixo_alterado));
                    }else {
                        onMessageToast(getString(R.string.receita_fixa_alterada));
                    }
                    setResult(ID_BROADCAST_RECEIVER_OPERACOES_AUTOMATICAS);
                    onBackPressed();
                } catch (Exception e) {
                    onErro(e);
                }
            }else{
                try {
                    mOperacaoAutomaticaNegocio.gravarOperacaoAutomatica(operAutomatica);
                    if (operAutomatica.getTipoOperacao().equals(EnumTipoOperacao.GASTO)){
                        onMessageToast(getString(R.string.gasto_fixo_gravado));
                    }else {
                        onMessageToast(getString(R.string.receita_fixa_gravada));
                    }
                    setResult(ID_BROADCAST_RECEIVER_OPERACOES_AUTOMATICAS);
                    onBackPressed();
                } catch (Exception e) {
                    onErro(e);
                }
            }
        }
    }

    /**
     * Builds the operation to save from the current widget state, reusing the edited instance when
     * one exists.
     */
    private OperacaoAutomatica getOperacao() {
        OperacaoAutomatica operAutomatica = new OperacaoAutomatica();
        if (mOperacaoAutomatica != null){
            operAutomatica = mOperacaoAutomatica;
        }
        // The creation date is set to the current time on both insert and update.
        operAutomatica.setDataCriacaoOp(Calendar.getInstance());
        // The spinner position is stored as the day, for example the third entry of the list is
        // stored as 2.
        operAutomatica.setDiaResgistrarOpeacao(spinnerDiaRegistrarOperacao.getSelectedItemPosition());
        // Position 0 maps to MENSAL and any other position maps to SEMANAL.
        operAutomatica.setPeridiocidadeOperacao(spinnerPeridiocidade.getSelectedItemPosition() == BigDecimal.ZERO.intValue() ? EnumPeridiocidadeOperacao.MENSAL : EnumPeridiocidadeOperacao.SEMANAL);
        operAutomatica.setOperacaoAtiva(EnumSimNao.SIM);
        // The paid or received flag is read from the toggle's visible text, compared without case
        // to the two fixed words; any other text counts as not paid or not received.
        boolean gastoPago = "Pago".equalsIgnoreCase(buttonPagoNaoPago.getText().toString()) || "Recebido".equalsIgnoreCase(buttonPagoNaoPago.getText().toString());
        if (checkGasto.isChecked()){
            operAutomatica.setTipoOperacao(EnumTipoOperacao.GASTO);
            // A new Gasto is built each time, and only description, category, value and paid flag
            // are set on it here.
            Gasto gasto = new Gasto();
            gasto.setDescricao(textDescricao.getText().toString());
            gasto.setCategoria((CategoriaGasto) spinnerCategoria.getSelectedItem());
            gasto.setValor(UtilValores.converteStringBigDecimal(editValor.getText().toString().trim()));
            gasto.setGastoPago(gastoPago ? GastoPago.S : GastoPago.N);
            operAutomatica.setGasto(gasto);
        }else if (checkReceita.isChecked()){
            operAutomatica.setTipoOperacao(EnumTipoOperacao.RECEITA);
            Receita receita = new Receita();
            receita.setDescricao(textDescricao.getText().toString());
            receita.setCategoriaReceita((CategoriaReceita) spinnerCategoria.getSelectedItem());
            receita.setValor(UtilValores.converteStringBigDecimal(editValor.getText().toString().trim()));
            receita.setReceitRecebida(gastoPago ? ReceitaRecebida.S : ReceitaRecebida.N);
            operAutomatica.setReceita(receita);
        }
        return operAutomatica;
    }

    /**
     * Only checks that value and description are not blank and stops at the first failure,
     * focusing that field and showing its error.
     */
    private boolean validarCampos() {
        if (editValor.getText().toString().trim().isEmpty()){
            // The value error is shown on the EditText itself, while the description error below
            // is shown on its TextInputLayout.
            editValor.setError(getResources().getString(R.string.valor_incorreto));
            editValor.requestFocus();
            return false;
        }
        if (textDescricao.getText().toString().trim().isEmpty()){
            TextInputLayout inputDescricao = (TextInputLayout) findViewById(R.id.inputDescricao);
            textDescricao.requestFocus();
            inputDescricao.setError(getResources().getString(R.string.preencha_descricao));
            return false;
        }
        return true;
    }

    @Override
    public void pegaReferenciasView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        spinnerCategoria = (AppCompatSpinner)findViewById(R.id.spinner_categoria);
        spinnerPeridiocidade = (AppCompatSpinner)findViewById(R.id.spinnerPeridiocidade);
        spinnerDiaRegistrarOperacao = (AppCompatSpinner)findViewById(R.id.spinnerDiaRegistrarOperacao);
        checkGasto = (AppCompatCheckBox) findViewById(R.id.checkGasto);
        checkReceita = (AppCompatCheckBox) findViewById(R.id.checkReceita);
        buttonPagoNaoPago = (ToggleButton) findViewById(R.id.tb_button_pago_nao_pago);
        editValor = (EditText) findViewById(R.id.editValor);
        // This activity is the focus listener for both fields, and onFocusChange clears their
        // layout errors when focus leaves.
        editValor.setOnFocusChangeListener(this);
        textDescricao = (EditText) findViewById(R.id.textDescricao);
        textDescricao.setOnFocusChangeListener(this);
        setSupportActionBar(toolbar);
        // The action bar exists only after setSupportActionBar, so these calls must come after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        TextView buttonNewCategoria = (TextView) findViewById(R.id.buttonNewCategoria);
        buttonNewCategoria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens after the delay from Util.getDelayItemClick rather than
                // immediately on the tap.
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
     * Shows a dialog with one text field; OK passes the trimmed text to adicionaCaterogia, and
     * cancel does nothing.
     */
    private void exibeDialogCategoria(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = getLayoutInflater().inflate(R.layout.entrada_categoria_dialog,null);
        builder.setView(view);
        builder.setTitle(R.string.title_activity_cadastro_categoria_gasto);
        builder.setPositiveButton(R.string.mdtp_ok, (dialog, which) -> {
            EditText edDescricao = (EditText) view.findViewById(R.id.ed_descricao_categoria);
            adicionaCaterogia(edDescricao.getText().toString().trim());
        });
        builder.setNegativeButton(R.string.cancela, null);
        builder.create().show();
    }

    /**
     * Inserts a category of the type whose checkbox is active, stores the id returned by the DAO
     * on the object, and reloads that type's category list.
     */
    public void adicionaCaterogia(String descricao){
        // The caller already trims, so an empty string means blank input and leads to the fill-in
        // message instead of an insert.
        if (!descricao.isEmpty() && descricao.trim().length() > BigDecimal.ZERO.intValue()){
            if (checkGasto.isChecked()){
                CategoriaGasto cat = new CategoriaGasto();
                CategoriaGastoDao categoriaGastoDao = new CategoriaGastoDao(this);
                cat.setDsecricao(descricao);
                try {
                    cat.setId(categoriaGastoDao.incluir(cat).intValue());
                    UtilMessage.toastLong(this,getResources().getString(R.string.categoria_gravada));
                    // Reloads with false, so the new list is shown without re-selecting the edited
                    // operation's category.
                    new ListarCategoriasGastoTask(false).execute();
                } catch (Exception e) {
                    // A failed insert is only reported in a toast, and the list is not reloaded.
                    e.printStackTrace();
                    UtilMessage.toastLong(this,getResources().getString(R.string.erro_incluir_categoria)+": "+e.getMessage());
                }
            }else {
                CategoriaReceita cat = new CategoriaReceita();
                CategoriaReceitaDao categoriaReceitaDao = new CategoriaReceitaDao(this);
                cat.setDsecricao(descricao);
                try {
                    cat.setId(categoriaReceitaDao.incluir(cat).intValue());
                    UtilMessage.toastLong(this,getResources().getString(R.string.categoria_gravada));
                    new ListarCategoriasReceitaTask(false).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    UtilMessage.toastLong(this,getResources().getString(R.string.erro_incluir_categoria)+": "+e.getMessage());
                }
            }
        }else {
            UtilMessage.toastLong(this,getResources().getString(R.string.preencha_categoria));
        }
    }

    @Override
    public void setaListeners() {
        // Applies the currency input mask to the value field.
        UtilMaskValor.setaMascara(editValor);
        checkGasto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click has already toggled the box, so it is forced back to checked and the
                // other one is cleared; this makes the pair act like radio buttons.
                checkGasto.setChecked(true);
                checkReceita.setChecked(false);
                // The text is set directly as well as through textOn and textOff, because
                // getOperacao reads the visible text.
                buttonPagoNaoPago.setText(getString(R.string.pago));
                buttonPagoNaoPago.setTextOn(getString(R.string.pago));
                buttonPagoNaoPago.setTextOff(getString(R.string.nao_pago));
                // Switching type replaces the category spinner's contents with that type's list.
                new ListarCategoriasGastoTask(false).execute();
            }
        });
        checkReceita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkReceita.setChecked(true);
                checkGasto.setChecked(false);
                buttonPagoNaoPago.setText(getString(R.string.recebido));
                buttonPagoNaoPago.setTextOn(getString(R.string.recebido));
                buttonPagoNaoPago.setTextOff(getString(R.string.nao_recebido));
                new ListarCategoriasReceitaTask(false).execute();
            }
        });
        // Whenever the periodicity changes, the day spinner gets a new adapter, which replaces the
        // previously chosen day.
        spinnerPeridiocidade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int pos, long id) {
                // Position 0 is monthly and position 1 is weekly; any other position leaves the
                // day list as it is.
                if (pos == BigDecimal.ZERO.intValue()){
                    preencherDiaMesOperacaoTempo();
                }else if (pos == BigDecimal.ONE.intValue()){
                    preencherDiaSemanaOperacaoTempo();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
    }

    @Override
    public void iniciaDadosActivty() {
        checkGasto.setChecked(true);
        new ListarCategoriasGastoTask(false).execute();
        preencherPeridiocidadeOperacao();
        preencherDiaMesOperacaoTempo();
    }

    /**
     * Fills the periodicity spinner from the operacoes array; its position order has to match the
     * 0 and 1 mapping in getOperacao and in the listener.
     */
    private void preencherPeridiocidadeOperacao() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.operacoes, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPeridiocidade.setAdapter(adapter);
    }

    private void selecionaPeridiocidadeOper() {
        if (mOperacaoAutomatica != null){
            // Any periodicity other than MENSAL selects position 1; false asks the spinner to
            // select without animation.
            spinnerPeridiocidade.setSelection(!EnumPeridiocidadeOperacao.MENSAL.equals(mOperacaoAutomatica.getPeridiocidadeOperacao()) ? 1 : 0,false);
        }
    }

    /**
     * Replaces the day spinner's list with the month days, dropping whatever day was selected.
     */
    private void preencherDiaMesOperacaoTempo(){
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.diasOperacaoRealizadaMes, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDiaRegistrarOperacao.setAdapter(adapter);
    }

    private void selecionarDiaMesOperacaoTempo(){
        if (mOperacaoAutomatica != null){
            // The stored day is used directly as a position, so it has to fall within the
            // month-day list loaded before it.
            spinnerDiaRegistrarOperacao.setSelection(mOperacaoAutomatica.getDiaResgistrarOpeacao(),false);
        }
    }

    private void preencherDiaSemanaOperacaoTempo(){
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.diasOperacaoRealizadaSemana, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDiaRegistrarOperacao.setAdapter(adapter);
    }

    private void selecionarDiaSemanaOperacaoTempo(){
        if (mOperacaoAutomatica != null){
            // Same position lookup as the monthly case, but against the week-day list.
            spinnerDiaRegistrarOperacao.setSelection(mOperacaoAutomatica.getDiaResgistrarOpeacao(),false);
        }
    }

    /**
     * Shows the exception's message in an error dialog; the screen stays open.
     */
    public void onErro(Exception e) {
        UtilMessage.showMessagDialog(this,getResources().getString(R.string.erro),e.getMessage(),true);
    }

    public void onMessageToast(String mensagem) {
        UtilMessage.toastLong(this,mensagem);
    }

    /**
     * Sets the expense categories as the spinner's items, and any failure while building the
     * adapter is shown in a toast.
     */
    private void preencherCategoriaGasto(ArrayList<CategoriaGasto> listCategoria){
        try {
            ArrayAdapter<?> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listCategoria);
            adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            spinnerCategoria.setAdapter(adapter);
        } catch (Exception e) {
            UtilMessage.toastLong(this, "Erro: " + e.getMessage());
        }
    }

    /**
     * Selects the first list entry whose id equals the edited expense's category id; if none
     * matches, the spinner keeps its current selection.
     */
    private void setarCategoriaGastoSelecionada(ArrayList<CategoriaGasto> listCategoria) {
        if (mOperacaoAutomatica != null){
            for (int i = 0; i < listCategoria.size(); i++) {
                if (listCategoria.get(i).getId().equals(mOperacaoAutomatica.getGasto().getCategoria().getId())){
                    spinnerCategoria.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Sets the income categories as the spinner's items, and any failure while building the
     * adapter is shown in a toast.
     */
    private void preencherCategoriaReceita(ArrayList<CategoriaReceita> listCategoria){
        try {
            ArrayAdapter<?> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listCategoria);
            adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            spinnerCategoria.setAdapter(adapter);
        } catch (Exception e) {
            UtilMessage.toastLong(this, "Erro: " + e.getMessage());
        }
    }

    /**
     * Same id search as for expenses, using the edited income's category.
     */
    private void setarCategoriaReceitaSelecionada(ArrayList<CategoriaReceita> listCategoria) {
        if (mOperacaoAutomatica != null){
            for (int i = 0; i < listCategoria.size(); i++) {
                if (listCategoria.get(i).getId().equals(mOperacaoAutomatica.getReceita().getCategoriaReceita().getId())){
                    spinnerCategoria.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Loads expense categories off the main thread and hands them to listarCategoriasGasto on the
     * main thread; the flag says whether to select the edited operation's category.
     */
    private class ListarCategoriasGastoTask extends AsyncTask<String, Void, String> {
        private ArrayList<CategoriaGasto> listCategoria;
        private Exception exception;
        private boolean selecionaGastoOper = false;

        public ListarCategoriasGastoTask(boolean selecionaGastoOper) {
            this.selecionaGastoOper = selecionaGastoOper;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Starts with an empty list so the field is never null, even before the load finishes.
            listCategoria = new ArrayList<>();
        }

        protected String doInBackground(String... urls) {
            try {
                listCategoria = mCategoriaGastoNegocio.listarCategoriasGasto();
                // The literal OK marks success to onPostExecute; on failure the exception is kept
                // and its message is returned instead.
                return "OK";
            } catch (Exception e) {
                exception = e;
                return e.getMessage();
            }
        }

        protected void onPostExecute(String feed) {
            super.onPostExecute(feed);
            if ("OK".equals(feed)) {
                listarCategoriasGasto(listCategoria, selecionaGastoOper);
            } else {
                // The exception saved in doInBackground is the one shown in the error dialog.
                onErro(exception);
            }
        }
    }

    /**
     * Mirror of the expense task for income categories, delivering to listarCategoriasReceita.
     */
    private class ListarCategoriasReceitaTask extends AsyncTask<String, Void, String>{
        private ArrayList<CategoriaReceita> listCategoria;
        private Exception exception;
        private boolean selecionaReceitaOper = false;

        public ListarCategoriasReceitaTask(boolean selecionaReceitaOper) {
            this.selecionaReceitaOper = selecionaReceitaOper;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            listCategoria = new ArrayList<>();
        }

        protected String doInBackground(String... urls) {
            try{
                listCategoria = mCategoriaReceitaNegocio.listarCategoriasReceita();
                return "OK";
            }catch (Exception e){
                exception = e;
                return e.getMessage();
            }
        }

        protected void onPostExecute(String feed) {
            super.onPostExecute(feed);
            if ("OK".equals(feed)){
                listarCategoriasReceita(listCategoria, selecionaReceitaOper);
            }else {
                onErro(exception);
            }
        }
    }

    /**
     * Fills the spinner first, because selecting by position needs the adapter in place.
     */
    public void listarCategoriasGasto(ArrayList<CategoriaGasto> listCategoria, boolean selecionaGastoOper) {
        preencherCategoriaGasto(listCategoria);
        if (selecionaGastoOper){
            setarCategoriaGastoSelecionada(listCategoria);
        }
    }

    public void listarCategoriasReceita(ArrayList<CategoriaReceita> listCategoria, boolean selecionaReceitaOper){
        preencherCategoriaReceita(listCategoria);
        if (selecionaReceitaOper){
            setarCategoriaReceitaSelecionada(listCategoria);
        }
    }

    /**
     * Clears the error on the field's enclosing TextInputLayout when that field loses focus;
     * gaining focus changes nothing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus){
            if (v.getId() == R.id.textDescricao){
                TextInputLayout inputDescricao = (TextInputLayout) findViewById(R.id.inputDescricao);
                inputDescricao.setError(null);
            }else if (v.getId() == R.id.editValor){
                TextInputLayout inputValor = (TextInputLayout) findViewById(R.id.inputValor);
                inputValor.setError(null);
            }
        }
    }
}
