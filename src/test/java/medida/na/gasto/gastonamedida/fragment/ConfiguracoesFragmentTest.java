/*
 * Robolectric tests of the settings screen, which @Before opens from the main activity's menu
 * before every test. Each test taps rows by id and then checks switch states, snackbar text,
 * dialog messages, DAO and shared-preference values, table counts and the alarms held by the
 * AlarmManager shadow. The backup test makes the device database path point at the host's database
 * folder. It then walks the file picker activity through escolherNoSeletor for both creating and
 * restoring a backup, and fakes the permission round trip. Folders the backup test creates outside
 * the host's own folders are listed in feitos and removed after each test.
 */
package medida.na.gasto.gastonamedida.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.activity.PrincipalActivity;
import medida.na.gasto.gastonamedida.broadcastreceiver.UtilBroadcast;
import medida.na.gasto.gastonamedida.entidade.HorarioNotificacaoGastos;
import medida.na.gasto.gastonamedida.enums.EnumAtivoSimNao;
import medida.na.gasto.gastonamedida.persistencia.GastoNaMedidaDataHelper;
import medida.na.gasto.gastonamedida.persistencia.HorarioNotificacaoGastosDao;
import medida.na.gasto.gastonamedida.persistencia.SaldoDaViradaMesDaoSqlite;
import medida.na.gasto.gastonamedida.util.UtilDatas;

/**
 * The settings screen as the user reaches it: the main screen's menu item, then its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracoesFragmentTest {

    /**
     * Built afresh by abrirConfiguracoes for each test.
     */
    private PrincipalActivity activity;
    /** What a test made outside the host's own folders, the deepest first; gone when it ends. */
    private final List<File> feitos = new ArrayList<>();

    @After
    public void removerFeitos() {
        // Entries are deleted in list order, deepest first, so each folder is already empty by the
        // time its turn comes and File.delete can remove it.
        for (File f : feitos) f.delete();
    }

    @Before
    public void abrirConfiguracoes() {
        // Runs before the activity is built, so the screen starts from the calendar given here.
        UtilDatas.setDataSistemaRoot(Calendar.getInstance());
        activity = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_configuracoes);
        // Runs the fragment transaction so the settings rows exist before any test looks them up.
        shadowOf(getMainLooper()).idle();
    }

    private void tocar(int id) {
        activity.findViewById(id).performClick();
        // Lets callbacks posted with a short delay after the click run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private String snack() {
        // Idles first so a pending snackbar gets shown. Returns null while there is none, which
        // the wipe test polls for.
        shadowOf(getMainLooper()).idle();
        TextView t = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    private boolean marcado(int id) {
        return ((SwitchCompat) activity.findViewById(id)).isChecked();
    }

    private AlertDialog dialogo() {
        // The latest dialog of any kind, cast to the AppCompat dialog. Callers use it right after
        // a tap that opens one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String mensagem(Dialog dialogo) {
        // The dialog body sits in the standard android.R.id.message view.
        return ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString();
    }

    /** The alarm registered for this action, or null. */
    private ShadowAlarmManager.ScheduledAlarm alarme(String acao) {
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            // Alarms are matched by the action of the intent held in their PendingIntent, and the
            // first match is returned.
            if (acao.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
        }
        return null;
    }

    private int contar(String tabela) {
        // Each call opens its own helper and closes both the cursor and the database before
        // returning.
        SQLiteDatabase db = new GastoNaMedidaDataHelper(activity).getReadableDatabase();
        Cursor c = db.rawQuery("select count(*) from " + tabela, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }

    private void executar(String sql) {
        // Same pattern for writes: open, execute, close.
        SQLiteDatabase db = new GastoNaMedidaDataHelper(activity).getWritableDatabase();
        db.execSQL(sql);
        db.close();
    }

    @Test
    public void avisoDiarioLigaDesligaEMudaOHorario() throws Exception {
        // the seed: on at 08:00, with its alarm
        assertEquals("08:00", ((TextView) activity.findViewById(R.id.horario_notificacao)).getText().toString());
        assertTrue(marcado(R.id.switch_ativar_notificacao));
        assertNotNull(alarme("BROADCAST_RECEIVER_GASTOS_DIA"));

        // Tapping the row flips the switch and also cancels the daily alarm.
        tocar(R.id.linearAtivarNotificacoes);
        assertFalse(marcado(R.id.switch_ativar_notificacao));
        assertEquals(activity.getString(R.string.notificacoes_desativadas), snack());
        assertEquals(EnumAtivoSimNao.NAO, new HorarioNotificacaoGastosDao(activity).buscar().getAtivoSimNao());
        assertEquals(null, alarme("BROADCAST_RECEIVER_GASTOS_DIA"));

        // With notifications off, the time row refuses with a snackbar instead of opening a
        // picker.
        tocar(R.id.linearLayoutSelecionarHorario);
        assertEquals(activity.getString(R.string.primeiro_ative_notificacoes), snack());

        // Turns notifications back on so the time row opens the picker.
        tocar(R.id.linearAtivarNotificacoes);
        tocar(R.id.linearLayoutSelecionarHorario);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 30);
        // Confirms 21:30 with the positive button, and the idle runs the time listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals("21:30", ((TextView) activity.findViewById(R.id.horario_notificacao)).getText().toString());
        HorarioNotificacaoGastos salvo = new HorarioNotificacaoGastosDao(activity).buscar();
        assertEquals(EnumAtivoSimNao.SIM, salvo.getAtivoSimNao());
        assertEquals("21:30", UtilDatas.getHoraMinutoData(salvo.getHorarioNotificacao()));
        // The alarm fires at exactly the saved time in milliseconds.
        assertEquals(salvo.getHorarioNotificacao().getTimeInMillis(), alarme("BROADCAST_RECEIVER_GASTOS_DIA").triggerAtTime);
        // After turning it off, on and changing the time there is still one row, so each change
        // updated the stored row.
        assertEquals(1, contar("horarioNotificacaoGastos"));
    }

    @Test
    public void saldoDaViradaEModoDeCalculoSaoGravados() throws Exception {
        assertTrue(marcado(R.id.switch_manter_saldo));
        // Switches off keeping the balance at month turnover.
        tocar(R.id.linearManterSaldoViradaMes);
        assertFalse(marcado(R.id.switch_manter_saldo));
        assertEquals(activity.getString(R.string.nao_manter_saldo_virada), snack());
        assertEquals(EnumAtivoSimNao.NAO, new SaldoDaViradaMesDaoSqlite(activity).buscarParametroManterSaldo());

        // nothing saved yet shows as "confirmed values only"; a tap asks for the forecast (1)
        SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.chave_modo_calculo_saldo), Context.MODE_PRIVATE);
        assertTrue(marcado(R.id.switchCalcularSaldoValoresConfirmados));
        tocar(R.id.linearCalcularSaldoValorConfirmado);
        assertFalse(marcado(R.id.switchCalcularSaldoValoresConfirmados));
        // The getInt default of 0 tells "nothing stored" apart from the values set: 1 after the
        // first tap, 2 after the second.
        assertEquals(1, prefs.getInt(activity.getString(R.string.tipo_calcula_saldo), 0));
        // The change flag is stored together with the mode.
        assertTrue(prefs.getBoolean(activity.getString(R.string.chave_indica_alteracao_tipo_calculo_saldo), false));
        tocar(R.id.linearCalcularSaldoValorConfirmado);
        assertEquals(2, prefs.getInt(activity.getString(R.string.tipo_calcula_saldo), 0));
    }

    /** Runs the picker the fragment started and hands its answer back, as the system would. */
    private void escolherNoSeletor(boolean arquivo) {
        // Takes the picker intent the fragment started.
        Intent pedido = shadowOf(activity).getNextStartedActivity();
        // The default of !arquivo makes a missing extra fail, whichever mode is expected.
        assertEquals(arquivo, pedido.getBooleanExtra(FilePickerActivity.EXTRA_SEARCH_FILE, !arquivo));
        FilePickerActivity seletor = Robolectric.buildActivity(FilePickerActivity.class, pedido).setup().get();
        // The picker's root layout. Its second child is the file list in file mode, or the select
        // button in folder mode.
        LinearLayout tela = (LinearLayout) ((android.view.ViewGroup) seletor.findViewById(android.R.id.content)).getChildAt(0);
        if (arquivo) {
            ListView lista = (ListView) tela.getChildAt(1);
            // Scans the adapter until the backup file's name, then clicks that position.
            int pos = 0;
            while (!"GastoNaMedidaBackup.db".equals(lista.getAdapter().getItem(pos))) pos++;
            lista.performItemClick(null, pos, pos);
        } else {
            ((Button) tela.getChildAt(1)).performClick();
        }
        // Hands the picker's result code and intent back, as the system would.
        shadowOf(activity).receiveResult(pedido, shadowOf(seletor).getResultCode(), shadowOf(seletor).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void backupEnviadoPorEmailERestauradoDepoisDaPermissao() throws Exception {
        // the device path BackupGastos names leads to the host's database folder
        File dispositivo = new File(Environment.getDataDirectory(), "data/medida.na.gasto.gastonamedida/databases");
        // Walks up from the link path, adding it and every missing ancestor until an existing
        // folder is reached. If only the data directory exists, it adds databases, then the
        // package folder, then data, in that order.
        for (File f = dispositivo; f == dispositivo || !f.exists(); f = f.getParentFile()) feitos.add(f);
        dispositivo.getParentFile().mkdirs();
        // Files.createSymbolicLink fails if the path already exists, so any leftover link is
        // removed first.
        Files.deleteIfExists(dispositivo.toPath());
        Files.createSymbolicLink(dispositivo.toPath(), activity.getDatabasePath("GastoNaMedida.db").getParentFile().toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted external storage and a granted write permission let the backup be written to the
        // storage root.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        tocar(R.id.linearLayoutCriarBackup);
        // Creating a backup opens the picker in folder mode, and its button picks the current
        // folder.
        escolherNoSeletor(false);
        File backup = new File(Environment.getExternalStorageDirectory(), "GastoNaMedidaBackup.db");
        // The backup file lands in the external storage root and must not be empty.
        assertTrue(backup.length() > 0);
        assertEquals(activity.getString(R.string.enviar_backup_email), mensagem(dialogo()));
        // Accepting the email prompt starts the send.
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The started activity is a chooser, and the send intent sits inside it under
        // EXTRA_INTENT.
        Intent envio = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        // The attached stream must be the backup file that was just written.
        assertEquals(Uri.fromFile(backup), envio.getParcelableExtra(Intent.EXTRA_STREAM));

        // data changes, the operations alarm is gone, and the permission was taken back
        executar("delete from categoria");
        // Removes the automatic-operations alarm, so the final check shows that the restore
        // registers it again.
        UtilBroadcast.INSTANCE.desativarOperacoesBroadcast(2, activity);
        // Revoked so that the restore has to ask for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        tocar(R.id.linearLayoutRestaurarBackup);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Grants the permission and delivers the result with the same request code, as the system
        // would.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The restore opens the picker in file mode and picks the backup.
        escolherNoSeletor(true);

        assertEquals(activity.getString(R.string.backup_restaurado_com_sucesso), snack());
        // The backup was taken before the categories were deleted, so the restore brings back its
        // 10 rows.
        assertEquals(10, contar("categoria"));
        assertNotNull(alarme("BROADCAST_RECEIVER_OPERACOES_AUTOMATICAS"));
    }

    @Test
    public void apagarTudoRecriaASementeEGuardaOUsuario() throws Exception {
        // An empty category table plus a stored user means the wipe must reseed the categories and
        // keep the user.
        executar("delete from categoria");
        executar("insert into USUARIO (email, idGoogle) values ('ana@exemplo.com', '42')");

        tocar(R.id.linearLayoutDeletaDadosSistema);
        assertEquals(activity.getString(R.string.deletar_todos_dados_app), mensagem(dialogo()));
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls up to 100 times, 20 ms apart, for about 2 s in all. snack() returns null until the
        // snackbar appears, and each call idles the main looper so posted results get shown.
        for (int i = 0; i < 100 && snack() == null; i++) Thread.sleep(20);

        assertEquals(activity.getString(R.string.todos_dados_deletados), snack());
        assertEquals(10, contar("categoria"));
        assertEquals(1, contar("USUARIO"));
        // No automatic operations remain after the wipe.
        assertEquals(0, contar("operacaoAutomatica"));
    }

    @Test
    public void contatoSobreENovidades() {
        tocar(R.id.linearLayoutEnviaEmail);
        // The contact row starts a chooser wrapping an email intent, and the support address is
        // its first recipient.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("suporte@contato.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        tocar(R.id.linearDesenvolvedor);
        // The about dialog's message ends with the app and database version lines.
        assertTrue(mensagem(dialogo()).endsWith("Versão: 3.2.1\nVersão Base Dados: 12"));

        tocar(R.id.linearLayoutNovo);
        // The news row shows the text kept for what is new in this release.
        assertEquals(activity.getString(R.string.dados_versao_nova), mensagem(dialogo()));
    }
}
