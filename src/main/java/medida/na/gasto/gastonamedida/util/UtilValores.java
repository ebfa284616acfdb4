package medida.na.gasto.gastonamedida.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Money as the user reads and types it, "R$ 1.234,56", and back.
 */
public class UtilValores {

    public static String converteBigDecimalString(BigDecimal valor) {
        // pt-BR symbols group with '.' and mark decimals with ',': 1234.5 prints as "R$ 1.234,50".
        // A third decimal rounds half-even, so 0.125 prints as "R$ 0,12".
        DecimalFormat formato = new DecimalFormat("R$ #,##0.00", new DecimalFormatSymbols(new Locale("pt", "BR")));
        return formato.format(valor);
    }

    /**
     * Only the digits count, the last two being the cents, as the mask types them.
     */
    public static BigDecimal converteStringBigDecimal(String valor) {
        // Every non-digit is dropped, so "R$ 1.234,56" gives 123456, which becomes 1234.56. A
        // minus sign is lost too.
        String digitos = valor.replaceAll("[^0-9]", "");
        if (digitos.isEmpty()) {
            // No digits give 0.00, with the same scale as parsed values.
            return BigDecimal.ZERO.setScale(2);
        }
        return new BigDecimal(digitos).movePointLeft(2);
    }
}
