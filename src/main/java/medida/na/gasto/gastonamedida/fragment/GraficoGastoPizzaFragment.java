/*
 * Shows one month's spending per category as a pie, labeled in money or in percent of the month
 * total. newInstance stores the month in the arguments and onCreate reads it back. Every onResume
 * starts a background task that queries GastoDao for that month. Back on the main thread, the task
 * fills the color palette, picks a random starting color and draws in the checked mode. The radio
 * buttons redraw from the list already held without querying, and the task, gerarGrafico and the
 * listeners share the list, palette and color index fields.
 */
package medida.na.gasto.gastonamedida.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.material.snackbar.Snackbar;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;
import java.util.Random;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.entidade.GastoPorCategoria;
import medida.na.gasto.gastonamedida.persistencia.GastoDao;
import medida.na.gasto.gastonamedida.util.UtilDatas;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link GraficoGastoPizzaFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GraficoGastoPizzaFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";

    private Calendar dataAgora;

    private PieChart pieChart;
    /**
     * Category totals for the month, assigned by the background task and read on the main thread
     * by gerarGrafico, the total sum and the selection listener; slice i comes from position i.
     */
    private ArrayList<GastoPorCategoria> gastoPorCategorias;

    private ArrayList<Integer> randomColors = new ArrayList<>();
    /**
     * Palette position for the next slice; each load resets it to a random start and
     * getColorGrafico advances it.
     */
    private Integer controleIndexColor = 0;
    private AppCompatRadioButton radioButtonValor;
    private AppCompatRadioButton radioButtonPercentual;
    /**
     * Latest load, kept so onPause can cancel it; because onResume assigns it, onPause expects
     * onResume to have run.
     */
    private AsyncTask<Void, Void, Void> listarGastoAgrupadosTask;


    public GraficoGastoPizzaFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment GraficoGastoPizzaFragment.
     */
    public static GraficoGastoPizzaFragment newInstance(Calendar param1) {
        GraficoGastoPizzaFragment fragment = new GraficoGastoPizzaFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dataAgora = (Calendar) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_grafico_gasto_pizza, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pieChart = (PieChart) getView().findViewById(R.id.pieChart);

        iniciaListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        listarGastosPorCategoria();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A load still running draws nothing on a screen that is going away; onResume loads again.
        listarGastoAgrupadosTask.cancel(false);
    }

    /**
     * Runs from onViewCreated, so getView() returns the inflated layout. Each button unchecks the
     * other itself, so the pair never shows both checked after a click.
     */
    public  void iniciaListeners() {
        radioButtonValor = (AppCompatRadioButton) getView().findViewById(R.id.radioButtonValor);
        radioButtonPercentual = (AppCompatRadioButton) getView().findViewById(R.id.radioButtonPercentual);

        radioButtonValor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButtonPercentual.setChecked(false);
                pieChart.clear();
                // Redraws from the list already loaded; no query runs on a mode switch.
                gerarGrafico(false);
            }
        });

        radioButtonPercentual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButtonValor.setChecked(false);
                pieChart.clear();
                gerarGrafico(true);
            }
        });
    }

    public void listarGastosPorCategoria() {
        listarGastoAgrupadosTask = new ListarGastoAgrupadosTask().execute();
    }

    /**
     * Adds the totals with half-up rounding to five places after every step: 3.333333 plus 1 gives
     * 4.33333. With no categories it returns 0.00000, and gerarGrafico then keeps the plain
     * values.
     */
    public BigDecimal calcularValorTotalCategorias()
    {
        BigDecimal valorTotalCalculo = BigDecimal.ZERO;
        for(GastoPorCategoria g : gastoPorCategorias) {
            valorTotalCalculo = valorTotalCalculo.add(g.getValorTotal()).setScale(5, BigDecimal.ROUND_HALF_UP);
        }

        return valorTotalCalculo.setScale(5, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Sets up the pie's look and then its data; before the background task's first load there is
     * nothing to draw, and that load draws in the mode chosen meanwhile.
     */
    private void gerarGrafico(final boolean usePercentValues)
    {
        if (randomColors.isEmpty()) {
            return;
        }
        // The look is set again on every draw, before the data is bound: a center hole of radius
        // 40, touch rotation, a 1.5 second animation on both axes and the legend right of the pie.
        pieChart.setHoleRadius(40f);
        pieChart.setRotationEnabled(true);
        pieChart.animateXY(1500, 1500);
        pieChart.setDescription(getResources().getString(R.string.gastos_por_categoria_mes) + " " + UtilDatas.getDescricaoMes(dataAgora.get(Calendar.MONTH)));
        Legend legend = pieChart.getLegend();
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);

        final ArrayList<Entry> yData = new ArrayList<Entry>();
        final ArrayList<String> xData = new ArrayList<String>();
        final ArrayList<Integer> colors = new ArrayList<>();

        BigDecimal valorTotalCalculo = BigDecimal.ZERO;

        if(usePercentValues) {
            valorTotalCalculo = calcularValorTotalCategorias();
        }

        for (int i = 0; i < gastoPorCategorias.size(); i++) {
            GastoPorCategoria categoria = gastoPorCategorias.get(i);

            float atualPercent = 0.0f;

            // Slice angles follow the values, and percent values are the money values times one
            // common factor, so both modes draw the same pie up to rounding. Only the labels and
            // the Snackbar text change.
            if(usePercentValues && valorTotalCalculo.signum() != 0) {
                // Each slice becomes its share of the month total times 100: 50 out of 200 gives
                // 0.25000 and then 25. A zero total leaves each slice at its own value, zero.
                atualPercent = categoria.getValorTotal().divide(valorTotalCalculo, 5, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(100)).setScale(5, BigDecimal.ROUND_HALF_UP).floatValue();
            } else {
                // Money value at five places, e.g. 7.1234567 becomes 7.12346 before the float
                // conversion.
                atualPercent = categoria.getValorTotal().setScale(5, BigDecimal.ROUND_HALF_UP).floatValue();
            }

            // The x index i links the slice to label i and lets the selection listener look the
            // category up again with get(e.getXIndex()).
            yData.add(new Entry(atualPercent, i, 2));
            xData.add(gastoPorCategorias.get(i).getDescricao());
            colors.add(getColorGrafico());
        }

        // create pie data set
        PieDataSet dataset = new PieDataSet(yData, getResources().getString(R.string.categorias));
        // Leaves a gap of 3 between neighboring slices.
        dataset.setSliceSpace(3);
        dataset.setValueTextSize(11f);


        // add many colors
        dataset.setColors(colors);

        // create pie data object and bind to chart
        PieData data = new PieData(xData, dataset);


        // Formats slice labels: money with the default locale's grouping and currency symbol, such
        // as 1,234.50 in an English locale, and percent with two decimals, such as 25 as 25.00 %.
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                            ViewPortHandler viewPortHandler) {

                if(!usePercentValues) {
                    return new DecimalFormat("#,###.00").format(value) +" "+ Currency.getInstance(Locale.getDefault()).getSymbol();
                }

                return  new DecimalFormat("#.00").format(value)+" %";
            }
        });

        pieChart.setData(data);
        pieChart.invalidate();

        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

                if(e == null)
                    return;

                // Builds the message from e.getVal() directly, so it shows the unformatted float,
                // e.g. "Rent, 25.0 %", rather than the slice label.
                String msg = gastoPorCategorias.get(e.getXIndex()).getDescricao() + ", "+ (usePercentValues ? e.getVal()+" %" : e.getVal()+" "+ Currency.getInstance(Locale.getDefault()).getSymbol());

                Snackbar.make(getView(), msg,  Snackbar.LENGTH_LONG).setAction(getResources().getString(R.string.mdtp_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Returns the palette entry at controleIndexColor and steps forward, wrapping to 0 when the
     * index reaches the palette size. For example, with 14 colors and a start of 13, three slices
     * get 13, 0 and 1.
     */
    public Integer getColorGrafico() {
        Integer cor, proxIndex;

        proxIndex = 0;

        if(controleIndexColor < randomColors.size())
        {
            cor = randomColors.get(controleIndexColor);
            controleIndexColor++;
        } else
        {

            controleIndexColor = 0;
            cor = randomColors.get(controleIndexColor);
            controleIndexColor++;
        }

        return cor;
    }

    /**
     * Refilled from resources on each load after a clear, always with the same 14 entries. Because
     * holo_orange_dark appears twice, slices can match in color before the palette wraps.
     */
    public void iniciaCoresArray() {
        randomColors.clear();
        randomColors.add(getResources().getColor(R.color.red_flat));
        randomColors.add(getResources().getColor(R.color.green_flat));
        randomColors.add(getResources().getColor(android.R.color.holo_orange_dark));
        randomColors.add(getResources().getColor(android.R.color.holo_blue_dark));
        randomColors.add(getResources().getColor(android.R.color.holo_blue_light));
        randomColors.add(getResources().getColor(android.R.color.tertiary_text_light));
        randomColors.add(getResources().getColor(android.R.color.holo_red_dark));
        randomColors.add(getResources().getColor(android.R.color.holo_red_light));
        randomColors.add(getResources().getColor(android.R.color.holo_green_light));
        randomColors.add(getResources().getColor(android.R.color.holo_orange_dark));
        randomColors.add(getResources().getColor(android.R.color.darker_gray));
        randomColors.add(getResources().getColor(android.R.color.holo_orange_light));
        randomColors.add(getResources().getColor(R.color.abc_search_url_text));
        randomColors.add(Color.CYAN);
    }

    private class ListarGastoAgrupadosTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The activity serves as the DAO's context; the query for dataAgora runs off the main
            // thread and replaces the shared list when it returns.
            GastoDao gastoDao = new GastoDao(getActivity());

            gastoPorCategorias = gastoDao.listarGastosPorCategoria(dataAgora);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Filling the palette here, after the load, is what lets gerarGrafico pass its
            // empty-palette guard.
            iniciaCoresArray();

            Random random = new Random();
            // With 14 colors, nextInt(13) starts at 0 through 12; the last entry can come up only
            // after the index wraps.
            controleIndexColor = random.nextInt(randomColors.size()-1);

            // Uses whichever mode is checked when the load ends, including a choice made while it
            // ran.
            gerarGrafico(radioButtonPercentual.isChecked());

            super.onPostExecute(aVoid);
        }
    }

}
