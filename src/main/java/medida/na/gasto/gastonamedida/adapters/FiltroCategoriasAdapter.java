package medida.na.gasto.gastonamedida.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import java.util.List;

import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.entidade.CategoriaFiltro;

/**
 * Array adapter for the category filter list with a checkbox for each entry.
 */
public class FiltroCategoriasAdapter  extends ArrayAdapter<CategoriaFiltro> {
    private List<CategoriaFiltro> itens;

    public FiltroCategoriasAdapter(Context context, List<CategoriaFiltro> o) {
        // Resource 0 is fine because getView always inflates its own layout.
        super(context, 0, o);
        itens = o;
    }

    public View getView(int posicao, View convertView, ViewGroup parent) {
        // Get the data item for this position
        CategoriaFiltro obj = getItem(posicao);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_filtro_categoria, parent, false);
        }

        // Lookup view for data population
        TextView descricao = (TextView) convertView.findViewById(R.id.tv_descricao);
        AppCompatCheckBox selecionado = (AppCompatCheckBox) convertView.findViewById(R.id.checkbox_selecionado);

        // Populate the data into the template view using the data object
        descricao.setText(obj.getDescricao());
        // The checkbox is set on every call, since a reused view may still show the previous row's
        // state.
        selecionado.setChecked(obj.isSelecionado());

        // Return the completed view to render on screen
        return convertView;
    }



}
