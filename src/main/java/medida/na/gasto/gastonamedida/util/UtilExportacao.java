package medida.na.gasto.gastonamedida.util;

import android.app.Activity;

import java.util.ArrayList;

import medida.na.gasto.gastonamedida.interfaces.Item;

public class UtilExportacao {

    public static void exportToExcelGastos(ArrayList<Item> lista, Activity activity) {
    }

    public static void exportToExcelReceitas(ArrayList<Item> lista, Activity activity) {
    }
}
