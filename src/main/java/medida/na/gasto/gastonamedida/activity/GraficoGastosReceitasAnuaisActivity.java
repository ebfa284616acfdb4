/*
 * Loads income and expense totals for each of the twelve months of the year taken from the date
 * passed in the intent, then draws them as paired bars. onCreate reads the date, binds the chart
 * and empty list, starts a background task and sets up the ad banner. The task queries both DAOs
 * month by month and appends one entry per month to the shared list. onPostExecute then builds
 * labels and data sets from that list on the main thread and draws the chart. The ad banner is
 * loaded, paused, resumed and destroyed only while ads have not been removed.
 */
package medida.na.gasto.gastonamedida.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.math.BigDecimal;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.application.GastoNaMedidaApplication;
import medida.na.gasto.gastonamedida.persistencia.GastoDao;
import medida.na.gasto.gastonamedida.persistencia.ReceitaDao;

/**
 * Shows one bar pair (income green, expenses red) per month for the twelve months of the year of
 * the date handed in, filled by a background task started from onCreate.
 */
public class GraficoGastosReceitasAnuaisActivity extends AppCompatActivity {
    private BarChart barChart;
    /**
     * One entry per month in calendar order, January at index 0; that index is also the x position
     * of both bars and of the label, so getXAxisValues and getDataSet must read the list in the
     * same order.
     */
    private ArrayList<GastosReceitasMes> gastosReceitasMes;
    /**
     * Its year picks the twelve months queried and titles the chart; the task works on a clone and
     * replaces the month.
     */
    private Calendar dataAgora;
    /**
     * Intent extra key under which the caller passes the Calendar read in pegaAgumentos.
     */
    public static final String ARG_PARAM1 = "param1";
    private View view;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gasto_receitas_anuais);
        view = findViewById(R.id.id_activity_gasto_receitas_anuais);
        pegaAgumentos();
        inicializaActivity();
        // Runs after the date is read and the list and chart exist, because the task clones
        // dataAgora, fills gastosReceitasMes and onPostExecute draws into barChart.
        listarGastosReceitasPorMes();
        inicializaAdmob();
    }

    public void inicializaAdmob() {
        mAdView = (AdView) findViewById(R.id.adViewGrafico);
        // With ads removed the banner is hidden and mAdView set to null; onPause, onResume and
        // onDestroy touch mAdView only when the flag says ads are shown, so they rely on the flag
        // keeping this value while the activity lives.
        if (((GastoNaMedidaApplication) getApplication()).isRemoveuPropagandas()) {
            mAdView.setVisibility(View.GONE);
            mAdView = null;
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    @Override
    protected void onPause() {
        if (!((GastoNaMedidaApplication) getApplication()).isRemoveuPropagandas()) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (!((GastoNaMedidaApplication) getApplication()).isRemoveuPropagandas()) {
            mAdView.resume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (!((GastoNaMedidaApplication) getApplication()).isRemoveuPropagandas()) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    private void pegaAgumentos() {
        if (getIntent() != null) {
            // May stay null if the extra is missing; the task takes its year's months and
            // gerarGrafico its year for the chart description.
            this.dataAgora = (Calendar) getIntent().getSerializableExtra(ARG_PARAM1);
        }
    }

    private void inicializaActivity() {
        barChart = (BarChart) findViewById(R.id.barChart);
        gastosReceitasMes = new ArrayList<>();
    }

    private void gerarGrafico() {
        BarData data = new BarData(getXAxisValues(), getDataSet());
        data.setValueTextSize(8);
        // Formats each bar label with grouping and exactly two decimals, e.g. 1234.5 becomes
        // 1,234.50 in an English locale; the pattern has no leading zero digit, so 0.5 shows as
        // .50.
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                DecimalFormat format = new DecimalFormat("#,###.00");
                return format.format(value);
            }
        });
        // Widens the gap between month groups so each income/expense pair stays visually separate.
        data.setGroupSpace(2);

        barChart.setData(data);
        // Description is the localized title followed by the year of dataAgora, e.g. the title
        // plus " 2023".
        barChart.setDescription(getResources().getString(R.string.todos_gastos_ano) + " " + String.valueOf(dataAgora.get(Calendar.YEAR)));
        barChart.setAutoScaleMinMaxEnabled(true);
        // Animates both axes over 1500 ms, then invalidate forces the redraw with the new data.
        barChart.animateXY(1500, 1500);
        barChart.invalidate();
    }

    private ArrayList<String> getXAxisValues() {
        ArrayList<String> xAxis = new ArrayList<>();
        for (int count = 0; count < gastosReceitasMes.size(); count++) {
            xAxis.add(gastosReceitasMes.get(count).getMes());
        }
        return xAxis;
    }

    private ArrayList<IBarDataSet> getDataSet() {
        ArrayList<BarEntry> valueSetReceitas = new ArrayList<>();
        ArrayList<BarEntry> valueSetGastos = new ArrayList<>();

        for (int count = 0; count < gastosReceitasMes.size(); count++) {
            // count is the x index for both entries, so a month's income and expense bars share
            // one label and form one pair.
            valueSetReceitas.add(new BarEntry(gastosReceitasMes.get(count).getValorReceita().floatValue(), count, 2));
            valueSetGastos.add(new BarEntry(gastosReceitasMes.get(count).getValorGasto().floatValue(), count, 2));
        }

        BarDataSet barReceita = new BarDataSet(valueSetReceitas, getResources().getString(R.string.receitas));
        barReceita.setColor(getResources().getColor(R.color.green_flat));
        BarDataSet barGasto = new BarDataSet(valueSetGastos, getResources().getString(R.string.gastos_simples));
        barGasto.setColor(getResources().getColor(R.color.red_flat));

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        // Income is added first, so it is the first (green) bar of each pair and the first legend
        // entry.
        dataSets.add(barReceita);
        dataSets.add(barGasto);

        return dataSets;
    }

    private class GastosReceitasMes {
        private String mes;
        private BigDecimal valorGasto;
        private BigDecimal valorReceita;

        public GastosReceitasMes() {
        }

        public String getMes() {
            return mes;
        }

        public void setMes(String mes) {
            this.mes = mes;
        }

        public BigDecimal getValorGasto() {
            return valorGasto;
        }

        public void setValorGasto(BigDecimal valorGasto) {
            this.valorGasto = valorGasto;
        }

        public BigDecimal getValorReceita() {
            return valorReceita;
        }

        public void setValorReceita(BigDecimal valorReceita) {
            this.valorReceita = valorReceita;
        }
    }

    public void listarGastosReceitasPorMes() {
        new ListarGastoReceitasTask().execute();
    }

    private class ListarGastoReceitasTask extends AsyncTask<Void, Void, Void> {

        /**
         * Taken when the task is created; it decides which queried month counts as the current
         * one.
         */
        Calendar datahoje = Calendar.getInstance();

        public ListarGastoReceitasTask() {
        }

        /**
         * Returns a copy of data moved to month mesCount. For any month other than today's month
         * and year it first moves to day one, so a late day such as the 31st cannot roll a shorter
         * month into the next when the month is set; today's month keeps the day carried by the
         * date.
         */
        private Calendar configuraDataParaExibicao(Calendar data, int mesCount) {
            Calendar calendarParaConsulta = (Calendar) data.clone();
            if (calendarParaConsulta.get(Calendar.MONTH) == datahoje.get(Calendar.MONTH) &&
                    calendarParaConsulta.get(Calendar.YEAR) == datahoje.get(Calendar.YEAR)) {
                calendarParaConsulta.set(Calendar.MONTH, mesCount);
            } else {
                calendarParaConsulta.set(Calendar.DAY_OF_MONTH, calendarParaConsulta.getActualMinimum(Calendar.DAY_OF_MONTH));
                calendarParaConsulta.set(Calendar.MONTH, mesCount);
            }
            return calendarParaConsulta;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                GastoDao gastoDao = new GastoDao(GraficoGastosReceitasAnuaisActivity.this);
                ReceitaDao receitaDao = new ReceitaDao(GraficoGastosReceitasAnuaisActivity.this);
                // Cloned so the loop's month changes never alter dataAgora.
                Calendar calendar = (Calendar) dataAgora.clone();
                // mesCount runs over Calendar.JANUARY (0) through Calendar.DECEMBER (11).
                for (int mesCount = 0; mesCount <= 11; mesCount++) {
                    calendar.set(Calendar.MONTH, mesCount);
                    Calendar calendarParaConsulta = configuraDataParaExibicao(calendar, mesCount);
                    GastosReceitasMes gastosReceitasMes = new GastosReceitasMes();
                    // Each month gets its expense total and its income total from the DAOs for the
                    // same query date.
                    gastosReceitasMes.setValorGasto(gastoDao.listarTotal(calendarParaConsulta));
                    gastosReceitasMes.setValorReceita(receitaDao.listarTotal(calendarParaConsulta));
                    // Month name comes from the default locale's full month names, indexed by the
                    // query date's month.
                    gastosReceitasMes.setMes(new DateFormatSymbols().getMonths()[calendarParaConsulta.get(Calendar.MONTH)]);
                    // Appended from the background thread; onPostExecute reads the list on the
                    // main thread only after this method has returned.
                    GraficoGastosReceitasAnuaisActivity.this.gastosReceitasMes.add(gastosReceitasMes);
                }

            } catch (Exception ex) {
                // Any failure ends the loop, leaving the list with only the months read so far;
                // onPostExecute still draws the chart from them.
                Log.e("ListarGastoReceitasTask", ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            gerarGrafico();
            super.onPostExecute(voids);
        }
    }
}
