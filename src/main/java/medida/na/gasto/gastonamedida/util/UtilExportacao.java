/*
 * Exports a list of section headers and Gasto or Receita rows to an .xls sheet with the jxl
 * library. The two public entry points differ only in file name and sheet title and both delegate
 * to exportar. exportar writes a localized header row, then one sheet row per list entry, handing
 * data rows to escreverLinha. The file goes in the external storage root, and success or failure
 * is reported with a long toast.
 */
package medida.na.gasto.gastonamedida.util;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import medida.na.gasto.gastonamedida.R;
import medida.na.gasto.gastonamedida.entidade.CabecalhoDivisor;
import medida.na.gasto.gastonamedida.entidade.Gasto;
import medida.na.gasto.gastonamedida.entidade.Receita;
import medida.na.gasto.gastonamedida.enums.EnumSimNao;
import medida.na.gasto.gastonamedida.enums.GastoPago;
import medida.na.gasto.gastonamedida.enums.ReceitaRecebida;
import medida.na.gasto.gastonamedida.interfaces.Item;

/**
 * Writes a list as it is shown (each header with its sum, then its rows) to an .xls file in the
 * external storage and tells the user where it is.
 */
public class UtilExportacao {

    public static void exportToExcelGastos(ArrayList<Item> lista, Activity activity) {
        exportar(lista, activity, "gastos.xls", activity.getString(R.string.gastos));
    }

    public static void exportToExcelReceitas(ArrayList<Item> lista, Activity activity) {
        exportar(lista, activity, "receitas.xls", activity.getString(R.string.receitas));
    }

    private static void exportar(ArrayList<Item> lista, Activity activity, String nomeArquivo, String titulo) {
        // Fixed name in the external storage root, so each export of the same kind writes to the
        // same path.
        File arquivo = new File(Environment.getExternalStorageDirectory(), nomeArquivo);
        try {
            WritableWorkbook workbook = Workbook.createWorkbook(arquivo);
            WritableSheet sheet = workbook.createSheet(titulo, 0);
            // Six header cells in row 0, matching the six columns escreverLinha fills.
            String[] colunas = {activity.getString(R.string.descricao), activity.getString(R.string.valor),
                    activity.getString(R.string.data), activity.getString(R.string.situacao),
                    activity.getString(R.string.categoria), activity.getString(R.string.repeticao)};
            for (int c = 0; c < colunas.length; c++) {
                sheet.addCell(new Label(c, 0, colunas[c]));
            }
            // Data starts at row 1; linha advances once per list entry, headers included, so the
            // sheet keeps the list's order.
            int linha = 1;
            // A null list yields a file with the header row only.
            if (lista != null) {
                for (int i = 0; i < lista.size(); i++) {
                    Item item = lista.get(i);
                    if (item.isSection()) {
                        // the header's sum is that of the rows under it, up to the next header
                        BigDecimal soma = BigDecimal.ZERO;
                        // Example: header, 10.00, 5.50, header, 3.00 puts 15.50 beside the first
                        // header and 3.00 beside the second; a header directly followed by another
                        // gets 0.
                        for (int j = i + 1; j < lista.size() && !lista.get(j).isSection(); j++) {
                            // Anything not a Gasto is cast to Receita, so besides headers the list
                            // may hold only these two row types.
                            soma = soma.add(lista.get(j) instanceof Gasto ? ((Gasto) lista.get(j)).getValor() : ((Receita) lista.get(j)).getValor());
                        }
                        // Header rows fill only columns 0 and 1; the other four columns stay
                        // empty.
                        sheet.addCell(new Label(0, linha, ((CabecalhoDivisor) item).getDescricao()));
                        sheet.addCell(new Number(1, linha, soma.doubleValue()));
                    } else if (item instanceof Gasto) {
                        Gasto g = (Gasto) item;
                        // GastoPago.S.equals handles a null status, which reads as not paid.
                        escreverLinha(activity, sheet, linha, g.getDescricao(), g.getValor().doubleValue(),
                                UtilDatas.converteDataString(g.getDataGasto()),
                                activity.getString(GastoPago.S.equals(g.getGastoPago()) ? R.string.pago : R.string.nao_pago),
                                g.getCategoria().getDsecricao(), g.getIdOriginalRegestroRepetido(), g.getNumeroReplicado(),
                                g.getQuantidadeReplicado(), g.getRegistroFoiRepeido(), g.getTipoReplicarRegistro().getCodigo());
                    } else {
                        Receita r = (Receita) item;
                        // Same layout as an expense row; a null ReceitaRecebida reads as not
                        // received.
                        escreverLinha(activity, sheet, linha, r.getDescricao(), r.getValor().doubleValue(),
                                UtilDatas.converteDataString(r.getData()),
                                activity.getString(ReceitaRecebida.S.equals(r.getReceitRecebida()) ? R.string.recebido : R.string.nao_recebido),
                                r.getCategoriaReceita().getDsecricao(), r.getIdOriginalRegestroRepetido(), r.getNumeroReplicado(),
                                r.getQuantidadeReplicado(), r.getRegistroFoiRepeido(), r.getTipoReplicarRegistro().getCodigo());
                    }
                    linha++;
                }
            }
            // Nothing is stored in the file until write; close then finishes it.
            workbook.write();
            workbook.close();
            // The toast shows the absolute path so the user can find the file.
            UtilMessage.toastLong(activity, activity.getString(R.string.planilha_gravada) + " " + arquivo.getAbsolutePath());
        } catch (Exception e) {
            UtilMessage.toastLong(activity, activity.getString(R.string.erro) + ": " + e.getMessage());
        }
    }

    /**
     * The series column reads as the row does: "n de N" for a copy, the repeat type for a master.
     */
    private static void escreverLinha(Activity activity, WritableSheet sheet, int linha, String descricao, double valor,
                                      String data, String situacao, String categoria, Long idOriginal, Integer numero,
                                      Integer quantidade, EnumSimNao repetido, int tipoReplicar) throws Exception {
        // Stays empty when the row is neither a copy nor a replicated master.
        String repeticao = "";
        // An idOriginal above 0 marks a copy: numero 3 and quantidade 12 give 3, the R.string.de
        // text and 12.
        if (idOriginal != null && idOriginal > 0) {
            repeticao = numero + " " + activity.getString(R.string.de) + " " + quantidade;
        } else if (EnumSimNao.SIM.equals(repetido)) {
            repeticao = activity.getString(R.string.gasto_replicado) + " "
                    + activity.getResources().getStringArray(R.array.tipoReplicarDados)[tipoReplicar];
        }
        // Columns 0 to 5 match the header row written in exportar.
        sheet.addCell(new Label(0, linha, descricao));
        sheet.addCell(new Number(1, linha, valor));
        sheet.addCell(new Label(2, linha, data));
        sheet.addCell(new Label(3, linha, situacao));
        sheet.addCell(new Label(4, linha, categoria));
        sheet.addCell(new Label(5, linha, repeticao));
    }
}
