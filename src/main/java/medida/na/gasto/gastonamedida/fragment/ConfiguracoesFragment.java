/*
 * Runs the app's settings screen. Each row of the inflated layout toggles or opens one setting,
 * and most rows do this through a Handler that posts the action after Util.getDelayItemClick().
 * Toggles are saved at once, either in SQLite through DAOs or in SharedPreferences, and the
 * switches are filled from those stores when the view is built. Backup and restore share one path:
 * storage permission check, then file picker, then onActivityResult passing the chosen path to
 * BackupGastos, with the request code telling the two apart. Deleting all data runs in an
 * AsyncTask behind a blocking dialog, and messages use snackbars anchored on the root view.
 */
package medida.na.gasto.gastonamedida.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.nbsp.materialfilepicker.MaterialFilePicker;

import java.util.Calendar;
import java.util.regex.Pattern;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.activity.AutenticacaoLogin.CadastroSenhaActivity;
import medida.na.gasto.gastonamedida.activity.CadastroGastoActivity;
import medida.na.gasto.gastonamedida.broadcastreceiver.UtilBroadcast;
import medida.na.gasto.gastonamedida.entidade.HorarioNotificacaoGastos;
import medida.na.gasto.gastonamedida.entidade.SenhaApp;
import medida.na.gasto.gastonamedida.enums.EnumAtivoSimNao;
import medida.na.gasto.gastonamedida.exceptions.ErroaAoGravarDados;
import medida.na.gasto.gastonamedida.negocio.OperacaoAutomaticaNegocio;
import medida.na.gasto.gastonamedida.persistencia.BackupGastos;
import medida.na.gasto.gastonamedida.persistencia.GastoDao;
import medida.na.gasto.gastonamedida.persistencia.GastoNaMedidaDataHelper;
import medida.na.gasto.gastonamedida.persistencia.HorarioNotificacaoGastosDao;
import medida.na.gasto.gastonamedida.persistencia.SaldoDaViradaMesDaoSqlite;
import medida.na.gasto.gastonamedida.persistencia.UsuarioDaoSQLite;
import medida.na.gasto.gastonamedida.persistencia.interfacedao.UsuarioDao;
import medida.na.gasto.gastonamedida.util.Util;
import medida.na.gasto.gastonamedida.util.UtilDatas;
import medida.na.gasto.gastonamedida.util.UtilMessage;

/**
 * Fields hold only the views bound in onCreateView, the month-end balance DAO, the handler and the
 * last snackbar; the settings themselves are read back from their stores each time the view is
 * built.
 */
public class ConfiguracoesFragment extends Fragment{

    /**
     * Root view from onCreateView. Every snackbar here is anchored on it, so any method that shows
     * a message relies on onCreateView having already run.
     */
    private View view;

    private LinearLayout linearAtivarNotificacoes;
    private SwitchCompat switchAtivarNotificacao;
    private LinearLayout linearLayoutSelecionarHorario;
    private LinearLayout linearManterSaldoViradaMes;
    private SwitchCompat switchManterSaldo;
    private TextView horarioNotificacao;
    /**
     * Created in onCreateView before carregaDadosManterSaldo, which reads through it, and reused
     * by the month-end balance row on every click.
     */
    private SaldoDaViradaMesDaoSqlite daoSqlite;
    /**
     * Holds only the latest snackbar assigned to it. Each new one overwrites the reference, and
     * onDestroy dismisses whatever it last points to.
     */
    private Snackbar mSnack;
    private LinearLayout linearLayoutNovo;
    /**
     * Built in onCreateView on the main thread, so the runnables posted through it run on the UI
     * thread and may touch views.
     */
    private Handler handler;


    /**
     * Request codes shared by the file picker results in onActivityResult and by the storage
     * permission request in criarBackup(Integer). CRIAR_BACKUP and RESTAURAR_BACKUP must stay
     * distinct from each other and from CRIAR_SENHA_LOGIN, which tags the password activity
     * result.
     */
    public static final int CRIAR_BACKUP = 1;
    public static final int RESTAURAR_BACKUP = 2;
    public static final int CRIAR_SENHA_LOGIN = 3;


    public ConfiguracoesFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view =  inflater.inflate(R.layout.fragment_configuracoes, container, false);

        handler = new Handler();

        // Each click only schedules its action Util.getDelayItemClick() milliseconds later; the
        // work itself happens in the posted runnable, and the other rows below follow the same
        // pattern.
        LinearLayout linaerEnviarEmail = (LinearLayout) view.findViewById(R.id.linearLayoutEnviaEmail);
        linaerEnviarEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enviarEmail();
                    }
                }, Util.getDelayItemClick());
            }
        });

        LinearLayout linearDeletarDadosApp = (LinearLayout) view.findViewById(R.id.linearLayoutDeletaDadosSistema);
        linearDeletarDadosApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deletarDadosApp();
                    }
                }, Util.getDelayItemClick());
            }
        });

        LinearLayout linearLayoutBackup = (LinearLayout) view.findViewById(R.id.linearLayoutCriarBackup);
        linearLayoutBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        criarBackup(CRIAR_BACKUP);
                    }
                }, Util.getDelayItemClick());
            }
        });

        LinearLayout linearLayoutRestaurarBackup = (LinearLayout) view.findViewById(R.id.linearLayoutRestaurarBackup);
        linearLayoutRestaurarBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        criarBackup(RESTAURAR_BACKUP);
                    }
                }, Util.getDelayItemClick());

            }
        });

        LinearLayout linearLayoutDesenvolvedor = (LinearLayout) view.findViewById(R.id.linearDesenvolvedor);
        linearLayoutDesenvolvedor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getResources().getString(R.string.app_name));

                        // "1.0" survives only if the first lookup throws. versionName is assigned
                        // before the database version is appended, so if only
                        // GastoNaMedidaDataHelper.getVersao() throws, the message shows the app
                        // version without the database line. Any exception is swallowed.
                        String versao = "1.0";
                        try {
                            String pknome = "medida.na.gasto.gastonamedida";
                            versao = getActivity().getPackageManager().getPackageInfo(pknome, 0).versionName;
                            versao += "\nVersão Base Dados: " + String.valueOf(GastoNaMedidaDataHelper.getVersao());
                        } catch (Exception e) {

                        }

                        builder.setMessage(getResources().getString(R.string.descricao_desenvolvedor) + "\n" + "Versão: " + versao);
                        builder.setPositiveButton("OK", null);
                        builder.create().show();
                    }
                }, Util.getDelayItemClick());

            }
        });

        switchAtivarNotificacao = (SwitchCompat) view.findViewById(R.id.switch_ativar_notificacao);
        horarioNotificacao = (TextView) view.findViewById(R.id.horario_notificacao);

        linearAtivarNotificacoes = (LinearLayout) view.findViewById(R.id.linearAtivarNotificacoes);
        linearAtivarNotificacoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Flips the switch by hand and then saves its new state, so the stored
                        // flag follows what the switch shows after the click.
                        if(switchAtivarNotificacao.isChecked()){
                            switchAtivarNotificacao.setChecked(false);
                        } else {
                            switchAtivarNotificacao.setChecked(true);
                        }
                        gravarHorarioNotificacao(switchAtivarNotificacao.isChecked());
                    }
                }, Util.getDelayItemClick());
            }
        });

        linearLayoutSelecionarHorario = (LinearLayout) view.findViewById(R.id.linearLayoutSelecionarHorario);
        linearLayoutSelecionarHorario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selecionarHorario();
                    }
                }, Util.getDelayItemClick());
            }

        });

        // Must be created before carregaDadosManterSaldo runs at the end of this method.
        daoSqlite = new SaldoDaViradaMesDaoSqlite(getContext());
        switchManterSaldo = (SwitchCompat) view.findViewById(R.id.switch_manter_saldo);
        linearManterSaldoViradaMes = (LinearLayout) view.findViewById(R.id.linearManterSaldoViradaMes);
        linearManterSaldoViradaMes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The switch is flipped first, then the matching SIM or NAO parameter is
                        // written. A write error is only logged, and in that case no snackbar
                        // appears.
                        if(switchManterSaldo.isChecked()){
                            switchManterSaldo.setChecked(false);
                            try {
                                daoSqlite.alterarParametroManterSaldo(EnumAtivoSimNao.NAO);
                                mSnack = UtilMessage.showSnackBarSimplesLong(view, getResources().getString(R.string.nao_manter_saldo_virada));
                            } catch (ErroaAoGravarDados dados) {
                                Log.d("alterarParametro", dados.getMessage());
                            }
                        } else {
                            switchManterSaldo.setChecked(true);
                            try {
                                daoSqlite.alterarParametroManterSaldo(EnumAtivoSimNao.SIM);
                                mSnack = UtilMessage.showSnackBarSimplesLong(view, getResources().getString(R.string.manter_saldo_virada));
                            } catch (ErroaAoGravarDados dados) {
                                Log.d("alterarParametro", dados.getMessage());
                            }
                        }
                    }
                }, Util.getDelayItemClick());
            }

        });

        linearLayoutNovo = (LinearLayout) view.findViewById(R.id.linearLayoutNovo);
        linearLayoutNovo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builderSobre = new AlertDialog.Builder(getActivity());
                        builderSobre.setMessage(R.string.dados_versao_nova);
                        builderSobre.setTitle(R.string.sobre);
                        builderSobre.setPositiveButton(R.string.mdtp_ok, null);
                        AlertDialog dialogSobre = builderSobre.create();
                        dialogSobre.show();
                    }
                }, Util.getDelayItemClick());

            }
        });

        // The preferences file is named by the chave_modo_calculo_saldo resource. A missing
        // tipo_calcula_saldo key reads as 0, so a fresh install starts with this switch on.
        final SharedPreferences sharedPref = getActivity().getSharedPreferences(getString(R.string.chave_modo_calculo_saldo), Context.MODE_PRIVATE);
        final SwitchCompat switchCalcularSaldoValoresConfirmados = (SwitchCompat) view.findViewById(R.id.switchCalcularSaldoValoresConfirmados);
        // 2 e 0 calculam o saldo so com valores confirmados; 1 usa o saldo previsto
        if(sharedPref.getInt(getString(R.string.tipo_calcula_saldo), 0) == 2
                || sharedPref.getInt(getString(R.string.tipo_calcula_saldo), 0) == 0){
            switchCalcularSaldoValoresConfirmados.setChecked(true);
        } else {
            switchCalcularSaldoValoresConfirmados.setChecked(false);
        }

        LinearLayout linearCalcularSaldoValorConfirmado = (LinearLayout) view.findViewById(R.id.linearCalcularSaldoValorConfirmado);
        linearCalcularSaldoValorConfirmado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches only the clicked row's subtree, so the switch must stay a child of
                // linearCalcularSaldoValorConfirmado in the layout.
                SwitchCompat s = (SwitchCompat) v.findViewById(R.id.switchCalcularSaldoValoresConfirmados);
                s.setChecked(!s.isChecked());
                SharedPreferences.Editor editor = sharedPref.edit();
                // Checked stores 2 and unchecked stores 1. Turning the switch on from off writes
                // 2, which the check above reads back as on next time. The change flag is set to
                // true on every toggle and is never cleared here, and commit() writes
                // synchronously before the click returns.
                editor.putInt(getString(R.string.tipo_calcula_saldo), s.isChecked() ? 2 : 1);
                editor.putBoolean(getString(R.string.chave_indica_alteracao_tipo_calculo_saldo), true);
                editor.commit();
            }
        });

        // Both loads use the switches and text view bound above, so they must stay after those
        // findViewById calls.
        carregaDadosManterSaldo();

        carregarDadosNotificacao();

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here rather than in onCreateView because it reaches the switch through getView(),
        // which only returns a view once onCreateView has returned.
        iniciaConfiguracaoSenha();
        LinearLayout linearLayoutSenha = (LinearLayout) getView().findViewById(R.id.linearAtivarSenha);
        linearLayoutSenha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchCompat switchSenha = (SwitchCompat) getView().findViewById(R.id.switchSenha);
                // The switch flips immediately. configuracaoSenha reads this new state after the
                // delay to decide between enabling and disabling the password.
                switchSenha.setChecked(!switchSenha.isChecked());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        configuracaoSenha();
                    }
                }, Util.getDelayItemClick());

            }
        });
    }

    public void iniciaConfiguracaoSenha(){
        SwitchCompat switchCompat = (SwitchCompat) getView().findViewById(R.id.switchSenha);
        // Shows the login flag stored through Util, not the last tap. After the password screen
        // returns, the switch therefore shows what was actually saved.
        switchCompat.setChecked(Util.verificarUsarLogin(getActivity()));
    }

    private void configuracaoSenha(){
        SwitchCompat switchSenha = (SwitchCompat) getView().findViewById(R.id.switchSenha);
        // Turning the password on only opens CadastroSenhaActivity. The switch is re-read from
        // storage in onActivityResult under CRIAR_SENHA_LOGIN, whatever the result code.
        if(switchSenha.isChecked()){
            Intent intent = new Intent(getActivity(), CadastroSenhaActivity.class);
            startActivityForResult(intent, CRIAR_SENHA_LOGIN);

        } else {
            // Turning the password off first stores the flag as false and then overwrites the
            // stored password. A failure in either step is shown as a snackbar with the exception
            // message.
            try {
                Util.gravarUsarLogin(switchSenha.isChecked(), getActivity());
                desmarcarUsarSenha();
                UtilMessage.showSnackBarSimplesLong(view, getResources().getString(R.string.senha_desativada));
            } catch (Exception e){
                UtilMessage.showSnackBarSimplesLong(view, getResources().getString(R.string.erro) + " " + e.getMessage());
            }

        }
    }

    /**
     * Writes a SenhaApp with an empty password through the user DAO, carrying over the Google id
     * and email kept in the "SenhaApp" preferences; a missing key is sent as an empty string.
     * Exceptions from the DAO propagate to the caller.
     */
    public void desmarcarUsarSenha() throws Exception {
        UsuarioDao usuarioDao = new UsuarioDaoSQLite(getActivity());
        SenhaApp senhaApp = new SenhaApp();

        senhaApp.setSenha("");
        SharedPreferences sharedPref =  getContext().getSharedPreferences("SenhaApp", Context.MODE_PRIVATE);
        senhaApp.setIdGoogle(sharedPref.getString("idGoogle", ""));
        senhaApp.setEmail(sharedPref.getString("email", ""));
        usuarioDao.alterarSenha(senhaApp, getActivity());
    }

    public void carregaDadosManterSaldo(){
        try {
            // Only SIM turns the switch on. NAO, any other value or null leaves it off, because
            // equals is called on the SIM constant.
            EnumAtivoSimNao ativoSimNao = daoSqlite.buscarParametroManterSaldo();

            switchManterSaldo.setChecked(EnumAtivoSimNao.SIM.equals(ativoSimNao));
        } catch (ErroaAoGravarDados dados) {
            mSnack = UtilMessage.showSnackBarSimplesLong(view, "Erro ao verificar se manter saldo. " + dados.getMessage());
        }
    }

    public void gravarHorarioNotificacao(boolean ativo){
        HorarioNotificacaoGastosDao dao = new HorarioNotificacaoGastosDao(getActivity());
        try {

            HorarioNotificacaoGastos hng = new HorarioNotificacaoGastos();
            hng.setAtivoSimNao(ativo ? EnumAtivoSimNao.SIM : EnumAtivoSimNao.NAO);
            hng.setDescricaoNotificacao("notificacaoGastos");
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            // The stored time combines today's date with the time text currently shown in
            // horarioNotificacao. For example, if the label reads 21:00, the record holds today at
            // 21:00, so the label must already hold a time the converter can parse.
            hng.setHorarioNotificacao(UtilDatas.convertStringCalendarDataHoraMinuto(UtilDatas.converteDataString(c) + " " + horarioNotificacao.getText().toString()));
            // If this insert throws ErroaAoGravarDados, the alarm steps below are skipped and any
            // existing alarm stays as it was.
            dao.incluir(hng);
            //Remove o alarme do BROADCAST para inserir o novo.
            UtilBroadcast.INSTANCE.desativarLembreteBroadcast(CadastroGastoActivity.BROADCAST_ID_GASTOS_DIA, getActivity());

            // The old alarm is cancelled for both values of ativo. Turning notifications off
            // therefore leaves none scheduled, and turning them on replaces the alarm under
            // BROADCAST_ID_GASTOS_DIA.
            if(ativo){
                //inserir o novo alarme.
                UtilBroadcast.INSTANCE.registareBroadcastGastoDia(hng.getHorarioNotificacao(), getActivity(), CadastroGastoActivity.BROADCAST_ID_GASTOS_DIA);
                mSnack = UtilMessage.showSnackBarSimplesLong(view, getResources().getString(R.string.notificacoes_ativadas) + " " + UtilDatas.getHoraMinutoData(hng.getHorarioNotificacao()));
            } else {
                mSnack = UtilMessage.showSnackBarSimplesLong(view,getResources().getString(R.string.notificacoes_desativadas));
            }
        } catch (ErroaAoGravarDados dados) {
            Log.d("carregarDado", dados.getMessage());
            mSnack = UtilMessage.showSnackBarSimplesLong(view, "Erro ao gravar Horario notificação :" + dados.getMessage());
        }
    }

    public void carregarDadosNotificacao(){
        HorarioNotificacaoGastosDao dao = new HorarioNotificacaoGastosDao(getActivity());
        try {

            // When buscar returns null, the text view and switch keep their layout defaults.
            HorarioNotificacaoGastos hng =  dao.buscar();
            if(hng != null){
                horarioNotificacao.setText(UtilDatas.getHoraMinutoData(hng.getHorarioNotificacao()));
                switchAtivarNotificacao.setChecked(hng.getAtivoSimNao().equals(EnumAtivoSimNao.SIM));
            }

        } catch (ErroaAoGravarDados dados) {
            Log.d("carregarDado", dados.getMessage());
            mSnack = UtilMessage.showSnackBarSimplesLong(view, "Erro ao verificar Horario notificação :" + dados.getMessage());
        }
    }

    public void selecionarHorario(){
        // The time picker opens only while notifications are on; otherwise a snackbar asks the
        // user to enable them first.
        if(switchAtivarNotificacao.isChecked()){
            DialogFragment newFragment = new TimePickerFragment();
            newFragment.show(getFragmentManager(), "timePicker");
        } else {
            mSnack = UtilMessage.showSnackBarSimplesLong(view, getResources().getString(R.string.primeiro_ative_notificacoes));
        }
    }

    public void enviarEmail(){
        // Replaces the process-wide VM policy with one built without any detections, the same step
        // taken before the backup email and both file pickers.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        String aEmailList[] = { "suporte@contato.example", "" };
        StringBuilder texto = new StringBuilder();
        // The body is built as HTML and turned into styled text by Html.fromHtml before it goes
        // into EXTRA_TEXT.
        texto.append("<p><b>Prezado(a) Fulano de Tal,</b>");
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                "Gasto na Medida, Sugestões/Bugs");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(texto.toString()));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, aEmailList);
        emailIntent.setType("file/*");
        // The chooser lets the user pick the sending app, under the enviar_email title.
        startActivity(Intent.createChooser(emailIntent,  getResources().getString(R.string.enviar_email)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The three request codes are checked in separate ifs, and each result matches at most one
        // of them. For the picker codes, data is read only on RESULT_OK and must then carry the
        // chosen path under result_file_path.
        if (requestCode == CRIAR_BACKUP) {
            if (resultCode == Activity.RESULT_OK) {
                String filePath = data.getStringExtra("result_file_path");
                BackupGastos backupGastos = new BackupGastos();
                try {
                    // criarBackup returns the path of the file it wrote, which the send-by-email
                    // dialog later attaches. The success snackbar appears together with that
                    // dialog.
                    String caminhoBackup = backupGastos.criarBackup(filePath);
                    verificaEnviarBackupEmail(caminhoBackup);
                    mSnack =  UtilMessage.showSnackBarSimplesLong(view, getResources().getString(R.string.backup_criado_com_sucesso));
                } catch (ErroaAoGravarDados dados) {
                    dados.printStackTrace();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Erro");
                    builder.setMessage(dados.getMessage());
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }
            }
        }
        if(requestCode == RESTAURAR_BACKUP){
            if (resultCode == Activity.RESULT_OK) {
                try {
                    String filePath = data.getStringExtra("result_file_path");
                    BackupGastos backupGastos = new BackupGastos();
                    // After a successful restore,
                    // OperacaoAutomaticaNegocio.verificarAtivarBroadcast runs. Any exception from
                    // reading the path, restoring or that check lands in the single catch and is
                    // shown with its message.
                    backupGastos.restaurarBackup(filePath);
                    mSnack =  UtilMessage.showSnackBarSimplesLong(view, getResources().getString(R.string.backup_restaurado_com_sucesso));

                    OperacaoAutomaticaNegocio operacaoAutomaticaNegocio = new OperacaoAutomaticaNegocio(getContext());
                    operacaoAutomaticaNegocio.verificarAtivarBroadcast();
                } catch (Exception e) {
                    mSnack = UtilMessage.showSnackBarSimplesLong(view, "Erro :" + e.getMessage() + " ao restaurar o Backup");
                }

            }
        }

        // Handled whatever the resultCode is, since iniciaConfiguracaoSenha just re-reads the
        // stored flag.
        if(requestCode == CRIAR_SENHA_LOGIN) {
            iniciaConfiguracaoSenha();
        }
    }

    /**
     * tipo is CRIAR_BACKUP or RESTAURAR_BACKUP, and any value other than CRIAR_BACKUP leads to the
     * restore. With permission already granted, the picker opens at once. Otherwise a request is
     * made and nothing more happens here, because permissao stays false.
     */
    private void criarBackup(final Integer tipo){
        boolean permissao = false;
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            permissao = true;
        } else {

            // The rationale dialog cannot be cancelled, so the permission request is made only
            // after the user presses OK.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Aviso");
                builder.setMessage(getResources().getString(R.string.motivo_permission_backup));
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // tipo becomes the permission request code, so the result arrives with 1
                        // or 2 and picks the backup or the restore in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, tipo);
                    }
                });
                builder.show();


            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, tipo);
            }
        }

        if (permissao){
            // tipo must not be null, because this comparison unboxes the Integer.
            if(tipo == CRIAR_BACKUP){
                criarBackup();
            }else {
                restaurarBackup();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Clears the VM policy before either picker opens, as criarBackup() and restaurarBackup()
        // also do.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Toast toast = Toast.makeText(getActivity(), "Retornno gerado", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER , 0, 0);
        toast.show();

        // Both backup request codes are matched here. For any other code, only the toast above
        // is shown.
        switch (requestCode) {
            case CRIAR_BACKUP:
            case RESTAURAR_BACKUP: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(requestCode == CRIAR_BACKUP){
                        criarBackup();
                    } else {
                        restaurarBackup();
                    }

                } else {
                    Toast toast2 = Toast.makeText(getActivity(), getResources().getString(R.string.permissao_backup_negada), Toast.LENGTH_SHORT);
                    toast2.setGravity(Gravity.CENTER , 0, 0);
                    toast2.show();
                }
                return;
            }

        }
    }

    /**
     * Opens the system details screen for this package in a new task, with no history entry and
     * hidden from recents.
     */
    public void abrirPermissoesApp(){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    /**
     * Shown right after a backup is written. The dialog is not cancelable, so the user must
     * choose, and the negative button closes it without doing anything else.
     */
    private void verificaEnviarBackupEmail(final String caminhoArquivo){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.enviar_backup));
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.enviar_backup_email));
        builder.setNegativeButton(getResources().getString(R.string.nao), null );
        builder.setPositiveButton(getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                enviarBackupEmail(caminhoArquivo);
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void enviarBackupEmail(String caminhoArquivo){
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        StringBuilder texto = new StringBuilder();
        texto.append("<p><b>" + getResources().getString(R.string.segue_anexo_backup) + ",</b>");

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.gasto_arquivo_de_backup));
        // Concatenating with "" turns the StringBuilder into a String for Html.fromHtml.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml( texto +""));

        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + caminhoArquivo));


        emailIntent.setType("application/octet-stream");
        getActivity().startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.enviar_backup)));
    }

    /**
     * Opens the picker with request code CRIAR_BACKUP, so the chosen location comes back in
     * onActivityResult. The regex keeps only names ending in .db: "gastos.db" matches, but
     * "gastos.db.old" and "gastosdb" do not.
     */
    public void criarBackup(){
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        new MaterialFilePicker()
                .withFragment(this)
                .withActivity(getActivity())
                .withRequestCode(CRIAR_BACKUP)
                .localMemoria("CARTAO_SD")
                .searchArquivo(false)
                .withFilter(Pattern.compile(".*\\.db$")) // Filtering files and directories by file name using regexp
                .start();
    }

    /**
     * Same picker setup as criarBackup(), differing only in request code RESTAURAR_BACKUP and
     * searchArquivo(true). The chosen file reaches onActivityResult and is handed to
     * BackupGastos.restaurarBackup.
     */
    public void restaurarBackup(){
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        new MaterialFilePicker()
                .withFragment(this)
                .withActivity(getActivity())
                .withRequestCode(RESTAURAR_BACKUP)
                .localMemoria("CARTAO_SD")
                .searchArquivo(true)
                .withFilter(Pattern.compile(".*\\.db$")) // Filtering files and directories by file name using regexp
                .start();
    }

    /**
     * Deletion starts only from the confirm button, and both buttons dismiss the dialog
     * explicitly.
     */
    public void deletarDadosApp(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.confirmacao));
        builder.setMessage(getResources().getString(R.string.deletar_todos_dados_app));
        builder.setPositiveButton(getResources().getString(R.string.confirma), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DelatarDadosTask delatarDadosTask = new DelatarDadosTask();
                delatarDadosTask.execute();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Runs GastoDao.deletarDadosApp off the UI thread and reports back through a String: "OK" on
     * success, otherwise the exception message.
     */
    private class DelatarDadosTask extends AsyncTask<Void, Void, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and not cancelable, so the screen stays blocked until onPostExecute
            // dismisses it.
            progressDialog = ProgressDialog.show(getContext(), "Aguarde...", "Deletando Dados do App.", true, false, null);

        }

        @Override
        protected String doInBackground(Void... params) {
            String retorno = "";

            GastoDao gastoDao = new GastoDao(getActivity());

            try {
                gastoDao.deletarDadosApp();
                retorno = "OK";
            } catch (Exception e){
               // String.valueOf turns a null message into the text "null", so the result handed to
               // onPostExecute is never null.
               retorno = String.valueOf(e.getMessage());
            }
            return retorno;
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is dismissed before any message, whether or not the deletion
            // succeeded.
            progressDialog.dismiss();
            // Any result other than "OK" is shown as it is in the snackbar.
            if("OK".equals(result)){
                mSnack = UtilMessage.showSnackBarSimplesLong(view, getResources().getString(R.string.todos_dados_deletados));
            } else {
                mSnack = UtilMessage.showSnackBarSimplesLong(view, result);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Only the snackbar last stored in mSnack is dismissed. The ones shown by
        // configuracaoSenha are never kept there.
        if(mSnack != null){
            mSnack.dismiss();
        }
        super.onDestroy();
    }
}
