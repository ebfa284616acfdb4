/*
 * Coordinates automatic operations and the daily alarm that checks them. Each persistence method
 * opens a writable database through a fresh GastoNaMedidaDataHelper and passes it to the shared
 * OperacaoAutomaticaDao. Helper and database are closed in finally, so no connection is kept
 * between calls. The alarm methods schedule or cancel the check through UtilBroadcast, using the
 * request ID defined in CadastroOperacaoAutomaticaActivity. Saving an operation re-arms that alarm
 * first and records it as active in the "AlarmeOperacao" preferences.
 */
package medida.na.gasto.gastonamedida.negocio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.activity.CadastroOperacaoAutomaticaActivity;
import medida.na.gasto.gastonamedida.broadcastreceiver.UtilBroadcast;
import medida.na.gasto.gastonamedida.entidade.OperacaoAutomatica;
import medida.na.gasto.gastonamedida.persistencia.GastoNaMedidaDataHelper;
import medida.na.gasto.gastonamedida.persistencia.OperacaoAutomaticaDao;
import medida.na.gasto.gastonamedida.util.UtilDatas;

public class OperacaoAutomaticaNegocio {

    /**
     * Holds no Context of its own; every call here passes it the database that the calling method
     * opened.
     */
    private OperacaoAutomaticaDao mOperacaoAutomaticaDao;
    private Context mContext;

    public OperacaoAutomaticaNegocio(Context context) {
        this.mOperacaoAutomaticaDao = new OperacaoAutomaticaDao();
        this.mContext = context;
    }

    /**
     * Records today's date, formatted by UtilDatas.converteDataString, as the operation's
     * registered day; a failure is rewrapped and the connection is closed in either case.
     */
    public void marcarOperacaoComoEfetivadaHoje(OperacaoAutomatica operacao) throws Exception {

        SQLiteDatabase database;
        GastoNaMedidaDataHelper gastoHelper = new GastoNaMedidaDataHelper(mContext);
        database = gastoHelper.getWritableDatabase();
        try {
            Calendar dataAtual = Calendar.getInstance();
            String strDataAtual;
            strDataAtual = UtilDatas.converteDataString(dataAtual);
            mOperacaoAutomaticaDao.alterarDiaOperacaoRegistrada(database, operacao, strDataAtual);
        } catch (Exception e) {
            throw new Exception(e);
        } finally {
            // Runs whether the DAO call succeeds or throws; getWritableDatabase sits before the
            // try, so a failure there never reaches this block.
            gastoHelper.close();
            database.close();
        }

    }

    /**
     * Verificar na data de hoje se existe alguma operação a realizar
     *
     * @return lista de operações pendentes
     * @throws Exception
     */
    public ArrayList<OperacaoAutomatica> listarOperacoesARegistrarHoje() throws Exception {

        SQLiteDatabase database;
        GastoNaMedidaDataHelper gastoHelper = new GastoNaMedidaDataHelper(mContext);
        database = gastoHelper.getWritableDatabase();
        try {
            Calendar dataAtual = Calendar.getInstance();
            String strDataAtual;
            int diaHoje;
            // Day of month, 1-based: on 30 April this is 30.
            diaHoje = dataAtual.get(Calendar.DAY_OF_MONTH);
            boolean ehUltimoDiaDoMes;
            strDataAtual = UtilDatas.converteDataString(dataAtual);
            // getActualMaximum gives the length of the current month, e.g. 30 for April or 28 for
            // a non-leap February. On 30 April the flag is true; on 29 April it is false. The DAO
            // decides which operations are due from the Calendar, the formatted date and this
            // flag.
            int last = dataAtual.getActualMaximum(Calendar.DAY_OF_MONTH);
            ehUltimoDiaDoMes = last == diaHoje;
            return mOperacaoAutomaticaDao.listarOperacoesARegistrarHoje(database, dataAtual, strDataAtual, ehUltimoDiaDoMes);
        } catch (Exception e) {
            throw new Exception(e);
        } finally {
            gastoHelper.close();
            database.close();
        }
    }


    public ArrayList<OperacaoAutomatica> listarOperacoes() throws Exception {

        SQLiteDatabase database;
        GastoNaMedidaDataHelper gastoHelper = new GastoNaMedidaDataHelper(mContext);
        database = gastoHelper.getWritableDatabase();
        try {
            // Read-only listing, but it still uses the writable database opened above and closes
            // it afterwards.
            return mOperacaoAutomaticaDao.listarOperacoes(database);
        } catch (Exception e) {
            throw new Exception(e);
        } finally {
            gastoHelper.close();
            database.close();
        }
    }

    /**
     * Returns the id from the DAO insert; nothing is returned if arming the alarm or the insert
     * throws.
     */
    public Long gravarOperacaoAutomatica(OperacaoAutomatica operacao) throws Exception {

        SQLiteDatabase database;
        GastoNaMedidaDataHelper gastoHelper = new GastoNaMedidaDataHelper(mContext);
        database = gastoHelper.getWritableDatabase();
        Long retorno;
        String diaRepeticao = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        String diaSemanaRepeticao = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));

        try {
            //registra o broadcast da verificacao das operações agendadas
            //antes de gravar a operacao na base

            verificaAtivoAlarmeOperacao();

            // Reached only after the alarm call has returned, so an operation is never stored
            // without the daily check having been scheduled.
            retorno = mOperacaoAutomaticaDao.incluir(operacao, database);

        } catch (Exception e) {
            throw new Exception(e);
        } finally {
            gastoHelper.close();
            database.close();
        }

        return retorno;
    }

    /*Método ativa o alarme das operações e
	registra o status do alarme no arquivo de preferencias
	 * */
    public void verificaAtivoAlarmeOperacao() {
        // Reads no stored status first. It always re-arms the alarm, then writes true under the
        // key from R.string.status_alarm_operacao in the private "AlarmeOperacao" preferences.
        SharedPreferences sharedPref = mContext.getSharedPreferences("AlarmeOperacao", Context.MODE_PRIVATE);
        ativarAlarmeOperacao();
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(mContext.getString(R.string.status_alarm_operacao), true);
        // apply saves asynchronously, so this returns without waiting for the write to disk.
        editor.apply();
    }

    /*Este método ativa o broadcast das operações automaticas às 00:05
     * * */
    private void ativarAlarmeOperacao() {
        // Starts from the current instant and replaces only hour and minute. Seconds and
        // milliseconds keep their current values and the date stays today, which is normally
        // already past 00:05.
        Calendar horarioAlarme = Calendar.getInstance();
        horarioAlarme.setTimeInMillis(System.currentTimeMillis());
        horarioAlarme.set(Calendar.HOUR_OF_DAY, 0);
        horarioAlarme.set(Calendar.MINUTE, 5);
        // Cancels the registration under the same ID before registering again.
        desativarBroadcastOperacao();
        UtilBroadcast.INSTANCE.registareBroadcastOperAutomaticas(horarioAlarme, mContext, CadastroOperacaoAutomaticaActivity.ID_BROADCAST_RECEIVER_OPERACOES_AUTOMATICAS);
    }

    public void desativarBroadcastOperacao() {
        UtilBroadcast.INSTANCE.desativarOperacoesBroadcast(CadastroOperacaoAutomaticaActivity.ID_BROADCAST_RECEIVER_OPERACOES_AUTOMATICAS, mContext);
    }

    /**
     * Arms the alarm only when UtilBroadcast reports no active broadcast for this action and ID;
     * unlike verificaAtivoAlarmeOperacao, it leaves the preferences flag untouched.
     */
    public void verificarAtivarBroadcast() {
        Intent intent = new Intent("BROADCAST_RECEIVER_OPERACOES_AUTOMATICAS");
        if (!UtilBroadcast.INSTANCE.isBroadCastAtivo(mContext, intent, CadastroOperacaoAutomaticaActivity.ID_BROADCAST_RECEIVER_OPERACOES_AUTOMATICAS)) {
            ativarAlarmeOperacao();
        }
    }

    /* Metodos para alterar e excluir */

    public int alterarOperacaoAutomatica(OperacaoAutomatica operacao) throws Exception {
        // Same open, call, close pattern as the other methods; returns whatever the DAO's alterar
        // yields for the update.
        SQLiteDatabase database;
        GastoNaMedidaDataHelper gastoHelper = new GastoNaMedidaDataHelper(mContext);
        database = gastoHelper.getWritableDatabase();
        int retorno;
        try {
            retorno = mOperacaoAutomaticaDao.alterar(operacao, database);
        } catch (Exception e) {
            throw new Exception(e);
        } finally {
            gastoHelper.close();
            database.close();
        }
        return retorno;
    }

    public void deletarOperacaoAutomatica(OperacaoAutomatica operacao) throws Exception {
        // Removes the operation through the DAO; the scheduled alarm is not changed here.
        SQLiteDatabase database;
        GastoNaMedidaDataHelper gastoHelper = new GastoNaMedidaDataHelper(mContext);
        database = gastoHelper.getWritableDatabase();
        try {
            mOperacaoAutomaticaDao.excluir(operacao, database);
        } catch (Exception e) {
            throw new Exception(e);
        } finally {
            gastoHelper.close();
            database.close();
        }
    }

}
