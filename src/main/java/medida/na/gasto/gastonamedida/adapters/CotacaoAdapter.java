/*
 * Binds a list of MoedaCotacao to RecyclerView rows showing the currency name, its value and when
 * it was last fetched. The fetch time is held in seconds and is turned into a Calendar in the
 * device's default time zone before UtilDatas formats it. The adapter only reads the list and
 * never changes it.
 */
package medida.na.gasto.gastonamedida.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.entidade.MoedaCotacao;
import medida.na.gasto.gastonamedida.util.UtilDatas;

public class CotacaoAdapter extends RecyclerView.Adapter<CotacaoAdapter.MyViewHolder>{

    private List<MoedaCotacao> mListCotacao;
    private LayoutInflater mLayoutInflater;

    public CotacaoAdapter(Context c, List<MoedaCotacao> listCotacao){
        mListCotacao = listCotacao;
        mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_cotacao, parent, false);

        MyViewHolder myViewHolder = new MyViewHolder(view);

        return myViewHolder; 
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {

        myViewHolder.descricaoCotacao.setText(mListCotacao.get(position).getNome());
        myViewHolder.valorCotacao.setText(String.valueOf(mListCotacao.get(position).getValor()));

        // Tratar a data/hora da consulta (segundos -> milissegundos)
        long unix_seconds = Long.parseLong(String.valueOf(mListCotacao.get(position).getUltima_consulta() * 1000L));
        // Date takes milliseconds since the epoch, hence the multiplication by 1000 above: 90
        // seconds become 90000 ms. The 1000L keeps the product in long arithmetic, so a large
        // seconds count does not overflow an int.
        Date dt_cotacao = new Date(unix_seconds);
        // Calendar.getInstance uses the default time zone and locale, so the shown time follows
        // the device settings.
        Calendar dataHoraLancamento = Calendar.getInstance();
        dataHoraLancamento.setTime(dt_cotacao);

        myViewHolder.dtUltimaConsulta.setText(UtilDatas.converteCalendarParaStringHoras(dataHoraLancamento));
    }

    @Override
    public int getItemCount() {
        return mListCotacao.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        public TextView descricaoCotacao;
        public TextView valorCotacao;
        public TextView dtUltimaConsulta;

        public MyViewHolder(View itemView) {
            super(itemView);

            descricaoCotacao = (TextView) itemView.findViewById(R.id.descricaoCotacao);
            valorCotacao = (TextView) itemView.findViewById(R.id.valorCotacao);
            dtUltimaConsulta = (TextView) itemView.findViewById(R.id.dtUltimaConsulta);

        }
    }
}
