package medida.na.gasto.gastonamedida.persistencia;

import android.content.Context;

import java.util.Calendar;
import java.util.List;

import medida.na.gasto.gastonamedida.entidade.RelatorioGastosReceitas;

/**
 * Report DAO that owns its own database helper.
 */
public class RelatoriosDao {

    GastoNaMedidaDataHelper helper;
    Context context;


    public RelatoriosDao(Context context)  {
        this.helper = new GastoNaMedidaDataHelper(context);
        this.context = context;
    }

    /**
     * Opens a readable database and closes it again, builds no report and always returns null.
     */
    public List<RelatorioGastosReceitas> listarGastosReceitas(Calendar dataInicio, Calendar dataFim) {

        this.helper.getReadableDatabase();
        this.helper.close();


        return null;
    }
}
