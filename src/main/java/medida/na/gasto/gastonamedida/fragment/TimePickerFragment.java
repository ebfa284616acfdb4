/*
 * Lets the user pick a daily notification time and saves it. onCreateDialog finds the activity's
 * switch and time TextView, then opens a TimePickerDialog preset to the current hour and minute,
 * in 24-hour mode when the device uses it. onTimeSet writes the chosen time into the TextView.
 * gravarHorarioNotificacao reads the time back from there, stores a HorarioNotificacaoGastos for
 * today at that time with the switch's state, and reschedules the broadcast under
 * CadastroGastoActivity.BROADCAST_ID_GASTOS_DIA. The views are assigned only in onCreateDialog, so
 * the other methods depend on it having run.
 */
package medida.na.gasto.gastonamedida.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.activity.CadastroGastoActivity;
import medida.na.gasto.gastonamedida.broadcastreceiver.UtilBroadcast;
import medida.na.gasto.gastonamedida.entidade.HorarioNotificacaoGastos;
import medida.na.gasto.gastonamedida.enums.EnumAtivoSimNao;
import medida.na.gasto.gastonamedida.exceptions.ErroaAoGravarDados;
import medida.na.gasto.gastonamedida.persistencia.HorarioNotificacaoGastosDao;
import medida.na.gasto.gastonamedida.util.UtilDatas;
import medida.na.gasto.gastonamedida.util.UtilMessage;

public class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {

    private SwitchCompat switchAtivarNotificacao;
    private TextView horarioNotificacao;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        switchAtivarNotificacao = (SwitchCompat) getActivity().findViewById(R.id.switch_ativar_notificacao);
        horarioNotificacao = (TextView) getActivity().findViewById(R.id.horario_notificacao);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        // Zero-pads both parts, so 9 and 5 become "09:05". gravarHorarioNotificacao parses this
        // text back, so its HH:mm shape matters.
        String time = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);

        horarioNotificacao.setText(time);

        // The switch's current state decides whether the saved time is active.
        gravarHorarioNotificacao(switchAtivarNotificacao.isChecked());


    }

    public void gravarHorarioNotificacao(boolean ativo) {

       HorarioNotificacaoGastosDao horarioNotificacaoGastosDao = new HorarioNotificacaoGastosDao(getActivity());


        try {

            HorarioNotificacaoGastos horarioNotificacaoGastos = new HorarioNotificacaoGastos();

            horarioNotificacaoGastos.setAtivoSimNao(ativo ? EnumAtivoSimNao.SIM : EnumAtivoSimNao.NAO);
            horarioNotificacaoGastos.setDescricaoNotificacao("notificacaoGastos");
            Calendar calendarDataSistema = Calendar.getInstance();

            calendarDataSistema.setTimeInMillis(System.currentTimeMillis());
            // Joins today's date string and the TextView's time with a space, then parses the
            // result into one Calendar.
            Calendar calendaHorarioNotificacao = UtilDatas.convertStringCalendarDataHoraMinuto(UtilDatas.converteDataString(calendarDataSistema) + " " + horarioNotificacao.getText().toString());

            horarioNotificacaoGastos.setHorarioNotificacao(calendaHorarioNotificacao);

            horarioNotificacaoGastosDao.incluir(horarioNotificacaoGastos);

            // Runs before any registration on every save. With ativo false only this deactivation
            // happens; with ativo true the new time is registered after it.
            UtilBroadcast.INSTANCE.desativarLembreteBroadcast(CadastroGastoActivity.BROADCAST_ID_GASTOS_DIA, getActivity());

            if (ativo) {

                UtilBroadcast.INSTANCE.registareBroadcastGastoDia(horarioNotificacaoGastos.getHorarioNotificacao(), getActivity(), CadastroGastoActivity.BROADCAST_ID_GASTOS_DIA);
                UtilMessage.showSnackBarSimplesLong(horarioNotificacao, "Notificações Ativadas! Serão executadas todos os dias as: " + UtilDatas.getHoraMinutoData(horarioNotificacaoGastos.getHorarioNotificacao()));


            } else {
                UtilMessage.showSnackBarSimplesLong(horarioNotificacao, "Notificações Desativadas");

            }


        } catch (ErroaAoGravarDados e) {
            // When ErroaAoGravarDados is thrown, the rest of the try is skipped, including the
            // broadcast changes, and the error is logged and shown in a snackbar.
            Log.d("carregarDado", e.getMessage());
            UtilMessage.showSnackBarSimplesLong(horarioNotificacao, "Erro ao gravar Horario notificação :" + e.getMessage());

        }


    }
}
